/*
 * A list adapter that fills rows of battery_remain_listitem_layout with the icon, name and value
 * of BatteryRemainData items. Count and items come from its own list field rather than the base
 * adapter's storage, so setList swaps the contents that getView draws.
 */
package com.gartatec.goclean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BatteryRemainArrayAdapter extends ArrayAdapter<BatteryRemainData> {	
	private ImageView icon;
	private TextView name;
	private TextView value;
	private Context context;
	private int type = BatteryRemainArrayAdapter.TYPE_CALL;
	private List<BatteryRemainData> list=new ArrayList<BatteryRemainData>();
	
	private static final String tag = "BatteryRemainArrayAdapter";	
	public static final int TYPE_CALL=0;
	public static final int TYPE_VIDEO=1;
	public static final int TYPE_AUDIO=2;
	public static final int TYPE_WEB=3;
	public static final int TYPE_IDLE=4;
	
    public BatteryRemainArrayAdapter(Context context, int resourceId,List<BatteryRemainData> listBatteryRemain) {
		super(context, resourceId, listBatteryRemain);
		this.context=context;
		// The same list is handed to super, so both views agree until setList replaces this one.
		this.list = listBatteryRemain;
		this.type=TYPE_CALL;
	}
    
    /**
     * Only getCount and getItem see the new list; the superclass keeps the one from the
     * constructor.
     */
    public void setList(List<BatteryRemainData> list) {
    	this.list=list;
    }
    
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BatteryRemainData getItem(int position) {
		// An out-of-range position prints a trace and returns null instead of throwing.
		BatteryRemainData item = null;
		try {
			item = list.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused; a new one is inflated only when none is given, without
		// attaching it to parent.
		if (v == null) {
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.battery_remain_listitem_layout, parent, false);
		}

		BatteryRemainData item = null;
		try {
			item = getItem(position);
		} catch (Exception e) {
			e.printStackTrace();
			return v;
		}
		// With no item, the row comes back unchanged, so a recycled view keeps its earlier
		// content.
		if (item == null)
			return v;
		// These fields are overwritten on each call and only hold the last row's views.
		icon = (ImageView) v.findViewById(R.id.icon);
		icon.setImageDrawable(item.icon);

		name = (TextView) v.findViewById(R.id.name);
		name.setText(item.name);

		value = (TextView) v.findViewById(R.id.value);
		value.setText(item.value);

		return v;
	}
}
