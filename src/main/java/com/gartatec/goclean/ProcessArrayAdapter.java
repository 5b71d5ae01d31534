/*
 * Binds a list of ProcessData items to list rows, showing each item's two icons, name, text and
 * uri, and dimming the icon and uri of items whose kill flag is set. The adapter keeps the
 * caller's list itself, so getCount and getItem reflect later changes to that list once the view
 * is refreshed. Each row is tagged with its position and sends its clicks to this adapter.
 */
package com.gartatec.goclean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ProcessArrayAdapter extends ArrayAdapter<ProcessData> implements
		View.OnClickListener{
	private Context context;
	private ImageView icon, icon2;
	private CheckBox kill;
	private TextView text, name, des, uri;
	private List<ProcessData> list = new ArrayList<ProcessData>();

	public ProcessArrayAdapter(Context context, int textViewResourceId,
			List<ProcessData> objects) {
		super(context, textViewResourceId,objects);
		this.context=context;
		// Keeps the same list reference that was passed to the superclass, so both see the same
		// items.
		list=objects;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public ProcessData getItem(int index) {
		return this.list.get(index);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Rows are recycled, so every view in a reused row must be reset below; that is why alpha
		// and text colour are set in both branches.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.process_listitem_layout, parent,
					false);
		}
		// The position tag is what onClick reads back to find the row's item.
		row.setTag(position);
		row.setOnClickListener(this);
		ProcessData appdata;
		appdata = getItem(position);
		icon = (ImageView) row.findViewById(R.id.icon);
		icon.setImageDrawable(appdata.icon);
		if( appdata.kill){
			icon.setImageDrawable(appdata.icon);
			icon.setAlpha(0.44f);
		}else{
			icon.setAlpha(1.0f);
		}
		
		icon2 = (ImageView) row.findViewById(R.id.icon2);
		icon2.setImageDrawable(appdata.icon2);
		
		name = (TextView) row.findViewById(R.id.text3);
		// Colours and bolds the name from its last dot to the end, for example ".c" in "a.b.c".
		// With no dot, lastIndexOf returns -1, setSpan throws, and the catch shows the plain name
		// instead.
		try {
			SpannableStringBuilder span=new SpannableStringBuilder(appdata.name);
			span.setSpan(new ForegroundColorSpan(Color.parseColor("#d86b25")), appdata.name.lastIndexOf("."), appdata.name.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
			span.setSpan(new StyleSpan(Typeface.BOLD), appdata.name.lastIndexOf("."), appdata.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			name.setText(span);
		} catch (Exception e) {
			name.setText(appdata.name);
		}
		
		text = (TextView) row.findViewById(R.id.text4);
		text.setText(appdata.text);
		uri = (TextView) row.findViewById(R.id.text1);
		uri.setText(appdata.uri);
		uri.setTextColor(Color.BLACK);
		if( appdata.kill){
			uri.setTextColor(Color.parseColor("#aaaaaa"));
		}else{
			uri.setTextColor(Color.BLACK);
		}	
		des = (TextView) row.findViewById(R.id.text2);
		// INVISIBLE rather than GONE hides the description but keeps its space in the row layout.
		des.setVisibility(View.INVISIBLE);
		return row;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
	}	
}
