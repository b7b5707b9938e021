/*
 * Declares the object type used in the ids of inserted sponsorship items.
 */
package app.sponsorship4

import com.pritelor.core.model.ObjectType

val sponsorship = ObjectType("sponsorship")
