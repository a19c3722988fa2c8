package com.draderia.makemp3cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draderia.makemp3cut.ui.activity.HomeActivity;
import com.draderia.makemp3cut.ui.activity.RingOnlineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

/**
 * The online lists of HomeActivity and RingOnlineActivity against the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineCatalogueTest {

    private static final List<String> CLASSIC = Arrays.asList("Old Phone Ring", "Morning Bell", "Church Chime",
            "Grandfather Clock", "Retro Beep", "Classic Alarm", "Music Box", "Doorbell Ding", "Bicycle Bell");

    private HomeActivity home;
    private RecyclerView list;
    private RecyclerView categories;
    private EditText search;

    @Before
    public void openHome() throws Exception {
        Host.setUp();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = home.findViewById(R.id.rvListAudio);
        categories = home.findViewById(R.id.rvCategory);
        search = home.findViewById(R.id.edtSearchApp);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 10 && categories.getAdapter().getItemCount() == 4
                && ((ViewGroup) home.findViewById(R.id.flowLayoutSearchSuggestionHotKey)).getChildCount() == 6);
    }

    static String titleAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText().toString();
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(titleAt(list, i));
        }
        return titles;
    }

    private static String categoryAt(RecyclerView strip, int position) {
        RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.tvCategoryName)).getText().toString();
    }

    private static void tapCategory(RecyclerView strip, int position) {
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Scrolls to the end of the list and waits until the page it asked for has been appended. */
    private static void scrollToEnd(RecyclerView list, View footer, int count) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == count && footer.getVisibility() == View.GONE);
    }

    /** The search waits for a pause in typing, which the app measures on the wall clock. */
    static void pause() throws InterruptedException {
        Thread.sleep(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void typeAndPause(String text) throws InterruptedException {
        search.setText(text);
        pause();
    }

    static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.equals(event)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scrollingLoadsNextPagesUntilThePageAfterTheEndAddsNothing() throws Exception {
        View footer = home.findViewById(R.id.itemProgressBar);
        scrollToEnd(list, footer, 20);
        assertEquals("Laughing Duck", titleAt(list, 0));
        assertEquals("Music Box", titleAt(list, 19));
        scrollToEnd(list, footer, 25);
        // the end of page 3 is in sight at once, so the empty page 4 has been asked for already
        list.scrollToPosition(24);
        Thread.sleep(200);
        Host.waitUntil(() -> footer.getVisibility() == View.GONE);
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.tvEmpty).getVisibility());

        clearGivesTheFirstPage(home, list);
    }

    /** Clear with an empty search field after scrolling reloads page 1 alone. */
    private static void clearGivesTheFirstPage(Activity activity, RecyclerView list) throws Exception {
        activity.findViewById(R.id.btnClearSearch).performClick();
        Host.waitUntil(() -> activity.findViewById(R.id.pbLoading).getVisibility() == View.GONE
                && activity.findViewById(R.id.itemProgressBar).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Laughing Duck", "Old Phone Ring", "Bird Song", "Silly Horn", "Morning Bell", "Rain Drops",
                "Rubber Chicken", "Church Chime", "Ocean Wave", "Cartoon Boing"), titles(list));
    }

    @Test
    public void categoryTapFiltersAndReselectingChangesNothing() throws Exception {
        assertEquals(Arrays.asList("Home", "Nature", "Classic", "Funny"),
                Arrays.asList(categoryAt(categories, 0), categoryAt(categories, 1), categoryAt(categories, 2), categoryAt(categories, 3)));

        tapCategory(categories, 2);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 9);
        assertEquals(CLASSIC, titles(list));
        assertTrue(logged("load_category {item_id=2, item_name=Classic}"));

        tapCategory(categories, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.pbLoading).getVisibility());
        assertEquals(9, list.getAdapter().getItemCount());

        tapCategory(categories, 0);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Laughing Duck", titleAt(list, 0));
    }

    @Test
    public void searchReplacesListAndClearReloadsIt() throws Exception {
        typeAndPause("b");
        assertEquals(View.GONE, home.findViewById(R.id.pbLoading).getVisibility());
        assertEquals(10, list.getAdapter().getItemCount());

        typeAndPause("bell");
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Morning Bell", "Doorbell Ding", "Bicycle Bell"), titles(list));
        assertTrue(logged("search {item_id=, item_name=bell}"));

        // the & and the space reach the server encoded
        typeAndPause("r&b robot");
        Host.waitUntil(() -> home.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("R&B Robot Groove"), titles(list));

        typeAndPause("zzz");
        Host.waitUntil(() -> home.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());

        home.findViewById(R.id.btnClearSearch).performClick();
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void hotKeywordChipsWrapIntoRowsAndSearchWhenTapped() throws Exception {
        ViewGroup chips = home.findViewById(R.id.flowLayoutSearchSuggestionHotKey);
        List<String> words = new ArrayList<>();
        int rows = 0;
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            words.add(((TextView) chip).getText().toString());
            assertTrue(chip.getRight() <= chips.getWidth());
            if (i == 0 || chip.getTop() > chips.getChildAt(i - 1).getTop()) {
                rows++;
                assertEquals(chips.getPaddingLeft(), chip.getLeft());
            } else {
                assertTrue(chip.getLeft() > chips.getChildAt(i - 1).getRight());
            }
        }
        assertEquals(Arrays.asList("bell", "funny", "alarm", "bird", "classic ring", "rain"), words);
        assertTrue(rows > 1);

        chips.getChildAt(0).performClick();
        assertEquals("bell", search.getText().toString());
        pause();
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Morning Bell", titleAt(list, 0));
    }

    @Test
    public void ringOnlineListsPagesCategoriesAndSearch() throws Exception {
        RingOnlineActivity ring = Robolectric.buildActivity(RingOnlineActivity.class, new Intent()).setup().get();
        RecyclerView ringList = ring.findViewById(R.id.rvListAudio);
        RecyclerView ringCategories = ring.findViewById(R.id.rvCategory);
        Host.waitUntil(() -> ringList.getAdapter().getItemCount() == 10 && ringCategories.getAdapter().getItemCount() == 4);
        scrollToEnd(ringList, ring.findViewById(R.id.itemProgressBar), 20);
        clearGivesTheFirstPage(ring, ringList);

        tapCategory(ringCategories, 2);
        Host.waitUntil(() -> ringList.getAdapter().getItemCount() == 9);
        assertEquals(CLASSIC, titles(ringList));

        ((EditText) ring.findViewById(R.id.edtSearchApp)).setText("r&b");
        pause();
        Host.waitUntil(() -> ring.findViewById(R.id.pbLoading).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("R&B Robot Groove"), titles(ringList));
        ((EditText) ring.findViewById(R.id.edtSearchApp)).setText("classic ring");
        pause();
        Host.waitUntil(() -> ring.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
    }
}
