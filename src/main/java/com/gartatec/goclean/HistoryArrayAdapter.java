/*
 * Binds HistoryData entries to list rows, showing each entry's icon and name, either a read-only
 * checkbox for its kill flag or a remove button, and a formatted size only for the cacheMemory
 * entry. The adapter keeps the same list object it passes to ArrayAdapter, and counts and reads
 * rows from it. Pressing a row's remove button opens a settings or home screen for three specific
 * packages through a PendingIntent and does nothing for any other entry.
 */
package com.gartatec.goclean;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HistoryArrayAdapter extends ArrayAdapter<HistoryData> implements View.OnClickListener
{	
	   /**
	    * Replaced by the constructor's argument, so the adapter reads the caller's list object
	    * itself.
	    */
	   private List<HistoryData> list = new ArrayList<HistoryData>();
	   private Context context;
	   /**
	    * Hold the views of whichever row getView bound last; every call overwrites them, so they
	    * carry no per-row state.
	    */
	   private ImageView icon;
	   private TextView name;
	   private CheckBox kill;
	   private Button remove;

	   public int getCount() {
		   return list.size();
	   }

	   public HistoryData getItem(int nIdx)
	   {
		   return list.get(nIdx);
	   }
	   
	   public HistoryArrayAdapter(Context context, int nResId, List<HistoryData> items) {
		  
	      super(context, nResId, items);
	      this.context = context;
	      list = items;
	   }
	   
	   public View getView(final int position, View convertView, ViewGroup parent)
	   {
	      View row = convertView;
	      // Reuses the recycled row when one is given and inflates only when it is null.
	      if (row == null) {
	         LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         row = inflater.inflate(R.layout.history_listitem_layout, parent, false);
	      }
	      // The tag records the position this row now shows, since a recycled row may have shown
	      // another entry.
	      row.setTag(position);
          row.setOnClickListener(this);
          
	      final HistoryData item = getItem(position);
	      remove = (Button) row.findViewById(R.id.delete);
	      kill = (CheckBox) row.findViewById(R.id.checkbox);
          
          // The checkbox only displays the kill flag; the user cannot toggle it.
          kill.setEnabled(false);
	      
          // Both branches set both views because a recycled row may still carry the other state.
          // INVISIBLE rather than GONE keeps the slot's space so the row layout does not shift.
          if(item.useRemove == true)
          {
        	  kill.setVisibility(View.INVISIBLE);
        	  remove.setVisibility(View.VISIBLE);
          }
          else
          {
        	  remove.setVisibility(View.INVISIBLE);
        	  kill.setVisibility(View.VISIBLE);
          }
          
          TextView secondText = (TextView)row.findViewById(R.id.text2);
          // Visibility is reset in both cases for the same recycling reason; other rows drop the
          // size line entirely.
          if(item.processName.equalsIgnoreCase("cacheMemory"))
          {
        	  secondText.setText(Formatter.formatFileSize(context, item.size));
        	  secondText.setVisibility(View.VISIBLE);
          }
          else secondText.setVisibility(View.GONE);

          icon = (ImageView)row.findViewById(R.id.icon);
          icon.setImageDrawable(item.icon);

          name = (TextView)row.findViewById(R.id.text);
          name.setText(item.name);
	      kill.setChecked(item.kill);
          
	      // A new listener replaces the one from the row's previous binding and, when clicked,
	      // looks up the entry at the captured position.
	      remove.setOnClickListener(new View.OnClickListener() {
	           public void onClick(final View view) {
	        	   
	        	   	String processName = list.get(position).processName;
	        	   	String name = list.get(position).name;
	        	   	if(processName.equalsIgnoreCase("com.google.android.googlequicksearchbox"))
	        	   	{
	        	   		Intent settingsIntent = new Intent("android.search.action.SEARCH_SETTINGS");
		        		settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		// Each branch sends its intent at once; a cancelled PendingIntent is only
		        		// printed.
		        		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, 0);
		        		try
		        		{
		        			pendingIntent.send();
		        		} catch (PendingIntent.CanceledException e) {
		        			e.printStackTrace();
		        		}
	        	   	}
	        	   	else if(processName.equalsIgnoreCase("com.android.vending"))
	        	   	{
	        	   		Intent vendingIntent = new Intent("android.intent.action.MAIN");
	        			vendingIntent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.SettingsActivity"));
	        			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, vendingIntent, 0);
	        			try
	        			{
	        				pendingIntent.send();
	        			} catch (PendingIntent.CanceledException e) {
	        				e.printStackTrace();
	        			}
	        	   	}
	        	   	else if(processName.equalsIgnoreCase("com.google.android.youtube"))
	        	   	{
	        	   		String className = "com.google.android.youtube.HomeActivity";
	        	   		
	        	   		Log.d("HistoryArrayAdapter", "onClick className:" + className);
	        	   		// setComponent on the next line overrides the class given here, so the
	        	   		// intent targets the package's HomeActivity.
	        	   		Intent vendingIntent = new Intent(context, HistoryArrayAdapter.class);
	        			vendingIntent.setComponent(new ComponentName(processName, className));
	        			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, vendingIntent, 0);
	        			try
	        			{
	        				pendingIntent.send();
	        			} catch (PendingIntent.CanceledException e) {
	        				e.printStackTrace();
	        			}
	        	   	}
	        	   	else return;
	        	   	
	        	   	// Reached only for the three packages above, since any other name returns
	        	   	// early.
	        	   	Log.d("HistoryArrayAdapter", "onClick processName:" + processName + " name:" + name);
	           }
	      }); 
	      
	      return row;
	   }
	
	   public void onClick(View v) {

	   }
}
