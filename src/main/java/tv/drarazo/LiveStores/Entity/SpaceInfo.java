/*
 * Mutable data holder for a space: its id, name, description, pay type, head picture, category,
 * contact details and identity-verification fields. All of them are strings passed through getters
 * and setters, with no checks.
 */
package tv.drarazo.LiveStores.Entity;

public class SpaceInfo
{
	public String getSpaceId() {
		return SpaceId;
	}

	public void setSpaceId(String spaceId) {
		// The fields are capitalized and differ from the lowercase parameters, so each unqualified
		// assignment writes the field. Renaming a parameter to match its field would turn the
		// assignment into a self-assignment.
		SpaceId = spaceId;
	}

	public String getSpaceName() {
		return SpaceName;
	}

	public void setSpaceName(String spaceName) {
		SpaceName = spaceName;
	}

	/**
	 * Returns the field named SpaceInfo, not this object. The field may share the class name
	 * because Java keeps fields and types in separate namespaces.
	 */
	public String getSpaceInfo() {
		return SpaceInfo;
	}

	public void setSpaceInfo(String spaceInfo) {
		SpaceInfo = spaceInfo;
	}

	public String getSpacePayType() {
		return SpacePayType;
	}

	public void setSpacePayType(String spacePayType) {
		SpacePayType = spacePayType;
	}

	public String getSpaceHead() {
		return SpaceHead;
	}

	public void setSpaceHead(String spaceHead) {
		SpaceHead = spaceHead;
	}

	public String getSpaceCategoryDesc() {
		return SpaceCategoryDesc;
	}

	public void setSpaceCategoryDesc(String spaceCategoryDesc) {
		SpaceCategoryDesc = spaceCategoryDesc;
	}

	//空间编号
	private String SpaceId;
	//空间名称
	private String SpaceName;
	//空间介绍
	private String SpaceInfo;
	//空间付费类型
	private String SpacePayType;
	//空间简图
	private String SpaceHead;
	//空间类型
	private String SpaceCategoryDesc;

	public String getSpacePhone() {
		return SpacePhone;
	}

	public void setSpacePhone(String spacePhone) {
		SpacePhone = spacePhone;
	}

	public String getSpaceAddress() {
		return SpaceAddress;
	}

	public void setSpaceAddress(String spaceAddress) {
		SpaceAddress = spaceAddress;
	}

	public String getSpaceType() {
		return SpaceType;
	}

	public void setSpaceType(String spaceType) {
		SpaceType = spaceType;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getIDCardNumber() {
		return IDCardNumber;
	}

	public void setIDCardNumber(String iDCardNumber) {
		IDCardNumber = iDCardNumber;
	}

	public String getCardFrontPic() {
		return CardFrontPic;
	}

	public void setCardFrontPic(String cardFrontPic) {
		CardFrontPic = cardFrontPic;
	}

	public String getCardBackPic() {
		return CardBackPic;
	}

	public void setCardBackPic(String cardBackPic) {
		CardBackPic = cardBackPic;
	}

	/**
	 * These seven fields start as empty strings, while the six declared above start as null, so
	 * callers reading an unset value must handle both.
	 */
	private String SpacePhone = "";
	private String SpaceAddress = "";
	private String SpaceType = "";
	private String RealName = "";
	private String IDCardNumber = "";
	private String CardFrontPic = "";
	private String CardBackPic = "";

}
