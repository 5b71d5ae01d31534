/*
 * Binds ProcessNewData items to checkbox rows and keeps each item's kill flag in step with an
 * exclusion list stored in the "Process" shared preferences. A package stored there with any
 * non-empty value counts as excluded: its row shows unchecked and its kill flag is cleared.
 * Clicking the row or its checkbox toggles the item's kill flag. Unchecking adds the package to
 * the exclusion list and checking removes it, and each change is committed at once.
 */
package com.gartatec.goclean;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProcessNewArrayAdapter extends ArrayAdapter<ProcessNewData> implements
		View.OnClickListener{
	private Context context;
	private ImageView icon;
	private TextView name;
	private List<ProcessNewData> list = new ArrayList<ProcessNewData>();
	private CheckBox kill;
	/**
	 * These are opened only when a row is inflated, so they stay null until getView has created at
	 * least one new row.
	 */
	SharedPreferences keyValues;
	SharedPreferences.Editor keyValuesEditor;
	
	public ProcessNewArrayAdapter(Context context, int textViewResourceId,
			List<ProcessNewData> objects) {
		super(context, textViewResourceId,objects);
		this.context=context;
		list=objects;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public ProcessNewData getItem(int index) {
		return this.list.get(index);
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.process_new_listitem_layout, parent,
					false);
			keyValues = context.getSharedPreferences("Process", 0);
			keyValuesEditor = keyValues.edit();
		}
		row.setTag(position);
		row.setOnClickListener(this);
		ProcessNewData appdata;
		appdata = getItem(position);
		icon = (ImageView) row.findViewById(R.id.icon);
		icon.setImageDrawable(appdata.icon);		
		
		name = (TextView) row.findViewById(R.id.text);
		name.setText(appdata.name);
		
		kill=(CheckBox) row.findViewById(R.id.checkbox);
		kill.setChecked(appdata.kill);	

		// An item whose kill flag is false is forced unchecked; an item whose flag is true stays
		// checked only if its package is not on the exclusion list.
		try {
			if (appdata.kill) {
				String temp = keyValues.getString(appdata.processName, "");
				if (temp == null || temp.equals(null) || temp.equals("")
						|| temp == "") {
					// 제외 목록에 없으니 체크함
					kill.setChecked(true);
				} else {
					// 제외 목록에 있으니 체크해제한다.
					kill.setChecked(false);
					list.get(position).kill = false;
				}
			} else {
				kill.setChecked(false);
				list.get(position).kill = false;
			}
		} catch (Exception e) {
		}
		
		// Replaces any listener left on a recycled checkbox, so the final position captured here
		// is the one toggled.
		kill.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean temp = !list.get(position).kill;
				list.get(position).kill = temp;
				try {
					if (!temp) {
						// An unchecked package is recorded as excluded with the value "true";
						// rechecking removes the key.
						keyValuesEditor.putString(list.get(position).processName, "true");
					} else {
						keyValuesEditor.remove(list.get(position).processName);
					}
					keyValuesEditor.commit();
				} catch (Exception e) {
				}
			}
		});
		
		// The loop acts only when i equals position, so it checks this row against the exclusion
		// list once; if position is past the end of the list, it does nothing.
		for(int i = 0; i<list.size(); i++){
			if(i != position)
				continue;

			String temp = keyValues.getString(list.get(position).processName, "");
			if (temp == null || temp.equals(null) || temp.equals("")
					|| temp == "") {
				// Not excluded: the box shows the item's own kill flag.
				kill.setChecked(list.get(position).kill);
			} else {
				// 제외 목록에 있으니 체크해제한다.
				kill.setChecked(false);
				list.get(position).kill = false;
			}
			
			break;
		}
		 
		return row;
	}

	@Override
	public void onClick(View v) {
		
		int position = (Integer) v.getTag();
		boolean temp = !list.get(position).kill;
		list.get(position).kill = temp;

		// Looks up the checkbox inside the clicked row and stores it in the shared kill field that
		// getView also writes.
		kill = (CheckBox) v.findViewById(R.id.checkbox);

		try {
			if (!temp) {
				keyValuesEditor.putString(list.get(position).processName, "true");
				
			} else {
				keyValuesEditor.remove(list.get(position).processName);
			}
			keyValuesEditor.commit();
		} catch (Exception e) {
		}
		// Shows the new flag: checked for true, unchecked for false.
		kill.setChecked(temp);
	}	
}
