/*
 * Displays one image file, given by the "path" intent extra, scaled to the screen, and offers
 * share, edit and delete from the options menu. Screen size is read before decoding so the file
 * tool can choose a sample size. Edit and delete send the same broadcast before leaving, and
 * delete and the back key both go through backToAlbum.
 */
package byron.tuya.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import byron.tuya.Tool.TuyaFileTool;

import java.io.File;

public class ShowPic extends Activity {
       
	private int s_Width;
	private int s_Height;
	private TuyaFileTool filetool;
	private ImageView iv_pic;
	private String pic_path;
	/**
	 * Set only when deletePic actually removed the file; backToAlbum uses it to choose where to
	 * go.
	 */
	private boolean isDelete;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_pic);
        filetool=new TuyaFileTool();
        // Must run before init, because decodePic divides the image width by s_Width.
        getScreenSize();
        init();
	}
	private void init(){
		iv_pic=(ImageView)findViewById(R.id.show_pic);
		pic_path=this.getIntent().getStringExtra("path");
		File file=new File(pic_path);
		Bitmap pic=filetool.decodePic(file, s_Width, s_Height);
		iv_pic.setImageBitmap(pic);
	}
	private void getScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		s_Width=dm.widthPixels;
		s_Height=dm.heightPixels;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0,0,0,R.string.share);
		menu.add(0,1,0,R.string.edit);
		menu.add(0,2,0,R.string.delete);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids match those added in onCreateOptionsMenu: 0 share, 1 edit, 2 delete.
		if(item.getItemId()==0){
			share(pic_path);
		}
		else if(item.getItemId()==1){
			sendBroadcast();
			Intent intent=new Intent(this,TuYa.class);
			intent.putExtra("path",pic_path);
			startActivity(intent);
			finish();
		}
		else if(item.getItemId()==2){
			deletePic();
			backToAlbum();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void share(String pic_path) {
		
		if (pic_path != null) {
			// The path becomes a file URI attached as the stream of an ACTION_SEND intent, and the
			// app text goes in both as SMS body and as plain text.
			String s_url = "file:///" + pic_path;
			Uri uri = Uri.parse(s_url);
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			if (uri != null) {
				shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
				shareIntent.setType("image/*");
				shareIntent.putExtra("sms_body",
						getString(R.string.from_tuya));

			}
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.from_tuya));
			startActivity(shareIntent);
		}
	}
	
	private void deletePic(){
		if(filetool.isFileExist(pic_path)){
			filetool.deleteFile(pic_path);
			sendBroadcast();
			isDelete=true;
		}
	}
	
	/**
	 * Sends a fixed action with no extras, so registered receivers can react to a change.
	 */
	private void sendBroadcast(){
		Intent intent = new Intent();
        intent.setAction("byron.Bplayer.lrcmessage.action");
        sendBroadcast(intent);
	}
	
	private void backToAlbum(){
		// After a delete the album activity is started again; otherwise this screen just closes.
		if(isDelete){
			Intent intent=new Intent(this,MyAlbum.class);
			startActivity(intent);
			finish();
		}
		else
			finish();
	}
	
	public boolean onKeyDown(int keyCode,KeyEvent event){
		
		// The back key takes the same route as delete, so a deleted picture leads back to a fresh
		// album.
		if (keyCode==KeyEvent.KEYCODE_BACK) {	
			backToAlbum();
		}
		return false;
		
	}
}
