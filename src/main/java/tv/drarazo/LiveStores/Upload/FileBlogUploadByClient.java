/*
 * Holds the metadata for one file upload and posts it as form fields through the project's
 * HttpClient. The reply is wrapped in a ResultInfo. Set the fields through the full constructor or
 * the setters before calling LoadData. SndId and ClipID have defaults and are always sent, while
 * specialId is added only when it is non-empty.
 */
package tv.drarazo.LiveStores.Upload;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParserException;

import tv.drarazo.LiveStores.Http.HttpClient;
import tv.drarazo.LiveStores.Http.HttpException;
import tv.drarazo.LiveStores.Http.Response;
import tv.drarazo.LiveStores.Lib.LogFile;

public class FileBlogUploadByClient {

	private static final long serialVersionUID = -7691436337857375398L;

	/**
	 * Created in both constructors. getUserId and getPassword delegate to this client.
	 */
	protected HttpClient http = null;
	
	public FileBlogUploadByClient() {
		http = new HttpClient();
	}
	public FileBlogUploadByClient(String sessionKey, long fileSize,
			int privateflag, String title1, String file1, String serverId,
			String specialId) {
		http = new HttpClient();
		this.sessionKey = sessionKey;
		this.fileSize = fileSize;
		this.privateflag = privateflag;
		this.title1 = title1;
		this.file1 = file1;
		this.serverId = serverId;
		this.specialId = specialId;
	}

	public String getUserId() {
		return http.getUserId();
	}
	public String getPassword() {
		return http.getPassword();
	}
	public HttpClient getHttpClient() {
		return http;
	}
	/**
	 * A null or empty url falls back to baseUrl. Eight pairs are always sent, in this order:
	 * SessionKey, fileSize, privateflag, title1, serverId, file1, SndId, ClipID. specialId can
	 * make a ninth. With the no-arg constructor, title1 and file1 are still null when sent. Errors
	 * from the request or from parsing the XML reply propagate to the caller.
	 */
	public ResultInfo LoadData(String url) throws HttpException,
			XmlPullParserException, IOException {
		if (url == null || "".equals(url)) {
			url = baseUrl;
		}
		LogFile.v("updata upload info:"+url);
		ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair sessionKeyvp = new BasicNameValuePair("SessionKey",
				sessionKey);
		// The numeric fields are sent as decimal strings; for example, a fileSize of 1048576
		// becomes "1048576".
		BasicNameValuePair fileSizevp = new BasicNameValuePair("fileSize", String
				.valueOf(fileSize));
		BasicNameValuePair privateflagvp = new BasicNameValuePair("privateflag",
				String.valueOf(privateflag));
		BasicNameValuePair title1vp = new BasicNameValuePair("title1", title1);
		BasicNameValuePair serverIdvp = new BasicNameValuePair("serverId", serverId);
		BasicNameValuePair file1vp = new BasicNameValuePair("file1", file1);
		BasicNameValuePair specialIdvp = new BasicNameValuePair("specialId",
				specialId);
		BasicNameValuePair sndIdvp = new BasicNameValuePair("SndId", this.SndId);
		BasicNameValuePair clipIDvp = new BasicNameValuePair("ClipID", this.ClipID);
		postParams.add(sessionKeyvp);
		postParams.add(fileSizevp);
		postParams.add(privateflagvp);
		postParams.add(title1vp);
		postParams.add(serverIdvp);
		postParams.add(file1vp);
		postParams.add(sndIdvp);
		postParams.add(clipIDvp);
		// The specialId pair is built above but appended only when the value is non-null and
		// non-empty, so the server receives no specialId field at all rather than an empty one.
		if (specialId != null && !"".equals(specialId)) {
			postParams.add(specialIdvp);
		}
		// Sent as POST. The ResultInfo constructor parses the response body immediately, so parse
		// errors surface from this call.
		Response result = http.httpRequest(url, postParams, true, "POST");
		ResultInfo resultInfo = new ResultInfo(result);
		return resultInfo;
	}

	/**
	 * Endpoint that LoadData uses whenever it is passed a null or empty url.
	 */
	private static final String baseUrl = "http://203.0.113.10/ShareClient/";
	private String sessionKey = "";
	private long fileSize;
	private int privateflag;
	private String title1;
	private String file1;
	private String serverId = "";
	private String specialId ="";
	/**
	 * Both defaults below go out in every request unless they are replaced through setSndId or
	 * setClipID.
	 */
	private String SndId ="4";
	private String ClipID ="0";
	public String getClipID() {
		return ClipID;
	}

	public void setClipID(String ClipID) {
		this.ClipID = ClipID;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getPrivateflag() {
		return privateflag;
	}

	public void setPrivateflag(int privateflag) {
		this.privateflag = privateflag;
	}

	public String getTitle1() {
		return title1;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

	public String getFile1() {
		return file1;
	}

	public void setFile1(String file1) {
		this.file1 = file1;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getSpecialId() {
		return specialId;
	}

	public void setSpecialId(String specialId) {
		this.specialId = specialId;
	}
	public String getSndId() {
		return SndId;
	}
	public void setSndId(String SndId) {
		this.SndId = SndId;
	}
}
