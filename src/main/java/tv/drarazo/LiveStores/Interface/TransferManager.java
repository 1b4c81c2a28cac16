package tv.drarazo.LiveStores.Interface;

import java.util.ArrayList;

import tv.drarazo.LiveStores.Upload.TransferListEntry;

/**
 * Front end over the TransferProvider returned by getProvider; observers registered here are told
 * of queue changes through notifyObservers.
 */
public interface TransferManager {

	/**
	 * 删除传输任务
	 */
	void deleteTransfer(TransferJob transfer_job);

	/**
	 * Counterpart of registerTransferObserver; an observer keeps receiving notifications until
	 * removed here.
	 */
	void deregisterTransferObserver(TransferObserver transferobserver);

	/**
	 * @return 所有的 TransferJob 对象数组
	 */
	ArrayList<TransferJob> getAllTransfers();

	/**
	 * @return 已完成的 TransferJob 对象数组
	 */
	ArrayList<TransferJob> getCompletedTransfers();

	/**
	 * 返回注册的provider
	 * @return 返回注册的provider
	 */
	TransferProvider getProvider();

	/**
	 * @return 队列中的 TransferJob 对象数组
	 */
	ArrayList<TransferJob> getQueuedTransfers();

	/**
	 * 返回传输文件路径
	 * @return 文件路径
	 */
	String getTransferFilePath(TransferListEntry transferEntry);

	/**
	 * 通知所有 observers 传输队列状态发生改变
	 */
	void notifyObservers();

	/**
	 * 暂停一个传输任务
	 * @param job 传输任务
	 */
	void pauseTransfer(TransferJob job);

	/**
	 * 注册一个想要获知传输队列状态改变的 observer
	 * @param transferobserver observer
	 */
	void registerTransferObserver(TransferObserver transferobserver);

	/**
	 * 处理一个暂停的传输任务
	 * @param job 传输任务
	 */
	void resumeTransfer(TransferJob job);

	/**
	 * 从一请求队列 (queue) 中加入/删除传输任务
	 * @param transferentry 传输
	 */
	void transfer(TransferListEntry transferentry);
}
