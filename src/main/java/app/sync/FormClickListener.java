/*
 * Holds six public final references fixed at construction and adds no logic: each click passes
 * them, with the clicked view last, to the static LoginFragment.forwardSubmit.
 */
package app.sync;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.ui.details.BooleanCallback;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Forwards clicks with the captured form state to LoginFragment.forwardSubmit, so the handler
 * receives both inputs and the callback along with the clicked view.
 */
public final class FormClickListener implements View.OnClickListener {
    public final LoginFragment loginFragment;

    public final FragmentActivity activity;

    public final View formView;

    public final TextInputLayout firstInputLayout;

    public final TextInputLayout secondInputLayout;

    public final BooleanCallback callback;

    /**
     * toLayout becomes firstInputLayout and textInputLayout becomes secondInputLayout.
     * forwardSubmit receives them in that order, so swapping these arguments swaps the two inputs.
     */
    public FormClickListener(LoginFragment loginFragment, FragmentActivity fragmentActivity, View view, TextInputLayout toLayout, TextInputLayout textInputLayout, BooleanCallback booleanCallback) {
        this.loginFragment = loginFragment;
        this.activity = fragmentActivity;
        this.formView = view;
        this.firstInputLayout = toLayout;
        this.secondInputLayout = textInputLayout;
        this.callback = booleanCallback;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed after and apart from formView, so both reach the handler even
        // when they are the same view.
        LoginFragment.forwardSubmit(this.loginFragment, this.activity, this.formView, this.firstInputLayout, this.secondInputLayout, this.callback, view);
    }
}
