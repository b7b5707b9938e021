package app.screens2;

import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.model.ThemeResources;

import app.events.Nav;

import app.util.ReplaceInfoUtil;

/**
 * A minimal fragment that does not register on create.
 */
public class ItemDetailFragment extends BaseFragment {

  /**
   * The Nav of this screen
   */
  protected Nav item;

  /**
   * Nav to the target screen
   */
  protected void openRelatedItem() {
    // Only call this after onViewCreated; item is null before then and may still be null after.
    ReplaceInfoUtil.post(new Nav(item.getRedirect()));
  }

  @Override
  protected boolean shouldRegisterOnCreate() {
    return false;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.item = getStatusHolder();

    if (item != null) {
      view.setBackground(ThemeResources.getDrawable(item.getInterstitialBgUrl(), true));
    }
  }
}
