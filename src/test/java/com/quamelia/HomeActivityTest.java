/*
 * Robolectric tests that launch HomeActivity against the local Portal server, which is started
 * before each test and stopped after; stopping also empties its recorded devices and served-file
 * overrides. Fetches, logins and registrations run on worker threads that post back to the main
 * looper, so waitFor sleeps and idles that looper until a condition holds. A launch followed by
 * further start() calls acts as a later app start that finds the earlier files and preferences in
 * place.
 */
package com.quamelia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelia.entity.Screen;
import com.quamelia.storage.AppPreferences;
import com.quamelia.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.Portal;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void startPortal() throws Exception {
        // start() points the quamelia.portal property, which NetUtils.getPortal() reads, at the
        // local server, so it must run before any activity fetches.
        Portal.start();
    }

    @After
    public void stopPortal() {
        Portal.stop();
    }

    @Test
    public void firstLaunchFetchesHomeAndNextLaunchShowsItOffline() throws Exception {
        HomeActivity home = launchHome();
        // The offline start below relies on files saved during this launch, so it waits until even
        // events.plist has been written before the portal goes away.
        waitFor(() -> new File(home.getFilesDir(), "events.plist").exists());
        assertEquals(Arrays.asList("News", "Events", "Contract"), titles(home.binding.listView));
        assertEquals("Version: 3", home.binding.txtVersion.getText().toString());
        Portal.stop();
        // With the portal stopped, this list can come only from the saved home.plist.
        assertEquals(Arrays.asList("News", "Events", "Contract"), titles(start(new Intent()).binding.listView));
    }

    @Test
    public void firstLaunchWithThePortalDownSaysSo() throws Exception {
        Portal.stop();
        // With no saved files and no portal, the fetch fails and hasData() is false, so
        // BasicActivity shows its toast.
        start(new Intent());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The data could not be loaded. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsOpenWebPagesLandingsInfoAndFooterButtons() throws Exception {
        HomeActivity home = launchHome();
        // Position 0 is News; nextStarted() pops the intent that was started, and building
        // WebViewActivity from it checks that the extras arrive.
        home.binding.listView.performItemClick(null, 0, 0);
        Activity news = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
        assertEquals("News", news.getTitle());
        // The shadow records what loadUrl() was given, with no network involved.
        assertEquals("https://www.union-f.example/news.cfm", shadowOf((WebView) content(news)).getLastLoadedUrl());

        home.binding.listView.performItemClick(null, 1, 1);
        Activity events = Robolectric.buildActivity(LandingActivity.class, nextStarted()).setup().get();
        // The landing draws its ListView either at once from a saved events.plist or after
        // fetching it, so the test waits for it.
        waitFor(() -> content(events) instanceof ListView);
        assertEquals("Events", events.getTitle());
        assertEquals(Arrays.asList("Union Meeting", "Picnic"), titles((ListView) content(events)));
        ((ListView) content(events)).performItemClick(null, 1, 1);
        // Picnic at position 1 is a web element, so the landing forwards it through handleEvent to
        // the web view.
        assertWebView("https://www.union-f.example/picnic.cfm", "Picnic");

        // The menu item and the footer buttons open WebViewActivity with their own address and
        // title.
        shadowOf(home).clickMenuItem(R.id.action_info);
        assertWebView("http://apps.mobile-portal.example/info/mobile_info.html", "Info");
        button(home, "Calendar").performClick();
        assertWebView("https://www.union-f.example/index_app.cfm?zone=/portal/calendar.cfm&usecalsection=main", "Calendar");

        // Credentials are stored first so Logout has something to clear.
        preferences.updateUsernamePassword("member", "union1468");
        button(home, "Logout").performClick();
        assertFalse(home.isCredentialAvailable());
        assertEquals("Logged Out.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberLoginAtStartIsStoredAndNotAskedAgain() throws Exception {
        launchHome();
        // login() acts on the most recent AlertDialog and checks its title, so this start must
        // leave the members dialog up.
        start(new Intent());
        AlertDialog dialog = login("member", "union1468");
        waitFor(() -> preferences.getUsername() != null);
        assertEquals("member", preferences.getUsername());
        assertEquals("union1468", preferences.getPassword());
        start(new Intent());
        // The same dialog is still the latest one, so a start with stored credentials asks for
        // none.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusedOrUnreachableLoginAsksAgainAndCancelCloses() throws Exception {
        launchHome();
        HomeActivity home = start(new Intent());
        AlertDialog first = login("member", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong Credentials. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(preferences.getUsername());
        // A refused login stores nothing and puts up a fresh dialog instead of reusing this one.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());

        Portal.stop();
        // Clears the earlier toast so the wait below ends only on the new one.
        ShadowToast.reset();
        login("member", "union1468");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not authenticate. Please try again.", ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the main-thread work queued by the click, so the activity has begun finishing
        // before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstStartRegistersTheDeviceAndTheNextDoesNot() throws Exception {
        launchHome();
        // Registration finishes on a callback, so the test waits for the stored flag rather than
        // the request.
        waitFor(preferences::isDeviceRegistered);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The local portal keeps each registration's form fields under its deviceId field, so this
        // lookup only succeeds if the install ID was sent.
        Map<String, String> sent = Portal.devices.get(preferences.getDeviceId());
        // FirebaseMessaging hands out one token per process, so it must match what the activity
        // sent and stored.
        assertEquals(Arrays.asList(token, "com.quamelia", "3"), Arrays.asList(sent.get("regId"), sent.get("packageName"), sent.get("version")));
        assertEquals(token, preferences.getRegId());
        start(new Intent());
        // The second start finds the flag already set and only logs.
        assertTrue(ShadowLog.getLogsForTag("HomeActivity").stream().anyMatch(log -> log.msg.equals("Device already registered")));
    }

    @Test
    public void pushMessageShowsAndNotificationPermissionIsAsked() {
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("title", "Strike vote Friday")).setup();
        // A title extra at launch is shown as a dialog message; newIntent() below checks the same
        // for an intent delivered to a running activity.
        assertEquals("Strike vote Friday", shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getMessage());
        controller.newIntent(new Intent().putExtra("title", "Meeting moved"));
        assertEquals("Meeting moved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The shadow records the notification permission request instead of showing it.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void privateAppWithANewerPortalVersionOpensTheDownload() throws Exception {
        // The served home.plist has its <string>3</string> values turned to 4 before the first
        // launch, so the portal reports a newer version than the 3 this app sends when
        // registering.
        Portal.files.put("home.plist", homePlist().replace("<string>3</string>", "<string>4</string>"));
        launchHome();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://apps.mobile-portal.example/clients/local1468/app-local1468-release4.apk", download.getDataString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your version of this app is not current"));
    }

    @Test
    public void currentOrPublicAppOpensNothing() throws Exception {
        launchHome();
        // After a first launch that saved version 3, the portal now serves a public home.plist
        // with version 4.
        Portal.files.put("home.plist", homePlist().replace("private", "public").replace("<string>3</string>", "<string>4</string>"));
        start(new Intent());
        // Waits until the second start has saved version 4, so the third start below sees settings
        // matching the portal.
        waitFor(() -> preferences.getAppVersion().equals("4"));
        start(new Intent());
        // Started intents queue up across all three starts; the loop drains every one, and none
        // may be a VIEW.
        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            assertNotEquals(Intent.ACTION_VIEW, started.getAction());
        }
    }

    @Test
    public void onlyHomePlistSetsTheAppsSettingsAndMd5KeepsLeadingZeros() throws Exception {
        new Screen("home.plist", "<plist><dict><key>loginPage</key><string>none</string></dict></plist>");
        // A file not named home.plist leaves the settings alone, and a missing incorrectText reads
        // as empty.
        new Screen("events.plist", "<plist><dict><key>loginPage</key><string>login=homepage</string></dict></plist>");
        assertEquals("none", Screen.getLoginPage());
        assertEquals("", Screen.getIncorrectText());
        // This input's hash begins with a zero byte, which exercises the padding.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", StringUtils.getMD5("363"));
    }

    private static HomeActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static HomeActivity launchHome() throws Exception {
        HomeActivity home = start(new Intent());
        // Rows appear only once home.plist has been fetched, saved and drawn.
        waitFor(() -> home.binding.listView.getCount() > 0);
        return home;
    }

    /** Runs what other threads post to the main thread until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; each idle runs what worker threads
        // posted through runOnUiThread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails the test.
        assertTrue(condition.getAsBoolean());
    }

    private static String homePlist() throws Exception {
        // Read relative to the working directory, so tests can edit it and serve the result as an
        // override.
        return Files.readString(Paths.get("stubs/portal/clients/local1468/home.plist"));
    }

    private static Intent nextStarted() {
        // Pops the oldest started intent not yet taken, or null when none remain.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertWebView(String url, String title) {
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(url, title), Arrays.asList(intent.getStringExtra("url"), intent.getStringExtra("title")));
    }

    private static View content(Activity activity) {
        // Child 0 of the content frame is the view that was given to setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Binds each row directly through the adapter, so no layout pass is needed.
            titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return titles;
    }

    private static View button(HomeActivity home, String text) {
        ArrayList<View> views = new ArrayList<>();
        home.binding.getRoot().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches; the call fails if no view has that text.
        return views.get(0);
    }

    private static AlertDialog login(String username, String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Members Only Area", shadowOf(dialog).getTitle());
        ((EditText) dialog.findViewById(R.id.etUsername)).setText(username);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        // The positive button sends the login, and the caller waits for the outcome.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }
}
