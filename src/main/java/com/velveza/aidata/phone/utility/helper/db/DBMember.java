/*
 * Stores saved login profiles (Member objects) in a single SQLite table called Member and reads
 * them back. The add, update and remove methods write rows; the query methods build SQL and pass
 * it to one of two cursor readers that turn rows into Member objects. getList drops duplicate
 * Velveza rows for the same host id and then re-saves, encrypted, any password that still looks
 * like plain text. onUpgrade moves older schemas to the current one inside one transaction, using
 * onCreate as a no-op or full rebuild.
 */
package com.velveza.aidata.phone.utility.helper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import as.arc.tools.des3.Des3;

import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.Member;

import java.util.ArrayList;

/**
 * Each public call opens the database through SQLiteOpenHelper and most close it again before
 * returning, so no connection is held between calls.
 */
public class DBMember extends SQLiteOpenHelper {

    private final static String TAG = "DBMember";

    /**
     * Opens the database file at schema version 9; a device holding a lower version gets onUpgrade
     * with its old number, and a new install gets onCreate.
     */
    public DBMember(Context context) {
        super(context, "aidata.db.member", null, /* DB_VERSION */9);
    }

    /**
     * Column names shared by onCreate, the ALTER statements, the ContentValues writers and both
     * cursor readers; renaming one here without an upgrade step leaves existing tables without
     * that column.
     */
    private final static String KEY_ID = "id";
    private final static String KEY_MEMBER_TYPE = "type";
    private final static String KEY_MEMBER_USER = "user";
    private final static String KEY_MEMBER_ACCT = "acct";
    private final static String KEY_MEMBER_PASSWORD = "password";
    private final static String KEY_MEMBER_HOST = "host";
    private final static String KEY_MEMBER_PORT = "port";
    private final static String KEY_MEMBER_SID = "sid";
    /**
     * Declared TEXT in the schema, but written from getEncry and read back with getInt, so the
     * value is expected to be numeric.
     */
    private final static String KEY_MEMBER_ENCRY = "encry";
    private final static String KEY_MEMBER_CLOUDID = "_cloudid";
    private final static String KEY_MEMBER_DDNS = "_ddns";
    private final static String KEY_MEMBER_WANIP = "_wanip";
    private final static String KEY_MEMBER_IP_ARRAY = "_ip_array";
    private final static String KEY_MEMBER_MAC_ARRAY = "_mac_array";
    private final static String KEY_MEMBER_DESCRIPTION = "_description";
    private final static String KEY_MEMBER_HOSTID  = "_host_id";
    private final static String KEY_MEMBER_SERVERNAME = "_server_name";
    private final static String KEY_MEMBER_SSL_ONLY = "_ssl_only";
    private final static String KEY_MEMBER_AUTO_SIGNIN = "_auto_signin";
    private final static String KEY_MEMBER_SHOW_PORT = "_show_port";
    private final static String KEY_MEMBER_SERIAL = "_serial";
    private final static String KEY_MEMBER_WOW_USERNAME = "_wow_username";
    private final static String KEY_MEMBER_WOW_PASSWORD = "_wow_password";
    private final static String KEY_MEMBER_PASSPORT = "passport";


    /**
     * Builds the full current schema; IF NOT EXISTS makes it a no-op when the table is already
     * there, which is why onUpgrade can call it after each ALTER.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("data vesrion","onCraete: "+db.getVersion());
        String sql = "CREATE TABLE IF NOT EXISTS Member (" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                KEY_MEMBER_TYPE + " INTEGER," +
                KEY_MEMBER_USER + " TEXT," +
                KEY_MEMBER_ACCT + " TEXT," +
                KEY_MEMBER_PASSWORD + " TEXT," +
                KEY_MEMBER_HOST + " TEXT," +
                KEY_MEMBER_PORT + " TEXT," +
                KEY_MEMBER_SID + " TEXT," +
                KEY_MEMBER_ENCRY + " TEXT," +
                KEY_MEMBER_CLOUDID + " TEXT," +
                KEY_MEMBER_DDNS + " TEXT," +
                KEY_MEMBER_WANIP + " TEXT," +
                KEY_MEMBER_IP_ARRAY + " TEXT," +
                KEY_MEMBER_MAC_ARRAY + " TEXT," +
                KEY_MEMBER_DESCRIPTION + " TEXT," +
                KEY_MEMBER_HOSTID + " TEXT," +
                KEY_MEMBER_SERVERNAME + " TEXT," +
                KEY_MEMBER_SSL_ONLY + " TEXT," +
                KEY_MEMBER_AUTO_SIGNIN + " TEXT," +
                KEY_MEMBER_SHOW_PORT + " TEXT," +
                KEY_MEMBER_SERIAL + " TEXT," +
                KEY_MEMBER_WOW_USERNAME + " TEXT," +
                KEY_MEMBER_WOW_PASSWORD + " TEXT," +
                KEY_MEMBER_PASSPORT + " TEXT," +
                "UNIQUE(" + KEY_MEMBER_HOSTID + "," + KEY_MEMBER_ACCT+") ON CONFLICT REPLACE)";
        db.execSQL(sql);
    }

    /**
     * Runs all upgrade steps in one transaction, which is committed only when isSuccess is true;
     * otherwise endTransaction rolls everything back.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            db.beginTransaction();
            boolean isSuccess = false;

            Log.e("=========================================", "oldVersion : " + oldVersion);
            // Versions 1 to 3 drop and rebuild the table, losing saved rows, and stop there
            // because the rebuilt table already has every column. From version 4 on, the cases
            // have no break and fall through: a version 5 database runs steps 5, 6, 7 and 8 in
            // order before the break in case 8.
            switch (oldVersion) {
                case 1:
                    db.execSQL("DROP TABLE IF EXISTS Member");
                    this.onCreate(db);
                    isSuccess = true;
                    ++oldVersion;
                    break;
                case 2:
                    db.execSQL("DROP TABLE IF EXISTS Member");
                    this.onCreate(db);
                    isSuccess = true;
                    ++oldVersion;
                    break;
                case 3:
                    db.execSQL("DROP TABLE IF EXISTS Member");
                    this.onCreate(db);
                    isSuccess = true;
                    ++oldVersion;
                    break;
                // The ALTER adds the column to the existing table; the following onCreate call
                // does nothing because the table exists.
                case 4:
                    db.execSQL("ALTER TABLE Member ADD COLUMN _auto_signin TEXT DEFAULT false");
                    this.onCreate(db);
                    isSuccess = true;
                    ++oldVersion;

                case 5:
                    db.execSQL("ALTER TABLE Member ADD COLUMN _show_port TEXT DEFAULT false");
                    this.onCreate(db);
                    ++oldVersion;

                // Reads an empty result only to learn the column names, and adds _show_port only
                // when it is missing, since adding a column that already exists makes ALTER TABLE
                // fail and would abort the upgrade.
                case 6:
                    Cursor columns = db.rawQuery("SELECT * FROM Member LIMIT 0", null);
                    if (columns.getColumnIndex(KEY_MEMBER_SHOW_PORT) < 0)
                        db.execSQL("ALTER TABLE Member ADD COLUMN _show_port TEXT DEFAULT false");
                    columns.close();
                    this.onCreate(db);
                    ++oldVersion;

                case 7:
                    db.execSQL("ALTER TABLE Member ADD COLUMN _serial TEXT");
                    db.execSQL("ALTER TABLE Member ADD COLUMN _wow_username TEXT");
                    db.execSQL("ALTER TABLE Member ADD COLUMN _wow_password TEXT");
                    this.onCreate(db);
                    ++oldVersion;
                // Every upgrade from version 4 or higher ends here, and this is what marks those
                // chains successful.
                case 8:
                    db.execSQL("ALTER TABLE Member ADD COLUMN passport TEXT");
                    this.onCreate(db);
                    isSuccess = true;
                    ++oldVersion;
                    break;
                // An unknown old version leaves isSuccess false, so nothing is committed.
                default:

            }


            if (isSuccess == true)
                db.setTransactionSuccessful();
            db.endTransaction();

        } else {
            onCreate(db);
        }
    }

    /**
     * Inserts one profile and returns the new row id. The account is stored in lower case, so
     * getAcct must not be null. Because of the unique (host id, account) pair, adding an account
     * already saved for that host replaces the earlier row instead of throwing.
     */
    public long add(Member member) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_MEMBER_TYPE, member.getType());
        values.put(KEY_MEMBER_USER, member.getUserName());
        values.put(KEY_MEMBER_ACCT, member.getAcct().toLowerCase());
        values.put(KEY_MEMBER_PASSWORD, member.getPw());
        // add stores the getFixHost and getFixPort values, while update stores getHost and
        // getPort.
        values.put(KEY_MEMBER_HOST, member.getFixHost());
        values.put(KEY_MEMBER_PORT, member.getFixPort());
        values.put(KEY_MEMBER_SID, member.getSid());
        values.put(KEY_MEMBER_ENCRY, member.getEncry());
        values.put(KEY_MEMBER_CLOUDID, member.getCloudId());
        values.put(KEY_MEMBER_DDNS, member.getDDNS());
        values.put(KEY_MEMBER_IP_ARRAY, member.getIpArray());
        values.put(KEY_MEMBER_MAC_ARRAY, member.getMacArray());
        values.put(KEY_MEMBER_DESCRIPTION, member.getDescription());
        values.put(KEY_MEMBER_WANIP, member.getWanIp());
        values.put(KEY_MEMBER_HOSTID, member.getHostId());
        values.put(KEY_MEMBER_SERVERNAME, member.getServerName());
        values.put(KEY_MEMBER_SSL_ONLY, member.getSSLOnly());
        values.put(KEY_MEMBER_AUTO_SIGNIN, member.getAutoSignin());
        values.put(KEY_MEMBER_SHOW_PORT, member.getShowPort());
        values.put(KEY_MEMBER_SERIAL, member.getSerial());
        values.put(KEY_MEMBER_WOW_USERNAME, member.getWowUsername());
        values.put(KEY_MEMBER_WOW_PASSWORD, member.getWowPassword());
        values.put(KEY_MEMBER_PASSPORT, member.getPassport());

        // insertOrThrow raises an SQLException on failure rather than returning -1.
        long id = db.insertOrThrow("Member", null, values);
        db.close(); // Closing database connection

        return id;
    }

    /**
     * Rewrites every column of the row whose id matches member.getId(). Ids of zero or below
     * belong to profiles never inserted (AUTOINCREMENT ids start at 1), so nothing is written. A
     * changed host id or account can also replace a different row through the unique pair.
     */
    public void update(Member member) {
        if (member.getId() <= 0)
            return;

        ContentValues values = new ContentValues();
        values.put(KEY_MEMBER_TYPE, member.getType());
        values.put(KEY_MEMBER_USER, member.getUserName());
        // Lower-casing here and in add keeps stored accounts in one case, so the unique pair and
        // equality lookups treat "Admin" and "admin" as the same account.
        values.put(KEY_MEMBER_ACCT, member.getAcct().toLowerCase());
        values.put(KEY_MEMBER_PASSWORD, member.getPw());
        values.put(KEY_MEMBER_HOST, member.getHost());
        values.put(KEY_MEMBER_PORT, member.getPort());
        values.put(KEY_MEMBER_SID, member.getSid());
        values.put(KEY_MEMBER_ENCRY, member.getEncry());
        values.put(KEY_MEMBER_CLOUDID, member.getCloudId());
        values.put(KEY_MEMBER_DDNS, member.getDDNS());
        values.put(KEY_MEMBER_IP_ARRAY, member.getIpArray());
        values.put(KEY_MEMBER_MAC_ARRAY, member.getMacArray());
        values.put(KEY_MEMBER_DESCRIPTION, member.getDescription());
        values.put(KEY_MEMBER_WANIP, member.getWanIp());
        values.put(KEY_MEMBER_HOSTID, member.getHostId());
        values.put(KEY_MEMBER_SERVERNAME, member.getServerName());
        values.put(KEY_MEMBER_SSL_ONLY, member.getSSLOnly());
        values.put(KEY_MEMBER_AUTO_SIGNIN, member.getAutoSignin());
        values.put(KEY_MEMBER_SHOW_PORT, member.getShowPort());
        values.put(KEY_MEMBER_SERIAL, member.getSerial());
        values.put(KEY_MEMBER_WOW_USERNAME, member.getWowUsername());
        values.put(KEY_MEMBER_WOW_PASSWORD, member.getWowPassword());
        values.put(KEY_MEMBER_PASSPORT, member.getPassport());
        // The database is opened only after the values are built and is left open here, unlike add
        // and remove.
        SQLiteDatabase db = this.getWritableDatabase();


        // updating row
        db.update("Member", values, KEY_ID + " = ?",
                new String[]{String.valueOf(member.getId())});

    }

    /**
     * Deletes by the member's row id; a member without an id matches no row and nothing is
     * removed.
     */
    public void remove(Member member) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Member", KEY_ID + " = ?",
                new String[]{String.valueOf(member.getId())});
        db.close();
    }

    /**
     * The argument is compared with the id column, not with an index in a returned list.
     */
    public void remove(long position) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Member", KEY_ID + " = ?",
                new String[]{String.valueOf(position)});
        db.close();
    }

    /**
     * Newest rows come first because of the id DESC order, and getList then keeps only the first
     * Velveza row per host id, which is the newest.
     */
    public ArrayList<Member> getMembers() {
        String sql = "SELECT * FROM Member ORDER BY " + KEY_ID + " DESC";
        return getList(sql);
    }

    /**
     * Lists one host's accounts, newest first. sqlEscapeString quotes the value, so a null hostId
     * becomes the text 'null' and matches only rows whose host id is that literal string, not SQL
     * NULL rows. getAccountList keeps one entry per account.
     */
    public ArrayList<Member> getMemberAccounts(String hostId) {
        String sql = "SELECT * FROM Member WHERE " + KEY_MEMBER_HOSTID + " = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(hostId)) + " ORDER BY " + KEY_ID + " DESC";
        return getAccountList(sql);
    }

    /**
     * The id is a long, so it is inserted as a plain number without quoting. Returns null when no
     * row has that id.
     */
    public Member getMember(long id) {
        Member member;
        String sql = "SELECT * FROM Member WHERE " + KEY_ID + " = " + String.valueOf(id);
        ArrayList<Member> list = getList(sql);
        member = (list.size() > 0) ? list.get(0) : null;

        return member;
    }
    /**
     * Both values are quoted with sqlEscapeString. The account is compared as given with SQL =,
     * which is case-sensitive here, while add and update store accounts lower-cased, so pass the
     * account in lower case to find such rows. Returns null when nothing matches.
     */
    public Member getMember(String hostid, String account) {
        Member member;
        String sql = "SELECT * FROM Member WHERE " + KEY_MEMBER_HOSTID + " = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(hostid)) + " AND "
                + KEY_MEMBER_ACCT + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(account));
        ArrayList<Member> list = getList(sql);
        member = (list.size() > 0) ? list.get(0) : null;

        return member;
    }
    /**
     * Reports whether any Dropbox row exists. Any error or Throwable, including a failed database
     * open, is swallowed and reported as false, the same result as having no such row.
     */
    public boolean isDropbox() {
        boolean result = false;

        try {
            String sql = "SELECT * FROM Member WHERE " + KEY_MEMBER_TYPE + " = "
                    + String.valueOf(EnumMember.Type.Dropbox.getValue());
            ArrayList<Member> list = getList(sql);
            result = list.size() > 0;
        } catch (Exception e) {

        } catch (Throwable e) {

        }

        return result;
    }

    /**
     * Same check as isDropbox for the BoxNet type.
     */
    public boolean isBoxnet() {
        boolean result = false;

        try {
            String sql = "SELECT * FROM Member WHERE " + KEY_MEMBER_TYPE + " = "
                    + String.valueOf(EnumMember.Type.BoxNet.getValue());
            ArrayList<Member> list = getList(sql);
            result = list.size() > 0;
        } catch (Exception e) {

        } catch (Throwable e) {

        }

        return result;
    }

    /**
     * Same check as isDropbox for the GoogleDrive type.
     */
    public boolean isGoogleDrive() {
        boolean result = false;

        try {
            String sql = "SELECT * FROM Member WHERE " + KEY_MEMBER_TYPE + " = "
                    + String.valueOf(EnumMember.Type.GoogleDrive.getValue());
            ArrayList<Member> list = getList(sql);
            result = list.size() > 0;
        } catch (Exception e) {

        } catch (Throwable e) {

        }

        return result;
    }

    /**
     * Same check as isDropbox for the FTP type.
     */
    public boolean isFTP() {
        boolean result = false;

        try {
            String sql = "SELECT * FROM Member WHERE " + KEY_MEMBER_TYPE + " = "
                    + String.valueOf(EnumMember.Type.FTP.getValue());
            ArrayList<Member> list = getList(sql);
            result = list.size() > 0;
        } catch (Exception e) {

        } catch (Throwable e) {

        }

        return result;
    }

    /**
     * Returns the first Dropbox row, or null when there is none or the query throws. The query has
     * no ORDER BY, so when several rows exist, which one comes first is not fixed.
     */
    public Member getDropbox() {
        Member member = null;

        try {
            String sql = "SELECT * FROM Member WHERE " + KEY_MEMBER_TYPE + " = "
                    + String.valueOf(EnumMember.Type.Dropbox.getValue());
            ArrayList<Member> list = getList(sql);
            member = (list.size() > 0) ? list.get(0) : null;
        } catch (Exception e) {

        } catch (Throwable e) {

        }

        return member;
    }

    /**
     * Same lookup as getDropbox for the GoogleDrive type.
     */
    public Member getGoogleDrive() {
        Member member = null;

        try {
            String sql = "SELECT * FROM Member WHERE " + KEY_MEMBER_TYPE + " = "
                    + String.valueOf(EnumMember.Type.GoogleDrive.getValue());
            ArrayList<Member> list = getList(sql);
            member = (list.size() > 0) ? list.get(0) : null;
        } catch (Exception e) {

        } catch (Throwable e) {

        }

        return member;
    }

    /**
     * Same lookup as getDropbox for the BoxNet type.
     */
    public Member getBoxNet() {
        Member member = null;

        try {
            String sql = "SELECT * FROM Member WHERE " + KEY_MEMBER_TYPE + " = "
                    + String.valueOf(EnumMember.Type.BoxNet.getValue());
            ArrayList<Member> list = getList(sql);
            member = (list.size() > 0) ? list.get(0) : null;
        } catch (Exception e) {

        } catch (Throwable e) {

        }

        return member;
    }

    /**
     * Same lookup as getDropbox for the FTP type.
     */
    public Member getFTP() {
        Member member = null;

        try {
            String sql = "SELECT * FROM Member WHERE " + KEY_MEMBER_TYPE + " = "
                    + String.valueOf(EnumMember.Type.FTP.getValue());
            ArrayList<Member> list = getList(sql);
            member = (list.size() > 0) ? list.get(0) : null;
        } catch (Exception e) {

        } catch (Throwable e) {

        }

        return member;
    }

    /**
     * Runs the given SQL, copies every row into a Member, and closes the cursor and database
     * before encryptOldServer runs, because that step reopens the database through update. The SQL
     * must select all columns, since every getColumnIndex lookup expects its column to be present.
     */
    private ArrayList<Member> getList(String sql) {
        ArrayList<Member> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                // The Member is built from the type column first, because the constructor takes
                // the type.
                Member member = new Member(cursor.getInt(cursor
                        .getColumnIndex(KEY_MEMBER_TYPE)));
                member.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                member.setUserName(cursor.getString(cursor
                        .getColumnIndex(KEY_MEMBER_USER)));
                member.setAcct(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_ACCT)));
                member.setPw(cursor.getString(
                        cursor.getColumnIndex(KEY_MEMBER_PASSWORD)));
                member.setHost(cursor.getString(cursor
                        .getColumnIndex(KEY_MEMBER_HOST)));
                member.setPort(cursor.getString(cursor
                        .getColumnIndex(KEY_MEMBER_PORT)));
                member.setSid(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_SID)));
                member.setEncry(cursor.getInt(cursor.getColumnIndex(KEY_MEMBER_ENCRY)));
                member.setCloudId(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_CLOUDID)));
                member.setDDNS(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_DDNS)));
                member.setIpArray(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_IP_ARRAY)));
                member.setMacArray(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_MAC_ARRAY)));
                member.setDescription(cursor.getString((cursor.getColumnIndex(KEY_MEMBER_DESCRIPTION))));
                member.setWanIp(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_WANIP)));
                member.setHostId(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_HOSTID)));
                member.setServerName(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_SERVERNAME)));
                member.setSSLOnly(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_SSL_ONLY)));
                member.setAutoSignin(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_AUTO_SIGNIN)));
                member.setShowPort(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_SHOW_PORT)));
                member.setSerial(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_SERIAL)));
                member.setWowUsername(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_WOW_USERNAME)));
                member.setWowPassword(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_WOW_PASSWORD)));
                member.setPassport(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_PASSPORT)));

                // Only one Velveza entry per host id is kept
                if (EnumMember.Type.getKey(member.getType()).equals(EnumMember.Type.Velveza)) {
                    boolean serverFound = false;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getHostId().equalsIgnoreCase(member.getHostId())) {
                            serverFound = true;
                        }
                    }
                    if (!serverFound) {
                        list.add(member);
                    }
                } else {
                    list.add(member);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        // Runs after duplicates are removed, so only the listed members are checked and
        // re-encrypted.
        encryptOldServer(list);
        return list;
    }

    // Re-saves entries whose password is still stored in plain text, encrypted
    private void encryptOldServer(ArrayList<Member> list) {
        for (int i=0;i< list.size();i++){
            Member data = list.get(i);
            String ori_pw = data.getPw();
            if(ori_pw.equalsIgnoreCase(DECODE_PW(ori_pw))){
                data.setPw(ENCODE_PW(ori_pw));
                this.update(data);
            }
        }
    }
    /**
     * Returns the encoded password, or the input unchanged when Des3.encode throws, after printing
     * the stack trace.
     */
    public String ENCODE_PW(String pw) {
        try {
            pw = Des3.encode(pw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pw;
    }

    /**
     * Des3.createSecretKey is called before every decode. ENCODE_PW does not call it, but in
     * encryptOldServer DECODE_PW always runs first. On a decode failure the input comes back
     * unchanged, and encryptOldServer relies on that to detect plain-text passwords.
     */
    public String DECODE_PW(String pw) {
        Des3.createSecretKey();
        try {
            pw = Des3.decode(pw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pw;
    }

    /**
     * Reads rows the same way as getList, but removes duplicates by account, ignoring case, for
     * every type, keeping the first row seen for each account. It does not run the plain-text
     * password check.
     */
    private ArrayList<Member> getAccountList(String sql) {
        ArrayList<Member> list = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                Member member = new Member(cursor.getInt(cursor
                        .getColumnIndex(KEY_MEMBER_TYPE)));
                member.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                member.setUserName(cursor.getString(cursor
                        .getColumnIndex(KEY_MEMBER_USER)));
                member.setAcct(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_ACCT)));
                member.setPw(cursor.getString(cursor
                        .getColumnIndex(KEY_MEMBER_PASSWORD)));
                member.setHost(cursor.getString(cursor
                        .getColumnIndex(KEY_MEMBER_HOST)));
                member.setPort(cursor.getString(cursor
                        .getColumnIndex(KEY_MEMBER_PORT)));
                member.setSid(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_SID)));
                member.setEncry(cursor.getInt(cursor.getColumnIndex(KEY_MEMBER_ENCRY)));
                member.setCloudId(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_CLOUDID)));
                member.setDDNS(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_DDNS)));
                member.setIpArray(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_IP_ARRAY)));
                member.setMacArray(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_MAC_ARRAY)));
                member.setDescription(cursor.getString((cursor.getColumnIndex(KEY_MEMBER_DESCRIPTION))));
                member.setWanIp(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_WANIP)));
                member.setHostId(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_HOSTID)));
                member.setServerName(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_SERVERNAME)));
                member.setSSLOnly(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_SSL_ONLY)));
                member.setAutoSignin(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_AUTO_SIGNIN)));
                member.setShowPort(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_SHOW_PORT)));
                member.setSerial(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_SERIAL)));
                member.setWowUsername(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_WOW_USERNAME)));
                member.setWowPassword(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_WOW_PASSWORD)));
                member.setPassport(cursor.getString(cursor.getColumnIndex(KEY_MEMBER_PASSPORT)));
                boolean isFound = false;
                for (int i = 0;i<list.size();i++) {
                    // With rows in id DESC order, the newest row for each account is kept; for
                    // example, "Bob" with id 9 and "bob" with id 4 give only id 9.
                    if (list.get(i).getAcct().equalsIgnoreCase(member.getAcct())){
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    list.add(member);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return list;
    }

}
