/*
 * Subclass of HttpException, so catching HttpException also catches it.
 */
package tv.drarazo.LiveStores.Http;

/** 应答内容无法读取 */
public class ResponseException extends HttpException {
	private static final long serialVersionUID = 1L;

	public ResponseException(String msg) {
		super(msg);
	}
}
