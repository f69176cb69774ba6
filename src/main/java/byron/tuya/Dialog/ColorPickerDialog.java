/*
 * Gives the inherited wheel a Rainbow button, which calls the pen listener with no colour, and an
 * OK button, which passes the wheel's current colour to the colour listener; both close the dialog
 * first.
 */
package byron.tuya.Dialog;

import android.content.Context;

import byron.tuya.Activity.R;

/**
 * Chooses the pen colour on a colour wheel, or the rainbow pen.
 */
public class ColorPickerDialog extends WheelDialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public interface OnPenChangedListener {
		void penChanged();
	}

	public ColorPickerDialog(Context context, int initialColor, String title,
			final OnColorChangedListener colorListener, final OnPenChangedListener penListener, int theme) {
		super(context, initialColor, title, theme);
		addButton(R.string.rainbow, new Runnable() {
			@Override
			public void run() {
				penListener.penChanged();
			}
		});
		addButton(R.string.ok, new Runnable() {
			@Override
			public void run() {
				colorListener.colorChanged(wheel.getColor());
			}
		});
	}
}
