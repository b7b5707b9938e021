package com.pritelor.screen.intro;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.Intro;

import app.intro.IntroFragment;

/**
 * Shows the start-up intro pages; IntroFragment finishes it with result 342 once the user is
 * through them.
 */
public class LoaderIntroActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, IntroFragment.newInstance(Intro.Placement.STARTUP))
                    .commit();
        }
    }
}
