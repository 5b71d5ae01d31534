/*
 * Tests CacheActivity run as the child of GoClean's "cache" tab, with fake file-system stats for
 * the data directory: the total, used and available labels, the circular gauge animating to the
 * used share, and readableFileSize's units. tab builds the screen from the tab spec's own intent
 * and sets GoClean as its parent before setup.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.lylc.widget.circularprogressbar.CircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CacheActivityTest {

    /** Runs the screen of GoClean's tab with this tag as its child, the way the tab host would. */
    static <T extends Activity> ActivityController<T> tab(GoClean goClean, String tag, Class<T> screen) {
        ActivityController<T> c = Robolectric.buildActivity(screen, shadowOf(shadowOf(goClean.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
        // The parent is set before setup so the screen sees GoClean as its parent from the start.
        shadowOf(c.get()).setParent(goClean);
        return c.setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The gauge's drawn title and subtitle are private fields, so they are read by reflection.
     */
    private static String drawn(CircularProgressBar bar, String field) throws Exception {
        java.lang.reflect.Field f = CircularProgressBar.class.getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(bar);
    }

    @Test
    public void cacheTabShowsStorageAndAnimatesGaugeToUsedShare() throws Exception {
        // 16 GiB of 4 KiB blocks, 4 GiB of them available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4194304, 1048576, 1048576);
        CacheActivity cache = tab(GoCleanTest.start(true, null), "cache", CacheActivity.class).get();
        assertEquals("Total 16 GB", text(cache, R.id.tv1));
        assertEquals("Used 12 GB", text(cache, R.id.tv2));
        assertEquals("Available 4 GB", text(cache, R.id.tv3));

        CircularProgressBar gauge = cache.findViewById(R.id.circularprogressbar1);
        // Two seconds of main-looper time let the gauge animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(75, gauge.getProgress());
        assertEquals("75%", drawn(gauge, "title"));
        assertEquals("used", drawn(gauge, "subTitle"));
    }

    @Test
    public void readableFileSizeCountsWholePowersOf1024() {
        assertEquals("0 Bytes", CacheActivity.readableFileSize(0));
        // 1023 is below 1024, so it stays in bytes with a grouping separator; 1536 / 1024 = 1.5
        // KB; 2 << 40 is 2 × 1024⁴, so 2 TB.
        assertEquals("1,023 Bytes", CacheActivity.readableFileSize(1023));
        assertEquals("1.5 KB", CacheActivity.readableFileSize(1536));
        assertEquals("2 TB", CacheActivity.readableFileSize(2L << 40));
    }
}
