/*
 * Renders a list of form fields as views inside a container and validates them. setFields indexes
 * the fields by key in arrival order and calls renderFields, which asks both factories for a view
 * and a validator matching each field's type and binds them together. isValid runs each view's own
 * check first, then compares each field that names a confirm key with the field it points to.
 * getFields returns the map's live values in that same order.
 */
package createaccount;

import android.view.ViewGroup;

import com.pritelor.screen.createaccount.fieldview.BaseFieldView;
import com.pritelor.screen.createaccount.fieldview.FieldViewFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import signup.fields.FormField;
import signup.fields.InvalidFieldTypeException;

import form.validation.FieldChangeChecker;
import form.validation.Validator;
import form.validation.ValidatorFactory;

import app.util.AppLog;
import app.util.AppUtil;
import app.util.ViewUtil;

public class GenericCreateAccountBinder implements FieldForm {
    private final ViewGroup container;
    private final FieldViewFactory viewFactory;
    /**
     * Insertion order is kept, so views appear in list order; a repeated key replaces the earlier
     * field but keeps its first position.
     */
    private Map<String, FormField> fieldsByKey = new LinkedHashMap<>();
    /**
     * Holds only the views the factory could build; a field without a view is neither shown nor
     * validated.
     */
    private List<BaseFieldView> fieldViews = new ArrayList<>();
    private ValidatorFactory validatorFactory;

    public GenericCreateAccountBinder(ViewGroup container, FieldViewFactory viewFactory, ValidatorFactory validatorFactory) {
       this.container = container;
       this.viewFactory = viewFactory;
       this.validatorFactory = validatorFactory;
    }

    private void renderFields() {
        container.removeAllViews();
        fieldViews.clear();

        for (FormField field : fieldsByKey.values()) {
            BaseFieldView view = viewFactory.createView(field.getType());
            Validator validator = validatorFactory.create(field.getType());

            // ignore views that have no implementations available
            if (view != null) {
                // render form field
                container.addView(view);

                // add to list of views for validation
                fieldViews.add(view);

                view.setTag(field.getKey());
                ViewUtil.assignViewId(view);

                try {
                    view.bind(field, validator);
                } catch (InvalidFieldTypeException ex) {
                    // A failed bind is only logged; the view stays in the container and in the
                    // validation list.
                    AppLog.verbose("GenericCreateAccountDataBinder", "onDataChanged: " + ex.getMessage());
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        boolean valid = true;
        for (BaseFieldView fieldView : fieldViews) {
            // The non-short-circuit &= runs every view's validate, so each invalid field shows its
            // error, not just the first one.
            valid &= fieldView.validate();
        }

        // Confirm checks run only when every field passed its own validation, so a mismatch is
        // never reported next to another error.
        if (valid) {
            // cross-validate text fields that have confirms
            for (BaseFieldView fieldView : fieldViews) {
                FormField field = fieldView.getField();

                // only fields with a confirm key are cross-validated
                if (field == null || !AppUtil.hasText(field.getConfirmKey())) {
                    continue;
                }

                // look up the field to confirm against
                FormField confirmField = fieldsByKey.get(field.getConfirmKey());

                // validate against confirm field
                FieldChangeChecker checker = new FieldChangeChecker(field, confirmField);

                boolean fieldValid = checker.isSame();
                if (!fieldValid) {
                    fieldView.setError(checker.getError());
                }

                valid &= fieldValid;
            }
        }

        return valid;
    }

    @Override
    public void setFields(List<FormField> fieldList) {
        // clean up old fields
        fieldsByKey.clear();
        fieldViews.clear();

        // register new fields
        if (fieldList != null) {
            for (FormField field : fieldList) {
                // register form field by key
                fieldsByKey.put(field.getKey(), field);
            }
        }

        renderFields();
    }

    @Override
    public Collection<FormField> getFields() {
       // A live view of the map, so a later setFields changes what an earlier caller holds.
       return fieldsByKey.values();
    }
}
