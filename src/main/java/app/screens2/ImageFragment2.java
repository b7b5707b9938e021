/*
 * Shows one zoomable image: the view is a TouchImageView built in code, and after creation the
 * image URL from the fragment's navigation state is loaded into it.
 */
package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ortiz.touchview.TouchImageView;

import app.util.ImageLoader;

public class ImageFragment2 extends BaseFragment {

	private TouchImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return imageView = new TouchImageView(container.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// load the image via the loader
		String imageUrl = getStatusHolder().getImageUrl();
		// The imageView field is only set in onCreateView, so the load has to wait until here.
		ImageLoader.Companion.load(imageView, imageUrl).start();
	}
	
}
