package tv.drarazo.LiveStores.Upload;

import android.util.Log;
import android.widget.Toast;

import tv.drarazo.LiveStores.Interface.TransferJob;
import tv.drarazo.LiveStores.Interface.TransferJobListener;
import tv.drarazo.LiveStores.Interface.TransferManager;
import tv.drarazo.LiveStores.Lib.GlobalData;

/**
 * Progress starts from the entry's stored value.
 */
public class UploadJob implements TransferJob {
	private TransferListEntry mTransferlistEntry;
	private int mProgress;
	private int mStartId;
	private int mTotalSize;
	private int mTransferedSize;
	private UploadTask mUploadTask;
	private TransferJobListener mListener;

	String TAG = "UploadJob";
    private boolean paused = false; 
	protected TransferManager mTransferManager;
	public UploadJob(TransferListEntry transferlistEntry, int startId) {

		mTransferlistEntry = transferlistEntry;
		mProgress = mTransferlistEntry.getProgress();
		mStartId = startId;
		mTransferManager = GlobalData.getUploadManager();
	}
	
	public TransferListEntry  getTransferlistEntry() {
		return mTransferlistEntry;
	}
	/**
	 * Same field as getTransferlistEntry.
	 */
	public void setPlaylistEntry(TransferListEntry  transferlistEntry) {
		mTransferlistEntry = transferlistEntry;
	}
	public TransferListEntry  getPlaylistEntry() {
		return mTransferlistEntry;
	}
	
	/**
	 * Each start creates a new UploadTask. cancel and notifyTransferEnded use mUploadTask, so
	 * start must run before them.
	 */
	public  void start() {

		mUploadTask = new UploadTask(this);
		mUploadTask.execute();
	}

	/**
	 * Only records the flag and notifies observers; the task itself keeps running.
	 */
	public void setPaused(boolean bPaused) {
		paused = bPaused;
		mTransferManager.notifyObservers();
	}
	
	public boolean getPaused() {
		return paused ;
	}
	
	public void cancel()  {
		mUploadTask.cancel(true);
	}
	

	public  int getProgress() {
		return mProgress;
	}
	public  void setProgress(int nProgress) {
		
		mProgress = nProgress;
		
	}	
	

	public  void setTotalSize(int nTotalSize) {
		
		mTotalSize = nTotalSize;
		
	}	
	
	public  int getTotalSize() {
		return mTotalSize;
	}

	/**
	 * Example: 450 of 1000 gives 45. The value is capped at 99, so byte counts alone never report
	 * 100. Observers and the listener hear only when the percent changes. A total of 0 leaves
	 * progress unchanged. The * 100 is done in long, so sizes of any int value fit.
	 */
	public void setTransferedSize(int nTransferedSize) {

		int nOldProgress = mProgress;
		mTransferedSize = nTransferedSize;
		if (mTotalSize != 0) {
			int nProgress = (int) ((long) mTransferedSize * 100 / mTotalSize);

			if (nProgress >= 99) {
				mProgress = 99;
			} else {
				mProgress = nProgress;
			}
		
			if (mProgress != nOldProgress) {

				mTransferManager.notifyObservers();
				
				if (mListener != null) {
					mListener.transProcess(this, mProgress);
				}	
			}
		}
	}
	public int getTransferedSize() {
		return mTransferedSize;
	}

	public void notifyTransferStarted() {
		if (mListener != null)
			mListener.transferStarted(this);
	}
	/**
	 * The listener and the completion toast run only when the task was not cancelled, and the
	 * toast only when a file went through (progress 100).
	 */
	public void notifyTransferEnded() {
		

		if (!mUploadTask.isCancelled()) {
			
			if (mListener != null)
				mListener.transferEnded(this);

			Log.v(TAG,"上传结束");
			if (mProgress == 100)
				Toast.makeText(GlobalData.getContext(), (mUploadTask.mJob.getTransferlistEntry()).title+"上传完成。",Toast.LENGTH_LONG).show();
		} else {
			Log.v(TAG,"上传取消");
		}
	}

	public  void setStartId(int nStartId) {
		mStartId = nStartId;
		
	}
	public int getStartId() {
		return mStartId;
	}

	public void setListener(TransferJobListener listener) {
		mListener = listener;
	}
}
