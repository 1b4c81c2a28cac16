/*
 * TextView that counts down from a total. A main-looper Handler reposts mTick every second while
 * mRunning is true. initTime sets the total and stops. reStart counts again from the total.
 * onPause stops the count without resetting the seconds left.
 */
package tv.drarazo.LiveStores.UI;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/** 倒计时控件：显示剩余的 时:分:秒，每秒减一，到 0 时通知监听 */
public class CountdownTimer extends TextView {
	public interface OnTimeCompleteListener {
		void onTimeComplete();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnTimeCompleteListener mListener;
	private int mTotalSeconds = 0;
	private int mLeftSeconds = 0;
	private boolean mRunning = false;

	private final Runnable mTick = new Runnable() {
		public void run() {
			if (!mRunning) {
				return;
			}
			mLeftSeconds--;
			show();
			// The listener fires once, at zero. With a total of 3, the ticks show 00:00:02,
			// 00:00:01 and 00:00:00, then the listener is called.
			if (mLeftSeconds <= 0) {
				mRunning = false;
				if (mListener != null) {
					mListener.onTimeComplete();
				}
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public CountdownTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置总时长（秒）并停止计时 */
	public void initTime(int seconds) {
		onPause();
		// A negative total becomes 0, so reStart then shows 00:00:00 and neither counts nor
		// notifies.
		mTotalSeconds = Math.max(0, seconds);
		mLeftSeconds = mTotalSeconds;
		show();
	}

	public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
		mListener = listener;
	}

	/** 从总时长重新开始 */
	public void reStart() {
		// Removing any pending tick first keeps a single tick chain, so repeated reStart calls do
		// not make the count run faster.
		onPause();
		mLeftSeconds = mTotalSeconds;
		show();
		if (mLeftSeconds > 0) {
			mRunning = true;
			mHandler.postDelayed(mTick, 1000);
		}
	}

	public void onPause() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	private void show() {
		// For example, 3725 shows as 01:02:05. Hours do not wrap, so more than 99 hours show extra
		// digits.
		setText(String.format("%02d:%02d:%02d", mLeftSeconds / 3600, mLeftSeconds / 60 % 60, mLeftSeconds % 60));
	}
}
