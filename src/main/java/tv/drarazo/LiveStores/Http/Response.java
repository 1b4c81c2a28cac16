/*
 * Holds a response body; asString throws ResponseException only when the body is null.
 */
package tv.drarazo.LiveStores.Http;

/** 一次请求的应答内容 */
public class Response {
	private final String body;

	public Response(String body) {
		this.body = body;
	}

	public String asString() throws ResponseException {
		if (body == null) {
			throw new ResponseException("no content");
		}
		return body;
	}
}
