/*
 * Base class for protocol data, with only a no-argument constructor.
 */
package tv.drarazo.LiveStores.Protocol;

/** 协议数据的基类 */
public class BaseProtocol {
	public BaseProtocol() {
	}
}
