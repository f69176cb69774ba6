/*
 * Draws a hue ring around a centre disc, and on any touch maps the touch angle to a blended hue
 * that becomes the disc's colour, which getColor reads back.
 */
package byron.tuya.Dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring of hues around a disc in the chosen colour. Touching the view chooses the hue at the
 * finger's angle from the centre. Both picker dialogs show one.
 */
class ColorWheelView extends View {

	// Clockwise from the right-hand side, the way SweepGradient lays them out.
	private static final int[] HUES = { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
			0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };

	private final Paint ringPaint;
	private final Paint centerPaint;
	private final int size;

	ColorWheelView(Context context, int initialColor) {
		super(context);
		// At density 1, size is 200, the ring is 40 wide and centred at radius 80 so it fills 60
		// to 100, and the disc has radius 50.
		size = (int) (200 * context.getResources().getDisplayMetrics().density);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Centred at 0,0 because onDraw first moves the canvas origin to the view's centre.
		ringPaint.setShader(new SweepGradient(0, 0, HUES, null));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(size / 5);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(initialColor);
	}

	int getColor() {
		return centerPaint.getColor();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and always takes size by size.
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(size / 2, size / 2);
		canvas.drawCircle(0, 0, size / 2 - ringPaint.getStrokeWidth() / 2, ringPaint);
		canvas.drawCircle(0, 0, size / 4, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Screen y grows downward, so the angle grows clockwise like the gradient; a touch
		// anywhere, even on the disc, counts. Right of centre gives angle 0, which is red; left of
		// centre gives pi, so unit 0.5, which is cyan.
		double angle = Math.atan2(event.getY() - size / 2, event.getX() - size / 2);
		double unit = angle / (2 * Math.PI);
		centerPaint.setColor(hueAt(unit < 0 ? unit + 1 : unit));
		invalidate();
		// Consuming the down event lets the later move events arrive too, so dragging keeps
		// changing the colour.
		return true;
	}

	/** Blends the two neighbouring hues for a place on the ring, 0 to 1. */
	private static int hueAt(double unit) {
		// Example: unit 0.25 gives place 1.5, i 1 and p 0.5, so the red channel blends from 255 to
		// 0 into 128 while blue stays 255.
		double place = unit * (HUES.length - 1);
		// When place reaches 6, i stays 5 and p becomes 1, so HUES[6] is used instead of reading
		// past the end.
		int i = Math.min((int) place, HUES.length - 2);
		double p = place - i;
		int from = HUES[i];
		int to = HUES[i + 1];
		return Color.rgb(blend(Color.red(from), Color.red(to), p),
				blend(Color.green(from), Color.green(to), p),
				blend(Color.blue(from), Color.blue(to), p));
	}

	private static int blend(int from, int to, double p) {
		return (int) Math.round(from + (to - from) * p);
	}
}
