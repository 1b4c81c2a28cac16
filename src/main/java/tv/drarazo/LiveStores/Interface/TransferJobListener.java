package tv.drarazo.LiveStores.Interface;

/**
 * Receives state changes from a TransferJob that was given this listener through setListener.
 */
public interface TransferJobListener
{
	/**
	 * 传输结束
	 *
	 * @param job the transfer job
	 */
	public void transferEnded(TransferJob job);
	
	/**
	 * 开始传输
	 *
	 * @param job the transfer job
	 */
	public void transferStarted(TransferJob job);
	
	
	/**
	 * 被传输程序调用
	 *
	 * @param job job
	 * @param progress progress
	 */
	public void transProcess(TransferJob job, int progress);
}
