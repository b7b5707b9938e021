/*
 * Registration with EventBus follows window attachment: it registers before the base
 * onAttachedToWindow and unregisters before the base onDetachedFromWindow, so scroll events are
 * handled only while attached.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

import io.Subscribe;
import app.bus.EventBus;
import events.ScrollEvent;

/**
 * Map view that lays itself out again whenever a scroll event is posted.
 */
public class AzimovMapView extends MapView {

    public AzimovMapView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onAttachedToWindow() {
        EventBus.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Any ScrollEvent triggers requestLayout; the event's fields are not read.
     */
    @Subscribe
    public void onScrollChanged(ScrollEvent event) {
        requestLayout();
    }

}
