/*
 * Wraps request failures; constructors taking a statusCode append it to the message, e.g. "load
 * failed" with 500 becomes "load failed (500)", and keep no separate field.
 */
package tv.drarazo.LiveStores.Http;

/** 网络请求或数据读取失败；statusCode 为 HTTP 状态码 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(Exception cause) {
		super(cause);
	}

	public HttpException(String msg, Exception cause, int statusCode) {
		super(msg + " (" + statusCode + ")", cause);
	}

	public HttpException(String msg, Exception cause) {
		super(msg, cause);
	}

	public HttpException(String msg, int statusCode) {
		super(msg + " (" + statusCode + ")");
	}

	public HttpException(String msg) {
		super(msg);
	}
}
