/*
 * Works TuYa's options menu by index: 0 hides or shows the buttons, 1 cleans, 2 sets the
 * wallpaper, 3 shares and 4 saves. Saving finishes some time after the click, so the tests use
 * waitFor on toasts or started activities instead of checking at once. mountCard must run before a
 * save can succeed, and savedPictures reads what landed in the pictures folder.
 */
package byron.tuya;

import static byron.tuya.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import byron.tuya.Activity.R;
import byron.tuya.Activity.TuYa;
import byron.tuya.Tool.AppConst;
import byron.tuya.Tool.TuyaFileTool;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The drawing screen's menu (hide, clean, save, share, wallpaper), back, and the "path" extra. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * One straight stroke along y 100 from x 150 to 250, enough to make the drawing count as
	 * unsaved.
	 */
	private static TuYa drawn() {
		TuYa tuya = drawingScreen();
		stroke(tuya.findViewById(R.id.draw_view), 50, 100, 150, 100, 250, 100);
		return tuya;
	}

	private static void back(TuYa tuya) {
		// Calls onKeyDown directly, then idle runs whatever the key handler queued.
		tuya.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void menuHidesAndShowsTheButtons() {
		TuYa tuya = drawingScreen();
		// The same item toggles, so a second click brings both views back.
		shadowOf(tuya).clickMenuItem(0);
		assertEquals(View.GONE, tuya.findViewById(R.id.draw_button_layout).getVisibility());
		assertEquals(View.GONE, tuya.findViewById(R.id.tuya_text).getVisibility());
		shadowOf(tuya).clickMenuItem(0);
		assertEquals(View.VISIBLE, tuya.findViewById(R.id.draw_button_layout).getVisibility());
		assertEquals(View.VISIBLE, tuya.findViewById(R.id.tuya_text).getVisibility());
	}

	@Test
	public void cleanClearsStrokesAndBackground() throws Exception {
		File picture = writePicture(new File(picFolder(), "a.png"), 0xFF0000FF, 60, 60);
		TuYa tuya = open(new Intent(RuntimeEnvironment.getApplication(), TuYa.class).putExtra("path", picture.getPath()), TuYa.class);
		render(tuya.findViewById(R.id.draw_view));
		// The crop's blue 60 by 60 answer sets a background, which clean must also remove.
		cropAnswers(tuya, shadowOf(tuya).getNextStartedActivityForResult().intent, 0xFF0000FF, 60, 60);
		stroke(tuya.findViewById(R.id.draw_view), 50, 100, 150, 100, 250, 100);
		shadowOf(tuya).clickMenuItem(1);
		Bitmap b = render(tuya.findViewById(R.id.draw_view));
		assertEquals(WHITE, b.getPixel(150, 100));
		// The picture covered 160,222 before the clean.
		assertEquals(WHITE, b.getPixel(160, 222));
	}

	@Test
	public void saveWritesThePngOrFailsWithNoCardOrFolder() throws Exception {
		TuYa tuya = drawn();
		shadowOf(tuya).clickMenuItem(4);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// With no card mounted there is a failure toast and no file.
		assertEquals(tuya.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, savedPictures().length);

		mountCard();
		// A plain file where the folder should be makes the save fail again, which gives a second
		// toast.
		File blocker = new File(new TuyaFileTool().getSDPATH(), AppConst.PIC_PATH);
		assertTrue(blocker.createNewFile());
		shadowOf(drawn()).clickMenuItem(4);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(tuya.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
		// Removed so the next save can create the folder.
		blocker.delete();

		TuYa mounted = drawn();
		shadowOf(mounted).clickMenuItem(4);
		waitFor(() -> mounted.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = savedPictures();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d{14}\\.png"));
		// The saved file keeps the stroke: its pixel at 150,100 is the pen colour.
		assertEquals(PEN, BitmapFactory.decodeStream(new FileInputStream(saved[0])).getPixel(150, 100));
	}

	@Test
	public void shareSavesFirstThenSharesTheSavedFile() throws Exception {
		mountCard();
		TuYa tuya = drawn();
		shadowOf(tuya).clickMenuItem(3);
		waitFor(() -> shadowOf(tuya).peekNextStartedActivity() != null);
		Intent share = shadowOf(tuya).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// Compared in canonical form because the Uri's path can spell the same file differently.
		assertEquals(savedPictures()[0], new File(stream.getPath()).getCanonicalFile());

		// A second share with no new stroke sends the same Uri at once, without waiting.
		shadowOf(tuya).clickMenuItem(3);
		assertEquals(stream, shadowOf(tuya).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void wallpaperSavesCropsAtTwiceTheWidthAndSetsIt() throws Exception {
		mountCard();
		TuYa tuya = drawn();
		shadowOf(tuya).clickMenuItem(2);
		waitFor(() -> shadowOf(tuya).peekNextStartedActivityForResult() != null);
		IntentForResult crop = shadowOf(tuya).getNextStartedActivityForResult();
		assertEquals(AppConst.FROM_WALLPAPER, crop.requestCode);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		int width = tuya.getResources().getDisplayMetrics().widthPixels;
		// Twice the screen width, so the crop asks for a picture two screens wide.
		assertEquals(2 * width, crop.intent.getIntExtra("outputX", 0));
		assertEquals(savedPictures()[0], new File(crop.intent.getData().getPath()).getCanonicalFile());

		// A green crop result of that size is then set as the system wallpaper.
		cropAnswers(tuya, crop.intent, 0xFF00FF00, 2 * width, 100);
		assertEquals(tuya.getString(R.string.set_wallpaper_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0xFF00FF00, shadowOf(WallpaperManager.getInstance(tuya)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
	}

	@Test
	public void backAsksOnlyWhenUnsaved() throws Exception {
		mountCard();
		TuYa tuya = drawingScreen();
		// With nothing drawn, Back finishes at once and shows no dialog.
		back(tuya);
		assertTrue(tuya.isFinishing());

		TuYa unsaved = drawn();
		back(unsaved);
		// Negative cancels and keeps the screen, neutral leaves without saving, and positive saves
		// and leaves.
		press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(unsaved.isFinishing());
		back(unsaved);
		press(latestAlert(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(unsaved.isFinishing());
		assertEquals(0, savedPictures().length);

		TuYa saving = drawn();
		back(saving);
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(saving.isFinishing());
		// The success toast comes only after the screen is already finishing.
		waitFor(() -> saving.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, savedPictures().length);
	}

	@Test
	public void pathExtraGoesToCropAndBecomesTheBackground() throws Exception {
		File picture = writePicture(new File(picFolder(), "a.png"), 0xFFFF0000, 80, 80);
		TuYa tuya = open(new Intent(RuntimeEnvironment.getApplication(), TuYa.class).putExtra("path", picture.getPath()), TuYa.class);
		IntentForResult crop = shadowOf(tuya).getNextStartedActivityForResult();
		assertEquals(AppConst.FROM_PHOTOZOOM, crop.requestCode);
		// The crop reads the very file given in the extra, at the drawing view's width.
		assertEquals(picture.getPath(), new File(crop.intent.getData().getPath()).getPath());
		assertEquals(tuya.findViewById(R.id.draw_view).getWidth(), crop.intent.getIntExtra("outputX", 0));
		// Only one request starts when the screen opens.
		assertNull(shadowOf(tuya).getNextStartedActivityForResult());

		cropAnswers(tuya, crop.intent, 0xFF0000FF, 60, 60);
		Bitmap b = render(tuya.findViewById(R.id.draw_view));
		assertEquals(0xFF0000FF, b.getPixel(160, 222));
		// The 60 by 60 picture does not reach the corner at 10,10, so that pixel stays white.
		assertEquals(WHITE, b.getPixel(10, 10));
	}
}
