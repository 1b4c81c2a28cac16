/*
 * Draws, on top of the normal EditText, a bottom line with short upward ticks at both ends, red
 * while focused and white otherwise.
 */
package tv.drarazo.LiveStores.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText{
	private Paint mPaint;
	public LineEditText(Context context) 
    {  
		this(context, null);
	}  
 
   public LineEditText(Context context, AttributeSet attrs) 
   {  
        super(context, attrs);
        // 创建画笔
        mPaint = new Paint();
        // The stroke width stays at its default, so every line is drawn as a one-pixel hairline.
        mPaint.setStyle(Paint.Style.STROKE);
   }
   @Override
   public void onDraw(Canvas canvas)
   {
       super.onDraw(canvas);
 
      if (isFocused())
      {
           mPaint.setColor(Color.parseColor("#F4615A"));
       }else {
           //非选中状态的边框设置为白色
           mPaint.setColor(Color.parseColor("#FFFFFF"));
       }
 		//绘制底边框及两侧短竖线
       canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
       // Each tick rises 7 pixels from the bottom row, one at x=1 and one at the right edge.
       canvas.drawLine(1, getHeight() - 8, 1, getHeight() - 1, mPaint);
       canvas.drawLine(getWidth() - 1, getHeight() - 8, getWidth() - 1,
               getHeight() - 1, mPaint);
   }
}
