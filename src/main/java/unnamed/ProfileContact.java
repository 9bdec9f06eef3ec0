/*
 * Value object for a contact profile, exposed through IProfileContact. The contact parsers fill it
 * through its setters, and three getters derive display text: shop benefits, a membership label
 * and a creation date. Getters of unset fields return null or zero, except gender and
 * userIdentity, which start at -2 and -1.
 */
package unnamed;

import com.alibaba.mobileim.channel.contact.IContactExt;
import com.alibaba.mobileim.channel.contact.IProfileContact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfileContact implements IProfileContact {

	/**
	 * Protected, so only same-package code and subclasses create instances.
	 */
	protected ProfileContact() {

	}

	/**
	 * -2 means never set. The parser only writes 1, 0 or -1, so -2 stays distinct from an
	 * unrecognised gender.
	 */
	private int gender = -2;

    private String profileName;

    private String avatarUrl;

    private String selfDesc;

    /**
     * Holds the long-form user id that the parser derives from the reply's nick.
     */
    private String lid;

    /**
     * -1 until an ext_sp object supplies user_identity; unlike the other fields, it is protected.
     */
    protected int userIdentity = -1;

    /** 所在地区 */
    private String region;

    /**
     * 背景页
     */
    private String bgImg;

    private String shopName;
    private String shopUrl;
    private long buyerRank;
    /* 会员图标*/
    private String buyerImg;
    private long sellerRank;
    private String sellerRankImage;
    private String sellerPraiseRate;
    private String descriptionScore;
    private int descriptionFlag;
    private String descriptionRate;
    private String serviceScore;
    private int serviceFlag;
    private String serviceRate;
    private String deliveryScore;
    private int deliveryFlag;
    private String deliveryRate;

    /** 公共账号 标识 */
    private String pubAccountName;
    /** 公共账号 标识 */
    private int pubAccountFollowFlag;
    /** 公共账号 ID */
    private long pubAccountId;
    /** 公共账号 亮点说明，摘要 */
    private String pubAccountContent;
    /** 旺旺 vip level */
    private int vipLevel;

    /**
     * 会员关系 "1：普通会员，2：高级会员，3：vip会员，4：至尊会员"
     */
    private Integer buyerRelation;

    private String points;

    /**
     * getShopBenefit divides this by 100, so a stored 850 shows as 8.5折.
     */
    private Integer shopDiscount;

    private boolean postageFree;

    /**
     * Epoch milliseconds; null means no date, and getCreateTime then returns an empty string.
     */
    private Long createTime;
    
    /**
     * Null until the parser finds a non-empty ext array.
     */
    private List<IContactExt> contactExt;

    private String aliEmployee;

    /**
     * Collects up to three parts in fixed order (discount, points, free postage) and joins them
     * with single spaces. A discount is shown only when it is below 10 after dividing by 100: 850
     * gives "8.5折", while 1000 gives 10.0 and is left out. With discount 850, points "20" and free
     * postage the result is "8.5折 20积分 包邮"; with nothing set it is an empty string.
     */
    @Override
    public String getShopBenefit() {
		List<String> array = new ArrayList<String>();
		if (shopDiscount != null) {
			float dis = shopDiscount / 100.0f;
			if (dis < 10) {
				array.add(dis + "折");
			}
		}
		if (points != null) {
			array.add(points + "积分");
		}
		if (postageFree) {
			array.add("包邮");
		}
		StringBuilder desc = new StringBuilder();
		int i = 0;
		if (!array.isEmpty()) {
			for (String str : array) {
				if (i++ > 0)
					desc.append(" ");
				desc.append(str);
			}
		}
		return desc.toString();
	}

    /**
     * Maps the stored relation values 1 to 4 onto their labels; null or any other value gives an
     * empty string.
     */
    @Override
    public String getBuyerRelation() {
		String out = "";
		if (buyerRelation != null) {
			if (buyerRelation == 1) {
				out = "普通会员";
			} else if (buyerRelation == 2) {
				out = "高级会员";
			} else if (buyerRelation == 3) {
				out = "vip会员";
			} else if (buyerRelation == 4) {
				out = "至尊会员";
			}
		}

		return out;
	}

    /**
     * Formats in the device's default time zone, so the same millisecond value can show different
     * days on different devices; e.g. 86400000 is 1970-01-02 in UTC. A new formatter is created on
     * each call.
     */
    @Override
    public String getCreateTime() {
		String out = "";
		if (createTime == null) {
			return out;
		}
		Date date = new Date(createTime);
		out = new SimpleDateFormat("yyyy-MM-dd").format(date);
		return out;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setSelfDesc(String selfDesc) {
		this.selfDesc = selfDesc;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	@Override
	public String getProfileName() {
		return this.profileName;
	}

	@Override
	public String getAvatarUrl() {
		return this.avatarUrl;
	}


	@Override
	public String getSelfDesc() {
		return this.selfDesc;
	}

	public void setLid(String userId) {
		this.lid = userId;
	}

	@Override
	public String getLid() {
		return this.lid;
	}

	@Override
	public int getGender() {
		return this.gender;
	}

	@Override
	public String getRegion() {
		return this.region;
	}

    @Override
    public String getPubAccountName() {
        return this.pubAccountName;
    }

    @Override
    public String getPubAccountContent() {
        return this.pubAccountContent;
    }

    @Override
    public List<IContactExt> getContactExt() {
        return this.contactExt;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getContactExt.
     */
    public void setContactExt(List<IContactExt> contactExt){
        this.contactExt = contactExt;
    }

    @Override
	public int getUserIdentity() {
		return this.userIdentity;
	}

	public void setUserIdentity(int userIdentity) {
		this.userIdentity = userIdentity;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	@Override
	public String getBgImg() {
		return this.bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	@Override
	public String getShopName() {
		return this.shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	@Override
	public String getShopUrl() {
		return this.shopUrl;
	}

	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}

	@Override
	public long getBuyerRank() {
		return this.buyerRank;
	}

	public void setBuyerRank(long buyerRank) {
		this.buyerRank = buyerRank;
	}

	@Override
	public String getBuyerImg() {
		return this.buyerImg;
	}

	@Override
	public long getSellerRank() {
		return this.sellerRank;
	}

	public void setSellerRank(long sellerRank) {
		this.sellerRank = sellerRank;
	}

	@Override
	public String getSellerRankImage() {
		return this.sellerRankImage;
	}

	@Override
	public String getSellerPraiseRate() {
		return this.sellerPraiseRate;
	}

	@Override
	public String getDescriptionScore() {
		return this.descriptionScore;
	}

	@Override
	public int getDescriptionFlag() {
		return this.descriptionFlag;
	}

	@Override
	public String getDescriptionRate() {
		return this.descriptionRate;
	}

	@Override
	public String getServiceScore() {
		return this.serviceScore;
	}

	@Override
	public int getServiceFlag() {
		return this.serviceFlag;
	}

	@Override
	public String getServiceRate() {
		return this.serviceRate;
	}

	@Override
	public String getDeliveryScore() {
		return this.deliveryScore;
	}

	@Override
	public int getDeliveryFlag() {
		return this.deliveryFlag;
	}

	@Override
	public String getDeliveryRate() {
		return this.deliveryRate;
	}

	@Override
	public int getVipLevel() {
		return this.vipLevel;
	}

    @Override
    public int getPubAccountFollowFlag() {
        return this.pubAccountFollowFlag;
    }

    @Override
    public long getPubAccountId() {
        return this.pubAccountId;
    }

    /**
     * Returns the string exactly as stored; null when never set.
     */
    @Override
    public String getIsAliEmployee() {
        return aliEmployee;
    }

    public void setAliEmployee(String aliEmployee){
        this.aliEmployee = aliEmployee;
    }

}
