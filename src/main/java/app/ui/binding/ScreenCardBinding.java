/*
 * Binds the screen card layout: a ConstraintLayout root holding a RecyclerView, a title TextView,
 * a ScreenRatioSpace and an ImageView. bind looks up all four children in order and throws a
 * NullPointerException naming the first absent one. Only the list, title and image are kept as
 * fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pritelor.library.feature.today.view.ScreenRatioSpace;

import app.schedule.ViewIds;
import app.schedule.AppLayouts;

public final class ScreenCardBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView recyclerView;

  public final TextView titleView;

  public final ImageView imageView;

  /**
   * Receives the ratio space along with the other views, but stores only the list, title and
   * image.
   */
  private ScreenCardBinding(@NonNull final ConstraintLayout rootView,
      @NonNull final RecyclerView recyclerView, @NonNull final TextView titleView,
      @NonNull final ScreenRatioSpace space, @NonNull final ImageView imageView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.titleView = titleView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; attachToParent then adds it to parent, which must then be
    // non-null.
    final View root = inflater.inflate(AppLayouts.screenCardItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenCardBinding bind(@NonNull View rootView) {
    int id;
    // A break from any lookup jumps to the throw, with id naming the view that was not found.
    missingId: {
      id = ViewIds.recyclerView;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The title is found by screenTitleView, not by the shared titleView ID.
      id = ViewIds.screenTitleView;
      final TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The space must exist for bind to succeed, even though no field exposes it.
      id = ViewIds.ratioSpace;
      final ScreenRatioSpace space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = ViewIds.imageView;
      final ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, which throws ClassCastException for any other root
      // type.
      return new ScreenCardBinding((ConstraintLayout) rootView, recyclerView, titleView, space, imageView);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
