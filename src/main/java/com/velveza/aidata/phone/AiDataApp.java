/*
 * Serves as the process-wide Application object and as a holder of state that activities share
 * through static fields and instance accessors: the logged-in member, shared-file data, the
 * recycle-bin target, a navigation path and the current file selection. onCreate prepares the
 * navigation list, image loader, app lock, login helper and compress/extract list, so static
 * helpers such as putNaviPath depend on it having run first. Several activity registries let
 * screens add themselves so that another screen can later finish a whole group at once. A
 * two-second timer sets wasInBackground unless stopActivityTransitionTimer follows
 * startActivityTransitionTimer in time, and retainAuthSD renews persisted storage-tree access for
 * a path.
 */
package com.velveza.aidata.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.UtilGetDocumentFile;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.helper.HelperCompressExtract;
import com.velveza.library.login.LoginTool;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.wordpress.passcodelock.AppLockManager;

public class AiDataApp extends MultiDexApplication {
	public static final boolean DEBUG_MODE = true;

    public static boolean isLogin = false;
    public static boolean switchServer = false;
    public static String mAAEPort = "";

    public static int mCompressOrExtractTaskCount = 0;
    public static ArrayList<HelperCompressExtract.CompressOrExtract> mCompressOrExtractList;


    public static int ACTION_DO_SAVED_ACTION = 20137;

    // shared files
    public static ArrayList<String> mShareUris;
    public static Bundle share_bundle;
    public static Intent share_intent;
    public static int share_size;

    public static boolean haveUpload = false;
    public static boolean isGoCloudActivity = false;


    ///recycle bin
    public static  String mParentFolderName ;
    public static FileData mRecycleBin ;

    /**
     * Set to true on the Timer's thread once 2000 ms pass after startActivityTransitionTimer with
     * no stop; stopActivityTransitionTimer resets it to false.
     */
    public boolean wasInBackground;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    /**
     * Kept in insertion order: index 0 is the oldest activity added, and removeLastCloudActivity
     * finishes the newest.
     */
    private static LinkedList<Activity> mCloudActivity = new LinkedList<Activity>();

    public Stack activityStack;

    LoginTool loginTool;

    public static Member currentMember;
    public static Member copyCurrentMember;
    /**
     * Boxed so that an unset id can be told apart from a real one; the getters report null as -1.
     */
    private Long mCurrentMemberId;
    private Long mSelectedMemberId;

    public static String currentSID;

    private Integer mResultCode;
    public Bundle mData;

    private ArrayList<Activity> mUploadActivity;
    private ArrayList<Activity> mActivityList;
    private ArrayList<Activity> mActionActivity;
    private ArrayList<FileData> mSelectedAction;
    private ArrayList<FileData> mCurrentFileList;

    public boolean useSSLConnection = false;

    private int mSelectedFileLength = 0;
    private double mSelectedActionSize = 0;

    /**
     * Starts at the external storage root, turned into a String by concatenation with an empty
     * string.
     */
    private String currentLocalPath = Environment.getExternalStorageDirectory() + "";
    public static String currentOnlineFolder;


    /**
     * For control path stack.
     */
	public static ArrayList<String> mNaviPathList;


    @Override
    public void onCreate() {
        super.onCreate();
        // putNaviPath and getNaviPath read this list without a null check, so they rely on
        // onCreate having created it.
        mNaviPathList = new ArrayList<String>();
        activityStack = new Stack();

        initImageLoader(getApplicationContext());
        // The app lock is enabled only on API level 11 and above, and LauncherActivity is passed
        // as a disabled activity so it is left out of locking.
        if(Build.VERSION.SDK_INT >= 11)
        {
            AppLockManager.getInstance().enableDefaultAppLockIfAvailable(this);
            String[] disableLockActs = {"LauncherActivity"};
            AppLockManager.getInstance().getCurrentAppLock().setDisabledActivities(disableLockActs);
        }
        setLoginTool(new LoginTool(this));

        mCompressOrExtractList = new ArrayList<HelperCompressExtract.CompressOrExtract>();
    }

    public void setLoginTool(LoginTool loginTool) {
        this.loginTool = loginTool;
    }

    public LoginTool getLoginTool() {
        return this.loginTool;
    }

    ////////////////////////////////////////////////////
    public static void setCopyCurrentMember(Member member) {
        copyCurrentMember = member;
    }

    public static Member getCopyCurrentMember() {
        return copyCurrentMember;
    }

    ////////////////////////////////////////////////////
    public static void setCurrentMember(Member member) {
        currentMember = member;
    }

    public static Member getCurrentMember() {
        return currentMember;
    }

    /**
     * Returns -1 until setCurrentMemberId is called; getSelectedMemberId and getResultCode follow
     * the same null-to-minus-one rule.
     */
    public long getCurrentMemberId() {
        return mCurrentMemberId == null ? -1 : mCurrentMemberId;
    }

    public void setCurrentMemberId(long value) {
        mCurrentMemberId = value;
    }

    public long getSelectedMemberId() {
        return mSelectedMemberId == null ? -1 : mSelectedMemberId;
    }

    public void setSelectedMemberId(long value) {
        mSelectedMemberId = value;
    }

    public int getResultCode() {
        return mResultCode == null ? -1 : mResultCode;
    }

    public void setResultCode(Integer resultCode) {
        mResultCode = resultCode;
    }

    public Bundle getData() {
        return mData;
    }

    public void setData(Bundle data) {
        mData = data;
    }
//////////////////////////////////////////////////////////////////////////////
    public static LinkedList<Activity> getCloudActivity() {
        return mCloudActivity;
    }

    public static void addCloudActivity(Activity activity) {
        mCloudActivity.add(activity);
    }

    /**
     * index must lie within the list, or LinkedList.get throws IndexOutOfBoundsException; the
     * activity is finished only if it is not already finishing, and is then dropped from the
     * registry.
     */
    public static void removeCloudActivity(int index) {
        if(mCloudActivity != null){
            if (!mCloudActivity.get(index).isFinishing()) {
                mCloudActivity.get(index).finish();
            }
            mCloudActivity.remove(index);
        }
    }

    /**
     * Finishes every registered activity that is not already finishing, then empties the list so
     * that later additions start a fresh group.
     */
    public static void removeAllCloudActivity(){
        if(mCloudActivity != null){
            for(Activity activity: mCloudActivity){
                if(!activity.isFinishing()){
                    activity.finish();
                }
            }
            mCloudActivity.clear();
        }
    }

    public static void removeLastCloudActivity(){
        // Does nothing on an empty list; otherwise finishes and removes the most recently added
        // activity.
        if(mCloudActivity != null && mCloudActivity.size() > 0){
            if (!mCloudActivity.getLast().isFinishing()) {
                mCloudActivity.getLast().finish();
            }
            mCloudActivity.removeLast();
        }
    }

    public static int getCloudActivityCount(){
        return mCloudActivity != null ? mCloudActivity.size() : 0 ;
    }

    public static FileData getRecycleBin() {
        return mRecycleBin;
    }

    public static void setRecycleBin(FileData recyle) {
        mRecycleBin = recyle;
    }

    public static void setParentFolderName(String name) {
        mParentFolderName = name;
    }

    public static String getParentFolderName() {
        return mParentFolderName;
    }

    /**
     * Resets both recycle-bin fields together, so getRecycleBin and getParentFolderName both
     * return null afterward.
     */
    public static void clearRecycleBinFile() {
        mRecycleBin = null;
        mParentFolderName = null ;
    }

    public void addActionActivity(Activity activity) {
        // Created lazily on the first add; the matching finish method does nothing while the list
        // is still null, and the upload and general registries work the same way.
        if (mActionActivity == null) {
            mActionActivity = new ArrayList<Activity>();
        }
        mActionActivity.add(activity);
    }

    public void doFinishAllActionActivity() {
        if (mActionActivity != null ) {
            for (Activity activity : mActionActivity) {
                if ( !activity.isFinishing() ) {
                    activity.finish();
                }
            }
            mActionActivity.clear();
        }
    }

    public void addUploadActivity(Activity activity) {
        if (mUploadActivity == null) {
            mUploadActivity = new ArrayList<Activity>();
        }
        mUploadActivity.add(activity);
    }

    public void doFinishAllUploadActivity() {
        if (mUploadActivity != null) {
            for (Activity activity : mUploadActivity) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            mUploadActivity.clear();
        }
    }

    public ArrayList<FileData> getSelectedAction(){
        return mSelectedAction;
    }

    public ArrayList<FileData> getCurrentFileList(){
        return mCurrentFileList;
    }

    /**
     * Clears the existing list rather than replacing it, so a caller that kept the reference from
     * getSelectedAction sees the new selection.
     */
    private void initSelectedAction(){
        if(mSelectedAction == null){
            mSelectedAction = new ArrayList<FileData>();
        }else{
            mSelectedAction.clear();
        }
    }

    private void initCurrentFileList(){
        if(mCurrentFileList == null){
            mCurrentFileList = new ArrayList<FileData>();
        }else{
            mCurrentFileList.clear();
        }
    }

    /**
     * Rebuilds only the selection; mCurrentFileList keeps whatever the last call that rebuilt it
     * left there.
     */
    public void setSelectedFiles(EnumMember.Type pFileType, ArrayList<FileData> pFileData) {
        setActionFiles(pFileType, pFileData, false, false);
    }

    public void setSelectedAndCurrentFiles(EnumMember.Type pFileType, ArrayList<FileData> pFileData){
        setActionFiles(pFileType, pFileData, true, false);
    }

    /**
     * With both flags set, every entry goes into mCurrentFileList, checked or not, folders
     * included.
     */
    public void setRenameFile(EnumMember.Type pFileType, ArrayList<FileData> pFileData){
        setActionFiles(pFileType, pFileData, true, true);
    }

    /**
     *
     * @param isSetCurrentFiles is need set mCurrentFileList
     * @param isCotainFolder whether folders are also put in mCurrentFileList
     */
    private void setActionFiles(EnumMember.Type pFileType, ArrayList<FileData> pFileData, boolean isSetCurrentFiles, boolean isCotainFolder) {
        initSelectedAction();
        if(isSetCurrentFiles){
            initCurrentFileList();
        }

        // Totals restart at zero on each call, so they describe only this pFileData list; a null
        // list leaves the selection empty and both totals at 0.
        mSelectedActionSize = 0;
        mSelectedFileLength = 0;
        boolean haveFolder = false;
        if (pFileData != null) {
            for (FileData file : pFileData) {
                if (file.isChecked()) {
                    mSelectedAction.add(file);
                    // Sizes are summed only for the Velveza member type, folders included; for
                    // other types getSelectedActionSize stays 0.
                    if (pFileType.equals(EnumMember.Type.Velveza)) {
                        mSelectedActionSize = mSelectedActionSize
                                + file.getSize();
                    }
                    if(!file.getKind().equals(EnumFile.Kind.Folder)){
                        mSelectedFileLength++;
                    }else{
                        haveFolder = true;
                    }
                }

                // With isSetCurrentFiles alone, each non-folder entry is added whether checked or
                // not; isCotainFolder adds every entry, folders too.
                if((isSetCurrentFiles && !file.getKind().equals(EnumFile.Kind.Folder)) || isCotainFolder){
                    mCurrentFileList.add(file);
                }
            }

            // Example: checked file A, checked folder B and unchecked file C give a selection of A
            // and B; the count reaches 1 at A, and folder B then forces it back to 0, while with
            // isSetCurrentFiles alone mCurrentFileList holds A and C.
            if(haveFolder){
                mSelectedFileLength = 0;
            }
        }
    }

    public double getSelectedActionSize(){
        return mSelectedActionSize;
    }

    /**
     * Returns the int count widened to double; 0 means either that nothing was selected or that at
     * least one selected entry was a folder.
     */
    public double getSelectedActionFileLength(){
        return mSelectedFileLength;
    }

    public void addActivity(Activity activity) {
        if (mActivityList == null) {
            mActivityList = new ArrayList<Activity>();
        }
        mActivityList.add(activity);
    }

    public void doFinishAllActivity() {
        if (mActivityList != null) {
            for (Activity activity : mActivityList) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            mActivityList.clear();
        }
    }

    public void setCurrentLocalPath(String path) {
        currentLocalPath = path;
    }

    public String getCurrentLocalPath() {
        return currentLocalPath;
    }

    /*UIL*/
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs() // Remove for release app
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
    /*End UIL*/


    // Debug output is disabled.
    public static void showDebugMsg(String className, String msg) {
    }


    public void startActivityTransitionTimer() {
        // Each call replaces both fields with new objects; wasInBackground becomes true 2000 ms
        // later unless stopActivityTransitionTimer cancels the task first.
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                AiDataApp.this.wasInBackground = true;
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        // The flag is cleared even if the task has already fired, so it covers only the gap since
        // the last start.
        this.wasInBackground = false;
    }

    //sdcard
    public boolean retainAuthSD (String targetPath) {
        // Returns true at the first persisted tree whose full path is a string prefix of
        // targetPath, after taking its read and write grant again; a tree at /storage/X matches a
        // target of /storage/X/DCIM/a.jpg. No persisted trees, or no match, gives false.
        List<UriPermission> persistentPermissions = getContentResolver().getPersistedUriPermissions();
        if(persistentPermissions.size() != 0 ){
            for(UriPermission targetUri : persistentPermissions){
                String uriTreePath = UtilGetDocumentFile.getInstance(this).getFullPathFromTreeUri(targetUri.getUri());
                if(targetPath.startsWith(uriTreePath)){
                    getContentResolver().takePersistableUriPermission(targetUri.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    return true;
                }
            }
        }else{
            return false;
        }
        return false;
    }


    public static void putNaviPath(String mPath){
        mNaviPathList.add(mPath);
    }

    public static void popNaviPath(){
        // The size check keeps at least one entry, so the first segment is never popped and
        // popping a one-entry list does nothing.
        if(mNaviPathList != null && mNaviPathList.size() > 1){
            mNaviPathList.remove(mNaviPathList.size()-1);
        }
    }


    public static String getNaviPath(){
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append("");
        for(int i = 0 ; i < mNaviPathList.size() ; i++){
            // Each segment gets a leading file separator, so a list holding sd and Music yields
            // /sd/Music on Android, and an empty list yields an empty string.
            mBuilder.append(File.separator+ mNaviPathList.get(i));
        }
        return mBuilder.toString() ;
    }
}
