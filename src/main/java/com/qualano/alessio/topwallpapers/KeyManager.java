/*
 * Keeps a key balance and per-wallpaper lock flags in the "KEYS" shared preferences. The balance
 * is stored under "NUM_KEYS" and reads as 999 when nothing is stored, while each lock flag is
 * keyed by the wallpaper's path. addKeys and spendKeys read the balance, save the new value and
 * then notify the optional listener. canAfford compares the balance with a Category's price.
 */
package com.qualano.alessio.topwallpapers;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualano.alessio.topwallpapers.model.Category;
import com.qualano.alessio.topwallpapers.model.WallpaperItem;
import com.qualano.alessio.topwallpapers.urls.FileUtils;

public class KeyManager {

    private Context context;
    private int defaultKeys = 999;
    private KeyListener listener;

    public KeyManager(Context context) {
        this.context = context;
    }

    private void saveKeys(int num) {
        SharedPreferences manager = context.getSharedPreferences("KEYS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = manager.edit();
        editor.putInt("NUM_KEYS", num);
        editor.commit();
    }

    public int getKeys(){
        SharedPreferences manager = context.getSharedPreferences("KEYS", Context.MODE_PRIVATE);

        // Falls back to defaultKeys, so a fresh install reads 999 keys.
        return manager.getInt("NUM_KEYS", defaultKeys);
    }

    public void addKeys(int num){
        int keys = getKeys();
        keys+=num;

        saveKeys(keys);
        if (listener !=null) listener.onKeysChanged(keys);
    }

    public void setListener(KeyListener listener) {
        this.listener = listener;
    }

    public boolean canAfford(Category wallpapers) {
        int price = wallpapers.getKeys();
        int numKeys = getKeys();

        return numKeys >= price;
    }

    /**
     * True only when the app is not premium, the wallpaper is animated and its flag is absent or
     * true; after lockItem writes false for that path, this returns false.
     */
    public boolean isUnlocked(WallpaperItem wallpaper) {

        return !FileUtils.isPremium() && wallpaper.isAnimated() &&
                context.getSharedPreferences("KEYS", Context.MODE_PRIVATE).
                        getBoolean(wallpaper.getPath(), true);

    }

    public void lockItem(WallpaperItem favorite) {
        SharedPreferences manager = context.getSharedPreferences("KEYS", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = manager.edit();
        editor.putBoolean(favorite.getPath(), false);
        editor.commit();

    }

    public boolean spendKeys(int num ){

        int keys = getKeys();

        // Refuses when the balance is too small, leaving storage untouched and the listener not
        // called. Example: with 5 keys, spending 7 returns false, and spending 5 leaves 0.
        if (num > keys) return false;

        keys-=num;
        saveKeys(keys);
        if (listener !=null) listener.onKeysChanged(keys);

        return true;


    }

    public interface KeyListener{
        void onKeysChanged(int keys);
    }
}
