/*
 * Exercises the collection screen, which lists the media store rows whose paths lie in the app
 * directory, and the popup menu on each of its rows. setUp puts Bell and Anthem in that directory
 * and a third file under Music, and clears SimHelper's static instance so nothing built in an
 * earlier test carries over. open grants every permission before creating the activity, settle
 * idles the main looper, rows reads the text of each visible row, and pick opens a row's menu and
 * fires one item. After open the rows are in title order, so Bell sits at position 1 in the menu
 * tests.
 */
package com.draderia.makemp3cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.draderia.makemp3cut.ui.activity.EditorAudioActivity;
import com.draderia.makemp3cut.ui.activity.ListAudioActivity;
import com.draderia.makemp3cut.ui.activity.MyCollectionActivity;
import com.draderia.makemp3cut.util.AppConfigProvider;
import com.draderia.makemp3cut.util.SimHelper;
import com.draderia.makemp3cut.widget.MySpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

/**
 * MyCollectionActivity and the row menu of AudioCollectionAdapter, over the media store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    /**
     * The three permissions the activity requests, in the order it requests them, as the first
     * test asserts.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private Application app;
    private File dir;
    /**
     * Kept for the path and media store checks in the play, edit, share, delete and settings
     * tests.
     */
    private File bell;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        dir = AppConfigProvider.getAppDirectory();
        // Reflection reaches the private static field named instance and sets it to null, so the
        // next use starts from a fresh object under this test's telephony setup.
        Field instance = SimHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Durations are in ms: 125000 shows as 02:05 and 61500 as 01:01, the half second dropped.
        bell = add("Bell.mp3", "Zoe", "Alarms", 125000, 20);
        add("Anthem.mp3", "Lee", "Bells", 61500, 10);
        // Lies outside the app directory, so the collection leaves it out, as the first test
        // shows.
        MediaRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(Environment.getExternalStorageDirectory(), "Music/Other.mp3"),
                new byte[]{1}, "Sam", "Elsewhere", 1000, 300, 30);
    }

    /**
     * One number sets both dates: added is modified times ten, so Bell gets 20 and 200 and Anthem
     * 10 and 100.
     */
    private File add(String name, String artist, String album, long duration, long modified) throws Exception {
        return MediaRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(dir, name), new byte[]{1, 2}, artist, album,
                duration, modified * 10, modified);
    }

    private MyCollectionActivity open() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        return settle(Robolectric.buildActivity(MyCollectionActivity.class).setup().get());
    }

    private static MyCollectionActivity settle(MyCollectionActivity activity) {
        // 50 ms of main looper time lets posted work run before any view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity;
    }

    private static RecyclerView list(MyCollectionActivity activity) {
        return activity.findViewById(R.id.rvListSong);
    }

    /** The rows shown, as "title|artist|album|duration"; the adapter keeps one hidden row last. */
    private static List<String> rows(MyCollectionActivity activity) {
        RecyclerView list = list(settle(activity));
        List<String> rows = new ArrayList<>();
        // Every counted row must be laid out, since findViewHolderForAdapterPosition returns null
        // for an unbound position and the next line would then throw.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.tvTitle)).getText() + "|" + ((TextView) row.findViewById(R.id.tvSingle)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.tvAlbum)).getText() + "|" + ((TextView) row.findViewById(R.id.tvDuration)).getText());
        }
        return rows;
    }

    /** Opens the row's menu and picks an item. */
    private static void pick(MyCollectionActivity activity, int position, int item) {
        // Clicks the row's action icon, then calls the latest popup's listener directly with the
        // chosen item instead of touching the menu view.
        list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imvAction).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        settle(activity);
    }

    @Test
    public void listsOnlyOwnFilesAndReloadsOnResume() throws Exception {
        // Built without granting anything, so the activity's own request can be checked and then
        // answered by hand.
        ActivityController<MyCollectionActivity> controller = Robolectric.buildActivity(MyCollectionActivity.class).setup();
        MyCollectionActivity activity = settle(controller.get());
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Answers with request code 8899 and three zeros, which is the value of
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(8899, PERMISSIONS, new int[]{0, 0, 0});
        settle(activity);
        assertEquals("My collection", activity.getSupportActionBar().getTitle());
        // Loaded through the callback, the rows come newest first, Bell (modified 20) before
        // Anthem (modified 10), and Other.mp3 under Music is absent.
        assertEquals(Arrays.asList("Bell.mp3|Zoe|Alarms|02:05", "Anthem.mp3|Lee|Bells|01:01"), rows(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmptyData).getVisibility());

        // The row is inserted while the activity is paused and appears only after resume, which
        // shows that resuming reloads the list.
        controller.pause();
        add("Chime.mp3", "Ann", "Tones", 120000, 5);
        controller.resume();
        settle(activity);
        // Chime is the oldest (modified 5), so it lands third, at index 2.
        assertEquals("Chime.mp3|Ann|Tones|02:00", rows(activity).get(2));
    }

    @Test
    public void showsTheEmptyTextWithoutOwnFiles() {
        // Deleting every row whose path starts with the app directory leaves only Other.mp3; the
        // files themselves stay on disk.
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + " LIKE ?",
                new String[]{dir.getAbsolutePath() + "%"});
        MyCollectionActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmptyData).getVisibility());
    }

    @Test
    public void searchSortAndFloatingButtonWorkAsInThePicker() throws Exception {
        MyCollectionActivity activity = open();
        MySpinner sort = activity.findViewById(R.id.spSort);
        // Entry 2 sorts by duration. The first pick sorts ascending (Anthem 61500 before Bell
        // 125000), settle lets that apply, and picking it again reverses the order so Bell comes
        // first.
        sort.setSelection(2);
        settle(activity);
        sort.setSelection(2);
        assertEquals("Bell.mp3", rows(activity).get(0).split("\\|")[0]);

        ((EditText) activity.findViewById(R.id.search_app)).setText("zoe");
        OnlineCatalogueTest.pause();
        assertEquals(1, rows(activity).size());
        activity.findViewById(R.id.clear_search_btn).performClick();
        assertEquals(2, rows(activity).size());

        // The floating button opens the local picker.
        activity.findViewById(R.id.fab).performClick();
        assertEquals(ListAudioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playShowsTheTitleWhilePlayingUntilCancelled() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records each player as it is created and sets EMULATE for calls made in a state the
        // player does not allow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        // Registers Bell's path as a 5000 ms clip with no preparation delay, so the 6 second idle
        // below outlasts it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MyCollectionActivity activity = open();
        // Position 1 is Bell.mp3 in the title order used after open.
        pick(activity, 1, R.id.itemPlay);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.playing) + "Bell.mp3", shadowOf(dialog).getMessage().toString());
        // The first player created is the one used again for the replay below, which is checked on
        // this same shadow.
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertTrue(player.isReallyPlaying());
        assertEquals(DataSource.toDataSource(bell.getAbsolutePath()), player.getDataSource());

        // played to its end, then played again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Reaching the end of the clip closes the dialog.
        assertFalse(dialog.isShowing());
        pick(activity, 1, R.id.itemPlay);
        dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(player.isReallyPlaying());
        // Cancelling the dialog stops playback and returns the player to IDLE.
        dialog.cancel();
        settle(activity);
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
    }

    @Test
    public void editAndShareHandTheFileOn() {
        MyCollectionActivity activity = open();
        // Edit passes the absolute path under kFilename, as the picker does.
        pick(activity, 1, R.id.itemEdit);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorAudioActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(bell.getAbsolutePath(), editor.getStringExtra("kFilename"));

        pick(activity, 1, R.id.itemSharing);
        // Sharing wraps a send intent in a chooser, and its stream is a content URI from the app's
        // file provider rather than a file path.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("content://com.draderia.makemp3cut.fileprovider/external/Ringroid/Bell.mp3",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The share event is logged with an empty item_id and the title as item_name.
        assertTrue(OnlineCatalogueTest.logged("share {item_id=, item_name=Bell.mp3}"));
    }

    private int rowsFor(File file) {
        // try-with-resources closes the query cursor once it has been counted.
        try (Cursor cursor = MediaRows.rowsOf(file)) {
            return cursor.getCount();
        }
    }

    @Test
    public void deleteRemovesFileRowAndListEntryOrSaysItFailed() throws Exception {
        MyCollectionActivity activity = open();
        ((EditText) activity.findViewById(R.id.search_app)).setText("zoe");
        OnlineCatalogueTest.pause();
        pick(activity, 0, R.id.itemDel);
        assertEquals(activity.getString(R.string.del_msg), ShadowToast.getTextOfLatestToast());
        // A successful delete removes the file and its media store row, and, once the filter is
        // cleared, the list entry too.
        assertFalse(bell.exists());
        assertEquals(0, rowsFor(bell));
        activity.findViewById(R.id.clear_search_btn).performClick();
        assertEquals(Arrays.asList("Anthem.mp3|Lee|Bells|01:01"), rows(activity));

        File anthem = new File(dir, "Anthem.mp3");
        // Anthem.mp3 is replaced by a folder with something inside, which File.delete cannot
        // remove; the && chain asserts that each setup step succeeded.
        assertTrue(anthem.delete() && anthem.mkdir() && new File(anthem, "inside").mkdir());
        pick(activity, 0, R.id.itemDel);
        assertEquals(activity.getString(R.string.del_err), ShadowToast.getTextOfLatestToast());
        // On failure the error toast shows and the row stays in the list.
        assertEquals(1, rows(activity).size());
    }

    /**
     * Asserts exactly one row for the file and returns the named column as an int, here a 0 or 1
     * flag.
     */
    private int flag(File file, String column) {
        try (Cursor cursor = MediaRows.rowsOf(file)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getCount());
            return cursor.getInt(cursor.getColumnIndexOrThrow(column));
        }
    }

    @Test
    public void setAsRingtoneOrNotificationAsksForWriteSettingsFirst() {
        MyCollectionActivity activity = open();
        EditorTest.mayWriteSettings(false);
        // Without write-settings permission, choosing ringtone still flags the row, but it opens
        // the system screen for granting and leaves the default ringtone unset.
        pick(activity, 1, R.id.itemRingtone);
        assertEquals(1, flag(bell, MediaStore.Audio.Media.IS_RINGTONE));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:com.draderia.makemp3cut", settings.getDataString());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        EditorTest.mayWriteSettings(true);
        pick(activity, 1, R.id.itemRingtone);
        assertEquals(activity.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
        // Once allowed, the default ringtone becomes a URI on the external audio volume.
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE).toString()
                .startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
        assertTrue(OnlineCatalogueTest.logged("set_ring_default {item_id=, item_name=Bell.mp3}"));

        // Setting the same file as notification sets IS_NOTIFICATION and clears IS_RINGTONE on its
        // row.
        pick(activity, 1, R.id.itemNotification);
        assertEquals(1, flag(bell, MediaStore.Audio.Media.IS_NOTIFICATION));
        assertEquals(0, flag(bell, MediaStore.Audio.Media.IS_RINGTONE));
        assertTrue(OnlineCatalogueTest.logged("set_notification_default {item_id=, item_name=Bell.mp3}"));
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION) != null);
    }

    @Test
    public void dualSimPhoneOffersTheSoundSettingsFirst() {
        // Device IDs for slots 0 and 1 are set before open, giving the phone two SIMs.
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDeviceId(0, "111");
        shadowOf(telephony).setDeviceId(1, "222");
        EditorTest.mayWriteSettings(true);
        MyCollectionActivity activity = open();

        pick(activity, 1, R.id.itemRingtone);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_device_has_dual), shadowOf(dialog).getMessage().toString());
        // The positive button sends the user to sound settings and sets no default.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(activity);
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        pick(activity, 1, R.id.itemRingtone);
        // The negative button goes on as on a single SIM phone: the row is flagged and the default
        // ringtone is set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(activity);
        assertEquals(1, flag(bell, MediaStore.Audio.Media.IS_RINGTONE));
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE) != null);
    }
}
