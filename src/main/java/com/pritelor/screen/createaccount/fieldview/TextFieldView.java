/*
 * Shows a plain text field as a single input. updateViews fills hint, counter and text from the
 * model and registers this view for focus and text changes. Each edit then copies the untrimmed
 * text into the model, and losing focus also runs validate.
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
 * Displays a text field.
 */

public class TextFieldView extends BaseFieldView<String> implements TextWatcher
{
	/**
	 * Set by findViews while the base constructor runs; an initializer would run later and clear
	 * it.
	 */
	private EditText editText;

	public TextFieldView(Context context)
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

			// The text is set before this view is added as a watcher, so on the first fill no
			// afterTextChanged call writes it back into the model.
			editText.setText(model.getValue());
			editText.setOnFocusChangeListener(this);
			editText.addTextChangedListener(this);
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
		return LayoutRes.textField;
	}

	@Override
	protected FormField.FieldType getType()
	{
		return FormField.FieldType.text;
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
		return editText == null ? null : editText.getText().toString();
	}
}
