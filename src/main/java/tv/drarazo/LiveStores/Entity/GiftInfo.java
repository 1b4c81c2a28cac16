/*
 * Carries one gift's id, price, picture string and drawable id as plain mutable properties with no
 * validation or derived values.
 */
package tv.drarazo.LiveStores.Entity;

/**
 * 礼物信息
 */
public class GiftInfo {
	private Integer giftId;//int	礼物ID
	/**
	 * Boxed Float, so an unset price is null and auto-unboxing it to float throws
	 * NullPointerException.
	 */
	private Float giftPrice;//	float	礼物价格
	private String giftPic;
	private Integer giftDrawableId;
	
	
	public Integer getGiftId() {
		return giftId;
	}
	
	public void setGiftId(Integer giftId) {
		this.giftId = giftId;
	}
	
	public Float getGiftPrice() {
		return giftPrice;
	}
	
	public void setGiftPrice(Float giftPrice) {
		this.giftPrice = giftPrice;
	}

	public String getGiftPic() {
		return giftPic;
	}

	public void setGiftPic(String giftPic) {
		this.giftPic = giftPic;
	}

	public Integer getGiftDrawableId() {
		return giftDrawableId;
	}

	public void setGiftDrawableId(Integer giftDrawableId) {
		this.giftDrawableId = giftDrawableId;
	}
	
	
}
