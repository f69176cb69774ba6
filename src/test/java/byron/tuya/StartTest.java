/*
 * Checks the start screen: it draws the window's whole decor view into a PNG, then checks the Draw
 * button's label and that Draw, Album and Exit each lead where they should. Every click is checked
 * at once, because getNextStartedActivity removes the oldest recorded start and would otherwise
 * return an earlier one.
 */
package byron.tuya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import byron.tuya.Activity.MyAlbum;
import byron.tuya.Activity.R;
import byron.tuya.Activity.Splash;
import byron.tuya.Activity.TuYa;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen; its run also writes target/start-screen.png, the picture of that screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startScreenOpensDrawAlbumAndExits() throws Exception {
		Splash splash = Robolectric.setupActivity(Splash.class);
		View screen = splash.getWindow().getDecorView();
		// The decor view covers the whole window, so the picture includes the title area as well
		// as the layout.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Relative to the working directory; the target folder must exist, or opening the stream
		// throws.
		try (FileOutputStream out = new FileOutputStream(new File("target/start-screen.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertEquals("Draw", ((Button) splash.findViewById(R.id.my_draw)).getText().toString());
		splash.findViewById(R.id.my_draw).performClick();
		assertEquals(TuYa.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		splash.findViewById(R.id.my_album).performClick();
		assertEquals(MyAlbum.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		splash.findViewById(R.id.my_exit).performClick();
		// Exit only finishes Splash; no other screen is started.
		assertTrue(splash.isFinishing());
	}
}
