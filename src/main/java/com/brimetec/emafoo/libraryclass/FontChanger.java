package com.brimetec.emafoo.libraryclass;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets one font from the app's assets on every TextView (buttons and edit texts included) inside
 * a view tree, keeping each view's bold/italic style.
 */
public class FontChanger {

    private final Typeface typeface;

    public FontChanger(AssetManager assets, String assetPath) {
        // Loaded once here and then shared by every view that replaceFonts changes.
        typeface = Typeface.createFromAsset(assets, assetPath);
    }

    public void replaceFonts(ViewGroup viewTree) {
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            // Nested groups are walked recursively, so the recursion goes as deep as the view
            // tree.
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                TextView text = (TextView) child;
                Typeface current = text.getTypeface();
                // Passing the old style keeps bold and italic. A view with no typeface yet gets
                // NORMAL.
                text.setTypeface(typeface, current == null ? Typeface.NORMAL : current.getStyle());
            }
        }
    }
}
