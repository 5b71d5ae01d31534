/*
 * Fills each row of an app list with an icon, a name and one detail line chosen by the current
 * display type, and opens the system app details screen when a row's delete button is pressed.
 * Callers pick what rows show through setType and swap the backing list through setList. getCount
 * and getItem read that list, so getView reflects both on the next redraw. From the type and the
 * item, getView decides the detail text, whether the progress bar and the extra time line show,
 * and whether the delete button works. Both click paths end in doUninstall, which builds a package
 * URI from the item's process name.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AppDeleteArrayAdapter extends ArrayAdapter<AppDeleteData> implements View.OnClickListener {
	private static final String tag = "AppDeleteArrayAdapter";
	private Context context;
	/**
	 * Read by getCount, getItem and the delete click handler; replaced by the constructor and
	 * setList.
	 */
	private List<AppDeleteData> list = new ArrayList<AppDeleteData>();
	private TextView name;
	private TextView desc;
	private TextView executeTime;
	private ImageView icon;
	private ProgressBar progressBar;
	public final static int TYPE_USE_DATE = 0;   //마지막 사용 시기별 순위
	public final static int TYPE_USAGE = 1;      //실행시간
	public final static int TYPE_INSTALL_DATE = 2;   
	public final static int TYPE_SIZE = 3;     
	/**
	 * One of the four TYPE_ constants; starts as TYPE_USE_DATE and decides the content of every
	 * row drawn afterwards.
	 */
	private int type;

	public AppDeleteArrayAdapter(Context context, int viewResourceId, List<AppDeleteData> objects) {
		super(context, viewResourceId, objects);
		this.context = context;
		this.list = objects; 
		this.type = TYPE_USE_DATE;
	}

	/**
	 * Replaces only the list this adapter reads from; rows change once the list view redraws them.
	 */
	public void setList(List<AppDeleteData> objects) {
		this.list = objects;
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
	public AppDeleteData getItem(int position) {
		AppDeleteData item = null;

		// An out-of-range position is caught here, so callers get null instead of an exception.
		try {
			item = list.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Reuses a recycled row when one is given; otherwise inflates a new one without attaching
		// it to the parent.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			rowView = inflater.inflate(R.layout.app_delete_listitem_layout, parent, false);
		}

		AppDeleteData item = null;
		try {
			item = getItem(position);
		} catch (Exception e) {
			e.printStackTrace();
			return rowView;
		}

		if (item == null) return rowView;

		this.icon = (ImageView) rowView.findViewById(R.id.icon);
		this.icon.setImageDrawable(item.icon);

		this.name = (TextView) rowView.findViewById(R.id.text1);
		this.name.setText(item.name);

		progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);

		TextView text2_time = (TextView)rowView.findViewById(R.id.text2_time);

		// The extra time line is visible only in the usage view, where it holds the execute time.
		if (type == AppDeleteArrayAdapter.TYPE_USAGE) {
			text2_time.setVisibility(View.VISIBLE);
		} else {
			text2_time.setVisibility(View.GONE);
		}

		StringBuilder builder = new StringBuilder();
		SimpleDateFormat dateFormat = null;

		dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		if (this.type == TYPE_USE_DATE) {  //// 사용 날짜
			progressBar.setVisibility(View.GONE);

			builder.append(this.context.getResources().getString(R.string.use_date));
			builder.append(":");

			try {
				// A Korean locale shows dates as yyyy-MM-dd, others with the month abbreviation
				// first. If useDate is false or formatting throws, for example when date is null,
				// the not-confirmed text is shown instead.
				if(item.useDate == true) {
					String language = context.getResources().getConfiguration().locale.getLanguage();
					if(language.equalsIgnoreCase("ko") == true) {  // 한국어 
						builder.append(dateFormat.format(item.date.getTime()));
					} else {

						dateFormat = new SimpleDateFormat("MMM-dd-yyyy");
						builder.append(dateFormat.format(item.date.getTime()));
					}
				} else {
					builder.append(this.context.getResources().getString(R.string.not_confirmed));
				}
			} catch (Exception e) {
				builder.append(this.context.getResources().getString(R.string.not_confirmed));
			}
		} else if(this.type == TYPE_USAGE) {  //// 실행시간
			progressBar.setVisibility(View.VISIBLE);

			long h = 0;
			long m = 0;
			long s = 0;

			// executeTime is split as seconds into hours, minutes and seconds: 3725 gives 1, 2 and
			// 5, shown as 01:02:05. Zero or negative values stay 00:00:00.
			if(item.executeTime > 0) {
				h =  (item.executeTime / 3600);
				m = (item.executeTime % 3600) / 60;
				s = (item.executeTime % 3600) % 60;
			}

			StringBuilder sb = new StringBuilder();
			sb.append(this.context.getResources().getString(R.string.execute_time));
			sb.append(":");

			sb.append(String.format("%02d:%02d:%02d",
					h, m, s));

			executeTime = (TextView) rowView.findViewById(R.id.text2_time);
			executeTime.setText(Html.fromHtml(sb.toString()));

			builder.append(this.context.getResources().getString(R.string.execute_count));
			builder.append(":");
			builder.append(item.count);
		} else if(this.type == TYPE_INSTALL_DATE) {  // 설치시각
			progressBar.setVisibility(View.GONE);

			try {
				// The install view shows only the hour and minute of item.date.
				dateFormat = new SimpleDateFormat("HH:mm");
				builder.append(dateFormat.format(item.date.getTime()));

			} catch (Exception e) {
				builder.append("");
				builder.append(this.context.getResources().getString(R.string.not_confirmed));
			}
		} else if(this.type == TYPE_SIZE) {
			String strSize = "";

			progressBar.setVisibility(View.VISIBLE);
			builder.append(this.context.getResources().getString(R.string.capacity));

			// item.size is treated as a byte count and turned into a unit-scaled string by the
			// platform Formatter.
			strSize = Formatter.formatFileSize(this.context, item.size);
			builder.append(":");
			builder.append(strSize);
		}

		this.desc = (TextView) rowView.findViewById(R.id.text2);
		this.desc.setText(Html.fromHtml(builder.toString()));

		// Only the usage and size views show the bar, and its level comes from item.progress.
		if(type == TYPE_USAGE || type == TYPE_SIZE) {
			progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(item.progress);
		}

		Log.d(tag, "getView process:" + item.processName + " systemApp:" + item.systemApp + " progress:" + item.progress);
		Button deleteButton = (Button) rowView.findViewById(R.id.delete);
		// System apps and every row of the usage view get a blank, disabled button, so no
		// uninstall can start from those rows.
		if(item.systemApp == true || this.type == TYPE_USAGE) {
			deleteButton.setEnabled(false);
			deleteButton.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.ic_app_delete_empty_list_button));
			deleteButton.setText("");
		} else {
			deleteButton.setEnabled(true);
			deleteButton.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.ic_app_delete_list_button));
			deleteButton.setText(this.context.getString(R.string.remove));
		}

		// Each bind sets a new listener that captures this row's position, so a recycled view does
		// not keep an older position.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(tag, "deleteButton onClick packageName:" + list.get(position).processName);
				doUninstall(position);
			}
		});

		return rowView;
	}

	// 앱삭제
	private void doUninstall(final int position) {
		try {
			// Opens the system details screen for the package named by processName, where the user
			// can uninstall it. NEW_TASK lets the start work when the context is not an Activity.
			Uri packageUri = Uri.parse("package:" + getItem(position).processName);

			Intent uninstallIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if(context == null) {
				Log.d(tag, "deleteButton onClick context is null");
				return;
			}
			context.startActivity(uninstallIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Expects the clicked view's tag to hold an Integer position.
		int position = (Integer) v.getTag();
		doUninstall(position);
	}
}
