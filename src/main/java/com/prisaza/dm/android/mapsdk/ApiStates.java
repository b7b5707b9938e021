package com.prisaza.dm.android.mapsdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the error codes that the renderer hands to LoadDelegate.onFailLoad.
 */
public final class ApiStates {

    private ApiStates() {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface API_State {
    }
}
