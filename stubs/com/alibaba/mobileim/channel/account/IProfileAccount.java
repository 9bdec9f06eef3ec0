// Stands in for the IM library's IProfileAccount (outside code that can't be had).
package com.alibaba.mobileim.channel.account;

import com.alibaba.mobileim.channel.contact.IProfileContact;

public interface IProfileAccount extends IProfileContact {

    void setUserIdentity(int userIdentity);

    String getPhoneNum();

    String getCountry();

    String getProvince();

    String getCity();

    String getDistrict();

    String getMd5Phone();

    IProfileAccountSetting getSettings();

    void setShopName(String shopName);

    void setShopUrl(String shopUrl);

    String getSellerRankImg();

    String getBuyerRankImg();

    int getSellerChannel();
}
