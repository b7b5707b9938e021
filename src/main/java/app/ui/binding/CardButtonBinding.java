/*
 * Binds a card layout that holds a play button and two text views. inflate creates the view from
 * the card button layout and passes it to bind. bind finds the MaterialButton, title and subtitle
 * in that order, then wraps the root as a MaterialCardView, and throws a NullPointerException
 * naming the first missing ID.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import app.schedule.ViewIds;
import app.schedule.AppLayouts;

public final class CardButtonBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final MaterialButton playButton;

  public final TextView titleView;

  public final TextView subtitleView;

  private CardButtonBinding(@NonNull final MaterialCardView rootView,
      @NonNull final MaterialButton playButton, @NonNull final TextView titleView,
      @NonNull final TextView subtitleView) {
    this.rootView = rootView;
    this.playButton = playButton;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; it is added to parent afterwards only on request,
    // which fails if parent is null.
    final View root = inflater.inflate(AppLayouts.cardButtonItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardButtonBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any missing child skip straight to the throw, with id set to that
    // child's ID.
    missingId: {
      id = ViewIds.playButton;
      final MaterialButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = ViewIds.titleView;
      final TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // This layout's subtitle uses the subtitleView ID, not the actionSubtitleView ID used by the
      // action rows.
      id = ViewIds.subtitleView;
      final TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      return new CardButtonBinding((MaterialCardView) rootView, playButton, titleView, subtitleView);
    }

    // getResourceName turns the numeric ID into its resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
