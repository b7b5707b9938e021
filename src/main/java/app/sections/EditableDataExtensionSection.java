package app.sections;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import adapters.DetailCursorAdapter;
import adapters.RowAdapter;

import app.res2.ResourceIds;
import app.util.AppLog;
import app.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

import app.ui.details.ScreenHost;
import com.selbero.azimov.model.DataObject;

import androidx.loader.content.Loader;

/**
 * An item representing an editable extension.
 *
 */
public class EditableDataExtensionSection extends DetailsSearchItem implements FormValuesProvider {
    /**
     * Create this content section using the information provided.
     *
     * @param cursor       information for the cursor
     * @param host         the screen host
     * @param dataEntity   the data model entity
     */
    public EditableDataExtensionSection(final Cursor cursor, final ScreenHost host, final DataObject dataEntity) {
        super(cursor, host, dataEntity);
    }

    /**
     * Read the radio group selection.
     *
     * @param adapter the adapter
     * @param answer  the existing answer
     * @return the answer value
     */
    private String readRadioAnswer(final DetailCursorAdapter adapter, String answer) {
        // Radio answers are only read when the editor built a radio group.
        final RadioGroup group = adapter.getRadioGroup();
        if (group != null) {
            try {
                final JSONArray answers = styleOptions.getJSONArray("answers");
                final View checkedView = group.findViewById(group.getCheckedRadioButtonId());
                if (checkedView != null) {
                    // The checked button carries its position in the "answers" option array as a
                    // tag; that index picks the stored answer text.
                    final Integer offset = (Integer) checkedView.getTag(ResourceIds.answer_index);
                    if (offset >= 0) {
                        answer = answers.getString(offset);
                    }
                }
            } catch (JSONException ex) {
                // A missing or malformed "answers" array leaves the passed-in answer unchanged.
                AppLog.debugWithError("EditableDataExtensionSection", "JSON ERROR", ex);
            }
        }

        return answer;
    }

    /**
     * Read the text view answer.
     *
     * @param adapter the adapter
     * @param answer  the existing answer
     * @return answer the value
     */
    private String readTextAnswer(final DetailCursorAdapter adapter, String answer) {
        final var textView = adapter.getTextView();
        if (textView != null) {
            answer = textView.getText().toString();
        }

        return answer;
    }

    /**
     * Return the answer formatted as a link for link-type data.
     *
     * @param answer the answer to be formatted.
     * @return the formatted string
     */
    private String formatAnswer(String answer) {
        // Only link-type styles get an https scheme ensured; every other style keeps the typed
        // text as is.
        switch (dataType) {
            case ACTION_FACEBOOK:
            case ACTION_LINKEDIN:
            case ACTION_TWITTER:
            case ACTION_WEB:
                answer = AppUtil.ensureHttps(answer);
                break;
            default:
                break;
        }

        return answer;
    }

    /**
     * Create the adapter editor.
     *
     * @return the adapter
     */
    @Override
    protected RowAdapter createAdapter() {
        final var adapter = (DetailCursorAdapter) super.createAdapter();
        if (adapter != null) {
            // Edit mode is only switched on when the parent actually produced an adapter.
            adapter.enableEditMode();
        }

        return adapter;
    }

    /**
     * Return the answer key for this section.
     *
     * @return the answer key
     */
    public String getAnswerKey() {
        return answerKey;
    }

    /**
     * Return the answer for this data extension.
     *
     * @return the answer value
     */
    public String getAnswerValue() {
        final DetailCursorAdapter adapter = (DetailCursorAdapter) this.adapter;
        // Text input takes priority; the radio selection is consulted only when the text is empty.
        String answer = readTextAnswer(adapter, "");

        if (TextUtils.isEmpty(answer)) {
            answer = readRadioAnswer(adapter, answer);
        }

        return answer;
    }

    @Override
    public ItemState getStatus() {
        return ItemState.VISIBLE;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> partialLoader, final Cursor data) {
        // With no stored rows a single blank row is shown instead, so the editor still renders an
        // empty field to fill in.
        if (data.getCount() > 0) {
            super.onLoadFinished(partialLoader, data);
        } else {
            final MatrixCursor blank = new MatrixCursor(new String[]{"_id", "value", "title", "subtitle", "link",
                    "picture_url", "table_name", "serial_ref"}, 1);
            // Both the id and the serial reference are -1 to mark the row as not backed by stored
            // data.
            blank.addRow(new Object[]{Integer.valueOf(-1), "", "", "", "", "", "", Integer.valueOf(-1)});

            final RowAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.swapCursor(blank);
            }

            // Called in both branches so that post-swap handling runs even without an adapter.
            onCursorSwapped();
        }
    }

    @Override
    public Map<? extends String, ? extends String> getFormValues() {
        final String answerKey = getAnswerKey();
        String answer = getAnswerValue();

        final Map<String, String> values = new HashMap<>();
        // Nothing is submitted without an answer key; an empty answer is still submitted so a
        // value can be cleared.
        if (AppUtil.hasText(answerKey) && answer != null) {
            answer = formatAnswer(answer);
            values.put(answerKey, answer);
        }

        return values;
    }
}
