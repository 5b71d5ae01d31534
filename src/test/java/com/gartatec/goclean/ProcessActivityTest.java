/*
 * Robolectric tests of the Wi-Fi scan tab, ProcessActivity, run as a child of the GoClean tab
 * host. Each test fakes a connected Wi-Fi through the shadowed ConnectivityManager and
 * WifiManager. It also seeds the stored "ipAddress" setting and the "Network" preferences of
 * address-to-MAC pairs. It then opens the tab, waits for the scan and finds rows in the list by
 * their address text. connectWifi must run before openTab or before a refresh click, since the
 * scan reads the connection when it starts. scanned must follow whatever started a scan, because
 * it waits on the latest dialog and then runs the main looper's posted work.
 */
package com.gartatec.goclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class ProcessActivityTest {

    /** This device's Wi-Fi address: a loopback address, so the scan's probes stay on the machine. */
    static final String ADDRESS = "127.0.0.7";

    /** Connects Wi-Fi with the given address, as the scan reads it (network info, link properties, Wi-Fi info). */
    static void connectWifi(String address) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected and of TYPE_WIFI; without this call the tab
        // sees no Wi-Fi, as the last test shows with its empty view and no progress dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // An empty LinkProperties is enough here; the address the tab reads comes from the
        // WifiInfo set next.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), new LinkProperties());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Keys are addresses and values are MAC strings; tests seed saved devices here and check what
     * the scan wrote back.
     */
    private static SharedPreferences network() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Network", Context.MODE_PRIVATE);
    }

    /** Opens the Wi-Fi scan tab as GoClean's child, the way its tab host runs it. */
    private static ProcessActivity openTab() {
        // The tab is built from the intent held by the tab host's "network" spec, so it starts
        // with the same intent the app gives it.
        GoClean goClean = GoCleanTest.start(true, null);
        ActivityController<ProcessActivity> c = Robolectric.buildActivity(ProcessActivity.class,
                shadowOf(shadowOf(goClean.getTabHost()).getSpecByTag("network")).getContentAsIntent());
        // The parent is set before setup, so getParent already returns GoClean during onCreate and
        // the rest of the lifecycle that setup runs.
        shadowOf(c.get()).setParent(goClean);
        // setup runs create, start and resume; with Wi-Fi connected, the first test can wait on a
        // scan right after this, so the scan and its progress dialog start here.
        c.setup();
        return c.get();
    }

    /** Waits while the scan's progress dialog shows, then runs what it posted back. */
    private static ListView scanned(ProcessActivity tab) throws InterruptedException {
        // This must follow the step that showed the progress dialog; with no dialog it makes just
        // one short pass.
        ProcessNewActivity2Test.loaded();
        return ProcessNewActivity2Test.list(tab);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        ImageView view = row.findViewById(id);
        // Gives 0 when the view has no drawable, else the resource id the drawable was made from,
        // so tests compare it with R.drawable ids and use 0 for "no icon".
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The row whose address is ip, or null. */
    private static View row(ListView list, String ip) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.text3).equals(ip)) return list.getChildAt(i);
        return null;
    }

    private static String counts(ProcessActivity tab) {
        // The header ends with "Now n Before m", and tests check only that ending.
        return text(tab, R.id.process_list_total_count);
    }

    private static String text(ProcessActivity tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    @Test
    public void wifiScanListsThisDeviceAndOfflineDevicesWithVendorIconsAndCounts() throws Exception {
        connectWifi(ADDRESS);
        // The stored address equals the current one, so the saved devices are kept; the third test
        // stores a different one and they are dropped.
        GoCleanTest.settings().edit().putString("ipAddress", ADDRESS).commit();
        network().edit().putString("127.0.0.9", "5c:0a:5b:12:34:56").commit();

        ProcessActivity tab = openTab();
        ListView list = scanned(tab);

        // The empty view is hidden once the list has rows.
        assertEquals(View.GONE, tab.findViewById(R.id.empty_view).getVisibility());
        View me = row(list, ADDRESS);
        // This device is marked by ic_network_my in its second icon slot; the offline row below
        // has nothing there.
        assertEquals(R.drawable.ic_network_my, image(me, R.id.icon2));

        // The saved device is not in the ARP table: an offline row, faded, vendor from raw network.
        View offline = row(list, "127.0.0.9");
        // The vendor name comes from the saved MAC, because the device is not reachable to be
        // looked up otherwise.
        assertEquals("Samsung Electronics Co.,Ltd", text(offline, R.id.text1));
        assertEquals(R.drawable.ic_network_samsung, image(offline, R.id.icon));
        // Offline rows are drawn faded, with icon alpha 0.44 and grey vendor text, and they sort
        // after all online rows.
        assertEquals(0.44f, ((ImageView) offline.findViewById(R.id.icon)).getAlpha(), 0.001f);
        assertEquals(Color.parseColor("#aaaaaa"), ((TextView) offline.findViewById(R.id.text1)).getCurrentTextColor());
        assertEquals(0, image(offline, R.id.icon2));
        assertEquals(offline, list.getChildAt(list.getChildCount() - 1));

        // Now: this device and each ARP entry (the host's table); before: the saved devices and this one.
        int online = list.getChildCount() - 1;
        // Now is not fixed, because the ARP table belongs to the machine running the test, so it
        // is taken as the row count minus the one offline row; Before is 2 as 1 seeded entry plus
        // 1 for this device.
        assertTrue(counts(tab), counts(tab).endsWith("Now " + online + " Before 2"));
        // After the scan, this device's own address is saved into Network as well.
        assertTrue(network().getAll().containsKey(ADDRESS));
    }

    @Test
    public void vendorNamesPickTheirIconsTheFirstAddressIsTheRouterAndRowsSortByNumber() throws Exception {
        connectWifi(ADDRESS);
        GoCleanTest.settings().edit().putString("ipAddress", ADDRESS).commit();
        // These six saved devices are expected to be the list's last six rows.
        network().edit().putString("127.0.0.1", "00:12:bf:00:00:01").putString("127.0.0.2", "2c:5b:b8:00:00:02")
                .putString("127.0.0.3", "9c:d9:17:00:00:03").putString("127.0.0.4", "00:1d:28:00:00:04")
                .putString("127.0.0.5", "3c:a9:f4:00:00:05").putString("127.0.0.11", "02:00:00:00:00:11").commit();

        ListView list = scanned(openTab());
        int n = list.getChildCount();
        String[] addresses = {"127.0.0.1", "127.0.0.2", "127.0.0.3", "127.0.0.4", "127.0.0.5", "127.0.0.11"};
        int[] icons = {R.drawable.ic_network_01, R.drawable.ic_network_oppo, R.drawable.ic_network_motorola,
                R.drawable.ic_network_04, R.drawable.ic_network_03, R.drawable.ic_network_02};
        for (int i = 0; i < addresses.length; i++) {
            // With n rows, the six checked rows sit at indexes n-6 through n-1; for n = 9 that is
            // indexes 3 to 8.
            View row = list.getChildAt(n - addresses.length + i);
            assertEquals(addresses[i], text(row, R.id.text3));
            // The address is the failure message, so a wrong icon names its row.
            assertEquals(addresses[i], icons[i], image(row, R.id.icon));
        }
        assertEquals("Arcadyan Technology Corporation", text(list.getChildAt(n - 6), R.id.text1));
        assertEquals("OFFLINE", text(list.getChildAt(n - 1), R.id.text1));
    }

    @Test
    public void onAnotherAddressTheSavedDevicesAreForgotten() throws Exception {
        connectWifi(ADDRESS);
        GoCleanTest.settings().edit().putString("ipAddress", "127.0.0.8").commit();
        network().edit().putString("127.0.0.9", "5c:0a:5b:12:34:56").commit();

        ProcessActivity tab = openTab();
        ListView list = scanned(tab);
        assertNull(row(list, "127.0.0.9"));
        assertTrue(counts(tab), counts(tab).endsWith(" Before 0"));
        assertEquals(null, network().getString("127.0.0.9", null));
        assertEquals(ADDRESS, GoCleanTest.settings().getString("ipAddress", null));
    }

    @Test
    public void withoutWifiTheEmptyViewShowsRefreshScansAndDeleteClearsListAndHistory() throws Exception {
        // No connectWifi has run yet, so the tab shows its empty view and starts no scan, which
        // leaves no progress dialog.
        ProcessActivity tab = openTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.empty_view).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        connectWifi(ADDRESS);
        // Once Wi-Fi is connected, the refresh button starts the scan that scanned then waits for.
        tab.findViewById(R.id.iv_ref).performClick();
        ListView list = scanned(tab);
        assertEquals(View.GONE, tab.findViewById(R.id.empty_view).getVisibility());
        assertEquals(R.drawable.ic_network_my, image(row(list, ADDRESS), R.id.icon2));

        tab.findViewById(R.id.iv_del).performClick();
        // Delete first opens a confirmation dialog, and the test confirms it with the positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posted before the list, the preferences and the
        // toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(network().getAll().isEmpty());
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());

        // The next scan counts nothing from before the delete.
        tab.findViewById(R.id.iv_ref).performClick();
        // The delete emptied Network, so this scan finds no saved devices and Before is 0.
        scanned(tab);
        assertTrue(counts(tab), counts(tab).endsWith(" Before 0"));
    }
}
