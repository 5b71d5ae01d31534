/*
 * Shows a notice screen in a WebView, with a "not today" check box and an OK image button.
 * onCreate ties the box to the notToday flag and then loads the notice: the remote page when a
 * network is up, a bundled offline page otherwise. Leaving by OK or by the back key follows one
 * rule: while notToday is true, today's day of the year is saved under appTime in the private
 * Settings preferences before the screen finishes. onDestroy tears the WebView down, and finish
 * suppresses the closing animation.
 */
package com.gartatec.goclean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Class Intro.
 */
public class Intro extends Activity
{
	
	/** The "don't show again today" check box. */
	CheckBox notTodayCheckBox;
	
	/** The OK button. */
	ImageView okButton;
	
	/** Whether the notice stays closed for the rest of the day. */
	Boolean notToday = true;
	
	/** The webview. */
	WebView webview = null;

	/**
	 * On create.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intro);
		
		notTodayCheckBox = (CheckBox) findViewById(R.id.intro_cb1);
		notTodayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton chkBox, boolean isChecked)
				{
					// notToday simply follows the box. It starts true, so closing before the box
					// is ever toggled still saves the day.
					if(isChecked)
					{
						notToday = true;
					}
					else
					{
						notToday = false;
					}
				}
			});

		okButton = (ImageView) findViewById(R.id.intro_ok);
		okButton.setOnClickListener(okListener);
		
		setUpWebView();
	}
	
	/**
	 * Sets up the web view and loads the notice.
	 */
	private void setUpWebView()
	{
		webview = (WebView) findViewById(R.id.webview_intro);
		webview.setBackgroundColor(Color.parseColor("#dedede"));
		// setLayerType exists only from API 11, hence the version check before switching the
		// WebView to software layering.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportMultipleWindows(false);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url.startsWith("file://")) {
				      return false;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return (true);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Any load error replaces the current page with the bundled offline page, so a
				// failed remote load falls back to local content.
				webview.loadUrl("file:///android_asset/offline.html");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		// The offline page goes in first and is replaced below when a network is up, so the screen
		// has content while the remote notice loads.
		webview.loadUrl("file:///android_asset/offline.html");
		int type = getNetworkType(getBaseContext());
		// 3 is getNetworkType's code for no usable connection. Codes 1 (Wi-Fi) and 2 (mobile) both
		// load the remote notice, in Korean or English depending on whether the locale language is
		// "ko".
		if(type != 3)
		{
			if(getResources().getConfiguration().locale.getLanguage().equals("ko"))
				webview.loadUrl("https://www.notice.example/mobile_app/noti_kr.html");
			else
				webview.loadUrl("https://www.notice.example/mobile_app/noti_eng.html");
	    }
		else
			webview.loadUrl("file:///android_asset/offline.html");
	}
	
	/**
	 * Gets the network type.
	 *
	 * @param context the context
	 * @return the network type
	 */
	private int getNetworkType(Context context)
	{
        try
        {
        	// If the connectivity service or the info for a network type comes back null, the
        	// resulting NullPointerException is caught below and reported as 3.
        	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        	// Wi-Fi is checked first, and CONNECTING counts the same as CONNECTED, so Wi-Fi that
        	// is still coming up returns 1 even while mobile data is active.
        	if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
        		return 1;
        	else
        	{
        		state = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        		if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)
        			return 2;
        		else
        			return 3;
        	}
        }
        catch(NullPointerException e)
        {return 3;}
	}
	
	/** The OK button's listener. */
	View.OnClickListener okListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			if(notToday)
			{
				SharedPreferences pref = getSharedPreferences("Settings", MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = pref.edit();
				// Pattern "D" is the day of the year, so the 45th day is stored as 45. The value
				// repeats every year and carries no year of its own.
				prefEditor.putInt("appTime", Integer.parseInt(new SimpleDateFormat("D").format(new Date())));
				prefEditor.commit();
			}
			finish();
		}
	};
	
	/**
	 * On key down.
	 *
	 * @param keyCode the key code
	 * @param event the event
	 * @return true, if successful
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(notToday)
			{
				SharedPreferences pref = getSharedPreferences("Settings", MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = pref.edit();
				// Same save as okListener, so the back key and OK leave the same record.
				prefEditor.putInt("appTime", Integer.parseInt(new SimpleDateFormat("D").format(new Date())));
				prefEditor.commit();
			}
			finish();
			return (true);
		}

		// Keys other than back keep their default handling.
		return (super.onKeyDown(keyCode, event));
	}

	/**
	 * On destroy.
	 */
	protected void onDestroy()
	{
		try
		{
			if ((webview != null))
			{
				// Loading is stopped and the page swapped to about:blank before the view is
				// detached and destroyed. It is removed from its parent first so destroy() runs on
				// a view no longer in the hierarchy.
				webview.stopLoading();
				webview.loadUrl("about:blank");
				webview.reload();
				webview.setWebChromeClient(null);
				webview.setWebViewClient(null);
				ViewGroup webviewParent = (ViewGroup) webview.getParent();
				if (webviewParent != null)
				{
					webviewParent.removeView(webview);
				}
				webview.removeAllViews();
				webview.clearFocus();
				webview.clearView();
				webview.clearHistory();
				webview.clearCache(true);
				webview.destroyDrawingCache();
				webview.freeMemory();
				webview.destroy();
				// Nulling the field makes any later pass skip this teardown. Exceptions are
				// printed, so super.onDestroy still runs.
				webview = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Finish.
	 */
	public void finish()
	{
		super.finish();
		// Passing 0, 0 turns off the closing transition. It applies to every finish call,
		// including those from okListener and onKeyDown.
		overridePendingTransition(0, 0);
	}
}
