/*
 * Reads the user's colour scheme from the default shared preferences and maps it either to an
 * activity style or to a font colour name. Both mappers call getCurrentTheme, which yields
 * "LightTheme" when nothing is stored, so an unset preference behaves as the light scheme.
 */
package torvedor.psalms;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class ThemeManager
{
    // Preference key to save theme.
    public static final String KEY_GENERAL_THEME = "pref_colourscheme";
    private static final String LOGTAG = "ThemeManager";
    
    static String getCurrentTheme(Context context)
    {
        String themeClassic = "LightTheme";

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the stored string as is; a value other than the two theme names passes through
        // unchanged.
        return sharedPreferences.getString(KEY_GENERAL_THEME,themeClassic);
    }
    
    static void setActivityTheme(Context context)
    {
        final String themeClassic = "LightTheme";
        final String themeBlack   = "DarkTheme";

        String preferenceTheme = getCurrentTheme(context);
        
        // An unrecognised value matches no case and leaves the context's theme as it was.
        switch (preferenceTheme){
            case themeClassic:
                context.setTheme(R.style.LightTheme);
                break;
            case themeBlack:
                context.setTheme(R.style.DarkTheme);
                break;
        }
        Log.d(LOGTAG, "ThemeManager sets theme to: " + preferenceTheme);
    }

    static String getCurrentFontColour(Context context)
    {
        final String themeClassic = "LightTheme";
        final String themeBlack   = "DarkTheme";

        String currentTheme = getCurrentTheme(context);
        // Acts as the fallback, so any value other than the two names yields "white".
        String fontColour = "white";

        switch (currentTheme){
            case themeClassic:
                fontColour = "black";
                break;
            case themeBlack:
                fontColour = "white";
                break;
        }

        return fontColour;
    }
}
