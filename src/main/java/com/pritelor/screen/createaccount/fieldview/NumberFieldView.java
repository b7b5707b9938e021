/*
 * Shows an integer field as a text input. updateViews writes a non-null model value as decimal
 * text. On focus loss, validate calls getValue, which parses the text back. Text that is empty,
 * non-numeric or outside the int range gives null and the invalid-number error.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

import app.config.SemanticStrings;
import app.res2.LayoutRes;
import app.res2.ResourceIds;

import signup.fields.FormField;

/**
 * View used for displaying number fields.
 */

public class NumberFieldView extends BaseFieldView<Integer> implements TextWatcher
{
	/**
	 * Set by findViews while the base constructor runs; an initializer would run later and clear
	 * it.
	 */
	private EditText editText;

	public NumberFieldView(Context context)
	{
		super(context);
	}

	@Override
	protected void findViews()
	{
		editText = findViewById(ResourceIds.textInput);
	}

	@Override
	public void updateViews()
	{
		if(editText != null && model != null)
		{
			setHint(model.getHintText());
			setCounterEnabled(model.getMinLength() > 0);

			Integer value = model.getValue();
			// A null model value leaves whatever text the input already holds.
			if(value != null)
			{
				editText.setText(String.format(Locale.getDefault(), "%d", value));
			}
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
			model.setValue(getValue());
		}
	}

	@Override
	protected int getLayoutId()
	{
		return LayoutRes.numberField;
	}

	@Override
	protected FormField.FieldType getType()
	{
		return FormField.FieldType.number;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(!hasFocus && model != null && editText != null)
		{
			try
			{
				Integer value = Integer.valueOf(editText.getText().toString());
				model.setValue(value);
			}
			catch(NumberFormatException e)
			{
				setError(SemanticStrings.getCreateAccountNumberInvalidMessage());
			}

			// validate reads getValue again and stores its result, so after unparsable text the
			// model ends up null even though the catch above left the old value.
			validate();
		}
	}

	@Override
	public Integer getValue()
	{
		if(editText != null)
		{
			try
			{
				return Integer.valueOf(editText.getText().toString());
			}
			catch(NumberFormatException e)
			{
				// For example "42" returns 42, while "" or "3000000000" lands here; validate then
				// replaces this message with the validator's error or clears it.
				setError(SemanticStrings.getCreateAccountNumberInvalidMessage());
			}
		}

		return null;
	}
}
