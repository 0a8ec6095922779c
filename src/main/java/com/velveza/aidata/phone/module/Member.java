/*
 * Serializable account record holding credentials, session id, host, port, a member type and many
 * server descriptors, most of which start as empty strings. Both constructors store the type
 * before calling init, which names Dropbox, Google Drive and Box.Net members and clears the
 * connection fields. getPort and getFixPort derive a numeric port from the stored text and the
 * SSL-only flag. The static find method looks up a member in a list by database id.
 */
package com.velveza.aidata.phone.module;

import com.velveza.aidata.phone.enumeration.EnumMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Member implements Serializable {

    private static final long serialVersionUID = 6623580866567238108L;

    /**
     * Boxed and never set by init, so it stays null until setId is called; find unboxes it.
     */
    private Long mId;
    private String mAcct;
    private String mPassword;
    private String mName;
    private String mSid;
    private String mUrl;     // host
    /**
     * init sets it to "", which getPort reads as "no explicit port".
     */
    private String mPort;
    private String mShowPort = "";
    private Integer mType;
    private String mCloudId = "";
    private String mDDNS = "";
    private String mWanId = "";
    private String mMacArray = "";
    private String mIpArray = "";
    private String mLoginType = "";
    private String mHostId = "";
    private String mServerName = "";
    private String mDescription = "";
    private String mSSLOnly = "";
    private String mAutoSignin = "";
    /**
     * Boxed but set to 0 by init, so getEncry can unbox it safely unless setEncry is bypassed.
     */
    private Integer mEncry;
    private String mPassport = "";

    /**
     * Unlike most fields these start as null and are not touched by init.
     */
    private String wow_username;
    private String wow_password;
    private String serial;


    public String getSerial() {
        return serial;
    }

    public void setSerial(String mSerial) {
        this.serial = mSerial;
    }

    public String getWowUsername() {
        return wow_username;
    }

    public void setWowUsername(String wowUsername) {
        this.wow_username = wowUsername;
    }

    public String getWowPassword() {
        return wow_password;
    }

    public void setWowPassword(String wowPassword) {
        this.wow_password = wowPassword;
    }


    public void setId(Long value) {
        mId = value;
    }

    public Long getId() {
        return mId;
    }

    public void setAcct(String value) {
        mAcct = value;
    }

    public String getAcct() {
        return mAcct;
    }

    public void setPw(String value) {
        mPassword = value;
    }

    public String getPw() {
        // Returns "" instead of null, since the password is never set by init.
        return mPassword == null ? "" : mPassword;
    }

    public void setUserName(String value) {
        mName = value;
    }

    public String getUserName() {
        return mName;
    }

    public void setSid(String value) {
        mSid = value;
    }

    public String getSid() {
        return mSid;
    }

    public void setHost(String value) {
        mUrl = value;
    }

    public String getHost() {
        return mUrl;
    }

    public void setPort(String value) {
        mPort = value;
    }


    public String getPortCode() {
        return mPort;
    }

    public void setEncry(int encry) {
        mEncry = encry;
    }
    public int getEncry() {
        return mEncry;
    }


    public void setShowPort(String value) {
        mShowPort = value;
    }

    public String getShowPort() {
        return mShowPort;
    }

    public String getFixHost() {
        return mUrl;
    }

    /**
     * Same result as getPort. With mPort "" and SSL-only "TRUE", it returns 8001; with mPort
     * "8080", it returns 8080. With mPort "abc", parsing fails and it returns the starting value
     * 8000 even when SSL-only is true. A null mPort or null SSL-only value throws before any of
     * this.
     */
    public int getFixPort() {
        int port = 8000;
        if (mPort.equals("")) {
            if (getSSLOnly().equalsIgnoreCase("true")) {
                port = 8001;
            } else {
                port = 8000;
            }
        } else {
            try {
                port = Integer.parseInt(mPort);
            } catch (NumberFormatException e) {
                return port;
            } catch (Throwable e) {
                return port;
            }
        }
        return port;
    }

    /**
     * An empty mPort picks 8001 when SSL-only is "true" in any case and 8000 otherwise. Text that
     * does not parse falls back to 8000 without checking SSL-only, and a parsed value is returned
     * without any range check.
     */
    public int getPort() {
        int port = 8000;
        if (mPort.equals("")) {
            if (getSSLOnly().equalsIgnoreCase("true")) {
                port = 8001;
            } else {
                port = 8000;
            }
        } else {
            try {
                port = Integer.parseInt(mPort);
            } catch (NumberFormatException e) {
                return port;
            } catch (Throwable e) {
                return port;
            }
        }
        return port;
    }

    public String getPassport() {
        return mPassport;
    }

    public void setPassport(String passport) {
        this.mPassport = passport;
    }

    public void setType(EnumMember.Type value) {
        mType = value.getValue();
    }

    public void setType(int value) {
        mType = value;
    }

    /**
     * Unboxes mType, which both constructors set.
     */
    public int getType() {
        return mType;
    }

    public EnumMember.Type getMemType() {
        return EnumMember.Type.getKey(mType);
    }

    public void setCloudId(String value) {
        mCloudId = value;
    }

    public String getCloudId() {
        return mCloudId;
    }

    public void setDDNS(String value) {
        mDDNS = value;
    }

    public String getDDNS() {
        return mDDNS;
    }

    public void setWanIp(String value) {
        mWanId = value;
    }

    public String getWanIp() {
        return mWanId;
    }

    public void setMacArray(String value) {
        mMacArray = value;
    }

    public String getMacArray() {
        return mMacArray;
    }

    public void setIpArray(String value) {
        mIpArray = value;
    }

    public String getIpArray() {
        return mIpArray;
    }

    public void setLoginType(String value) {
        mLoginType = value;
    }

    public String getLoginType() {
        return mLoginType;
    }

    public void setHostId(String value) {
        mHostId = value;
    }

    public String getHostId() {
        return mHostId;
    }

    public void setServerName(String value) {
        mServerName = value;
    }

    public String getServerName() {
        return mServerName;
    }

    public void setDescription(String value) {
        mDescription = value;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setSSLOnly(String value) {
        mSSLOnly = value;
    }

    public String getSSLOnly() {
        return mSSLOnly;
    }

    public void setAutoSignin(String value) {
        mAutoSignin = value;
    }

    public String getAutoSignin() {
        return mAutoSignin;
    }

    // Constructor
    public Member(int type) {
        // mType must be set before init, because init chooses the default name from it.
        mType = type;
        init();
    }

    public Member(EnumMember.Type type) {
        mType = type.getValue();
        init();
    }

    // Initialize member data
    private void init() {
        // Only Dropbox, GoogleDrive and BoxNet get a preset display name; every other type starts
        // with an empty name.
        switch (EnumMember.Type.getKey(mType)) {
            case Dropbox:
                mName = "Dropbox";   // Default
                break;
            case GoogleDrive:
                mName = "Google Drive";   // Default
                break;
            case BoxNet:
                mName = "Box.Net";   // Default
                break;
            default:
                mName = "";   // Default
                break;
        }

        // Resets the fields that getPort, getEncry and the connection getters rely on. The
        // password is left null and is covered by getPw.
        mAcct = "";
        mSid = "";
        mUrl = "";
        mPort = "";
        mEncry = 0;
    }

    @Override
    public String toString() {
        // Lists and text views show the user name.
        return getUserName();
    }


    /**
     * A linear scan that returns the first member with a matching id, or null when none matches or
     * the list is empty.
     */
    public static Member find(ArrayList<Member> members, long id) {
        Member mem = null;

        for (Member x : members)
            if (x.getId() == id) {
                mem = x;
                break;
            }

        return mem;
    }
}
