package apli.tv.yabadoo.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontOverrider {

    /**
     * Returns the loaded typeface, or null if loading threw. Every exception is only logged, so if
     * the field replacement fails the loaded typeface is still returned.
     */
    public static Typeface overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets, boolean useMonoSpacedFont)
    {
        Typeface customFontTypeface = null;

        try
        {
            if (useMonoSpacedFont) // use the system monospaced font instead of an asset
            {
                customFontTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
            }
            else
            {
                customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);  // load our font
            }

            // get the static field with the given name in the class 'Typeface'
            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);

            // if it's not accessible then make it accessible
            defaultFontTypefaceField.setAccessible(true);

            // Register new font
            defaultFontTypefaceField.set(null, customFontTypeface);  // overwrite the old font with the loaded one
        }
        catch (Exception ex)
        {
            Log.v("overrideFont Ex: " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride, "" + ex.getMessage());
        }

        return customFontTypeface;
    }

}
