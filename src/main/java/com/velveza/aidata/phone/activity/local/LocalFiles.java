/*
 * Lets the user browse the device's local directories, one directory per activity instance. In
 * upload mode the user ticks files to upload; in download mode (the "download" extra) only folders
 * are listed and the user picks a destination folder. Each instance lists its directory on a
 * ListDirsAsyncTask: listDirs splits entries into folder_list and file_list, and sort_list merges
 * them, folders first, into file_data_list, which LocalFilesAdapter renders. Opening a folder
 * starts a new LocalFiles for that path and pushes the path onto the application's shared activity
 * stack, which key presses pop. onActivityResult passes results for
 * UploadActivity.RESULT_GO_LOCAL_FILES up the chain of instances.
 */
package com.velveza.aidata.phone.activity.local;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.BaseActivity;
import com.velveza.aidata.phone.activity.cloud.actions.UploadActivity;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.utility.Utility;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.helper.HelperDialog;
import com.velveza.aidata.phone.utility.helper.HelperFile;
import com.velveza.aidata.phone.utility.UtilGetDocumentFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

@SuppressLint("DefaultLocale")
public class LocalFiles extends BaseActivity {

    /**
     * Log tag used by the click, sort and MIME lookups below.
     */
    private String TAG = LocalFiles.class.getName();
    /**
     * Directory shown by this instance, fixed once setLocalPath runs; listing, folder creation,
     * the title and parent navigation all derive from it.
     */
    private String localPath;
    private boolean loop_jump = false;
    private LinearLayout item_count_layout;
    private TextView txt_selected_item_count;
    private PopupWindow mPopupSortType;
    /**
     * Same stack object as AiDataApp.activityStack; goNestedFolder pushes a path for every
     * navigation and onKeyDown pops one entry.
     */
    private Stack activityStack;
    /**
     * Forwarded unchanged to every nested instance as its startActivityForResult request code; the
     * adapter also uses it to decide checkbox visibility.
     */
    private int request_code;
    /**
     * Stays -1 until sort_list first runs; onResume uses it to skip re-sorting a list that has not
     * been built yet.
     */
    private int currentSortType = -1;
    /**
     * Select-all toggle state; onResume resets it to false.
     */
    private boolean checked_all = false;
    private ListView mLsvLocalList;
    /**
     * True when picking a download destination: files are not listed, checkboxes and the count bar
     * are hidden, and the button says download.
     */
    private boolean download = false;

    /**
     * Merged list the adapter shows; the adapter holds this same list object, so sort_list clears
     * and refills it in place and notifyDataSetChanged is enough to redraw.
     */
    ArrayList<FileData> file_data_list;
    /**
     * Per-kind buckets filled by listDirs; every sort re-sorts them and rebuilds file_data_list
     * from them.
     */
    private ArrayList<FileData> folder_list;
    private ArrayList<FileData> file_list;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    /**
     * Values 0-3 sort ascending by name, type, size and date; 4-7 are the descending forms of the
     * same keys. The chosen value is stored in _setting.
     */
    static final int sort_name_asc = 0;
    static final int sort_type_asc = 1;
    static final int sort_size_asc = 2;
    static final int sort_date_asc = 3;
    static final int sort_name_desc = 4;
    static final int sort_type_desc = 5;
    static final int sort_size_desc = 6;
    static final int sort_date_desc = 7;

    private ArrayList<File> complete_list;
    /**
     * Taken from the "cloud_type" extra, defaulting to Velveza; forwarded to nested instances and
     * passed to setSelectedFiles on upload.
     */
    private EnumMember.Type mCloudType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The same intent extras drive both modes, so every instance started by goNestedFolder
        // re-reads them here.
        super.onCreate(savedInstanceState);
        // "loop_jump" and "request_code" are required: casting a missing extra to Boolean or
        // Integer and unboxing it throws NullPointerException.
        loop_jump = (Boolean) getIntent().getExtras().get("loop_jump");
        request_code = (Integer) getIntent().getExtras().get("request_code");
        // "download" is optional and defaults to false when absent.
        download = ((Boolean)getIntent().getExtras().get("download") == null) ? false : (Boolean)getIntent().getExtras().get("download");
        mCloudType = EnumMember.Type.getKey(getIntent().getIntExtra("cloud_type",EnumMember.Type.Velveza.getValue()));
        setContentView(R.layout.activity_localfiles);
        file_data_list = new ArrayList<FileData>();
        folder_list = new ArrayList<FileData>();
        file_list = new ArrayList<FileData>();
        // setLocalPath runs before the listing and the breadcrumb setup, because both read
        // localPath.
        setLocalPath();
        setView();
        setBitmapOptions();
        setAnimateFirstDisplayListener();
        // setView must come before setSelectedCount, which writes to the count TextView it finds.
        setActivityStack();
        setSelectedCount(0);
        // setCustomActionBar assigns the parent and current labels, so it must precede
        // setNavigationText.
        setCustomActionBar();
        File tmp = new File(localPath);

        // At the root, getParentFile() would return null, so "/" is used as the parent label. For
        // example, "/storage/emulated/0/DCIM" shows parent "0" and current "DCIM".
        if(!tmp.getPath().equalsIgnoreCase("/"))
        {
            setNavigationText(tmp.getParentFile().getName(),tmp.getName());
        }
        else
        {
            setNavigationText("/",tmp.getName());
        }
        setTitle();
        // Listing is asynchronous: the adapter is attached in onPostExecute, not here.
        new ListDirsAsyncTask(localPath).execute();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // setAdapter leaves no adapter when the listing was empty or null, so returning to such an
        // instance lists the directory again.
        if (mLsvLocalList.getAdapter() == null) {
            setTitle();
            new ListDirsAsyncTask(localPath).execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the count label and the select-all toggle each time the screen returns to the
        // foreground.
        setSelectedCount(0);
        checked_all = false;
        // The sort type is shared through _setting, so a change made in a deeper instance is
        // applied here on return. The -1 check skips instances that have not sorted yet.
        if (currentSortType != -1 && _setting.getSortType() != currentSortType) {
            sort_list(_setting.getSortType());
            if (mLsvLocalList.getAdapter() != null)
                ((LocalFilesAdapter)mLsvLocalList.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setActivityStack() {
        activityStack = ((AiDataApp) getApplicationContext()).activityStack;
    }

    private void setBitmapOptions() {
        options = Utility.setBitmapOptions();
    }

    private void setAnimateFirstDisplayListener() {
        animateFirstListener = new Utility.AnimateFirstDisplayListener();
    }

    /**
     * In download mode every folder the user reaches is written to settings as the storage path,
     * and the download button writes the folder shown once more (a parent shown again after Back
     * would still hold its sub-folder's path), so the folder where the user presses download is
     * the destination.
     */
    private void setLocalPath()
    {
        localPath = getLocalPath();
        //if the default path doesn't exist,the path will be reset to external directory
        if(!new File(localPath).exists())
        {
            // A path that does not exist, including the "null" string produced by a missing extra,
            // falls back to the primary external storage root.
            localPath = Environment.getExternalStorageDirectory().toString();
        }
        if (download) {
            //save current local file sub-directory
            _setting.setStoragePath(localPath);
        }
    }


    private void setTitle()
    {
        // Shows the last path segment, e.g. "/sdcard/Music" gives "Music"; for "/" the substring
        // after index 0 is empty.
        getSupportActionBar().setTitle(localPath.substring(localPath.lastIndexOf("/") + 1));
    }

    private void setView() {
        // setMenuView is supplied by BaseActivity, with EnumAct.LocalFile marking this screen.
        setMenuView(this, EnumAct.LocalFile);
        mLsvLocalList = (ListView) findViewById(R.id.lsv_localfile_list);
        mLsvLocalList.setFastScrollEnabled(true);
        mLsvLocalList.setOnScrollListener(scrollListener);
        item_count_layout = (LinearLayout) findViewById(R.id.upload_item_count_layout);
        txt_selected_item_count = (TextView) findViewById(R.id.txt_selected_item_count);
        Button btn_upload = (Button) findViewById(R.id.btn_upload);
        Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_upload.setOnClickListener(uploadEvent);
        btn_cancel.setOnClickListener(cancelEvent);
        // The selected-count bar only makes sense when files can be ticked, so it is hidden in
        // download mode.
        if (download) {
            item_count_layout.setVisibility(View.GONE);
            btn_upload.setText(getString(R.string.actions_download));
        } else {
            item_count_layout.setVisibility(View.VISIBLE);
            btn_upload.setText(getString(R.string.actions_upload));
        }
    }

    private String getLocalPath() {
        String path;
        // With no extras at all the browser starts at "/"; otherwise the "path" extra is turned
        // into a string with String.valueOf.
        if (getIntent().getExtras() == null) {
            path = "/";
        } else {
            Bundle extras = getIntent().getExtras();
            path = String.valueOf(extras.get("path"));
            if (path == null)
                path = "/";
        }
        return path;
    }

    private void setSelectedCount(int count) {
        // Negative counts are clamped to 0 before formatting into the selected_items string.
        String selectedItems = getString(R.string.selected_items,
                String.valueOf(count < 0 ? 0 : count));
        txt_selected_item_count.setText(selectedItems);
    }

    private View.OnClickListener uploadEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Download mode checks the chosen destination; upload mode hands back the ticked
            // files.
            if(download){
                AiDataApp app = (AiDataApp) getApplication();
                _setting.setStoragePath(localPath);
                // Free space is measured on the storage path saved just above, i.e. the folder
                // currently shown.
                long freeMB = Utility.getStorageFreeSize(_setting.getStoragePath());
                Log.v(TAG,_setting.getStoragePath());
                Log.v(TAG, Environment.getExternalStorageDirectory().toString());

                    // The check goes on when the destination lies under primary external storage,
                    // or when the SDK level is anything but 19. On SDK 19, a destination elsewhere
                    // gets the not-reachable warning instead.
                    if(_setting.getStoragePath().contains(Environment.getExternalStorageDirectory().toString()) || Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT)
                    {
                        // Needs more free space than the stored download size, plus either an
                        // EZSYNC cloud type or at least one selected action item. The result
                        // intent stays empty because the destination is already in settings.
                        if (freeMB > _setting.getDownloadSize() && (mCloudType == EnumMember.Type.EZSYNC || app.getSelectedAction().size() > 0)) {


                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            AlertDialog dialog = HelperDialog.getSimpleDialog(LocalFiles.this, getString(R.string.warn), getString(R.string.msg_over_device_space)).create();
                            dialog.show();
                        }
                    }else {
                        AlertDialog dialog = HelperDialog.getSimpleDialog(LocalFiles.this, getString(R.string.warn), getString(R.string.EXTERNAL_STORAGE_NOT_REACHABLE)).create();
                        dialog.show();
                    }


            }else
            {
                AiDataApp app = (AiDataApp) getApplication();
                // The whole list, ticked and unticked, is handed to the app for this cloud type;
                // the selection read back from getSelectedAction decides what is returned.
                app.setSelectedFiles(mCloudType, file_data_list);

                // If nothing is selected the click does nothing and the screen stays open.
                if(app.getSelectedAction().size() > 0)
                {
                    // Collects the ids of the selected items; this class treats FileData ids as
                    // file paths.
                    ArrayList<String> files = new ArrayList<String>();
                    for (FileData file : app.getSelectedAction()) {
                        files.add(file.getId());
                    }

                    Intent intent = new Intent();
                    intent.putExtra("is_upload",true);
                    // Sent as a String array under "upload_file", with "is_upload" set so the
                    // caller can tell this result apart.
                    intent.putExtra("upload_file",files.toArray(new String[files.size()]));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }


        }
    };

    /**
     * Returns RESULT_CANCELED with an empty intent. A parent instance relays it only when the
     * request code is UploadActivity.RESULT_GO_LOCAL_FILES.
     */
    private View.OnClickListener cancelEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.action_menu, menu);
        // Name sort titles are built at runtime by appending "(a-z)" or "(z-a)" to the shared
        // sort_name string.
        menu.findItem(R.id.sort_name_az).setTitle(getString(R.string.sort_name) + "(a-z)");
        menu.findItem(R.id.sort_name_za).setTitle(getString(R.string.sort_name) + "(z-a)");
        if (download) {
            // Select-all is hidden in download mode because no files are listed to tick.
            menu.findItem(R.id.action_select_all).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves like Back, with a slide-right transition added.
                onBackPressed();
                overridePendingTransition(R.anim.activity_shift_right, R.anim.activity_shift_right_hide);
                break;
            case R.id.action_select_all:
                // ListView.getCount() is 0 when no adapter is attached, so this check also keeps
                // the adapter casts below from running on a null adapter.
                if (mLsvLocalList.getCount() == 0)
                    return true;

                // Every row is marked, folders included, so the count shown equals the full list
                // size.
                checked_all = !checked_all;
                for(int i = 0 ; i < file_data_list.size(); i++) {
                    file_data_list.get(i).setChecked(checked_all);
                }
                if (checked_all) {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_action_view_diselect_all));
                    setSelectedCount(file_data_list.size());
                }
                else {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_action_select_all));
                    setSelectedCount(0);
                }
                ((LocalFilesAdapter) mLsvLocalList.getAdapter()).notifyDataSetChanged();
                break;
            case R.id.action_create_folder:
                AlertDialog.Builder editDialog = new AlertDialog.Builder(this);
                editDialog.setTitle(getString(R.string.create_folder));
                final EditText editText = new EditText(this);
                editText.setSingleLine();
                editDialog.setView(editText);
                editDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Paths outside primary external storage get the new folder through a
                        // DocumentFile from UtilGetDocumentFile; paths inside it use plain
                        // File.mkdirs with the typed name appended.
                        if(!localPath.startsWith(Environment.getExternalStorageDirectory().toString()))
                        {
                            File file = new File(localPath + "/");
                            DocumentFile directory = UtilGetDocumentFile.getInstance(LocalFiles.this).getDocumentFile(file,false,false);
                            directory.createDirectory(editText.getText().toString());
                        }
                        else {
                            File file = new File(localPath + "/" + editText.getText().toString());
                            file.mkdirs();
                        }
                        // Relists the directory so the new folder appears in sorted position.
                        new ListDirsAsyncTask(localPath).execute();
                    }
                });
                editDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                editDialog.show();
                break;
            case R.id.action_sort_by:
                // Only opens the sort submenu; the sort items below do the work.
                break;
            case R.id.sort_name_az:
                // Each sort item repeats the empty-list guard, then sorts and redraws the same
                // list object in place.
                if (mLsvLocalList.getCount() == 0)
                    return true;
                sort_list(sort_name_asc);
                ((LocalFilesAdapter)mLsvLocalList.getAdapter()).notifyDataSetChanged();
                break;
            case R.id.sort_name_za:
                if (mLsvLocalList.getCount() == 0)
                    return true;
                sort_list(sort_name_desc);
                ((LocalFilesAdapter)mLsvLocalList.getAdapter()).notifyDataSetChanged();
                break;
            case R.id.sort_date_ol:
                if (mLsvLocalList.getCount() == 0)
                    return true;
                sort_list(sort_date_asc);
                ((LocalFilesAdapter)mLsvLocalList.getAdapter()).notifyDataSetChanged();
                break;
            case R.id.sort_date_lo:
                if (mLsvLocalList.getCount() == 0)
                    return true;
                sort_list(sort_date_desc);
                ((LocalFilesAdapter)mLsvLocalList.getAdapter()).notifyDataSetChanged();
                break;
            case R.id.sort_size_sl:
                if (mLsvLocalList.getCount() == 0)
                    return true;
                sort_list(sort_size_asc);
                ((LocalFilesAdapter)mLsvLocalList.getAdapter()).notifyDataSetChanged();
                break;
            case R.id.sort_size_ls:
                if (mLsvLocalList.getCount() == 0)
                    return true;
                sort_list(sort_size_desc);
                ((LocalFilesAdapter)mLsvLocalList.getAdapter()).notifyDataSetChanged();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Same mapping as the sort menu items, for views whose onClick names this method; afterwards
     * it dismisses the sort popup and redraws.
     */
    public void goSort(View v) {
        switch (v.getId()) {
            case R.id.sort_name_az:
                sort_list(sort_name_asc);
                break;
            case R.id.sort_name_za:
                sort_list(sort_name_desc);
                break;
            case R.id.sort_date_ol:
                sort_list(sort_date_asc);
                break;
            case R.id.sort_date_lo:
                sort_list(sort_date_desc);
                break;
            case R.id.sort_size_sl:
                sort_list(sort_size_asc);
                break;
            case R.id.sort_size_ls:
                sort_list(sort_size_desc);
                break;
        }
        mPopupSortType.dismiss();
        ((LocalFilesAdapter)mLsvLocalList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // An open sort popup is closed first; only a second Back leaves the activity.
        if (mPopupSortType != null && mPopupSortType.isShowing()) {
            mPopupSortType.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs on the AsyncTask's background thread. The fresh listing from HelperFile replaces
     * file_data_list and is then split into buckets. Entries named "/" are dropped, and files are
     * skipped in download mode. A null listing leaves file_data_list null, so nothing is sorted
     * and setAdapter attaches nothing.
     */
    private void listDirs(String path) {
        file_data_list = HelperFile.getFileList(path);
        FileData data;
        if (file_data_list != null) {
            for (int i = 0; i < file_data_list.size(); i++) {
                data = new FileData();
                data = file_data_list.get(i);
                if (data.getKind().equals(EnumFile.Kind.Folder)) {
                    if (!data.getName().equalsIgnoreCase("/"))
                        folder_list.add(data);
                } else {
                    if (!download)
                        file_list.add(data);
                }
            }
            // Uses the sort type stored in settings, so a new directory opens with the user's last
            // choice.
            final int sortType = _setting.getSortType();
            sort_list(sortType);
        }
    }
    /**
     * Stores the sort type in settings and in currentSortType, then empties file_data_list and
     * rebuilds it as the sorted folders followed by the sorted files. Date sorts use the inline
     * comparators; every other type goes to AlphanumComparator with the sort type.
     */
    private void sort_list(final int sortType) {
        _setting.setSortType(sortType);
        currentSortType = sortType;
        file_data_list.clear();
        ArrayList<FileData> tmp = new ArrayList<FileData>();
            if(sortType == sort_date_asc || sortType == sort_date_desc)
            {
                Collections.sort(folder_list, new Comparator<FileData>() {
                    @Override
                    public int compare(FileData f1, FileData f2) {
                        switch (sortType) {
                            case sort_name_asc:
                                return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                            case sort_name_desc:
                                return f2.getName().toLowerCase().compareTo(f1.getName().toLowerCase());
                            case sort_date_asc:
                                // Modify times are compared as lowercased strings, so the order
                                // follows the characters of getModifyTime's text.
                                return f1.getModifyTime().toLowerCase().compareTo(f2.getModifyTime().toLowerCase());
                            case sort_date_desc:
                                return  f2.getModifyTime().toLowerCase().compareTo(f1.getModifyTime().toLowerCase());
                            case sort_size_asc:
                                return 0;
                            case sort_size_desc:
                                return 0;
                            default:
                                return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                        }
                    }
                });
                Collections.sort(file_list, new Comparator<FileData>() {
                    @Override
                    public int compare(FileData f1, FileData f2) {
                        // Sizes are parsed from their display strings on every comparison, through
                        // convertToByteTypeString.
                        Double size1 = convertToByteTypeString(f1.getFileSize());
                        Double size2 = convertToByteTypeString(f2.getFileSize());
                        Log.v(TAG, " f1 mod time : " + f1.getModifyTime());
                        Log.v(TAG, " f2 mod time : " + f2.getModifyTime());
                        switch (sortType) {
                            case sort_name_asc:
                                return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                            case sort_name_desc:
                                return f2.getName().toLowerCase().compareTo(f1.getName().toLowerCase());
                            case sort_date_asc:
                                return f1.getModifyTime().toLowerCase().compareTo(f2.getModifyTime().toLowerCase());
                            case sort_date_desc:
                                return  f2.getModifyTime().toLowerCase().compareTo(f1.getModifyTime().toLowerCase());
                            case sort_size_asc:
                                return size2 > size1 ? 1 : -1;
                            case sort_size_desc:
                                return size1 > size2 ? 1 : -1;
                            default:
                                return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                        }
                    }
                });
            }
            else {
                Collections.sort(folder_list, new AlphanumComparator(sortType));
                Collections.sort(file_list, new AlphanumComparator(sortType));
            }
        // Folders are copied first, so they always precede files regardless of sort type.
        if (folder_list != null){
            for(int i = 0; i < folder_list.size() ; i++) {
                tmp.add(folder_list.get(i));
            }
        }
        if (file_list != null)
        {
            // The merged list is copied into the same file_data_list object the adapter holds.
            tmp.addAll(file_list);
            file_data_list.addAll(tmp);
        }

    }


    /**
     * Turns a display size into bytes by removing the unit suffix and any thousands commas, then
     * scaling by 1024 to the unit index. Example: "1,234.5 KB" gives unit 1 and "1234.5", so 1024
     * × 1234.5 = 1264128.0. A string with no known suffix is read as bytes, and text that is not a
     * number throws NumberFormatException.
     */
    private Double convertToByteTypeString(String size)
    {
        int unit = 0;

        if(size.contains(" Bytes"))
        {
            unit = 0;
            size = size.replace(" Bytes","");
        }
        else if(size.contains(" KB"))
        {
            unit = 1;
            size = size.replace(" KB","");
        }
        else if(size.contains(" MB"))
        {
            unit = 2;
            size = size.replace(" MB","");
        }
        else if(size.contains(" GB"))
        {
            unit = 3;
            size = size.replace(" GB","");
        }
        else if(size.contains(" TB"))
        {
            unit = 4;
            size = size.replace(" TB","");
        }

        size = size.replace(",","");
        return Math.pow(1024,unit) * Double.parseDouble(size);
    }

    /**
     * Builds a ".." folder entry with zero size and time and puts it at index 0. The adapter draws
     * such an entry with a blank name and the undo icon, and a click on it opens the parent
     * directory.
     */
    private void addParentFolder() {
        FileData parent = new FileData();
        parent.setId("..");
        parent.setName("..");
        parent.setKind(EnumFile.Kind.Folder);
        parent.setAiFileType("dir");
        parent.setSize(0D);
        parent.setModifyTime(0L);
        if (file_data_list == null || file_data_list.size() == 0) {
            if (file_data_list == null)
                file_data_list = new ArrayList<FileData>();
            file_data_list.add(parent);
        } else {
            file_data_list.add(0, parent);
        }
    }

    private void setAdapter() {

        // An empty or null list leaves the ListView without an adapter, which onRestart and the
        // menu guards check for.
        if (file_data_list != null && file_data_list.size() > 0) {
            LocalFilesAdapter adapter = new LocalFilesAdapter(file_data_list);
            mLsvLocalList.setAdapter(adapter);
        }
    }

    /**
     * Binds FileData rows and their click handling; the list it receives is the activity's
     * file_data_list object itself.
     */
    public class LocalFilesAdapter extends BaseAdapter {

        /**
         * The empty list is replaced by the one the constructor receives.
         */
        ArrayList<FileData> file_list = new ArrayList<FileData>();
        private LayoutInflater inflater;

        public LocalFilesAdapter(ArrayList<FileData> file_list) {
            this.file_list = file_list;
            inflater = LayoutInflater.from(LocalFiles.this);
        }

        @Override
        public int getCount() {
            return file_list.size();
        }

        @Override
        public Object getItem(int position) {
            return file_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Child views cached in the row's tag, so recycled rows skip findViewById.
         */
        public class ItemHolder {
            RelativeLayout mContent;
            ImageView imgIcon_other;
            ImageView imgIcon_img;
            TextView textFileName;
            CheckBox checkBox;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder mViewHolder = new ItemHolder();
            final FileData file = file_list.get(position);
            // New rows are inflated and tagged with a holder; recycled rows reuse the holder in
            // their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_local, null);
                mViewHolder = new ItemHolder();
                mViewHolder.mContent = (RelativeLayout) convertView.findViewById(R.id.layout_content);
                mViewHolder.textFileName = (TextView) convertView.findViewById(R.id.txt_local_file_name);
                mViewHolder.imgIcon_other = (ImageView) convertView.findViewById(R.id.img_local_file_icon_others);
                mViewHolder.imgIcon_img = (ImageView) convertView.findViewById(R.id.img_local_file_icon_img);
                mViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_selected);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ItemHolder) convertView.getTag();
            }

            // The ".." entry shows no text; its undo icon marks it instead.
            if (file.getName().equalsIgnoreCase("..")) {
                mViewHolder.textFileName.setText("");
            } else {
                mViewHolder.textFileName.setText(file.getName());
            }

            // Both icon views are sized to 45dp square on every bind.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utility.convertDpToPixel(45, LocalFiles.this), Utility.convertDpToPixel(45, LocalFiles.this));
            mViewHolder.imgIcon_other.setLayoutParams(params);
            mViewHolder.imgIcon_img.setLayoutParams(params);

            if (download) {
                mViewHolder.checkBox.setVisibility(View.GONE);
            } else {
                // In upload mode checkboxes appear only when request_code equals RESULT_GO_LOCAL_FILES.
                mViewHolder.checkBox.setVisibility(request_code == UploadActivity.RESULT_GO_LOCAL_FILES ? View.VISIBLE : View.GONE);
            }

            // Files get an icon by MIME type, worked out from their id path. Folders get the
            // folder icon, and ".." gets the undo icon.
            if (!file.getKind().equals(EnumFile.Kind.Folder)) {
                setFileIconByMimeType(getMimeType(file.getId()), mViewHolder.imgIcon_other, mViewHolder.imgIcon_img, file.getId(), animateFirstListener);
            } else {
                mViewHolder.imgIcon_other.setVisibility(View.VISIBLE);
                mViewHolder.imgIcon_img.setVisibility(View.GONE);
                if (file.getName().equalsIgnoreCase("..")) {
                    mViewHolder.imgIcon_other.setImageResource(R.drawable.ic_action_undo);
                } else {
                    mViewHolder.imgIcon_other.setImageResource(R.drawable.ic_file_type_folder);
                }
            }
            // The checkbox is set from the model on every bind, because recycled views keep the
            // last row's state.
            if(file.isChecked())
            {
                mViewHolder.checkBox.setChecked(true);
            }
            else {
                mViewHolder.checkBox.setChecked(false);
            }
            // Position captured for the listeners, which run after getView returns.
            final int pos = position;

            mViewHolder.mContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // ".." opens the parent of localPath as a new instance; at the root it does
                    // nothing.
                    if (file.getName().equalsIgnoreCase("..")) {
                        File tmp = new File(localPath);
                        if(!tmp.getPath().equalsIgnoreCase("/")) {
                            goNestedFolder(tmp.getParentFile().getPath(), true);
                        }
                        return;

                    } else {
                        String path = file.getId();

                        if (file.getKind().equals(EnumFile.Kind.Folder)) {
                            goNestedFolder(path, false);
                        } else {
                            // Toggles the item, recounts the whole list for the label, and redraws
                            // only this row.
                            file_data_list.get(pos).setChecked(!file_data_list.get(pos).isChecked());
                            int count = 0;
                            for(int i =0 ; i < file_data_list.size() ; i++)
                            {
                                if(file_data_list.get(i).isChecked())
                                    count++;
                            }
                            setSelectedCount(count);
                            updateItemAtPosition(pos,mLsvLocalList);

                        }
                    }
                }
            });
            // A tap on the checkbox toggles and recounts exactly like a tap on the file row.
            mViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String path = file.getId();
                    file_data_list.get(pos).setChecked(!file_data_list.get(pos).isChecked());
                    int count = 0;
                    for(int i =0 ; i < file_data_list.size() ; i++)
                    {
                        if(file_data_list.get(i).isChecked())
                            count++;
                    }
                    setSelectedCount(count);
                    updateItemAtPosition(pos,mLsvLocalList);
                }
            });

            return convertView;
        }
    }

    /**
     * onPreExecute runs on the UI thread and empties the three lists, or creates them if any is
     * null. doInBackground lists and sorts the directory through listDirs. onPostExecute dismisses
     * any loading dialog and attaches the adapter.
     */
    private class ListDirsAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog loading;
        String path;

        public ListDirsAsyncTask(String path) {
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            listDirs(path);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (loading != null && loading.isShowing())
                loading.dismiss();
            setAdapter();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // No progress dialog is created here, so the dismiss in onPostExecute runs only if one
            // was assigned elsewhere.
            loading = null;

            if(file_data_list !=null && folder_list!=null && file_list!=null)
            {
                file_data_list.clear();
                folder_list.clear();
                file_list.clear();
                if (mLsvLocalList.getAdapter() != null)
                    ((LocalFilesAdapter) mLsvLocalList.getAdapter()).notifyDataSetChanged();
            }
            else
            {
                file_data_list = new ArrayList<FileData>();
                folder_list = new ArrayList<FileData>();
                file_list = new ArrayList<FileData>();
            }
            super.onPreExecute();
        }
    }

    /**
     * Opens path in a new LocalFiles instance that carries the current mode, request code and
     * cloud type, with loop_jump false. Going to a parent works the same as going down: the path
     * is pushed and a fresh instance starts. A null path is ignored.
     */
    private void goNestedFolder(String path, boolean goParent) {
        if (path != null) {
            if (download) {
                Intent intent = new Intent();
                intent.setClass(this, LocalFiles.class);
                intent.putExtra("path", (goParent) ? path : path);
                intent.putExtra("loop_jump", false);
                intent.putExtra("download", download);
                intent.putExtra("request_code", request_code);
                intent.putExtra("cloud_type", mCloudType.getValue());
                if (goParent) {
                    activityStack.push(path);
                    startActivityForResult(intent, request_code);
                } else {
                    activityStack.push(path);
                    startActivityForResult(intent, request_code);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this, LocalFiles.class);
                intent.putExtra("path", (goParent) ? path : path);
                intent.putExtra("loop_jump", false);
                intent.putExtra("download", download);
                intent.putExtra("request_code", request_code);
                intent.putExtra("cloud_type", mCloudType.getValue());
                if (goParent) {
                    activityStack.push(path);
                    startActivityForResult(intent, request_code);
                } else {
                    activityStack.push(path);
                    startActivityForResult(intent, request_code);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press, not only Back, pops one entry when the shared stack is not empty.
        if(activityStack.size() > 0)
            activityStack.pop();
        return super.onKeyDown(keyCode, event);
    }

    private void setFileIconByMimeType(String type, ImageView imageView_other, ImageView imageView_img, String file_path, ImageLoadingListener animateFirstListener) {

        if (type == null) {
            imageView_other.setVisibility(View.VISIBLE);
            imageView_img.setVisibility(View.GONE);
            imageView_other.setImageResource(R.drawable.ic_file_type_other);
        } else if (type.contains("audio/")) {
            imageView_other.setVisibility(View.VISIBLE);
            imageView_img.setVisibility(View.GONE);
            imageView_other.setImageResource(R.drawable.ic_file_type_music);
        } else if (type.contains("image/")) {
            imageView_other.setVisibility(View.GONE);
            imageView_img.setVisibility(View.VISIBLE);
            imageLoader.displayImage("file://" + file_path, imageView_img, options, animateFirstListener);
        } else if (type.contains("video/")) {
            imageView_other.setVisibility(View.VISIBLE);
            imageView_img.setVisibility(View.GONE);
            imageView_other.setImageResource(R.drawable.ic_file_type_video);
        } else {
            imageView_other.setVisibility(View.VISIBLE);
            imageView_img.setVisibility(View.GONE);
            imageView_other.setImageResource(R.drawable.ic_file_type_other);
        }
    }

    /**
     * Android Activity Result Listener , which will Listen for the Return code from other activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nested instances are started with request_code. When it equals
        // UploadActivity.RESULT_GO_LOCAL_FILES, an OK or CANCELED result that carries data is
        // passed up unchanged and this instance finishes, so the chain of folders closes one level
        // at a time. Results without data leave this instance open.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == UploadActivity.RESULT_GO_LOCAL_FILES) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
        if(resultCode == RESULT_CANCELED && data !=null)
        {
            if (requestCode == UploadActivity.RESULT_GO_LOCAL_FILES) {
                setResult(RESULT_CANCELED, data);
                finish();
            }
        }
    }

    /**
     * Returns the lowercased extension with its dot, after cutting any query string and anything
     * from a "%" or "/" on. Example: "a/photo.JPG?x=1" becomes ".jpg", and "dir.v2/file" becomes
     * ".v2". A path with no dot returns null.
     */
    @SuppressLint("DefaultLocale")
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();
        }
    }

    private String getMimeType(String path) {
        String type = null;
        // The dotted extension from fileExt goes through getFileExtensionFromUrl, and the bare
        // extension is looked up; an unknown extension leaves type null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileExt(path));
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        Log.e(TAG, "mimitype : " + type);
        return type;
    }

    /**
     * Calls getView with the row's existing child so its holder updates in place. For an
     * off-screen position getChildAt returns null, and the freshly built view is discarded.
     */
    public void updateItemAtPosition(int position,ListView listView) {
        int visiblePosition = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(position - visiblePosition);
        listView.getAdapter().getView(position, view, listView);
    }

    /**
     * Breadcrumb labels in the custom action bar, set by setNavigationText.
     */
    protected TextView parent;
    protected TextView current;
    protected LinearLayout navigationLayout;

    /**
     * Replaces the default title with the breadcrumb layout; actionBar comes from BaseActivity. It
     * must run before setNavigationText, which writes to the labels assigned here.
     */
    @SuppressLint("InflateParams")
    protected void setCustomActionBar()
    {
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
                R.layout.action_bar, null);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(actionBarLayout, layoutParams);
        actionBar.setCustomView(actionBarLayout);
        navigationLayout = (LinearLayout) actionBarLayout
                .findViewById(R.id.actionbar_navigation_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        navigationLayout.setLayoutParams(params);

        parent = (TextView) actionBarLayout
                .findViewById(R.id.actionbar_path_parent);
        current = (TextView) actionBarLayout
                .findViewById(R.id.actionbar_path_current);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File tmp = new File(localPath);
                // Tapping the parent label goes up one level unless the label reads "/", which
                // onCreate sets only at the root.
                if( !parent.getText().toString().equalsIgnoreCase("/"))
                {
                    goNestedFolder(tmp.getParentFile().getPath(), true);
                }

            }
        });
    }

    /**
     * Sets the breadcrumb text only; it does not change localPath or the listing.
     */
    protected void setNavigationText(String _parent,String _current)
    {
        parent.setText(_parent);
        current.setText(_current);

    }

}
