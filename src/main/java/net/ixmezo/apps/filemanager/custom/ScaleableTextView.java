/*
 * Multiplies the text size from the XML attributes by the user's stored font scale when the view
 * is inflated.
 */
package net.ixmezo.apps.filemanager.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import net.ixmezo.apps.filemanager.PreferenceManager;

/**
 * ScaleableTextView
 *
 * The scaleable text view
 */
public class ScaleableTextView extends TextView{

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public ScaleableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// getTextSize returns pixels, so 30 px at a scale of 1.2 becomes 36 px, and the pixel unit
		// below stops Android from scaling that value again as sp.
		float size = this.getTextSize() * PreferenceManager.getCurrentFontScale();
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

}
