/*
 * Draws a translucent dark layer with a fully transparent circle at its centre. onDraw paints the
 * layer into an offscreen bitmap, clears the circle with a zero-alpha DST_IN paint, copies the
 * bitmap onto the view's canvas and recycles it.
 */
package tv.drarazo.LiveStores.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * 绘制带透明区域的view
 *
 */
public class DrawCircleView extends View {
private final String TAG = "DrawCircleView";
 
public DrawCircleView(Context context , AttributeSet attrs) {
super(context , attrs);
}
 
public DrawCircleView(Context context) {
this(context, null);
}
 
/**
 * 这个view中，只用重写 onDraw() 方法，创建并绘制
 * 关键在于创建了一个新的画布，在该画布上绘制图片，然后再将该画布绘制到原来的画布上
 */
@Override
protected void onDraw(Canvas canvas) {
super.onDraw(canvas);
 
// 获取屏幕大小
int screenW = getWidth();
int screenH = getHeight();
// 保证宽不大于高
if (screenW > screenH) {
int tmpSW = screenW;
screenW = screenH;
screenH = tmpSW;
}
 
Log.v(TAG, TAG + String.format("-screenW:%s, screenH:%s", screenW, screenH));
 
// 去除锯齿 和 设置为透明模式
Paint paint = new Paint();
paint.setAlpha(0);
paint.setStyle(Paint.Style.FILL_AND_STROKE);
paint.setAntiAlias(true);
// DST_IN keeps the destination scaled by the source alpha, and with alpha 0 every pixel under the
// circle becomes fully transparent.
paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
 
// 创建一个Bitmap在上面绘图,图像格式：ARGB_8888
Bitmap bitmap = Bitmap.createBitmap(screenW, screenH,Bitmap.Config.ARGB_8888);
 
// 创建一个绘制到该Bitmap的Canvas
Canvas tempcCanvas = new Canvas(bitmap);
 
// 绘制半透明背景
tempcCanvas.drawColor(Color.parseColor("#55000000"));
 
float cx = screenW / 2.0f;
float cy = screenH / 2.0f;
// The radius is a third of the shorter side; with screenW 1080 and screenH 1920 the hole has
// radius 360 and is centred at (540, 960).
float radius = screenW / 3.0f;
 
Log.v(TAG, TAG + String.format("-cx:%f, cy:%f, radius:%f", cx, cy, radius));
 
// 绘制透明圆
tempcCanvas.drawCircle(cx, cy, radius, paint);
 
// 将Bitmap画到画布上
canvas.drawBitmap(bitmap, 0, 0, null);
// Recycled only after drawBitmap has used it, and a new bitmap is created on every draw.
// createBitmap rejects a zero size, so the view must have non-zero width and height by this point.
bitmap.recycle();
}
}
