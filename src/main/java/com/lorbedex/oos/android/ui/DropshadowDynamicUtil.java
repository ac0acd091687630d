/*
 * Turns text into display values and applies colors to views. parseColor accepts hex codes with or
 * without alpha and returns red for anything it cannot read. colorNameToHex maps English and
 * German color names to translucent "#aarrggbb" codes, which colorByName feeds into parseColor.
 * setButtonColor recolors one layer of a button's layered state background.
 */
package com.lorbedex.oos.android.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DropshadowDynamicUtil {

    private static final Logger logger = LoggerFactory.getLogger(DropshadowDynamicUtil.class);
    /**
     * Read once, when the class loads, from the system property.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * The regex matches a literal backslash followed by n, so the typed text a\nb becomes "a", the
     * separator, then "b". Passing null throws a NullPointerException.
     */
    public static String unescapeNewlines(String text) {
        return text.replaceAll("\\\\n", LINE_SEPARATOR);
    }

    /**
     * Example: "#3399ff" loses the '#', which leaves 6 digits, so opaque alpha is added, giving
     * 0xff3399ff. "#99ee6363" has 8 digits, so it keeps alpha 0x99. A null value or non-hex text
     * returns Color.RED.
     */
    public static int parseColor(String colorValue) {
        try {
            if (colorValue == null) {
                logger.warn("null color code");
                return Color.RED;
            }
            if (colorValue.startsWith("#")) {
                colorValue = colorValue.substring(1);
            }
            long colorAsLong = Long.parseLong(colorValue, 16);
            if (colorValue.length() < 7) {
                colorAsLong |= 0xff000000L;
            }
            // Narrowing to int keeps the low 32 bits, so a color with alpha at or above 0x80
            // becomes a negative int, which is the usual Android ARGB form.
            return Long.valueOf(colorAsLong).intValue();
        } catch (Exception e) {
            logger.error("failed parsing color '" + colorValue + "'", e);
            return Color.RED;
        }
    }

    /**
     * colors layer 3 of the current state's layer drawable of the button's background.
     */
    public static void setButtonColor(View button, int buttonColor) {
        boolean enabled = button.isEnabled();
        // The current drawable of a StateListDrawable follows the view's state, so the button is
        // briefly enabled to make the enabled-state drawable the one that gets recolored. The
        // original state is restored afterwards.
        button.setEnabled(true);
        // mutate() keeps the color change from spreading to other views that share the same
        // drawable state. The casts throw ClassCastException unless the background is a
        // StateListDrawable whose current drawable is a LayerDrawable.
        LayerDrawable background = (LayerDrawable) ((StateListDrawable) button.getBackground().mutate()).getCurrent().mutate();
        // The layer list must have at least 4 layers, and layer 3 must be a GradientDrawable, or
        // this throws.
        Drawable drawable = background.getDrawable(3).mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
        gradientDrawable.setColor(buttonColor);
        button.setEnabled(enabled);
    }

    public static void setButtonColorFromString(View button, String colorCode) {
        int buttonColor = parseColor(colorCode);
        setButtonColor(button, buttonColor);
    }

    /**
     * The color for an English or German color name or a "#rrggbb" code, as colorNameToHex and
     * parseColor give it; an unknown name gives red.
     */
    public static int colorByName(String namedColor) {
        return parseColor(colorNameToHex(namedColor));
    }

    /**
     * The same color with its red, green and blue parts darkened to 80%; alpha is kept.
     */
    public static int dimmed(int color) {
        // Integer division truncates, so a channel of 255 becomes 204, 200 becomes 160, and 1
        // becomes 0.
        return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
                Color.blue(color) * 4 / 5);
    }

    /**
     * Returns null for a null or unknown name; parseColor then logs it and uses red.
     */
    public static String colorNameToHex(String namedColor) {
        if (namedColor == null) {
            return null;
        }
        // Only 7-character "#rrggbb" codes pass through unchanged. An 8-digit "#aarrggbb" code
        // goes through the name lookup instead and returns null.
        if (namedColor.length() == 7 && namedColor.charAt(0) == '#') { // no guesswork for canonized colors
            return namedColor;
        }
        namedColor = namedColor.trim().toLowerCase();
        switch (namedColor) {

            case "weiss":
            case "weiß":
            case "white":
                return "#99ffffff";

            case "grau":
            case "gray":
            case "grey":
                return "#99aaaaaa";

            case "schwarz":
            case "black":
                return "#99000000";

            case "rot":
            case "red":
                return "#99ee6363";

            case "karmesin":
            case "crimson":
                return "#99ff3333";

            case "blue":
            case "blau":
                return "#993399ff";

            case "marine":
                return "#99297fb8";

            case "grün":
            case "green":
                return "#992dcc70";

            case "mint":
                return "#9930f291";

            case "gelb":
            case "yellow":
                // Yellow is the only name mapped to full opacity; the other names use alpha 0x99.
                return "#ffffff00";

            case "ocher":
            case "ocker":
                return "#99e77e23";

            case "orange":
                return "#99ff9933";

            default:
                return null;
        }
    }
}
