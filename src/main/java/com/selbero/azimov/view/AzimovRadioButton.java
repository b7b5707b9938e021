package com.selbero.azimov.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.util.CustomFontManager;

/**
 * Radio button that applies the app's default font outside the layout editor (the survey's
 * single-select options).
 */
public class AzimovRadioButton extends AppCompatRadioButton {

    public AzimovRadioButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            CustomFontManager.getInstance(context).applyDefaultFont(this);
        }
    }
}
