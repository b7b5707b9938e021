/*
 * Shows an email field as a text input, filled from the model by updateViews after bind. On focus
 * loss the raw text goes into the model, and validate then overwrites it with the trimmed text
 * from getValue.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

import signup.fields.FormField;

/**
 * Displays an email field.
 */

public class EmailFieldView extends BaseFieldView<String> implements TextWatcher
{
	/**
	 * Set by findViews while the base constructor runs; an initializer would run later and clear
	 * it.
	 */
	private EditText editText;

	public EmailFieldView(Context context)
	{
		super(context);
	}

	@Override
	protected void findViews()
	{
		editText = findViewById(ResourceIds.emailInput);
	}

	@Override
	public void updateViews()
	{
		if(editText != null && model != null)
		{
			setHint(model.getHintText());
			// The character counter appears only when the model has a minimum length above zero.
			setCounterEnabled(model.getMinLength() > 0);

			editText.setText(model.getValue());
			editText.setOnFocusChangeListener(this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		if(editText != null && model != null)
		{
			model.setValue(editText.getText().toString());
		}
	}

	@Override
	protected int getLayoutId()
	{
		return LayoutRes.emailField;
	}

	@Override
	protected FormField.FieldType getType()
	{
		return FormField.FieldType.email;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(!hasFocus && model != null && editText != null)
		{
			model.setValue(editText.getText().toString());
			validate();
		}
	}

	@Override
	public String getValue()
	{
		return editText == null ? null : editText.getText().toString().trim();
	}
}
