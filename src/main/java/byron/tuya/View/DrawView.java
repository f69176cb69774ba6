/*
 * A touch-driven drawing surface: each finger stroke becomes a Path built from quadratic segments
 * and drawn live in onDraw. On release, the stroke is burned into an offscreen bitmap and
 * recorded, together with a snapshot of the pen, in savePath. Undo and redo move the newest
 * recorded stroke between savePath and tempPath, then rebuild the bitmap by replaying savePath in
 * order. The offscreen bitmap and its canvas are created only at the first onDraw, so committing
 * strokes, cleanDraw, undo and redo depend on the view having been drawn once. Pen setters change
 * mPaint, which affects only strokes started afterwards.
 */
package byron.tuya.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawView extends View {

	private Bitmap mBitmap;      //定义涂鸦背景的位图
	private Canvas mCanvas;      //定义涂鸦的画布
	private Path mPath;          //定义路径
	private Paint mBitmapPaint;  //定义涂鸦背景的位图的画笔
	private Paint mPaint;        //定义涂鸦的画笔
	
	private MaskFilter normal_mEmboss;       //创建3D效果
	private MaskFilter normal_mBlur;         //创建模糊效果
	private MaskFilter water_mBlur;          //创建模糊效果
	private MaskFilter hollow_mBlur;         //创建模糊效果
	private MaskFilter light_mBlur;          //创建模糊效果
	private MaskFilter glare_mBlur;          //创建模糊效果
	private MaskFilter paper_mEmboss;        //创建3D效果
	private MaskFilter sugger_mBlur;         //创建模糊效果
	
	/**
	 * Last point added to the path; touch_move measures its distance from here and uses it as the
	 * curve's control point.
	 */
	private float mX, mY;        //定义路径的终点
	private int backgroundColor = Color.WHITE;  //定义涂鸦背景颜色
	private Bitmap pic;          //定义涂鸦背景
	private boolean used_pic;    //背景为图片则为true
	/**
	 * Moves shorter than this in both axes are dropped, so small jitter does not add tiny
	 * segments.
	 */
	private static final float TOUCH_TOLERANCE = 4;  // 移动距离达到此值才延伸路径
	/**
	 * Both lists are static, so they are shared by every DrawView instance and replaced whenever a
	 * new one is constructed.
	 */
	private static List<DrawPath> savePath; //保存路径
	private static List<DrawPath> tempPath; //移除路径
	/**
	 * Stroke in progress; created on ACTION_DOWN and appended to savePath on ACTION_UP.
	 */
	private DrawPath dp; //定义路径保存容器
	private int screenWidth;  //绘制范围宽度
	private int screenHeight;  //绘制范围高度

	public DrawView(Context c, AttributeSet attrs) {
	    super(c, attrs);
	    
	    mPaint = new Paint();
		mPaint.setAntiAlias(true);//启用抗锯齿功能 
	    mPaint.setStyle(Paint.Style.STROKE); //设置画笔为描边模式
	    mPaint.setStrokeJoin(Paint.Join.ROUND);//设置路径连接处样式为圆角
	    mPaint.setStrokeCap(Paint.Cap.SQUARE);//设置路径起始结束点为方形
	    mPaint.setStrokeWidth(8);             //设置路径画笔的宽度
	    mPaint.setColor(Color.parseColor("#CD00CD"));//设置路径画笔颜色

	    //创建3D效果
	    normal_mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
	    //创建模糊效果
        normal_mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        // Blur radii are in pixels; INNER keeps the blur inside the shape, OUTER draws only the
        // halo outside it, and SOLID keeps a solid interior with an outer blur.
        water_mBlur = new BlurMaskFilter(13, BlurMaskFilter.Blur.INNER);
        hollow_mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.OUTER);
        light_mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.SOLID);
        glare_mBlur = new BlurMaskFilter(18, BlurMaskFilter.Blur.SOLID);
	    //创建3D效果
        paper_mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 100);
	    //创建模糊效果
        sugger_mBlur = new BlurMaskFilter(50, BlurMaskFilter.Blur.INNER);
        
        savePath = new ArrayList<DrawPath>();
        tempPath = new ArrayList<DrawPath>();
        // The default pen is the same effect as SetPen(5).
        mPaint.setMaskFilter(light_mBlur);
	}
	
	/**
	 * 函数功能：画笔效果，将画笔转换为彩虹效果
	 */
	public void setRainbowPen() {
		//保存当前的画笔样式信息
        Paint.Style tempStyle = mPaint.getStyle();
        // The new Paint below starts from defaults, so style, width and mask filter are read first
        // and restored afterwards; colour, join and cap are not carried over.
        float tempPenWidth = mPaint.getStrokeWidth();
        MaskFilter tempFilter = mPaint.getMaskFilter();
        //创建彩虹效果
        int[] mCircleColors = new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF,
		0xFF00FFFF, 0xFF444444, 0xFFFF00FF, 0xFFFFFF00 };
        // The gradient runs along the diagonal from (0,0) to (100,100), and REPEAT tiles it, so
        // the colours cycle every 100 px along that diagonal; null positions spread the seven
        // colours evenly.
        Shader mShader = new LinearGradient(0, 0, 100, 100,
                                            mCircleColors, null, Shader.TileMode.REPEAT);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShader(mShader);
        //重新设置保存的画笔样式信息
        mPaint.setStyle(tempStyle);
        mPaint.setStrokeWidth(tempPenWidth);
        mPaint.setMaskFilter(tempFilter);
	}
	
	/**
	 * 函数功能：设置描边样式
	 * @param isFill是否填充
	 */
	public void setStyle (boolean isFill) {
		if (isFill) {
			mPaint.setStyle(Paint.Style.FILL);
		} else if (!isFill) {
			mPaint.setStyle(Paint.Style.STROKE); 
		}
	}
	
	/**
	 * 函数功能：设置画笔
	 * @param id是选中的画笔的ID
	 */
	public void SetPen (int id) {
		// Ids outside 0 to 8 leave the current mask filter unchanged.
		if (id == 0) {
			mPaint.setMaskFilter(null);
		} else if (id == 1) {
			mPaint.setMaskFilter(normal_mEmboss);
		} else if (id == 2) {
			mPaint.setMaskFilter(normal_mBlur);
		} else if (id == 3) {
			mPaint.setMaskFilter(water_mBlur);
		} else if (id == 4) {
			mPaint.setMaskFilter(hollow_mBlur);
		} else if (id == 5) {
			mPaint.setMaskFilter(light_mBlur);
		} else if (id == 6) {
			mPaint.setMaskFilter(paper_mEmboss);
		} else if (id == 7) {
			mPaint.setMaskFilter(sugger_mBlur);
		} else if (id == 8) {
			mPaint.setMaskFilter(glare_mBlur);
		}
	}
	
	/*
	 * 函数功能：设置画笔的宽度
	 * @param penWidth为画笔的宽度的值
	 */
	public void setPenWidth(int penWidth) {
		mPaint.setStrokeWidth(penWidth);
	}
	
	/**
	 * 函数功能：设置画笔的颜色
	 * @param penColor为画笔的颜色的值
	 */
	public void setPenColor(int penColor) {
		// The shader is cleared because one set by setRainbowPen would otherwise override the
		// plain colour.
		mPaint.setShader(null);
		mPaint.setColor(penColor);
	}
	
	/**
	 * 函数功能：获取当前涂鸦的画笔颜色
	 */
	public int getPenColor() {
		return mPaint.getColor();
	}

	
	/**
	 * 函数功能：设置涂鸦面板背景颜色
	 * @param newBackgroundColor背景颜色,且为16进制数
	 */
	public void setBackgroundColor(int newBackgroundColor) {
		// A colour background also drops any picture, so the two are exclusive.
		backgroundColor = newBackgroundColor;  //设置背景颜色
		pic = null;  //设置图片背景为空
		used_pic = false;
		invalidate();
	}
	
	/**
	 * 函数功能：获取涂鸦面板背景颜色
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	/**
	 * 函数功能：清画布，画笔路径全清除
	 */
	public void cleanDraw() {
		// Requires a prior onDraw, which sets mCanvas and the size; both history lists are
		// emptied, so neither undo nor redo can bring strokes back.
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		pic = null;
		mCanvas.setBitmap(mBitmap);
		savePath.clear();
		tempPath.clear();
		invalidate();
	}
	
	/**
	 * 函数功能：设置图片背景
	 * @param mPic为图片背景
	 */
	public void setPicTuya(Bitmap mPic) {
		// The picture is centred over the background colour, which still fills any area it leaves
		// uncovered.
		pic = mPic;
		used_pic = true;
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// The view's size is known only after layout, so the bitmap is made at the first draw with
		// that size and kept afterwards.
		if (mBitmap == null) {
			screenWidth = getWidth();
			screenHeight = getHeight();
			mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}
		
		canvas.drawColor(backgroundColor);
		// Example: width 1080 and a picture 800 wide give a left offset of (1080-800)/2 = 140; a
		// picture larger than the view gets a negative offset and is cropped evenly on both sides.
		if (used_pic && pic != null)
			canvas.drawBitmap(pic, (screenWidth-pic.getWidth())/2, 
					 (screenHeight - pic.getHeight())/2, mBitmapPaint);
		// Layer order is background, then picture, then committed strokes, then the live stroke on
		// top.
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);//绘制位图
		// mPath is null between strokes, after touch_up.
		if (mPath != null) {
			canvas.drawPath(mPath, mPaint);//绘制路径
		}
	}
	
	private void touch_start(float x, float y) {
		mPath.moveTo(x, y);//移动下笔位置到触摸点
		mX = x;//x从触摸点起笔
		mY = y;//y从触摸点起笔
	}
	
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);//移动x方向距离
	    float dy = Math.abs(mY - y);//移动y方向距离

	    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
	    	// Example: from (10,10), a move to (16,11) gives dx 6 ≥ 4, so a curve with control
	    	// point (10,10) ending at the midpoint (13,10.5) is added; the path always ends at a
	    	// midpoint, so the last raw point is joined with lineTo on release.
	    	mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
	    	mX = x;
	    	mY = y;//移动下笔位置
	    }
	}
	
	private void touch_up() {
		// If the view was never drawn there is no canvas, and the stroke is neither committed nor
		// recorded.
		if (mCanvas != null){//如果画布不为空的话
			mPath.lineTo(mX, mY);//连接最后一点
			mCanvas.drawPath(mPath, mPaint);//将路径画到画布上
			savePath.add(dp);//将此条路径的Path和Paint以DrawPath类型保存到savePath
			// A new stroke discards the redo history.
			tempPath.clear();//新的一笔之后不能再恢复已撤销的路径
			mPath = null;//重新设置路径为空
		}
	}
	
	public void undo(){
    	//在撤销时将路径添加到tempPath，以便恢复时使用
		if (savePath != null && savePath.size() > 0) {
			// The undone stroke goes on top of tempPath, so redo restores the most recent undo
			// first.
			tempPath.add(savePath.remove(savePath.size() - 1));
			redrawOnBitmap();
		}
	}
	
	public void redo(){
		//恢复撤销时移除的路径
		if (tempPath != null && tempPath.size() > 0) {
			savePath.add(tempPath.remove(tempPath.size() - 1));
			redrawOnBitmap();
		}

	}
	
	private void redrawOnBitmap(){
		// Replaying onto a blank bitmap is needed because the bitmap keeps only pixels, so single
		// strokes cannot be erased from it.
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);//重新设置画布，相当于清空画布
		//重新依次画出路径
		Iterator<DrawPath> iter = savePath.iterator();
		while(iter.hasNext()){
			DrawPath drawPath = iter.next();
			mCanvas.drawPath(drawPath.path, drawPath.paint);
		}
		invalidate();//刷新
	}
	
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        // Other actions are ignored but still consumed.
        switch (event.getAction()) {
             case MotionEvent.ACTION_DOWN: 
                 mPath = new Path();    
                 Paint tmpPaint = new Paint();
                 // Each stroke gets its own Paint so later pen changes do not restyle strokes
                 // replayed by redrawOnBitmap.
                 copyPaint(tmpPaint, mPaint); 
                 dp = new DrawPath();
                 dp.path = mPath;
                 dp.paint = tmpPaint;
                 touch_start(x, y);
                 invalidate();
                 break;
             case MotionEvent.ACTION_MOVE:
                 touch_move(x, y);
                 invalidate();
                 break;
             case MotionEvent.ACTION_UP:
                 touch_up();
                 invalidate();
                 break;
        }
        // Returning true claims the gesture, so the view keeps receiving MOVE and UP events.
        return true;
	}
	
	private void copyPaint (Paint tmpPaint, Paint currentPaint) {
		// Only these properties are copied; anything else on tmpPaint stays at Paint defaults, and
		// anti-aliasing is always on.
		tmpPaint.setShader(currentPaint.getShader());
		tmpPaint.setAntiAlias(true);
		tmpPaint.setStrokeJoin(currentPaint.getStrokeJoin());
		tmpPaint.setStrokeCap(currentPaint.getStrokeCap());
		tmpPaint.setStrokeWidth(currentPaint.getStrokeWidth()); 
		tmpPaint.setMaskFilter(currentPaint.getMaskFilter());
		tmpPaint.setStyle(currentPaint.getStyle());
		tmpPaint.setColor(currentPaint.getColor());
	}
	
	/**
	 * Pairs a stroke's geometry with the pen it was drawn with, so redrawOnBitmap can replay it.
	 */
	private class DrawPath {//定义涂鸦中所用到的Paint和Path
		public Paint paint;
		public Path path;
	}
}
