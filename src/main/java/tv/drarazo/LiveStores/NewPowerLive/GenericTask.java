/*
 * Base for background tasks: doInBackground only forwards to the subclass's _doInBackground.
 * Progress values the subclass publishes reach the listener on the main thread.
 */
package tv.drarazo.LiveStores.NewPowerLive;

import android.os.AsyncTask;

/** 后台任务：子类实现 _doInBackground，进度在主线程交给监听 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {
	private TaskListener mListener = null;

	protected abstract TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Only the first value of each publish call is passed on. Without a listener, progress is
		// ignored.
		if (mListener != null && values != null && values.length > 0) {
			mListener.onProgressUpdate(this, values[0]);
		}
	}
}
