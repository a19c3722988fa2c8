package com.draderia.makemp3cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draderia.makemp3cut.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsFirstPageOfCatalogue() throws Exception {
        Host.setUp();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage("com.draderia.makemp3cut")).setup().get();
        RecyclerView list = home.findViewById(R.id.rvListAudio);
        Host.waitUntil(() -> list.getAdapter().getItemCount() > 0);

        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.pbLoading).getVisibility());
        assertEquals("Laughing Duck", OnlineCatalogueTest.titleAt(list, 0));
        assertEquals("Cartoon Boing", OnlineCatalogueTest.titleAt(list, 9));
    }
}
