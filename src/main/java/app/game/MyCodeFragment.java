/*
 * Shows the user's code as text and as an image made from it, for a MyCodeTab passed in the
 * fragment arguments. The tab is read in onCreate and the views are filled in onViewCreated. A
 * GameTabUpdatedEvent with the same key replaces the tab and refills the views.
 */
package app.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lanbemex.DimenRes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.screens2.BaseNavFragment2;
import app.util.ImageLoader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;

import io.Subscribe;

public class MyCodeFragment extends BaseNavFragment2 {

    private static final String ARG_GAME_TAB_MY_CODE = "ARG_GAME_TAB_MY_CODE";

    /**
     * Set from the arguments in onCreate, then replaced by matching update events.
     */
    private MyCodeTab myCode;

    private void showCodeText(View v) {
        TextView codeText = v.findViewById(ResourceIds.codeText);
        codeText.setText(myCode.getCode());
    }

    private void showCodeImage(View v) {
        ImageView codeImage = v.findViewById(ResourceIds.codeImage);
        // The image is square, with both sides taken from the theme's icon size dimension.
        int size = ThemeResources.DimenBuilder.create(Controller.getAppContext())
                .withDefaultRes(DimenRes.iconSize)
                .getInt();
        Drawable image = ImageLoader.createDrawable(myCode.getCode(), size, size);
        // When no drawable can be made from the code, the image view is hidden and only the text
        // shows.
        if (image != null) {
            codeImage.setImageDrawable(image);
            codeImage.setVisibility(View.VISIBLE);
        } else {
            codeImage.setVisibility(View.GONE);
        }
    }

    private void refreshCodeViews(View contentView) {
        showCodeImage(contentView);
        showCodeText(contentView);
    }

    public static MyCodeFragment newInstance(MyCodeTab tab) {
        MyCodeFragment fragment = new MyCodeFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GAME_TAB_MY_CODE, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myCode = getArguments().getParcelable(ARG_GAME_TAB_MY_CODE);
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.myCodeFragment, container, false);
    }

    @Subscribe
    public void onGameTabUpdated(GameTabUpdatedEvent event) {
        View v = getView();
        // Events that arrive while there is no view are ignored; the next onViewCreated draws from
        // the current tab.
        if (v == null) {
            return;
        }
        if (myCode.getKey().equals(event.getItem().getKey())) {
            // A tab with the same key is taken as the new MyCodeTab, and the views are redrawn
            // from it.
            myCode = (MyCodeTab) event.getItem();
            refreshCodeViews(v);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshCodeViews(view);
    }
}
