/*
 * Robolectric tests of MainClass. They cover start-up state taken from preferences, the permission
 * dialog, the auto-answer switch and its listener service, the delay picker, the promoted-app feed
 * and the exit dialog, the menu, and the banner, both online and offline. Before each test a local
 * HTTP server is started that returns whatever feed holds, and MainClass.xmlUrl is pointed at it.
 * MainClass's static fields are reset in setUp because they outlive a single test. Preferences and
 * connectivity are changed before launch() so that start-up sees them.
 */
package com.midevex.autocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainClassTest {

    private Context app;
    private SharedPreferences prefs;
    private HttpServer server;
    /**
     * The body the server returns for every request; launchWithFeed replaces it, and the default
     * is an app list with no entries.
     */
    private String feed = "<apps></apps>";

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.simpleapps.autocall", Context.MODE_PRIVATE);
        // Port 0 lets the system choose a free port, which is read back when xmlUrl is built; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request, whatever its path, gets the current feed as a 200 response with an exact
        // length; the handler reads the field on each request, so a feed set before launch is the
        // one served.
        server.createContext("/", exchange -> {
            byte[] body = feed.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The handler ignores the path, so the file name here only has to look like a URL.
        MainClass.xmlUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/tools1.xml";
        // handledAppIds is static, so ids added in one test would leak into the next without this
        // clear.
        MainClass.handledAppIds.clear();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    private MainClass launch() {
        // setup() takes the activity through create, start, resume and visible; idling afterwards
        // runs whatever that posted to the main looper.
        MainClass activity = Robolectric.buildActivity(MainClass.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void goOffline() {
        // With no active network, ConnectionDetector reports offline, as
        // offlineMenuShowsNoInternetDialog checks directly.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Serves a feed of n apps with ids a0..a(n-1) and waits until MainClass has read it. */
    private MainClass launchWithFeed(int n) throws Exception {
        StringBuilder xml = new StringBuilder("<apps>");
        for (int i = 0; i < n; i++) {
            xml.append("<app><name>App ").append(i).append("</name><url>market://details?id=a").append(i)
                    .append("</url><image>http://127.0.0.1:1/").append(i).append(".png</image></app>");
        }
        feed = xml.append("</apps>").toString();
        MainClass activity = launch();
        // The feed arrives asynchronously, so this polls up to 400 times, each round a 25 ms sleep
        // and a looper idle (about 10 s at most), and stops as soon as appList has entries; if it
        // never fills, the caller's assertion reports the failure.
        for (int i = 0; i < 400 && activity.appList.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Joins the names in appList order, each followed by a comma (for example "App 0,App 2,"), so
     * a whole list can be compared as one string.
     */
    private String names(MainClass activity) {
        StringBuilder names = new StringBuilder();
        for (AppInfo info : activity.appList) {
            names.append(info.getAppName()).append(',');
        }
        return names.toString();
    }

    private boolean ringingIsAnswered() {
        // Clearing first means only broadcasts caused by this ringing broadcast are counted.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Idles without moving the clock, so only work that is due now runs; an answer queued
        // behind a delay would not be seen here.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsTitleSwitchAndTimerFromPreferences() {
        // select_choice is in seconds, so 15 should show as "timer set for 15 Second"; "unchecked"
        // should leave the switch off.
        prefs.edit().putString("checkedornot", "unchecked").putInt("select_choice", 15).commit();
        MainClass activity = launch();

        // The runner creates the application class named in the manifest, so this checks that
        // MyApplication is declared there.
        assertTrue(app instanceof MyApplication);
        assertEquals("AutoCall", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.toggle)).isChecked());
        assertEquals("timer set for 15 Second",
                ((TextView) activity.findViewById(R.id.textttime)).getText().toString());
    }

    @Test
    public void refusedPermissionsShowTheDialog() {
        MainClass activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions are requested in a single call, in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE),
                Arrays.asList(request.requestedPermissions));
        // The permission request is recorded as a started activity, so it is removed from the
        // queue here so the next read returns the settings intent.
        shadowOf(activity).getNextStartedActivity(); // the system's permission request

        // A single denial is enough to bring up the dialog even though the second permission is
        // granted.
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button must open this app's details page in Settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // A second refusal, answered with the negative button this time, must finish the activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchTurnsAutoAnswerOffAndOn() {
        MainClass activity = launch();
        // launch() starts RegisterListenerService once; each getNext call removes one recorded
        // intent, so later checks see only new starts and stops.
        ComponentName service = new ComponentName(app, RegisterListenerService.class);
        assertEquals(service, shadowOf(activity).getNextStartedService().getComponent());
        SwitchCompat toggle = activity.findViewById(R.id.toggle);
        TextView label = activity.findViewById(R.id.texttoggle);

        // With no stored choice the switch starts on, so this first click turns it off: the
        // preference becomes unchecked, the label reads disabled, the service is stopped and a
        // ringing call is not answered.
        toggle.performClick();
        assertEquals("unchecked", prefs.getString("checkedornot", null));
        assertEquals("disabled", label.getText().toString());
        assertEquals(service, shadowOf(activity).getNextStoppedService().getComponent());
        assertFalse(ringingIsAnswered());
        // A fresh launch reads the stored "unchecked" value and shows the switch off.
        assertFalse(((SwitchCompat) launch().findViewById(R.id.toggle)).isChecked());

        // The second click reverses every step above, and ringing is answered again.
        toggle.performClick();
        assertEquals("checked", prefs.getString("checkedornot", null));
        assertEquals("enabled", label.getText().toString());
        assertEquals(service, shadowOf(activity).getNextStartedService().getComponent());
        assertTrue(ringingIsAnswered());
    }

    @Test
    public void timerDialogStoresTheChosenDelayOnOkOnly() {
        MainClass activity = launch();
        TextView timer = activity.findViewById(R.id.textttime);

        activity.findViewById(R.id.button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridview);
        // Twelve options, labelled 5 to 60 seconds in steps of 5.
        assertEquals(12, grid.getAdapter().getCount());
        // Position 2 is labelled 15; picking it and then cancelling must store nothing and leave
        // the default 1-second text in place.
        chooseOption(grid, 2);
        dialog.findViewById(R.id.zipcancelButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.contains("auto_time"));
        assertEquals("timer set for 1 Second", timer.getText().toString());

        activity.findViewById(R.id.button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        chooseOption((GridView) dialog.findViewById(R.id.gridview), 2);
        // OK stores the pick twice: auto_time in milliseconds (15 × 1000 = 15000) and
        // select_choice in seconds (15).
        dialog.findViewById(R.id.zipokButton).performClick();
        assertEquals(15000, prefs.getInt("auto_time", 0));
        assertEquals(15, prefs.getInt("select_choice", 0));
        assertEquals("timer set for 15 Second", timer.getText().toString());
    }

    /**
     * Builds the adapter's cell for a position without a recycled view, checks that its first
     * child reads 5 × (position + 1) (position 2 gives 15) and clicks it. The cell is a new view
     * rather than the one on screen, so the click depends on the listener that getView attaches.
     */
    private void chooseOption(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        TextView label = (TextView) ((ViewGroup) cell).getChildAt(0);
        assertEquals(String.valueOf(5 * (position + 1)), label.getText().toString());
        label.performClick();
    }

    @Test
    public void promotionListSkipsHandledApps() throws Exception {
        // a1 is marked as handled, so it is dropped from a six-app feed and five apps remain.
        MainClass.handledAppIds.add("a1");
        MainClass activity = launchWithFeed(6);
        assertEquals("App 0,App 2,App 3,App 4,App 5,", names(activity));
    }

    @Test
    public void promotionListKeepsAllAppsWhenFewerThanFourAreNew() throws Exception {
        // With three of the six handled, only three are new; fewer than four new apps means the
        // whole list is kept, handled ones included.
        MainClass.handledAppIds.addAll(Arrays.asList("a0", "a1", "a2"));
        MainClass activity = launchWithFeed(6);
        assertEquals("App 0,App 1,App 2,App 3,App 4,App 5,", names(activity));
    }

    @Test
    public void backShowsExitDialogWithFourApps() throws Exception {
        // Four apps fill the exit dialog's four slots, and the fourth shows App 3.
        MainClass activity = launchWithFeed(4);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("App 3", ((TextView) dialog.findViewById(R.id.fourthText)).getText().toString());

        // The second image opens the second app's market URL, id a1; cancel then closes the dialog
        // without finishing.
        dialog.findViewById(R.id.secondImage).performClick();
        assertEquals("market://details?id=a1",
                shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.cancelImage).performClick();
        assertFalse(activity.isFinishing());

        // Back reopens the dialog, and its exit button finishes the activity.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitImage).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOfflineFinishesAtOnce() {
        // Offline, back finishes at once with no exit dialog.
        goOffline();
        MainClass activity = launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensRatingMoreAppsAndPrivacy() {
        MainClass activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // Rate opens the market page for this package id, More opens a publisher search, and
        // Privacy starts PrivacyActivity by explicit component.
        shadow.clickMenuItem(R.id.like);
        assertEquals("market://details?id=com.midevex.autocall", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.more);
        assertEquals("market://search?q=pub:Sample+Publisher", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.privacy);
        assertEquals(PrivacyActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerShowsAnAdViewOnline() {
        MainClass activity = launch();
        // Online, the banner layout and its label are visible and an AdView is the first child of
        // banner1; the AdView stub loads no ad.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerlay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview1).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner1)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void offlineMenuShowsNoInternetDialog() {
        goOffline();
        // Checks that the detector itself reports offline before the activity starts.
        assertFalse(new ConnectionDetector(app).isConnectingToInternet());
        MainClass activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.bannerlay).getVisibility());

        // Offline, a menu item that needs the network shows a message dialog instead of starting
        // anything.
        shadowOf(activity).clickMenuItem(R.id.like);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Sorry No Internet Connection please try again later", message.getText().toString());
    }
}
