/*
 * Keeps the lock screen settings in one private SharedPreferences file: an enabled flag, a
 * pattern-enabled flag and the pattern as a JSON string. savePattern stores each dot as a [row,
 * column] pair in drawing order and switches the pattern on. checkPattern reads that string back
 * and compares an entered dot list with it. Both flags read as false until they are written. Every
 * write uses apply, so later reads in the same process see the new value at once while the disk
 * write happens in the background.
 */
package com.qualano.alessio.topwallpapers.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LockScreenPrefs {

    public static void setLockScreenEnabled(Context context, boolean b){
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.background.haloinc.LOCKSCREEN_PREFERENCE_FILE_KEY",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_lockscreen_enabled",b);
        editor.apply();
    }

    public static boolean isLockScreenEnabled(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.background.haloinc.LOCKSCREEN_PREFERENCE_FILE_KEY",Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_lockscreen_enabled",false);
    }

    /**
     * Example: with [[0,0],[0,1],[1,1]] stored, entering (0,0),(0,1),(1,1) passes the length check
     * and every pair, so the result is true. Entering (0,0),(1,1) fails on length, 2 against 3.
     * The same three dots in reverse order fail at index 0, because order counts.
     */
    public static boolean checkPattern(Context context, List<PatternLockView.Dot> list){
        if(!isPatternEnabled(context)){
            return true;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.background.haloinc.LOCKSCREEN_PREFERENCE_FILE_KEY",Context.MODE_PRIVATE);
        String SAVED_PATTERN = sharedPreferences.getString("STRING_PATTERN",null);
        if(SAVED_PATTERN!=null && !SAVED_PATTERN.isEmpty()){
            try {
                JSONArray savedJsonArray = new JSONArray(SAVED_PATTERN);
                // Comparing the lengths first keeps list.get(i) inside the list in the loop below.
                if(savedJsonArray.length()!=list.size()){
                    return false;
                }else{
                    for(int i=0; i<savedJsonArray.length(); i++){
                        JSONArray item = (JSONArray) savedJsonArray.get(i);
                        // Index 0 holds the row and index 1 the column, the same order savePattern
                        // writes. Swapping either side would make every stored pattern fail.
                        if(((Integer) item.get(0)).intValue() !=list.get(i).getRow() || ((Integer) item.get(1)).intValue() != list.get(i).getColumn()){
                            return false;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static void savePattern(Context context, List<PatternLockView.Dot> list){
        // The flag is set before the pattern is written. An empty list is stored as [], which only
        // an empty entered list then matches.
        setPatternEnabled(context,true);
        JSONArray jsonArray = new JSONArray();
        for(PatternLockView.Dot dot : list){
            JSONArray innerJsonArray = new JSONArray();
            innerJsonArray.put(dot.getRow());
            innerJsonArray.put(dot.getColumn());
            jsonArray.put(innerJsonArray);
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.background.haloinc.LOCKSCREEN_PREFERENCE_FILE_KEY",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("STRING_PATTERN",jsonArray.toString());
        editor.apply();
    }

    /**
     * Turning the pattern off leaves the stored JSON in place; checkPattern simply stops comparing
     * against it.
     */
    public static void setPatternEnabled(Context context, boolean isEnabled){
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.background.haloinc.LOCKSCREEN_PREFERENCE_FILE_KEY",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_pattern_enabled",isEnabled);
        editor.apply();
    }

    public static boolean isPatternEnabled(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.background.haloinc.LOCKSCREEN_PREFERENCE_FILE_KEY",Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("is_pattern_enabled",false);
    }

}
