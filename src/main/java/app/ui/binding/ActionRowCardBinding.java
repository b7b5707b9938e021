/*
 * Gives typed access to the card variant of the action row: a MaterialCardView root with an
 * ActionViewRow plus title and subtitle TextViews. bind checks the three children in order and
 * reports the first absent one by its resource name in a NullPointerException. inflate uses the
 * card layout and then defers to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.actions.integration.view.ActionViewRow;
import com.google.android.material.card.MaterialCardView;

import app.schedule.ViewIds;
import app.schedule.AppLayouts;

public final class ActionRowCardBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final ActionViewRow actionRow;

  public final TextView titleView;

  public final TextView subtitleView;

  private ActionRowCardBinding(@NonNull final MaterialCardView rootView,
      @NonNull final ActionViewRow actionRow, @NonNull final TextView titleView,
      @NonNull final TextView subtitleView) {
    this.rootView = rootView;
    this.actionRow = actionRow;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionRowCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; adding the view is a separate step, done
    // only when attachToParent is true.
    final View root = inflater.inflate(AppLayouts.actionRowCardItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionRowCardBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the throw, and id still holds the ID that was not found.
    missingId: {
      id = ViewIds.actionRow;
      final ActionViewRow actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = ViewIds.titleView;
      final TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ViewIds.actionSubtitleView;
      final TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // A root of any type other than MaterialCardView fails at this cast, after all three lookups
      // have succeeded.
      return new ActionRowCardBinding((MaterialCardView) rootView, actionRow, titleView, subtitleView);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
