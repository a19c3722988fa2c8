/*
 * Drives the local audio picker under Robolectric. setUp writes five small audio files and inserts
 * their rows into the internal and external media store volumes. open builds the activity and
 * idles the main looper, and each test then reads the RecyclerView's rows. Storage permission is
 * either granted on the application before open, so rows show at once, or answered through grant
 * after the activity has asked, so nothing shows until the callback.
 */
package com.draderia.makemp3cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draderia.makemp3cut.ui.activity.EditorAudioActivity;
import com.draderia.makemp3cut.ui.activity.ListAudioActivity;
import com.draderia.makemp3cut.widget.MySpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import host.Host;
import host.MediaStoreProvider;

/**
 * ListAudioActivity, the local audio picker, over the media store stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAudioTest {

    private Application app;
    /**
     * Kept so the tap test can compare the editor's extra with this file's absolute path and then
     * check the file is still on disk.
     */
    private File waltz;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = RuntimeEnvironment.getApplication();
        // Internal files go under the app's files directory and external ones under Music on
        // external storage; MediaRows creates the missing parent folders itself.
        File internal = new File(app.getFilesDir(), "sounds");
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        byte[] sound = {1, 2, 3};
        // After the bytes come artist, album, duration in ms, date added and date modified; every
        // expected order below follows from these numbers, e.g. durations run Waltz 1000, Chime
        // 3000, Anthem 5000, Bell 9000.
        MediaRows.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new File(internal, "Chime.mp3"), sound, "Anna", "Sounds", 3000, 100, 10);
        MediaRows.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new File(internal, "Bell.mp3"), sound, "Zoe", "Alarms", 9000, 200, 40);
        // A row with empty artist and album under a system ringtone path; every expected list
        // below holds four titles, and this one is not among them.
        MediaRows.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new File("/system/media/audio/ringtones/Ring.ogg"), sound, "", "", 1000, 300, 30);
        waltz = MediaRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(music, "Waltz.mp3"), sound, "Mark", "Dances", 1000, 150, 20);
        MediaRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(music, "Anthem.mp3"), sound, "Lee", "Bells", 5000, 400, 50);
    }

    /**
     * setup() runs create, start and resume; idling the main looper for 50 ms then lets work
     * posted during start-up run before the test reads any view.
     */
    private ListAudioActivity open() {
        ListAudioActivity activity = Robolectric.buildActivity(ListAudioActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity;
    }

    private static RecyclerView list(ListAudioActivity activity) {
        return activity.findViewById(R.id.rvListAudio);
    }

    /**
     * Answers the activity's last permission request. It first checks that read storage alone was
     * asked for, grants it on the application only for a granted result, so a later permission
     * check agrees with the callback, then replays the recorded request code.
     */
    private static void grant(ListAudioActivity activity, int result) {
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(permissions));
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions, new int[]{result});
        // Idled so whatever the callback posted has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void asksForStorageThenListsInternalThenExternalNewestFirst() {
        ListAudioActivity activity = open();
        // Nothing is listed while the permission request is still unanswered.
        assertEquals(0, list(activity).getAdapter().getItemCount());
        grant(activity, PackageManager.PERMISSION_GRANTED);
        // Internal rows come before external ones and each volume is newest first: Bell (added
        // 200, modified 40) before Chime (100, 10), Anthem (400, 50) before Waltz (150, 20); both
        // dates give the same order here.
        assertEquals(Arrays.asList("Bell.mp3", "Chime.mp3", "Anthem.mp3", "Waltz.mp3"), OnlineCatalogueTest.titles(list(activity)));
        // The non-empty check matters because allMatch is true on an empty stream, so without it a
        // run that opened no cursors would pass.
        assertFalse(MediaStoreProvider.CURSORS.isEmpty());
        assertTrue(MediaStoreProvider.CURSORS.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void refusedStorageLeavesTheListEmpty() {
        ListAudioActivity activity = open();
        grant(activity, PackageManager.PERMISSION_DENIED);
        // With the request denied the adapter stays at zero rows.
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersByTitleArtistOrAlbumAndClearShowsAll() throws Exception {
        // Granting before open lets the list load at creation without going through the permission
        // callback.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ListAudioActivity activity = open();
        EditText search = activity.findViewById(R.id.search_app);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Matching ignores case and looks at artist and album as well as title: BELL hits Bell.mp3
        // by its title and Anthem.mp3 by its album Bells.
        search.setText("BELL");
        OnlineCatalogueTest.pause();
        assertEquals(Arrays.asList("Anthem.mp3", "Bell.mp3"), OnlineCatalogueTest.titles(list(activity)));
        // mark matches only Waltz.mp3, through its artist Mark.
        search.setText("mark");
        OnlineCatalogueTest.pause();
        assertEquals(Arrays.asList("Waltz.mp3"), OnlineCatalogueTest.titles(list(activity)));

        // The keyboard is shown first so the check below proves the clear button hides it.
        search.requestFocus();
        keyboard.showSoftInput(search, 0);
        activity.findViewById(R.id.clear_search_btn).performClick();
        assertEquals("", search.getText().toString());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // Clearing the search brings back all four rows.
        assertEquals(4, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void spinnerSortsAndPickingTheSameEntryReverses() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ListAudioActivity activity = open();
        MySpinner sort = activity.findViewById(R.id.spSort);
        // the spinner reports its first entry once it is laid out: by title
        assertEquals(Arrays.asList("Anthem.mp3", "Bell.mp3", "Chime.mp3", "Waltz.mp3"), OnlineCatalogueTest.titles(list(activity)));
        // Picking the entry that is already selected does not keep the order but reverses it,
        // giving titles descending.
        sort.setSelection(0);
        assertEquals(Arrays.asList("Waltz.mp3", "Chime.mp3", "Bell.mp3", "Anthem.mp3"), OnlineCatalogueTest.titles(list(activity)));

        // Ascending keys for entries 1 to 3: albums Alarms, Bells, Dances, Sounds; durations 1000,
        // 3000, 5000, 9000; dates modified 10, 20, 40, 50.
        String[][] expected = {
                {"Bell.mp3", "Anthem.mp3", "Waltz.mp3", "Chime.mp3"},  // album
                {"Waltz.mp3", "Chime.mp3", "Anthem.mp3", "Bell.mp3"},  // duration
                {"Chime.mp3", "Waltz.mp3", "Bell.mp3", "Anthem.mp3"}}; // date modified
        for (int entry = 1; entry <= 3; entry++) {
            // Moving to a different entry sorts ascending again, even though the previous entry
            // had been reversed.
            sort.setSelection(entry);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertEquals(Arrays.asList(expected[entry - 1]), OnlineCatalogueTest.titles(list(activity)));
        }
        // Picking date modified a second time flips it to newest first: 50, 40, 20, 10.
        sort.setSelection(3);
        assertEquals(Arrays.asList("Anthem.mp3", "Bell.mp3", "Waltz.mp3", "Chime.mp3"), OnlineCatalogueTest.titles(list(activity)));
    }

    @Test
    public void tappingARowOpensTheEditorWithItsFile() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ListAudioActivity activity = open();
        // With the permission granted before open the rows follow the initial title order, so
        // position 3 is Waltz.mp3.
        list(activity).findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorAudioActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the file's absolute path under the key kFilename.
        assertEquals(waltz.getAbsolutePath(), editor.getStringExtra("kFilename"));
        // Opening the editor leaves the source file on disk.
        assertTrue(waltz.exists());
    }
}
