/*
 * CheckBox that applies the app's default font through CustomFontManager from both constructors.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.util.CustomFontManager;

public class AzimovCheckBox extends AppCompatCheckBox {

    public AzimovCheckBox(Context context) {
        super(context);
        injectDependencies(context);
    }

    /**
     * Skipped when isInEditMode is true, as in design-time layout previews.
     */
    private void injectDependencies(Context context) {
        if (!isInEditMode()) {
            CustomFontManager.getInstance(context).applyDefaultFont(this);
        }
    }

    public AzimovCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies(context);
    }
}
