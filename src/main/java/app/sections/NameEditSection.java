package app.sections;

import android.database.Cursor;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResourceIds;
import app.types.HeaderType;
import app.ui.details.ScreenHost;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ThemeResources;

/**
 * A section handling the edit access profile display of the user name.
 *
 */
public class NameEditSection extends ProfileHeaderSection implements FormValuesProvider {
    /**
     * The first name edit field.
     */
    private EditText firstNameField;
    /**
     * The last name field.
     */
    private EditText lastNameField;

    /**
     * Create this content section using the information provided.
     *
     * @param cursor       the cursor
     * @param host         the host screen
     * @param dataEntity   the entity holding the data
     */
    public NameEditSection(final Cursor cursor, final ScreenHost host, final DataObject dataEntity) {
        super(cursor, host, dataEntity);
    }

    /**
     * Create the content view.
     *
     * @param container the container
     * @return the view
     */
    @Override
    protected View createContentView(final ViewGroup container) {
        // No header placement is passed; bindHeader() ignores the given placement and reads
        // getHeaderType() itself.
        return bindHeader(null, container, getTextGravity(null));
    }

    /**
     * Bind the header to this view.
     *
     * @param headerType the header type
     * @param headerView the header to bind
     * @param gravity    the gravity used
     */
    @Override
    protected View bindHeader(final HeaderType headerType, final View headerView, final int gravity) {
        // The layout is inflated unattached; the passed view is used only for its context.
        final View metaView = View.inflate(headerView.getContext(), LayoutRes.name_edit, null);
        firstNameField = metaView.findViewById(ResourceIds.first_name_field);
        firstNameField.setText(getFirstName());
        // The first name field takes focus so editing starts there.
        firstNameField.requestFocus();
        firstNameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        firstNameField.setRawInputType(InputType.TYPE_CLASS_TEXT);

        lastNameField = metaView.findViewById(ResourceIds.last_name_field);
        lastNameField.setText(getLastName());
        lastNameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lastNameField.setRawInputType(InputType.TYPE_CLASS_TEXT);

        final Integer textColor = ThemeResources.ColorBuilder.create(getContext()).withDefaultRes(ResIdsFirst.edit_text_color).getColor();
        // The colour builder may return null, in which case the layout's colours are kept.
        if (textColor != null) {
            final int color = textColor;

            firstNameField.setTextColor(color);
            lastNameField.setTextColor(color);
        }

        final var dco = getHeaderType();
        // A TITLE header has no avatar, so the image view is cleared and its frame hidden before the
        // background image loads.
        if (dco == HeaderType.TITLE) {
            image = null;
            metaView.findViewById(ResourceIds.avatar_frame).setVisibility(View.GONE);
        } else {
            image = metaView.findViewById(ResourceIds.avatar_image);
        }
        // Loaded after the image view is set, so the image load sees the current avatar state.
        loadBackgroundImage(false);

        return metaView;
    }

    /**
     * Return the first name.
     *
     * @return the first name
     */
    protected String getFirstName() {
        // Both name getters cast the model to Attendee; this section only works for Attendee
        // models.
        return ((Attendee) model).getFirstName();
    }

    /**
     * Return the last name.
     *
     * @return the last name
     */
    public String getLastName() {
        return ((Attendee) model).getLastName();
    }

    @Override
    public Map<? extends String, ? extends String> getFormValues() {
        final Map<String, String> values = new HashMap<>();

        // Reading the fields requires createContentView() to have run first, or these are null.
        final String firstName = firstNameField.getText().toString();
        final String lastName = lastNameField.getText().toString();

        // Empty names are left out rather than sent as blanks, so clearing a field does not clear
        // the stored name.
        if (!TextUtils.isEmpty(firstName)) {
            values.put("first_name", firstName);
        }

        if (!TextUtils.isEmpty(lastName)) {
            values.put("last_name", lastName);
        }

        return values;
    }

    /**
     * Return whether the shared text styling is applied to the section view.
     *
     * @return the flag
     */
    @Override
    protected boolean showsBorder() {
        // The name editor is excluded from the shared text styling.
        return false;
    }
}
