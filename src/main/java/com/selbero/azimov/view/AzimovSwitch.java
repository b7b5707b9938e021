/*
 * SwitchCompat, inflated from XML, that applies the app's default font through CustomFontManager
 * except when isInEditMode is true.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import app.util.CustomFontManager;

public class AzimovSwitch extends SwitchCompat {

    public AzimovSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies(context);
    }

    private void injectDependencies(Context context) {
        if (!isInEditMode()) {
            CustomFontManager.getInstance(context).applyDefaultFont(this);
        }
    }
}
