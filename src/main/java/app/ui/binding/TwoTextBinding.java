/*
 * Binds a LinearLayout that holds two AzimovTextViews. inflate creates the two-text layout and
 * passes it to bind. bind casts the root, finds the first and second text views by ID, and throws
 * a NullPointerException naming whichever one is missing first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selbero.azimov.view.AzimovTextView;

import app.schedule.ViewIds;
import app.schedule.AppLayouts;

public final class TwoTextBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final AzimovTextView firstTextView;

  public final AzimovTextView secondTextView;

  /**
   * twoTextRoot is the same object as rootView and is not kept.
   */
  private TwoTextBinding(@NonNull final LinearLayout rootView,
      @NonNull final LinearLayout twoTextRoot,
      @NonNull final AzimovTextView firstTextView, @NonNull final AzimovTextView secondTextView) {
    this.rootView = rootView;
    this.firstTextView = firstTextView;
    this.secondTextView = secondTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Detached inflation; the view is added to parent afterwards if attachToParent asks for it.
    final View root = inflater.inflate(AppLayouts.twoTextItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoTextBinding bind(@NonNull View rootView) {
    // Casting before any lookup means a root of the wrong type fails with ClassCastException
    // before any missing view is reported.
    LinearLayout twoTextRoot = (LinearLayout) rootView;

    int id;
    // id tracks the current lookup, so a break carries the missing view's ID to the message.
    missingId: {
      id = ViewIds.firstTextView;
      final AzimovTextView firstTextView = ViewBindings.findChildViewById(rootView, id);
      if (firstTextView == null) {
        break missingId;
      }

      id = ViewIds.secondTextView;
      final AzimovTextView secondTextView = ViewBindings.findChildViewById(rootView, id);
      if (secondTextView == null) {
        break missingId;
      }

      return new TwoTextBinding((LinearLayout) rootView, twoTextRoot, firstTextView, secondTextView);
    }

    // The message carries the resource name of the first text view that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
