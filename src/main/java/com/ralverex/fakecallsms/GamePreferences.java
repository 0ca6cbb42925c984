/*
 * Keeps several app-wide flags, a count, a timestamp and the chosen theme id in one private
 * SharedPreferences file. Every save opens an editor, writes one key and commits synchronously,
 * returning commit's success flag; every restore supplies its own default for a missing key.
 * clearAll wipes the whole file at once.
 */
package com.ralverex.fakecallsms;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class GamePreferences {

    /**
     * Name of the single preferences file used by every method, so all keys live together and
     * clearAll removes all of them.
     */
    private static final String GAME_INFO = "game_info";

 
    /**
     * Stores the passed flag under is_ok_cancel_shown; commit writes synchronously and returns
     * whether it succeeded.
     */
    public static boolean saveIsShownOnCancelDialog(Context context, boolean isShown) {
        // Get the preferences
        SharedPreferences saveGamePreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // Create an editor
        SharedPreferences.Editor editor = saveGamePreferences.edit();
        // Edit the editor
        editor.putBoolean("is_ok_cancel_shown", isShown);
        // Commit the change
        return editor.commit();
    }

    // Restore the shownOnCancelDialog
    public static boolean restoreShownOnCancelDialog(Context context) {
        // Get the preferences
        SharedPreferences savedPlayerInfo = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // returns whether the cancel dialog was shown
        return savedPlayerInfo.getBoolean("is_ok_cancel_shown", false);
    }
    
    /**
     * Saves the current time as epoch milliseconds under last_played_date; restoreLastDateAdShown
     * turns it back into a Date and gives Date(0) when nothing was saved.
     */
    public static boolean saveLastDateAdShown(Context context) {
        // Get the preferences
        SharedPreferences saveGamePreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // Create an editor
        SharedPreferences.Editor editor = saveGamePreferences.edit();
        Calendar calendar = Calendar.getInstance();
		Date dt = calendar.getTime();
        // Edit the editor
        editor.putLong("last_played_date", dt.getTime());
        // Commit the change
        return editor.commit();
    }

    // Restore the last date an ad was shown
    public static Date restoreLastDateAdShown(Context context) {
        // Get the preferences
        SharedPreferences savedPlayerInfo = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // returns the saved date
        return new Date(savedPlayerInfo.getLong("last_played_date", 0));
    }
    
    
    /**
     * Stores the count exactly as given, with no incrementing here; restoreNumGameLaunch returns
     * 1, not 0, when nothing was saved.
     */
    public static boolean saveNumGameLaunch(Context context, int numLaunch) {
        // Get the preferences
        SharedPreferences saveGamePreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // Create an editor
        SharedPreferences.Editor editor = saveGamePreferences.edit();
        // Edit the editor
        editor.putInt("num_launch", numLaunch);
        // Commit the change
        return editor.commit();
    }

    // Restore the number of launches
    public static int restoreNumGameLaunch(Context context) {
        // Get the preferences
        SharedPreferences savedPlayerInfo = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // returns the launch count
        return savedPlayerInfo.getInt("num_launch", 1);
    }

    
    /**
     * Five-star flag under is_5_stars; the matching restore returns false when it is missing.
     */
    public static boolean saveIsFiveStarRating(Context context, boolean isFiveStar) {
        // Get the preferences
        SharedPreferences saveGamePreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // Create an editor
        SharedPreferences.Editor editor = saveGamePreferences.edit();
        // Edit the editor
        editor.putBoolean("is_5_stars", isFiveStar);
        // Commit the change
        return editor.commit();
    }

    // Restore the IsFiveStarRating
    public static boolean restoreIsFiveStarRating(Context context) {
        // Get the preferences
        SharedPreferences savedPlayerInfo = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // returns whether a five star rating was given
        return savedPlayerInfo.getBoolean("is_5_stars", false);
    }
    
    /**
     * Theme id under the theme key, read back by CreateFakeCallActivity.populateThemeImage.
     */
    public static boolean saveCurrentTheme(Context context, int themeId) {
        // Get the preferences
        SharedPreferences saveGamePreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // Create an editor
        SharedPreferences.Editor editor = saveGamePreferences.edit();
        // Edit the editor
        editor.putInt("theme", themeId);
        // Commit the change
        return editor.commit();
    }
    
    /**
     * Defaults to 1 when no theme was saved, which matches the first theme preview.
     */
    public static int restoreCurrentTheme(Context context) {
        // Get the preferences
        SharedPreferences savedPlayerInfo = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // returns the current theme id
        return savedPlayerInfo.getInt("theme", 1);
    }

    /**
     * Clears every key in the file, including the theme, launch count and flags;
     * commit's result is ignored.
     */
    public static void clearAll(Context context) {
        // Get the preferences
        SharedPreferences saveGamePreferences = context.getSharedPreferences(GAME_INFO, Context.MODE_PRIVATE);
        // Create an editor
        SharedPreferences.Editor editor = saveGamePreferences.edit();
        // Clear the preferences
        editor.clear();
        // Commit the changes
        editor.commit();
    }

}
