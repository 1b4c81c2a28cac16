/*
 * Performs one blocking request per call with HttpURLConnection and returns the whole body,
 * decoded as UTF-8, in a Response; get() is the parameterless, unauthenticated GET case. A status
 * outside 200 to 299 or any I/O error surfaces as HttpException, and the connection is
 * disconnected on every path.
 */
package tv.drarazo.LiveStores.Http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

import android.util.Base64;

/** 同步的 HTTP 请求（在工作线程中调用） */
public class HttpClient {
	protected String userId;
	protected String password;

	public HttpClient() {
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	public Response get(String url) throws HttpException {
		return httpRequest(url, null, false, "GET");
	}

	/**
	 * 发送请求；POST 时参数以表单方式提交，GET 时附加在地址后。authenticated 时带上用户名和密码。
	 */
	public Response httpRequest(String url, List<? extends NameValuePair> params,
			boolean authenticated, String method) throws HttpException {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair p : params) {
					if (form.length() > 0) {
						form.append('&');
					}
					// Names and values are URL-encoded as UTF-8 and a null value becomes "", e.g.
					// a=1 and b="x y" give "a=1&b=x+y".
					form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
			}
			// Any method other than POST, in any letter case, is sent as GET, e.g. "PUT" goes out
			// as GET with the form in the query.
			boolean post = "POST".equalsIgnoreCase(method);
			if (!post && form.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + form;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(post ? "POST" : "GET");
			// A null password becomes "", and userId plus ":" plus password is Base64-encoded on
			// one line.
			if (authenticated && userId != null) {
				String auth = userId + ":" + (password == null ? "" : password);
				conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// e.g. a 404 throws HttpException with message "<url> (404)".
			if (code < 200 || code >= 300) {
				throw new HttpException(url, code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return new Response(buf.toString("UTF-8"));
		} catch (HttpException e) {
			// Rethrown as is so the general catch below does not wrap it a second time.
			throw e;
		} catch (Exception e) {
			throw new HttpException(e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
