/*
 * Shows call-log entries as checkable list rows, each with a text line, a count and a checkbox
 * bound to a CallLogData check flag. getView binds a recycled row and tags it with its position. A
 * tap on the row goes to onClick, which flips the flag and the checkbox. A tap on the checkbox
 * itself flips only the flag, since the widget has already toggled its own state.
 */
package com.gartatec.goclean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CallLogArrayAdapter extends ArrayAdapter<CallLogData> implements View.OnClickListener {
    /**
     * Holds the same list object passed to the constructor, so getCount and getItem reflect
     * changes the caller makes to that list.
     */
    private List<CallLogData> list = new ArrayList<CallLogData>();
    private Context context;
    private TextView text;
    private TextView count;
    private CheckBox check;

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public CallLogData getItem(int i) {
        return this.list.get(i);
    }

    public CallLogArrayAdapter(Context context, int resource, List<CallLogData> objects) {
        super(context, resource, objects);
        this.context = context;
        list = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.calllog_listitem_layout, parent, false);
        }
        // onClick reads this tag to find the row's entry, so it must be reset each time a recycled
        // view is rebound to a new position.
        convertView.setTag(position);
        convertView.setOnClickListener(this);

        CallLogData state = this.getItem(position);
        // phone number, contact name
        text = (TextView) convertView.findViewById(R.id.text);
        text.setText(state.text);
        // count
        count = (TextView) convertView.findViewById(R.id.count);
        count.setText(String.valueOf(state.count));
        // checkbox
        check = (CheckBox) convertView.findViewById(R.id.checkbox);
        check.setChecked(state.check);
        // The listener uses the position captured when this row was bound; the checkbox has
        // already toggled itself, so only the entry's flag is flipped to match it.
        check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean b = !list.get(position).check;
                list.get(position).check = b;
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        boolean b = !list.get(position).check;
        list.get(position).check = b;
        // The clicked view is the row itself, so its own checkbox is found and set to the new flag
        // value.
        check = (CheckBox) v.findViewById(R.id.checkbox);
        check.setChecked(b);
    }

}
