/*
 * Shows a boolean form field as a check box labelled with the field's hint. After bind,
 * updateViews copies the model into the box. When the box loses focus, its state is stored in the
 * model and validate from the base class runs.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import app.res2.LayoutRes;
import app.res2.ResourceIds;

import signup.fields.FormField;

/**
 * View used for displaying boolean fields in create account.
 */

public class BooleanFieldView extends BaseFieldView<Boolean>
{
	/**
	 * Set by findViews while the base constructor runs; an initializer would run later and clear
	 * it.
	 */
	private CheckBox checkBox;

	public BooleanFieldView(Context context)
	{
		super(context);
	}

	@Override
	protected void findViews()
	{
		checkBox = findViewById(ResourceIds.checkBox);
	}

	@Override
	protected void updateViews()
	{
		if(checkBox != null && model != null)
		{
			checkBox.setText(model.getHintText());

			Boolean value = model.getValue();
			// A null model value shows as unchecked.
			checkBox.setChecked(value != null && value);
			checkBox.setOnFocusChangeListener(this);
		}
	}

	@Override
	protected int getLayoutId()
	{
		return LayoutRes.booleanField;
	}

	@Override
	protected FormField.FieldType getType()
	{
		return FormField.FieldType.bool;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(!hasFocus && model != null && checkBox != null)
		{
			model.setValue(checkBox.isChecked());
			validate();
		}
	}

	@Override
	public Boolean getValue()
	{
		return checkBox != null && checkBox.isChecked();
	}
}
