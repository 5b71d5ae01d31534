/*
 * Binds a list of HistoryCleanerData entries to rows that show an icon, a name, a text and a check
 * box, and opens the matching app when a row is tapped. getView fills each row and stores its
 * position as the row's tag. onClick reads that tag back and builds a launch intent from the
 * entry's uri and processName. getCount and getItem both read the list given to the constructor,
 * so entries must stay at the positions the rows were bound with.
 */
package com.gartatec.goclean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class HistoryCleanerArrayAdapter.
 */
public class HistoryCleanerArrayAdapter extends ArrayAdapter<HistoryCleanerData> implements View.OnClickListener
{

	/** The list. */
	private List<HistoryCleanerData> list = new ArrayList<HistoryCleanerData>();

	/** The context. */
	private Context context;

	/** The icon. */
	private ImageView icon;

	/** The name. */
	private TextView name;

	/** The text. */
	private TextView text;

	/** The kill. */
	private CheckBox kill;

	/**
	 * Instantiates a new history cleaner array adapter.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param objects the objects
	 */
	public HistoryCleanerArrayAdapter(Context context, int textViewResourceId, List<HistoryCleanerData> objects)
	{
		super(context, textViewResourceId, objects);
		this.context = context;
		// Keeps a reference to the caller's list rather than a copy, so later changes to it show
		// up on the next getView.
		this.list = objects;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount()
	{
		return (list.size());
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public HistoryCleanerData getItem(int index)
	{
		return (list.get(index));
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;

		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.history_cleaner_listitem_layout, parent, false);
		}

		// Recycled rows are tagged again on every bind, so onClick sees the position the row shows
		// now, not the one it was first inflated for.
		row.setTag(position);
		row.setOnClickListener(this);

		HistoryCleanerData data = getItem(position);

		icon = (ImageView) row.findViewById(R.id.icon);
		icon.setImageDrawable(data.icon);

		name = (TextView) row.findViewById(R.id.text);
		name.setText(data.name);

		text = (TextView) row.findViewById(R.id.text2);
		text.setText(data.text);

		kill = (CheckBox) row.findViewById(R.id.checkbox);
		// The check box only mirrors data.kill; nothing in this adapter writes a tap on the box
		// back into the entry.
		kill.setChecked(data.kill);
		
		return (row);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// The tag set in getView is an Integer position, and it is unboxed here.
		int position = (Integer) v.getTag();

		Intent intent = null;
		try
		{
			// An entry whose uri equals "com.android.vending" opens the system app-details screen
			// for its processName instead of launching an activity.
			if (list.get(position).uri.equalsIgnoreCase("com.android.vending"))
			{
		    	intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getItem(position).processName));
		    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	context.startActivity(intent);
			}
			else
			{
				intent = new Intent(Intent.ACTION_VIEW);  
				// Otherwise uri is read as a flattened "package/class" component name and launched
				// with the launcher category.
				intent.setComponent(ComponentName.unflattenFromString(list.get(position).uri));
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// The com.android.chrome package also gets its history page as intent data;
				// com.sec.android.app.sbrowser gets only NEW_TASK, and every other package also
				// gets CLEAR_TASK, which clears that app's existing task before it starts.
				if (list.get(position).processName.equalsIgnoreCase("com.android.chrome"))
					intent.setData(Uri.parse("chrome://history/"));
				if (list.get(position).processName.equalsIgnoreCase("com.sec.android.app.sbrowser"))
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				else
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				context.startActivity(intent);
			}
		}
		catch (Exception e)
		{
			// Failures, such as no activity matching the intent, are printed and ignored, so a tap
			// can end with nothing opening.
			e.printStackTrace();
		}
	}
}
