/*
 * Builds the app's common dialog frame from dialog_frame: a transparent, untitled window with its
 * own title text, a content area and two button containers. When given a layout resource, it
 * inflates that layout into the content area and puts buttons in a horizontal bar. When given 0,
 * it turns the frame into a vertical list of buttons. Subclasses pass their layout to the
 * constructor, call setTitle, then call the add*Button methods, which append to whichever
 * container the constructor left visible. They then attach listeners to the buttons those methods
 * return.
 */
package net.ixmezo.apps.filemanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import net.ixmezo.apps.filemanager.R;
import net.ixmezo.apps.filemanager.util.ViewUtil;

public class HandiDialog extends Dialog implements DialogInterface {
	
	private LinearLayout buttonLayout;
	private LinearLayout verticalButtonLayout;
	private TextView dialogTitle;
	
	public HandiDialog(Context context) {
		this(context, 0);
	}
	
	public HandiDialog(Context context, int resId) {
		super(context, android.R.style.Theme_Dialog);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// Back presses and outside touches don't cancel the dialog, but onBackPressed below still
		// closes it.
		setCancelable(false);
		setContentView(R.layout.dialog_frame);

		LinearLayout rootView = (LinearLayout) findViewById(R.id.rootView);
		View titleLine =  (View) findViewById(R.id.titleLine);
		dialogTitle = (TextView) findViewById(R.id.dialogTitle);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		verticalButtonLayout = (LinearLayout) findViewById(R.id.verticalButtonLayout);
		
		// A resId of 0 selects the list style: only the title and the vertical buttons stay
		// visible, and 7dip of bottom padding takes the place of the hidden button bar.
		if (resId == 0) {
			titleLine.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			rootView.setPadding(0, 0, 0, (int) ViewUtil.dipToPixels(context, 7));
		} else {
			verticalButtonLayout.setVisibility(View.GONE);
			// A non-zero resId needs an Activity context, because this cast throws for any other
			// Context.
			Activity activity = (Activity) context;
			LayoutInflater inflater = activity.getLayoutInflater();
			inflater.inflate(resId, contentLayout); 
		}
	}
	
	/**
	 * This overload catches String arguments and writes into the frame's own title view, because
	 * the window title was removed in the constructor.
	 */
	public void setTitle(String title) {
		dialogTitle.setText(title);
	}
	
	public Button addConfirmButton(Context context) {
		return addCustomButton(context, context.getString(R.string.confirm));
	}
	
	public Button addCancelButton(Context context) {
		return addCustomButton(context, context.getString(R.string.cancel));
	}
	
	public Button addCustomButton(Context context, String s) {
		Button b = new Button(context);
		
		// Width 0 with weight 1 makes the buttons share the bar equally, in the order they were
		// added; three buttons get a third each.
		LayoutParams params1 = new LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		
		params1.weight = 1;
		b.setLayoutParams(params1);
		b.setBackgroundResource(R.drawable.rectangle_button);
		b.setText(s);
		b.setTextColor(context.getResources().getColor(R.color.orange));
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);

		buttonLayout.addView(b);
		return b;
	}
	
	public Button addVerticalButton(Context context, String s) {
		Button b = new Button(context);

		// Each button has a fixed 45dip height and a 180dip minimum width. A 1-pixel light gray
		// divider follows every button, including the last one.
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				(int) ViewUtil.dipToPixels(context, 45));
		b.setLayoutParams(params);
		b.setBackgroundResource(R.drawable.rectangle_button);
		b.setText(s);
		
		b.setMinWidth((int) ViewUtil.dipToPixels(context, 180));
		b.setTextColor(context.getResources().getColor(R.color.orange));
		b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);

		verticalButtonLayout.addView(b);
		
		View divider = new View(context);
		LayoutParams params2 = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(params2);
		divider.setBackgroundResource(R.color.lightGray);
		
		verticalButtonLayout.addView(divider);
		return b;
	}
	
	@Override
	public void onBackPressed() {
		// Dismisses explicitly so that Back closes the dialog even though setCancelable(false) was
		// set in the constructor.
		dismiss();
		super.onBackPressed();
	}
}
