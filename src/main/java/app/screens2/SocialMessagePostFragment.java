package app.screens2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.permission.BluetoothHelper;
import app.model.types.FragmentMode;
import app.res2.LayoutRes;
import app.res2.MenuRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.social.db.HashTagDao;
import app.social.db.MessageStore;
import app.sync.AttendeeApi;
import app.sync.BackgroundExecutor;
import app.sync.MessageManager;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.HashtagUtil;
import app.util.ImageLoader;
import app.util.NavigationUtil;
import app.util.SqlCursorLoader;
import app.messages.MessageBuilder;
import messages.MessageView;
import snackbar.SnackbarBuilder;

import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.ModelBootstrap;
import com.selbero.azimov.model.ThemeResources;

public class SocialMessagePostFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String LOG_TAG = "Private_Social_Network_Message_Post_Fragment";

    private static final int HASH_TAG_LOADER = 12333;

    private static final String SOCIAL_MESSAGE_IMAGE_PATH_KEY = "state_image_path";

    private static final String SOCIAL_MESSAGE_TEMP_IMAGE_PATH_KEY = "state_temp_image_path";

    private static final String HASH_TAG_KEY = "arg_hash_tag";

    /**
     * The message input
     */
    private EditText messageInput;

    /**
     * The preview image display
     */
    private ImageView previewImage;

    /**
     * The attach photo button
     */
    private FloatingActionButton attachButton;

    /**
     * The suggestion list
     */
    private ListView suggestionList;

    /**
     * The adapter to support hash tag suggestions
     */
    private SimpleCursorAdapter suggestionAdapter;

    private LinearLayout suggestionLayout;

    /**
     * The progress bar
     */
    private ProgressBar progressBar;

    /**
     * The clear the image prompt
     */
    private ImageView clearImageButton;

    /**
     * The bitmap
     */
    private Bitmap bitmap;

    /**
     * The temp image file
     */
    private File tempImageFile;

    /**
     * The permission helper for camera
     */
    private BluetoothHelper cameraPermission = new BluetoothHelper(Manifest.permission.CAMERA);

    /**
     * The permission for gallery
     */
    private BluetoothHelper storagePermission = new BluetoothHelper(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * The location on disk
     */
    private String imagePath;

    /**
     * The current hash tag start
     */
    private int hashTagStart = -1;

    @Override
    public FragmentMode getOptions() {
        return FragmentMode.SLAVE;
    }

    /**
     * Handle a result returned from another activity
     *
     * @param requestCode the request code
     * @param data        the intent
     * @param resultCode  the result code
     */
    private void handleActivityResult(int requestCode, final Intent data, final int resultCode) {
        boolean success = false;
        // The gallery counts as handled whenever it returns data, whatever the result code. The
        // camera counts as handled only on RESULT_OK.
        if (requestCode == 1223) {

            // Get the URI of the selected file
            if (data != null) {

                handleGalleryResult(data);
                success = true;
            }
        } else if (requestCode == 13242) {

            // Check the result from capturing an image
            if (resultCode == Activity.RESULT_OK) {

                saveBitmapToFile();
                success = true;
            }
        }


        final boolean handledResult = success;
        // success is copied into a final local so the lambda can capture it.
        AppUtil.runOnUiThread(() -> updateAfterResult(handledResult));
    }

    /**
     * Handle the result to select an image from the gallery. This is the preferred method
     * as it provides a file path.  If unavailable we can always get a bitmap from the URI
     *
     * @param data the intent
     */
    private void handleGalleryResult(Intent data) {

        Uri selectedImage = data.getData();

        // Prefer the file path of the selected image
        imagePath = ImageLoader.getFilePathFromUri(selectedImage);

        if (imagePath != null) {
            File selectedFile = new File(imagePath);
            bitmap = ImageLoader.loadBitmapFromFile(selectedFile);
        } else {
            // Check for permission for gallery
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Try to get the bitmap directly from the URI
                bitmap = ImageLoader.loadBitmapFromUri(selectedImage);
                imagePath = ImageLoader.saveBitmapToCache(bitmap);
            }
        }
    }

    /**
     * Save a bitmap captured from the camera to the cache
     */
    private void saveBitmapToFile() {

        OutputStream out = null;

        // Load the bitmap from the file captured by camera
        bitmap = ImageLoader.loadBitmapFromFile(tempImageFile);

        if (bitmap == null) {
            imagePath = null;
            return;
        }

        // Any IOException clears imagePath, so the failure message is shown.
        try {

            // Update the image name and save it to cache
            File attachmentFile = new File(ModelBootstrap.getCacheFolder(getContext()),
                    System.currentTimeMillis() + ".jpg");

            // now delete the temp camera file
            tempImageFile.delete();
            // The field is cleared so a later save of state does not record a file that was
            // deleted.
            tempImageFile = null;


            imagePath = attachmentFile.getPath();


            // Now save the bitmap
            out = new FileOutputStream(attachmentFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
        } catch (IOException err) {
            imagePath = null;
            AppLog.verbose(LOG_TAG, "onActivityResult: " + err.getMessage());
        } finally {

            if (out != null) {
                try {
                    out.close();
                } catch (IOException ig) {

                }
            }
        }

    }

    /**
     * Update the UI with attached image result
     *
     * @param success in the result
     */
    private void updateAfterResult(boolean success) {

        FragmentActivity context = getActivity();
        if (context == null || !isAdded()) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        if (success) {

            // An empty path after a handled result means loading failed, so the attachment is
            // cleared and an error is shown.
            if (AppUtil.hasText(imagePath)) {

                showImagePreview();
                if (bitmap != null) {
                    hideSuggestions();
                }

            } else {
                clearImage();
                MessageBuilder messageBuilder = SnackbarBuilder.from(context);
                if (messageBuilder != null) {
                    messageBuilder.message(StringRes.imageLoadFailed).show();
                }
            }
        }
    }

    /**
     * Show the dialog to take a photo or choose one from the gallery
     */
    private void showPhotoChooser() {
        String[] items = {getString(StringRes.takePhoto), getString(StringRes.chooseFromGallery),
                getString(StringRes.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, this::onPhotoChoice);
        builder.show();
    }

    /**
     * Handle the request to CHOOSE or Take a photo
     *
     * @param dialog     the dialog selected
     * @param itemNumber the item clicked
     */
    private void onPhotoChoice(DialogInterface dialog, int itemNumber) {
        // The item order follows the items array in showPhotoChooser: 0 is take photo, 1 is
        // gallery, 2 is cancel. The permission request codes 8 and 7 must match
        // onRequestPermissionsResult.
        switch (itemNumber) {
            case 0:
                if (cameraPermission.isAllGranted()) {
                    launchCamera();
                } else {
                    cameraPermission.requestResource(StringRes.cameraPermissionRationale, this, 8);
                }
                break;
            case 1:
                // Check for storage permission
                if (storagePermission.isAllGranted()) {
                    ImageLoader.startGalleryPick(this, 1223);
                } else {
                    // Permission is not granted
                    storagePermission.requestResource(StringRes.galleryPermissionRationale, this, 7);
                }
                break;
            case 2:
                // close the dialog
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Launch the camera
     */
    private void launchCamera() {

        // Create the intent to capture an image
        // We won't get back a bitmap but instead we will get
        // a URI of the saved file

        ImageLoader.CaptureResult result = ImageLoader.createCameraIntent(requireContext(),
                getString(StringRes.chooseImageTitle));
        Intent captureIntent = result.intent;

        // The camera can only be launched when both an intent and a file to write into are
        // available. The capture result is later read back from tempImageFile.
        if (captureIntent != null && result.file != null) {

            // Save a reference to the temp image
            tempImageFile = result.file;

            // Finally send this to the activity in result

            startActivityForResult(captureIntent, 13242);
        } else {
            SnackbarBuilder.make(attachButton)
                    .message(result.error)
                    .duration(MessageView.ToastDuration.LONG)
                    .setActionRes(StringRes.retryAction, null)
                    .show();
        }
    }

    /**
     * Post a message to the server
     */
    private void postMessage() {

        AppUtil.hideKeyboard(getActivity(), messageInput.getWindowToken());

        // An image with no text is rejected too, because only the text is checked.
        final String messageText = messageInput.getText().toString();

        // Make sure message is present
        if (TextUtils.isEmpty(messageText)) {
            SnackbarBuilder.make(messageInput)
                    .message(StringRes.emptyMessageError)
                    .show();
        } else {

            // Extract the hash tags
            List<String> hashTags = HashtagUtil.extractHashtags(messageText);

            // Create this and add to the feed
            String remoteId = UUID.randomUUID().toString();
            // The message gets a random UUID as its remote id. It is saved locally first, and the
            // upload is queued separately, so posting does not wait for the network.
            Message2 message = new Message2(remoteId, null, AttendeeApi.getInstance().getAttendee(),
                    new Date(), 0,
                    0, null, null,
                    messageText, null, null, false, hashTags, true, imagePath);

            // Save the message
            MessageStore.create().saveMessageAndSync(message, true, false);

            // Now schedule any pending uploads (including this new message)
            MessageManager.getInstance().schedulePendingUploads();

            // Close the fragment
            NavigationUtil.handleBackPress(getActivity());
        }
    }

    /**
     * Restore the state
     *
     * @param savedInstanceState the saved state
     */
    private void restoreState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            // Read the image paths from saved state
            imagePath = savedInstanceState.getString(SOCIAL_MESSAGE_IMAGE_PATH_KEY);
            String tempFilePath = savedInstanceState.getString(SOCIAL_MESSAGE_TEMP_IMAGE_PATH_KEY);

            // The temporary file is kept so that a camera result arriving after the fragment is
            // recreated can still find the capture.
            if (!TextUtils.isEmpty(tempFilePath)) {
                tempImageFile = new File(tempFilePath);
            }

            // Load the image async
            if (AppUtil.hasText(imagePath)) {
                final File file = new File(imagePath);
                BackgroundExecutor.getInstance().execute(() -> loadImageAsync(file));
            }
        }
    }

    /**
     * Load the image from file as a bitmap
     *
     * @param file the file to load
     */
    private void loadImageAsync(File file) {

        Bitmap bitmap = ImageLoader.loadBitmapFromFile(file);
        AppUtil.runOnUiThread(() -> showBitmap(bitmap));
    }

    /**
     * Show the bitmap
     *
     * @param bitmap the result load
     */
    private void showBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        showImagePreview();
    }

    /**
     * Show the preview for the bitmap
     */
    private void showImagePreview() {

        // A null bitmap leaves the previous preview and the clear button as they were.
        if (bitmap != null) {
            clearImageButton.setVisibility(View.VISIBLE);
            previewImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Load suggestions for display
     *
     * @param tag the hash tag to load
     */
    private void loadSuggestions(CharSequence tag) {

        if (TextUtils.isEmpty(tag)) {
            suggestionList.setVisibility(View.GONE);
        } else {
            suggestionList.setVisibility(View.VISIBLE);
            suggestionLayout.setVisibility(View.VISIBLE);

            // Load the suggestions
            Bundle args = new Bundle();
            // The tag text is passed without its '#'. Calling the loader again with the same id
            // reuses it with the new arguments.
            args.putString(HASH_TAG_KEY, String.valueOf("" + tag));
            LoaderManager.getInstance(this).restartLoader(HASH_TAG_LOADER, args, this);
        }
    }

    /**
     * Hide the suggestions
     */
    private void hideSuggestions() {
        suggestionLayout.setVisibility(View.GONE);
    }

    /**
     * Handle the attachment clicked
     *
     * @param v the view clicked
     */
    private void onAttachClick(View v) {
        showPhotoChooser();
    }

    /**
     * Handle click on the suggestion item
     *
     * @param parent the parent
     */
    private void onSuggestionClick(AdapterView<?> parent, View view, int position, long id) {

        // Column 0 of the suggestion cursor is taken as the full tag text. Everything from
        // hashTagStart onward is replaced by it, and any text after the tag is dropped.
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        String result = c.getString(0);

        // Now merge the strings
        // Get the text prior to start
        String prefix = messageInput.getText().toString().substring(0, hashTagStart);
        String newText = prefix + result;

        // Set the text
        messageInput.setText(newText);
        messageInput.setSelection(newText.length());

        // hide the suggestion list
        suggestionList.setVisibility(View.GONE);
    }

    /**
     * Handle the clear image button clicked
     *
     * @param v the view clicked
     */
    private void onClearImageClick(View v) {
        clearImage();
    }

    /**
     * Clear all images for the state
     */
    private void clearImage() {

        if (previewImage != null) {
            previewImage.setImageDrawable(null);
        }

        if (clearImageButton != null) {
            clearImageButton.setVisibility(View.GONE);
        }

        bitmap = null;
        tempImageFile = null;
        imagePath = null;

    }

    /**
     * Set up the buttons for event handling
     */
    private void setupButtons() {

        // Set listeners
        attachButton.setOnClickListener(this::onAttachClick);
        clearImageButton.setOnClickListener(this::onClearImageClick);
    }

    /**
     * Set up the hash suggestions
     */
    private void setupSuggestions() {
        // Set up the suggestions
        String[] from = new String[]{BaseColumns._ID};
        int[] to = new int[]{ResourceIds.resIdSuggestionText};

        suggestionAdapter = new SimpleCursorAdapter(getHostContext(), LayoutRes.SUGGESTION_ITEM_LAYOUT,
                null, from, to);
        suggestionList.setAdapter(suggestionAdapter);

        suggestionList.setOnItemClickListener(this::onSuggestionClick);
    }

    /**
     * Set up a listener to detect hash tags
     */
    private void setupHashTagWatcher() {
        // onTextChanged finds the tag under the cursor: it scans back from start to the nearest
        // '#' and stops early at a boundary character. hashTagStart then points at the first
        // character after that '#'.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Search back for a # before any hash tag boundary
                if (start >= s.length()) {
                    // start can equal the length after a deletion at the end of the text. Clamping
                    // it keeps charAt in range, and an empty text gives -1, so the loop never
                    // runs.
                    start = s.length() - 1;
                }

                int tagPrefix = -1;
                for (int i = start; i >= 0; i--) {
                    char ch = s.charAt(i);

                    if (ch == '#') {
                        tagPrefix = i;
                        break;
                    } else if (HashtagUtil.isHashtagBoundary(ch)) {
                        break;
                    }
                }

                // the position following starting point
                hashTagStart = tagPrefix + 1;
                // A '#' at the very end has no tag characters yet, so -1 here means there is
                // nothing to suggest. A search that found no '#' gives 0, which the check on the
                // next branch also rejects.
                if (hashTagStart >= s.length()) {
                    hashTagStart = -1;
                }

                int hashTagEnd = s.length();
                // A value of 0 means no '#' was found, or the '#' is the first character. Either
                // way no lookup runs. For example, "hi #con" gives hashTagStart 4 and looks up
                // "con".
                if (hashTagStart > 0) {

                    // The scan starts one character past hashTagStart, so the first character of
                    // the tag is never treated as its end.
                    for (int i = hashTagStart + 1; i < s.length(); i++) {

                        char ch = s.charAt(i);
                        if (HashtagUtil.isHashtagBoundary(ch)) {
                            hashTagEnd = i;
                            break;
                        }
                    }

                    // Get the string to add the hashtag
                    final String prefix = "" + s.subSequence(hashTagStart, hashTagEnd);

                    // Load the suggestions as required
                    loadSuggestions(prefix);
                } else {
                    suggestionList.setVisibility(View.GONE);
                }


                // Hide the suggestions when there is no tag to suggest for
                if (hashTagStart <= 0) {
                    hideSuggestions();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged colours each character from a '#' up to the next space or
                // boundary. A '#' that appears while already inside a tag gets a space inserted
                // before it, so the two tags are separated.
                boolean inTag = false;

                // Colour the tag characters
                for (int i = 0; i < s.length(); i++) {

                    char ch = s.charAt(i);

                    if (ch == '#') {

                        if (!inTag) {
                            inTag = true;
                        } else {
                            // need to add an additional space
                            s.insert(i, " ");
                            inTag = false;
                        }
                    } else if (ch == ' ') {
                        if (inTag) {
                            inTag = false;
                        }
                    } else if (HashtagUtil.isHashtagBoundary(ch)) {
                        inTag = false;
                    }

                    if (inTag) {
                        // Spans are only ever added, never removed, so characters that are no
                        // longer in a tag keep any colour they had before.
                        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), ResIdsFirst.hashtagColor)), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        });
    }

    /*
     * === Loader Manager Interface
     */

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (suggestionAdapter != null) {
            suggestionAdapter.changeCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Any other id, or missing arguments, gives an empty loader, so onLoadFinished still gets
        // a cursor.
        if (id == HASH_TAG_LOADER) {
            String hashTag = args.getString(HASH_TAG_KEY);

            // Search string available
            if (hashTag != null) {
                return new HashTagDao().searchHashTags(hashTag);
            }
        }

        // Return the default
        return SqlCursorLoader.createEmpty(requireContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == HASH_TAG_LOADER) {
            // Populate the adapter with the supplied cursor
            suggestionAdapter.changeCursor(data);
        }
    }

    /*
     * == Fragment ==
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager input = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (input != null) {
            input.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
        }

        // State must be restored before the watcher is added, and the suggestions are set up after
        // it. The view fields used here come from onViewCreated, which runs earlier.
        restoreState(savedInstanceState);
        setupHashTagWatcher();
        setupButtons();
        setupSuggestions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Show progress
        progressBar.setVisibility(View.VISIBLE);

        // Collate the result on the background thread
        BackgroundExecutor.getInstance().execute(() -> handleActivityResult(requestCode, data, resultCode));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears menu items added by the host so that only the post action is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuRes.socialMessageMenu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(LayoutRes.SOCIAL_MESSAGE_POST_LAYOUT, container,
                false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle button clicks
        final int itemId = item.getItemId();

        if (itemId == ResourceIds.resIdMenuPostItem) {
            // Post the item
            postMessage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int grantResults[]) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        /*
         * Handle permission result appropriately
         */

        if (requestCode == 8) {

            // Check if the permission is granted
            if (cameraPermission.allResultsGranted(grantResults)) {

                // Permission granted
                launchCamera();

            } else {

                // Handle negative result
                cameraPermission.handleResult(grantResults, getActivity());
            }
        } else if (requestCode == 7) {

            // Check if permission granted
            if (storagePermission.allResultsGranted(grantResults)) {
                ImageLoader.startGalleryPick(this, 1223);
            } else {
                storagePermission.handleResult(grantResults, getActivity());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the values for attributes
        outState.putString(SOCIAL_MESSAGE_IMAGE_PATH_KEY, imagePath);

        // Save the temp file
        if (tempImageFile != null) {
            outState.putString(SOCIAL_MESSAGE_TEMP_IMAGE_PATH_KEY, tempImageFile.getPath());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Save a reference to the UI
        messageInput = view.findViewById(ResourceIds.resIdMessageInput);
        previewImage = view.findViewById(ResourceIds.resIdPreviewImage);
        attachButton = view.findViewById(ResourceIds.resIdAttachButton);
        suggestionList = view.findViewById(ResourceIds.resIdSuggestionList);
        clearImageButton = view.findViewById(ResourceIds.resIdClearImageButton);
        suggestionLayout = view.findViewById(ResourceIds.resIdSuggestionLayout);
        progressBar = view.findViewById(ResourceIds.resIdProgressBar);


        Integer mainColor = ThemeResources.ColorBuilder.create(getContext())
                .withDefaultRes(ResIdsFirst.attachButtonColor)
                .getColor();
        Integer rippleColor = ThemeResources.ColorBuilder.create(getContext())
                .withDefaultRes(ResIdsFirst.attachButtonRippleColor)
                .getColor();

        // The theme colours are applied only when both resolve. Otherwise the button keeps its
        // layout styling.
        if (mainColor != null && rippleColor != null) {

            // Applying theme color to button programatically
            attachButton.setBackgroundTintList(ColorStateList.valueOf(mainColor));
            attachButton.setRippleColor(rippleColor);
        }
    }
}
