/*
 * Adds three buttons under the inherited wheel, Camera, Album and OK in that order; each closes
 * the dialog through WheelDialog and then calls one listener.
 */
package byron.tuya.Dialog;

import android.content.Context;

import byron.tuya.Activity.R;

/**
 * Chooses the background: a colour on a colour wheel, or a picture from the camera or the album.
 */
public class BackgroundPickerDialog extends WheelDialog {

	public interface OnBackgroundColorChangedListener {
		void backgroundColorChanged(int color);
	}

	public interface OnSelectCameraListener {
		void selectCamera();
	}

	public interface OnSelectAlbumListener {
		void selectAlbum();
	}

	/**
	 * The listeners are called only from button clicks, never here, so each must be non-null by
	 * the time its button is pressed.
	 */
	public BackgroundPickerDialog(Context context, int initialColor, String title,
			final OnBackgroundColorChangedListener colorListener, final OnSelectCameraListener cameraListener,
			final OnSelectAlbumListener albumListener, int theme) {
		super(context, initialColor, title, theme);
		addButton(R.string.from_camera, new Runnable() {
			@Override
			public void run() {
				cameraListener.selectCamera();
			}
		});
		addButton(R.string.from_album, new Runnable() {
			@Override
			public void run() {
				albumListener.selectAlbum();
			}
		});
		addButton(R.string.ok, new Runnable() {
			@Override
			public void run() {
				// Reads the wheel at press time: the hue last touched, or the initial colour if
				// the wheel was never touched.
				colorListener.backgroundColorChanged(wheel.getColor());
			}
		});
	}
}
