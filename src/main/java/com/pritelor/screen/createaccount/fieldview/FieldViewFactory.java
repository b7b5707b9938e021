package com.pritelor.screen.createaccount.fieldview;

import signup.fields.FormField;

/**
 * Creates new field views by type.
 */

public interface FieldViewFactory
{
	/**
	 * Creates a new view by the specified type.
	 *
	 * @param type the {@link signup.fields.FormField.FieldType}
	 * @return the created view
	 */
	BaseFieldView<?> createView(FormField.FieldType type);
}
