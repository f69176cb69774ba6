/*
 * Helpers that drive the app's screens under Robolectric by starting activities, feeding touches
 * and clicks, reading dialogs and popup menus, and writing the picture files that other apps would
 * leave. Most actions end with idle(), which runs whatever the main looper has queued, so a test
 * can check the effects straight after the call. fromStart and drawingScreen go through the Splash
 * screen, and open is the single place where a screen is built. The file helpers take their
 * folders from TuyaFileTool and AppConst.PIC_PATH.
 */
package byron.tuya;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import byron.tuya.Activity.R;
import byron.tuya.Activity.Splash;
import byron.tuya.Activity.TuYa;
import byron.tuya.Tool.AppConst;
import byron.tuya.Tool.TuyaFileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import net.youmi.android.appoffers.YoumiPointsManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** What a person and the other apps do to the screens in a run. */
final class Screens {

	static final int PEN = 0xFFCD00CD;
	static final int WHITE = 0xFFFFFFFF;

	/** Starts the launcher, presses one of its buttons and opens the screen that it started. */
	static <T extends Activity> T fromStart(int button, Class<T> type) {
		Splash splash = Robolectric.setupActivity(Splash.class);
		splash.findViewById(button).performClick();
		// Robolectric keeps a start in two lists; taking it from both leaves the screen's own starts next.
		shadowOf(splash).getNextStartedActivityForResult();
		// The intent is the one Splash passed to startActivity; building the screen from it gives
		// the screen the same extras as a real start.
		return open(shadowOf(splash).getNextStartedActivity(), type);
	}

	/** The device's clock shows today's date, which TuYa's date check reads. */
	static <T extends Activity> T open(Intent intent, Class<T> type) {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// setup() runs the activity through create, start and resume and makes it visible, so its
		// views get a size that render needs.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Draws the view, as the screen does, and gives its pixels. */
	static Bitmap render(View view) {
		// Bitmap.createBitmap rejects a zero width or height, so this throws for a view that has
		// not been laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** A finger goes down on the first point, moves through the others and goes up on the last. */
	static void stroke(View view, float... xy) {
		touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same and the meta state is 0; the view handles the
		// event synchronously before it is recycled back to the pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Presses the button that shows the text, in the view or below it. */
	static void click(View root, String text) {
		// The first match in depth-first child order wins, and the text must be equal, case
		// included; Button is a TextView, so buttons are found.
		View button = find(root, text);
		assertTrue("no button " + text, button != null);
		button.performClick();
		idle();
	}

	private static View find(View view, String text) {
		// The view itself is checked before its children.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** Opens the pen or effect menu with its button and chooses one of its entries. */
	static void choose(Activity activity, int menuButton, int entry) {
		activity.findViewById(menuButton).performClick();
		menu().findViewById(entry).performClick();
		idle();
	}

	/** The pen or effect menu that was opened last. */
	static View menu() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Points that the ad service would award; then the shown offer dialog's get_ex unlocks. */
	static void unlockThroughOfferDialog(Activity activity, Runnable showOfferDialog) {
		// The points go into the stub's preferences before the dialog is shown, so the positive
		// button finds them. They add to any balance already there.
		YoumiPointsManager.awardPoints(activity, 100);
		showOfferDialog.run();
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a worker thread's answer to reach the main looper. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Checks up to 500 times with 10 ms sleeps, about five seconds in all, idling the main
		// looper each time so a result the worker posted can run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// If the condition still does not hold, the test fails here.
		assertTrue(done.getAsBoolean());
	}

	static void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static File picFolder() {
		return new File(new TuyaFileTool().getPicPath(AppConst.PIC_PATH));
	}

	static File[] savedPictures() {
		// listFiles gives null when the folder is missing, which becomes an empty array so counts
		// work before anything is saved. Only .png names count, so the extensionless temp file
		// from cropAnswers is left out.
		File[] files = new File(new TuyaFileTool().getSDPATH(), AppConst.PIC_PATH).listFiles((dir, name) -> name.endsWith(".png"));
		return files == null ? new File[0] : files;
	}

	/** A picture in one colour, as a camera, a gallery or the crop app leaves it. */
	static File writePicture(File file, int color, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The parent folder must already exist, or FileOutputStream throws. PNG ignores the
		// quality value of 100.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The crop app writes its answer to PIC_PATH/temp. */
	static void cropAnswers(Activity activity, Intent cropIntent, int color, int width, int height) throws Exception {
		// The file is written before the result is delivered, so it is in place when the activity
		// handles the result.
		writePicture(new File(picFolder(), "temp"), color, width, height);
		// cropIntent must be the intent the activity started for a result, because Robolectric
		// finds the request code from it. No data intent is passed back.
		shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, null);
		idle();
	}

	static TuYa drawingScreen() {
		TuYa tuya = fromStart(R.id.my_draw, TuYa.class);
		// The pixels are thrown away; drawing once makes the view run its draw code before any
		// strokes, and it fails early if the view has no size.
		render(tuya.findViewById(R.id.draw_view));
		return tuya;
	}
}
