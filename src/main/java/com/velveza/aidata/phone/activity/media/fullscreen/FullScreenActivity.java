package com.velveza.aidata.phone.activity.media.fullscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.BaseActivity;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.ezsync.Utilities.UtilEzLogin;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.cgi.FileExplorerCgiService;
import com.velveza.aidata.phone.utility.helper.HelperLogin;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FullScreenActivity extends BaseActivity {

    private ViewPager mPager;
    private PhotoViewPagerAdapter mAdapter;
    private ArrayList<FileData> mList;
    private Member mMember;
    private boolean mIsRecycled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        mMember = (Member) getIntent().getSerializableExtra("member");
        mIsRecycled = getIntent().getBooleanExtra("is_recycled", false);

        // the folder's images and videos, and the tapped one's index among them
        mList = (ArrayList<FileData>) getIntent().getSerializableExtra("file_list");
        int current = getIntent().getIntExtra("position", 0);

        mAdapter = new PhotoViewPagerAdapter(this, mMember, new PhotoViewPagerAdapter.OnImageClickListener() {
            @Override
            public void onClick() {
                if (actionBar.isShowing()) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        }, new PhotoViewPagerAdapter.CheckThumbnailStatusListener() {
            @Override
            public void check(int position, FileData fileData) {
                checkThumbnail(fileData);
            }
        });
        mAdapter.setRecycled(mIsRecycled);
        mAdapter.setList(mList);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setTitle(mList.get(position).getName());
            }
        });
        mPager.setCurrentItem(current, false);
        actionBar.setTitle(mList.get(current).getName());
    }

    /** Opens the pager over the images and videos among files, at the tapped one. */
    public static Intent intentFor(Context context, Member member, List<? extends FileData> files, FileData tapped) {
        ArrayList<FileData> media = new ArrayList<FileData>();
        for (FileData f : files) {
            if (f.getKind().equals(EnumFile.Kind.Image) || f.getKind().equals(EnumFile.Kind.Video)) {
                media.add(f);
            }
        }
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra("member", member);
        intent.putExtra("file_list", media);
        intent.putExtra("position", media.indexOf(tapped));
        return intent;
    }

    public int getCurrentPosition() {
        return mPager.getCurrentItem();
    }

    // asks the NAS again, waiting while it makes the thumbnail: transcoding (1) meanwhile, then ready (0) or error (2)
    private void checkThumbnail(final FileData fileData) {
        setThumbnailStatus(fileData, 1);
        String host = (((AiDataApp) getApplicationContext()).useSSLConnection ? "https://" : "http://") + HelperLogin.getHost(mMember);
        FileExplorerCgiService service = RetrofitFactory.createRetrofit(host, FileExplorerCgiService.class);
        Call<ResponseBody> call;
        if (fileData instanceof EzSyncFile) {
            EzSyncFile file = (EzSyncFile) fileData;
            call = service.getThumbnail(FileExplorerCgiService.DOWNLOAD, UtilEzLogin.getInstance().mDeviceInfo.getClientID(),
                    UtilEzLogin.getInstance().mDeviceInfo.getUser(), file.getUid(), file.getVersion(), mIsRecycled,
                    FileExplorerCgiService.THUMBNAIL_M, true, 25, true);
        } else {
            call = service.getThumbnail(FileExplorerCgiService.THUMBNAIL, mMember.getSid(), fileData.getId(),
                    FileExplorerCgiService.THUMBNAIL_M, true, true);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    response.body().close();
                }
                setThumbnailStatus(fileData, response.isSuccessful() ? 0 : 2);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setThumbnailStatus(fileData, 2);
            }
        });
    }

    private void setThumbnailStatus(final FileData fileData, final int status) {
        mPager.post(new Runnable() {
            @Override
            public void run() {
                fileData.setThumbnailStatus(status);
                if (!isFinishing()) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
