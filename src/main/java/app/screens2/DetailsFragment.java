/*
 * Shows a details screen with a header that collapses above a ViewPager of sections, and handles
 * changes to the profile picture. onViewCreated binds the views, asks the DetailPlugin feature for
 * the SectionHost presenter, and queues loadSections on a background executor. loadSections then
 * posts refreshAfterUpdate to the main thread. That builds the header and registers a one-shot
 * pre-draw listener, which measures the header, sets up the pager and restores the header
 * position. Scrolling on the first page moves and fades the header and fades in the action-bar
 * title. Picture results are decoded off the main thread, shown in the header section, blurred
 * into the header background through weak view references, and uploaded.
 */
package app.screens2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.screens.EventDetailScreen;
import app.screens.ScreenTracker;

import app.permission.BluetoothHelper;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseAccess;
import com.selbero.azimov.model.CoreModel;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.AlphaColorSpan;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.ObservableScrollView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.ui.details.BooleanCallback;
import app.ui.details.ContentItem;
import details.DetailsHost;
import app.ui.details.LifecycleHooks;
import app.ui.details.ListHost;
import app.ui.details.ScreenHost;
import app.ui.details.SectionHost;

import app.eventdetail.DetailPlugin;

import io.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import app.bus.EventBus;

import app.config.AppConfig;

import events.ScrollEvent;
import events.SectionsUpdatedEvent;

import app.events.Nav;

import app.res2.IntResIds;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.res2.StringRes;

import forum.ForumEvent;

import app.sections.ProfileHeaderSection;

import app.controller.DialogProvider;

import app.emptystate2.KeyboardWatcher;

import snackbar.SnackbarBuilder;

import app.sync.AttendeeApi;
import app.sync.BackgroundExecutor;
import app.sync.SocialProvider;
import app.sync.SyncPrefs;

import app.model.types.FragmentMode;

import app.util.ApiSigning;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.BottomBarLocator;
import app.util.CustomFontManager;
import app.util.ImageLoader;
import app.util.TabStripStyler;
import app.util.ValueUtil;

public class DetailsFragment extends BaseFragment implements DetailsHost
{

	/** When set, the sections are reloaded on the next resume **/
	public static boolean needsRefresh = false;
	/** The tag name for the view */
	private static final String TAG = "DetailsView_Fragment";

	/**
	 * Bundle key for the path of tempImageFile. onSaveInstanceState writes it, and onCreate
	 * restores the file only if it still exists on disk.
	 */
	private static final String STATE_TEMP_IMAGE_PATH = "state_temp_image_path";

	/**
	 * Helper for the camera permission. onActivityResult either launches the camera or requests
	 * the permission with code 8, and onRequestPermissionsResult launches the camera once code 8
	 * is granted.
	 */
	private final BluetoothHelper cameraPermission = new BluetoothHelper(Manifest.permission.CAMERA);
	/**
	 * Helper for the write-storage permission. It gates gallery picks (code 7), the storage
	 * request sent together with the camera request (code 6), and saving a copy of a gallery image
	 * that has no file path.
	 */
	private final BluetoothHelper storagePermission = new BluetoothHelper(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	/**
	 * Set to true by refreshAfterUpdate once the sections and header are built. Nothing in this
	 * class sets it back to false.
	 */
	private final AtomicBoolean sectionsLoaded = new AtomicBoolean();

	/**
	 * Fetched from ProductCore in onViewCreated. Its createPresenter(this) builds
	 * detailsPresenter.
	 */
	protected DetailPlugin detailsFactory;
	/**
	 * Supplies the sections, the header section, the item model and the menu. It is null before
	 * onViewCreated and after onDestroy, and several callbacks check for that.
	 */
	private SectionHost detailsPresenter;
	/**
	 * Height of the header view, taken at its first pre-draw. getHeaderOffset and the page top
	 * margins in DetailsPagerAdapter are based on it.
	 */
	private int headerHeight;
	/**
	 * Registered by setupHeader. It removes itself after the first pre-draw, and onDestroy removes
	 * it in case it never ran.
	 */
	private ViewTreeObserver.OnPreDrawListener preDrawListener;
	private ImageView backgroundImage;

	/**
	 * Moves work from the background loadSections task onto the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private RelativeLayout loadingOverlay;
	/**
	 * Handed to every page created by DetailsPagerAdapter. When a page calls it, the loading
	 * overlay is hidden.
	 */
	private BooleanCallback hideLoadingCallback;
	/**
	 * File the camera writes into. launchCamera sets it, saved state keeps it across recreation,
	 * and a successful upload deletes it.
	 */
	private File tempImageFile;
	/**
	 * Path given to the upload call and used as the cache key of the blurred copy.
	 */
	private String tempImagePath;
	/**
	 * Picture decoded on a background thread by handlePictureResult, waiting for applyPicture.
	 */
	private Bitmap pendingBitmap;
	/**
	 * Last keyboard visibility seen by onKeyboardToggled.
	 */
	private boolean collapsed;
	private KeyboardWatcher keyboardWatcher;
	private View toolbarView;
	private ViewGroup headerContainer;
	private View headerView;
	private View tabBar;
	private View shadowView;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	/**
	 * Created fresh by setupPager each time the header is measured.
	 */
	private PagerAdapter pagerAdapter;
	/**
	 * CoreModel holding the section list. Its keys are the tab titles and tell deep links which
	 * tab to open, and it creates each page view.
	 */
	private ListHost sectionsHolder;

	@Override
	protected boolean shouldRegisterOnCreate()
	{
		// Returns false, so registration with the event bus is left to onResume and undone in
		// onPause.
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// These request codes are the ones passed to requestResource in onActivityResult: 8 for
		// the camera, 7 for the gallery and 6 for the storage request made together with the
		// camera one.
		if (requestCode == 8)
		{
			if (cameraPermission.allResultsGranted(grantResults))
			{
				launchCamera();
			}
			else
			{
				cameraPermission.handleResult(grantResults, getActivity());
			}
		}
		else if (requestCode == 7)
		{
			if (storagePermission.allResultsGranted(grantResults))
			{
				// 1223 is the request code that handlePictureResult treats as a gallery pick.
				ImageLoader.pickFromGallery(this, 1223);
			}
			else
			{
				storagePermission.handleResult(grantResults, getActivity());
			}
		}
		else if (requestCode == 6)
		{
			// For code 6 a grant resumes nothing, since the camera is launched by the result for
			// code 8; only a denial is reported.
			if (!storagePermission.allResultsGranted(grantResults))
			{
				storagePermission.handleResult(grantResults, getActivity());
			}
		}

	}

	/** Posts the screen view event for this details screen **/
	protected void postDetailsEvent()
	{
		// Tracking happens only while there is navigation state and the fragment is attached to a
		// context.
		if (getStatusHolder() != null && getContext() != null)
		{
			ScreenTracker.trackSecondary(new EventDetailScreen(getStatusHolder()));
		}
	}

	/**
	 * Falls back to the model name when no title is set
	 */
	@Override
	public CharSequence getTitle()
	{
		// If no title was set, the model name is used. For example, a null title with a model
		// named "Keynote" gives "Keynote". With no navigation state or no model the result stays
		// null.
		CharSequence title = super.getTitle();
		Nav statusHolder = getStatusHolder();
		if (title == null && statusHolder != null)
		{
			DataObject model = statusHolder.getModel();
			if (model != null)
			{
				title = model.name();
			}
		}

		return title;
	}

	@Override
	public WeakReference<Fragment> getFragmentRef()
	{
		// Each call returns a new weak reference, so the caller does not keep the fragment alive.
		return new WeakReference<>(this);
	}

	/** Interface method to get a bottom tab bar
	 *
	 * @return the bottom bar view used for this details view **/
	@Override
	public BottomBarView getBottomBar()
	{
		// Looks up the bottom bar inside this fragment's own view hierarchy.
		return BottomBarLocator.findBottomBar(getView(), ResourceIds.bottomBar);
	}

	/**
	 * Adapter holding one page per section. It keeps the fragment through a weak reference: if
	 * that has been cleared, instantiateItem returns a plain placeholder object and getPageTitle
	 * returns an empty string.
	 */
	private static class DetailsPagerAdapter extends PagerAdapter
	{
		/**
		 * Copied from sectionsHolder when the adapter is built. Later changes to the sections only
		 * show up in a new adapter from setupPager.
		 */
		int pageCount = 0;
		private final WeakReference<DetailsFragment> activityRef;

		/**
		 * Creates the page view for the given position below the header
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			final DetailsFragment activity = activityRef.get();
			if (activity != null)
			{
				// we need to update the header height each time
				int topMargin = position == 0 ? activity.headerHeight :
						activity.getHeaderOffset() + activity.headerHeight;
				// The first page starts under the full header, while the other pages start under
				// the collapsed header. Example: headerHeight 600 and offset -344 give a margin of
				// 600 for page 0 and 256 for the others.
				View pageView = activity.sectionsHolder.createView(activity.requireContext(), position, topMargin, activity.hideLoadingCallback);

				// Sends page 0's current scroll position straight to onScrollChanged, so the
				// header matches the page as soon as the page is created.
				if (position == 0)
				{
					// synch the scroll events
					activity.onScrollChanged(new ScrollEvent(pageView.getScrollY()));
				}

				container.addView(pageView);
				return pageView;
			}
			else
			{
				// the fragment is gone
				return new Object();
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Pages are the views themselves, as isViewFromObject compares them by identity, so
			// the view can be removed directly.
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container)
		{
			super.finishUpdate(container);
		}

		@Override
		public void startUpdate(ViewGroup container)
		{
			super.startUpdate(container);
		}

		/**
		 * Fixes the page count at construction; with no sectionsHolder the count stays 0.
		 */
		private DetailsPagerAdapter(DetailsFragment activity)
		{
			if (activity.sectionsHolder != null)
			{
				pageCount = activity.sectionsHolder.getCount();
			}

			activityRef = new WeakReference<>(activity);
		}

		@Override
		public int getCount()
		{
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View pageView, Object object)
		{
			return pageView == object;
		}

		/**
		 * @param position
		 * @return the section key shown as the tab name for the position
		 */
		@Override
		public CharSequence getPageTitle(int position)
		{
			DetailsFragment activity = activityRef.get();
			if (activity != null)
			{
				// Uses the section key as the tab label.
				return activity.sectionsHolder.getKey(position);
			}

			return "";
		}
	}

	/**
	 * Handle the picture options and queue the picture result handling
	 *
	 * @param requestCode
	 * @param result
	 * @param intent
	 */
	@Override
	public void onActivityResult(int requestCode, int result, final Intent intent)
	{
		// Request code 63 carries the picture option, and the result code says which one was
		// chosen. Every result, including 63, is then also passed to handlePictureResult on the
		// default executor, which acts only on 1223 and 13242.
		super.onActivityResult(requestCode, result, intent);
		if (requestCode == 63)
		{
			// pick from gallery
			if (result == 24525)
			{
				// if we can read, load it
				if (storagePermission.isAllGranted())
				{
					ImageLoader.pickFromGallery(this, 1223);
				}
				else
				{
					storagePermission.requestResource(StringRes.galleryStoragePermission, this, 7);
				}
			}
			// take picture
			else if (result == 644)
			{
				if (cameraPermission.isAllGranted())
				{
					launchCamera();
				}
				else
				{
					// Both permissions are requested at once with different codes; only the grant
					// for code 8 launches the camera.
					cameraPermission.requestResource(StringRes.cameraPermission, this, 8);
					storagePermission.requestResource(StringRes.cameraStoragePermission, this, 6);
				}
			}
			else if (result == 9453) // picture from a social provider
			{
				if (intent != null)
				{
					String action = intent.getType();
					if (action != null)
					{
						try
						{
							// the intent type is the social provider name
							SocialProvider provider = SocialProvider.valueOf(action.toUpperCase(Locale.US));
							final DialogFragment dialog = DialogProvider.showProgressDialog();
							// The progress dialog is dismissed by showImportedAndDismiss whatever
							// the sync returns.
							AttendeeApi.getInstance().onSyncPrepared(getActivity(), provider, b -> showImportedAndDismiss(dialog, b));
						}
						catch (IllegalArgumentException ex)
						{
							AppLog.info(TAG, "onActivityResult: " + ex.getMessage());
						}
					}
				}
			}
			else if (result == 734)
			{
				// Clearing an external picture needs an API key; without one only a snackbar is
				// shown.
				if (ApiSigning.hasApiKey())
				{
					ProfileHeaderSection headerSection = detailsPresenter.getHeaderSection();
					if (headerSection != null)
					{
						// Refreshes the header image before the remote picture is cleared.
						headerSection.refreshImage();
					}

					AttendeeApi.getInstance().clearProfilePicture(b ->
					{
						clearExternalPictures(b);
					});

				}
				else
				{
					SnackbarBuilder.create()
							.message(StringRes.externalPictureUnavailable)
							.show();
				}
			}
		}

		BackgroundExecutor.getDefaultExecutor().execute(() -> handlePictureResult(requestCode, intent, result));
	}

	private static void showImportedAndDismiss(DialogFragment dialog, Boolean isSuccess)
	{
		// A null result counts as failure, so no snackbar is shown, but the dialog is still
		// dismissed.
		if (isSuccess != null && isSuccess)
		{
			SnackbarBuilder.create()
					.message(StringRes.pictureImported)
					.show();
		}

		dialog.dismiss();
	}

	private static void showPictureRemovedMessage(boolean success)
	{
		if (success)
		{
			SnackbarBuilder.create()
					.message(StringRes.pictureRemoved)
					.show();
		}
	}

	/**
	 * Empties the stored external picture URLs only on success, then posts the result message to
	 * the UI thread through AppUtil.runOnUiThread.
	 */
	private static void clearExternalPictures(Boolean isSuccess)
	{
		if (isSuccess != null && isSuccess)
		{
			// we can reset their values so that the blur-fx reloads their info
			SyncPrefs.putString("external_user_picture_url", "");
			SyncPrefs.putString("external_user_picture_big_url", "");
		}

		// Null is treated as failure here, the same as in showImportedAndDismiss.
		final boolean success = isSuccess != null && isSuccess;
		AppUtil.runOnUiThread(() -> showPictureRemovedMessage(success));
	}

	/**
	 * Runs on the default background executor. A gallery pick (1223) decodes from a file path when
	 * ImageLoader can resolve one. Otherwise it decodes through the Uri and saves a copy only if
	 * write storage is granted; without that, it reports a single denied result and tempImagePath
	 * stays null. A camera capture (13242 with RESULT_OK) decodes the file launchCamera recorded.
	 */
	private void handlePictureResult(int requestCode, Intent intent, int result)
	{
		// the picture picked from the gallery
		if (requestCode == 1223 && intent != null)
		{
			Uri picturePath = intent.getData();
			tempImagePath = ImageLoader.getPath(picturePath);
			if (tempImagePath != null)
			{
				// decode from the file path when one is known
				pendingBitmap = ImageLoader.decodeFile(new File(tempImagePath));
			}
			else
			{
				// load the path with the content provider
				pendingBitmap = ImageLoader.decodeUri(picturePath);
				// only save the image if we have the proper permissions
				if (androidx.core.content.ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
						PackageManager.PERMISSION_GRANTED)
				{
					// report the missing permission
					storagePermission.handleResult(new int[]{-1}, getActivity());
				}
				else
				{
					// save the image
					tempImagePath = ImageLoader.saveBitmap(pendingBitmap);
				}
			}

			applyPicture();
		}
		else if (requestCode == 13242 && result == Activity.RESULT_OK)
		{

			if (tempImageFile != null)
			{
				try
				{
					pendingBitmap = ImageLoader.decodeFile(tempImageFile);
					// Only bitmaps taller than wide go through fixOrientation; landscape or square
					// pictures are kept as decoded.
					if (pendingBitmap != null && pendingBitmap.getHeight() > pendingBitmap.getWidth())
					{
						pendingBitmap = ImageLoader.fixOrientation(pendingBitmap);
					}

					// keeps the path for when save the picture
					tempImagePath = tempImageFile.getPath();
					applyPicture();

				}
				catch (IllegalArgumentException ex)
				{
					AppLog.info(TAG, ex.getMessage());
				}
			}
		}
	}

	private void hideLoading(Boolean allDownloaded)
	{
		// Hides the overlay whatever the flag says.
		loadingOverlay.setVisibility(View.GONE);
	}

	/**
	 * Posted to the main thread by loadSections. setupHeader runs first because it registers the
	 * pre-draw listener that builds the pager. The menu is invalidated afterwards so that
	 * onCreateOptionsMenu can ask the now-loaded presenter.
	 */
	private void refreshAfterUpdate()
	{
		if (getActivity() == null)
		{
			return;
		}

		setupHeader();

		sectionsLoaded.set(true);

		scheduleToolbarUpdate();

		getActivity().invalidateOptionsMenu();
		updateContentDescription();

	}

	private void loadSections()
	{

		// Quits quietly if the fragment is detached, no database wrapper exists yet, or the
		// presenter is gone after onDestroy.
		if (getActivity() == null || DatabaseAccess.getDatabaseWrapper() == null || detailsPresenter == null)
		{
			return;
		}

		detailsPresenter.onShow();
		// Removes the key matching the header text before the presenter's sections replace the
		// items.
		sectionsHolder.removeKey(detailsPresenter.getHeaderText());
		sectionsHolder.setItems(detailsPresenter.getSections());
		// The header and pager touch views, so the rest of the work goes back onto the main
		// thread.
		mainHandler.post(() -> refreshAfterUpdate());

	}

	private void setPresenterPicture(Bitmap givenPicture)
	{
		// With no presenter, a SectionsUpdatedEvent is posted instead. refreshSections in any
		// registered instance reloads its sections when it receives it.
		if (detailsPresenter == null)
		{
			// the given view has been recycled so we have to reload everything
			EventBus.post(new SectionsUpdatedEvent());
		}
		else
		{
			ProfileHeaderSection headerSection = detailsPresenter.getHeaderSection();
			if (headerSection != null)
			{
				headerSection.setBitmap(givenPicture);
			}
		}
	}

	private static void dismissDialog(DialogInterface dialog, int whichButton)
	{
		dialog.dismiss();
	}

	private void showMessageDialog()
	{
		// Offers a single neutral button that dismisses the dialog.
		new AlertDialog.Builder(getActivity())
				.setMessage(StringRes.pictureSaveFailed)
				.setNeutralButton(StringRes.dialogDismiss, (dialog, whichButton) ->
				{
					dismissDialog(dialog, whichButton);
				})
				.create()
				.show();
	}

	/**
	 * Called when the upload finishes. On success the camera temp file is deleted and cleared so
	 * saved state no longer restores it. On failure, or a null result, an error dialog is posted
	 * to the UI thread.
	 */
	private void onPictureSaveResult(Boolean isSuccess)
	{
		if (getActivity() == null)
		{
			return;
		}

		if (isSuccess != null && isSuccess)
		{
			// delete the temp
			if (tempImageFile != null)
			{
				tempImageFile.delete();
				tempImageFile = null;
			}
		}
		else
		{
			// show a dialog with the error
			AppUtil.runOnUiThread(() -> showMessageDialog());
		}
	}

	private void launchCamera()
	{
		// ImageLoader builds the capture intent, the target file and an error message for when
		// either cannot be made.
		ImageLoader.CameraRequest rawImage = ImageLoader.createCameraRequest(requireContext(), getString(StringRes.takePicture));

		if (rawImage.intent == null || rawImage.file == null)
		{
			SnackbarBuilder.create()
					.message(rawImage.errorMessage)
					.show();

		}
		else
		{
			// The file is remembered before the activity starts, so the 13242 branch of
			// handlePictureResult can decode it.
			tempImageFile = rawImage.file;
			startActivityForResult(rawImage.intent, 13242);
		}
	}

	protected void updateContentDescription()
	{
		Activity getActivity = getActivity();
		if (getActivity != null)
		{
			// Example: a title "Keynote" gives the description "Keynote - Screen". A null title
			// gives "null - Screen".
			getActivity.findViewById(ResourceIds.contentRoot).setContentDescription(getTitle() + " - Screen");
		}
	}

	/**
	 * Shares the fragment's monitor with setupPager. It is reached from the event-bus handlers and
	 * from onResume when needsRefresh is set, and it uses detailsPresenter without a null check.
	 */
	synchronized private void reloadSections()
	{
		loadBlurBackground(detailsPresenter.getHeaderSection());
		detailsPresenter.onShow();
		sectionsHolder.setItems(detailsPresenter.getSections());
	}

	private void expandHeader()
	{
		// Acts only when page 0 is an ObservableScrollView that cannot scroll. A page that can
		// scroll leaves the header to onScrollChanged.
		View view = sectionsHolder.getItemView(0);
		if (view instanceof ObservableScrollView && !((ObservableScrollView) view).isScrollable())
		{
			// A translation of 0 or more means the header is already fully expanded.
			if (headerView.getTranslationY() >= 0.0F)
			{
				return;
			}

			headerView.animate().translationY(0)
					.setDuration(300)
					.setInterpolator(new AccelerateInterpolator()).start();
			headerContainer.animate().alpha(1f)
					.setDuration(300)
					.setInterpolator(new AccelerateInterpolator()).start();
			updateTitleAlpha(0.0F);
		}
	}

	/**
	 * Called after the pager is set up. If a later page is selected, for example by a deep link,
	 * the header jumps to its collapsed state without animation, and page 0 is scrolled to match.
	 */
	private void restoreHeaderPosition()
	{
		if (viewPager != null && viewPager.getCurrentItem() > 0)
		{
			headerView.setTranslationY(getHeaderOffset());
			headerContainer.setAlpha(0.0F);
			scrollToHeaderOffset();
			updateTitleAlpha(1.0F);
		}
	}

	/**
	 * Animates the header to the collapsed offset and fades its content over 300 ms. It also
	 * scrolls page 0 the same distance and shows the title fully.
	 */
	private void collapseHeader()
	{
		headerView.animate().translationY(getHeaderOffset())
				.setDuration(300)
				.setInterpolator(new AccelerateInterpolator()).start();
		headerContainer.animate().alpha(0f)
				.setDuration(300)
				.setInterpolator(new AccelerateInterpolator()).start();
		scrollToHeaderOffset();
		updateTitleAlpha(1.0F);
	}

	// fades the action bar title by the given ratio
	private void updateTitleAlpha(float ratio)
	{
		if (this.hasHeader())
		{
			CharSequence title = getTitle();
			if (title == null)
			{
				return;
			}

			int textResId = getResources().getInteger(IntResIds.detailsTitleFont);
			CustomFontManager fontManager = CustomFontManager.getInstance(getThemeContext());
			SpannableStringBuilder styledTitle = fontManager.styleText(title, textResId);

			int colorId = ThemeResources.getColorRes(getThemeContext(), ResIdsFirst.detailsTitleColor);
			AlphaColorSpan span = new AlphaColorSpan(colorId);
			span.setAlpha(ratio);
			styledTitle.setSpan(span, 0, styledTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
			{
				actionBar.setTitle(styledTitle);
			}
		}

	}

	private void saveBlurredPicture(String publicPath, Bitmap updatedPicture)
	{
		// Blurs only when the picture is present, the presenter has a header section and blurred
		// backgrounds are enabled; the work runs on the image executor.
		ProfileHeaderSection adapter = detailsPresenter.getHeaderSection();
		if (updatedPicture != null && adapter != null && AppConfig.isDetailsBlurredBgEnabled())
		{
			BackgroundExecutor.getImageExecutor().execute(createBlurTask(publicPath, updatedPicture,
					Controller.getAppContext()));
		}
	}

	private void setPictureOnMainThread(final Bitmap givenPicture)
	{
		// setPresenterPicture touches views, so it runs directly on the main thread or is posted
		// there from a background thread.
		Runnable task = () -> setPresenterPicture(givenPicture);

		// execute on the main thread
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			new Handler(Looper.getMainLooper()).post(task);

		}
		else
		{
			task.run();
		}
	}

	/**
	 * The picture is shown locally first, then blurred, then uploaded. onPictureSaveResult handles
	 * the upload result. Nothing happens if decoding gave no bitmap.
	 */
	private void applyPicture()
	{
		if (pendingBitmap != null)
		{
			// this updates the view and blur fx on the user profile
			setPictureOnMainThread(pendingBitmap);

			String pictureUrl = tempImagePath;

			saveBlurredPicture(pictureUrl, pendingBitmap);

			// save the picture for the attendee
			AttendeeApi.getInstance().uploadPicture(pictureUrl, b -> {
						onPictureSaveResult(b);
					}
			);
		}
	}

	private void scrollToHeaderOffset()
	{
		View itemView = sectionsHolder.getItemView(0);
		if (itemView instanceof ObservableScrollView)
		{
			((ObservableScrollView) itemView).scrollTo(itemView.getScrollX(), -getHeaderOffset());
		}
	}

	private String getPictureUrl(boolean blurredBackgroundBig)
	{
		// The option in loadBlurBackground picks the big or the regular picture URL of the
		// presenter's item.
		DataObject model = detailsPresenter.getItem();
		return blurredBackgroundBig ? model.getBigPictureUrl() : model.getPictureUrl();
	}

	private Runnable createBlurTask(final String pictureUrl, final Bitmap updatedPicture, final Context context)
	{
		// The task keeps only weak references to the current header and background views, so it
		// stops short if they have been collected.
		final WeakReference<View> headerViewRef = new WeakReference<>(headerView);
		final WeakReference<ImageView> backgroundImageRef = new WeakReference<>(backgroundImage);
		return () -> generateBlur(context, updatedPicture, pictureUrl, headerViewRef, backgroundImageRef);
	}

	/**
	 * Example: headerHeight 600, action bar 112 and visible tabs at 48 dp = 144 px give -600 + 112
	 * + 144 = -344. Without a header the action bar adds 0, and a hidden tab strip adds 0.
	 */
	private int getHeaderOffset()
	{
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		int actionbarHeight = actionBar == null ? 0 : actionBar.getHeight();
		int headerOffset = !hasHeader() ? 0 : actionbarHeight;
		// the offset of the pager titles
		int pagerTitlesOffset = tabStrip.isShown() ? AppUtil.dpToPx(48) : 0;
		return -headerHeight + headerOffset + pagerTitlesOffset;
	}

	private PagerAdapter createPagerAdapter()
	{
		// Set the pager with an adapter
		return new DetailsPagerAdapter(DetailsFragment.this);
	}

	private void scheduleToolbarUpdate()
	{
		mainHandler.post(() -> updateToolbarColor());
	}

	private void setupHeader()
	{
		if (getView() == null)
		{
			return;
		}

		// show the tab bar for details with more than one section
		tabBar.setVisibility(sectionsHolder.getCount() < 2 ? View.GONE : View.VISIBLE);

		// hide the shadow for layouts with no header
		if (!hasHeader())
		{
			shadowView.setVisibility(View.GONE);
		}

		headerView.setBackground(ThemeResources.DrawableBuilder.create(getActivity())
				.withResource(ResIdsFirst.detailsHeaderBackground)
				.build());
		ContentItem headerProvider = detailsPresenter.getHeaderSection();
		if (headerProvider != null)
		{
			// load a local temp image if we have one
			if (tempImageFile != null)
			{
				BackgroundExecutor.getDefaultExecutor().execute(() -> loadTempImage());
			}

			View adapterRow = headerProvider.inflateView(headerContainer);
			// Inserting at index 1 requires the container to already hold at least one child.
			headerContainer.addView(adapterRow, 1);

			loadBlurBackground(headerProvider);


			// start the header's lifecycle hooks
			if (headerProvider instanceof LifecycleHooks)
			{
				LifecycleHooks headerStarter = (LifecycleHooks) headerProvider;
				headerStarter.onStart();
				// Both onStart and onRestart are called on the header right after it is inflated.
				headerStarter.onRestart();
			}
		}

		// measure the header before setting up the pager
		headerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

	}

	private void loadTempImage()
	{
		// Runs on a background thread, and so does the blur step below.
		final Bitmap givenPicture = ImageLoader.decodeFile(tempImageFile);
		setPictureOnMainThread(givenPicture);
		// do this in the same thread
		saveBlurredPicture(tempImageFile.getPath(), givenPicture);
	}

	private void loadBlurBackground(ContentItem headerProvider)
	{
		// only when blurred backgrounds are enabled
		if (headerProvider != null && AppConfig.isDetailsBlurredBgEnabled())
		{
			// The header option "blur_picture_big" set to "1" selects the big picture URL. A
			// missing option falls back to "0" and the regular URL.
			boolean useLargePicture = headerProvider.getOptions().optString("blur_picture_big", "0").equals("1");
			String pictureUrl = getPictureUrl(useLargePicture);
			if (AppUtil.hasText(pictureUrl))
			{
				final WeakReference<View> headerViewRef = new WeakReference<>(headerView);

				// The loaded image is resized to the header's current measured size before it is
				// blurred.
				ImageLoader.Request.load(pictureUrl, (accessToken, updatedPicture, imageLoadedFrom) ->
								applyBlurBackground(headerViewRef, pictureUrl, accessToken, updatedPicture, imageLoadedFrom)
						)
						.resize(headerView.getMeasuredWidth(), headerView.getMeasuredHeight())
						.start();
			}
		}
	}

	private void applyBlurBackground(WeakReference<View> headerViewRef, String pictureUrl, String accessToken, Bitmap updatedPicture, boolean imageLoadedFrom)
	{

		View headerView = headerViewRef.get();
		if (updatedPicture != null && headerView != null)
		{
			if (getActivity() == null)
			{
				return;
			}

			Runnable task = createBlurTask(pictureUrl, updatedPicture, Controller.getAppContext());
			// When the flag is true the blur runs on the loader's calling thread; otherwise it is
			// queued on the image executor.
			if (imageLoadedFrom)
			{
				// run on the current thread
				task.run();
			}
			else
			{
				BackgroundExecutor.getImageExecutor().execute(task);
			}
		}
	}

	private void registerKeyboardWatcher(View root)
	{
		KeyboardWatcher.Listener listener = (isVisible) ->
				onKeyboardToggled(isVisible);

		// Created again on every resume and released in onPause.
		if (root.getViewTreeObserver() != null)
		{
			keyboardWatcher = new KeyboardWatcher(root, requireActivity(), listener);
		}
	}

	private void onKeyboardToggled(boolean isVisible)
	{
		// The title is shown fully only when the keyboard appears and was not already recorded as
		// visible.
		if (isVisible && !collapsed)
		{
			updateTitleAlpha(1f);
		}

		collapsed = isVisible;
	}

	/**
	 * Called once from the pre-draw listener after headerHeight is known. Fewer than two pages
	 * hide the tab strip and attach no page listener. A deep-link tab made only of digits is
	 * looked up by key to choose the starting page.
	 */
	private synchronized void setupPager()
	{
		tabStrip.setAllCaps(ThemeResources.DimenBuilder.create(getThemeContext())
				.withDefaultRes(IntResIds.detailsTabsAllCaps)
				.getInteger() == 1);
		pagerAdapter = createPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		// Bind the tabs to the viewPager
		if (pagerAdapter.getCount() < 2)
		{
			tabStrip.setVisibility(View.GONE);
		}
		else
		{
			TabStripStyler.applyStyle(tabStrip, "details_");
			tabStrip.setViewPager(viewPager);
			// watch on page changes
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrolled(int i, float v, int i2)
				{
				}

				@Override
				public void onPageSelected(int position)
				{
					// Any page after the first collapses the header; returning to page 0 expands
					// it.
					if (position > 0)
					{
						collapseHeader();
					}
					else
					{
						expandHeader();
					}

					sectionsHolder.select(position);
				}

				@Override
				public void onPageScrollStateChanged(int i)
				{
				}
			});
		}

		tabStrip.setShouldExpand(true);
		// select the current one by default
		int selected = viewPager.getCurrentItem();
		Nav nav = getStatusHolder();
		if (nav != null)
		{
			String deepLinkInfo = nav.getTab();
			// deep links use keys that are digits only
			if (!TextUtils.isEmpty(deepLinkInfo) && TextUtils.isDigitsOnly(deepLinkInfo))
			{
				selected = sectionsHolder.indexOfKey(deepLinkInfo);
			}
		}

		// setCurrentItem is called only for a page after the first, but the holder is always told
		// which page is selected.
		if (selected > 0)
		{
			viewPager.setCurrentItem(selected);
		}

		sectionsHolder.select(selected);
	}

	private boolean hasHeader()
	{
		// The header behaviour needs the fragment to be attached, not on the slave side, and
		// tablet mode enabled in AppConfig.
		return getActivity() != null && !this.isSlaveSide() && AppConfig.isTabletEnabled();
	}

	private void updateToolbarColor()
	{
		// Uses the application context, so it does not depend on the fragment still being attached
		// when the posted task runs.
		ResourceHelper.setBackgroundScaled(toolbarView,
				ThemeResources.DrawableBuilder.create(Controller.getAppContext())
						.withResource(ResIdsFirst.detailsToolbarBackground)
						.build(),
				Boolean.FALSE);
	}

	/**
	 * Generates the blur from the given picture and shows it in the header
	 * on the UI thread
	 *
	 * @param cacheKey           key of the cached blurred copy
	 * @param headerViewRef      the header receiving the fallback color
	 * @param backgroundImageRef the image view receiving the blurred picture
	 */
	private static void generateBlur(Context context, Bitmap updatedPicture,
									 String cacheKey,
									 final WeakReference<View> headerViewRef,
									 final WeakReference<ImageView> backgroundImageRef)
	{
		// Runs off the main thread. It reads the blur radius and alpha from the theme and blurs
		// under the given cache key. It shows the result on the UI thread, or only the theme
		// header color when blurring gives nothing or a recycled bitmap.
		final Integer pixels = ThemeResources.DimenBuilder.create(context)
				.withDefaultRes(IntResIds.detailsBlurRadius)
				.getInteger();
		final Integer alpha = ThemeResources.DimenBuilder.create(context)
				.withDefaultRes(IntResIds.detailsBlurAlpha)
				.getInteger();
		final Bitmap updatedPictureSmall = ImageLoader.blur(context, updatedPicture, cacheKey, pixels);

		final Integer colorStart = ThemeResources.ColorBuilder.create(context)
				.withDefaultRes(ResIdsFirst.detailsHeaderColor)
				.getColor();

		if (updatedPictureSmall != null && !updatedPictureSmall.isRecycled())
		{
			AppUtil.runOnUiThread(() -> applyBlurResult(headerViewRef, backgroundImageRef, colorStart, context, updatedPictureSmall, alpha));
		}
		else
		{
			AppUtil.runOnUiThread(() -> applyFallbackColor(headerViewRef, colorStart));
		}

	}

	private static void applyBlurResult(WeakReference<View> headerViewRef, WeakReference<ImageView> backgroundImageRef,
										Integer colorStart, Context context, Bitmap updatedPictureSmall, Integer alpha)
	{
		View headerView = headerViewRef.get();
		ImageView backgroundImage = backgroundImageRef.get();

		// Nothing happens if either view has been collected.
		if (headerView != null && backgroundImage != null)
		{
			// sets the default start color instead of black in case something fails
			if (colorStart != null)
			{
				headerView.setBackgroundColor(colorStart);
			}

			BitmapDrawable blurredPictureDrawable = new BitmapDrawable(context.getResources(),
					updatedPictureSmall);
			blurredPictureDrawable.setAlpha(alpha);

			// Keeps the image view's current height and makes it fill the parent's width.
			FrameLayout.LayoutParams layoutParams =
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							backgroundImage.getHeight());
			backgroundImage.setLayoutParams(layoutParams);
			backgroundImage.setImageDrawable(blurredPictureDrawable);
		}
	}

	private static void applyFallbackColor(WeakReference<View> headerViewRef, Integer colorStart)
	{
		View headerView = headerViewRef.get();

		// sets the default start color instead of black in case something fails
		if (headerView != null)
		{
			if (colorStart != null)
			{
				headerView.setBackgroundColor(colorStart);
			}
		}
	}

	@Subscribe
	public void onAttendeeProfileUpdate(AttendeeApi.ClearDatabaseEvent event)
	{
		Nav nav = getStatusHolder();
		// Reloads only when this screen shows the current user, that is, when the navigation
		// serial equals the API user id.
		if (nav != null && nav.getSerialInt() == AttendeeApi.getInstance().getUserId())
		{
			reloadSections();
		}
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		if (bundle != null)
		{
			String path = bundle.getString(STATE_TEMP_IMAGE_PATH);
			// The assignment inside the condition sets tempImageFile, then drops it again if the
			// file no longer exists.
			if (AppUtil.hasText(path) && !(tempImageFile = new File(path)).exists())
			{
				tempImageFile = null;
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		if (detailsPresenter != null)
		{
			detailsPresenter.onCreateMenu(menu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		if (getActivity() != null)
		{
			getActivity().getWindow().setSoftInputMode(32);
		}

		return inflater.inflate(LayoutRes.detailsFragment, container, false);
	}

	@Override
	public void onDestroy()
	{
		// Removes the pre-draw listener in case the header was never drawn. Nulling the presenter
		// makes any later loadSections stop early.
		if (headerView != null && headerView.getViewTreeObserver() != null)
		{
			headerView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		}

		if (detailsPresenter != null)
		{
			detailsPresenter.destroy();
		}

		if (sectionsHolder != null)
		{
			sectionsHolder.clearItems();
		}

		detailsPresenter = null;
		sectionsHolder = null;
		pagerAdapter = null;
		keyboardWatcher = null;
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		// Unregistering here pairs with the registration in onResume.
		EventBus.unregister(this);
		super.onPause();
		if (keyboardWatcher != null)
		{
			keyboardWatcher.release();
		}
	}

	@Subscribe
	public void onRefreshPagerTitles(ForumEvent event)
	{
		if (tabStrip != null && viewPager != null && viewPager.getAdapter() != null)
		{
			tabStrip.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		EventBus.register(this);
		// needsRefresh is static, so the first instance to resume reloads its sections and clears
		// the flag for all.
		if (needsRefresh)
		{
			reloadSections();
			needsRefresh = false;
		}

		View view = getView();
		if (view != null)
		{
			registerKeyboardWatcher(view);
		}

		postDetailsEvent();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		if (tempImageFile != null)
		{
			bundle.putString(STATE_TEMP_IMAGE_PATH, tempImageFile.getPath());
		}
	}

	@Subscribe
	public void onScrollChanged(ScrollEvent event)
	{
		if (viewPager.getCurrentItem() == 0)
		{
			int headerOffset = getHeaderOffset();
			// Example with offset -344: scrollY 100 gives translation -100, ratio 0.29, container
			// alpha 0.71 and title alpha 0. ScrollY 330 gives ratio 0.96 and title alpha 0.8.
			// ScrollY 500 is clamped to -344, giving title alpha 1.
			int translation = ValueUtil.clampInt(-event.getScrollY(), headerOffset, 0);
			headerView.setTranslationY(translation);
			float ratio = ValueUtil.clampFloat(headerView.getTranslationY() / headerOffset, 0.0F, 1.0F);
			headerContainer.setAlpha(1.0F - ratio);
			// The title starts to appear only after 80% of the collapse: ratio 0.8 times 5 minus 4
			// gives 0.
			updateTitleAlpha(ValueUtil.clampFloat(ratio * 5.0F - 4.0F, 0.0F, 1.0F));
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (hasHeader())
		{
			FragmentActivity activity = getActivity();
			// Only a DualPanelActivity host is told that the details have started.
			if (activity instanceof DualPanelActivity)
			{
				((DualPanelActivity) activity).onDetailsStarted();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle bundle)
	{
		super.onViewCreated(view, bundle);
		// The preDrawListener is created before loadSections is queued, so it exists when
		// setupHeader registers it from refreshAfterUpdate.
		detailsFactory = ProductCore.getInstance().getFeature(DetailPlugin.class);
		toolbarView = view.findViewById(ResourceIds.toolbar);
		headerView = view.findViewById(ResourceIds.detailsHeader);
		headerContainer = (ViewGroup) view.findViewById(ResourceIds.detailsHeaderContainer);
		backgroundImage = (ImageView) headerView.findViewById(ResourceIds.detailsHeaderImage);
		tabBar = view.findViewById(ResourceIds.detailsTabBar);
		shadowView = view.findViewById(ResourceIds.detailsHeaderShadow);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(ResourceIds.detailsTabs);
		viewPager = (ViewPager) view.findViewById(ResourceIds.detailsPager);
		loadingOverlay = (RelativeLayout) view.findViewById(ResourceIds.loadingOverlay);
		// The overlay stays visible until a page calls hideLoadingCallback.
		loadingOverlay.setVisibility(View.VISIBLE);
		hideLoadingCallback = b -> hideLoading(b);
		detailsPresenter = detailsFactory.createPresenter(this);
		sectionsHolder = new CoreModel();
		preDrawListener = new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				// Reads the header height at its first pre-draw. Returning true lets that frame
				// draw.
				headerHeight = headerView.getHeight();
				setupPager();
				restoreHeaderPosition();
				headerView.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		};
		BackgroundExecutor.getDefaultExecutor().execute(() -> loadSections());
		setHasOptionsMenu(true);
		updateTitleAlpha(0.0F);
	}

	@Subscribe
	public void refreshSections(SectionsUpdatedEvent event)
	{
		reloadSections();
	}

	@Override
	public void showBottomBar()
	{
		getBottomBar().setVisibility(View.VISIBLE);
	}

	@Override
	public IBinder getWindowToken()
	{
		View view = getView();
		if (view == null)
		{
			return null;
		}

		return view.getWindowToken();
	}

	@Override
	public FragmentMode getFragmentMode()
	{
		// Always reports the slave mode.
		return FragmentMode.SLAVE;
	}
}
