package com.selbero.azimov.view;

import android.content.Context;

import app.util.CustomFontManager;

/**
 * Azimov registered text view
 */
public class AzimovRegisteredTextView extends androidx.appcompat.widget.AppCompatRadioButton {

    /**
     * Constructor
     *
     * @param context the context
     */
    public AzimovRegisteredTextView(Context context) {
        super(context);
        register(context);
    }

    /**
     * Register
     *
     * @param context the context
     */
    private void register(Context context) {
        // The font manager is skipped in the layout editor preview.
        if (!isInEditMode()) {
            CustomFontManager.getInstance(context).applyDefaultFont(this);
        }
    }

}
