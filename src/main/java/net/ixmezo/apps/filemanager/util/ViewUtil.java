/*
 * Converts a length in density-independent pixels to pixels, using the screen's current display
 * metrics.
 */
package net.ixmezo.apps.filemanager.util;

import android.content.Context;
import android.util.TypedValue;

public class ViewUtil {

	public static float dipToPixels(Context context, float dipValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				context.getResources().getDisplayMetrics());
	}
}
