/*
 * Holds the data shown in one row of a saved-cloud list. The two static `adapter` overloads build
 * rows from `Member` records and pick a logo drawable per cloud type. The member type is stored
 * twice, as the raw int in `mType` and as an `EnumMember.Type` in `mCloudType`. The Activity
 * overload also leaves out saved entries that match the logged-in cloud's connection but have a
 * different id. It also fills fewer fields than the plain overload.
 */
package com.velveza.aidata.phone.utility.adapter.module;

import android.app.Activity;
import android.net.nsd.NsdServiceInfo;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.db.DBMember;

import java.util.ArrayList;

public class CloudListItem {
    private long mId;
    private String mAccount;

    private String mUserName;    // local save

    /**
     * Boxed, so `getLogo` returns null until `setImage` has been called.
     */
    private Integer mImage;

    private String mHost;   // ip

    /**
     * Raw int form of the member type; the enum form lives in `mCloudType`.
     */
    private int mType;

    private NsdServiceInfo serviceInfo;   // NSD

    // FTP
    public String serverName;
    public String description;

    // EZ CONNECT
    public String hostId;
    public String autoSignin;

    private EnumMember.Type mCloudType;    // Select use cloud type


    public void setAccount(String account) {
        mAccount = account;
    }

    public String getAccount() {
        return mAccount;
    }

    // NSD
    public void setServiceInfo(NsdServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public NsdServiceInfo getServiceInfo() {
        return this.serviceInfo;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getId() {
        return this.mId;
    }

    public void setImage(int image) {
        this.mImage = image;
    }

    public Integer getLogo() {
        return this.mImage;
    }

    public void setUserName(String name) {
        this.mUserName = name;
    }

    public String getUserName() {
        return this.mUserName;
    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * Stores the enum's int value in the same field the int overload writes.
     */
    public void setType(EnumMember.Type type) {
        this.mType = type.getValue();
    }

    public int getType() {
        return this.mType;
    }

    /**
     * Takes either an enum or an Integer; any other argument, null included, leaves the previous
     * value unchanged.
     */
    public void setCloudType(Object type) {
        if (type instanceof EnumMember.Type) {
            this.mCloudType = (EnumMember.Type) type;

        } else if (type instanceof Integer) {
            // The int is mapped back to its enum constant through `getKey`.
            this.mCloudType = EnumMember.Type.getKey((Integer) type);
        }
    }

    public EnumMember.Type getCloudType() {
        return this.mCloudType;
    }

    public void setHost(String host) {
        this.mHost = host;
    }

    public String getHost() {
        return this.mHost;
    }

    public void setServerName(String value) {
        this.serverName = value;
    }

    public String getServerName() {
        return this.serverName;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getDescription() {
        return this.description;
    }

    public void setAutoSignin(String value) {
        this.autoSignin = value;
    }

    public String getAutoSignin() {
        return this.autoSignin;
    }

    public void setHostId(String value) {
        this.hostId = value;
    }

    public String getHostId() {
        return this.hostId;
    }

    /**
     * A null list yields an empty list; every member becomes one row with all fields copied,
     * including auto sign-in and host id, and unknown types get `favorite_img`.
     */
    public static ArrayList<CloudListItem> adapter(ArrayList<Member> members) {

        ArrayList<CloudListItem> clouds = new ArrayList<>();

        if (members != null) {
            for (Member member : members) {
                CloudListItem cloud = new CloudListItem();
                switch (EnumMember.Type.getKey(member.getType())) {
                    case Dropbox:
                        cloud.setImage(R.drawable.ic_cloud_dropbox);
                        break;
                    case GoogleDrive:
                        cloud.setImage(R.drawable.ic_cloud_googledrive);
                        break;
                    case BoxNet:
                        cloud.setImage(R.drawable.ic_cloud_boxnet);
                        break;
                    case FTP:
                        cloud.setImage(R.drawable.ic_cloud_ftp);
                        break;
                    default:
                        cloud.setImage(R.drawable.favorite_img);
                        break;
                }
                cloud.setAccount(member.getAcct());
                cloud.setId(member.getId());
                cloud.setUserName(member.getUserName());

                // The same int type feeds both the enum field and the raw int field.
                cloud.setCloudType(member.getType());
                cloud.setType(member.getType());
                cloud.setHost(member.getHost());
                cloud.setServerName(member.getServerName());
                cloud.setDescription(member.getDescription());
                cloud.setAutoSignin(member.getAutoSignin());
                cloud.setHostId(member.getHostId());

                clouds.add(cloud);
            }
        }

        return clouds;
    }

    // check is same logined cloud, no show on cloudList dialog
    private static boolean isSameCloud(Member currentMember, Member anotherMember) {
        // True only when a current member exists and type, account, password, host and port are
        // all equal.
        return (  currentMember != null
                    && currentMember.getMemType().equals(anotherMember.getMemType())
                    && currentMember.getAcct().equals(anotherMember.getAcct())
                    && currentMember.getPw().equals(anotherMember.getPw())

                    // only host and port are compared
                    && currentMember.getHost().equals(anotherMember.getHost())
                    && currentMember.getPortCode().equals(anotherMember.getPortCode())
                );
    }

    /**
     * @param members       obtain all saved clouds
     * @param isCopyCloud   not used
     */
    public static ArrayList<CloudListItem> adapter(Activity activity, ArrayList<Member> members, boolean isCopyCloud) {

        // Rows come out in the input order; a null list yields an empty list.
        ArrayList<CloudListItem> clouds = new ArrayList<>();

        // get login info
        AiDataApp app = ((AiDataApp) activity.getApplication());
        long dbId = app.getCurrentMemberId();
        DBMember dbMember = new DBMember(activity);
        // The logged-in member is loaded from the database so saved entries can be compared with
        // it.
        Member currentMember = dbMember.getMember(dbId);

        if (members != null) {
            for (Member member : members) {

                // skip other saved entries of the currently logged-in cloud
                if (dbId != member.getId()
                        && isSameCloud(currentMember, member))
                    continue;

                // Example: with logged-in id 3 and saved entries 3 and 7 that both match its
                // connection, entry 7 is skipped and entry 3 is kept, because only differing ids
                // are dropped.
                CloudListItem cloud = new CloudListItem();
                switch (EnumMember.Type.getKey(member.getType())) {
                    case Dropbox:
                        cloud.setImage(R.drawable.ic_cloud_dropbox);
                        break;
                    case GoogleDrive:
                        cloud.setImage(R.drawable.ic_cloud_googledrive);
                        break;
                    case BoxNet:
                        cloud.setImage(R.drawable.ic_cloud_boxnet);
                        break;
                    case FTP:
                        cloud.setImage(R.drawable.ic_cloud_ftp);
                        break;
                    default:
                        // Unknown types use a different default icon here than in the plain
                        // overload.
                        cloud.setImage(R.drawable.ic_cloud_velveza);
                        break;
                }

                cloud.setId(member.getId());
                cloud.setAccount(member.getAcct());

                cloud.setDescription("null");       // placeholder text instead of a null description

                cloud.setServerName(member.getServerName());
                cloud.setUserName(member.getUserName());
                cloud.setCloudType(member.getType());
                cloud.setType(member.getType());
                // Auto sign-in and host id are not copied in this overload, so their getters
                // return null on these rows.
                cloud.setHost(member.getHost());

                clouds.add(cloud);

            }
        }

        return clouds;
    }


}
