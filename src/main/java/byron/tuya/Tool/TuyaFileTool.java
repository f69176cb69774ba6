/*
 * Wraps file operations under the external storage root: creating and checking directories and
 * files, deleting them, copying a stream or saving a bitmap into a file, and decoding images with
 * downsampling. Relative methods prefix SDCardRoot, which ends with a separator. The
 * single-argument isFileExist and deleteFile take a full path instead. Most failures are printed
 * and turned into null or false.
 */
package byron.tuya.Tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TuyaFileTool {

	private String SDCardRoot;

	public TuyaFileTool() {
		SDCardRoot = Environment.getExternalStorageDirectory()+File.separator;
	}

	public String getSDPATH(){
		return SDCardRoot;
	}
	
	/**
	 * Creates the directory on first use; the returned path has no trailing separator.
	 */
	public String getPicPath(String dirName){
		if(!this.isDirExist(dirName))
			this.creatSDDir(dirName);
		return SDCardRoot+dirName;
	}
	
	/**
	 * mkdir makes one level only, so any parents of dirName must already exist; an existing
	 * directory is left as is.
	 */
	public File creatSDDir(String dirName) {
		File rootDir = new File(SDCardRoot);
		rootDir.mkdir();
		File dir=new File(SDCardRoot+dirName);
		dir.mkdir();
		return dir;
	}

	/**
	 * An existing file is kept and returned, so a FileOutputStream opened on it overwrites it.
	 */
	public File creatSDFile(String fileName,String dirName) throws IOException {
		File file = new File(SDCardRoot +dirName + File.separator + fileName);
		file.createNewFile();
		return file;
	}


	public boolean isFileExist(String dirName,String fileName) {
		File file = new File(SDCardRoot + dirName +File.separator+fileName);
		return file.exists();
	}
	public boolean isFileExist(String dir) {
		File file = new File(dir);
		return file.exists();
	}

	public boolean isDirExist(String dirName) {
		File file = new File(SDCardRoot+dirName);
		return file.exists();
	}

	public void deleteFile(String dirName,String fileName) {
		File file = new File(SDCardRoot + dirName +File.separator+fileName );
		file.delete();
	}
	public void deleteFile(String dir) {
		File file = new File(dir);
		file.delete();
	}
	/**
	 * With isRoot the whole storage root is emptied, though the existence check still uses
	 * dirName. Only direct children are deleted, then the directory itself.
	 */
	public void deleteDir(String dirName,boolean isRoot) {
		if(this.isDirExist(dirName)){
			File dir;
			if(isRoot){
				dir= new File(SDCardRoot);
			}
			else
				 dir = new File(SDCardRoot+dirName);
			if (!dir.isDirectory())
				dir.delete();
			else {
				File[] file = dir.listFiles();
		
				for (File f : file) {
					f.delete();
				}
				dir.delete();
			}
		}
		
	}

	/**
	 * Copies in 4 KB chunks until read returns -1; the caller still owns the input stream and must
	 * close it.
	 */
	public void write2SDFromInput(InputStream input,String dirName,String fileName) {
		OutputStream output = null;
		try {
			creatSDDir(dirName);
			File file = creatSDFile(fileName, dirName);
			output = new FileOutputStream((file)); 
			byte buffer [] = new byte[4 * 1024];
			int temp = 0;
			while((temp = input.read(buffer))!= -1){
				output.write(buffer,0,temp);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean checkFile(String path){
        File f = new File(path);
        // Files of 100 bytes or less, such as an empty file, are deleted and reported as false.
        if(f.length()>100){
               return true;
        }
        else{
                f.delete();
               return false;
        }
	}
	
	 public Bitmap decodePic(File f,int s_Width,int s_Height){
         Bitmap b=null;
         try {
                 //Decode image size
                 BitmapFactory.Options o = new BitmapFactory.Options();
                 // The first pass reads only the dimensions into o; the stream is then reopened
                 // for the real decode.
                 o.inJustDecodeBounds = true;

                 FileInputStream fis = new FileInputStream(f);
                 BitmapFactory.decodeStream(fis, null, o);
                 fis.close();
                 // Integer division: a 2160-pixel-wide image on a 1080-pixel screen gives 2, which
                 // decodes at half size. An image narrower than the screen gives 0, which the
                 // decoder treats as 1.
                 int scale=o.outWidth/s_Width;
                 BitmapFactory.Options o2 = new BitmapFactory.Options();
                 o2.inSampleSize=scale;
                 fis = new FileInputStream(f);
                 b = BitmapFactory.decodeStream(fis, null, o2);
                 fis.close();
         } catch (IOException e) {
        	 e.printStackTrace();
         }
         return b;
 }
	 
	 public Bitmap decodePic(String path,int scale){
         Bitmap b=null;
         File f = new File(path);
         try {
                 BitmapFactory.Options o2 = new BitmapFactory.Options();
                 o2.inSampleSize=scale;
                 FileInputStream fis = new FileInputStream(f);
                 b = BitmapFactory.decodeStream(fis, null, o2);
                 fis.close();
         } catch (IOException e) {
         }
         return b;
 }
	 
	
		public boolean bitmapToSDCard(Bitmap photo,String dirName,String fileName){
			OutputStream output = null;
			try{
				// A null bitmap throws here and is turned into false, as is a recycled one.
				if(photo.isRecycled()){
					return false;
				}
			}
			catch(NullPointerException e){
				System.out.println("null pointer");
				return false;
			}
			try {
				creatSDDir(dirName);
				File file = creatSDFile(fileName, dirName);
				output = new FileOutputStream((file)); 
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} 
			// The compress result is returned, but it becomes false if flush or close fails.
			boolean written=photo.compress(Bitmap.CompressFormat.PNG, 100, output);
			try {
				output.flush();
				output.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				written=false;
			}
			return written;
		}
		
		 public static InputStream StringTOInputStream(String in) throws Exception
		    {
		        return new ByteArrayInputStream(in.getBytes("ISO-8859-1"));
		    }


}
