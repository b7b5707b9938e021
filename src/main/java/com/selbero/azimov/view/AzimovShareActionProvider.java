/*
 * ShareActionProvider that builds the standard chooser view and swaps its overflow button icon for
 * the app's share drawable.
 */
package com.selbero.azimov.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActivityChooserView;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.ContextCompat;

import app.res2.ResIdsSecond;

public class AzimovShareActionProvider extends ShareActionProvider {

    public AzimovShareActionProvider(Context context) {
        super(context);
    }

    /**
     * RestrictedApi is suppressed because ActivityChooserView and its setter are library-internal;
     * the cast relies on the base method returning that type.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateActionView() {
        ActivityChooserView chooserView = (ActivityChooserView) super.onCreateActionView();

        // Setting icon
        chooserView.setExpandActivityOverflowButtonDrawable(ContextCompat.getDrawable(getContext(), ResIdsSecond.ic_share_overflow));
        return chooserView;
    }
}
