/*
 * Shows a list of EzSync files, folders and a recycle-bin entry in a RecyclerView, with optional
 * checkbox selection and server-generated thumbnails for image and video files. Selection state
 * lives on the EzSyncFile objects themselves through setChecked and isChecked, so setupEditMode,
 * selectAll, clearSelectList and getSelectedList all work by walking mFolderList. onBindViewHolder
 * picks an icon by type: folders and the recycle bin get fixed drawables, and other files go
 * through setFileIcon, which may call createDisplayLink and hand the URL to Glide. setMember and
 * setRecycled are read at bind time, so changing them does not by itself refresh rows already on
 * screen. Clicks are forwarded to an OnFolderItemClickListener with the row's current adapter
 * position and its item.
 */
package com.velveza.aidata.phone.ezsync.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.miretra.webtools.WebUtils;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.ezsync.Utilities.UtilEzLogin;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.GlideApp;
import com.velveza.aidata.phone.utility.Utility;
import com.velveza.aidata.phone.utility.helper.HelperFile;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.library.login.LoginTool;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EzSyncFileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<EzSyncFile> mFolderList;
    private OnFolderItemClickListener onFolderItemClickListener;
    /**
     * Created on the first bind of a plain-file row and then reused; the pattern puts the AM/PM
     * marker before a 12-hour time, and Locale.ENGLISH fixes that marker's wording.
     */
    private SimpleDateFormat mTimeFormat;

    private boolean isEditMode = false;
    /**
     * Can only be true while isEditMode is also true; see setupEditMode.
     */
    private boolean isSingleMode = false;
    /**
     * While null, no thumbnail links are built and image and video rows keep their static icons.
     */
    private Member mMember = null;
    /**
     * Sent as the recycle_bin query parameter of every thumbnail link.
     */
    private boolean isRecycled = false;

    public EzSyncFileListAdapter(Context context) {
        mContext = context;
        mFolderList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference, so check flags set through this adapter show up on the
     * caller's EzSyncFile objects.
     */
    public EzSyncFileListAdapter(Context context, ArrayList<EzSyncFile> fileList) {
        mContext = context;
        mFolderList = fileList;
    }


    /**
     * Both callbacks receive the row's position at the moment of the click, not the position it
     * was bound at.
     */
    public interface OnFolderItemClickListener {
        void onClick(View view, int position, EzSyncFile item);

        void onLongClick(View view, int position, EzSyncFile item);
    }


    public void setOnFolderItemClickListener(OnFolderItemClickListener onItemClickListener) {
        this.onFolderItemClickListener = onItemClickListener;
    }

    public void setFolderList(@NonNull ArrayList<EzSyncFile> folderList) {
        this.mFolderList = folderList;
        notifyDataSetChanged();
    }

    public ArrayList<EzSyncFile> getFolderList() {
        return mFolderList == null ? new ArrayList<>() : mFolderList;
    }

    public void setMember(Member member) {
        this.mMember = member;
    }

    public void setRecycled(boolean recycled) {
        this.isRecycled = recycled;
    }

    /**
     * Entering or leaving edit mode clears every check flag; single mode is forced off when edit
     * mode is off, so (false, true) leaves isSingleMode false.
     */
    public void setupEditMode(boolean isEditMode, boolean isSingleMode) {
        this.isEditMode = isEditMode;
        this.isSingleMode = isEditMode && isSingleMode;
        for (EzSyncFile folder : mFolderList) {
            folder.setChecked(false);
        }
        notifyDataSetChanged();
    }

    public boolean isSingleMode() {
        return this.isSingleMode;
    }

    public boolean isEditMode() {
        return this.isEditMode;
    }

    public int getSelectedCount() {
        return getSelectedList().size();
    }

    /**
     * Builds a new list on each call, in display order; getSelectedCount goes through this too, so
     * counting costs one full pass over mFolderList.
     */
    public ArrayList<EzSyncFile> getSelectedList() {
        ArrayList<EzSyncFile> list = new ArrayList<>();
        for (EzSyncFile folder : mFolderList) {
            if (folder.isChecked()) {
                list.add(folder);
            }
        }

        return list;
    }

    /**
     * Unlike selectAll and setupEditMode this does not notify, so bound checkboxes keep their old
     * state until the rows are rebound.
     */
    public void clearSelectList() {
        for (EzSyncFile folder : mFolderList) {
            folder.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return mFolderList == null ? 0 : mFolderList.size();
    }

    /**
     * The recycle-bin entry is skipped, which matches its checkbox being hidden in
     * onBindViewHolder.
     */
    public void selectAll(boolean checked) {
        for (EzSyncFile folder : mFolderList) {
            if (!folder.getType().equalsIgnoreCase("recyclebin")) {
                folder.setChecked(checked);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_files, parent, false);
        return new FolderListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderListViewHolder) {
            final FolderListViewHolder folderListViewHolder = (FolderListViewHolder) holder;
            EzSyncFile folder = mFolderList.get(position);
            folderListViewHolder.mFileName.setText(folder.getName());
            // Runs on every bind, before setFileIcon switches on getKind().
            folder.setFileTypeByFileName(folder.getName());
            // The icon is reset to 45dp square on each bind, converted to pixels for the current
            // screen density.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                    Utility.convertDpToPixel(45, mContext),
                    Utility.convertDpToPixel(45, mContext));
            folderListViewHolder.mFileIcon.setLayoutParams(layoutparams);
            // Cancels any thumbnail request still pending for this reused ImageView, so it cannot
            // overwrite the icon set below.
            GlideApp.with(mContext).clear(folderListViewHolder.mFileIcon);
            if (folder.getType().equalsIgnoreCase("folder")) {
                folderListViewHolder.mFileLayout.setVisibility(View.GONE);
                folderListViewHolder.mFileIcon.setImageResource(R.drawable.ic_file_type_ezsync);
            } else if (folder.getType().equalsIgnoreCase("recyclebin")) {
                folderListViewHolder.mFileLayout.setVisibility(View.GONE);
                folderListViewHolder.mFileIcon.setImageResource(R.drawable.ic_recycle_bin);
            } else {
                folderListViewHolder.mFileLayout.setVisibility(View.VISIBLE);
                setFileIcon(folderListViewHolder.mFileIcon, folder);
                // getModifiedtime() is treated as seconds: a value of 60 becomes 60000 ms, one
                // minute past the epoch, before formatting.
                if (mTimeFormat == null)
                    mTimeFormat = new SimpleDateFormat("MM/dd/yyyy a hh:mm", Locale.ENGLISH);
                String time = mTimeFormat.format(folder.getModifiedtime() * 1000L);
                String size = HelperFile.getSizeWithUnit(folder.getSize());
                String fileInformation = size + " - " + time;
                // Size and time share one label, joined by " - ", and the separate time view is
                // blanked.
                folderListViewHolder.mFileSize.setText(fileInformation);
                folderListViewHolder.mFileModifyTime.setText("");
            }
            // The recycle bin never shows a checkbox, even in edit mode, and a reused holder is
            // reset to unchecked.
            if (folder.getType().equalsIgnoreCase("recyclebin")) {
                folderListViewHolder.mCheckBox.setVisibility(View.GONE);
                folderListViewHolder.mCheckBox.setChecked(false);
            } else {
                folderListViewHolder.mCheckBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
                folderListViewHolder.mCheckBox.setChecked(folder.isChecked());
            }

            // The position is read when the click happens because rows may have moved since
            // binding; NO_POSITION means the holder is being removed or awaits layout, so the
            // click is dropped.
            folderListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onFolderItemClickListener != null && folderListViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onFolderItemClickListener.onClick(v, folderListViewHolder.getAdapterPosition(), mFolderList.get(folderListViewHolder.getAdapterPosition()));
                    }
                }
            });
            folderListViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onFolderItemClickListener != null && folderListViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onFolderItemClickListener.onLongClick(v, folderListViewHolder.getAdapterPosition(), mFolderList.get(folderListViewHolder.getAdapterPosition()));
                    }
                    // Returning true consumes the long press even when no listener is set, so the
                    // ordinary click listener does not also fire.
                    return true;
                }
            });
        }
    }

    /**
     * Only Image/Graph and Video kinds can request a thumbnail, and only when a member is set and
     * the version check passes; every other path sets a fixed drawable.
     */
    private void setFileIcon(ImageView imageView, EzSyncFile file) {
        switch (file.getKind()) {
            case Music:
            case Audio:
                imageView.setImageResource(R.drawable.ic_file_type_music);
                break;
            case Image:
            case Graph:
                if (mMember == null) {
                    imageView.setImageResource(R.drawable.ic_file_type_image);
                }
                else {
                    // Whether HelperLogin.getVersion() equals "330" selects which minimum version
                    // string is passed to LoginTool.isValidAdmVersion with HelperLogin.version;
                    // thumbnails are loaded only when that check accepts.
                    boolean supportThumbnailMode = false;
                    if (HelperLogin.getVersion().equalsIgnoreCase("330")) {
                        if (LoginTool.isValidAdmVersion("3.3.0.BD71", HelperLogin.version)) {
                            supportThumbnailMode = true;
                        }
                    }
                    else {
                        if (LoginTool.isValidAdmVersion("3.2.5.r000", HelperLogin.version)) {
                            supportThumbnailMode = true;
                        }
                    }

                    if (supportThumbnailMode) {
                        String displayLink = createDisplayLink(mContext, file, HelperLogin.getHost(mMember), true, isRecycled);
                        // The type icon is the placeholder while loading; DiskCacheStrategy.NONE
                        // keeps thumbnails out of Glide's disk cache, so a later bind fetches
                        // again unless the memory cache still holds the image.
                        GlideApp.with(mContext).load(displayLink).placeholder(R.drawable.ic_file_type_image).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                    }
                    else {
                        imageView.setImageResource(R.drawable.ic_file_type_image);
                    }
                }
                break;
            case Video:
                if (mMember == null) {
                    imageView.setImageResource(R.drawable.ic_file_type_video);
                }
                else {
                    boolean supportThumbnailMode = false;
                    if (HelperLogin.getVersion().equalsIgnoreCase("330")) {
                        if (LoginTool.isValidAdmVersion("3.3.0.BD71", HelperLogin.version)) {
                            supportThumbnailMode = true;
                        }
                    }
                    else {
                        if (LoginTool.isValidAdmVersion("3.2.5.r000", HelperLogin.version)) {
                            supportThumbnailMode = true;
                        }
                    }

                    // Same check and loading as the image branch, with the video icon as
                    // placeholder and fallback.
                    if (supportThumbnailMode) {
                        String displayLink = createDisplayLink(mContext, file, HelperLogin.getHost(mMember), true, isRecycled);
                        GlideApp.with(mContext).load(displayLink).placeholder(R.drawable.ic_file_type_video).fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                    }
                    else {
                        imageView.setImageResource(R.drawable.ic_file_type_video);
                    }
                }
                break;
            case Compress:
                imageView.setImageResource(R.drawable.ic_file_type_compress);
                break;
            default:
                imageView.setImageResource(R.drawable.ic_file_type_other);
                break;
        }
    }

    /**
     * Client id and user come from UtilEzLogin's device info, and the item's uid and version pick
     * the file; waitForGenerating is passed through as wait_for_generating, with wait_timeout
     * fixed at 25.
     */
    private String createDisplayLink(Context context, EzSyncFile item, String host, boolean waitForGenerating, boolean isRecycled) {
        String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
        String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();

        Map<String, Object> params = new HashMap<>();
        params.put("act", "download");
        params.put("client_id", clientId);
        params.put("user", user);
        params.put("recycle_bin", isRecycled);
        params.put("uid", item.getUid());
        params.put("version", item.getVersion());
        params.put("preferred_short_side_length", "le128");
        params.put("wait_for_generating", waitForGenerating);
        params.put("wait_timeout", 25);
        params.put("ignore_system_thumbnailing_schedule", true);

        // The parameters sit in a HashMap, so their order in the query string is not fixed; host
        // must be given without a scheme, because one is prepended below.
        String query = WebUtils.parseToQueryString(params);
        String link = host + "/portal/apis/backupRestore/ezsync.cgi?" + query;

        // The application context must be an AiDataApp, or this cast throws ClassCastException.
        boolean useSSL = ((AiDataApp) context.getApplicationContext()).useSSLConnection;
        if (useSSL)
            link = "https://" + link;
        else
            link = "http://" + link;

        return link;
    }

    /**
     * View lookups happen once per inflated row; onBindViewHolder only changes their content.
     */
    class FolderListViewHolder extends RecyclerView.ViewHolder {
        private final TextView mFileName;
        private final RelativeLayout mFileLayout;
        private final ImageView mFileIcon;
        private final TextView mFileModifyTime;
        private final TextView mFileSize;
        private final CheckBox mCheckBox;

        public FolderListViewHolder(View itemView) {
            super(itemView);
            mFileName = itemView.findViewById(R.id.txt_file_name);
            mFileLayout = itemView.findViewById(R.id.llv_file_data);
            mFileIcon = itemView.findViewById(R.id.img_kind);
            mFileModifyTime = itemView.findViewById(R.id.txt_file_modify_time);
            mFileSize = itemView.findViewById(R.id.txt_file_size);
            mCheckBox = itemView.findViewById(R.id.chk_selected);
        }
    }

}
