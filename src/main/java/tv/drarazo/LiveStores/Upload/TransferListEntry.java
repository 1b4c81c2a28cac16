/*
 * A serializable record of one upload task: unique id, title, local path, file name, private flag,
 * special id, SndId and a progress percent. Most fields are public and also have accessors;
 * progress is private. UploadDatabaseImpl stores unique as the track_id key, and UploadJob uses
 * getProgress as its starting progress.
 */
package tv.drarazo.LiveStores.Upload;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class TransferListEntry implements Serializable { 
	private static final long serialVersionUID = -4676306696028334450L;	
	
	/**
	 * Defaults to 0. UploadDatabaseImpl writes this value to the file_private column.
	 */
	public int m_nPrivateflag = 0;
	private int m_nProgress = 0;
	public String unique; 
	public String title;
	public String localPath;
	public String fileName;
	public  String specialId;
	public ArrayList<File> uploadList = new ArrayList<File>();
	/**
	 * Has the same default as SndId in FileBlogUploadByClient.
	 */
	public String SndId = "4";
	public void setPrivateFlag(int nPrivateflag) {
		m_nPrivateflag = nPrivateflag;
	}	
	public int getPrivateFlag() {		
		return m_nPrivateflag;
	}	
	public String getUnique() {		
		return unique;
	}	
	public void setUnique(String unique) {		
		this.unique = unique;
	}
	public int getProgress() {		
		return m_nProgress;
	}	
	public void setProgress(int nProgress) {		
		this.m_nProgress = nProgress;
	}
	public String getTitle() {	
	
		return title;
	}
	public void setTitle(String title) {	
	
		this.title =title;
	}
	
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setSpecialId(String specialId) {
		this.specialId = specialId;
	}

	public String getSpecialId() {
		return specialId;
	}
	public String getSndId() {
		return SndId;
	}
	public void setSndId(String SndId) {
		this.SndId = SndId;
	}
}
