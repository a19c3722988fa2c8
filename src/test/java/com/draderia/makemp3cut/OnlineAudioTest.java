/*
 * Drives HomeActivity's online list against the local ApiServer. setUp registers three served
 * clips with the media player shadow and records every player created. openHome waits until ten
 * catalogue rows show, and play taps a row's button and waits until the stream plays and the
 * loading dialog is gone. The first test follows one player through switching rows, stopping,
 * completion, a cancelled load, an activity restart and a stream that fails late. The download
 * tests check the written file, the error and permission paths, and the confirmation that the
 * server config can turn on.
 */
package com.draderia.makemp3cut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draderia.makemp3cut.model.AudioOnline;
import com.draderia.makemp3cut.ui.activity.HomeActivity;
import com.draderia.makemp3cut.ui.adapter.AudioOnlineAdapter;
import com.draderia.makemp3cut.util.AppConfigProvider;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import host.ApiServer;
import host.Host;

/**
 * Playing and downloading the online audio of HomeActivity's list.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineAudioTest {

    /**
     * Filled by the create listener; its last entry is the most recently created player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.setUp();
        app = RuntimeEnvironment.getApplication();
        // Each clip gets 3000 ms and no preparation delay, so preparing finishes at once.
        for (String file : new String[]{"bell.mp3", "chime.mp3", "buzz.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/audio/" + file),
                    new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private ActivityController<HomeActivity> openHome() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rvListAudio);
        // Ten is the number of rows the served catalogue gives; the list fills after a network
        // load, so the test waits on the count rather than asserting at once.
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        return controller;
    }

    private static View row(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.rvListAudio);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would throw here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean showsPause(HomeActivity home, int position) {
        // Both views are checked, so a row showing both or neither does not count as playing.
        return row(home, position).findViewById(R.id.imvPause).getVisibility() == View.VISIBLE
                && row(home, position).findViewById(R.id.imvPlay).getVisibility() == View.GONE;
    }

    /** Taps play on a row and waits until the stream plays and the loading dialog has gone. */
    private ShadowMediaPlayer play(HomeActivity home, int position) throws Exception {
        row(home, position).findViewById(R.id.btnPlayAudio).performClick();
        // Taken right after the click, this is the loading dialog that the tap opened.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
        // Waiting on both conditions makes sure the start has finished on the player and in the
        // UI.
        Host.waitUntil(() -> player.isReallyPlaying() && !dialog.isShowing());
        return player;
    }

    @Test
    public void playStreamsOneRowAtATimeAndStops() throws Exception {
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();

        ShadowMediaPlayer player = play(home, 0);
        // Row 0 of the catalogue serves buzz.mp3.
        assertEquals(DataSource.toDataSource(server.url() + "/audio/buzz.mp3"), player.getDataSource());
        assertTrue(showsPause(home, 0));
        assertFalse(showsPause(home, 1));
        assertTrue(OnlineCatalogueTest.logged("listen {item_id=1, item_name=Laughing Duck}"));

        // The second tap reuses the same player: its data source is now bell.mp3 and the first row
        // goes back to showing play.
        play(home, 1);
        assertEquals(DataSource.toDataSource(server.url() + "/audio/bell.mp3"), player.getDataSource());
        assertFalse(showsPause(home, 0));
        assertTrue(showsPause(home, 1));

        // Tapping the playing row again stops it and resets the player to IDLE.
        row(home, 1).findViewById(R.id.btnPlayAudio).performClick();
        Host.waitUntil(() -> !showsPause(home, 1));
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());

        play(home, 2);
        // Completion resets the row and the player just as a stop does.
        player.invokeCompletionListener();
        Host.waitUntil(() -> !showsPause(home, 2));
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());

        row(home, 0).findViewById(R.id.btnPlayAudio).performClick();
        // Cancelling the loading dialog before playback starts also stops and resets the player.
        ShadowDialog.getLatestDialog().cancel();
        Host.waitUntil(() -> !showsPause(home, 0));
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());

        play(home, 0);
        // Running the activity through pause, stop, restart, start and resume stops whatever was
        // playing.
        controller.pause().stop().restart().start().resume();
        Host.waitUntil(() -> !showsPause(home, 0));
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());

        // a stream still buffering when another row is tapped, and failing after that
        Semaphore buffering = new Semaphore(0), failing = new Semaphore(0);
        // The provider signals buffering when a clip's info is asked for, then holds that thread
        // until failing is released and returns no info, so the stream started for row 3 fails
        // late.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            buffering.release();
            failing.acquireUninterruptibly();
            return null;
        });
        row(home, 3).findViewById(R.id.btnPlayAudio).performClick();
        // Waits until row 3's preparation has really begun before row 1 is tapped.
        buffering.acquire();
        Host.waitUntil(() -> showsPause(home, 3));
        row(home, 1).findViewById(R.id.btnPlayAudio).performClick();
        failing.release();
        // Row 3's late failure must not stop or hide row 1, which ends up playing bell.mp3.
        Host.waitUntil(() -> player.isReallyPlaying() && showsPause(home, 1));
        assertEquals(DataSource.toDataSource(server.url() + "/audio/bell.mp3"), player.getDataSource());
        assertFalse(showsPause(home, 3));
    }

    private static File downloaded(String name) {
        // Uses the adapter's own path rule, so the tests look exactly where a download would land.
        return new File(AudioOnlineAdapter.getAudioFilePath(name, "mp3"));
    }

    private static void waitForToast() throws Exception {
        // Any toast ends the wait, so callers reset ShadowToast first whenever an earlier toast
        // could satisfy it.
        Host.waitUntil(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void downloadWritesTheFileIntoTheAudioFolder() throws Exception {
        // All three permissions are granted up front, so the download goes ahead without a
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        HomeActivity home = openHome().get();
        // served as silly.horn.mp3
        row(home, 3).findViewById(R.id.btnDownload).performClick();
        waitForToast();

        assertEquals("File downloaded!", ShadowToast.getTextOfLatestToast());
        File file = downloaded("Silly Horn");
        // Row 3 is Silly Horn: the file is named after the item, not after the served file, and
        // lands in media/audio/music under the app directory.
        assertEquals(new File(AppConfigProvider.getAppDirectory(), "media/audio/music/Silly Horn.mp3"), file);
        // Byte for byte equal to the file the server serves from stubs/catalogue/audio.
        assertArrayEquals(Files.readAllBytes(new File("stubs/catalogue/audio/silly.horn.mp3").toPath()), Files.readAllBytes(file.toPath()));
        // The last broadcast asks the media scanner to index the new file by its path.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file.getAbsolutePath(), scan.getData().getPath());
        assertTrue(OnlineCatalogueTest.logged("download {item_id=4, item_name=Silly Horn}"));
    }

    @Test
    public void downloadErrorsLeaveNoFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        HomeActivity home = openHome().get();
        RecyclerView list = home.findViewById(R.id.rvListAudio);
        List<AudioOnline> items = new ArrayList<>();
        // Two hand-built items: one URL the server has no file for, and one name with two parent
        // steps, which would turn media/audio/music/../../escape.mp3 into media/escape.mp3.
        for (String[] entry : Arrays.asList(new String[]{"Missing", "/audio/missing.mp3"}, new String[]{"../../escape", "/audio/bell.mp3"})) {
            AudioOnline item = new AudioOnline();
            item.name = entry[0];
            item.audioUrl = server.url() + entry[1];
            items.add(item);
        }
        // A new adapter replaces the catalogue, so only these two rows exist.
        list.setAdapter(new AudioOnlineAdapter(home, items));
        Host.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);

        for (int i = 0; i < items.size(); i++) {
            // Reset so each wait sees this click's toast and not the one before.
            ShadowToast.reset();
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.btnDownload).performClick();
            waitForToast();
            assertEquals("Download error, please try again! ", ShadowToast.getTextOfLatestToast());
            assertFalse(downloaded(items.get(i).name).exists());
        }
        // Nothing was written above the music folder either.
        assertFalse(new File(AppConfigProvider.getAppDirectory(), "media/escape.mp3").exists());
    }

    @Test
    public void downloadWithoutPermissionsAsksAndWritesNothing() throws Exception {
        HomeActivity home = openHome().get();
        shadowOf(home).clearNextStartedActivities();
        row(home, 1).findViewById(R.id.btnDownload).performClick();
        // With no toast to wait for, the test sleeps briefly and then drains the main looper, so
        // any result posted from the background runs.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE), Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // The download asks for all three permissions with request code 3342.
        assertEquals(3342, shadowOf(home).getLastRequestedPermission().requestCode);
        // Row 1 is Old Phone Ring, and no file for it has been written.
        assertFalse(downloaded("Old Phone Ring").exists());
    }

    @Test
    public void downloadAsksToConfirmWhenTheConfigShowsAds() throws Exception {
        JsonObject config = new JsonObject();
        config.addProperty("showAdsInterstitial", true);
        // With showAdsInterstitial set to true in the served config, the download asks for
        // confirmation first.
        server.setConfig(config);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        HomeActivity home = openHome().get();
        // Waits until the config has loaded, so the tap below sees the flag.
        Host.waitUntil(() -> AppConfigProvider.loadAppConfig(home) != null);

        row(home, 2).findViewById(R.id.btnDownload).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Nothing is written while the dialog is waiting.
        assertFalse(downloaded("Bird Song").exists());
        // Confirming starts the download of row 2, Bird Song.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast();

        assertEquals("File downloaded!", ShadowToast.getTextOfLatestToast());
        assertTrue(downloaded("Bird Song").exists());
        assertTrue(OnlineCatalogueTest.logged("download {item_id=3, item_name=Bird Song}"));
    }
}
