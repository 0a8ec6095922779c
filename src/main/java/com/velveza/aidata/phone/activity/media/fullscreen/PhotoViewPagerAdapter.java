/*
 * Supplies the full-screen photo pages for a ViewPager, one inflated page per FileData in the list
 * given to setList. For each page, instantiateItem builds two URLs on the member's host. The first
 * is a sized display URL loaded with Glide; the second is a download URL, stored back on the item
 * and used to open videos in an external player. EzSyncFile items use the ezsync.cgi endpoint with
 * the device's client id and user, and all other items use download.cgi. Load failures flag the
 * item and report its position to CheckThumbnailStatusListener; getItemPosition then lets the
 * current page alone be rebuilt after the thumbnail status changes.
 */
package com.velveza.aidata.phone.activity.media.fullscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import biz.miretra.webtools.WebUtils;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.ezsync.Utilities.UtilEzLogin;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.utility.GlideApp;
import com.velveza.aidata.phone.utility.Utility;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.helper.HelperDialog;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.library.login.LoginTool;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotoViewPagerAdapter extends PagerAdapter {

    public static final String TAG = PhotoViewPagerAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<FileData> mList;
    private OnImageClickListener mImageClickListener;
    private CheckThumbnailStatusListener mCheckThumbnailStatusListener;

    private Member mMember;
    /**
     * Sent as the recycle_bin parameter in both EzSync links, so it only affects pages built after
     * setRecycled is called.
     */
    private boolean isRecycled = false;

    public interface OnImageClickListener{
        void onClick();
    }

    public interface CheckThumbnailStatusListener{
        void check(int position, FileData fileData);
    }

    /**
     * Package-private, so only classes in this package create the adapter; getItemPosition also
     * expects context to be a FullScreenActivity.
     */
    PhotoViewPagerAdapter(Context context, Member member, OnImageClickListener listener, CheckThumbnailStatusListener checkThumbnailStatusListener) {
        mContext = context;
        mMember = member;
        mImageClickListener = listener;
        mCheckThumbnailStatusListener = checkThumbnailStatusListener;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list, and the download links
     * written into its items, are shared with the caller.
     */
    public void setList(ArrayList<FileData> mList) {
        this.mList = mList;

        notifyDataSetChanged();
    }

    public void setRecycled(boolean recycled) {
        isRecycled = recycled;
    }

    private FileData getFileData(int position){
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    /**
     * An empty list makes every page POSITION_NONE so all are dropped. Otherwise only the page
     * whose tag (set in instantiateItem) equals the activity's current position is POSITION_NONE,
     * so notifyDataSetChanged rebuilds just that page, and neighbours stay as they are.
     */
    @Override
    public int getItemPosition(Object object) {
        if( mList != null && mList.size() == 0 ) return POSITION_NONE;
        View view = (View) object;
        int pos = ((FullScreenActivity) mContext).getCurrentPosition();
        return (pos == ((int) view.getTag())) ? POSITION_NONE : POSITION_UNCHANGED;
    }

    /**
     * The thumbnail URL for a page; isWaitingForGenerating becomes the wait_for_generating
     * parameter wherever that parameter is sent.
     */
    private String createDisplayLink(FileData fileData, String host, boolean isWaitingForGenerating) {
        String displayLink = "";
        Map data = new HashMap();

        if (fileData instanceof EzSyncFile) {
            // EzSync links identify the device through the client id and user held by the
            // UtilEzLogin singleton, not through the member's sid.
            String client_id = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
            String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();

            data.put("act", "download");
            data.put("client_id", client_id);
            data.put("user", user);
            data.put("uid", ((EzSyncFile)fileData).getUid());
            data.put("version", ((EzSyncFile)fileData).getVersion());
            data.put("recycle_bin", isRecycled);
            // only request a sized thumbnail from ADM versions that support it
            boolean isBD71Adm = false;
            // The required minimum server version depends on whether HelperLogin reports "330":
            // that case checks against "3.3.0.BD71", and every other case checks against
            // "3.2.5.r000".
            if(HelperLogin.getVersion().equalsIgnoreCase("330")){
                isBD71Adm = LoginTool.isValidAdmVersion("3.3.0.BD71", HelperLogin.version);
            }else{
                isBD71Adm = LoginTool.isValidAdmVersion("3.2.5.r000", HelperLogin.version);
            }

            if(isBD71Adm){
                data.put("preferred_short_side_length", "le512");
                data.put("wait_for_generating", isWaitingForGenerating);
            }

            String params = WebUtils.parseToQueryString(data);
            displayLink = host + "/portal/apis/backupRestore/ezsync.cgi?" + params;
            // The scheme for display links comes from the app-wide useSSLConnection flag; the
            // non-EzSync download link instead reads the member's SSL-only setting.
            displayLink =  ((AiDataApp)this.mContext.getApplicationContext()).useSSLConnection? "https://" + displayLink : "http://" + displayLink;
        } else {
            data.put("act", "thumbnail");
            data.put("sid", mMember.getSid());
            // The file id is URL-encoded before going into the parameter map that
            // parseToQueryString turns into the query string.
            data.put("path", Utility.urlEncoder(fileData.getId()));
            data.put("preferred_short_side_length", "le512");
            data.put("wait_for_generating", isWaitingForGenerating);
            String params = WebUtils.parseToQueryString(data);

            displayLink = host + "/portal/apis/fileExplorer/download.cgi?" + params;
            displayLink =  ((AiDataApp)this.mContext.getApplicationContext()).useSSLConnection? "https://" + displayLink : "http://" + displayLink;
        }

        return displayLink;
    }

    /**
     * The full-file URL. It differs from the display link in that it has no size or wait
     * parameters, and for non-EzSync files it carries the download parameters from
     * ParamAiDataFiles plus a mod_cntype value.
     */
    private String createDownloadLink(FileData fileData, String host) {
        String downloadLink = "";
        Map data = new HashMap();

        if (fileData instanceof EzSyncFile) {
            String client_id = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
            String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();

            data.put("act", "download");
            data.put("client_id", client_id);
            data.put("user", user);
            data.put("uid", ((EzSyncFile)fileData).getUid());
            data.put("recycle_bin", isRecycled);
            data.put("version", ((EzSyncFile)fileData).getVersion());

            String params = WebUtils.parseToQueryString(data);
            downloadLink = host + "/portal/apis/backupRestore/ezsync.cgi?" + params;

            downloadLink =  ((AiDataApp)this.mContext.getApplicationContext()).useSSLConnection? "https://" + downloadLink : "http://" + downloadLink;
        } else {
            downloadLink = host + "/portal/apis/fileExplorer/download.cgi?" + ParamAiDataFiles.getDownload(mMember, fileData.getId(), fileData.getName(), 1);
            // Music and Video files get mod_cntype=2, and every other kind gets mod_cntype=1.
            switch (fileData.getKind()) {
                case Music:
                case Video:
                    downloadLink += "&mod_cntype=2";
                    break;
                default:
                    downloadLink += "&mod_cntype=1";
            }

            // Only the exact text "true", in any letter case, selects https here; any other value
            // gives http.
            downloadLink = mMember.getSSLOnly().equalsIgnoreCase("true") ? "https://" + downloadLink : "http://" + downloadLink;
        }

        return downloadLink;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final FileData item = mList.get(position);

        final String host = HelperLogin.getHost(mMember);
        // Pages are always built with isWaitingForGenerating false.
        String link = createDisplayLink(item, host, false);
        final String downloadLink = createDownloadLink(item, host);
        // The download link is written back onto the list item so other code holding the same
        // FileData can read it.
        mList.get(position).setDownloadLink(downloadLink);

        // Inflated with no parent because the pager adds the view itself at the end of this
        // method.
        View viewLayout = LayoutInflater.from(mContext).inflate(R.layout.image_fullscreen_new, null);

        // Content is only set up when the item has a usable identifier; otherwise an empty layout
        // is still tagged and added so the page count stays aligned.
        if( (item instanceof EzSyncFile && ((EzSyncFile) item).getUid() != null) || item.getId() != null ) {
            //Set the ImageView
            final PhotoView fullscreenImage = (PhotoView) viewLayout.findViewById(R.id.pager_item_image);

            boolean isVideo = false;
            if(item.getKind() != null) {
                isVideo = item.getKind().equals(EnumFile.Kind.Video);
            }

            fullscreenImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mImageClickListener.onClick();
                }
            });

            // Zoom starts off and is only turned on in onResourceReady, once a non-video image has
            // loaded.
            fullscreenImage.setZoomable(false);

            // Status 0 loads the display URL. Status 1 shows an animated GIF resource and status 2
            // a static resource, each picked for video or image. Any other value leaves the image
            // empty.
            switch (item.getThumbnailStatus()){
                case 0:
                    final boolean finalIsVideo = isVideo;
                    GlideApp.with(mContext).clear(fullscreenImage);
                    GlideApp.with(mContext).load(link).fitCenter()
                            .placeholder(isVideo? R.drawable.video_loading : R.drawable.image_loading)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    Log.e(TAG, "load image failed. " + item.getName());
                                    // Flags the item and passes its position so the listener can
                                    // check the thumbnail status again; returning false leaves
                                    // Glide's own failure handling in place.
                                    item.setNeedCheckThumbnail(true);
                                    mCheckThumbnailStatusListener.check(position, item);

                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                    Log.i(TAG, "load image success. " + item.getName());
                                    if(!finalIsVideo)
                                        fullscreenImage.setZoomable(true);

                                    // A successful load resets the status to 0 and clears the
                                    // check flag, so this page is not re-checked.
                                    item.setThumbnailStatus(0);
                                    item.setNeedCheckThumbnail(false);

                                    return false;
                                }
                            })
                            .into(fullscreenImage);
                    break;

                case 1:
                    GlideApp.with(mContext).clear(fullscreenImage);
                    GlideApp.with(mContext).asGif().load(isVideo ? R.drawable.video_loading_transcode : R.drawable.image_loading_transcode)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(fullscreenImage);
                    break;

                case 2:
                    GlideApp.with(mContext).clear(fullscreenImage);
                    GlideApp.with(mContext).load(isVideo ? R.drawable.video_loading_error : R.drawable.image_loading_error)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(fullscreenImage);
                    break;

                default:
                    break;
            }

            ImageView icon_video = (ImageView) viewLayout.findViewById(R.id.icon_video);
            if( isVideo ){
                icon_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(downloadLink), "video/*");
                        intent.putExtra(Intent.EXTRA_TITLE, item.getName());
                        intent.putExtra("title", item.getName());

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        if ( intent.resolveActivity(mContext.getPackageManager()) != null) {
                            mContext.startActivity(intent);
                        } else {
                            AlertDialog.Builder builder = HelperDialog.getSimpleDialog(mContext, mContext.getString(R.string.warn), mContext.getString(R.string.No_Activity_found_to_handle_Intent));
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                });
                icon_video.setVisibility(View.VISIBLE);
                // Zoom is turned off again for videos here; onResourceReady also skips enabling it
                // when finalIsVideo is true.
                fullscreenImage.setZoomable(false);
            }
            else{
                icon_video.setVisibility(View.GONE);
            }
        }

        // The position tag is what getItemPosition compares against the activity's current
        // position.
        viewLayout.setTag(position);
        container.addView(viewLayout);

        return viewLayout;
    }
}
