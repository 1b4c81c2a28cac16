/*
 * Describes one live-stream audience member as a set of String properties and can be passed
 * through Java serialization. Every value, including levels, counts and the focus flag, is kept as
 * text, so nothing here converts or validates numbers, and all fields start null.
 */
package tv.drarazo.LiveStores.Entity;

import java.io.Serializable;

/**
 * 类名： LiveAudienceInfo.java
 * 描述：直播观众对象定义
 */
public class LiveAudienceInfo implements Serializable{
	/**
	 * Fixed at 1L so serialized instances keep the same stream identifier when fields are edited;
	 * changing it makes previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;// 版本号
	private String AudienceId;
	private String AudienceName;
	private String AudienceSignature;
	private String AudienceHead;
	private String AudienceLevel;
	private String AudienceFaceLevel;
	private String AudienceIsFocus;
	private String AudienceFans;//	粉丝
	private String AudienceFocus;//	关注
	private String AudienceLiveNumber;//	直播次数
	
	public String getAudienceId() {
		return AudienceId;
	} 
	
	/**
	 * Setters write the capitalized fields directly; this works only because each parameter name
	 * differs in case from its field, so renaming a parameter to match would need this. to avoid
	 * assigning the parameter to itself.
	 */
	public void setAudienceId(String audienceId) {
		AudienceId = audienceId;
	}
	
	public String getAudienceName() {
		return AudienceName;
	}
	
	public void setAudienceName(String audienceName) {
		AudienceName = audienceName;
	}
	
	public String getAudienceSignature() {
		return AudienceSignature;
	}
	
	public void setAudienceSignature(String audienceSignature) {
		AudienceSignature = audienceSignature;
	}
	
	public String getAudienceHead() {
		return AudienceHead;
	}
	
	public void setAudienceHead(String audienceHead) {
		AudienceHead = audienceHead;
	}
	
	public String getAudienceLevel() {
		return AudienceLevel;
	}
	
	public void setAudienceLevel(String audienceLevel) {
		AudienceLevel = audienceLevel;
	}
	
	public String getAudienceFaceLevel() {
		return AudienceFaceLevel;
	}
	
	public void setAudienceFaceLevel(String audienceFaceLevel) {
		AudienceFaceLevel = audienceFaceLevel;
	}
	
	public String getAudienceIsFocus() {
		return AudienceIsFocus;
	}
	
	public void setAudienceIsFocus(String audienceIsFocus) {
		AudienceIsFocus = audienceIsFocus;
	}
	
	public String getAudienceFans() {
		return AudienceFans;
	}
	
	public void setAudienceFans(String audienceFans) {
		AudienceFans = audienceFans;
	}
	
	public String getAudienceFocus() {
		return AudienceFocus;
	}
	
	public void setAudienceFocus(String audienceFocus) {
		AudienceFocus = audienceFocus;
	}
	
	public String getAudienceLiveNumber() {
		return AudienceLiveNumber;
	}
	
	public void setAudienceLiveNumber(String audienceLiveNumber) {
		AudienceLiveNumber = audienceLiveNumber;
	}
}
