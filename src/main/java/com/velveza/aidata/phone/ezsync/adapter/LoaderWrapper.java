/*
 * Wraps an item adapter and adds one footer row after its items, holding a ProgressBar that is
 * shown or collapsed by setFooterLoadingStatus. Because the footer is always last, item positions
 * pass through unchanged: position n of the wrapper is position n of the wrapped adapter.
 * setFolderList, selectAll and setupEditMode forward to the wrapped adapter and then refresh the
 * wrapper, which is the adapter the RecyclerView observes.
 */
package com.velveza.aidata.phone.ezsync.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;

import java.util.ArrayList;

/**
 * Wrapper class of RecyclerView.Adapter which shows ProgressBar at
 * bottom of RecyclerView when data is loading.
 *
 */

public class LoaderWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder matches only TYPE_FOOTER; every other type, including TYPE_ITEM, goes to
     * the wrapped adapter.
     */
    private final int TYPE_FOOTER = 1;
    private final int TYPE_ITEM = 2;
    /**
     * Values for setFooterLoadingStatus; any other value leaves the footer's visibility as it was
     * last bound.
     */
    public static final int LOADING = 1;
    public static final int LOADING_COMPLETE = 2;
    private RecyclerView.Adapter mItemAdapter;
    /**
     * Starts as LOADING_COMPLETE, so the footer is collapsed until loading is reported.
     */
    private int mLoadingStatus = LOADING_COMPLETE;

    public LoaderWrapper(RecyclerView.Adapter itemAdapter) {
        mItemAdapter = itemAdapter;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer: with 3 items getItemCount() is 4, so position 3 is
        // TYPE_FOOTER and positions 0 to 2 are items; with no items, position 0 is the footer.
        if(position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * These casts require the wrapped adapter to be an EzSyncFileListAdapter; any other adapter
     * throws ClassCastException.
     */
    public void setFolderList(@NonNull ArrayList<EzSyncFile> folderList) {
        ((EzSyncFileListAdapter)mItemAdapter).setFolderList(folderList);
        notifyDataSetChanged();
    }

    public void selectAll(boolean checked) {
        ((EzSyncFileListAdapter)mItemAdapter).selectAll(checked);
        notifyDataSetChanged();
    }

    public void setupEditMode(boolean isEditMode, boolean isSingleMode) {
        ((EzSyncFileListAdapter)mItemAdapter).setupEditMode(isEditMode, isSingleMode);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch(viewType) {
            case TYPE_FOOTER:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer_update, parent, false);
                holder = new FooterViewHolder(view);
                break;
            default:
                holder = mItemAdapter.onCreateViewHolder(parent, viewType);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            switch (mLoadingStatus) {
                case LOADING:
                    footerViewHolder.itemView.setVisibility(View.VISIBLE);
                    footerViewHolder.mFooterProgress.setVisibility(View.VISIBLE);
                    break;
                case LOADING_COMPLETE:
                    // The footer stays in the count, but its view is GONE, so it takes up no
                    // space.
                    footerViewHolder.itemView.setVisibility(View.GONE);
                    footerViewHolder.mFooterProgress.setVisibility(View.GONE);
                    break;
            }
        } else {
            mItemAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the wrapped count, for the footer.
        return mItemAdapter.getItemCount() + 1;
    }

    public void setFooterLoadingStatus(int status) {
        mLoadingStatus = status;
        // Refreshes every row so the footer is rebound with the new status.
        notifyDataSetChanged();
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar mFooterProgress;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mFooterProgress = itemView.findViewById(R.id.footer_progress);
        }
    }
}
