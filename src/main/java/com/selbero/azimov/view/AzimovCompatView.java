package com.selbero.azimov.view;

import android.content.Context;

/**
 * Compat view
 */
public class AzimovCompatView extends androidx.appcompat.widget.AppCompatImageButton {

    /**
     * Constructor
     *
     * @param context the context
     */
    public AzimovCompatView(Context context) {
        super(context);
    }

}
