/*
 * ListView that measures its height to fit every row instead of scrolling inside itself.
 */
package tv.drarazo.LiveStores.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 类名：AutoHeightListView.java
 * 描述：按全部行高显示的ListView（放在ScrollView中使用）
 */
public class AutoHeightListView extends ListView {

	public AutoHeightListView(Context context) {
		super(context);
	}

	public AutoHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The mode takes the top two bits of a MeasureSpec, so the shift keeps the size within the
		// remaining 30 bits while still allowing any practical height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
