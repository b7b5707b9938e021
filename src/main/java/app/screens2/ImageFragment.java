/*
 * Displays one image whose URL comes from the status holder, with a loading view shown until the
 * load reports back. The views are looked up in onViewCreated, which the framework runs before
 * onActivityCreated, so both fields are set when the load starts there.
 */
package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.ui.details.BooleanCallback;
import app.util.ImageLoader;

/**
 * Fragment used to show an image
 */
public class ImageFragment extends BaseFragment {

    private View loadingView;
    private ImageView imageView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final String imgUrl = getStatusHolder().getImageUrl();

        ImageLoader.ImageRequest.load(imageView, imgUrl)
                .withCallback(new BooleanCallback() {
                    @Override
                    public void onResult(Boolean value) {
                        // The loading view is hidden whatever value the callback gets, so a failed
                        // load removes it too.
                        loadingView.setVisibility(View.GONE);
                    }
                }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.IMAGE_FRAGMENT, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(ResourceIds.IMAGE_VIEW);
        loadingView = view.findViewById(ResourceIds.LOADING_VIEW);
    }
}
