/*
 * ImageView whose setImageResource catches OutOfMemoryError instead of letting it crash the
 * caller.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.AppLog;

public class AzimovImageView extends AppCompatImageView {

    public AzimovImageView(Context context) {
        super(context);
    }

    /**
     * On that error it requests a garbage collection and logs; no exception reaches the caller,
     * who cannot tell that the image failed to load.
     */
    @Override
    public void setImageResource(int resId) {
        try {
            super.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            System.gc();
            AppLog.debugWithError("AzimovImageView", "OutOfMemoryError", e);
        }
    }

    public AzimovImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
