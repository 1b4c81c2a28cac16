package tv.drarazo.LiveStores.Interface;

import tv.drarazo.LiveStores.Upload.TransferListEntry;

/**
 * 表示应运行于工作线程上的传输任务
 */
public interface TransferJob
{
	/**
	 * 取消传输
	 */
	public void cancel();
	
	/**
	 * 获取当前传输列表条目是否已暂停
	 *
	 * @return boolean
	 */
	public boolean getPaused();
	
	/**
	 * 0到100之间的进度
	 *
	 * @return int
	 */
	public int getProgress();
	
	/**
	 * 获取传输任务的开始ID
	 *
	 * @return int
	 */
	public int getStartId();
	
	/**
	 * 传输文件的总大小
	 *
	 * @return int
	 */
	public int getTotalSize();
	
	/**
	 * 已传输部分的目前大小
	 *
	 * @return int
	 */
	public int getTransferedSize();
	
	/**
	 * 与该 JOB相关的 TransferListEntry 对象
	 *
	 * @return TransferListEntry
	 */
	public TransferListEntry getTransferlistEntry();
	
	/**
	 * 通知 provider 传输已完成
	 */
	public void notifyTransferEnded();
	
	
	/**
	 * 通知 provider 传输已开始
	 */
	public void notifyTransferStarted();
	
	/**
	 * 指定用以接收传输状态改变的回调对象
	 *
	 * @param listener 回调对象
	 */
	public void setListener(TransferJobListener listener);
	
	/**
	 * 是否应暂停 transfer
	 *
	 * @param requestPause 是否暂停传输
	 */
	public void setPaused(boolean requestPause);
	
	/**
	 * 设置与该传输任务相关的 playlist 条目
	 *
	 * @param transferEntry 传输列表条目
	 */
	public void setPlaylistEntry(TransferListEntry transferEntry);
	
	/**
	 * 设置0到100之间的传输进展
	 *
	 * @param progress 传输进展
	 */
	public void setProgress(int progress);
	
	/**
	 * 存储即将开始的 Job的Id
	 *
	 * @param id
	 */
	public void setStartId(int id);
	
	/**
	 * 设置传输文件的总大小
	 *
	 * @param total 文件大小
	 */
	public void setTotalSize(int total);
	
	/**
	 * 设置已传输部分的大小
	 *
	 * @param totalWritten 已传输大小
	 */
	public void setTransferedSize(int totalWritten);
	
	/**
	 * 开始传输
	 */
	public void start();
	
}
