/*
 * Holds one tribe's profile and settings and moves them between three places: a database row
 * through toContentValues and loadFromCursor, a server profile through loadFromProfile, and the
 * ITribe interface through its getters. recType and atFlag share one stored column, packed by
 * toContentValues and split by loadFromCursor, so both must keep the same bit layout. Fields such
 * as the inviter and the tribe nick are neither written nor read by the database methods and live
 * only in the object.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.ITribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeRole;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;

import java.util.List;

public class TribeInfo extends BaseModel implements ITribe{
	
	private static final String tag = TribeInfo.class.getSimpleName();
	
	/**
	 * Converts the raw int through YWTribeType.getEnumType; toContentValues stores that enum's
	 * type value rather than the raw field.
	 */
	public YWTribeType getTribeType() {
		return YWTribeType.getEnumType(tribeType);
	}

	/**
	 * Raw type code as loaded or set, read through getTribeType.
	 */
	private int tribeType;
	/**
	 * 群公告
	 */
	private String tribeBulletin;
	/**
	 * 群描述
	 */
	private String tribeDesc;
	/**
	 * 群头像
	 */
	private String tribeIcon;
	/**
	 * 群id
	 */
	private long tribeId;
	/**
	 * 群名字
	 */
	private String tribeName;
	/**
	 * 消息接收类型，存储时与atFlag合并在同一列的低8位
	 */
	private int recType;
	/**
	 * 是否被@
	 */
	private int atFlag;

	/**
	 * Stored in the "type" column. toContentValues logs a missing master only when this is 0.
	 */
	private int cacheType;
	public int getCacheType() {
		return cacheType;
	}

	public void setCacheType(int cacheType) {
		this.cacheType = cacheType;
	}

	private int typeCode=-1;


	public String getFormalIconUrl() {
		return formalIconUrl;
	}

	public void setFormalIconUrl(String formalIconUrl) {
		this.formalIconUrl = formalIconUrl;
	}

	/**
	 * 最新头像
	 */
	private String formalIconUrl;

    public void setRecType(int recType) {
        this.recType = recType;
    }
    public void setAtFlag(int atFlag) {
        this.atFlag = atFlag;
    }
    public void setTribeType(int tribeType) {
        this.tribeType = tribeType;
    }

    public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	private int memberCount;
	
	/**
	 * Builds the row for this tribe under the same column names that loadFromCursor reads back.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("tribeBulletin", tribeBulletin);
		values.put("tribeDesc", tribeDesc);
		values.put("tribeIcon", tribeIcon);
		values.put("tribeid", tribeId);
		values.put("tribeName", tribeName);
		values.put("recType", recType);
		values.put("tribeType", getTribeType().type);
		// This second put on "recType" replaces the plain one above, since ContentValues keeps one
		// value per key. Example: recType 2 and atFlag 1 give 2 | (1 << 8) = 258. recType must
		// stay within 0..255 or it spills into the atFlag bits.
		values.put("recType", recType | atFlag << 8);
		values.put("type", cacheType);
		values.put("checkMode", checkMode);
		values.put("tribeRole", role);
		values.put("tribeMemberCount", memberCount);
		// A missing master is only logged, with a new exception for its stack trace, and only for
		// cacheType 0 and tribes that are not chatting groups. The row is still returned without a
		// "master" value.
		if (!TextUtils.isEmpty(masterId)) {
			values.put("master", masterId);
		} else {
			if (cacheType == 0 && tribeType != YWTribeType.CHATTING_GROUP.type) {
				Logger.d(tag, "masterId null tid :" + tribeId,new RuntimeException());
			}
		}
		values.put("bulletin_last_modified", bulletinLastModified);
		values.put("info_last_modified", infoLastModified);
		values.put("member_last_modified", this.memberLastModified);
		// These three are left out when null rather than written as null.
		if (fullname != null) values.put("fullname", fullname);
		if (shortname != null) values.put("shortname", shortname);
		if (validateCode != null) values.put("validatecode", validateCode);
		return values;
	}
	
	/**
	 * Reads every column by name; a null cursor leaves the object unchanged.
	 */
	public void loadFromCursor(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		tribeBulletin = cursor
				.getString(cursor.getColumnIndex("tribeBulletin"));
		tribeDesc = cursor.getString(cursor
				.getColumnIndex("tribeDesc"));
		tribeIcon = cursor.getString(cursor
				.getColumnIndex("tribeIcon"));
		
		tribeId = cursor.getLong(cursor
				.getColumnIndex("tribeid"));
		
		tribeName = cursor.getString(cursor
				.getColumnIndex("tribeName"));
		recType = cursor.getInt(cursor
				.getColumnIndex("recType"));
        // Example: a stored 258 gives atFlag 258 >> 8 = 1, and the mask below gives recType 258 &
        // 0xff = 2. atFlag re-reads the raw column, so it does not depend on that mask.
        atFlag = cursor.getInt(cursor
                .getColumnIndex("recType")) >> 8;
		recType &= 0xff;
		cacheType = cursor.getInt(cursor.getColumnIndex("type"));
		tribeType = cursor.getInt(cursor.getColumnIndex("tribeType"));
		checkMode = cursor.getInt(cursor.getColumnIndex("checkMode"));
		role = cursor.getString(cursor.getColumnIndex("tribeRole"));
		memberCount = cursor.getInt(cursor.getColumnIndex("tribeMemberCount"));
		masterId = cursor.getString(cursor.getColumnIndex("master"));
		infoLastModified = cursor.getInt(cursor.getColumnIndex("info_last_modified"));
		bulletinLastModified = cursor.getInt(cursor.getColumnIndex("bulletin_last_modified"));
		memberLastModified = cursor.getInt(cursor.getColumnIndex("member_last_modified"));
		this.shortname = cursor.getString(cursor
				.getColumnIndex("shortname"));
		this.fullname = cursor.getString(
				cursor.getColumnIndex("fullname"));
		if(this.fullname != null){
			// nameParts holds the full name split on carriage returns; it stays unset when
			// fullname is null.
			nameParts = this.fullname.split("\r");
		}
		this.validateCode =	cursor.getString(
				cursor.getColumnIndex("validatecode"));
		
		getShowName();
		Logger.d(tag, "masterId :" + masterId + "tid :" + tribeId);
	}
	
	/**
	 * Copies a server profile; a null item is ignored. Master, cache type, names and validation
	 * code are left as they are.
	 */
	public void loadFromProfile(TribeInfoItem tribeItem) {
		if (tribeItem == null) {
			return;
		}
		this.tribeId = tribeItem.getTribeId();
		this.tribeName = tribeItem.getTribeName();
		// An empty profile bulletin keeps the current bulletin and its timestamp.
		if (!TextUtils.isEmpty(tribeItem.getTribeBulletin())){
			this.tribeBulletin = tribeItem.getTribeBulletin();
			this.bulletinLastModified=tribeItem.getBulletinLastModified();
		}
		// The profile's icon URL is stored with "&wxasynTag=1" appended.
		this.tribeIcon = tribeItem.getTribeIcon()+ "&wxasynTag=1";
		this.infoLastModified = tribeItem.getInfoLastModified();
		this.recType=tribeItem.getRecType();
		this.tribeDesc = tribeItem.getTribeDesc();
		this.tribeType = tribeItem.getTribeType();
		// Unlike loadFromCursor, the profile supplies recType and atFlag separately, so nothing is
		// unpacked here.
		this.atFlag = tribeItem.getAtFlag();
		this.role = tribeItem.getRole();
		this.checkMode = tribeItem.getCheckMode();
		this.memberCount = tribeItem.getMemberCount();
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	public void setTribeId(long tribeId) {
		this.tribeId = tribeId;
	}

	public String getTribeName() {
		return tribeName;
	}


	public void setTribeName(String tribeName) {
		this.tribeName = tribeName;
	}

	public String getTribeIcon() {
		return tribeIcon;
	}

	public void setTribeIcon(String tribeIcon) {
		this.tribeIcon = tribeIcon;
	}

	public String getTribeDesc() {
		return this.tribeDesc;
	}
	
	public String getMaster() {
		return masterId;
	}

	public void setMaster(String master) {
		this.masterId = master;
	}

	public String getInviterId() {
		return inviterId;
	}

	public void setInviterId(String inviterId) {
		this.inviterId = inviterId;
	}

	/**
	 * Returns masterId without its first 8 characters, or null when it is empty or 8 characters or
	 * shorter; getMaster returns it unchanged. Example: a 12-character id yields its last 4
	 * characters.
	 */
	public String getMasterId() {
		if(!TextUtils.isEmpty(masterId)&&masterId.length()>8)
			return masterId.substring(8);
		return null;
	}

	public String getTribeBulletin() {
		return this.tribeBulletin;
	}
	
	public void setTribeBulletin(String tribeBulletin) {
		this.tribeBulletin = tribeBulletin;
	}
	
	public int getBulletinLastModified() {
		return bulletinLastModified;
	}

	public void setBulletinLastModified(int bulletinLastModified) {
		this.bulletinLastModified = bulletinLastModified;
	}

    public int getMemberLastModified() {
        return memberLastModified;
    }

	public long getTribeId() {
		return tribeId;
	}

	private String myTribeNick;

	@Override
	public String getShowName() {
		return this.tribeName;
	}

	public void setCheckMode(int checkMode){
		this.checkMode=checkMode;
	}

	@Deprecated
	public int getCheckMode() {
		return checkMode;
	}

	/**
	 * Converts the stored checkMode int to the enum; getCheckMode returns the raw int.
	 */
	@Override
	public YWTribeCheckMode getTribeCheckMode() {
		return YWTribeCheckMode.getEnumType(checkMode);
	}

	/**
	 * Maps the stored role string through YWTribeRole.getEnumDescription.
	 */
	@Override
	public YWTribeRole getTribeRole() {
		return YWTribeRole.getEnumDescription(role);
	}

	public void setRole(String role){
		this.role=role;
	}

	public String getRole() {
		return role;
	}

	public void setMyTribeNick(String myTribeNick) {
		this.myTribeNick = myTribeNick;
	}
	
	public String getMyTribeNick() {
		return myTribeNick;
	}

	public int getAtFlag(){
	    return this.atFlag;
	}

	private int checkMode;

	/**
	 * These stamps are read from and written to the "*_last_modified" columns as ints.
	 */
	private int memberLastModified;
	
	private int bulletinLastModified;
	
	private int infoLastModified;
	
	private String masterId;

	/**
	 * 邀请人id，收到入群邀请时记下，同意邀请时带上
	 */
	private String inviterId;
	
	private String role;
	
	private String shortname;
	
	private String fullname;
	
	private String validateCode;
	
	/**
	 * Derived from fullname in loadFromCursor; transient keeps it out of Java serialization.
	 */
	private transient String[] nameParts;

	@Override
	public ITribe getTribeIntroduction(IWxCallback callback) {
		return null;
	}

	@Override
	public List<IContact> getTribeContacts(IWxCallback callback) {
		return null;
	}

	/**
	 * The ITribe notice is the bulletin.
	 */
	@Override
	public String getTribeNotice() {
		return getTribeBulletin();
	}

	/**
	 * After loadFromCursor, this holds only the low 8 bits of the stored column.
	 */
	@Override
	public int getMsgRecType() {
		return recType;
	}

}
