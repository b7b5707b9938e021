/*
 * Binds the action row layout to typed fields: a MaterialCardView root holding an ActionViewRow
 * and two TextViews. inflate builds the layout and hands it to bind. bind looks up each child by
 * ID and throws a NullPointerException naming the first one it cannot find.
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

public final class ActionRowBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final ActionViewRow actionRow;

  public final TextView titleView;

  public final TextView subtitleView;

  private ActionRowBinding(@NonNull final MaterialCardView rootView,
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
  public static ActionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still takes layout parameters from parent; the view is
    // only added when asked, and that case needs a non-null parent.
    final View root = inflater.inflate(AppLayouts.actionRowItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionRowBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID being looked up, so breaking out of the block leaves the missing
    // view's ID for the message below.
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

      // Looked up last, so if two views are absent, the message names the earlier one.
      id = ViewIds.actionSubtitleView;
      final TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // The root itself is cast, so a root that is not a MaterialCardView throws
      // ClassCastException.
      return new ActionRowBinding((MaterialCardView) rootView, actionRow, titleView, subtitleView);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
