package app.sections;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ThemeResources;

import app.config.AppConfig;
import app.config.SemanticStrings;
import app.engagement.FavoriteNotes;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.sync.AttendeeApi;
import app.sync.BackgroundExecutor;
import app.sync.NoteSyncApi;
import app.ui.details.LifecycleHooks;
import app.ui.details.ScreenHost;
import app.util.AppUtil;

import com.pritelor.core.model.ProductCore;

/**
 * A NOTES content section.
 *
 */
public class NotesSection extends DetailsSection implements LifecycleHooks {
    /**
     * The UI handler.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The note data.
     */
    private FavoriteNotes.NoteRecord noteData = new FavoriteNotes.NoteRecord();

    /**
     * Create this content section using the information provided.
     *
     * @param cursor       the cursor
     * @param host         the screen host
     * @param dataEntity   the entity holding the data
     */
    public NotesSection(final Cursor cursor, final ScreenHost host, final DataObject dataEntity) {
        super(cursor, host, dataEntity);
    }

    /**
     * The handler for the positive button.
     *
     * @param dialog the source
     * @param id     the id
     */
    private void onShareNoteClicked(final DialogInterface dialog, final int id) {
        // The positive button shares the current note and rating without saving them locally.
        shareNoteFromView();
    }

    /**
     * Handle the neutral button click.
     *
     * @param activity the activity
     * @param dialog   the source
     * @param id       the ID
     */
    private void onShareAllNotesClicked(final FragmentActivity activity, final DialogInterface dialog, final int id) {
        // The neutral button saves the note first so the shared notes include this edit.
        persistNote();
        FavoriteNotes.shareNotes(activity);
    }

    /**
     * Show the export dialog.
     *
     * @param view          the view
     */
    private void showExportDialog(View view) {
        final FragmentActivity activity = getActivityOrNull();
        if (activity != null) {
            AppUtil.hideKeyboard(activity, view.getWindowToken());

            // Build the dialog
            var builder = new AlertDialog.Builder(activity).setTitle(StringRes.notes_export_title)
                    .setCancelable(true)
                    .setPositiveButton(StringRes.notes_export_positive, (d, i) -> onShareNoteClicked(d, i))
                    .setNeutralButton(StringRes.notes_export_neutral, (d, i) -> onShareAllNotesClicked(activity, d, i));

            // Show the dialog
            builder.show();
        }
    }

    /**
     * Apply the note data to the views.
     *
     * @param record     the record
     * @param valueView  the value view
     * @param ratingView the value rating view
     */
    private void applyNoteData(final FavoriteNotes.NoteRecord record, final EditText valueView, final RatingBar ratingView) {
        if (record != null) {
            valueView.setText(record.note);
            ratingView.setRating(record.rating);
            // The loaded record becomes the baseline that persistNote() compares against, so
            // unchanged notes are not saved again.
            NotesSection.this.noteData = record;
        }
    }

    /**
     * Locate the note data.
     *
     * @param valueView  the value view
     * @param ratingView the value rating view
     */
    private void loadNoteData(final EditText valueView, final RatingBar ratingView) {
        final FavoriteNotes.NoteRecord record = FavoriteNotes.findNote(model.getTableName(), model.getSerial());
        // The lookup runs on the background executor; the views are only touched after posting
        // back to the main thread.
        uiHandler.post(() -> applyNoteData(record, valueView, ratingView));
    }

    /**
     * Share the note from the view.
     */
    protected void shareNoteFromView() {
        final FavoriteNotes.NoteRecord record = new FavoriteNotes.NoteRecord();

        final RatingBar ratingView = view.findViewById(ResourceIds.notes_rating);
        if (ratingView.getVisibility() == View.VISIBLE) {
            record.rating = ratingView.getRating();
        } else {
            // A rating of -1 marks that star rating was hidden and not given.
            record.rating = -1;
        }
        record.note = ((EditText) view.findViewById(ResourceIds.notes_text)).getText().toString();
        record.serial = model.getSerial();
        record.type = model.getTableName();

        // The activity may be null here if the screen has gone.
        FavoriteNotes.shareNoteRecords(getActivityOrNull(), record);
    }

    /**
     * Persist the note.
     */
    protected void persistNote() {
        // Pausing before the view exists saves nothing.
        if (view == null) {
            return;
        }
        final EditText valueView = view.findViewById(ResourceIds.notes_text);
        final float rating = ((RatingBar) view.findViewById(ResourceIds.notes_rating)).getRating();
        // The note is trimmed before comparing, so whitespace-only edits do not trigger a save.
        final String note = valueView.getText().toString().trim();
        if (!noteData.note.equals(note) || noteData.rating != rating) {
            FavoriteNotes.saveNote(model.getTableName(), model.getSerial(), note, rating);
            final NoteSyncApi syncApi = ProductCore.getInstance().getComponent(NoteSyncApi.class);
            // Sync runs only when note sync is enabled and the user holds a sync token; the local
            // save happens regardless.
            if (syncApi.isNoteSyncEnabled() && AttendeeApi.getInstance().hasSyncToken()) {
                syncApi.syncNotes();
            }
            // The baseline is updated so a second pause without edits does not save again.
            noteData.note = note;
            noteData.rating = rating;
        }
    }

    /**
     * Create the panel for the notes section.
     *
     * @param container the container
     * @return the view
     */
    @Override
    protected View createContentView(final ViewGroup container) {
        // Inflated from the activity, which must still exist when the view is created.
        final LayoutInflater inflater = LayoutInflater.from(activityRef.get());
        final View view = inflater.inflate(LayoutRes.notes_section, container, false);

        final RatingBar ratingView = view.findViewById(ResourceIds.notes_rating);
        final EditText valueView = view.findViewById(ResourceIds.notes_text);
        final Button exportButton = view.findViewById(ResourceIds.notes_export_button);

        if (!AppConfig.isNotesStarRatingDisabled()) {
            ratingView.setVisibility(View.VISIBLE);
        } else {
            ratingView.setVisibility(View.GONE);
        }

        // Load the notes value from storage
        setupInputs(valueView, ratingView);

        // Style the button
        final Integer bgColor = ThemeResources.getColor(Controller.getAppContext(), "notes_export_btn_bg_color", true);
        final Integer textColor = ThemeResources.getColor(Controller.getAppContext(), "notes_export_btn_textColor", true);

        // Both colours are unboxed; a missing theme colour throws here.
        exportButton.setBackgroundColor(bgColor);
        exportButton.setTextColor(textColor.intValue());

        // Set up the export
        if (AppConfig.isExportNoteDetailEnabled()) {
            exportButton.setText(SemanticStrings.getNotesEditExportButtonTitle());
            exportButton.setOnClickListener(button -> showExportDialog(button));
        } else {
            exportButton.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Setup input fields.
     *
     * @param valueView  the value view
     * @param ratingView the rating view
     */
    protected void setupInputs(final EditText valueView, final RatingBar ratingView) {
        valueView.setHint(SemanticStrings.getNotesEditPlaceholderText());
        // Inputs show the placeholder at once and are filled when the stored note arrives.
        BackgroundExecutor.getInstance().execute(() -> loadNoteData(valueView, ratingView));
    }

    @Override
    public ItemState getStatus() {
        ItemState result = ItemState.VISIBLE;
        if (model instanceof Attendee) {
            final DataObject myAttendee = AttendeeApi.getInstance().getAttendee();
            // Notes are hidden on the signed-in user's own attendee profile.
            if (myAttendee != null && myAttendee.getSerial() == model.getSerial()) {
                result = ItemState.NOT_ATTACHED;
            }
        }

        return result;
    }

    @Override
    public void onPause() {
        // Edits are saved on pause, so leaving the screen keeps changes without an explicit save.
        persistNote();
    }
}
