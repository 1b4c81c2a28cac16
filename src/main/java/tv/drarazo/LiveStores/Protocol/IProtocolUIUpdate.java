/*
 * Callbacks for a protocol request; Live passes the bean it filled to doOver.
 */
package tv.drarazo.LiveStores.Protocol;

/** 协议请求的界面回调，doOver 在主线程中执行 */
public interface IProtocolUIUpdate {
	void doProcess(long curprocess, long totalprocess, Object object);

	void doOver(Object rst);
}
