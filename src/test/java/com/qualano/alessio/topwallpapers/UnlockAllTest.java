/*
 * Checks that an owned unlock_all purchase, reported through the BillingClient test hook before
 * MainActivity starts, makes the user premium and hides every locked-content cue. The test walks
 * main screen to gallery to pager, building each activity from the intent its predecessor started.
 * It then asserts on the badges of every bound gallery cell and on the pager's buttons.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.background.haloinc.R;
import com.qualano.alessio.topwallpapers.urls.FileUtils;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** An owned unlock_all purchase, found when the app starts, makes the user premium. */
@RunWith(RobolectricTestRunner.class)
public class UnlockAllTest {

    /**
     * Static state such as the owned purchase and FileUtils.premium outlives a single test, so
     * both are reset after each test.
     */
    @After
    public void newProcess() {
        BillingClient.setOwnedPurchaseForTest();
        ReflectionHelpers.setStaticField(FileUtils.class, "premium", false);
    }

    @Test
    public void ownedUnlockAllRemovesLockBadgesAndTheKeysBar() throws Exception {
        // The owned purchase must be set before MainActivity is built so the purchase query at
        // startup sees it.
        BillingClient.setOwnedPurchaseForTest(new Purchase("unlock_all", "token-all"));
        ContentServer.start(new File("stubs/content"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tiles = main.findViewById(R.id.recyclerView);
        // GetMoreKeysActivityTest's polling helper waits until more than one tile is bound, since
        // tile 1 is clicked next.
        GetMoreKeysActivityTest.waitFor(() -> tiles.getChildCount() > 1);
        assertTrue(FileUtils.isPremium());

        tiles.getChildAt(1).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        GetMoreKeysActivityTest.waitFor(() -> grid.getChildCount() > 1);
        // Only bound children are checked; each must hide both the lock badge and the unlock
        // image.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.lock).getVisibility());
            assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.unlock_image).getVisibility());
        }

        grid.getChildAt(0).performClick();
        Intent live = shadowOf(gallery).getNextStartedActivity();
        DisplayGifPagerActivity screen = Robolectric.buildActivity(DisplayGifPagerActivity.class, live).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Premium shows the set buttons directly. The watch-video button is expected to be
        // INVISIBLE, not GONE, so it keeps its layout space.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_bar).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.watch_video_button).getVisibility());
    }
}
