/*
 * Stands in for xUtils 2's exception.HttpException: a failed request.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
