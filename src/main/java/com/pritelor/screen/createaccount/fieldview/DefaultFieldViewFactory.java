/*
 * Maps each field type to a new, unbound field view built with the stored context; the caller
 * still has to call bind with a matching field and validator.
 */
package com.pritelor.screen.createaccount.fieldview;

import android.content.Context;

import signup.fields.FormField;

/**
 * Creates field views by field type.
 */

public class DefaultFieldViewFactory implements FieldViewFactory
{
	private final Context context;

	public DefaultFieldViewFactory(Context context)
	{
		this.context = context;
	}

	@Override
	public BaseFieldView<?> createView(FormField.FieldType type)
	{
		BaseFieldView<?> view;
		
		switch(type)
		{
			case text:
				view = new TextFieldView(context);
				break;
			case number:
				view = new NumberFieldView(context);
				break;
			case bool:
				view = new BooleanFieldView(context);
				break;
			case password:
				view = new PasswordFieldView(context);
				break;
			case email:
				view = new EmailFieldView(context);
				break;
			default:
				// Any type not listed above yields null, so callers must check before adding or
				// binding the view.
				view = null;
				break;
		}
		return view;
	}
}
