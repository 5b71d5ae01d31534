/*
 * Drives the camera tab as a child of GoClean under Robolectric, covering both permission paths.
 * Without the camera permission the tab requests it, shows the mode buttons, and each button
 * starts the app's details screen in Settings. Once the permission is granted, the tab embeds
 * DetectorActivity under the tag "tab1" in place of the buttons. Each test gets its own GoClean
 * from the field initializer and builds the tab through CacheActivityTest.tab. Calling grantCamera
 * before or after creation picks which path is tested.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gartatec.goclean.tf.CameraActivityTab;
import com.gartatec.goclean.tf.DetectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTabTest.ShadowSandboxAuthority.class)
public class CameraActivityTabTest {

    /** Robolectric's ActivityThread lacks what this asks; LocalActivityManager needs its answer to create a child. */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class ShadowSandboxAuthority {
        /**
         * Answering false for every intent means no child started by this tab is routed as a
         * sandbox activity.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /**
     * JUnit makes a new instance per test, so each test gets a fresh GoClean. The tab's permission
     * requests and the activities it starts are recorded on this parent's shadow.
     */
    private final GoClean goClean = GoCleanTest.start(true, null);

    private void grantCamera() {
        // Grants on the application shadow. Called before the tab is built, it avoids the request.
        // Called after, it only counts once the tab checks again on resume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Both conditions must hold: the child activity exists, and aiRadioButton can no longer be
     * found, so the mode layout was replaced rather than kept beside it.
     */
    private static boolean detectorShown(CameraActivityTab camera) {
        return camera.getLocalActivityManager().getActivity("tab1") instanceof DetectorActivity
                && camera.findViewById(R.id.aiRadioButton) == null;
    }

    @Test
    public void asksForTheCameraAndEachModeOpensSettingsThenChecksAgainOnReturn() {
        ActivityController<CameraActivityTab> c = CacheActivityTest.tab(goClean, "camera", CameraActivityTab.class);
        CameraActivityTab camera = c.get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(goClean).getLastRequestedPermission().requestedPermissions[0]);
        // The request code asserted here is the one the tab passes with its camera request.
        assertEquals(1233, shadowOf(goClean).getLastRequestedPermission().requestCode);
        assertNull(camera.getLocalActivityManager().getActivity("tab1"));

        // getNextStartedActivity takes one intent per call, so each click must start its own
        // settings intent.
        for (int mode : new int[] {R.id.aiRadioButton, R.id.eleRadioButton, R.id.infRadioButton}) {
            camera.findViewById(mode).performClick();
            Intent settings = shadowOf(goClean).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            assertEquals(Uri.parse("package:com.gartatec.goclean"), settings.getData());
        }

        grantCamera();
        // Pausing then resuming is what makes the tab check the permission again and embed the
        // detector.
        c.pause().resume();
        assertTrue(detectorShown(camera));
    }

    @Test
    public void withTheCameraGrantedTheDetectorIsEmbeddedAtOnce() {
        grantCamera();
        CameraActivityTab camera = CacheActivityTest.tab(goClean, "camera", CameraActivityTab.class).get();
        // Null proves no request was made at all when the permission was already held.
        assertNull(shadowOf(goClean).getLastRequestedPermission());
        assertTrue(detectorShown(camera));
    }

    @Test
    public void onlyTheLastChosenModeIsCheckedAcrossBothGroups() {
        CameraActivityTab camera = CacheActivityTest.tab(goClean, "camera", CameraActivityTab.class).get();
        RadioButton ai = camera.findViewById(R.id.aiRadioButton), inf = camera.findViewById(R.id.infRadioButton);
        inf.performClick();
        // The modes sit in two RadioGroups. Clicking inf in the second group must clear the first
        // group, whose checked id becomes -1. The checked button's text takes the highlight
        // colour, and the others are white.
        assertEquals(-1, ((RadioGroup) camera.findViewById(R.id.cameraRadioButtonGroup)).getCheckedRadioButtonId());
        assertEquals(Color.WHITE, ai.getCurrentTextColor());
        assertEquals(Color.parseColor("#9ff726"), inf.getCurrentTextColor());
        camera.findViewById(R.id.eleRadioButton).performClick();
        // The reverse case: choosing ele in the first group clears the second group and resets
        // inf's colour.
        assertEquals(-1, ((RadioGroup) camera.findViewById(R.id.cameraRadioButtonGroup2)).getCheckedRadioButtonId());
        assertEquals(Color.WHITE, inf.getCurrentTextColor());
        assertTrue(((RadioButton) camera.findViewById(R.id.eleRadioButton)).isChecked());
    }
}
