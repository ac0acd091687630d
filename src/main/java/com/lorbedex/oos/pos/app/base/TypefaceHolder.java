package com.lorbedex.oos.pos.app.base;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the app's typefaces to views: the regular one by default, the bold one for emphasised
 * texts and buttons.
 */
public final class TypefaceHolder {

    public enum Typefaces {
        Regular(Typeface.DEFAULT),
        Bold(Typeface.DEFAULT_BOLD);

        private final Typeface typeface;

        Typefaces(Typeface typeface) {
            this.typeface = typeface;
        }

        public Typeface getTypeface() {
            return typeface;
        }
    }

    private TypefaceHolder() {
    }

    public static void setTypeface(TextView view, Typefaces typeface) {
        view.setTypeface(typeface.getTypeface());
    }

    public static void applyTypeface(TextView view, Typefaces typeface) {
        setTypeface(view, typeface);
    }

    /**
     * Gives each view the regular typeface.
     */
    public static void applyTypeface(TextView... views) {
        for (TextView view : views) {
            setTypeface(view, Typefaces.Regular);
        }
    }

    /**
     * Gives each view the bold typeface.
     */
    public static void applyEmphasisTypeface(TextView... views) {
        for (TextView view : views) {
            setTypeface(view, Typefaces.Bold);
        }
    }
}
