/*
 * Robolectric tests that start HomeActivity, HelpActivity and ContactUsActivity against the API
 * server that Host.setUp runs. They check what the served config, the drawer, the back button and
 * the floating button lead to. Each test may set the config first, then opens the home screen and
 * waits until that config has loaded before checking dialogs, started intents and view visibility.
 * Started activities are only queued, so a test clears or pops the queue to reach the intent it
 * checks.
 */
package com.draderia.makemp3cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.draderia.makemp3cut.ui.activity.ContactUsActivity;
import com.draderia.makemp3cut.ui.activity.HelpActivity;
import com.draderia.makemp3cut.ui.activity.HomeActivity;
import com.draderia.makemp3cut.ui.activity.ListAudioActivity;
import com.draderia.makemp3cut.ui.activity.MyCollectionActivity;
import com.draderia.makemp3cut.util.AppConfigProvider;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import host.ApiServer;
import host.Host;

/**
 * The app config, the new-version notice, help and contact, the drawer and the floating button of
 * HomeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndDrawerTest {

    /**
     * Host.setUp returns this for each test; setConfig changes what the app loads next.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.setUp();
        // Granted before any activity is built, as a user would already have granted them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private HomeActivity openHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // loadAppConfig stays null until a config has been fetched and stored, so polling it means
        // each test starts from a loaded config.
        Host.waitUntil(() -> AppConfigProvider.loadAppConfig(home) != null);
        return home;
    }

    private static JsonObject config(boolean showUpdate, int version) {
        JsonObject config = new JsonObject();
        config.addProperty("showDialogUpdateVersion", showUpdate);
        config.addProperty("currentVersion", version);
        return config;
    }

    @Test
    public void newerVersionShowsNoticeWhoseButtonOpensTheStore() throws Exception {
        // Version 11 with the flag on is the case that must show the notice.
        server.setConfig(config(true, 11));
        HomeActivity home = openHome();
        assertEquals(11, AppConfigProvider.loadAppConfig(home).currentVersion);

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(home.getString(R.string.dialog_new_version), shadowOf(notice).getMessage().toString());
        // The first start also starts HelpActivity, so the queue is cleared to leave only the
        // intent from the click.
        shadowOf(home).clearNextStartedActivities();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted to the main looper before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.draderia.makemp3cut", store.getDataString());
    }

    @Test
    public void noNoticeWhenTheFlagIsOffOrTheVersionIsTheSame() throws Exception {
        // Two cases: flag off with version 11, and flag on with version 10. Each opens a new
        // HomeActivity, and neither may leave an alert dialog.
        for (JsonObject config : new JsonObject[]{config(false, 11), config(true, 10)}) {
            server.setConfig(config);
            openHome();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void helpOpensOnTheFirstStartOnly() throws Exception {
        HomeActivity first = openHome();
        assertEquals(HelpActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        HomeActivity second = openHome();
        // The second HomeActivity in the same test sees what the first start stored, so it starts
        // nothing.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void helpAndContactShowTheirDefaultTextWithoutConfigOrNetwork() throws Exception {
        // Checked before any HomeActivity runs, so no config has been loaded yet.
        assertNull(AppConfigProvider.loadAppConfig(RuntimeEnvironment.getApplication()));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(View.VISIBLE, help.findViewById(R.id.layoutDefault).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.layoutWeb).getVisibility());

        openHome();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The config is now loaded but there is no active network, and ContactUsActivity still
        // falls back to its built-in text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.layoutDefault).getVisibility());
        assertEquals(contact.getString(R.string.about_us_content), ((TextView) contact.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void helpAndContactShowTheConfiguredPagesWhileLoadingThem() throws Exception {
        openHome();
        for (Class<? extends Activity> screen : new Class[]{HelpActivity.class, ContactUsActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertEquals(View.GONE, activity.findViewById(R.id.layoutDefault).getVisibility());
            WebView web = activity.findViewById(R.id.wvHelpContent);
            ShadowWebView shadow = shadowOf(web);
            String page = screen == HelpActivity.class ? "/pages/help.html" : "/pages/about.html";
            // Each screen loads its own page from the server's base URL: /pages/help.html for help
            // and /pages/about.html for contact.
            assertEquals(server.url() + page, shadow.getLastLoadedUrl());
            View progress = activity.findViewById(R.id.pbLoading);
            // Robolectric's WebView loads no pages, so the client's callbacks are called by hand.
            // A started page shows the progress bar and a finished page hides it.
            shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
            assertEquals(View.VISIBLE, progress.getVisibility());
            shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
            assertEquals(View.GONE, progress.getVisibility());

            // The home (up) button must finish the screen.
            activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertTrue(activity.isFinishing());
        }
    }

    /** Lets the drawer's animation run to its end. */
    private static void settle(DrawerLayout drawer) {
        // 100 steps of 16 ms advance 1.6 s of looper time, and computeScroll moves the drawer one
        // step each time, as a frame would.
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() throws Exception {
        HomeActivity home = openHome();
        shadowOf(home).clearNextStartedActivities();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        NavigationView navigation = home.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_my_collection, R.id.nav_my_storage, R.id.nav_help, R.id.nav_about_us, R.id.nav_share, R.id.nav_rate};
        Intent[] started = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            // The drawer opens without animation, so each item starts from a fully open drawer.
            drawer.openDrawer(GravityCompat.START, false);
            navigation.getMenu().performIdentifierAction(items[i], 0);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // getNextStartedActivity pops the queue, so each slot holds the intent its own item
            // started.
            started[i] = shadowOf(home).getNextStartedActivity();
        }
        assertEquals(MyCollectionActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(ListAudioActivity.class.getName(), started[1].getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), started[2].getComponent().getClassName());
        assertEquals(ContactUsActivity.class.getName(), started[3].getComponent().getClassName());
        // Share goes through a chooser, and its inner intent carries the share title and text.
        assertEquals(Intent.ACTION_CHOOSER, started[4].getAction());
        Intent share = started[4].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.share_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(home.getString(R.string.share_description), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=com.draderia.makemp3cut", started[5].getDataString());
    }

    @Test
    public void backOpensTheDrawerThenAsksBeforeLeaving() throws Exception {
        HomeActivity home = openHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The first press, with the drawer closed, opens it instead of leaving.
        home.onBackPressed();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());

        // The second press, with the drawer open, asks to exit instead; the activity finishes only
        // after Yes.
        home.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.dialog_confirm_exit), shadowOf(confirm).getMessage().toString());
        assertFalse(home.isFinishing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void floatingButtonSaysWhatItDoesAndOpensStorage() throws Exception {
        HomeActivity home = openHome();
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.fab).performClick();
        // One click both shows the toast and opens the storage list.
        assertEquals(home.getString(R.string.cutting_mp3_from_storage), ShadowToast.getTextOfLatestToast());
        assertEquals(ListAudioActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
