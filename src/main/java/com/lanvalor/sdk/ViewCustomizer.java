/*
 * Sets text, colors, size and gravity on one view, failing fast on a bad value or a wrong view
 * type.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Applies a placement's "ym:" properties to one view.
 */
public class ViewCustomizer {

    /**
     * Text properties need a TextView. ym:text_size is in dp, ym:gravity names a Gravity constant;
     * unknown properties are logged and ignored.
     */
    public static void customize(View view, HashMap<String, String> properties, float density,
                                 Context appContext) throws NoSuchFieldException, IllegalAccessException {
        // Applied in HashMap order; a throw stops the loop with earlier properties already set.
        for (Map.Entry<String, String> property : properties.entrySet()) {
            String value = property.getValue();
            switch (property.getKey()) {
                // On anything but a TextView the cast throws ClassCastException.
                case "ym:text":
                    ((TextView) view).setText(value);
                    break;
                // parseColor takes #RRGGBB, #AARRGGBB or a color name, else throws
                // IllegalArgumentException.
                case "ym:text_color":
                    ((TextView) view).setTextColor(Color.parseColor(value));
                    break;
                case "ym:background_color":
                    view.setBackgroundColor(Color.parseColor(value));
                    break;
                // "12" at density 3 sets 36 pixels.
                case "ym:text_size":
                    ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(value) * density);
                    break;
                // "center" becomes CENTER and is read as a static Gravity field; Locale.US keeps
                // the upper-casing the same on every device, and an unknown name throws
                // NoSuchFieldException.
                case "ym:gravity":
                    ((TextView) view).setGravity(Gravity.class.getField(value.toUpperCase(Locale.US)).getInt(null));
                    break;
                default:
                    YMLogger.i("ymsdk", "Ignoring unknown property " + property.getKey() + "=" + value);
            }
        }
    }
}
