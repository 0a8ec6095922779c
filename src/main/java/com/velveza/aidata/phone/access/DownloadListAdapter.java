/*
 * Binds download task records to list rows, choosing icons, text and visible views by the task's
 * status string. "wait", "pause" and "fail" have their own branches, and any other status is drawn
 * as finished. A waiting task shows progress only at position 0, matching DownloadFragment's rule
 * that the first row is the active transfer. Both clickable icons in a row share one listener.
 * That listener finds the row's holder through the view tag and passes it with its adapter
 * position to the AccessItemClickEvent given at construction.
 */
package com.velveza.aidata.phone.access;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velveza.aidata.phone.R;
import com.velveza.library.asustorfileaccess.database.DownloadTaskEntity;

import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.AccessItemView> {
    private AccessItemClickEvent mItemClickEvent;
    private Context mContext;
    /**
     * Set only through setTaskList. getTaskList hands out the same reference, so edits made by the
     * caller change what this adapter shows.
     */
    private List<DownloadTaskEntity> mTaskList;

    public DownloadListAdapter(Context context, AccessItemClickEvent event) {
        mContext = context;
        mItemClickEvent = event;
    }

    public void setTaskList(List<DownloadTaskEntity> taskList) {
        mTaskList = taskList;
    }

    public List<DownloadTaskEntity> getTaskList() {
        return mTaskList;
    }

    @NonNull
    @Override
    public AccessItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_access, parent, false);
        return new AccessItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AccessItemView holder, int position) {
        // Every branch sets each visibility explicitly, because holders are recycled and would
        // otherwise keep views left visible by a task of another status.
        DownloadTaskEntity task = mTaskList.get(position);
        if (task.getStatus().equals("wait")) {
            if (position == 0) {
                // A waiting task in row 0 is the one being downloaded, so it shows its percentage
                // and a pause icon; lower waiting rows show the queued icon and the waiting text.
                int progress = getPercent(task);
                String percent = progress + "%";
                holder.mPercentage.setText(percent);
                holder.mProgressBar.setProgress(progress);
                holder.mStatus.setImageResource(R.drawable.ic_content_pause);
                holder.mPercentage.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.mExplain.setVisibility(View.GONE);
            } else {
                holder.mStatus.setImageResource(R.drawable.ic_content_queue);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mPercentage.setVisibility(View.GONE);
                holder.mExplain.setVisibility(View.VISIBLE);
            }
            holder.mIcon.setImageResource(R.drawable.ic_avator_download);
            holder.mRemove.setImageResource(R.drawable.ic_content_cancel);
            holder.mExplain.setText(mContext.getString(R.string.access_task_wait));
            holder.mExplain.setTextColor(mContext.getResources().getColor(R.color.color_access_explain_text));
            holder.mStatus.setVisibility(View.VISIBLE);
        } else if (task.getStatus().equals("pause")) {
            int progress = getPercent(task);
            String percent = progress + "%";
            holder.mProgressBar.setProgress(progress);
            holder.mPercentage.setText(percent);
            holder.mStatus.setImageResource(R.drawable.ic_content_play);
            holder.mIcon.setImageResource(R.drawable.ic_avator_download);
            holder.mRemove.setImageResource(R.drawable.ic_content_cancel);
            holder.mExplain.setTextColor(mContext.getResources().getColor(R.color.color_access_explain_text));
            holder.mPercentage.setVisibility(View.VISIBLE);
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.mExplain.setVisibility(View.GONE);
            holder.mStatus.setVisibility(View.VISIBLE);
        } else if (task.getStatus().equals("fail")) {
            holder.mRemove.setImageResource(R.drawable.ic_content_cancel);
            holder.mIcon.setImageResource(R.drawable.ic_avator_error);
            holder.mStatus.setImageResource(R.drawable.ic_content_restart);
            holder.mExplain.setText(R.string.access_task_failed);
            holder.mExplain.setTextColor(mContext.getResources().getColor(R.color.color_access_error_text));
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mPercentage.setVisibility(View.GONE);
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.mExplain.setVisibility(View.VISIBLE);
        } else {
            holder.mRemove.setImageResource(R.drawable.ic_content_erase);
            holder.mIcon.setImageResource(R.drawable.ic_avator_done);
            holder.mExplain.setText(mContext.getString(R.string.access_task_success));
            holder.mExplain.setTextColor(mContext.getResources().getColor(R.color.color_access_explain_text));
            holder.mStatus.setVisibility(View.GONE);
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mPercentage.setVisibility(View.GONE);
            holder.mExplain.setVisibility(View.VISIBLE);
        }
        holder.mFileName.setText(task.getFileName());
        // Tagging both icons with the holder lets the shared clickListener recover the row without
        // a separate listener per holder.
        holder.mRemove.setTag(holder);
        holder.mStatus.setTag(holder);
        holder.mRemove.setOnClickListener(clickListener);
        holder.mStatus.setOnClickListener(clickListener);
    }

    /**
     * Same calculation as DownloadFragment's onStart: downloaded length divided by file size,
     * times 100, truncated toward zero, so 999 of 1000 gives 99, not 100.
     */
    private int getPercent(DownloadTaskEntity task) {
        long downloadLength = Long.valueOf(task.getDownloadLength());
        long totalLength = Long.valueOf(task.getFileSize());
        return (int) (((double) downloadLength / totalLength) * 100);
    }

    @Override
    public int getItemCount() {
        return mTaskList.size();
    }

    /**
     * Callbacks for the two clickable icons. The position passed is getAdapterPosition(), which
     * can be -1 (RecyclerView.NO_POSITION) while the row is not bound, so receivers have to check
     * it.
     */
    interface AccessItemClickEvent {
        void clickRemoveEvent(AccessItemView itemView, int position);

        void clickStatusEvent(AccessItemView itemView, int position);
    }

    /**
     * Holds one row's views; the progress bar starts at 0 out of 100 so callers can set whole
     * percentages directly.
     */
    class AccessItemView extends RecyclerView.ViewHolder {
        TextView mFileName;
        TextView mPercentage;
        TextView mExplain;
        ProgressBar mProgressBar;
        ImageView mIcon;
        ImageView mRemove;
        ImageView mStatus;

        AccessItemView(View view) {
            super(view);
            mFileName = (TextView) view.findViewById(R.id.item_access_name);
            mPercentage = (TextView) view.findViewById(R.id.item_access_percentage);
            mExplain = (TextView) view.findViewById(R.id.item_access_explain_text);
            mProgressBar = (ProgressBar) view.findViewById(R.id.item_access_progress);
            mIcon = (ImageView) view.findViewById(R.id.item_access_image);
            mRemove = (ImageView) view.findViewById(R.id.item_access_remove);
            mStatus = (ImageView) view.findViewById(R.id.item_access_status);
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }
    }

    /**
     * One listener serves every row and tells the remove icon from the status icon by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //View tag 綁定
            AccessItemView itemView = (AccessItemView) v.getTag();
            if (v.getId() == R.id.item_access_remove) {
                mItemClickEvent.clickRemoveEvent(itemView, itemView.getAdapterPosition());
            } else if (v.getId() == R.id.item_access_status) {
                mItemClickEvent.clickStatusEvent(itemView, itemView.getAdapterPosition());
            }
        }
    };
}
