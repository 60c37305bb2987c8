package com.talranix.www2.talranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import triviasite.TriviaSite;

@RunWith(RobolectricTestRunner.class)
public class TalraNixTest {
    private static final String SITE_ADDRESS = TalraNix.appurl;
    private Path site;
    private HttpServer server;

    @Before
    public void startSite() throws Exception {
        site = Files.createTempDirectory("site");
        Files.writeString(site.resolve("accounts.txt"), "alice secret\n");
        // Port 0 lets the OS choose a free port, and getAddress().getPort() then reads the port
        // that was actually bound.
        server = TriviaSite.start(0, site);
        TalraNix.appurl = "http://127.0.0.1:" + server.getAddress().getPort();
        // a new process: the activity's statics as they start
        TalraNix.firstrun = 0;
        TalraNix.autologin = 0;
        TalraNix.userloggedin = 0;
        TalraNix.LoginDialog = null;
    }

    @After
    public void stopSite() {
        server.stop(0);
    }

    // --- start, pages, drawer, exit

    @Test
    public void startShowsDrawerItemsHomePageAndBanner() {
        TalraNix activity = start();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        // The eight entries are indexed from 0, with Exit at 7; other tests click 4 for
        // login/logout.
        assertEquals(8, drawer.getAdapter().getCount());
        assertEquals("Exit", drawer.getAdapter().getItem(7));
        assertEquals(TalraNix.appurl, shadowOf(web(activity)).getLastLoadedUrl());
        // Even the first home load sends a Cookie header, and its value starts with a PHPSESSID
        // session.
        assertTrue(cookie(activity).startsWith("PHPSESSID="));
        assertEquals("Home", activity.getActionBar().getTitle());
        AdView banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The stub AdView shows "Ad" only after loadAd, so this text proves that an ad was
        // requested.
        assertEquals("Ad", banner.getText().toString());
    }

    @Test
    public void premiumUserHasNoBanner() {
        // A stored premiumvalue of "1" is what makes the activity hide the banner.
        prefs("premium").edit().putString("premiumvalue", "1").commit();
        TalraNix activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void drawerItemsOpenSitePagesWithSessionCookie() {
        prefs("cookiedata").edit().putString("sessionid", "PHPSESSID=abc; path=/").commit();
        TalraNix activity = start();
        // Pages are indexed by drawer position and line up with the title array; positions 0 and 4
        // stay null because the loop does not click them.
        String[] pages = {null, "/solochallenge.php", "/my_account.php", "/award.php", null, "/register.php", "/help.php"};
        String[] titles = activity.getResources().getStringArray(R.array.planets_array);
        for (int item : new int[] {1, 2, 3, 5, 6}) {
            click(activity, item);
            assertEquals(TalraNix.appurl + pages[item], shadowOf(web(activity)).getLastLoadedUrl());
            assertEquals("PHPSESSID=abc; path=/", cookie(activity));
            assertEquals(titles[item], activity.getActionBar().getTitle());
        }
        WebView web = web(activity);
        // A link under appurl is reloaded with the saved cookie header attached.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TalraNix.appurl + "/award.php?id=3");
        assertEquals(TalraNix.appurl + "/award.php?id=3", shadowOf(web).getLastLoadedUrl());
        assertEquals("PHPSESSID=abc; path=/", cookie(activity));
        // A link to another host loads with no extra headers at all.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page");
        assertEquals("http://elsewhere.example/page", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());
        // Progress reaching 100 hides the page progress bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void appIconTogglesDrawerAndBackClosesItThenGoesBack() {
        TalraNix activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // android.R.id.home is the app icon item; while the drawer is open the title reads
        // "TalraNix", and closing it restores the page title.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The drawer slides by animation, so the looper and scroller must run before its open
        // state changes.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("TalraNix", activity.getActionBar().getTitle());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Home", activity.getActionBar().getTitle());

        drawer.openDrawer(GravityCompat.START);
        settle(drawer);
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // the home page, then a link followed in it
        WebView web = web(activity);
        // Two entries make canGoBack true once: the first back press calls goBack (history now at
        // the home page), and the second press finds no history and finishes.
        shadowOf(web).pushEntryToHistory(TalraNix.appurl);
        shadowOf(web).pushEntryToHistory(TalraNix.appurl + "/help.php");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitFinishesAndEndsTheProcess() {
        TalraNix activity = start();
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission but turns System.exit into an exception carrying
        // the status, so the test JVM keeps running and the code can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(activity, 7);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring the previous manager keeps the exit trap out of later tests.
            System.setSecurityManager(before);
        }
        // finish() must have run before the exit call was reached.
        assertTrue(activity.isFinishing());
    }

    // --- login, logout, auto-login against the site stand-in

    @Test
    public void loginItemLogsOutThenLoginMakesPremiumAndRemembers() throws Exception {
        // The message argument shows the real address if it does not use https.
        assertTrue(SITE_ADDRESS, SITE_ADDRESS.startsWith("https://"));
        prefs("premium").edit().putString("premiumvalue", "1").commit();
        prefs("cookiedata").edit().putString("sessionid", "PHPSESSID=old").commit();
        TalraNix activity = start();
        // The credentials are saved after start(), so startup does not auto-login with them, and
        // the form prefill below can only come from the logout click.
        prefs("logindata").edit().putString("userid", "alice").putString("password", "old").commit();
        // Item 4 while logged in clears the premium flag and the session, brings the banner back
        // and opens the login form prefilled from logindata.
        click(activity, 4);
        assertNull(prefs("premium").getString("premiumvalue", null));
        assertNull(prefs("cookiedata").getString("sessionid", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals("Login", activity.getActionBar().getTitle());
        assertEquals("alice", text(activity, R.id.editTextid));
        assertEquals("old", text(activity, R.id.editTextpwd));

        ((EditText) activity.findViewById(R.id.editTextpwd)).setText("secret");
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        TextView message = login(activity);
        // The app's own spelling "Loggin in ..." is shown until the site replies.
        assertEquals("Loggin in ...", message.getText().toString());
        waitFor(() -> !message.getText().toString().startsWith("Loggin"));
        assertEquals("Login successful", message.getText().toString());
        assertEquals("1", prefs("premium").getString("premiumvalue", null));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        String session = prefs("cookiedata").getString("sessionid", "");
        assertTrue(session, session.matches("PHPSESSID=\\w+; path=/"));
        // With the checkbox ticked, the successful login stores the newly typed password.
        assertEquals("secret", prefs("logindata").getString("password", null));
    }

    @Test
    public void refusedOrUnreachableLoginLeavesAdsOn() throws Exception {
        TalraNix activity = start();
        click(activity, 4);
        ((EditText) activity.findViewById(R.id.editTextid)).setText("alice");
        ((EditText) activity.findViewById(R.id.editTextpwd)).setText("wrong");
        TextView message = login(activity);
        waitFor(() -> !message.getText().toString().startsWith("Loggin"));
        // For a wrong password the site replies result false with this message, and nothing
        // premium or session-related is stored.
        assertEquals("Wrong user id or password", message.getText().toString());
        assertNull(prefs("premium").getString("premiumvalue", null));
        assertNull(prefs("cookiedata").getString("sessionid", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // With the site down the request fails: the status text is cleared and a toast is shown
        // instead.
        server.stop(0);
        login(activity);
        waitFor(() -> message.getText().toString().isEmpty());
        assertEquals("Network connection not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedCredentialsLogInAtStartAndReopenHomeWithNewSession() throws Exception {
        prefs("logindata").edit().putString("userid", "alice").putString("password", "secret").commit();
        TalraNix activity = start();
        // Saved credentials trigger a login at startup behind a progress dialog; once it is
        // dismissed the new session is stored and the home page is reloaded with it.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Logging in.", shadowOf(dialog).getTitle());
        waitFor(() -> !dialog.isShowing());
        String session = prefs("cookiedata").getString("sessionid", "");
        assertTrue(session, session.startsWith("PHPSESSID="));
        assertEquals(session, cookie(activity));
        assertEquals(TalraNix.appurl, shadowOf(web(activity)).getLastLoadedUrl());
    }

    // --- challenge notifications

    @Test
    public void scheduledServiceNotifiesNewChallengesOnce() throws Exception {
        start();
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Starting the activity schedules a repeating alarm, and the alarm's PendingIntent holds
        // the service intent that runService replays directly.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.getIntervalMs() > 0);
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // With lastsn 0 the single challenge sn 3 is returned, so the text quotes its name and 3
        // is stored.
        Files.writeString(site.resolve("challenges.txt"), "3 Capitals\n");
        Notification notification = runService(service, notifications).get(0);
        assertEquals("New Challenge posted", shadowOf(notification).getContentTitle());
        assertEquals("\"Capitals\" posted. Do not miss out.", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TalraNix.class.getName(), tap.getComponent().getClassName());
        assertEquals(3, prefs("challengesdata").getInt("sn", 0));

        // A second run asks for lastsn=3, finds nothing newer, and so posts no notification.
        assertTrue(runService(service, notifications).isEmpty());

        // With lastsn=3 the site returns sn 4 and 5, so the count is 2 and the highest sn, 5, is
        // stored.
        Files.writeString(site.resolve("challenges.txt"), "3 Capitals\n5 Rivers\n4 Flags\n");
        notification = runService(service, notifications).get(0);
        assertEquals("2 New challenges posted. Do not miss out.", shadowOf(notification).getContentText());
        assertEquals(5, prefs("challengesdata").getInt("sn", 0));

        Files.writeString(site.resolve("challenges.txt"), "6 Oceans\n");
        // Without an active network the service skips its fetch, so sn stays 5 even though
        // challenge 6 exists.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(runService(service, notifications).isEmpty());
        assertEquals(5, prefs("challengesdata").getInt("sn", 0));
    }

    private List<Notification> runService(Intent intent, NotificationManager notifications) {
        // Clearing first means the returned list holds only this run's notifications.
        notifications.cancelAll();
        // handleIntent runs the service's work on the test thread before returning.
        Robolectric.buildIntentService(ChallengeNotify.class, intent).create().handleIntent();
        return shadowOf(notifications).getAllNotifications();
    }

    private TalraNix start() {
        // setup() carries the activity through create, start, resume and visible; idle then runs
        // any posted main-thread tasks.
        TalraNix activity = Robolectric.buildActivity(TalraNix.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(TalraNix activity, int item) {
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(item);
        idle();
    }

    // the user taps into a field, then presses the button
    private static TextView login(TalraNix activity) {
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.editTextpwd));
        ((Button) activity.findViewById(R.id.loginbutton)).performClick();
        return activity.findViewById(R.id.textViewresponse);
    }

    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms give about 960 ms of looper time, and computeScroll advances the
        // drawer's scroller on each frame.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // This waits at most 500 × 10 ms, about 5 s of real time; sleeping lets the request and
        // the server thread progress, and idle runs the UI updates they post, so a timeout ends in
        // the failing assert below.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static WebView web(TalraNix activity) {
        return activity.findViewById(R.id.wvmain);
    }

    private static String cookie(TalraNix activity) {
        return shadowOf(web(activity)).getLastAdditionalHttpHeaders().get("Cookie");
    }

    private static String text(TalraNix activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs(String name) {
        // These are the same named preference files the app reads, since both use the test
        // application's context.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
