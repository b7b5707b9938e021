package com.selbero.azimov.view;

import android.content.Context;

/**
 * The radio button of a survey question's options: the app's radio button with its default font.
 */
public class CustomRadioButton extends AzimovRadioButton {

    public CustomRadioButton(Context context) {
        super(context);
    }
}
