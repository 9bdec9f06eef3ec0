/*
 * Profile data for the logged-in account, adding location, rank images, phone, settings and shop
 * details to what ProfileContact holds. Each value is a plain field, set through a setter and read
 * back through the IProfileAccount getter; nothing is computed or checked.
 */
package unnamed;

import com.alibaba.mobileim.channel.account.IProfileAccount;
import com.alibaba.mobileim.channel.account.IProfileAccountSetting;

public class ProfileAccount extends ProfileContact implements IProfileAccount {
	private String country;
	private String province;
	private String city;
	private String district;
	private String sellerRankImg;
	private String buyerRankImg;
	private String phoneNum;
	private String md5Phone;
	/**
	 * Held as the interface type, so an AccountSetting or any other implementation can be stored;
	 * it stays null until setSettings is called.
	 */
	private IProfileAccountSetting settings;

	/**
	 * getShopName/setShopName and getShopUrl/setShopUrl read and write these two fields.
	 */
	private String shopName2;
	private String shopUrl2;

	protected ProfileAccount() {

	}

	@Override
	public int getUserIdentity() {
		// userIdentity is not declared here, so it comes from ProfileContact; this class only
		// exposes it through the account interface.
		return this.userIdentity;
	}

	@Override
	public String getPhoneNum() {
		return phoneNum;
	}

	@Override
	public void setUserIdentity(int userIdentity) {
		this.userIdentity = userIdentity;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	@Override
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	@Override
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	@Override
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	@Override
	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	@Override
	public String getMd5Phone() {
		return md5Phone;
	}

	public void setMd5Phone(String md5Phone) {
		this.md5Phone = md5Phone;
	}

	@Override
	public IProfileAccountSetting getSettings() {
		return settings;
	}

	public void setSettings(IProfileAccountSetting settings) {
		this.settings = settings;
	}

	@Override
	public String getShopName() {
		return shopName2;
	}

	@Override
	public void setShopName(String shopName) {
		this.shopName2 = shopName;
	}

	@Override
	public String getShopUrl() {
		return shopUrl2;
	}

	@Override
	public void setShopUrl(String shopUrl) {
		this.shopUrl2 = shopUrl;
	}

	@Override
	public String getSellerRankImg() {
		return sellerRankImg;
	}

	public void setSellerRankImg(String sellerRankImg) {
		this.sellerRankImg = sellerRankImg;
	}

	@Override
	public String getBuyerRankImg() {
		return buyerRankImg;
	}

	public void setBuyerRankImg(String buyerRankImg) {
		this.buyerRankImg = buyerRankImg;
	}

	@Override
	public int getSellerChannel() {
		return sellerChannelType;
	}

	public void setSellerChannel(int sellerChannel) {
		this.sellerChannelType = sellerChannel;
	}

	/**
	 * Defaults to 1. Field initializers run before the constructor body even though this field is
	 * declared last, so getSellerChannel returns 1 until it is set.
	 */
	private int sellerChannelType = 1;


}
