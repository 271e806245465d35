/*
 * A TextView that sets a bundled asset font in every constructor, loading each font file from
 * assets once and reusing it through a static cache shared by all instances.
 */
package com.quasara.point.splashscreen;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

public class RegularFontTextView extends TextView {

    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    public RegularFontTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public RegularFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public RegularFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    /**
     * Returns the cached typeface or creates it from assets; on failure it returns null without
     * caching, so the next call tries the asset again, and setTypeface then receives null.
     */
    private static Typeface loadTypeface(String fontName, Context context) {
        Typeface typeface = fontCache.get(fontName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(fontName, typeface);
        }
        return typeface;
    }

    private void applyFont(Context context) {
        String regularTypeFont = "fonts/NanumSquareRegular.ttf";
        setTypeface(loadTypeface(regularTypeFont, context));
    }
}
