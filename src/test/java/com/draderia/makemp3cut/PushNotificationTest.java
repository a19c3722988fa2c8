package com.draderia.makemp3cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.draderia.makemp3cut.ui.activity.HomeActivity;
import com.draderia.makemp3cut.ui.activity.RingOnlineActivity;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import host.Host;

/**
 * A push notification opened by the user, handed to the push stand-in as the device would.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private static final List<String> BELLS = Arrays.asList("Morning Bell", "Doorbell Ding", "Bicycle Bell");

    private static Intent open(JSONObject data) {
        Application app = RuntimeEnvironment.getApplication();
        OneSignal.openNotification(data);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    @Test
    public void keywordSearchesOnHomeAndOpensTheOnlineSearch() throws Exception {
        Host.setUp();
        Intent intent = open(new JSONObject().put("keyword", "bell"));
        assertEquals("bell", intent.getStringExtra("kRingOnlineKeyword"));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertEquals("bell", ((EditText) home.findViewById(R.id.edtSearchApp)).getText().toString());
        RecyclerView homeList = home.findViewById(R.id.rvListAudio);
        Host.waitUntil(() -> homeList.getAdapter().getItemCount() == 3);
        assertEquals(BELLS, OnlineCatalogueTest.titles(homeList));

        Intent online = shadowOf(home).getNextStartedActivity();
        assertEquals(RingOnlineActivity.class.getName(), online.getComponent().getClassName());
        assertFalse(home.getIntent().hasExtra("kRingOnlineKeyword"));
        RingOnlineActivity ring = Robolectric.buildActivity(RingOnlineActivity.class, online).setup().get();
        RecyclerView ringList = ring.findViewById(R.id.rvListAudio);
        Host.waitUntil(() -> ringList.getAdapter().getItemCount() == 3);
        assertEquals(BELLS, OnlineCatalogueTest.titles(ringList));
    }

    @Test
    public void notificationWithoutKeywordOpensTheNormalHomeList() throws Exception {
        Host.setUp();
        Intent intent = open(new JSONObject());
        assertFalse(intent.hasExtra("kRingOnlineKeyword"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        RecyclerView list = home.findViewById(R.id.rvListAudio);
        Host.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("Laughing Duck", OnlineCatalogueTest.titleAt(list, 0));
    }
}
