/*
 * Checks through Robolectric's captured log that InterstitialActivity's static load, Show and
 * Destroy all act on one ad they share. A load logs its request and then an error. A Show after
 * that failed load logs a failed show. After Destroy, a Show logs nothing at all.
 */
package com.gartatec.adxcorp.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {

    private static List<String> logged() {
        List<String> messages = new ArrayList<>();
        // Collects only messages under the tag "ADX Activity:". Clearing the log afterwards means
        // each call returns just what was logged since the previous call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADX Activity:")) messages.add(item.msg);
        ShadowLog.clear();
        return messages;
    }

    @Test
    public void loadShowAndDestroyGoThroughTheSharedAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialActivity.load(activity);
        assertEquals(List.of("Interstitial loadAd", "Interstitial onAdError : 3"), logged());
        InterstitialActivity.Show();
        assertEquals(List.of("Interstitial onAdFailedToShow"), logged());
        InterstitialActivity.Destroy();
        InterstitialActivity.Show();
        assertEquals(List.of(), logged());
    }
}
