/*
 * Darkens the whole view with semi-transparent black except a full-width band centred vertically,
 * whose height is three fifths of the width, marking the area that may be cropped.
 */
package tv.drarazo.LiveStores.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义的View，用于标识可截取的区域
 * 
 */
public class LiveFaceCutView extends View
{

	public LiveFaceCutView(Context context)
	{
		super(context);
	}

	public LiveFaceCutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LiveFaceCutView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		int recWidth = width;
		// Example: a 500x900 view gives a 300px band with marTop 300, so rows 0–300 and 600–900
		// are masked.
		int recHeight = (int) (width / 5.0 * 3);
		int marTop = (int)((height - recHeight) / 2.0);
		
		int marLeft = 0;
		Paint paint = new Paint();
		paint.setColor(0xaa000000);
	
		//上下左右四个部位的矩形mask
		canvas.drawRect(marLeft, 0, recWidth, marTop, paint);
		canvas.drawRect(marLeft, marTop + recHeight, recWidth, height, paint);
		// With marLeft 0 both side rectangles have zero width, so only the top and bottom masks
		// are visible.
		canvas.drawRect(marLeft, marTop, marLeft, marTop + recHeight, paint);
		canvas.drawRect(width - marLeft, marTop, recWidth, marTop + recHeight,
				paint);

	
	}

}
