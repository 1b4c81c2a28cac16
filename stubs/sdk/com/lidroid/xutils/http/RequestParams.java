/*
 * Stands in for xUtils 2's http.RequestParams: body parameters and file parts, sent as
 * multipart/form-data by HttpUtils (through loopj's RequestParams).
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	/** Like the library, a file part needs a file: null is refused. */
	public void addBodyParameter(String name, File file) {
		if (file == null) {
			throw new IllegalArgumentException("File may not be null");
		}
		fileParams.put(name, file);
	}

	public com.loopj.android.http.RequestParams toLoopj() {
		com.loopj.android.http.RequestParams p = new com.loopj.android.http.RequestParams();
		p.setForceMultipartEntityContentType(true);
		for (Map.Entry<String, String> e : bodyParams.entrySet()) {
			p.put(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			try {
				p.put(e.getKey(), e.getValue());
			} catch (FileNotFoundException ex) {
				throw new IllegalArgumentException(ex);
			}
		}
		return p;
	}
}
