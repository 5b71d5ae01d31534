/*
 * Settings screen that stores battery-notification preferences in the private "Settings"
 * SharedPreferences and posts or cancels matching status-bar notifications. Tapping a row or its
 * checkbox goes through processShowBatteryLevel or processShowBatteryTemp. These commit the flag,
 * then either cancel notification 3000 or 2000 or call a refresh method. The refresh methods read
 * cached reading strings from the same preferences (keys this class only reads) and pick a
 * drawable by name as the icon. The temperature unit is chosen in a dialog whose Close button
 * refreshes the temperature notification, and on SDK levels above M every battery control is
 * hidden and both notifications are switched off.
 */
package com.gartatec.goclean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingsActivity extends Activity {

    /**
     * Held so the anonymous listeners and NotificationUtil.createNotification get this activity as
     * their Context.
     */
    final Context context = this;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.settings_layout );

        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        RelativeLayout showBatteryLevelLayout = ( RelativeLayout ) findViewById( R.id.showBatteryLevelLayout );
        // The whole row acts as a toggle. setChecked does not fire the checkbox's own
        // OnClickListener, so the row must flip the box and call processShowBatteryLevel itself.
        showBatteryLevelLayout.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View v ) {
                CheckBox showBatteryLevelCheckBox = ( CheckBox ) findViewById( R.id.showBatteryLevelCheckBox );
                boolean currentChecked = showBatteryLevelCheckBox.isChecked();
                // For example, a checked box becomes false here, so processShowBatteryLevel stores
                // false and cancels notification 3000.
                boolean checked = !currentChecked;

                showBatteryLevelCheckBox.setChecked( checked );
                processShowBatteryLevel( checked );
            }
        } );

        RelativeLayout showBatteryTempLayout = ( RelativeLayout ) findViewById( R.id.showBatteryTempLayout );
        showBatteryTempLayout.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View v ) {
                CheckBox showBatteryTempCheckBox = ( CheckBox ) findViewById( R.id.showBatteryTempCheckBox );
                boolean currentChecked = showBatteryTempCheckBox.isChecked();
                boolean checked = !currentChecked;

                showBatteryTempCheckBox.setChecked( checked );
                processShowBatteryTemp( checked );
            }
        } );

        RelativeLayout specifyTemperatureUnitLayout = ( RelativeLayout ) findViewById( R.id.specifyTemperatureUnitLayout );
        // The row and specifyTemperatureUnitButton open the same unit dialog.
        specifyTemperatureUnitLayout.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View v ) {
                processSpecifyTemperatureUnit();
            }
        } );

        final Button backButton = ( Button ) findViewById( R.id.back );
        backButton.setOnClickListener( new OnClickListener() {

            @Override
            public void onClick( View v ) {
                finish();
            }
        } );

        // A key that was never written falls back to the default given in each getBoolean or
        // getString call.
        SharedPreferences settings = getSharedPreferences( "Settings", MODE_PRIVATE );

        CheckBox showBatteryLevelCheckBox = ( CheckBox ) findViewById( R.id.showBatteryLevelCheckBox );
        // Restores the stored flag, defaulting to unchecked when it was never saved.
        showBatteryLevelCheckBox.setChecked( settings.getBoolean( "showBatteryLevel", false ) );

        showBatteryLevelCheckBox.setOnClickListener( new OnClickListener() {
            public void onClick( View v ) {
                // By the time onClick runs, the CheckBox has already toggled itself, so isChecked
                // gives the new state to persist.
                boolean showBatteryLevel = ( ( CheckBox ) v ).isChecked();

                processShowBatteryLevel( showBatteryLevel );

                Log.d( "SettingsActivity", "onClick showBatteryLevelCheckBox:" + showBatteryLevel );
            }
        } );

        CheckBox showBatteryTempCheckBox = ( CheckBox ) findViewById( R.id.showBatteryTempCheckBox );
        showBatteryTempCheckBox.setChecked( settings.getBoolean( "showBatteryTemp", false ) );
        showBatteryTempCheckBox.setOnClickListener( new OnClickListener() {
            public void onClick( View v ) {
                boolean showBatteryTemp = ( ( CheckBox ) v ).isChecked();

                processShowBatteryTemp( showBatteryTemp );

                Log.d( "SettingsActivity", "onClick showBatteryTempCheckBox:" + showBatteryTemp );

            }
        } );

        Button specifyTemperatureUnitButton = ( Button ) findViewById( R.id.specifyTemperatureUnitButton );
        settings.getBoolean( "showBatteryTemp", false );

        specifyTemperatureUnitButton.setOnClickListener( new OnClickListener() {
            public void onClick( View v ) {
                processSpecifyTemperatureUnit();

                Log.d( "SettingsActivity", "onClick specifyTemperatureUnitButton" );

            }
        } );
        String versionName = "";
        try {
            versionName = "1.3.6";
        } catch ( Exception e ) {
            e.printStackTrace();
            try {
                versionName = context.getPackageManager().getPackageInfo(
                        this.getPackageName(), 0 ).versionName;
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }

        TextView versionInfoTextView = ( TextView ) this.findViewById( R.id.versioinInfoTextView );
        // Appends a space and the version name to whatever label text the layout already gives
        // this view.
        versionInfoTextView.setText( String.format( "%s %s", versionInfoTextView.getText().toString(), versionName ) );

        TextView emailTextView = ( TextView ) findViewById( R.id.emailDesc );
        // Html.fromHtml turns the anchor into a link span, but taps only open the mailto link once
        // LinkMovementMethod is installed on the next line.
        emailTextView.setText( Html.fromHtml( "<a href=\"mailto:contact@mailhost.example\">contact@mailhost.example</a>" ) );
        emailTextView.setMovementMethod( LinkMovementMethod.getInstance() );

        // Battery level/temperature notifications are hidden and disabled above Android 6.0
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.M ) {
            TextView showBatteryTitleTextView = ( TextView ) findViewById( R.id.showBatteryTitle );
            showBatteryTitleTextView.setVisibility( View.GONE );
            showBatteryLevelLayout.setVisibility( View.GONE );
            showBatteryTempLayout.setVisibility( View.GONE );
            specifyTemperatureUnitLayout.setVisibility( View.GONE );
            showBatteryLevelCheckBox.setVisibility( View.GONE );
            showBatteryTempCheckBox.setVisibility( View.GONE );
            specifyTemperatureUnitButton.setVisibility( View.GONE );
           // These calls also persist false for both flags and cancel notifications 2000 and 3000,
           // so each opening of the screen on such devices clears anything posted under an earlier
           // setting.
           processShowBatteryTemp( false );
           processShowBatteryLevel( false );
        }

    }

    /**
     * Posts or replaces the battery-level notification from the cached "currentBatteryLevel"
     * string, doing nothing unless the showBatteryLevel flag is stored as true. It must run after
     * the flag is committed, because it reads the flag back.
     */
    private void refreshBatteryNotify() {
        SharedPreferences settings = getSharedPreferences( "Settings", MODE_PRIVATE );

        boolean showBatteryLevel = settings.getBoolean( "showBatteryLevel", false );
        if ( !showBatteryLevel ) {
            return;
        }

        NotificationManager mNotificationManager = ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );

        String currentBatteryLevelStr = settings.getString( "currentBatteryLevel", "" );

        int currentBatteryLevel = 0;

        try {
            // An empty or non-numeric string throws here; the catch only logs, so the level stays
            // 0 and the lookup continues with "bt_0". A parsed value such as 57 gives "bt_57",
            // while anything above 100 stops without posting.
            currentBatteryLevel = Integer.valueOf( currentBatteryLevelStr );
            if ( currentBatteryLevel > 100 ) {
                Log.d( "SettingsActivity", "refreshBatteryNotify invalid batteryLevel" + currentBatteryLevel );
                return;
            }
        } catch ( Exception e ) {
            Log.d( "SettingsActivity", "refreshBatteryNotify error:" + e.getMessage() );
        }

        String iconFileName = "bt_" + String.valueOf( currentBatteryLevel );
        int imageId = this.getResources().getIdentifier( iconFileName, "drawable", this.getPackageName() );
        // getIdentifier returns 0 when no such resource exists
        if ( imageId == 0 ) {
            Log.d( "SettingsActivity", "refreshBatteryNotify Failed to find batteryLevel icon :" + currentBatteryLevel );
            return;
        }

        // The notification opens GoClean with showFunction set to "battery". SINGLE_TOP with
        // CLEAR_TOP reuses an existing GoClean instance and removes activities stacked above it
        // rather than starting another copy.
        Intent intent = new Intent( getApplicationContext(), GoClean.class );
        intent.putExtra( "showFunction", "battery" );
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );
        PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, intent, 0 );

        String appName = getString( R.string.app_name );
        String functionName = getString( R.string.disable_show_battery_temp );

        Notification notification = NotificationUtil.createNotification( this.context, pendingIntent, appName, functionName, imageId );

        // 3000 is the id processShowBatteryLevel cancels, and notifying again with the same id
        // replaces the previous battery notification.
        mNotificationManager.notify( 3000, notification );
    }

    /**
     * Posts or replaces the temperature notification, doing nothing unless showBatteryTemp is
     * stored as true. Any unit value other than "celsius" (case-insensitive) selects the
     * Fahrenheit reading, and a missing unit defaults to Celsius.
     */
    private void refreshTempNotify() {
        SharedPreferences settings = getSharedPreferences( "Settings", MODE_PRIVATE );

        boolean showTemp = settings.getBoolean( "showBatteryTemp", false );
        if ( !showTemp ) {
            return;
        }

        NotificationManager mNotificationManager = ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );

        String currentBatteryTempCStr = settings.getString( "currentBatteryTempC", "" );
        String currentBatteryTempFStr = settings.getString( "currentBatteryTempF", "" );
        int currentBatteryTemp = 0;

        String specifyTemperatureUnit = settings.getString( "specifyTemperatureUnit", "celsius" );

        try {
            if ( specifyTemperatureUnit.equalsIgnoreCase( "celsius" ) ) {
                if ( currentBatteryTempCStr != "" ) {
                    currentBatteryTemp = Integer.valueOf( currentBatteryTempCStr );
                }
            } else {
                if ( currentBatteryTempFStr != "" ) {
                    currentBatteryTemp = Integer.valueOf( currentBatteryTempFStr );
                }
            }
        } catch ( Exception e ) {
            Log.d( "SettingsActivity", "refreshTempNotify error:" + e.getMessage() );
        }

        String iconFileName = "";
        int imageId = 0;
        // Negative temperatures use a separate name prefix with the absolute value. For example,
        // 35 gives "tp_35" and -5 gives "tp_m_5".
        if ( currentBatteryTemp >= 0 ) {
            iconFileName = "tp_" + String.valueOf( currentBatteryTemp );
            imageId = this.getResources().getIdentifier( iconFileName, "drawable", this.getPackageName() );
        } else {
            iconFileName = "tp_m_" + String.valueOf( Math.abs( currentBatteryTemp ) );
            imageId = this.getResources().getIdentifier( iconFileName, "drawable", this.getPackageName() );
        }
        // getIdentifier returns 0 when no such resource exists
        if ( imageId == 0 ) {
            Log.d( "SettingsActivity", "refreshTempNotify Failed to find temp icon temp:" + currentBatteryTemp );
            return;
        }

        Intent intent = new Intent( getApplicationContext(), GoClean.class );
        intent.putExtra( "showFunction", "battery" );
        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP );

        PendingIntent pendingIntent = PendingIntent.getActivity( this, 0, intent, 0 );

        String appName = getString( R.string.app_name );
        String functionName = getString( R.string.disable_show_battery_temp );

        Notification notification = NotificationUtil.createNotification( this.context, pendingIntent, appName, functionName, imageId );

        // 2000 is the id processShowBatteryTemp cancels, so reposting replaces the earlier
        // temperature notification.
        mNotificationManager.notify( 2000, notification );
    }

    /**
     * commit writes synchronously before the refresh call, which rereads showBatteryLevel and
     * would return early if it still saw the old false value.
     */
    private void processShowBatteryLevel( boolean showBatteryLevel ) {
        SharedPreferences settings = getSharedPreferences( "Settings", MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( "showBatteryLevel", showBatteryLevel );
        editor.commit();

        NotificationManager mNotificationManager = ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );

        if ( !showBatteryLevel ) {
            mNotificationManager.cancel( 3000 );
        } else {
            refreshBatteryNotify();
        }
    }

    /**
     * Same pattern as processShowBatteryLevel, but for the temperature flag and notification 2000.
     */
    private void processShowBatteryTemp( boolean showBatteryTemp ) {
        SharedPreferences settings = getSharedPreferences( "Settings", MODE_PRIVATE );
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean( "showBatteryTemp", showBatteryTemp );
        editor.commit();

        NotificationManager mNotificationManager = ( NotificationManager ) getSystemService( Context.NOTIFICATION_SERVICE );

        if ( !showBatteryTemp ) {
            mNotificationManager.cancel( 2000 );
        } else {
            refreshTempNotify();
        }
    }

    /**
     * Shows a single-choice dialog of the two units, preselecting the stored one.
     */
    private void processSpecifyTemperatureUnit() {
        String[] list = { getString( R.string.celsius ), getString( R.string.fahrenheit ) };

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( getString( R.string.temperature_unit_title ) );

        SharedPreferences settings = getSharedPreferences( "Settings", MODE_PRIVATE );
        String specifyTemperatureUnit = settings.getString( "specifyTemperatureUnit", "celsius" );
        // The index must match the order of list: 0 is Celsius, and any other stored value maps to
        // 1, Fahrenheit.
        int index = specifyTemperatureUnit.equalsIgnoreCase( "celsius" ) ? 0 : 1;

        builder.setSingleChoiceItems( list, index, new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                SharedPreferences settings = getSharedPreferences( "Settings", MODE_PRIVATE );
                SharedPreferences.Editor editor = settings.edit();
                if ( which == 0 ) {
                    editor.putString( "specifyTemperatureUnit", "celsius" );
                } else {
                    editor.putString( "specifyTemperatureUnit", "fahrenheit" );
                }
                editor.commit();
            }
        } );

        // Only the Close button redraws the temperature notification with the newly saved unit;
        // choosing an item alone just stores it.
        builder.setNegativeButton( getString( R.string.close ), new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                refreshTempNotify();
            }
        } );
        builder.show();
    }
}
