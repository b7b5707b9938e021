/*
 * EditText that applies the app's default font only outside edit mode and only when
 * AppConfig.isEditTextCustomFontUsed() returns true.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.config.AppConfig;
import app.util.CustomFontManager;

public class AzimovEditText extends AppCompatEditText {

    public AzimovEditText(Context context) {
        super(context);
        injectDependencies(context);
    }

    /**
     * Both checks run once at construction, so a later config change leaves existing fields as
     * they are.
     */
    private void injectDependencies(Context context) {
        if (!isInEditMode() && AppConfig.isEditTextCustomFontUsed()) {
            CustomFontManager.getInstance(context).applyDefaultFont(this);
        }
    }

    public AzimovEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies(context);
    }
}
