package tv.drarazo.LiveStores.Interface;

/**
 * Called through TransferManager.notifyObservers with the manager whose transfer queue changed.
 */
public interface TransferObserver
{
	/**
	 * 当传输任务队列状态发生改变时通知该对象
	 * @param transfermanager 当前数据管理器实例
	 */
	public void onTransferChanged(TransferManager transfermanager);
}
