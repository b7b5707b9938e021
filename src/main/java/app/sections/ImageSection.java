package app.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.events.Nav;
import app.ui.details.ContentItem;
import app.ui.details.ScreenHost;
import app.util.ImageLoader;
import app.util.ModelHelper;
import app.util.ReplaceInfoUtil;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.MapRegion;

/**
 * Inline image
 *
 * @see DetailsSection
 */
public class ImageSection extends DetailsSection {
    /**
     * The image url
     */
    private String imageUrl;

    /**
     * Constructor
     *
     * @param context the cursor
     * @param ref     the activity
     * @param model   the data object
     */
    public ImageSection(
            Cursor context,
            ScreenHost ref,
            DataObject model
    ) {
        // The url is resolved once at construction, so later model changes need loadImageUrl
        // called again.
        super(context, ref, model);

        // load the image URL
        loadImageUrl();
    }


    /**
     * Load the image url
     */
    public void loadImageUrl() {
        // Only venues have an image url; for other models it stays null and the section is not
        // attached.
        DataObject venue = ModelHelper.asVenue(model);
        if (venue != null) {
            imageUrl = MapRegion.getTilesUrlForVenue(venue.getSerial());
        }
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // create the image view
        final ImageView imageView = new ImageView(getContext());

        // load the image once the view is attached
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Loading waits until the view is attached and runs again on every reattach.
                ImageLoader.ImageRequest.load(imageView, imageUrl).start();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // leave blank
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // post the nav to open the screen
                Nav nav = new Nav("/zoom_image");
                nav.setImageUrl(imageUrl);
                ReplaceInfoUtil.post(nav);
            }
        });

        return imageView;
    }

    @Override
    public ContentItem.ItemState getStatus() {
        // An empty url keeps the section out of the details list altogether.
        if (TextUtils.isEmpty(imageUrl)) {
            return ContentItem.ItemState.NOT_ATTACHED;
        }
        return ContentItem.ItemState.VISIBLE;
    }
}
