/*
 * Fills the ad scan's list rows by letting PermissionScanArrayAdapter build and fill each row
 * first, then overwriting one text view chosen by the list type that getType reports. The scan
 * list gets the names of the detected libraries. The time list gets the scan's time text in place
 * of the size. rescan resets the counter shared through GoClean, so the ad scan screen loads its
 * list again.
 */
package com.gartatec.goclean;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The ad scan's rows: drawn as PermissionScanArrayAdapter draws them, except that the scan rows
 * name the ad libraries found, and the "time since last use" rows (type 3) show the time text the
 * scan put in ad instead of a size.
 */
public class AdScanArrayAdapter extends PermissionScanArrayAdapter
{

	/**
	 * Instantiates a new ad scan array adapter.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param objects the objects
	 */
	public AdScanArrayAdapter(Context context, int textViewResourceId, List<PermissionScanData> objects)
	{
		super(context, textViewResourceId, objects);
	}

	/* (non-Javadoc)
	 * @see com.gartatec.goclean.PermissionScanArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// The superclass builds or reuses the row and fills the shared fields; only the text set
		// below differs from a permission scan row.
		View row = super.getView(position, convertView, parent);
		PermissionScanData data = getItem(position);

		// A null item leaves the row exactly as the superclass drew it.
		if (data == null)
			return (row);

		if (getType() == TYPE_USAGE)
		{
			// Html.fromHtml renders the label from the string resource followed by the names, so a
			// row reads "<label>:Admob, Mopub", as AdScanActivityTest checks.
			TextView adScan = (TextView) row.findViewById(R.id.text4_adscan);
			// The "Removed apps" row has no libraries to name.
			adScan.setText(data.ad == null ? "" : Html.fromHtml(getContext().getResources().getString(R.string.ad_scan_detector_text) + ":" + data.ad));
		}
		else if (getType() == TYPE_SIZE)
		{
			TextView desc = (TextView) row.findViewById(R.id.text2);
			// Here data.ad holds text such as "5 min" or "2 hours", and it replaces whatever the
			// superclass wrote into text2.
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
		// Back at 0, the ad scan screen passes GoClean's below-1 check and loads anew on its next
		// resume; AdScanActivityTest reads this value right after a Remove.
		GoClean.AdScan = 0;
	}
}
