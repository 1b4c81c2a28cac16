/*
 * Draws the four L-shaped corner marks of a capture frame at the given position and size. Each arm
 * is 30 pixels long and stroked 5 wide in the given colour.
 */
package tv.drarazo.LiveStores.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DrawCaptureRect extends View 
{
	private int mcolorfill;
	private int mtop;
	private int mleft;
	private int mwidth;
	private int mheight;
	
	public DrawCaptureRect(Context context, int Left, int Top, int Width, int Height, int ColorFill)
	{
		super(context);
		mcolorfill = ColorFill;
		mtop = Top;
		mleft = Left;
		mwidth = Width;
		mheight = Height;
	}	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		Paint mpaint = new Paint();    
		mpaint.setColor(mcolorfill);       
		mpaint.setStyle(Paint.Style.FILL);
		mpaint.setStrokeWidth(5);
        
		int h = 30;
		int w = 30;
		// width and height are the offsets of the right and bottom arms. With Left 10, Top 20,
		// Width 200 and Height 100, width is 170 and height is 40; the top-right arm runs from x
		// 180 to 210, and the bottom arms lie at y 90, which is Top + Height - 30, with their
		// vertical arms spanning y 60 to 90.
		int width = mwidth - w;
		int height = mheight - h*2;
		canvas.drawLine(0+mleft , 0+mtop , w+mleft , 0+mtop , mpaint);
		canvas.drawLine(0+mleft , 0+mtop , 0+mleft , h+mtop , mpaint);
        
		canvas.drawLine(width+mleft , 0+mtop , w+width+mleft , 0+mtop , mpaint);
		canvas.drawLine(w+width+mleft , 0+mtop , w+width+mleft , h+mtop , mpaint);
        
		canvas.drawLine(0+mleft , h+height+mtop , w+mleft , h+height+mtop , mpaint);
		canvas.drawLine(0+mleft , height+mtop , 0+mleft , h+height+mtop , mpaint);
        
		canvas.drawLine(width+mleft , h+height+mtop , w+width+mleft , h+height+mtop , mpaint);
		canvas.drawLine(w+width+mleft , height+mtop , w+width+mleft , h+height+mtop , mpaint);
        super.onDraw(canvas);
	}
}
