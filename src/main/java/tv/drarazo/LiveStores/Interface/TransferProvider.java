/*
 * Contract for the component that holds transfer jobs and their queue. It reports all, queued and
 * completed jobs, queues, pauses, resumes and removes jobs, and takes completion notices.
 */
package tv.drarazo.LiveStores.Interface;

import java.util.ArrayList;

import tv.drarazo.LiveStores.Upload.TransferListEntry;

public interface TransferProvider {
	
	/**
	 * @return 返回一个含所有TransferJob对象的数组
	 */
	public ArrayList<TransferJob> getAllTransfers();
	
	/**
	 * @return 返回含已完成TransferJob对象的数组
	 */
	public ArrayList<TransferJob> getCompletedTransfers();
	
	/**
	 * @return 返回一个含队列中TransferJob对象的数组
	 */
	public ArrayList<TransferJob> getQueuedTransfers();
	
	/**
	 * 修改传输任务的状态为暂停
	 * @param transferjob 传输任务
	 */
	public void pauseTransfer(TransferJob transferjob);
	
	/**
	 * 将传输任务加入队列
	 */
	public boolean queueTransfer(TransferJob transferjob);
	
	public void removeTransfer(TransferJob transferjob);
	
	
	/**
	 * 恢复一个暂停的传输任务
	 * @param transferjob 
	 */
	public void resumeTransfer(TransferJob transferjob);
	
	/**
	 * 从队列中删除并通知 observers（观察者） 传输状态发生改变
	 */
	public void transferCompleted(TransferJob transferjob);
	
	/**
	 * Has the same signature as the check in TransferDatabase, so an implementation can delegate
	 * it to storage.
	 */
	public boolean transferFileAvailable(TransferListEntry transferlistentry);
}
