/*
 * Plain mutable holder for a tribe as the server describes it. TribeInfoResponse fills it field by
 * field from a tribe-info reply, and callers read it back through the getters. The same object
 * also carries the tribe id and flag that TribeInfoRequest packs into a request. Several setters
 * are named after the reply's JSON keys rather than after their getters: setTid, setName, setNick
 * and setRecvFlag pair with getTribeId, getTribeName, getMyTribeNick and getRecType. No value is
 * checked, so numbers stay 0 and strings stay null until a setter runs.
 */
package unnamed;

/**
 * A tribe as the server describes it (tribe list, tribe info and member-profile replies), and the
 * tribe a tribe-info request asks for (tid and tribe flag).
 */
public class TribeInfoItem {

    /**
     * Written from the reply's required tid key, so a parsed item always has a real id; a reply
     * without tid fails to parse instead of leaving this 0.
     */
    private long tribeId;
    /**
     * Read only by TribeInfoRequest.packData; the tribe-info reply parser never sets it, so a
     * parsed item keeps 0 here.
     */
    private int tribeFlag;
    private String tribeName;
    private String tribeIcon;
    private String formalIconUrl;
    private String tribeBulletin;
    private String tribeDesc;
    private String myTribeNick;
    private String role;
    private int tribeType;
    private int checkMode;
    /**
     * Holds the reply's recvFlag value, stored through setRecvFlag.
     */
    private int recType;
    private int atFlag;
    private int memberCount;
    /**
     * Both timestamps are read with optInt, so a reply that omits them leaves 0.
     */
    private int bulletinLastModified;
    private int infoLastModified;

    public long getTribeId() {
        return tribeId;
    }

    public void setTid(long tribeId) {
        this.tribeId = tribeId;
    }

    public int getTribeFlag() {
        return tribeFlag;
    }

    public void setTribeFlag(int tribeFlag) {
        this.tribeFlag = tribeFlag;
    }

    public String getTribeName() {
        return tribeName;
    }

    public void setName(String tribeName) {
        this.tribeName = tribeName;
    }

    public String getTribeIcon() {
        return tribeIcon;
    }

    public void setTribeIcon(String tribeIcon) {
        this.tribeIcon = tribeIcon;
    }

    public String getFormalIconUrl() {
        return formalIconUrl;
    }

    public void setFormalIconUrl(String formalIconUrl) {
        this.formalIconUrl = formalIconUrl;
    }

    public String getTribeBulletin() {
        return tribeBulletin;
    }

    public void setTribeBulletin(String tribeBulletin) {
        this.tribeBulletin = tribeBulletin;
    }

    public String getTribeDesc() {
        return tribeDesc;
    }

    public void setTribeDesc(String tribeDesc) {
        this.tribeDesc = tribeDesc;
    }

    /** The user's own nick in the tribe. */
    public String getMyTribeNick() {
        return myTribeNick;
    }

    public void setNick(String myTribeNick) {
        this.myTribeNick = myTribeNick;
    }

    /** The user's role in the tribe. */
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getTribeType() {
        return tribeType;
    }

    public void setTribeType(int tribeType) {
        this.tribeType = tribeType;
    }

    public int getCheckMode() {
        return checkMode;
    }

    public void setCheckMode(int checkMode) {
        this.checkMode = checkMode;
    }

    /** How the user receives the tribe's messages. */
    public int getRecType() {
        return recType;
    }

    public void setRecvFlag(int recType) {
        this.recType = recType;
    }

    public int getAtFlag() {
        return atFlag;
    }

    public void setAtFlag(int atFlag) {
        this.atFlag = atFlag;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getBulletinLastModified() {
        return bulletinLastModified;
    }

    public void setBulletinLastModified(int bulletinLastModified) {
        this.bulletinLastModified = bulletinLastModified;
    }

    public int getInfoLastModified() {
        return infoLastModified;
    }

    public void setInfoLastModified(int infoLastModified) {
        this.infoLastModified = infoLastModified;
    }
}
