/*
 * Binds a list of battery-saving settings to list rows and handles taps on them. getView fills
 * each row from a BatterySavingData item. It turns stored values such as screen-off milliseconds
 * into display text and picks the row button's look by type. Row taps and button taps both reach
 * commonButtonClick. That opens a choice dialog for brightness or screen-off timeout, or for most
 * other types calls a toggle on the BatteryActivity held in BatteryActivity.context. Dialog
 * choices and toggles write the new value back into the list item, so the next bind of that row
 * shows it.
 */
package com.gartatec.goclean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BatterySavingArrayAdapter extends ArrayAdapter<BatterySavingData> implements View.OnClickListener {
	private static final String tag = BatterySavingArrayAdapter.class.getSimpleName();

	/**
	 * These codes have the same values as the constants in BatterySavingData, and getView and
	 * commonButtonClick compare each item's type field against them.
	 */
	public static final int TYPE_BRIGHTNESS		= 0;
	public static final int TYPE_SCREEN_OFF		= 1;
	public static final int TYPE_WIFI			= 2;
	public static final int TYPE_WIFI_AUTO		= 3;
	public static final int TYPE_BLUETOOTH		= 4;
	public static final int TYPE_GPS			= 5;
	public static final int TYPE_SCREEN_ROTATE	= 6;
	
	private Context context;
	private int type = TYPE_BRIGHTNESS;
    /**
     * Backing list read by getCount, getItem, getView and both dialogs; it is the same list object
     * passed to the constructor, so edits to item values here are seen by the caller too.
     */
    private List<BatterySavingData> list = new ArrayList<BatterySavingData>();
    
    /**
     * Row widgets are kept as fields and reassigned on every getView call, so after binding they
     * refer to the row bound last; the dialog callbacks write into this value view.
     */
    private TextView name, value, description;
    private ImageView icon;
    
    public BatterySavingArrayAdapter(Context context, int textViewResourceId, List<BatterySavingData> objects) {
    	super(context, textViewResourceId, objects);
    	this.context = context;
    	this.list = objects;
    	type = TYPE_BRIGHTNESS;
    }
   
    /**
     * Replaces only this class's reference; getCount and getItem read this field rather than the
     * list held by ArrayAdapter, so the new list decides which rows are counted and bound.
     */
    public void setList(List<BatterySavingData> list)
    {
    	this.list = list;
    }
    
    public int getType()
    {
    	return this.type;
    }
    
    public void setType(int type)
    {
    	this.type = type;
    }

    public int getCount() {
        return this.list.size();
    }

    /**
     * Returns null instead of throwing when position is outside the list, because the
     * IndexOutOfBoundsException from list.get is caught and printed; getView treats null as "leave
     * the row as is".
     */
    public BatterySavingData getItem(int position) {
    	BatterySavingData item = null;
        try {
        	item = this.list.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses a recycled row when the list passes one in, and inflates the row layout only when
        // there is none.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            view = vi.inflate(R.layout.battery_saving_listitem_layout, parent, false);
        }
        
        final BatterySavingData item;
        try {
			item = getItem(position);
		} catch (Exception e) {
			e.printStackTrace();
			return view;
		}
		if (item == null) {
			return view;
		}
		
		// The row's tag holds its position so that onClick can recover which item was tapped; the
		// value is boxed as an Integer and cast back there.
		view.setTag(position);
        view.setOnClickListener(this);
		
        icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageDrawable(item.icon);

        name = (TextView) view.findViewById(R.id.name);
        name.setText(item.name);
        
        value = (TextView) view.findViewById(R.id.value);
        
        // Toggle types store "on" or "off", which are shown through the button's selected state
        // rather than as text, so the value text is cleared for them.
        if (item.value.equalsIgnoreCase("on") || item.value.equalsIgnoreCase("off")) {
        	value.setText("");
        } else if (list.get(position).type == TYPE_BRIGHTNESS) {
        	if (item.value.equalsIgnoreCase("auto")) {
        		value.setText(getContext().getResources().getString(R.string.battery_brightness_auto));
        	} else {
        		value.setText(item.value);
        	}
        } else if (list.get(position).type == TYPE_SCREEN_OFF) {
        	// Screen-off values are stored as millisecond strings and mapped to localized text,
        	// e.g. "60000" becomes "1" plus the minute suffix; any value not in the seven listed
        	// ones shows an empty text.
        	String sec = getContext().getResources().getString(R.string.battery_saving_screen_off_sec);
        	String min = getContext().getResources().getString(R.string.battery_saving_screen_off_minute);
        	if (item.value.equalsIgnoreCase("15000")) {
        		value.setText("15"+sec);
        	} else if (item.value.equalsIgnoreCase("30000")) {
        		value.setText("30"+sec);
        	} else if (item.value.equalsIgnoreCase("60000")) {
        		value.setText("1"+min);
        	} else if (item.value.equalsIgnoreCase("120000")) {
        		value.setText("2"+min);
        	} else if (item.value.equalsIgnoreCase("300000")) {
        		value.setText("5"+min);
        	} else if (item.value.equalsIgnoreCase("600000")) {
        		value.setText("10"+min);
        	} else if (item.value.equalsIgnoreCase("1800000")) {
        		value.setText("30"+min);
        	} else {
        		value.setText("");
        	}
        } else {
        	value.setText(item.value);
        }
        
        description = (TextView) view.findViewById(R.id.desc);
        description.setText(item.description);

		// Only the language code "ko" selects the Korean button drawable; every other language
		// gets the English one.
		String currentLang = getContext().getResources().getConfiguration().locale.getLanguage();
		
		Button operationButton = (Button)view.findViewById(R.id.operationButton);
		// Toggle rows get a 72 by 30 dp on/off button that is selected when the value is "on".
		// Brightness and screen-off rows get a 36 by 36 dp settings button. applyDimension
		// converts dp to pixels by screen density, e.g. at density 2.0 the toggle button becomes
		// 144 by 60 pixels, with the fraction dropped by the int cast.
		if (item.type == TYPE_WIFI || item.type == TYPE_WIFI_AUTO || item.type == TYPE_BLUETOOTH || item.type == TYPE_GPS || item.type == TYPE_SCREEN_ROTATE) {
			if (currentLang.equalsIgnoreCase("ko")) {
				operationButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_battery_saving_list_button_kr));
			} else {
				operationButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_battery_saving_list_button_en));
			}
			if (item.value.equalsIgnoreCase("on")) {
				operationButton.setSelected(true);
			} else {
				operationButton.setSelected(false);
			}
			
			ViewGroup.LayoutParams lp = operationButton.getLayoutParams();
        	int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getContext().getResources().getDisplayMetrics());
        	int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getContext().getResources().getDisplayMetrics());
        	lp.width = width;
        	lp.height = height;
        	operationButton.setLayoutParams(lp);
		} else {
			operationButton.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_settings_button));
			ViewGroup.LayoutParams lp = operationButton.getLayoutParams();
        	int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getContext().getResources().getDisplayMetrics());
        	int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getContext().getResources().getDisplayMetrics());
        	lp.width = width;
        	lp.height = height;
        	operationButton.setLayoutParams(lp);
		}
		// A new listener is attached on every bind so that it captures this row's final position;
		// a recycled row therefore always reports the position it was last bound to.
		operationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(tag, "operationButton onClick name:"+list.get(position).name+" value:"+list.get(position).value);
				commonButtonClick(v, position);
			}
		});

        return view;
    }
    
    /**
     * Picks the action from the item's type: a dialog for brightness or screen-off, otherwise a
     * toggle method on the activity. The on/off flip below runs after the toggle call and is gated
     * on the activity's onPermission flag.
     */
    private void commonButtonClick(View view, int position) {
        if (list.get(position).type == TYPE_BRIGHTNESS) {
        	showBrightnessDialog(view, position);
        } else if (list.get(position).type == TYPE_SCREEN_OFF) {
        	showScreenOffDialog(view, position);
        } else if (list.get(position).type == TYPE_WIFI) {
        	((BatteryActivity)BatteryActivity.context).ToggleWifiOnOff();
        } else if (list.get(position).type == TYPE_WIFI_AUTO) {
        	
        } else if (list.get(position).type == TYPE_BLUETOOTH) {
        	((BatteryActivity)BatteryActivity.context).ToggleBluetoothOnOff();
        } else if (list.get(position).type == TYPE_GPS) {
        	((BatteryActivity)BatteryActivity.context).ToggleGpsOnOff();
        } else if (list.get(position).type == TYPE_SCREEN_ROTATE) {
        	((BatteryActivity)BatteryActivity.context).ToggleScreenRotateOnOff();
        }
        
        // Flips the stored on/off string and the button state for these types, only when the
        // toggles may act. GPS is not in this list, so its stored value is not changed here.
        if ((list.get(position).type == TYPE_WIFI || list.get(position).type == TYPE_WIFI_AUTO || list.get(position).type == TYPE_BLUETOOTH || list.get(position).type == TYPE_SCREEN_ROTATE) && ((BatteryActivity)BatteryActivity.context).onPermission) {
			// From the row listener the view is the whole row. From the button listener it is the
			// button itself, and View.findViewById returns the view itself when its own id
			// matches.
			Button operationButton = (Button)view.findViewById(R.id.operationButton);
			if (list.get(position).value.equalsIgnoreCase("off")) {
				list.get(position).value = "on";
				operationButton.setSelected(true);
			} else {
				list.get(position).value = "off";
				operationButton.setSelected(false);
			}
		}
        
    }
    
    /**
     * Shows seven brightness choices with the current stored value preselected. The 40% label
     * carries a recommendation suffix, but its stored value is still "40%". A value matching no
     * option leaves the first option, 10%, preselected.
     */
    private void showBrightnessDialog(View v, final int position) {
    	Log.d(tag, "showBrightnessDialog position:"+position+" name:"+list.get(position).name+" value:"+list.get(position).value);
    	final String[] item = {
    	        	"10%", 
		                    "30%", 
		                    "40%"+ getContext().getResources().getString(R.string.battery_recommend_brightness), 
		                    "50%", 
		                    "70%", 
		                    "100%", 
		                    getContext().getResources().getString(R.string.battery_brightness_auto)
		                };
    	int selectedItemNo = 0;
    	// The dialog is built from the root view's context rather than the adapter's context.
    	AlertDialog.Builder dlg = new AlertDialog.Builder(v.getRootView().getContext());
    	dlg.setTitle(getContext().getResources().getString(R.string.battery_brightness_name));
    	if (list.get(position).value.equalsIgnoreCase("10%")) {
    		selectedItemNo = 0;
    	} else if (list.get(position).value.equalsIgnoreCase("30%")) {
    		selectedItemNo = 1;
    	} else if (list.get(position).value.equalsIgnoreCase("40%")) {
    		selectedItemNo = 2;
    	} else if (list.get(position).value.equalsIgnoreCase("50%")) {
    		selectedItemNo = 3;
    	} else if (list.get(position).value.equalsIgnoreCase("70%")) {
    		selectedItemNo = 4;
    	} else if (list.get(position).value.equalsIgnoreCase("100%")) {
    		selectedItemNo = 5;
    	} else if (list.get(position).value.equalsIgnoreCase("auto")) {
    		selectedItemNo = 6;
    	}
    	dlg.setSingleChoiceItems(
    			item,
    	        selectedItemNo, 
    	        new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	boolean auto = false;
	                	int level = 0;
	                	float percent = 0.0f;
	                    // Each choice stores its percent string and two matching numbers: level is
	                    // the percent times 255 with the fraction dropped, e.g. 0.3 times 255 is
	                    // 76.5, giving 76. The auto choice leaves level 0 and percent 0.0 and sets
	                    // only the auto flag.
	                    if ( which == 0 ) {
	                    	list.get(position).value = "10%";
	                    	level = 25;
	                    	percent = 0.1f;
	                    } else if ( which == 1 ) {
	                    	list.get(position).value = "30%";
	                    	level = 76;
	                    	percent = 0.3f;
	                    } else if ( which == 2 ) {
	                    	list.get(position).value = "40%";
	                    	level = 102;
	                    	percent = 0.4f;
	                    } else if ( which == 3 ) {
	                    	list.get(position).value = "50%";
	                    	level = 127;
	                    	percent = 0.5f;
	                    } else if ( which == 4 ) {
	                    	list.get(position).value = "70%";
	                    	level = 178;
	                    	percent = 0.7f;
	                    } else if ( which == 5 ) {
	                    	list.get(position).value = "100%";
	                    	level = 255;
	                    	percent = 1.0f;
	                    } else if ( which == 6 ) {
	                    	list.get(position).value = "auto";
	                    	auto = true;
	                    }
	    				// After the dialog closes, the new brightness is passed to the activity,
	    				// and the value text is updated. notifyDataSetChanged then rebinds the
	    				// visible rows from the updated list.
	    				dialog.dismiss();
	    				((BatteryActivity)BatteryActivity.context).changeScreenBrightness(auto, level, percent);
	    				if (list.get(position).value.equalsIgnoreCase("auto")) {
	    					value.setText(getContext().getResources().getString(R.string.battery_brightness_auto));
	    				} else {
	    					value.setText(list.get(position).value);
	    				}
	    				notifyDataSetChanged();
	    				Log.d(tag, "showBrightnessDialog onClick value:"+list.get(position).value);
	                }
	            })
    	     .setNegativeButton(
    	    		 getContext().getResources().getString(R.string.close), 
    	    		 new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int whichButton) {
	                 }
    	    	 })
    	    .show();
    	Log.d(tag, "showBrightnessDialog END");
    }
    
    /**
     * Same flow as the brightness dialog, for the screen-off timeout. Labels are built from
     * localized second and minute suffixes, the 30-second option carries a recommendation suffix,
     * and the stored value is the timeout in milliseconds.
     */
    private void showScreenOffDialog(View v, final int position) {
    	Log.d(tag, "showScreenOffDialog position:"+position+" name:"+list.get(position).name+" value:"+list.get(position).value);
		final String sec = getContext().getResources().getString(R.string.battery_saving_screen_off_sec);
		final String min = getContext().getResources().getString(R.string.battery_saving_screen_off_minute);
		String recommend = getContext().getResources().getString(R.string.battery_saving_screen_off_recommend);
    	final String[] item = {
		                    "15"+sec, 
		                    "30"+sec+recommend, 
		                    "1"+min, 
		                    "2"+min, 
		                    "5"+min, 
		                    "10"+min, 
		                    "30"+min
		                };
    	int selectedItemNo = 0;
    	AlertDialog.Builder dlg = new AlertDialog.Builder(v.getRootView().getContext());
    	dlg.setTitle(getContext().getResources().getString(R.string.battery_screen_off_name));
    	if (list.get(position).value.equalsIgnoreCase("15000")) {
    		selectedItemNo = 0;
    	} else if (list.get(position).value.equalsIgnoreCase("30000")) {
    		selectedItemNo = 1;
    	} else if (list.get(position).value.equalsIgnoreCase("60000")) {
    		selectedItemNo = 2;
    	} else if (list.get(position).value.equalsIgnoreCase("120000")) {
    		selectedItemNo = 3;
    	} else if (list.get(position).value.equalsIgnoreCase("300000")) {
    		selectedItemNo = 4;
    	} else if (list.get(position).value.equalsIgnoreCase("600000")) {
    		selectedItemNo = 5;
    	} else if (list.get(position).value.equalsIgnoreCase("1800000")) {
    		selectedItemNo = 6;
    	}
    	dlg.setSingleChoiceItems(
    			item,
    	        selectedItemNo, 
    	        new DialogInterface.OnClickListener() {
	                // The chosen index maps to a millisecond string, e.g. index 4 stores "300000",
	                // which is 5 minutes. The later Integer.valueOf turns that string into the
	                // number handed to changeScreenOffTimeout.
	                public void onClick(DialogInterface dialog, int which) {
	                    if ( which == 0 ) {
	                    	list.get(position).value = "15000";
		                    	// 15sec 
	                    } else if ( which == 1 ) {
	                    	list.get(position).value = "30000";
		                    	// 30sec 
	                    } else if ( which == 2 ) {
	                    	list.get(position).value = "60000";
		                    	// 1min 
	                    } else if ( which == 3 ) {
	                    	list.get(position).value = "120000";
		                    	// 2min 
	                    } else if ( which == 4 ) {
	                    	list.get(position).value = "300000";
		                    	// 5min 
	                    } else if ( which == 5 ) {
	                    	list.get(position).value = "600000";
		                    	// 10min 
	                    } else if ( which == 6 ) {
	                    	list.get(position).value = "1800000";
		                    	// 30min 
	                    }
	    				dialog.dismiss();
	    				// Updates the displayed text with the same millisecond-to-label mapping
	    				// that getView uses.
	    				if (list.get(position).value.equalsIgnoreCase("15000")) {
	    					value.setText("15"+sec);
	    				} else if (list.get(position).value.equalsIgnoreCase("30000")) {
	    					value.setText("30"+sec);
	    				} else if (list.get(position).value.equalsIgnoreCase("60000")) {
	    					value.setText("1"+min);
	    				} else if (list.get(position).value.equalsIgnoreCase("120000")) {
	    					value.setText("2"+min);
	    				} else if (list.get(position).value.equalsIgnoreCase("300000")) {
	    					value.setText("5"+min);
	    				} else if (list.get(position).value.equalsIgnoreCase("600000")) {
	    					value.setText("10"+min);
	    				} else if (list.get(position).value.equalsIgnoreCase("1800000")) {
	    					value.setText("30"+min);
	    				} 
	    				((BatteryActivity)BatteryActivity.context).changeScreenOffTimeout(Integer.valueOf(list.get(position).value));
	    				notifyDataSetChanged();
	    				Log.d(tag, "showScreenOffDialog onClick value:"+list.get(position).value);
	                }
	            })
    	     .setNegativeButton(
    	    		 getContext().getResources().getString(R.string.close), 
    	    		 new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int whichButton) {
	                 }
    	    	 })
    	    .show();
    }

	@Override
	public void onClick(View v) {
		// The position comes from the row tag set in getView; only rows bound by getView carry
		// this listener and tag.
		commonButtonClick(v, (Integer)v.getTag());
	}
}
