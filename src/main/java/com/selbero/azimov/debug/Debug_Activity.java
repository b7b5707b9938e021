/*
 * Shows a fragment-capable screen that only inflates the activity_debug layout, with no logic of
 * its own.
 */
package com.selbero.azimov.debug;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.res2.LayoutRes;

public class Debug_Activity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_debug);
    }

}
