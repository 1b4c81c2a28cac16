/*
 * Exception for failed HTTP requests whose constructors pass each combination of message, cause
 * and status code straight to the parent HttpException.
 */
package tv.drarazo.LiveStores.Http;

public class HttpRequestException extends HttpException {
    /**
     * The fixed serial version keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    public HttpRequestException(Exception cause) {
        super(cause);
    }

    public HttpRequestException(String msg, Exception cause, int statusCode) {
        super(msg, cause, statusCode);
    }

    public HttpRequestException(String msg, Exception cause) {
        super(msg, cause);
    }

    public HttpRequestException(String msg, int statusCode) {
        super(msg, statusCode);
    }

    public HttpRequestException(String msg) {
        super(msg);
    }
}
