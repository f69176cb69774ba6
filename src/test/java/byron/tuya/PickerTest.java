/*
 * Opens the pen colour and background dialogs, touches their wheel at a known angle and presses
 * buttons by label. It plays the camera, gallery and crop apps by feeding results back with
 * receiveResult. Camera and album choices need an unlock first. Media answers queries under the
 * "media" authority from the static pictures array, which each test sets before registering it.
 */
package byron.tuya;

import static byron.tuya.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import byron.tuya.Activity.R;
import byron.tuya.Activity.TuYa;
import byron.tuya.Tool.AppConst;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pen colour and background dialogs, with the camera, gallery and crop apps' answers. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	/** The media store's part: one row a picture, with its file in column 1, oldest first. */
	public static class Media extends ContentProvider {
		/**
		 * Must be set before any query; it is shared by all instances and all tests.
		 */
		static String[] pictures;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "_data" });
			String id = uri.getLastPathSegment();
			for (int i = 0; i < pictures.length; i++) {
				// A numeric last segment picks one row by index, so media/1 gives the second
				// entry; any other segment returns every row.
				if (!id.matches("\\d+") || id.equals(String.valueOf(i))) {
					cursor.addRow(new Object[] { i, pictures[i] });
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens a picker with its button and touches its wheel at the right (red) or left (cyan). */
	private static View picker(TuYa tuya, int button, boolean right) {
		tuya.findViewById(button).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's content holds WheelDialog's vertical layout, and the wheel is its first
		// child.
		View wheel = ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// A touch 5 pixels from the right edge at mid height is angle 0, which gives red; the same
		// touch from the left is angle pi, which gives cyan.
		touch(wheel, android.view.MotionEvent.ACTION_DOWN, right ? wheel.getWidth() - 5 : 5, wheel.getHeight() / 2);
		// The decor view is what click then searches for a button with the given label.
		return dialog.getWindow().getDecorView();
	}

	private static int strokeColour(TuYa tuya, int x) {
		stroke(tuya.findViewById(R.id.draw_view), 50, 100, 150, 100, 250, 100);
		return render(tuya.findViewById(R.id.draw_view)).getPixel(x, 100);
	}

	private static void unlock(TuYa tuya) {
		// The rainbow button is the locked choice that raises the offer dialog.
		unlockThroughOfferDialog(tuya, () -> click(picker(tuya, R.id.draw_color, true), "Rainbow"));
	}

	@Test
	public void wheelColourBecomesThePenColour() {
		TuYa tuya = drawingScreen();
		click(picker(tuya, R.id.draw_color, true), "OK");
		// Red comes from the right-hand touch.
		assertEquals(0xFFFF0000, strokeColour(tuya, 150));
	}

	@Test
	public void rainbowIsLockedUntilUnlocked() {
		TuYa tuya = drawingScreen();
		click(picker(tuya, R.id.draw_color, true), "Rainbow");
		assertEquals(tuya.getString(R.string.get_ex), title(latestAlert()));
		// Refused: the stroke keeps the starting pen colour.
		assertEquals(PEN, strokeColour(tuya, 150));

		unlock(tuya);
		click(picker(tuya, R.id.draw_color, true), "Rainbow");
		int one = strokeColour(tuya, 110);
		int other = render(tuya.findViewById(R.id.draw_view)).getPixel(140, 100);
		// After the unlock, the rainbow pen colours two points of one stroke differently, and
		// neither is the pen colour.
		assertTrue(one != other && one != PEN && other != PEN);
	}

	@Test
	public void wheelColourFillsTheBackgroundBehindStrokes() {
		TuYa tuya = drawingScreen();
		click(picker(tuya, R.id.draw_background, false), "OK");
		assertEquals(PEN, strokeColour(tuya, 150));
		// The left touch gave cyan, which fills the background while the stroke keeps the pen
		// colour.
		assertEquals(0xFF00FFFF, render(tuya.findViewById(R.id.draw_view)).getPixel(10, 300));
	}

	@Test
	public void cameraIsLockedThenItsNewestPictureGoesThroughCropToTheBackgroundOrFails() throws Exception {
		TuYa tuya = drawingScreen();
		click(picker(tuya, R.id.draw_background, true), "Camera");
		assertEquals(tuya.getString(R.string.get_ex), title(latestAlert()));
		// While locked, Camera starts no activity.
		assertNull(shadowOf(tuya).getNextStartedActivityForResult());

		unlock(tuya);
		Media.pictures = new String[0];
		Robolectric.setupContentProvider(Media.class, "media");
		click(picker(tuya, R.id.draw_background, true), "Camera");
		shadowOf(tuya).receiveResult(shadowOf(tuya).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		// An empty media store leaves nothing to crop, so setting the background fails and no crop
		// starts.
		assertEquals(tuya.getString(R.string.set_background_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tuya).getNextStartedActivityForResult());

		Media.pictures = new String[] { "/old.png", writePicture(new File(picFolder(), "new.png"), 0xFF00FF00, 10, 10).getPath() };
		click(picker(tuya, R.id.draw_background, true), "Camera");
		IntentForResult camera = shadowOf(tuya).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(tuya).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(tuya).getNextStartedActivityForResult();
		assertEquals(AppConst.FROM_PHOTOZOOM, crop.requestCode);
		// Of the two rows, the last one, which is the newest, is the file sent to crop.
		assertEquals(Media.pictures[1], new File(crop.intent.getData().getPath()).getPath());
		cropAnswers(tuya, crop.intent, 0xFF0000FF, 60, 60);
		// The blue crop answer is drawn at 160,222 as the background.
		assertEquals(0xFF0000FF, render(tuya.findViewById(R.id.draw_view)).getPixel(160, 222));
	}

	@Test
	public void albumIsLockedThenReadsFileAndContentAnswersAndRefusesUnreadableOnes() throws Exception {
		TuYa tuya = drawingScreen();
		click(picker(tuya, R.id.draw_background, true), "Album");
		assertEquals(tuya.getString(R.string.get_ex), title(latestAlert()));
		unlock(tuya);

		Media.pictures = new String[] { "/first.png", "/second.png" };
		Robolectric.setupContentProvider(Media.class, "media");
		// A file Uri is used by its own path; a content Uri goes through the provider, where row 1
		// holds /second.png.
		String[][] answers = { { "file:///sdcard/a.png", "/sdcard/a.png" },
				{ "content://media/external/images/media/1", "/second.png" } };
		for (String[] answer : answers) {
			click(picker(tuya, R.id.draw_background, true), "Album");
			IntentForResult gallery = shadowOf(tuya).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
			shadowOf(tuya).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(answer[0])));
			IntentForResult crop = shadowOf(tuya).getNextStartedActivityForResult();
			assertEquals(answer[1], new File(crop.intent.getData().getPath()).getPath());
		}

		click(picker(tuya, R.id.draw_background, true), "Album");
		IntentForResult gallery = shadowOf(tuya).getNextStartedActivityForResult();
		// No provider answers this authority, so the picture cannot be read.
		shadowOf(tuya).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/7")));
		assertEquals(tuya.getString(R.string.set_background_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tuya).getNextStartedActivityForResult());
	}
}
