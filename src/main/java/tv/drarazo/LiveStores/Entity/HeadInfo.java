/*
 * Holds an error id and error description pair as strings; both are null until set and no check
 * ties one to the other.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 类名：HeadInfo.java
 * 描述：通用信息
 * 项目： LiveStores
 */
public class HeadInfo {
	private String error_Id;
	private String error_Desc;
	
	public String getError_Id() {
		return error_Id;
	}
	
	public void setError_Id(String error_Id) {
		this.error_Id = error_Id;
	}
	
	public String getError_Desc() {
		return error_Desc;
	}
	
	public void setError_Desc(String error_Desc) {
		this.error_Desc = error_Desc;
	}
	
}
