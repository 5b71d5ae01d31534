/*
 * Fills permission-scan list rows from PermissionScanData. What a row shows depends on a display
 * type that callers set through setType before the list is redrawn. getView picks the text, date
 * and time formats for that type, shows or hides parts of the row layout, and wires a delete
 * button that opens the system app-details screen for the row's package. After starting that
 * screen, doUninstall calls rescan, which sets GoClean.PermissionScan back to 0. getCount and
 * getItem read this adapter's own list field, which setList can replace.
 */
package com.gartatec.goclean;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class PermissionScanArrayAdapter.
 */
public class PermissionScanArrayAdapter extends ArrayAdapter<PermissionScanData> implements View.OnClickListener
{
	
	/** The type. */
	private int type;
	
	/** The Constant TYPE_USE_DATE. */
	public static final int TYPE_USE_DATE = 0;
	
	/** The Constant TYPE_USAGE. */
	public static final int TYPE_USAGE = 1;
	
	/** The Constant TYPE_INSTALL_DATE. */
	public static final int TYPE_INSTALL_DATE = 2;
	
	/** The Constant TYPE_SIZE. */
	public static final int TYPE_SIZE = 3;

	/** The list. */
	private List<PermissionScanData> list = new ArrayList<PermissionScanData>();

	/** The context. */
	private Context context;

	/** The icon. */
	private ImageView icon;

	/** The name. */
	private TextView name;

	/** The desc. */
	private TextView desc;

	/** The execute time. */
	private TextView executeTime;

	/** The progress bar. */
	private ProgressBar progressBar;

	/** The Constant tag. */
	@SuppressWarnings("unused")
	private static final String tag = "PermissionScanArrayAdapter";

	/**
	 * Instantiates a new permission scan array adapter.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param objects the objects
	 */
	public PermissionScanArrayAdapter(Context context, int textViewResourceId, List<PermissionScanData> objects)
	{
		super(context, textViewResourceId, objects);
		this.context = context;
		this.list = objects;
		// type starts at TYPE_USE_DATE, so rows show the last-use date until setType is called.
		this.type = TYPE_USE_DATE;
	}
	
	/**
	 * Sets the list.
	 *
	 * @param data the new list
	 */
	public void setList(List<PermissionScanData> data)
	{
		// Only this class's field changes; the superclass keeps the constructor's list, while
		// getCount and getItem here follow the new one. The list view redraws only after
		// notifyDataSetChanged.
		this.list=data;
	}
	
	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public int getType()
	{
		return type;
	}
	
	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 */
	public void setType(int type)
	{
		// There is no range check. A value outside the four constants matches no case in getView's
		// switch, which leaves the description empty.
		this.type = type;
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
	public PermissionScanData getItem(int index)
	{
		PermissionScanData data = null;

		try
		{
			// An index outside the list is printed and turned into null instead of being thrown,
			// and getView checks for that null.
			data = list.get(index);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return (data);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View row = convertView;

		if (row == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.permission_scan_listitem_layout, parent, false);
		}

		PermissionScanData data = null;

		try
		{
			data = getItem(position);
		} catch (Exception e)
		{
			e.printStackTrace();
			return (row);
		}

		// A null entry returns the row unfilled, so a recycled row keeps whatever it showed
		// before.
		if (data == null)
			return (row);

		icon = (ImageView) row.findViewById(R.id.icon);
		icon.setImageDrawable(data.icon);

		name = (TextView) row.findViewById(R.id.text1);
		name.setText(data.name);

		progressBar = (ProgressBar) row.findViewById(R.id.progressBar);

		TextView usageTime = (TextView) row.findViewById(R.id.text2_time);
		// text2_time is visible only in usage mode, even though install-date mode also writes to
		// it below.
		if (type == TYPE_USAGE)
			usageTime.setVisibility(View.VISIBLE);
		else
			usageTime.setVisibility(View.GONE);

		StringBuilder sb = new StringBuilder();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		switch (type)
		{
			case TYPE_USE_DATE:
				progressBar.setVisibility(View.GONE);
				sb.append(context.getResources().getString(R.string.use_date)).append(":");
				try
				{
					// If useDate is false, or formatting throws, the not_confirmed string is shown
					// instead. A Korean locale uses yyyy-MM-dd; any other locale uses MMM-dd-yyyy.
					if (data.useDate)
					{
						if (context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko"))
							sb.append(f.format(data.date));
						else
						{
							f = new SimpleDateFormat("MMM-dd-yyyy");
							sb.append(f.format(data.date));
						}
					}
					else
						sb.append(context.getResources().getString(R.string.not_confirmed));
				}
				catch(Exception e)
				{
					sb.append(context.getResources().getString(R.string.not_confirmed));
				}
				break;
				
			// Install-date mode falls through into the usage case and fills the same time, count,
			// install, update and detector fields.
			case TYPE_INSTALL_DATE:
			case TYPE_USAGE:
				progressBar.setVisibility(View.GONE);
				sb.append(context.getResources().getString(R.string.execute_time));
				long hh = 0;
				long mm = 0;
				long ss = 0;
				if (data.executeTime > 0)
				{
					// executeTime is split as seconds. For 3725: hh = 1, the remainder 125 gives
					// mm = 2 and ss = 5, shown as 01:02:05. Zero or a negative value stays
					// 00:00:00.
					hh = data.executeTime / 3600;
					mm = (data.executeTime % 3600) / 60;
					ss = (data.executeTime % 3600) % 60;
				}
	
				sb.append(":").append(String.format("%02d:%02d:%02d", hh, mm, ss));
	
				executeTime = (TextView) row.findViewById(R.id.text2_time);
				executeTime.setText(Html.fromHtml(sb.toString()));
	
				// sb is restarted for the run-count line, which ends up in the shared text2
				// description set after the switch.
				sb = new StringBuilder();
				sb.append(context.getResources().getString(R.string.execute_count)).append(":").append(data.count);
		
				TextView install = (TextView) row.findViewById(R.id.text3_install);
				TextView update = (TextView) row.findViewById(R.id.text3_update);
				TextView adScan = (TextView) row.findViewById(R.id.text4_adscan);
				
				StringBuilder installBuilder = new StringBuilder();
				installBuilder.append(context.getResources().getString(R.string.installed_date)).append(":");
				StringBuilder updateBuilder = new StringBuilder();
				updateBuilder.append(context.getResources().getString(R.string.ad_scan_update_text)).append(":");
				
				try
				{
					// Both dates use the locale's format. An exception, such as from a missing
					// date, appends not_confirmed to both builders.
					if (context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("ko"))
					{
						f = new SimpleDateFormat("yyyy-MM-dd");
						installBuilder.append(f.format(data.installDate));
						updateBuilder.append(f.format(data.date));
					}
					else
					{
						f = new SimpleDateFormat("MMM-dd-yyyy");
						installBuilder.append(f.format(data.installDate));
						updateBuilder.append(f.format(data.date));
					}
				}
				catch(Exception e)
				{
					installBuilder.append(context.getResources().getString(R.string.not_confirmed));
					updateBuilder.append(context.getResources().getString(R.string.not_confirmed));
				}
	
				install.setText(Html.fromHtml(installBuilder.toString()));
				update.setText(Html.fromHtml(updateBuilder.toString()));
				// Html.fromHtml lets the resource strings carry markup, and data.ad is appended
				// after the colon.
				adScan.setText(Html.fromHtml(context.getResources().getString(R.string.permission_scan_detector_text) + ":" + data.ad));
		
				break;
				
			case TYPE_SIZE:
				progressBar.setVisibility(View.VISIBLE);
				// Formatter.formatFileSize turns the byte count into a short string with units,
				// such as 1.2 MB.
				sb.append(context.getResources().getString(R.string.capacity)).append(":").append(Formatter.formatFileSize(context, data.size));
				break;
		}

		desc = (TextView) row.findViewById(R.id.text2);
		desc.setText(Html.fromHtml(sb.toString()));

		// Usage and size rows hide the bar here, and the other cases hid it inside the switch, so
		// it ends hidden for every type.
		if (type == TYPE_USAGE || type == TYPE_SIZE)
		{
			progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.GONE);
		}

		LinearLayout textLayout = (LinearLayout) row.findViewById(R.id.textLayout);
		LinearLayout textLayout4 = (LinearLayout) row.findViewById(R.id.textLayout4);
		View line1 = row.findViewById(R.id.add_line1);
		View line2 = row.findViewById(R.id.add_line2);
		// Only usage mode shows the two extra text blocks; every other mode shows the two
		// separator lines instead.
		if (type == TYPE_USAGE)
		{
			textLayout.setVisibility(View.VISIBLE);
			textLayout4.setVisibility(View.VISIBLE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}
		else
		{
			textLayout.setVisibility(View.GONE);
			textLayout4.setVisibility(View.GONE);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
		}
		
		Log.d("PermiScanArrayAdapter", "getView process:"+data.processName+" systemApp:"+data.systemApp+" progress:"+data.progress);

		Button deleteButton = (Button) row.findViewById(R.id.delete);
		// System apps get a disabled, blank button. Every other row is explicitly re-enabled,
		// because a recycled row may still carry the disabled state.
		if(data.systemApp == true)
		{
			deleteButton.setEnabled(false);
			deleteButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_app_delete_empty_list_button));
			deleteButton.setText("");
		}
		else
		{
			deleteButton.setEnabled(true);
			deleteButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_app_delete_list_button));
			deleteButton.setText(context.getString(R.string.ad_remove));
		}
		// A new listener is set on every bind and captures this call's position, so it targets the
		// entry the row shows now.
		deleteButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) 
			{
				Log.d("PermiScanArrayAdapter", "deleteButton onClick packageName:"+list.get(position).processName);
				doUninstall(position);
			}});

		
		return (row);
	}
	
	/**
	 * Do uninstall.
	 *
	 * @param position the position
	 */
	private void doUninstall(int position)
	{
		try
		{
			PermissionScanData sd = getItem(position);
	    	Uri packageURI = Uri.parse("package:" + sd.processName);
	    	// Opens the app-details settings screen instead of uninstalling directly. NEW_TASK
	    	// allows starting it from a context that is not an Activity.
	    	Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	if (context == null)
	    		Log.d("PermiScanArrayAdapter", "deleteButton onClick context is null");
	    	else
	    	{
	    		context.startActivity(intent);
	    		// rescan runs as soon as the screen has been started, before the user acts there,
	    		// so the reset happens whether or not the app is removed.
	    		rescan();
	    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets back the screen's counter, so its onResume loads the list again on return.
	 */
	protected void rescan()
	{
		GoClean.PermissionScan = 0;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		// Expects the clicked view's tag to hold an Integer list position.
		doUninstall((Integer) v.getTag());
	}
}
