/*
 * Drives MyAlbum and ShowPic under Robolectric, with pictures written straight into the pictures
 * folder. albumWithTwoPictures must run before older and newer are read, and tap returns the
 * ShowPic built from the intent the album fired. The edit and delete tests call idle() so the
 * close broadcast is delivered, then check which screens are finishing and what was started next.
 */
package byron.tuya;

import static byron.tuya.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import byron.tuya.Activity.MyAlbum;
import byron.tuya.Activity.R;
import byron.tuya.Activity.ShowPic;
import byron.tuya.Activity.TuYa;
import byron.tuya.Tool.AppConst;
import byron.tuya.Tool.TuyaFileTool;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The album and the picture screen: list, show, share, edit, delete and back. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * Set only by albumWithTwoPictures.
	 */
	private File older;
	private File newer;

	/** Two saved pictures, a wide older one and a newer one, beside the crop's temp file. */
	private MyAlbum albumWithTwoPictures() throws Exception {
		older = writePicture(new File(picFolder(), "20260101010101.png"), 0xFFFF0000, 640, 200);
		newer = writePicture(new File(picFolder(), "20260102010101.png"), 0xFF00FF00, 40, 40);
		// Two writes in a row may share a timestamp; a gap of one minute fixes the newest-first
		// order.
		older.setLastModified(newer.lastModified() - 60000);
		// It has no extension, so the album's filter leaves it out and the count stays 2.
		writePicture(new File(picFolder(), "temp"), 0xFF0000FF, 8, 8);
		return fromStart(R.id.my_album, MyAlbum.class);
	}

	/** Taps a thumbnail and opens the picture screen that it started. */
	private static ShowPic tap(MyAlbum album, int position) {
		GridView grid = (GridView) album.findViewById(R.id.my_draw);
		// The position is passed as the id as well, matching PicAdapter.getItemId.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return open(shadowOf(album).getNextStartedActivity(), ShowPic.class);
	}

	@Test
	public void albumListsSavedPicturesNewestFirstOrAHint() throws Exception {
		MyAlbum empty = fromStart(R.id.my_album, MyAlbum.class);
		assertEquals(empty.getString(R.string.please_draw), ((TextView) empty.findViewById(R.id.album_text)).getText().toString());
		assertEquals(0, ((GridView) empty.findViewById(R.id.my_draw)).getAdapter().getCount());

		MyAlbum album = albumWithTwoPictures();
		GridView grid = (GridView) album.findViewById(R.id.my_draw);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(newer, grid.getAdapter().getItem(0));
		// The hint is set only for an empty album, so here the text stays empty.
		assertEquals("", ((TextView) album.findViewById(R.id.album_text)).getText().toString());
		ImageView thumbnail = (ImageView) grid.getAdapter().getView(1, null, grid);
		// Position 1 is the older, 640-wide picture; decoded with THUMB_SCALE 4 it is 160 wide.
		assertEquals(160, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tapShowsThePictureScaledToTheScreen() throws Exception {
		ShowPic show = tap(albumWithTwoPictures(), 1);
		assertEquals(older.getAbsolutePath(), show.getIntent().getStringExtra("path"));
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) show.findViewById(R.id.show_pic)).getDrawable();
		// The 640-pixel picture is expected at half its width, and its solid red survives the
		// scaling.
		assertEquals(320, shown.getBitmap().getWidth());
		assertEquals(0xFFFF0000, shown.getBitmap().getPixel(10, 10));
	}

	@Test
	public void shareSendsTheFile() throws Exception {
		ShowPic show = tap(albumWithTwoPictures(), 0);
		// Menu item 0 on ShowPic is share, and the stream's path must be the tapped file.
		shadowOf(show).clickMenuItem(0);
		Intent share = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(newer, new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
	}

	@Test
	public void editClosesTheAlbumAndOpensTheDrawingOnThePicture() throws Exception {
		MyAlbum album = albumWithTwoPictures();
		ShowPic show = tap(album, 0);
		shadowOf(show).clickMenuItem(1);
		// Runs the pending broadcast and activity work, so the album's receiver has finished the
		// album.
		idle();
		assertTrue(album.isFinishing());
		assertTrue(show.isFinishing());
		TuYa tuya = open(shadowOf(show).getNextStartedActivity(), TuYa.class);
		render(tuya.findViewById(R.id.draw_view));
		Intent crop = shadowOf(tuya).getNextStartedActivityForResult().intent;
		assertEquals(newer, new File(crop.getData().getPath()));
		// The crop answer, a 40 by 40 green picture, becomes the background under the point
		// checked.
		cropAnswers(tuya, crop, 0xFF00FF00, 40, 40);
		assertEquals(0xFF00FF00, render(tuya.findViewById(R.id.draw_view)).getPixel(160, 222));
	}

	@Test
	public void deleteRemovesTheFileAndReopensTheAlbumWhileBackJustReturns() throws Exception {
		MyAlbum album = albumWithTwoPictures();
		ShowPic show = tap(album, 0);
		shadowOf(show).clickMenuItem(2);
		idle();
		assertFalse(newer.exists());
		assertTrue(album.isFinishing());
		assertTrue(show.isFinishing());
		// The new album lists the folder again, so only the older file is left.
		MyAlbum reopened = open(shadowOf(show).getNextStartedActivity(), MyAlbum.class);
		assertEquals(older, ((GridView) reopened.findViewById(R.id.my_draw)).getAdapter().getItem(0));
		assertEquals(1, ((GridView) reopened.findViewById(R.id.my_draw)).getAdapter().getCount());

		ShowPic again = tap(reopened, 0);
		// Back on a picture opened from the reopened album finishes only the picture screen and
		// starts nothing.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(again.isFinishing());
		assertFalse(reopened.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void deleteDirFromTheRootDeletesTheRootsFilesNotTheFolders() throws Exception {
		TuyaFileTool tool = new TuyaFileTool();
		File inRoot = writePicture(new File(tool.getSDPATH(), "a.png"), WHITE, 4, 4);
		File inFolder = writePicture(new File(picFolder(), "a.png"), WHITE, 4, 4);
		// With true, only files directly in the storage root are expected to go; a file of the
		// same name inside the pictures folder stays.
		tool.deleteDir(AppConst.PIC_PATH, true);
		assertFalse(inRoot.exists());
		assertTrue(inFolder.exists());
	}
}
