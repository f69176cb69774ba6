/*
 * Hosts the drawing screen, where six buttons open the pen and pattern popups, a color dialog,
 * undo and redo, and a background dialog, and each choice is passed on to the DrawView. Pictures
 * from an incoming intent, the gallery or the camera go through the system crop activity, which
 * writes one shared temp file that onActivityResult decodes into the view. Saving copies the
 * view's drawing cache, writes it on a worker thread and reports back through saveHandler, which
 * then shows a toast, shares the file or starts the wallpaper crop. The fields isSave, flag and
 * tempPicName link these steps. isFullVer, set from preferences and a date cutoff, decides whether
 * premium options run or open the points dialog.
 */
package byron.tuya.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import byron.tuya.Dialog.BackgroundPickerDialog;
import byron.tuya.Dialog.ColorPickerDialog;
import byron.tuya.Tool.AppConst;
import byron.tuya.Tool.TuyaFileTool;
import byron.tuya.View.DrawView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

public class TuYa extends Activity 
{
	/**
	 * True when the premium pens, patterns, rainbow pen and photo backgrounds may run; otherwise
	 * those paths open showOfferDialog. It is set in onCreate and again after a successful points
	 * exchange.
	 */
	private boolean isFullVer;
	private Context mContext;
	
	private ImageButton btn_tuya;					//套图效果
	private ImageButton btn_pen;						//笔触效果
	private ImageButton btn_color;					//画笔颜色
	private ImageButton btn_redo;						//重做
	private ImageButton btn_undo;						//撤销
	private ImageButton btn_background;		//选择底色
	private DrawView tuyaView;							//绘图视图

	private LinearLayout setPenLayout;			//笔触图标选择布局
	private LinearLayout setTuyaLayout;		//套图图标选择布局
	private RadioGroup tuyaGroup;
	private RadioGroup penGroup;
	
	private Animation showButtonAnim;   		//显示按钮相关的效果
	private PopupWindow setPenWindows;		//笔触弹出
	private PopupWindow setTuyaWindows;		//套图弹出
	
	private TableLayout button_layout;		//按钮点击布局
	private TextView tuya_text;							//提示文本
	private SeekBar fontweightBar;					//控制画笔的宽度

	/**
	 * Default preferences, assigned in checkVersion. showOfferDialog writes unlock_state through
	 * it, which works because onCreate calls checkVersion before any dialog can open.
	 */
	private SharedPreferences sp;
	
	private TuyaFileTool fileTool;
	
	private int s_Width;				//屏幕的宽度
	private int s_Height;				//屏幕的高度
		
	/**
	 * File name of the last successful save, set only by saveHandler; share and set-as reuse it
	 * while isSave is true. It stays null until the first save, and then share and setWallpaper
	 * show the please-draw toast.
	 */
	private String tempPicName;				//缓存盘的图片名称
	/**
	 * Follows the seek bar as progress plus one.
	 */
	private int penWidth=8;						//初始化画笔的宽度
	
	/**
	 * Set by fromCamera to the whole external image collection rather than to one file; the
	 * FROM_CAMERA branch queries it for the newest row.
	 */
	private Uri photoUri;					//图片的Uri
    private ProgressDialog progDialog = null;

    
    /**
     * These codes are passed to saveThread and reused as Message.what, so saveHandler branches on
     * the same value the caller chose.
     */
    public static int SAVE=10001;							//保存图片标识
    public static int SHARE=10002;						//分享图片标识
    public static int USED=10003;							//壁纸标识
    public static int SAVE_FAIL=10004;				//保存失败标识
	
	/**
	 * True when there is nothing unsaved. It starts true, is set false by any touch on the drawing
	 * and by clearing, and is set true again after a save. Back, share and set-as all branch on
	 * it.
	 */
	private boolean isSave=true;			//保存标识
	private boolean isHide=false;			//隐藏按键标识
	/**
	 * Gate read by the save worker: callers set it true before saveThread, and saveHandler sets it
	 * false after a success, so a save runs only when a caller has set it.
	 */
	public boolean flag=true;					//保存图片标识
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fantastic_tuya);
		
		mContext=this;
		
		fileTool=new TuyaFileTool();		//文件工具实例
		progDialog = new ProgressDialog(this);
		

		
		// findView must run first because the listener setup, the popup setup and checkIntent all
		// use the views it fills.
		findView();
		initListener();
		initSetPenWindows();
		initSetTuyaWindows();
		
		getScreenSize();
		checkIntent();
		
		// Runs last; besides setting isFullVer it assigns sp, which showOfferDialog later writes
		// through.
		isFullVer=checkVersion();
	}
	
	
	/**
	 * Only called from checkVersion when the limited mode applies, so the offers SDK is set up
	 * before any showOfferDialog call, since that dialog is reachable only while isFullVer is
	 * false.
	 */
	private void initAd()
	{
		YoumiOffersManager.init(this,"YOUR_APP_ID","YOUR_APP_SECRET");
	}
	
	private boolean checkDate()
	{
		// Both this value and the cutoff use the same year, month, day packing from getDate, so a
		// plain integer comparison orders them by calendar date.
		int date=getDate();
		if(date>20120727)
		{
			return true;
		}else
		{
			return false;
		}
	}
	
	private int getDate()
	{
		Time t=new Time();
		t.setToNow();
		// Packs the date as year*10000 + month*100 + day, so the digits read year, month, day.
		// Time.month is zero-based, hence the +1: month index 11 with day 5 gives 1205 in the last
		// four digits.
		int date = t.year * 10000 + (t.month + 1) * 100 + t.monthDay;
		return date;
	}

	private boolean checkVersion()
	{
		sp=PreferenceManager.getDefaultSharedPreferences(this);
		// unlock_state defaults to 2012 when absent. showOfferDialog stores 2011 after an
		// exchange, and any value other than 2012 keeps full mode.
		int type=sp.getInt("unlock_state", 2012);
		boolean checkDate=checkDate();
		// Limited mode applies only when the cutoff has passed and the stored state is still the
		// default; before the cutoff every user gets full mode.
		if(checkDate&&(type==2012))
		{
			/*
			 * 此应用程序已经过期
			 */
			initAd();
			return false;
		}else
		{
			/*
			 * 未过期或用户已用积分兑换完整版
			 */
			return true;
		}
	}
	
	private void showOfferDialog()
	{
		AlertDialog.Builder offerDialog=new AlertDialog.Builder(mContext);
		// Points are read once when the dialog is built, and the positive button checks this final
		// copy, so points earned while the dialog is open are not seen until it is shown again.
		final int point=YoumiPointsManager.queryPoints(this);
		
		offerDialog.setTitle(R.string.get_ex);
		offerDialog.setMessage(String.format(getString(R.string.get_ex_content),point));
		offerDialog.setPositiveButton(R.string.get_ex, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The exchange costs 100 points, so a balance of exactly 100 passes and drops to
				// 0. After the new state is stored, checkVersion runs again so isFullVer turns
				// true at once, with no restart.
				if(point>=100)
				{
					YoumiPointsManager.spendPoints(mContext,100);
					sp.edit().putInt("unlock_state", 2011).commit();
					isFullVer=checkVersion();
					
					Toast.makeText(mContext, R.string.get_ex_success, Toast.LENGTH_SHORT).show(); 
				}else
				{
					Toast.makeText(mContext, R.string.get_ex_fail, Toast.LENGTH_SHORT).show();
					// With too few points, the toast is followed by the offers wall so the user
					// can earn more.
					YoumiOffersManager.showOffers(mContext,0);
				}
			}
		});
		offerDialog.setNegativeButton(R.string.earn_point, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				YoumiOffersManager.showOffers(mContext,0);
			}
		});
		
		
		offerDialog.show();
	}
	
	private void checkIntent()
	{
		/*
		 * 如果应用程序是从图片过来的
		 */
		Intent intent=getIntent();
		// A path extra means the activity was opened with an existing picture. That picture goes
		// through the same crop flow as the gallery and arrives in the FROM_PHOTOZOOM branch.
		final String picPath=intent.getStringExtra("path");
		if(picPath!=null)
		{
			// The crop asks for the view's size, so it waits until the view is laid out.
			tuyaView.post(new Runnable()
			{
				@Override
				public void run()
				{
					Intent cropIntent = getCropImageIntent(picPath,tuyaView.getWidth(),tuyaView.getHeight());
					startActivityForResult(cropIntent, AppConst.FROM_PHOTOZOOM);
				}
			});
			// The loaded picture starts out as saved; the first touch on the view flips isSave.
			isSave=true;
		}
	}
	
	private void getScreenSize()
	{
		// The screen's pixel size is used only to size the wallpaper crop in setWallpaper.
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		s_Width=dm.widthPixels;
		s_Height=dm.heightPixels;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		showButtonAnim();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Dismissing here keeps the spinner from outliving the visible activity; saveHandler also
		// dismisses it when the worker reports.
		progDialog.dismiss();
	}

	private void findView()
	{
		btn_tuya=(ImageButton)findViewById(R.id.draw_tuya);
		btn_pen=(ImageButton)findViewById(R.id.draw_pen);
		btn_color=(ImageButton)findViewById(R.id.draw_color);
		btn_redo=(ImageButton)findViewById(R.id.draw_redo);
		btn_undo=(ImageButton)findViewById(R.id.draw_undo);
		btn_background=(ImageButton)findViewById(R.id.draw_background);
		tuyaView=(DrawView)findViewById(R.id.draw_view);
		button_layout=(TableLayout)findViewById(R.id.draw_button_layout);
		tuya_text=(TextView)findViewById(R.id.tuya_text);
	}
	
	
	private void showButtonAnim()
	{
		// A fresh animation is loaded on each call, and the same instance is set on all six
		// buttons so they animate together. It runs from onResume and when the menu shows hidden
		// buttons again.
		showButtonAnim= AnimationUtils.loadAnimation(mContext,R.anim.show_button);
		btn_tuya.setAnimation(showButtonAnim);
		btn_pen.setAnimation(showButtonAnim);
		btn_color.setAnimation(showButtonAnim);
		btn_redo.setAnimation(showButtonAnim);
		btn_undo.setAnimation(showButtonAnim);
		btn_background.setAnimation(showButtonAnim);
	}

	private void initListener()
	{
		btn_tuya.setOnClickListener(new tuyaListener());
		btn_pen.setOnClickListener(new changePenListener());
		btn_color.setOnClickListener(new changeColorListener());
		btn_redo.setOnClickListener(new redoListener());
		btn_undo.setOnClickListener(new undoListener());
		btn_background.setOnClickListener(new backgroundListener());
		// This touch listener only tracks the unsaved state. Drawing itself is left to the view
		// because the listener returns false.
		tuyaView.setOnTouchListener(new drawListener());
	}

	/**
	 * 初始化笔触效果窗口
	 */
	private void initSetPenWindows()
	{
		//加载布局
		setPenLayout=(LinearLayout)View.inflate(this, R.layout.change_pen_menu, null);
		//导入窗口
		setPenWindows=new PopupWindow(setPenLayout,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		setPenWindows.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_background));
		setPenWindows.setFocusable(true);
		setPenWindows.setAnimationStyle(R.style.pen_menushow);
		setPenWindows.update();
		//拿到焦点
		setPenLayout.setFocusableInTouchMode(true);
		
		penGroup=(RadioGroup)setPenLayout.findViewById(R.id.draw_pen_group);
		
		final RadioButton btnSimplePen=(RadioButton)setPenLayout.findViewById(R.id.draw_simple_pen);
		final RadioButton btnNormalEmbossPen=(RadioButton)setPenLayout.findViewById(R.id.draw_emboss_pen);
		final RadioButton btnNormalBlurPen=(RadioButton)setPenLayout.findViewById(R.id.draw_blur_pen);
		final RadioButton btnWaterPen=(RadioButton)setPenLayout.findViewById(R.id.draw_water_pen);
		final RadioButton btnHollowPen=(RadioButton)setPenLayout.findViewById(R.id.draw_hollow_pen);
		final RadioButton btnLightPen=(RadioButton)setPenLayout.findViewById(R.id.draw_light_pen);
		
		View.OnClickListener penCheckListener=new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Clearing the pattern group keeps only one selection visible across the two
				// popups, since a pen choice replaces any pattern choice.
				tuyaGroup.clearCheck();
				
				RadioButton button=(RadioButton)v;
				if(button.getId()==btnSimplePen.getId())
				{
					tuyaView.SetPen(0);
				}else if(button.getId()==btnNormalEmbossPen.getId())
				{
					tuyaView.SetPen(1);
				}else if(button.getId()==btnNormalBlurPen.getId())
				{
					// In limited mode the blur, water and hollow pens are not applied. The offer
					// dialog opens, and the light pen is checked and index 5 is applied instead,
					// so the view never keeps a locked pen.
					if(!isFullVer)
					{
						showOfferDialog();
						btnLightPen.setChecked(true);
						tuyaView.SetPen(5);
					}else
					{
						tuyaView.SetPen(2);
					}
		
				}else if(button.getId()==btnWaterPen.getId())
				{
					if(!isFullVer)
					{
						showOfferDialog();
						btnLightPen.setChecked(true);
						tuyaView.SetPen(5);
					}else
					{
						tuyaView.SetPen(3);
					}
				}else if(button.getId()==btnHollowPen.getId())
				{
					if(!isFullVer)
					{
						showOfferDialog();
						btnLightPen.setChecked(true);
						tuyaView.SetPen(5);
					}else
					{
						tuyaView.SetPen(4);
					}

				}else if(button.getId()==btnLightPen.getId())
				{
					tuyaView.SetPen(5);
				}
				// Every choice, locked or not, closes the popup and sets the view's style flag to
				// false; the pattern popup sets it to true instead.
				setPenWindows.dismiss();
				tuyaView.setStyle(false);
			}
		};
		
		btnSimplePen.setOnClickListener(penCheckListener);
		btnNormalEmbossPen.setOnClickListener(penCheckListener);
		btnNormalBlurPen.setOnClickListener(penCheckListener);
		btnWaterPen.setOnClickListener(penCheckListener);
		btnHollowPen.setOnClickListener(penCheckListener);
		btnLightPen.setOnClickListener(penCheckListener);
		
		
		fontweightBar=(SeekBar)setPenLayout.findViewById(R.id.draw_fontweight);
		final TextView tv_fontweight=(TextView)setPenLayout.findViewById(R.id.draw_show_fontweight);
		//控制笔触的宽度
		fontweightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// SeekBar progress starts at 0, so the width is shifted by one and is at least 1.
				// Progress 0 gives width 1, and progress 7 gives 8, the starting value of
				// penWidth.
				int width=progress+1;
				penWidth=width;
				tv_fontweight.setText(String.format(getResources().getString(R.string.draw_fontweight),width));
				tuyaView.setPenWidth(width);
			}
		});
	}
	
	/**
	 * 初始化套图效果窗口
	 */
	private void initSetTuyaWindows()
	{
		setTuyaLayout=(LinearLayout)View.inflate(this, R.layout.change_tuya_menu, null);
		setTuyaWindows=new PopupWindow(setTuyaLayout,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		setTuyaWindows.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_background));
		setTuyaWindows.setFocusable(true);
		setTuyaWindows.setAnimationStyle(R.style.tuya_menushow);
		setTuyaWindows.update();
		//拿到焦点
		setTuyaLayout.setFocusableInTouchMode(true);
		
		tuyaGroup=(RadioGroup)setTuyaLayout.findViewById(R.id.draw_tuya_group);
		
		final RadioButton btnPaperTuya=(RadioButton)setTuyaLayout.findViewById(R.id.draw_tuya_paper);
		final RadioButton btnEmbossTuya=(RadioButton)setTuyaLayout.findViewById(R.id.draw_tuya_emboss);
		final RadioButton btnBlurTuya=(RadioButton)setTuyaLayout.findViewById(R.id.draw_tuya_blur);
		final RadioButton btnSuggerTuya=(RadioButton)setTuyaLayout.findViewById(R.id.draw_sugger_water);
		final RadioButton btnHollowTuya=(RadioButton)setTuyaLayout.findViewById(R.id.draw_tuya_hollow);
		final RadioButton btnLightTuya=(RadioButton)setTuyaLayout.findViewById(R.id.draw_tuya_light);
		
		View.OnClickListener tuyaCheckListener=new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Mirrors the pen popup: a pattern choice clears the pen group.
				penGroup.clearCheck();
				
				RadioButton button=(RadioButton)v;
				// Paper maps to index 6, and emboss and blur reuse the pen indices 1 and 2; only
				// btnSuggerTuya uses index 7.
				if(button.getId()==btnPaperTuya.getId())
				{
					tuyaView.SetPen(6);
				}else if(button.getId()==btnEmbossTuya.getId())
				{
					tuyaView.SetPen(1);
				}else if(button.getId()==btnBlurTuya.getId())
				{
					tuyaView.SetPen(2);
				}else if(button.getId()==btnSuggerTuya.getId())
				{
					// In limited mode, sugger, hollow and light open the offer dialog and fall
					// back to paper, checking that button and applying index 6.
					if(!isFullVer)
					{
						showOfferDialog();
						btnPaperTuya.setChecked(true);
						tuyaView.SetPen(6);
					}else
					{
						tuyaView.SetPen(7);
					}
					
				}else if(button.getId()==btnHollowTuya.getId())
				{
					if(!isFullVer)
					{
						showOfferDialog();
						btnPaperTuya.setChecked(true);
						tuyaView.SetPen(6);
					}else
					{
						tuyaView.SetPen(4);
					}
				}else if(button.getId()==btnLightTuya.getId())
				{
					if(!isFullVer)
					{
						showOfferDialog();
						btnPaperTuya.setChecked(true);
						tuyaView.SetPen(6);
					}else
					{
						tuyaView.SetPen(5);
					}
				}
				setTuyaWindows.dismiss();
				tuyaView.setStyle(true);
			}
		};
		
		btnPaperTuya.setOnClickListener(tuyaCheckListener);
		btnEmbossTuya.setOnClickListener(tuyaCheckListener);
		btnBlurTuya.setOnClickListener(tuyaCheckListener);
		btnSuggerTuya.setOnClickListener(tuyaCheckListener);
		btnHollowTuya.setOnClickListener(tuyaCheckListener);
		btnLightTuya.setOnClickListener(tuyaCheckListener);
		
	}
	
	/**
	 * 从相册获得图片
	 */
	private void fromGallery()
	{
		try
		{
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, AppConst.FROM_GALLERY);
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, R.string.photoPickerNotFound, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 从相机获得图片
	 */
	private void fromCamera()
	{
		Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photoUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// No output location is passed, so the camera app stores the photo where it chooses; the
		// result branch then finds it through the media store.
		startActivityForResult(getImageByCamera, AppConst.FROM_CAMERA);
	}
	
	/**
	 * 活动启动结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		/*
		 * 获得图片的Uri
		 */
		ContentResolver resolver=getContentResolver();
		
		Cursor cursor=null;
		String picPath=null;
		
		
		// Results other than RESULT_OK, such as a cancelled crop, are ignored entirely and leave
		// the view unchanged.
		if(resultCode==RESULT_OK)
		{
			if(requestCode==AppConst.FROM_GALLERY)
			{
				try
				{
					// A null Intent, or a URI with no scheme, throws here, and the catch turns
					// that into the failure toast. Schemes other than file and content do nothing.
					Uri uri = data.getData();
					String scheme = uri.getScheme();
					// A file URI already holds the path, while a content URI must first be
					// resolved through the resolver.
					if (scheme.equalsIgnoreCase("file"))
					{
						picPath = uri.getPath();
						Intent cropIntent = getCropImageIntent(picPath,tuyaView.getWidth(),tuyaView.getHeight());
						startActivityForResult(cropIntent, AppConst.FROM_PHOTOZOOM);
					} else if (scheme.equalsIgnoreCase("content"))
					{
						cursor=resolver.query(uri, null, null, null, null);
						cursor.moveToFirst();
						picPath=cursor.getString(1);
						cursor.close();
						
						Intent cropIntent = getCropImageIntent(picPath,tuyaView.getWidth(), tuyaView.getHeight());
						startActivityForResult(cropIntent, AppConst.FROM_PHOTOZOOM);
					}
				} catch (Exception e)
				{
					if(cursor!=null)
						cursor.close();
					Toast.makeText(mContext, R.string.set_background_fail, Toast.LENGTH_SHORT).show();
				}

			}else if(requestCode==AppConst.FROM_CAMERA)
			{
				// Column 1 of the returned row is read as the file path, the same as in the
				// gallery branch. Rows are sorted by the time they were added, so the last is the
				// new photo.
				cursor=resolver.query(photoUri, null, null, null, MediaStore.Images.Media.DATE_ADDED);
				if(cursor!=null&&cursor.moveToLast())
				{
					picPath=cursor.getString(1);		//取得绝对路径
					
					Intent cropIntent = getCropImageIntent(picPath,tuyaView.getWidth(), tuyaView.getHeight());
					startActivityForResult(cropIntent, AppConst.FROM_PHOTOZOOM);
				}else
				{
					Toast.makeText(mContext, R.string.set_background_fail, Toast.LENGTH_SHORT).show();
				}
				if(cursor!=null)
					cursor.close();
				
				
			}else if(requestCode==AppConst.FROM_WALLPAPER)
			{
				
				// The crop activity wrote the wallpaper-sized image to the shared temp file named
				// in getCropImageIntent. This branch decodes that file and calls the inherited
				// setWallpaper(Bitmap), not the private setWallpaper(String) below.
				String pathName=fileTool.getPicPath(AppConst.PIC_PATH)+File.separator+"temp";
				File file=new File(pathName);
				
				try
				{
					FileInputStream input=new FileInputStream(file);
					setWallpaper(BitmapFactory.decodeStream(input,null,null));
					input.close();
					Toast.makeText(mContext, R.string.set_wallpaper_success, Toast.LENGTH_SHORT).show();
				} catch (IOException e)
				{
					Toast.makeText(mContext, R.string.set_wallpaper_fail, Toast.LENGTH_SHORT).show();
				}
							
			}else if(requestCode==AppConst.FROM_PHOTOZOOM)
			{
				// Same temp file, but here the cropped picture is handed to the view through
				// setPicTuya.
				String pathName=fileTool.getPicPath(AppConst.PIC_PATH)+File.separator+"temp";
				File file=new File(pathName);
				
				try
				{
					FileInputStream input=new FileInputStream(file);
					Bitmap zoomBitmap=BitmapFactory.decodeStream(input,null,null);
					input.close();
					tuyaView.setPicTuya(zoomBitmap);
					
				} catch (IOException e)
				{
					Toast.makeText(mContext, R.string.set_wallpaper_fail, Toast.LENGTH_SHORT).show();
				}
				
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 获得裁剪图像的意图
	 * @param filepath
	 * @return
	 */
	private Intent getCropImageIntent(String filepath,int width,int height)
	{
		Uri picUri = Uri.parse("file:///" + filepath);
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(picUri, "image/*");

		/*
		 * 设置裁剪参数
		 */
		intent.putExtra("crop", "true");
		// Aspect and output both equal width and height, so the crop keeps the target's exact
		// shape and size: a 480x700 view yields a 480x700 image.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY",height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale",true);
		/*
		 * 留存裁剪图像路径
		 */
		String tempPath="file:///"+fileTool.getPicPath(AppConst.PIC_PATH)+File.separator+"temp";
		Uri tempUri=Uri.parse(tempPath);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		
		return intent;
	}
	
	/**
	 * 清理绘图
	 */
	private void cleanDialog()
	{
		// Clears the strokes, resets the background to white and marks the drawing unsaved, so
		// back will ask before leaving.
		tuyaView.cleanDraw();
		isSave=false;
		tuyaView.setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * 弹出是否保持图像的对话框
	 */
	private void saveDialog()
	{
		AlertDialog.Builder saveDialog=new AlertDialog.Builder(mContext);
		
		saveDialog.setTitle(getString(R.string.back_chose));
		saveDialog.setPositiveButton(R.string.save_exit, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Sets the worker gate and starts saving; finish() is called right after, without
				// waiting for the worker.
				flag=true;
				saveThread(SAVE);
				dialog.dismiss();
				
				finish();
			}
		});
		
		saveDialog.setNeutralButton(R.string.exit_fast, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
				// Leaves without saving.
				finish();
			}
		});
		
		saveDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		saveDialog.show();
		
	}
	
	
	/**
	 * The handler is built during construction on the main thread, so handleMessage runs there,
	 * where toasts, dialogs and new activities are started; the worker only sends messages.
	 */
	private Handler saveHandler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// A failed save carries no obj, so it is handled before msg.obj is read.
			if(msg.what==SAVE_FAIL)
			{
				Toast.makeText(mContext, getString(R.string.save_fail),Toast.LENGTH_SHORT).show();
				progDialog.dismiss();
				return;
			}
			try
			{
				// A message without obj throws here and is treated as nothing to do, only closing
				// the spinner.
				tempPicName=msg.obj.toString();
				
			} catch (NullPointerException e)
			{
				progDialog.dismiss();
				return;
			}
			if(msg.what==SAVE)
			{
				Toast.makeText(mContext, getString(R.string.save_success),Toast.LENGTH_SHORT).show();
			}else if(msg.what==SHARE)
			{
				//直接分享当前图片
				share(tempPicName);
			}else if(msg.what==USED)
			{
				//设为壁纸
				setWallpaper(tempPicName);
			}
			// After any successful save the gate closes and the drawing counts as saved, so the
			// next share or set-as reuses tempPicName instead of saving again.
			flag=false;
			isSave=true;
			progDialog.dismiss();
		}
	};
	
	
	private void saveThread(final int type)
	{
		// The drawing is copied here on the UI thread, and the worker writes only the copy.
		tuyaView.setDrawingCacheEnabled(true);
		Bitmap cache=tuyaView.getDrawingCache();
		final Bitmap drawing=cache==null?null:cache.copy(Bitmap.Config.ARGB_8888, false);
		tuyaView.setDrawingCacheEnabled(false);
		Thread thread=new Thread(new Runnable()
		{
			@Override
			public void run()
			{
					// When no caller has set flag, nothing is saved and no message is sent, so the
					// spinner stays until it is cancelled or the activity pauses.
					if(flag)
					{
						String picName=saveDraw(drawing);
						Message msg=new Message();
						// A null name means the card is not mounted or the write failed, and it
						// becomes SAVE_FAIL. A type outside SAVE, SHARE and USED sends nothing.
						if(picName!=null)
						{
							/*
							 * 提供保存和分享Handler
							 */
							msg.obj=picName;
							if(type==SAVE)
							{
								msg.what=SAVE;
								saveHandler.sendMessage(msg);
							}else if(type==SHARE)
							{
								msg.what=SHARE;
								saveHandler.sendMessage(msg);
							}else if(type==USED)
							{
								msg.what=USED;
								saveHandler.sendMessage(msg);
							}
							
						}else
						{
							msg.what=SAVE_FAIL;
							saveHandler.sendMessage(msg);
						}
					}
			}
		});
		
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progDialog.setIndeterminate(false);
	    progDialog.setCancelable(true);
	    progDialog.setMessage(getString(R.string.saving));
	   
	    // The spinner is shown before the thread starts, so the handler's dismiss cannot arrive
	    // before the show.
	    progDialog.show();
	    
		thread.start();
				
	}
	/*
	 * 检查SD卡是否可用
	 */
	private boolean checkSDCard()
	{
		String sdState=Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; any other state, read-only included, makes saveDraw return
		// null.
		return sdState.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 保存绘图
	 */
	private String saveDraw(Bitmap drawing)
	{
		// This local flag is separate from the field of the same name; it holds the write result.
		boolean flag;
		String picName;
		if(checkSDCard())
		{
			picName=getPicName();
			//保存图片至SD卡
			flag=fileTool.bitmapToSDCard(drawing,AppConst.PIC_PATH,picName);
			
			if(!flag)
			{
				picName=null;
			}
		}else
		{
			picName=null;
		}
		return picName;	
	}
	
	/**
	 * 获得图片的名字
	 * @return
	 */
	private String getPicName()
	{
		// Names come from the current time down to the second, so a save at 14:05:09 ends in
		// 140509.png. Two saves within the same second get the same name.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sDateFormat.format(new Date());
		return date+".png";
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back with unsaved work asks through saveDialog, and otherwise closes the activity; every
		// key, handled or not, returns false.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(!isSave)
			{
				saveDialog();
			}else
			{
				finish();
			}
			
		}
		return false;
	}
	
	/**
	 * 设置壁纸
	 * @param picName 图片名称
	 */
	private void setWallpaper(String picName)
	{
		if(picName!=null)
		{
			picName=fileTool.getPicPath(AppConst.PIC_PATH)+File.separator+picName;
			// The crop is twice the screen width and one screen high, so a 480x800 screen asks for
			// a 960x800 image. The result returns through FROM_WALLPAPER.
			Intent cropIntent=getCropImageIntent(picName,s_Width+s_Width, s_Height);
			startActivityForResult(cropIntent, AppConst.FROM_WALLPAPER);
		}else
		{
			Toast.makeText(mContext,R.string.please_draw,Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 分享图片功能
	 */
	private void share(String picName)
	{	
		if(picName!=null)
		{
			picName=fileTool.getPicPath(AppConst.PIC_PATH)+File.separator+picName;
			
			String s_url="file:///"+picName;
			
			Uri uri=Uri.parse(s_url);
			
			Intent shareIntent=new Intent(Intent.ACTION_SEND);
			
			if(uri!=null)
			{
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.setType("image/*");
				shareIntent.putExtra("sms_body",getString(R.string.from_tuya));
			}else
			{
				shareIntent.setType("text/plain");
			}
			
			shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.from_tuya));
			
			startActivity(shareIntent);
		}else
		{
			Toast.makeText(mContext,R.string.please_draw,Toast.LENGTH_SHORT).show();
		}
		
	
	}

	/**
	 * 绑定菜单按钮键
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		/*
		 * 添加菜单项及其图标
		 */
		menu.add(0, 0, 0, R.string.draw_hide).setIcon(R.drawable.draw_hide);
		menu.add(0, 1, 0, R.string.draw_clean).setIcon(R.drawable.draw_clean);
		menu.add(0, 2, 0, R.string.set_as).setIcon(R.drawable.draw_set);
		menu.add(0, 3, 0, R.string.share).setIcon(R.drawable.draw_share);
		menu.add(0, 4, 0, R.string.save).setIcon(R.drawable.draw_save);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 绑定菜单按钮点击处理事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// These ids match the items added in onCreateOptionsMenu: 0 hide or show, 1 clear, 2 set
		// as, 3 share, 4 save.
		if(item.getItemId()==0)
		{
			// Hiding removes the button table and hint text from the layout; showing replays the
			// button animation and swaps the item's title and icon back.
			if(!isHide)
			{
				button_layout.setVisibility(View.GONE);
				tuya_text.setVisibility(View.GONE);
				
				isHide=true;
				item.setTitle(R.string.draw_show).setIcon(R.drawable.draw_show);
			}else
			{
				showButtonAnim();
				button_layout.setVisibility(View.VISIBLE);
				tuya_text.setVisibility(View.VISIBLE);
				
				isHide=false;
				item.setTitle(R.string.draw_hide).setIcon(R.drawable.draw_hide);
			}  
			
		}else if(item.getItemId()==1)
		{
			cleanDialog();
		}else if(item.getItemId()==4)
		{
			// Saving from the menu also closes the activity right after starting the worker.
			flag=true;
			saveThread(SAVE);

			finish();
		}else if(item.getItemId()==3)
		{
			// Unsaved changes are saved first, and the handler then shares the new file. When
			// already saved, the last name is reused; it is null before any save, which gives the
			// please-draw toast.
			if(!isSave)
			{
				flag=true;
				saveThread(SHARE);
			}else
			{
				share(tempPicName);
			}
		}else if(item.getItemId()==2)
		{
			// Same pattern as share, ending in the wallpaper crop instead.
			if(!isSave)
			{
				flag=true;
				saveThread(USED);
			}else
			{
				setWallpaper(tempPicName);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * 处理TuYa涂鸦效果
     */
	private class tuyaListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// The pattern popup opens at the right edge and the pen popup at the left, both
			// anchored to the button table's window.
			setTuyaWindows.showAtLocation(button_layout,
					Gravity.RIGHT,0,0);
		}
	}
	
	/**
	 * 笔触效果
	 */
	private class changePenListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{	
			setPenWindows.showAtLocation(button_layout,
					Gravity.LEFT,0,0);
			
		}
	}
	
	
	/**
	 * 更换画笔颜色
	 */
	private class changeColorListener implements View.OnClickListener,ColorPickerDialog.OnColorChangedListener,
	ColorPickerDialog.OnPenChangedListener
	{

		@Override
		public void onClick(View v)
		{
			// The dialog starts at the current pen color and reports back to this same object for
			// both color changes and the rainbow-pen choice.
			new ColorPickerDialog(mContext,tuyaView.getPenColor(),
					getString(R.string.pen_color),this,this,R.style.custom_dialog_style).show();
		}

		@Override
		public void colorChanged(int color)
		{
			tuyaView.setPenColor(color);
		}

		@Override
		public void penChanged()
		{
			// The rainbow pen is a premium option; in limited mode the offer dialog opens instead.
			if(!isFullVer)
			{
				showOfferDialog();
			}else
			{
				tuyaView.setRainbowPen();
			}
		}
	}
	
	/**
	 * 重做功能
	 */
	private class redoListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			tuyaView.redo();
		}
	}
	
	/**
	 * 撤销功能
	 */
	private class undoListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			tuyaView.undo();
		}
	
	}
	
	/**
	 * 修改底板功能
	 */
	private class backgroundListener implements View.OnClickListener,BackgroundPickerDialog.OnBackgroundColorChangedListener,
	BackgroundPickerDialog.OnSelectCameraListener,BackgroundPickerDialog.OnSelectAlbumListener
	{
		
		@Override
		public void onClick(View v)
		{
			// The dialog reports to this object for color, camera and album choices.
			new BackgroundPickerDialog(mContext,tuyaView.getBackgroundColor(),getString(R.string.background_color),
					this,this,this,R.style.custom_dialog_style).show();
		}
		
		@Override
		public void backgroundColorChanged(int color)
		{
			// A plain color needs no premium check, unlike the camera and album choices below.
			tuyaView.setBackgroundColor(color);
		}

		@Override
		public void selectCamera()
		{
			/*
			 * 如果是从相机上获取背景图
			 */
			if(!isFullVer)
			{
				showOfferDialog();
			}else
			{
				fromCamera();
			}
			
		}

		@Override
		public void selectAlbum()
		{
			/*
			 * 如果是从相册中获取背景图
			 */
			if(!isFullVer)
			{
				showOfferDialog();
			}else
			{
				fromGallery();
			}
			
		}
	}
	
    private class drawListener implements View.OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Any touch, the first stroke included, marks the drawing unsaved. Returning false
			// leaves the event to the view, so drawing still happens.
			if(isSave)
			{
				isSave=false;
			}
			return false;
		}
	}

}
