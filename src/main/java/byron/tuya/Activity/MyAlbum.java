/*
 * Lists the .png files of the pictures folder once, in onCreate, into pics, which both the grid
 * adapter and the click listener index by position, so the grid shows exactly the array's order. A
 * tap sends the tapped file's absolute path to ShowPic in the "path" extra. A receiver registered
 * for the whole life of the activity finishes it on any broadcast with the filtered action.
 * onDestroy must unregister it, since it is registered once per onCreate.
 */
package byron.tuya.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import byron.tuya.Tool.AppConst;
import byron.tuya.Tool.TuyaFileTool;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The saved pictures as thumbnails, newest first. ShowPic broadcasts before an edit and after a
 * delete; this screen closes then, and ShowPic opens a new one after a delete.
 */
public class MyAlbum extends Activity {

	/**
	 * Divisor passed to decodePic for thumbnails; a 640-pixel-wide picture is expected to come out
	 * 160 wide.
	 */
	private static final int THUMB_SCALE=4;

	private TuyaFileTool filetool;
	private File[] pics;
	private BroadcastReceiver closeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_album);
		filetool=new TuyaFileTool();

		// Read only once, so files added or deleted later show up only in a new MyAlbum.
		pics=listPics();
		// With no pictures the grid still gets an adapter, and its count is then 0.
		if(pics.length==0){
			((TextView)findViewById(R.id.album_text)).setText(R.string.please_draw);
		}
		GridView gv_album=(GridView)findViewById(R.id.my_draw);
		gv_album.setAdapter(new PicAdapter());
		gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MyAlbum.this,ShowPic.class);
				intent.putExtra("path",pics[position].getAbsolutePath());
				startActivity(intent);
			}
		});

		closeReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(closeReceiver,new IntentFilter("byron.Bplayer.lrcmessage.action"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	/**
	 * The .png files of the pictures folder, newest first; the crop's "temp" file has no extension.
	 */
	private File[] listPics(){
		File[] files=new File(filetool.getPicPath(AppConst.PIC_PATH)).listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isFile()&&f.getName().endsWith(".png");
			}
		});
		// listFiles gives null when the folder is missing or cannot be listed, so callers always
		// get an array.
		if(files==null)
			return new File[0];
		Arrays.sort(files,new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// The arguments are swapped to sort by descending time, and Long.compare avoids
				// the overflow a subtraction cast to int could give.
				return Long.compare(b.lastModified(),a.lastModified());
			}
		});
		return files;
	}

	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pics.length;
		}

		@Override
		public Object getItem(int position) {
			return pics[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled view, but still decodes the file again on every call.
			ImageView iv=(convertView==null)?new ImageView(MyAlbum.this):(ImageView)convertView;
			iv.setImageBitmap(filetool.decodePic(pics[position].getAbsolutePath(),THUMB_SCALE));
			return iv;
		}
	}
}
