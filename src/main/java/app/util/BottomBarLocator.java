/*
 * Finds a view by id under a root and returns it only when it is a BottomBarView; otherwise, or
 * for a null root, returns null.
 */
package app.util;

import android.view.View;

import com.selbero.azimov.view.BottomBarView;

public class BottomBarLocator {

	public static BottomBarView findBottomBar(View view, int id) {
		BottomBarView result = null;
		
		if (view != null) {
			View temp = view.findViewById(id);
			result = temp instanceof BottomBarView ? (BottomBarView) temp : null; 
		}
		
		return result;
	}

}
