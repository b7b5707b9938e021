/*
 * Shows a password field as two inputs, password and confirmation, each in its own inner input
 * layout, and combines them into a PasswordValue. updateViews fills hints, text and counters from
 * the model after bind. When either input loses focus, a new PasswordValue is built from both
 * texts, stored, and validate runs. Errors from validate reach the inner password layout through
 * the setError override.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import values.PasswordValue;

import app.config.SemanticStrings;
import app.res2.LayoutRes;
import app.res2.ResourceIds;

import signup.fields.FormField;

/**
 * View used for displaying password fields.
 */

public class PasswordFieldView extends BaseFieldView<PasswordValue> implements TextWatcher
{
	/**
	 * These four are set by findViews while the base constructor runs; initializers would run
	 * later and clear them.
	 */
	private EditText passwordEditText;
	private EditText confirmEditText;

	private TextInputLayout passwordLayout;
	private TextInputLayout confirmLayout;

	public PasswordFieldView(Context context)
	{
		super(context);
	}

	@Override
	protected void findViews()
	{
		passwordEditText = findViewById(ResourceIds.passwordInput);
		passwordLayout = findViewById(ResourceIds.passwordInputLayout);
		confirmEditText = findViewById(ResourceIds.confirmPasswordInput);
		confirmLayout = findViewById(ResourceIds.confirmPasswordInputLayout);
	}

	@Override
	public void updateViews()
	{
		if(passwordEditText != null && confirmEditText != null && passwordLayout != null && confirmLayout != null && model != null)
		{
			String confirmHint = model.getConfirmHintText();
			// An empty or null confirm hint from the model falls back to the configured default
			// text.
			if(TextUtils.isEmpty(confirmHint))
			{
				confirmHint = SemanticStrings.getCreateAccountConfirmPasswordHintText();
			}

			passwordLayout.setHint(model.getHintText());
			confirmLayout.setHint(confirmHint);

			PasswordValue value = model.getValue();
			if(value != null)
			{
				passwordEditText.setText(value.getPassword());
				confirmEditText.setText(value.getConfirmPassword());
			}

			// Both inputs have this listener, so moving focus from the password to the
			// confirmation already validates the pair.
			passwordEditText.setOnFocusChangeListener(this);
			confirmEditText.setOnFocusChangeListener(this);

			passwordLayout.setCounterEnabled(model.getMinLength() > 0);
			confirmLayout.setCounterEnabled(model.getMinLength() > 0);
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
		if(model != null)
		{
			model.setValue(getValue());
		}
	}

	@Override
	protected int getLayoutId()
	{
		return LayoutRes.passwordField;
	}

	@Override
	protected FormField.FieldType getType()
	{
		return FormField.FieldType.password;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(!hasFocus && model != null && passwordEditText != null && confirmEditText != null)
		{
			PasswordValue value = new PasswordValue(passwordEditText.getText().toString(), confirmEditText.getText().toString());
			model.setValue(value);
			validate();
		}
	}

	@Override
	public void setError(CharSequence errorText)
	{
		// Errors show under the password input, not on the outer layout; if that layout was not
		// found, the text is dropped.
		if(passwordLayout != null)
		{
			passwordLayout.setError(errorText);
		}
	}

	@Override
	public void setErrorEnabled(boolean enabled)
	{
		// validate calls this with false when the value passes, which clears the error on the
		// inner password layout along with the outer one.
		super.setErrorEnabled(enabled);

		if(passwordLayout != null)
		{
			passwordLayout.setErrorEnabled(false);
		}
	}

	@Override
	public PasswordValue getValue()
	{
		// Returns null only when an input is missing; otherwise it builds a fresh PasswordValue on
		// each call from the untrimmed texts.
		return passwordEditText != null && confirmEditText != null
				? new PasswordValue(passwordEditText.getText().toString(), confirmEditText.getText().toString())
				: null;
	}
}
