/*
 * Public, mutable holder for a label, a badge count and normal and selected icons. The constructor
 * leaves all four null.
 */
package app.sync;

import android.graphics.drawable.Drawable;

public class ViewStyle {
	public String label;
	public Integer badgeCount;
	public Drawable normalIcon;
	public Drawable selectedIcon;

	public ViewStyle() {
		label = null;
		badgeCount = null;
		normalIcon = null;
		selectedIcon = null;
		RegistrationStatus registrationStatus = RegistrationStatus.NONE;
	}
}
