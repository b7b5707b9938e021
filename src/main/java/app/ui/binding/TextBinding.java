/*
 * Wraps a layout whose root is a single AzimovTextView. bind casts that root and exposes it both
 * as getRoot and as textView, with no ID lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.selbero.azimov.view.AzimovTextView;

import app.schedule.AppLayouts;

public final class TextBinding implements ViewBinding {
  private final AzimovTextView rootView;

  public final AzimovTextView textView;

  private TextBinding(@NonNull final AzimovTextView rootView,
      @NonNull final AzimovTextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public AzimovTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached and added to parent only when attachToParent is true.
    final View root = inflater.inflate(AppLayouts.textItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextBinding bind(@NonNull View rootView) {
    // Guards against a null root passed in from Java despite the annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an AzimovTextView fails here with ClassCastException.
    AzimovTextView textView = (AzimovTextView) rootView;

    return new TextBinding((AzimovTextView) rootView, textView);
  }
}
