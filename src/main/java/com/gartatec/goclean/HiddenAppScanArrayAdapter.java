/*
 * Fills the hidden-app scan's rows by letting PermissionScanArrayAdapter draw each row first. For
 * the TYPE_SIZE list it then writes the item's ad text into text2, over the value the superclass
 * put there. rescan puts GoClean.HiddenAppScan back to 0, so the hidden-app screen loads its list
 * again.
 */
package com.gartatec.goclean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The hidden-app scan's rows: drawn as PermissionScanArrayAdapter draws them, except that the
 * hidden-app rows (type 3) show the time since last use that the scan put in ad instead of a size.
 */
public class HiddenAppScanArrayAdapter extends PermissionScanArrayAdapter
{

	/**
	 * Instantiates a new hidden app scan array adapter.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param objects the objects
	 */
	public HiddenAppScanArrayAdapter(Context context, int textViewResourceId, List<PermissionScanData> objects)
	{
		super(context, textViewResourceId, objects);
	}

	/* (non-Javadoc)
	 * @see com.gartatec.goclean.PermissionScanArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View row = super.getView(position, convertView, parent);
		PermissionScanData data = getItem(position);

		// A null item, or any other list type, leaves the row as the superclass drew it.
		if (data != null && getType() == TYPE_SIZE)
		{
			TextView desc = (TextView) row.findViewById(R.id.text2);
			desc.setText(data.ad);
		}

		return (row);
	}

	/* (non-Javadoc)
	 * @see com.gartatec.goclean.PermissionScanArrayAdapter#rescan()
	 */
	@Override
	protected void rescan()
	{
		// At 0 the hidden-app screen passes GoClean's below-1 check and reloads on its next
		// resume.
		GoClean.HiddenAppScan = 0;
	}
}
