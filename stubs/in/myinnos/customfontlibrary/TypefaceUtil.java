// Stand-in for the custom-font library's TypefaceUtil: loads a font from assets and puts it in
// place of the Typeface static field of the given name; a name with no such Typeface field (or a
// missing font) is logged and ignored.
package in.myinnos.customfontlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {

    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            Field field = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            field.setAccessible(true);
            field.set(null, customFont);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride, e);
        }
    }
}
