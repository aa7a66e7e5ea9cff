/*
 * Drives the gallery and the screens it opens through Robolectric, with a local content server
 * started over the files in stubs/content. Each test launches MainActivity, taps a category tile,
 * then builds the recorded next activity from its intent, because Robolectric only records started
 * activities and does not run them. openTile fills the gallery and grid fields, and openLive and
 * the still tests click through grid afterwards. waitFor and cell drain the main looper so that
 * downloads finishing on other threads and pending layouts are applied before a view is read.
 * Category data and the live pager are read statically through Category.getCategory and
 * DisplayGifPagerActivity.pager.
 */
package com.qualano.alessio.topwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.background.haloinc.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.qualano.alessio.topwallpapers.model.Category;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A category tile opens its gallery; its items open the live pager or the still screens. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * Tile positions used both for openTile and Category.getCategory; the tests rely on the served
     * list putting the still category first and the live one second.
     */
    private static final int STILL = 0, LIVE = 1;
    /**
     * Set by openTile; openLive and the tests read these, so calling them before openTile hits
     * null.
     */
    private GalleryActivity gallery;
    private RecyclerView grid;

    /**
     * Polls up to 1500 times, 20 ms apart (about 30 s plus idle time), running posted main-looper
     * tasks each round; the final assert turns a timeout into a failure instead of a silent
     * return.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app, taps the category tile and starts the gallery with the intent the tile sent. */
    private void openTile(int tile) throws Exception {
        ContentServer.start(new File("stubs/content"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tiles = main.findViewById(R.id.recyclerView);
        // The tiles arrive from an asynchronous download, so at least one must be bound before
        // clicking.
        waitFor(() -> tiles.getChildCount() > 0);
        cell(tiles, tile).performClick();
        // The click only records an intent; building GalleryActivity from it reproduces the
        // launch, and next also checks it targets the gallery.
        gallery = Robolectric.buildActivity(GalleryActivity.class, next(main, GalleryActivity.class)).setup().get();
        grid = gallery.findViewById(R.id.recyclerView);
        // More than one child means the grid has bound beyond its first cell.
        waitFor(() -> grid.getChildCount() > 1);
    }

    /** The view of an adapter position, scrolled into view first. */
    static View cell(RecyclerView list, int position) {
        // Scrolling and then idling lays the position out; without it
        // findViewHolderForAdapterPosition returns null for an off-screen position and itemView
        // throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent next(Activity from, Class<?> expected) {
        // Pops the intent, so each call consumes one started activity and a second call sees the
        // next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private DisplayGifPagerActivity openLive(int position) {
        cell(grid, position).performClick();
        DisplayGifPagerActivity screen = Robolectric.buildActivity(DisplayGifPagerActivity.class,
                next(gallery, DisplayGifPagerActivity.class)).setup().get();
        // Lets the pager's page setup and player preparation posted during setup run before the
        // caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Clicks until the latest toast equals limit, capped at 40 presses to stop an endless loop;
     * the press that shows limit is counted, and if limit is already the latest toast it returns
     * 0.
     */
    private static int pressUntil(Activity screen, int button, String limit) {
        int presses = 0;
        while (!limit.equals(ShadowToast.getTextOfLatestToast()) && presses < 40) {
            screen.findViewById(button).performClick();
            presses++;
        }
        return presses;
    }

    @Test
    public void galleryShowsThreeColumnsAdSlotAndShuffles() throws Exception {
        openTile(STILL);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // Three columns; 17 adapter items are 16 wallpapers plus one ad row at position 15, which
        // has view type 1 and spans all 3 columns, while position 16 is a wallpaper again.
        assertEquals(3, layout.getSpanCount());
        assertEquals(17, grid.getAdapter().getItemCount());
        assertEquals(1, grid.getAdapter().getItemViewType(15));
        assertEquals(3, layout.getSpanSizeLookup().getSpanSize(15));
        assertEquals(0, grid.getAdapter().getItemViewType(16));

        // Names are read from the same Category object before and after the random action, so the
        // shuffle must reorder the category itself, not just the adapter.
        Category category = Category.getCategory(STILL);
        List<String> before = new ArrayList<>();
        for (int i = 0; i < category.getItemCount(); i++) before.add(category.getItemName(i));
        shadowOf(gallery).clickMenuItem(R.id.action_random);
        List<String> after = new ArrayList<>();
        for (int i = 0; i < category.getItemCount(); i++) after.add(category.getItemName(i));
        assertNotEquals(before, after);

        // Index 9 names no category, so the gallery finishes during create.
        Intent unknown = new Intent(gallery, GalleryActivity.class).putExtra("com.example.app.CAT_INDEX", 9);
        assertTrue(Robolectric.buildActivity(GalleryActivity.class, unknown).create().get().isFinishing());
    }

    @Test
    public void livePagerPlaysPagesChangesSpeedKeepsFavoriteAndShowsInterstitial() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Every data source handed to the shadow player is recorded and given a 1000 ms duration
        // so it can prepare; the last entry is what the current page plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        openTile(LIVE);
        // Live item 1 shows its lock overlay in the grid before KeyManager is touched.
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.lock).getVisibility());
        Category category = Category.getCategory(LIVE);
        // After this call item 1's page opens with its button bar visible, as asserted below.
        new KeyManager(gallery).lockItem(category.getItem(1));

        DisplayGifPagerActivity screen = openLive(1);
        // The pager opens at the tapped grid position.
        assertEquals(1, DisplayGifPagerActivity.pager.getCurrentItem());
        assertEquals(DataSource.toDataSource(WallpaperUtils.getVideoUrl(category.getItemName(1))), played.get(played.size() - 1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_bar).getVisibility());
        // The first press toasts the speed 1.00 x; 25 more presses then reach the "Can't get
        // faster!" toast.
        screen.findViewById(R.id.speed_up).performClick();
        assertEquals("1.00 x", ShadowToast.getTextOfLatestToast());
        assertEquals(25, pressUntil(screen, R.id.speed_up, "Can't get faster!"));

        // Turning to page 0 switches playback to item 0's video.
        DisplayGifPagerActivity.pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(WallpaperUtils.getVideoUrl(category.getItemName(0))), played.get(played.size() - 1));
        assertEquals(23, pressUntil(screen, R.id.speed_down, "Can't get slower!"));

        String item = category.getItemName(0);
        // The heart toggles: the first click adds the item to the favourites, the second removes
        // it.
        screen.findViewById(R.id.add_favorites_btn).performClick();
        assertTrue(WallpaperUtils.isFavorite(gallery, item));
        screen.findViewById(R.id.add_favorites_btn).performClick();
        assertFalse(WallpaperUtils.isFavorite(gallery, item));

        // An array so the anonymous listener can change the count.
        int[] shown = {0};
        MainActivity.displayImageInterstitial.setAdListener(new AdListener() {
            public void onAdOpened() {
                shown[0]++;
            }

            public void onAdClosed() {
                // Reloading on close keeps the interstitial available for the next show.
                MainActivity.displayImageInterstitial.loadAd(new AdRequest.Builder().build());
            }
        });
        // The Back count is kept across screens: after the first interstitial, every third Back shows one.
        screen.onBackPressed();
        // Presses Back on new screens until the first interstitial opens, at most three Backs in
        // all.
        for (int back = 1; back < 3 && shown[0] == 0; back++) openLive(0).onBackPressed();
        for (int back = 1; back <= 3; back++) {
            openLive(0).onBackPressed();
            // Of the next three Backs only the third opens another interstitial, taking the count
            // from 1 to 2.
            assertEquals(back == 3 ? 2 : 1, shown[0]);
        }
    }

    @Test
    public void keysBarUnlocksWithKeysOrOpensGetMoreKeys() throws Exception {
        openTile(LIVE);
        KeyManager keys = new KeyManager(gallery);
        // Keys before unlocking, so the 2-key cost can be checked as a difference.
        int owned = keys.getKeys();
        DisplayGifPagerActivity screen = openLive(0);
        // Live item 0 is locked: no button bar, and the unlock button shows its cost of 2 keys.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.button_bar).getVisibility());
        assertEquals("2", ((TextView) screen.findViewById(R.id.num_keys)).getText().toString());
        // The unlock button opens a confirm dialog; confirming spends 2 keys, shows the bar and
        // hides the button.
        screen.findViewById(R.id.watch_video_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_buy_keys_button).performClick();
        assertEquals(owned - 2, keys.getKeys());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_bar).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.watch_video_button).getVisibility());

        // Leaves exactly 1 key, one short of the 2 the locked page 1 needs, so its button opens
        // GetMoreKeysActivity and spends nothing.
        keys.spendKeys(keys.getKeys() - 1);
        DisplayGifPagerActivity.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.watch_video_button).performClick();
        next(screen, GetMoreKeysActivity.class);
        assertEquals(1, keys.getKeys());

        // Section 9 matches no category, so the pager screen finishes during create.
        Intent unknown = new Intent(gallery, DisplayGifPagerActivity.class).putExtra("com.qualano.alessio.blackwalls.SECTION", 9);
        assertTrue(Robolectric.buildActivity(DisplayGifPagerActivity.class, unknown).create().get().isFinishing());
    }

    /** Records the address of every connection the app opens, until the test puts the previous selector back. */
    private static List<String> recordFetches() {
        // Synchronized because network threads add addresses while the test thread reads the list.
        List<String> fetched = Collections.synchronizedList(new ArrayList<>());
        // JDK URL connections ask the default ProxySelector for each URI, so every connection is
        // logged; NO_PROXY keeps it a direct connection to the server.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                fetched.add(uri.toString());
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return fetched;
    }

    @Test
    public void stillWallpapersOpenTheImageScreens() throws Exception {
        // A new image cache, so that each picture below is fetched from the server.
        Glide.tearDown();
        openTile(STILL);
        // Saved before recordFetches replaces it, so the end of the test can put it back.
        ProxySelector proxies = ProxySelector.getDefault();
        List<String> fetched = recordFetches();
        // Grid position 2 opens the image pager at page 2, with 16 pages: the 17 grid items less
        // the ad row.
        cell(grid, 2).performClick();
        Intent intent = next(gallery, DisplayImagePagerActivity.class);
        Activity still = Robolectric.buildActivity(DisplayImagePagerActivity.class, intent).setup().get();
        ViewPager pager = still.findViewById(R.id.pager);
        assertEquals(16, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The page is shown once its ImageView holds a drawable.
        waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        // The picture itself, not the thumbnail (NAMEl.jpg) of the grid.
        Category category = Category.getCategory(STILL);
        assertTrue(fetched.contains("https://i.imgur.com/" + category.getItemName(2)));

        String first = category.getItemName(0);
        // Added directly, so FavoritesActivity lists it without any heart click.
        WallpaperUtils.addFavorite(gallery, first);
        Activity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.imageView).performClick();
        intent = next(favorites, DisplayImageActivity.class);
        // The favourites list passes the item name to the single-image screen as EXTRA_IMAGE_ID.
        assertEquals(first, intent.getStringExtra("EXTRA_IMAGE_ID"));
        ImageView image = Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get().findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null);
        // The single-image screen fetches the full picture as well.
        assertTrue(fetched.contains("https://i.imgur.com/" + first));
        ProxySelector.setDefault(proxies);
    }

    @Test
    public void heartOnAStillPageListsItInTheFavorites() throws Exception {
        openTile(STILL);
        cell(grid, 0).performClick();
        Activity still = Robolectric.buildActivity(DisplayImagePagerActivity.class, next(gallery, DisplayImagePagerActivity.class)).setup().get();
        ((ViewPager) still.findViewById(R.id.pager)).setCurrentItem(1);
        still.findViewById(R.id.add_favorites_btn).performClick();
        String item = Category.getCategory(STILL).getItemName(1);

        Activity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.recyclerView);
        // Exactly one child: only the hearted item is listed.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent intent = next(favorites, DisplayImageActivity.class);
        assertEquals(item, intent.getStringExtra("EXTRA_IMAGE_ID"));
        // The heart of the still favourite's own screen takes it off again.
        Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get().findViewById(R.id.add_favorites_btn).performClick();
        assertFalse(WallpaperUtils.isFavorite(favorites, item));
    }
}
