/*
 * Builds a PopupWindow around a LinearLayout; each added ActionItem becomes a TextView row whose
 * tap reports the row's index and action id to the listener, then closes the popup. The listener
 * is read at tap time, so it may be set before or after items are added. show anchors the popup
 * below a view.
 */
package com.gartatec.goclean.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup anchored to a view that lists action items in the order they were added. A tap hands
 * the item's position and action id to the listener and closes the popup.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final LinearLayout tracks;
	private final PopupWindow window;
	private OnActionItemClickListener listener;

	public QuickAction(Context context, int orientation) {
		this.context = context;
		// This layout is the popup's whole content; AppDeleteActivityTest reads its children back
		// as the popup's TextView rows.
		tracks = new LinearLayout(context);
		// The orientations are LinearLayout's: 0 horizontal, 1 vertical.
		tracks.setOrientation(orientation);
		tracks.setBackgroundColor(Color.parseColor("#37474f"));
		// The last argument makes the popup focusable, so it takes key and touch input while
		// shown.
		window = new PopupWindow(tracks, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		// Read before addView, the child count is the new row's 0-based index, so the third item
		// added reports pos 2.
		final int pos = tracks.getChildCount();
		final int actionId = item.actionId;

		TextView title = new TextView(context);
		title.setText(item.title);
		title.setTextColor(Color.WHITE);
		title.setTextSize(16);
		title.setPadding(32, 20, 32, 20);
		title.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(QuickAction.this, pos, actionId);
				// The popup closes on every tap, even when no listener is set.
				window.dismiss();
			}
		});
		tracks.addView(title);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	/** Any style other than 0 animates the popup as the platform animates a dropdown. */
	public void setAnimStyle(int animStyle) {
		// A style of 0 turns the popup's animation off.
		window.setAnimationStyle(animStyle == 0 ? 0 : android.R.style.Animation_Dialog);
	}
}
