/*
 * Exercises the file manager opened from GoClean's More tab. It scans external storage for large
 * .mp3 and .mp4 files and lists them by size, name or date. Selecting a row goes through a
 * confirmation dialog, the play button opens the file, and delete removes the selected files. Test
 * files are made with setLength, so their sizes need no data written. After each open or re-sort,
 * scanned waits for the scan's progress dialog to close.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    /**
     * One MiB. The list shows sizes in decimal megabytes, so 9 MiB (9437184 bytes) reads 9.44 MB.
     */
    private static final long MIB = 1024 * 1024;
    private final File storage = Environment.getExternalStorageDirectory();

    private File file(String path, long size, long modified) throws Exception {
        File f = new File(storage, path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        // A set modification time gives the date sort a known order.
        f.setLastModified(modified);
        return f;
    }

    /** Opens the file manager from GoClean's More tab, as the user does, and waits for its scan. */
    private FileManagerActivity open() throws Exception {
        GoClean goClean = GoCleanTest.start(true, null);
        // Clicks the real button in the More tab's content and starts whatever intent it fires, so
        // the launch path is covered too.
        shadowOf(shadowOf(goClean.getTabHost()).getSpecByTag("more")).getContentView().findViewById(R.id.fileManagerButton).performClick();
        Intent started = shadowOf(goClean).getNextStartedActivity();
        return scanned(Robolectric.buildActivity(FileManagerActivity.class, started).setup().get());
    }

    private static FileManagerActivity scanned(FileManagerActivity files) throws Exception {
        // The first pass always sleeps and idles, before any dialog may exist. Later passes
        // continue only while the latest dialog shows, for at most 200 rounds of 20 ms.
        for (int i = 0; i < 200 && (i == 0 || ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return files;
    }

    private static ListView list(FileManagerActivity files) {
        return BatteryActivityTest.tall((ListView) files.findViewById(R.id.list));
    }

    private static String row(FileManagerActivity files, int position) {
        View row = list(files).getChildAt(position);
        return ((TextView) row.findViewById(R.id.text)).getText() + " " + ((TextView) row.findViewById(R.id.text2)).getText();
    }

    private static String text(FileManagerActivity files, int id) {
        return ((TextView) files.findViewById(id)).getText().toString();
    }

    private static void answer(int button) {
        // Clicks the button of the dialog shown last, then runs what its handler posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findsLargeMp3AndMp4FilesAndSortsBySizeNameAndDate() throws Exception {
        // Registers block counts for the storage path, which the header's total and free figures
        // are computed from.
        ShadowStatFs.registerStats(storage, 15625000, 5859375, 5859375);
        file("Music/a.mp3", 9 * MIB, 1000000000000L);
        file("Movies/deep/b.mp4", 8 * MIB, 1600000000000L);
        file("c.MP3", 10 * MIB, 1300000000000L);
        // One byte under 8 MiB is left out, while b.mp4 at exactly 8 MiB is listed, so 8 MiB is
        // the inclusive lower bound.
        file("small.mp3", 8 * MIB - 1, 1L);
        file("big.txt", 20 * MIB, 1L);
        // big.txt fails on type, and a name that is only ".mp4" is also left out, giving the
        // title's count of 3.
        file(".mp4", 20 * MIB, 1L);

        FileManagerActivity files = open();
        assertEquals("Large media files 3", text(files, R.id.file_manager_title));
        // Both figures come from the block counts registered above.
        assertEquals("Total 64.00 GB   Free 24.00 GB", text(files, R.id.file_manager_total_count));
        // c.MP3 is listed, so the extension match ignores case.
        assertEquals("c.MP3 Size:10.49 MB", row(files, 0));
        assertEquals("a.mp3 Size:9.44 MB", row(files, 1));
        assertEquals("b.mp4 Size:8.39 MB", row(files, 2));

        files.findViewById(R.id.nameRadioButton).performClick();
        scanned(files);
        assertEquals("a.mp3 Size:9.44 MB", row(files, 0));
        assertEquals("b.mp4 Size:8.39 MB", row(files, 1));
        assertEquals("c.MP3 Size:10.49 MB", row(files, 2));

        files.findViewById(R.id.dateRadioButton).performClick();
        scanned(files);
        // Dates sort newest first. Only the year and month are fixed, because the local time zone
        // can shift the day.
        assertTrue(row(files, 0), row(files, 0).matches("b\\.mp4 Date:2020-09-1\\d"));
        assertTrue(row(files, 1).startsWith("c.MP3 Date:2011-03-"));
        assertTrue(row(files, 2).startsWith("a.mp3 Date:2001-09-"));
    }

    @Test
    public void tappingAnUnselectedRowAsksFirstAndASelectedOneUnselectsAtOnce() throws Exception {
        file("a.mp3", 9 * MIB, 1000000000000L);
        FileManagerActivity files = open();
        CheckBox box = list(files).getChildAt(0).findViewById(R.id.checkbox);

        list(files).getChildAt(0).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question's custom title shows the file's name.
        assertEquals("a.mp3", ((TextView) shadowOf(ask).getCustomTitleView().findViewById(R.id.filename)).getText().toString());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(box.isChecked());

        // Back (a cancel) on the box's question leaves box and entry unchecked.
        box.performClick();
        // Cancel stands for the back key, not a button press.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(box.isChecked());

        box.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(box.isChecked());

        // After reset, a null latest dialog proves the next tap opened none.
        ShadowAlertDialog.reset();
        list(files).getChildAt(0).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(box.isChecked());
    }

    @Test
    public void playOpensTheFileWithItsType() throws Exception {
        File song = file("a.mp3", 9 * MIB, 1000000000000L);
        FileManagerActivity files = open();
        list(files).getChildAt(0).findViewById(R.id.playButton).performClick();
        Intent play = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(song), play.getData());
        // The MIME type comes from the file's extension.
        assertEquals("audio/mpeg", play.getType());
    }

    @Test
    public void deleteRemovesSelectedFilesAfterAskingAndNeedsASelection() throws Exception {
        File song = file("a.mp3", 9 * MIB, 1000000000000L);
        File movie = file("b.mp4", 8 * MIB, 1000000000000L);
        FileManagerActivity files = open();

        files.findViewById(R.id.delete_on_selected_button).performClick();
        // With nothing selected, no question is asked and only a toast shows.
        assertEquals("Nothing is selected.", ShadowToast.getTextOfLatestToast());

        list(files).getChildAt(0).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        files.findViewById(R.id.delete_on_selected_button).performClick();
        // Answering no leaves the file on disk.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(song.exists());
        files.findViewById(R.id.delete_on_selected_button).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(song.exists());
        assertTrue(movie.exists());
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
        // The title count and the adapter both drop to the file that remains.
        assertEquals("Large media files 1", text(files, R.id.file_manager_title));
        assertEquals(1, list(files).getAdapter().getCount());

        // A path that delete() cannot remove keeps its row, and no success is shown.
        movie.delete();
        // A directory with content now stands at the movie's path.
        new File(movie, "part").mkdirs();
        list(files).getChildAt(0).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Reset so the count below sees only toasts from this second delete.
        ShadowToast.reset();
        files.findViewById(R.id.delete_on_selected_button).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, list(files).getAdapter().getCount());
    }

    @Test
    public void readGrantScansAgain() throws Exception {
        FileManagerActivity files = open();
        assertEquals(0, list(files).getAdapter().getCount());
        file("a.mp3", 9 * MIB, 1000000000000L);
        // Passes a grant straight to the callback. The file made after the first scan can only
        // appear through the rescan the grant triggers.
        files.onRequestPermissionsResult(1, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        scanned(files);
        assertEquals(1, list(files).getAdapter().getCount());
    }
}
