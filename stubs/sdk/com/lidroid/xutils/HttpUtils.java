/*
 * Stands in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves.
 * Only send(...) is here: it really sends the request, handing it on to loopj's AsyncHttpClient
 * (multipart/form-data, the file parts included), and reports back on the calling thread's looper.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class HttpUtils {

	@SuppressWarnings("unchecked")
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
		AsyncHttpClient client = new AsyncHttpClient();
		com.loopj.android.http.RequestParams p = params == null ? null : params.toLoopj();
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				callBack.onLoading(totalSize, bytesWritten, true);
			}

			@Override
			public void onSuccess(int code, Header[] headers, String data) {
				callBack.onSuccess(new ResponseInfo<T>((T) data));
			}

			@Override
			public void onFailure(int code, Header[] headers, String data, Throwable err) {
				String msg = err == null ? data : err.getMessage();
				callBack.onFailure(new HttpException(code + " " + msg, err), msg);
			}
		};
		callBack.onStart();
		if (method == HttpRequest.HttpMethod.GET) {
			client.get(url, p, handler);
		} else {
			client.post(url, p, handler);
		}
	}
}
