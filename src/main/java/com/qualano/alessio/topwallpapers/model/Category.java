/*
 * Holds the wallpaper categories loaded from a downloaded JSON list, plus one pool of native ads
 * shared by every category. loadCategories starts the download. When the download finishes,
 * parseCategories reads the cached file into the static categories list and builds each Category
 * with its WallpaperItem array. Screens then look categories up by index through getCategory. The
 * position helpers describe a grid where every sixteenth cell below 800 is an ad slot.
 */
package com.qualano.alessio.topwallpapers.model;

import android.app.AlertDialog;
import android.content.Context;

import com.background.haloinc.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.qualano.alessio.topwallpapers.download.JsonDownloadTask;
import com.qualano.alessio.topwallpapers.urls.WallpaperUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Category {
    /**
     * Shared by all categories; getNativeAd and getNativeAdAt cycle through it by modulo, so a few
     * ads repeat across many slots.
     */
    private static List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    /**
     * Time of the last addNativeAd call in milliseconds; -1 means no ad has been added yet, which
     * makes shouldRefreshAds return true.
     */
    private static long lastAdTime = -1;
    private static List<Category> categories = new ArrayList<>();

    private final String name;

    private final WallpaperItem[] items;
    private final String iconUrl;
    /**
     * Maps a display index to an index in items; getItem goes through it, and shuffleOrder
     * permutes it in place.
     */
    private final List<Integer> order;
    private CategoryType type;
    private int keys;

    private int position;


    public enum CategoryType {
        STD,
        RATE,
        GIF,
        UNKNOWN,
        VIDEO_FROM_GALLERY,
        FAVORITES
    }

    public Category(String name, WallpaperItem[] items, String iconUrl, CategoryType type, int keys) {
        this.name = name;
        this.items = items;
        this.iconUrl = iconUrl;
        this.type = type;
        this.order = WallpaperUtils.getIndexList(items.length);
        this.keys = keys;
    }

    public static void loadCategories(final Context context, final AlertDialog.Builder builder, final CategoryListener listener) {
        String categoriesUrl = context.getString(R.string.categories_url);
        // The list is replaced before the download starts, so getCategories returns an empty list
        // until parsing ends.
        categories = new ArrayList<>();
        new JsonDownloadTask(context, new JsonDownloadTask.DownloadListener() {
            @Override
            public void onProgress(Integer progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onFinished(boolean fromCache) {
                File cacheFile = JsonDownloadTask.getCacheFile(context);
                // Success is judged by the cache file being present, not by fromCache; with no
                // file the given dialog is shown and listener.onFinished is never called.
                if(cacheFile.exists()) {
                    parseCategories(context);
                    listener.onFinished();
                } else {
                    builder.show();
                }
            }
        }).execute(categoriesUrl);
    }

    public static void addNativeAd(UnifiedNativeAd nativeAd) {
        nativeAds.add(nativeAd);
        lastAdTime = System.currentTimeMillis();
    }

    private static void parseCategories(Context context) {
        File jsonFile = JsonDownloadTask.getCacheFile(context);
        String json = WallpaperUtils.readFileToString(jsonFile);
        try {
            JSONArray jsonArray = new JSONArray(json);
            for(int i = 0; i<jsonArray.length(); i++) {
                JSONObject categoryObject = jsonArray.getJSONObject(i);
                String name = categoryObject.getString("title");
                String icon = categoryObject.getString("icon");
                String type = categoryObject.getString("type");
                CategoryType categoryType;
                // Any type string other than these four becomes UNKNOWN; parsing never yields
                // FAVORITES.
                if(type.equals("static")) {
                    categoryType = CategoryType.STD;
                } else if(type.equals("live")) {
                    categoryType = CategoryType.GIF;
                } else if(type.equals("rate")) {
                    categoryType = CategoryType.RATE;
                } else if(type.equals("video_from_gallery")) {
                    categoryType = CategoryType.VIDEO_FROM_GALLERY;
                } else {
                    categoryType = CategoryType.UNKNOWN;
                }

                int keys;
                if(categoryObject.has("keys")) {
                    keys = categoryObject.getInt("keys");
                } else {
                    keys = 1;
                }

                JSONArray wallpapers = categoryObject.getJSONArray("items");
                WallpaperItem[] catItems = new WallpaperItem[wallpapers.length()];
                // The constructor stores this very array, so filling catItems after the category
                // was added still fills the category.
                Category cat = new Category(name, catItems, icon, categoryType, keys);
                cat.setPosition(i);
                categories.add(cat);

                for (int j = 0; j < wallpapers.length(); j++) {
                    WallpaperItem item = new WallpaperItem(wallpapers.getString(j));
                    item.setCategory(cat);
                    catItems[j] = item;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static Category getCategory(int position) {
        // Accepts only 0 <= position < size; anything else gives null.
        if (categories != null && position >= 0 && categories.size() >= position + 1) {
            return categories.get(position);
        } else {
            return null;
        }
    }

    public static int adjustPosition(int position) {
        if(position >= 800)
            return position - 50;

        // Below 800, one ad sits at every sixteenth cell, so (position + 1) / 16 counts the ads
        // before a cell: 16 maps to 15 and 32 maps to 30. From 800 on, all 50 ad slots at 15, 31,
        // ..., 799 lie behind, so 50 is subtracted.
        return position - ((position + 1) / 16);
    }

    public static boolean isWallpaperPosition(int position) {
        if(position == 0 || position >= 800)
            return true;
        // Cells 15, 31, 47 and so on are ad slots; cell 0 and every cell from 800 on are
        // wallpapers.
        return (position + 1) % 16 != 0;
    }

    public static void clearNativeAds() {
        nativeAds.clear();
    }

    public static List<Category> getCategories() {
        return categories;
    }

    public static boolean shouldRefreshAds() {
        if(lastAdTime < 0) {
            return true;
        }

        return (System.currentTimeMillis() - lastAdTime) > 3600000; // refresh after 1 hour minimum
    }

    /** number of wallpapers + ads */
    public int getDisplayCount() {
        // One ad per 15 wallpapers, capped at 50: 100 items give 6 ads and a count of 106.
        int adsCount = Math.min(getItemCount() / 15, 50);
        int innerCount = getItemCount() + adsCount;
        return innerCount;
    }

    public UnifiedNativeAd getNativeAd(int position) {
        // Ad cell 15 gives index 0 and cell 31 gives 1; with 3 ads, cell 63 gives 3, which wraps
        // to the first ad.
        int innerPosition = ((position + 1) / 16) - 1;

        if(nativeAds == null || nativeAds.isEmpty()) {
            return null;
        }

        return nativeAds.get(innerPosition % nativeAds.size());
    }

    public String getItemName(Integer position) {
        return getItem(position).getPath();
    }

    public int getItemCount() {
        return items.length;
    }

    public UnifiedNativeAd getNativeAdAt(int position) {
        if(nativeAds == null || nativeAds.isEmpty()) {
            return null;
        }

        return nativeAds.get(position % nativeAds.size());
    }

    public WallpaperItem getItem(Integer position) {
        return items[order.get(position)];
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getKeys() {
        return keys;
    }

    public interface CategoryListener {
        void onProgress(Integer progress);
        void onFinished();
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public boolean isGif() {
        return type == CategoryType.GIF;
    }

    public boolean isRate() {
        return type == CategoryType.RATE;
    }

    /**
     * Matches on the name, not on the category type.
     */
    public boolean isYourVideos() {
        return name.equals("YOUR VIDEOS");
    }

    public void shuffleOrder() {
        Collections.shuffle(order);
    }
}
