package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import signup.fields.FormField;
import signup.fields.InvalidFieldTypeException;
import form.validation.Validator;

/**
 * Base class for displaying a {@link FormField}.
 *
 * @param <T> the field value type
 */

public abstract class BaseFieldView<T> extends TextInputLayout implements View.OnFocusChangeListener
{
	protected FormField<T> model;
	private Validator<T> validator;

	public BaseFieldView(Context context)
	{
		super(context);

		// Runs during the super constructor chain, so subclass field initializers have not yet
		// run; findViews must only assign fields.
		initView();
	}

	/**
	 * Applies layout parameters and inflates the view layout.
	 */
	private void initView()
	{
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(getLayoutId(), this, true);

		findViews();

		// The model is never set at construction time, so this branch does not run; bind is what
		// first fills the views.
		if(model != null)
		{
			updateViews();
		}
	}

	/**
	 * Returns the layout resource id.
	 *
	 * @return the layout res id
	 */
	protected abstract int getLayoutId();

	/**
	 * Gets references to the internal views.
	 */
	protected abstract void findViews();

	/**
	 * Applies values to the views.
	 */
	protected abstract void updateViews();

	/**
	 * Returns the field type.
	 *
	 * @return the field type
	 */
	protected abstract FormField.FieldType getType();

	/**
	 * Binds the view to the model and validator.
	 *
	 * @param formField the {@link FormField}
	 * @param validator the validator
	 * @exception InvalidFieldTypeException if the {@param formField} or {@param validator} type doesn't match the view type
	 */
	public void bind(FormField<T> formField, Validator<T> validator)
	{
		model = formField;
		this.validator = validator;

		// The model and validator are stored before the type checks, so a throwing bind still
		// leaves them assigned.
		if(!getType().equals(formField.getType()))
		{
			throw new InvalidFieldTypeException(getType(), formField.getType());
		}

		if(!getType().equals(validator.getType()))
		{
			throw new InvalidFieldTypeException(getType(), validator.getType());
		}

		updateViews();
	}

	/**
	 * Validates the view value and displays an error if not valid.
	 *
	 * @return true if valid, else false
	 */
	public boolean validate()
	{
		// Subclasses may set an error as a side effect of reading the value, before the validity
		// check below.
		T value = getValue();

		if(model != null)
		{
			model.setValue(value);
		}

		// With no model bound the field counts as invalid; validator is then still null, so
		// setError on the next line throws.
		boolean valid = model != null && validator.validate(model);
		if(!valid)
		{
			setError(validator.getError());
		}
		else
		{
			// Turning error display off also clears any error text shown earlier.
			setErrorEnabled(false);
		}

		return valid;
	}

	/**
	 * Returns the value of the input reflected by this view.
	 *
	 * @return the input value
	 */
	public abstract T getValue();

	/**
	 * Gets the backing model for the view.
	 *
	 * @return the {@link FormField}
	 */
	public FormField<T> getField()
	{
		return model;
	}
	
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
	{
		// Only this view's own state is restored; child inputs keep what updateViews wrote from
		// the model.
		super.dispatchThawSelfOnly(container);
	}
	
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
	{
		super.dispatchFreezeSelfOnly(container);
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Passing null discards saved state, so the model stays the only source of field values.
		super.onRestoreInstanceState(null);
	}
	
	@Override
	public Parcelable onSaveInstanceState()
	{
		super.onSaveInstanceState();
		// Nothing is saved for this view; values survive only through the model.
		return null;
	}
}
