/*
 * Static helpers for a wallpaper app: a favorites list kept as a JSON array of strings in the
 * "Favorites" shared preferences under "Favorites_key", intents that open store, web and gallery
 * screens, file copying and reading, links built from a relative wallpaper path, and filling a
 * native ad view. Each favorites method reads the stored string, parses it, changes the array and
 * writes the whole string back with a synchronous commit. Entries may carry a "|t" or "|f" suffix.
 * Lookup, removal and replacement match entries by prefix, and getFavoriteWallpapers splits off
 * the suffix to build WallpaperItem objects.
 */
package com.qualano.alessio.topwallpapers.urls;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.qualano.alessio.topwallpapers.GalleryActivity;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.service.GIFWallpaperService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WallpaperUtils {

    /**
     * Preview height is the display height divided by 3.2 and truncated, so a display 1920 pixels
     * tall gives 600.
     */
    public static int getPreviewHeight(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return (int) (displaymetrics.heightPixels / 3.2);
    }

    /**
     * Finds the file-system path behind a content URI by reading the media DATA column of the
     * first row, and returns null when the resolver gives no cursor. copyUriToFile uses it before
     * Android 10.
     */
    public static String getRealPathFromUri(ContentResolver contentResolver, Uri contentUri) {

        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
        }

        return result;
    }

    /**
     * Matching is by prefix, so an entry stored as "abc.jpg|t" counts as a favorite for url
     * "abc.jpg". A missing or empty stored string gives false.
     */
    public static boolean isFavorite(Activity activity, String url) {
        boolean contained = false;

        SharedPreferences pref = activity.getSharedPreferences("Favorites", Activity.MODE_PRIVATE);
        String value = pref.getString("Favorites_key", null);
        JSONArray jsonArray;

        if (value != null && !value.equals("")) {
            try {
                jsonArray = new JSONArray(value);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonArray = null;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    String entry = (String) jsonArray.get(i);
                    if (entry.startsWith(url)) {
                        contained = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return contained;
    }

    public static String getImgurLargeUrl(String wallpaperUrl) {
        return "https://i.imgur.com/" + wallpaperUrl.replace(".", "l.");
    }

    /**
     * Appends url at the end without checking for duplicates, so adding the same url twice stores
     * two entries. A missing or empty stored string starts a new array.
     */
    public static void addFavorite(Activity activity, String url) {

        SharedPreferences pref = activity.getSharedPreferences("Favorites", Activity.MODE_PRIVATE);
        JSONArray jsonArray = null;
        String value = pref.getString("Favorites_key", null);

        if (value == null || value.equals("")) {
            jsonArray = new JSONArray();
        } else {
            try {
                jsonArray = new JSONArray(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        jsonArray.put(url);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Favorites_key", jsonArray.toString());
        editor.commit();
    }

    /**
     * Base64-decodes the input, then XORs byte i with key byte i % (key length − 1). Both the key
     * bytes and the result use the platform default charset. With a 4-byte key the key indices run
     * 0, 1, 2, 0, 1, 2 and so on. A 1-byte key makes the divisor zero, which throws
     * ArithmeticException for any non-empty input.
     */
    public static String xorBase64Decode(String coded, String key) {
        String res = null;

        byte[] ccd = Base64.decode(coded, 0);
        int ccdl = ccd.length;
        byte[] kcd = key.getBytes();
        int kcdl = kcd.length - 1;

        byte[] out = new byte[ccdl];

        for (int i = 0; i < ccdl; i++)
            out[i] = (byte) (ccd[i] ^ kcd[i % kcdl]);

        res = new String(out);

        return res;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity. If no app
     * handles the market link, startActivity throws ActivityNotFoundException to the caller,
     * unlike in rateApp.
     */
    public static void openWalloopProStore(Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.example.app.pro"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Works like openWalloopProStore but opens a different store page, with the same flag and the
     * same uncaught ActivityNotFoundException.
     */
    public static void openPartnerStore(Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.example.partner"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the page in whatever app handles https links. Unlike the store helpers, it sets no
     * new-task flag, and openContactSite and openMainSite below work the same way.
     */
    public static void openInfoSite(Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://info.app.example/"));
        context.startActivity(intent);
    }

    public static void openContactSite(Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://contact.app.example/"));
        context.startActivity(intent);
    }

    public static void openMainSite(Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://app.example/"));
        context.startActivity(intent);
    }

    /**
     * Tries the market scheme first and, only when no app handles it, retries the same intent with
     * the store's https address. A failure of that second start is not caught.
     */
    public static void rateApp(Context context) {

        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: the store's web page instead.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * This method and openPrivacyPolicy both add the new-task flag, so either can be called from a
     * context that is not an activity.
     */
    public static void openCopyright(Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://app.example/copyright/"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openPrivacyPolicy(Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://app.example/privacy-policy/"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Behaves exactly like rateApp; the activity is only passed on as a Context.
     */
    public static void openStorePage(AppCompatActivity activity) {

        rateApp(activity);
    }

    /**
     * Starts GalleryActivity with the category index as an int extra. Any reader of that extra
     * must use the same key string.
     */
    public static void openGallery(Context context, int catIndex) {

        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("com.example.app.CAT_INDEX", catIndex);
        context.startActivity(intent);
    }

    /**
     * Drops every entry that starts with imgUrl, whether or not it has a suffix. Because the match
     * is a prefix, "abc" would also remove "abcd.jpg". Nothing is written when no list is stored.
     */
    public static void removeFavorite(Activity activity, String imgUrl) {

        SharedPreferences pref = activity.getSharedPreferences("Favorites", Activity.MODE_PRIVATE);
        JSONArray jsonArray = null;
        String value = pref.getString("Favorites_key", null);

        if (value != null && !value.equals("")) {
            try {
                jsonArray = new JSONArray(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonArray = removeFavoriteEntries(jsonArray, imgUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("Favorites_key", jsonArray.toString());
            editor.commit();
        }
    }

    /**
     * Rewrites every entry that starts with imgUrl as imgUrl plus "|t" or "|f". For example,
     * "abc.jpg" or "abc.jpg|t" with isAnimated false becomes "abc.jpg|f". getFavoriteWallpapers
     * reads a "|f" suffix as locked, so getEnabledWallpapers then leaves that entry out.
     */
    public static void updateFavorite(Context context, String imgUrl, boolean isAnimated) {

        SharedPreferences pref = context.getSharedPreferences("Favorites", Activity.MODE_PRIVATE);
        JSONArray jsonArray = null;
        String value = pref.getString("Favorites_key", null);

        if (value != null && !value.equals("")) {
            try {
                jsonArray = new JSONArray(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                jsonArray = replaceFavoriteEntry(jsonArray, imgUrl, imgUrl + (isAnimated ? "|t" : "|f"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("Favorites_key", jsonArray.toString());
            editor.commit();
        }
    }

    /**
     * Builds a new array of the entries that do not start with query, in their original order, and
     * leaves input unchanged.
     */
    private static JSONArray removeFavoriteEntries(JSONArray input, String query) throws JSONException {

        JSONArray resArray = new JSONArray();

        int jsonsize = input.length();

        for (int i = 0; i < jsonsize; i++) {

            String element = input.getString(i);

            if (!element.startsWith(query))
                resArray.put(element);
        }

        return resArray;
    }

    /**
     * copyStream closes both streams, including when the copy fails.
     */
    public static void copyFile(File src, File dst) throws IOException {
        copyStream(new FileInputStream(src), dst);
    }

    /**
     * Copies in 1024-byte chunks until read returns zero or less, overwriting dst. The nested
     * finally blocks close the output first and then the input, and the input is closed even when
     * dst cannot be opened.
     */
    public static void copyStream(InputStream is, File dst) throws IOException {
        try {
            OutputStream os = new FileOutputStream(dst);
            try {
                byte[] bytes = new byte[1024];
                int n;
                do {
                    n = is.read(bytes);
                    if (n <= 0) break;
                    os.write(bytes, 0, n);
                } while (true);
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * Keeps the order and the length of the array: each matching entry is replaced in place by
     * newEntry. Two entries that both match become two copies of newEntry.
     */
    private static JSONArray replaceFavoriteEntry(JSONArray input, String query, String newEntry) throws JSONException {

        JSONArray resArray = new JSONArray();

        int jsonsize = input.length();

        for (int i = 0; i < jsonsize; i++) {

            String element = input.getString(i);

            if (!element.startsWith(query))
                resArray.put(element);
            else
                resArray.put(newEntry);
        }

        return resArray;
    }

    /**
     * Returns [0, 1, ..., size-1]; for example, size 3 gives [0, 1, 2]. The list is backed by an
     * array, so set works but add or remove throws UnsupportedOperationException. A negative size
     * throws NegativeArraySizeException.
     */
    public static List<Integer> getIndexList(int size) {
        Integer[] intArray = new Integer[size];

        for (int i = 0; i < size; i++) {
            intArray[i] = i;
        }

        return Arrays.asList(intArray);
    }

    /**
     * When nothing has been saved under INTERVAL_LOOP_KEY, the default is 60 * 60 * 1000 =
     * 3,600,000 ms, which is one hour.
     */
    public static long getLoopInterval(SharedPreferences prefs) {
        long interval = 60 * 60 * 1000;

        interval = prefs.getLong("INTERVAL_LOOP_KEY", interval);

        return interval;
    }

    /**
     * Writes synchronously with commit, so getLoopInterval on the same preferences sees the new
     * value as soon as this returns.
     */
    public static void saveLoopInterval(SharedPreferences prefs, long interval) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("INTERVAL_LOOP_KEY", interval);
        editor.commit();
    }

    /**
     * Stores value as given, without parsing it; the other favorites methods later parse it as a
     * JSON array.
     */
    public static void saveFavoritesJson(Context context, String value) {

        SharedPreferences pref = context.getSharedPreferences("Favorites", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Favorites_key", value);
        editor.commit();
    }

    /**
     * Works on whatever preferences it is given and reads "Favorites_key" from them. If either
     * index is out of range, JSONArray.get throws before anything is put. The exception is printed
     * and the list is written back unchanged.
     */
    public static void swapFavorites(SharedPreferences pref, int pos1, int pos2) {

        JSONArray jsonArray = null;
        String value = pref.getString("Favorites_key", null);

        if (value != null && !value.equals("")) {
            try {
                jsonArray = new JSONArray(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                String temp = (String) jsonArray.get(pos1);
                jsonArray.put(pos1, jsonArray.get(pos2));
                jsonArray.put(pos2, temp);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("Favorites_key", jsonArray.toString());
            editor.commit();
        }
    }

    /**
     * Reads the whole file with the platform default charset and returns it, or returns null on
     * any IOException.
     */
    public static String readTextFile(File file) {
        StringBuffer sBuffer = new StringBuffer();
        Reader is = null;

        try {
            // Decoded as a stream, so a character split between two reads stays whole.
            is = new InputStreamReader(new FileInputStream(file));
            char[] buffer = new char[1024];
            int len;

            while ((len = is.read(buffer)) != -1) {
                sBuffer.append(buffer, 0, len);
            }
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String musicListString = sBuffer.toString();

        return musicListString;
    }

    /**
     * Takes the same steps and gives the same result as readTextFile.
     */
    public static String readFileToString(File file) {
        StringBuffer sBuffer = new StringBuffer();
        Reader is = null;

        try {
            // Decoded as a stream, so a character split between two reads stays whole.
            is = new InputStreamReader(new FileInputStream(file));
            char[] buffer = new char[1024];
            int len;

            while ((len = is.read(buffer)) != -1) {
                sBuffer.append(buffer, 0, len);
            }
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        String musicListString = sBuffer.toString();

        return musicListString;
    }

    /**
     * From Android 10 the stream comes straight from the content resolver. Earlier versions
     * resolve a file path through getRealPathFromUri and open that file. copyStream closes the
     * stream in both cases.
     */
    public static void copyUriToFile(Uri src, File dst, Context context) throws IOException {

        InputStream is;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) // Android 10 (API 29) and later
            is = context.getContentResolver().openInputStream(src);
        else {
            File srcFile = new File(getRealPathFromUri(context.getContentResolver(), src));
            is = new FileInputStream(srcFile);
        }

        copyStream(is, dst);
    }

    public static String getImgurUrl(String wallpaperUrl) {
        return "https://i.imgur.com/" + wallpaperUrl;
    }

    /**
     * Considers only unlocked favorites, because getEnabledWallpapers filters out locked ones, and
     * keeps them in stored order.
     */
    public static List<WallpaperItem> getFavoritesByChecked(SharedPreferences settings, boolean isAnimatedChecked) {

        List<WallpaperItem> animatedList = new ArrayList<>();

        List<WallpaperItem> itemList = getEnabledWallpapers(settings);

        for (WallpaperItem currItem : itemList) {
            if (currItem.isAnimated() == isAnimatedChecked)
                animatedList.add(currItem);
        }

        return animatedList;
    }

    /**
     * Returns true as soon as both an animated and a still unlocked favorite have been seen. An
     * empty list gives false.
     */
    public static boolean hasBothCheckedStates(SharedPreferences settings) {
        List<WallpaperItem> itemList = getEnabledWallpapers(settings);

        boolean existsAnimated = false;
        boolean existsStill = false;

        for (WallpaperItem currItem : itemList) {
            if (currItem.isAnimated())
                existsAnimated = true;
            else
                existsStill = true;

            if (existsAnimated && existsStill)
                return true;
        }

        return false;
    }

    /**
     * Returns null when nothing is stored or the string is not a JSON array. Each entry is split
     * at "|": the part before it is the URL, and a second part of exactly "f" marks the item
     * locked. So "abc.jpg|f" gives a locked item for "abc.jpg", while "abc.jpg|t" and "abc.jpg"
     * keep the constructor's default state.
     */
    public static WallpaperItem[] getFavoriteWallpapers(SharedPreferences settings) {

        WallpaperItem[] wpsArray = null;

        String str = settings.getString("Favorites_key", null);
        if (str == null || str.equals("")) {
            wpsArray = null;
        } else {
            JSONArray jsonArray = null;

            try {
                jsonArray = new JSONArray(str);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            wpsArray = new WallpaperItem[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {

                try {
                    String currUrl = jsonArray.getString(i);

                    String[] splitUrl = currUrl.split("\\|");

                    wpsArray[i] = new WallpaperItem(splitUrl[0]);

                    if (splitUrl.length > 1) {
                        if (splitUrl[1].equals("f"))
                            wpsArray[i].setUnlocked(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return wpsArray;
    }

    /**
     * Flags live in the "my_prefs" file, and this method can only set them to true. commit writes
     * the flag before the method returns.
     */
    public static void setPrefEnabled(Context context, String prefName) {

        SharedPreferences pref = context.getSharedPreferences("my_prefs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(prefName, true);
        editor.commit();
    }

    /**
     * A flag that was never set reads as false.
     */
    public static boolean isPrefEnabled(Context context, String prefName) {

        SharedPreferences pref = context.getSharedPreferences("my_prefs", Activity.MODE_PRIVATE);

        return pref.getBoolean(prefName, false);
    }

    /**
     * Never returns null: when no favorites are stored, it returns an empty list.
     */
    public static List<WallpaperItem> getEnabledWallpapers(SharedPreferences settings) {

        WallpaperItem[] wps = getFavoriteWallpapers(settings);

        List<WallpaperItem> enabledWallpapers = new ArrayList<WallpaperItem>();

        if (wps == null) {
            return enabledWallpapers;
        }

        for (WallpaperItem currWallpaper : wps) {
            if (currWallpaper.isUnlocked())
                enabledWallpapers.add(currWallpaper);
        }

        return enabledWallpapers;
    }

    /**
     * Returns the raw stored string, or "" when none is stored. This is the same form
     * saveFavoritesJson accepts.
     */
    public static String getFavoritesJson(Context context) {

        SharedPreferences pref = context.getSharedPreferences("Favorites", Activity.MODE_PRIVATE);
        return pref.getString("Favorites_key", "");
    }

    /**
     * Saves the GIF link and speed with apply, which updates the in-memory preferences at once. It
     * then asks the system live wallpaper screen to show GIFWallpaperService, and the outcome
     * arrives in the activity's onActivityResult with request code 553.
     */
    public static void setGifWallpaper(AppCompatActivity activity, String url, float speed) {

        SharedPreferences.Editor editor = activity.getSharedPreferences("WALLOOP_WALLPAPERS_PREFS", Context.MODE_PRIVATE).edit();
        editor.putString("GIF_ID", url).putFloat("GIF_SPEED", speed).apply();

        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, GIFWallpaperService.class));
        intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
        activity.startActivityForResult(intent, 553);
    }

    public static String getVideoUrl(String wallpaperUrl) {
        return WallpaperUtils.getImgurUrl(wallpaperUrl).replace(".jpg", ".mp4")
                .replace(".png", ".mp4").replace(".jpeg", ".mp4").replace(".gif", ".mp4");
    }

    /**
     * Creates the downloadLock folder in internal storage if needed, but not the file itself. The
     * returned path is the same on every call.
     */
    public static File getLockscreenVideoFile(Context context) {
        File wallFolder = new File(context.getFilesDir(), "downloadLock");

        if(!wallFolder.exists())
            wallFolder.mkdir();

        return new File(wallFolder,"lockscreen.mp4");
    }

    public static String getFilePath(File file) {
        return file.getAbsolutePath();
    }

    /**
     * Sets the headline, body and call to action without null checks, so every asset view must
     * already be registered on adView.
     */
    public static void populateNativeAdView(UnifiedNativeAd nativeAd,
                                     UnifiedNativeAdView adView) {
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon, star rating or advertiser is hidden with INVISIBLE, which keeps its
        // space in the layout. A missing price or store uses GONE, which collapses it.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }
}
