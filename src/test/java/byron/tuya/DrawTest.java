/*
 * Drives TuYa's drawing view with strokes and renders it to compare pixels. look reduces a pen or
 * effect to four sampled pixels and undoes its stroke, so every look starts from the same blank
 * canvas. Two looks are equal exactly when their samples match. The menu helpers rely on that:
 * looks demands different samples for each entry, and lockedFallBack demands the fallback's
 * earlier samples after a locked entry's offer dialog is dismissed.
 */
package byron.tuya;

import static byron.tuya.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import byron.tuya.Activity.R;
import byron.tuya.Activity.TuYa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.youmi.android.appoffers.YoumiPointsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The drawing screen: strokes, undo and redo, the pen and effect menus and the unlock. */
@RunWith(RobolectricTestRunner.class)
public class DrawTest {

	/** Draws an L-shaped stroke, reads pixels on it, beside it and inside its bend, then undoes it. */
	private static String look(TuYa tuya) {
		// Five points: along y 100 from x 100 to 250, then down to y 250.
		stroke(tuya.findViewById(R.id.draw_view), 50, 100, 100, 100, 150, 100, 200, 100, 250, 100, 250, 250);
		Bitmap b = render(tuya.findViewById(R.id.draw_view));
		// One point on the line, two at 6 and 20 pixels below it, and one inside the bend at
		// 200,150.
		int[] pixels = { b.getPixel(150, 100), b.getPixel(150, 106), b.getPixel(150, 120), b.getPixel(200, 150) };
		tuya.findViewById(R.id.draw_undo).performClick();
		return Arrays.toString(pixels);
	}

	/** How each entry of a menu draws; the entries look different from each other. */
	private static List<String> looks(TuYa tuya, int menuButton, int... entries) {
		List<String> looks = new ArrayList<>();
		for (int entry : entries) {
			choose(tuya, menuButton, entry);
			looks.add(look(tuya));
		}
		// Comparing the distinct strings proves that no two entries draw alike.
		assertEquals(entries.length, looks.stream().distinct().count());
		return looks;
	}

	/** Each locked entry, chosen after another, shows the offer dialog and leaves the fallback checked and drawing. */
	private static void lockedFallBack(TuYa tuya, int menuButton, int other, int fallback, String fallbackLook, int... locked) {
		for (int entry : locked) {
			// Choosing another entry first means the fallback is not just still checked from
			// before.
			choose(tuya, menuButton, other);
			choose(tuya, menuButton, entry);
			assertTrue(latestAlert().isShowing());
			assertEquals(tuya.getString(R.string.get_ex), title(latestAlert()));
			latestAlert().dismiss();
			assertTrue(entry(fallback).isChecked());
			assertEquals(fallbackLook, look(tuya));
		}
	}

	private static RadioButton entry(int id) {
		return (RadioButton) menu().findViewById(id);
	}

	@Test
	public void fingerDrawsInTheDefaultLightPen() {
		TuYa tuya = drawingScreen();
		stroke(tuya.findViewById(R.id.draw_view), 50, 100, 100, 100, 150, 100, 200, 100);
		Bitmap b = render(tuya.findViewById(R.id.draw_view));
		assertEquals(PEN, b.getPixel(150, 100));
		// Six pixels off the line, the light pen leaves a colour that is neither paper nor pen.
		int glow = b.getPixel(150, 106);
		assertTrue(glow != WHITE && glow != PEN);
		assertEquals(WHITE, b.getPixel(150, 130));
	}

	@Test
	public void undoTakesBackTheLastStrokeAndRedoBringsItBack() {
		TuYa tuya = drawingScreen();
		stroke(tuya.findViewById(R.id.draw_view), 50, 100, 150, 100, 250, 100);
		stroke(tuya.findViewById(R.id.draw_view), 50, 200, 150, 200, 250, 200);
		tuya.findViewById(R.id.draw_undo).performClick();
		Bitmap b = render(tuya.findViewById(R.id.draw_view));
		assertEquals(PEN, b.getPixel(150, 100));
		// Undo removed only the later stroke, the one at y 200.
		assertEquals(WHITE, b.getPixel(150, 200));
		tuya.findViewById(R.id.draw_redo).performClick();
		assertEquals(PEN, render(tuya.findViewById(R.id.draw_view)).getPixel(150, 200));
	}

	@Test
	public void penMenuAppliesItsPensAndFallsBackToLightWhereLocked() {
		TuYa tuya = drawingScreen();
		String light = look(tuya);
		// Light is the starting pen, so its look must match one of the three unlocked entries.
		assertTrue(looks(tuya, R.id.draw_pen, R.id.draw_simple_pen, R.id.draw_emboss_pen, R.id.draw_light_pen).contains(light));
		lockedFallBack(tuya, R.id.draw_pen, R.id.draw_simple_pen, R.id.draw_light_pen, light,
				R.id.draw_blur_pen, R.id.draw_water_pen, R.id.draw_hollow_pen);
	}

	@Test
	public void widthBarSetsThePenWidthAndItsText() {
		TuYa tuya = drawingScreen();
		choose(tuya, R.id.draw_pen, R.id.draw_simple_pen);
		assertEquals(WHITE, render(tuya.findViewById(R.id.draw_view)).getPixel(150, 109));
		tuya.findViewById(R.id.draw_pen).performClick();
		TextView text = (TextView) menu().findViewById(R.id.draw_show_fontweight);
		((SeekBar) menu().findViewById(R.id.draw_fontweight)).setProgress(19);
		// Progress 19 is shown as 20, one more than the bar's value, and the stroke drawn after it
		// colours the pixel 9 below the line.
		assertEquals(tuya.getString(R.string.draw_fontweight, 20), text.getText().toString());
		stroke(tuya.findViewById(R.id.draw_view), 50, 100, 150, 100, 250, 100);
		assertEquals(PEN, render(tuya.findViewById(R.id.draw_view)).getPixel(150, 109));
	}

	@Test
	public void effectMenuFillsAndFallsBackToPaperWhereLocked() {
		TuYa tuya = drawingScreen();
		List<String> effects = looks(tuya, R.id.draw_tuya, R.id.draw_tuya_paper, R.id.draw_tuya_emboss, R.id.draw_tuya_blur);
		for (String effect : effects) {
			// The last sample is inside the bend, so no effect may leave it white.
			assertFalse("inside the bend is filled", effect.endsWith(WHITE + "]"));
		}
		// effects.get(0) is paper's look, the first entry measured.
		lockedFallBack(tuya, R.id.draw_tuya, R.id.draw_tuya_blur, R.id.draw_tuya_paper, effects.get(0),
				R.id.draw_sugger_water, R.id.draw_tuya_hollow, R.id.draw_tuya_light);
	}

	@Test
	public void offerDialogUnlocksForAHundredPointsAcrossRestarts() {
		TuYa tuya = drawingScreen();
		String light = look(tuya);
		choose(tuya, R.id.draw_pen, R.id.draw_blur_pen);
		// With no points the positive button fails, shows the offer wall and keeps the light pen.
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(tuya.getString(R.string.get_ex_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("Offer wall", title(latestAlert()));
		assertEquals(light, look(tuya));

		YoumiPointsManager.awardPoints(tuya, 120);
		choose(tuya, R.id.draw_pen, R.id.draw_blur_pen);
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(tuya.getString(R.string.get_ex_success), ShadowToast.getTextOfLatestToast());
		// 120 points awarded and 100 spent on the unlock leave 20.
		assertEquals(20, YoumiPointsManager.queryPoints(tuya));
		AlertDialog offer = latestAlert();
		choose(tuya, R.id.draw_pen, R.id.draw_blur_pen);
		// Once unlocked, the blur pen opens no new dialog, so the latest alert is still the old
		// one.
		assertEquals(offer, latestAlert());
		assertNotEquals(light, look(tuya));

		// A fresh TuYa keeps the unlock: the light effect, which was locked before, now draws
		// without a dialog.
		TuYa again = drawingScreen();
		choose(again, R.id.draw_tuya, R.id.draw_tuya_blur);
		String blur = look(again);
		choose(again, R.id.draw_tuya, R.id.draw_tuya_light);
		assertEquals(offer, latestAlert());
		assertFalse(blur.equals(look(again)));
	}
}
