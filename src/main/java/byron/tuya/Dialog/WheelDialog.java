/*
 * Builds a vertical layout with the wheel on top and a horizontal row for buttons. Subclasses add
 * their buttons in their own constructors, after this one has set up the row.
 */
package byron.tuya.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog with a colour wheel above a row of buttons; each button closes it and then acts.
 */
abstract class WheelDialog extends Dialog {

	protected final ColorWheelView wheel;
	private final LinearLayout buttons;

	WheelDialog(Context context, int initialColor, String title, int theme) {
		super(context, theme);
		setTitle(title);
		wheel = new ColorWheelView(context, initialColor);
		buttons = new LinearLayout(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(wheel);
		layout.addView(buttons);
		setContentView(layout);
	}

	protected void addButton(int textId, final Runnable action) {
		Button button = new Button(getContext());
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the action runs, so any dialog or screen the action
				// opens appears after this one is gone.
				dismiss();
				action.run();
			}
		});
		buttons.addView(button);
	}
}
