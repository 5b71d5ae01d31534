/*
 * Stand-in for the camera object detector. Its work is a camera device feeding an on-device object
 * detector, which cannot run on this host, so this plain activity only shows a line saying so.
 * CameraActivityTab embeds it once the camera permission is granted.
 */
package com.gartatec.goclean.tf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Keeps no state and overrides no other callback; its only work is to set one view as the content
 * in onCreate.
 */
public class DetectorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single TextView built in code is the whole screen, with no layout resource: white text
        // centred on black, with 32 pixels of padding on each side.
        TextView text = new TextView(this);
        text.setText("Camera detector stand-in: no camera or detector runs on this host.");
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 32, 32, 32);
        setContentView(text);
    }
}
