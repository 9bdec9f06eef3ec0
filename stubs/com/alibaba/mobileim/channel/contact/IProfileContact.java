// Stands in for the IM library's IProfileContact (outside code that can't be had): a contact's
// profile.
package com.alibaba.mobileim.channel.contact;

import java.util.List;

public interface IProfileContact {

    String getLid();

    String getProfileName();

    String getAvatarUrl();

    String getSelfDesc();

    int getGender();

    String getRegion();

    String getCreateTime();

    String getBgImg();

    int getUserIdentity();

    int getVipLevel();

    String getIsAliEmployee();

    List<IContactExt> getContactExt();

    String getPubAccountName();

    String getPubAccountContent();

    int getPubAccountFollowFlag();

    long getPubAccountId();

    String getShopName();

    String getShopUrl();

    String getShopBenefit();

    String getBuyerRelation();

    long getBuyerRank();

    String getBuyerImg();

    long getSellerRank();

    String getSellerRankImage();

    String getSellerPraiseRate();

    String getDescriptionScore();

    int getDescriptionFlag();

    String getDescriptionRate();

    String getServiceScore();

    int getServiceFlag();

    String getServiceRate();

    String getDeliveryScore();

    int getDeliveryFlag();

    String getDeliveryRate();
}
