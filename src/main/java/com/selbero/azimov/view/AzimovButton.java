/*
 * Button that applies the app's default custom font through CustomFontManager from each
 * constructor, except in the layout editor where isInEditMode is true.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.util.CustomFontManager;

public class AzimovButton extends AppCompatButton {

    public AzimovButton(Context context) {
        super(context);
        injectDependencies(context);
    }

    private void injectDependencies(Context context) {
        if (!isInEditMode()) {
            CustomFontManager.getInstance(context).applyDefaultFont(this);
        }
    }

    public AzimovButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies(context);
    }

    public AzimovButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        injectDependencies(context);
    }

    /**
     * The given Typeface is set first and the default font step runs after it, so whatever
     * applyDefaultFont changes comes last.
     */
    public AzimovButton(Context context, Typeface tf) {
        super(context);
        setTypeface(tf);
        injectDependencies(context);
    }

}
