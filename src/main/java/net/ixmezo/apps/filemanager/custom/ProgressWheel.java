package net.ixmezo.apps.filemanager.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.ixmezo.apps.filemanager.R;

/**
 * A turning arc that shows work in progress. It stands still until spin() is called.
 */
public class ProgressWheel extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean isSpinning = false;
	private int angle = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
		paint.setColor(getResources().getColor(R.color.orange));
	}

	public void spin() {
		isSpinning = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = paint.getStrokeWidth();
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, angle, 90, false, paint);
		if (isSpinning) {
			// One step of 10 degrees every 16 ms, a turn in about 0.6 s.
			angle = (angle + 10) % 360;
			postInvalidateDelayed(16);
		}
	}
}
