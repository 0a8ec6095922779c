/*
 * Binds a list of upload tasks to rows and styles each row from its status string: wait, pause,
 * fail or success. A waiting task at position 0 is drawn as the active upload with a progress bar,
 * and waiting tasks further down as queued. The list is supplied and read back by its owner
 * through setTaskList and getTaskList, and the adapter never notifies itself, so the caller must
 * call a notify method after changing it. Taps on a row's remove or status icon go through one
 * shared listener to AccessItemClickEvent with the holder and its current adapter position.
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
import com.velveza.library.asustorfileaccess.database.UploadTaskEntity;

import java.util.List;

public class UploadListAdapter extends RecyclerView.Adapter<UploadListAdapter.AccessItemView> {

    // ============================================================================================
    // Attributes
    // ============================================================================================

    // Objects, Variables
    private Context mContext;
    /**
     * Must be set before the RecyclerView asks for getItemCount or binds rows, since both read it
     * without a null check.
     */
    private List<UploadTaskEntity> mTaskList;
    private AccessItemClickEvent mItemClickEvent;

    //===========================================================================================
    // Constructor
    //===========================================================================================

    public UploadListAdapter(Context context, AccessItemClickEvent itemClickEvent) {
        super();

        mContext = context;
        mItemClickEvent = itemClickEvent;
    }

    // ============================================================================================
    // Set Method
    // ============================================================================================

    public void setTaskList(List<UploadTaskEntity> taskList) {
        // Stores the reference as given; the fragment edits this same list object after
        // getTaskList.
        mTaskList = taskList;
    }

    public List<UploadTaskEntity> getTaskList() {
        return mTaskList;
    }

    // ============================================================================================
    // Override
    // ============================================================================================

    @NonNull
    @Override
    public AccessItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_access, parent, false);

        return new AccessItemView(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AccessItemView holder, int position) {
        // Every branch sets all four visibilities, because recycled holders keep whatever the row
        // they showed before had set.
        UploadTaskEntity task = mTaskList.get(position);

        if(task.getStatus().equals("wait"))
        {
            // The head of the queue is the one being uploaded, so it shows the pause icon and
            // progress; others show the queue icon and the wait text.
            if(position == 0)
            {
                holder.mStatus.setImageResource(R.drawable.ic_content_pause);
                holder.mPercentage.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.mExplain.setVisibility(View.GONE);
            }
            else
            {
                holder.mStatus.setImageResource(R.drawable.ic_content_queue);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mPercentage.setVisibility(View.GONE);
                holder.mExplain.setVisibility(View.VISIBLE);
            }
            holder.mIcon.setImageResource(R.drawable.ic_avator_upload);
            holder.mRemove.setImageResource(R.drawable.ic_content_cancel);
            holder.mExplain.setText(mContext.getString(R.string.access_task_wait));
            holder.mExplain.setTextColor(mContext.getResources().getColor(R.color.color_access_explain_text));
            holder.mStatus.setVisibility(View.VISIBLE);
        }
        else if(task.getStatus().equals("pause"))
        {
            // Paused rows show a play icon and the pause text, with no progress.
            holder.mStatus.setImageResource(R.drawable.ic_content_play);
            holder.mIcon.setImageResource(R.drawable.ic_avator_upload);
            holder.mRemove.setImageResource(R.drawable.ic_content_cancel);
            holder.mExplain.setText(R.string.access_task_pause);
            holder.mExplain.setTextColor(mContext.getResources().getColor(R.color.color_access_explain_text));
            holder.mPercentage.setVisibility(View.GONE);
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mExplain.setVisibility(View.VISIBLE);
            holder.mStatus.setVisibility(View.VISIBLE);
        }
        else if(task.getStatus().equals("fail"))
        {
            // Failed rows use the error icon and error text color, and the restart icon that
            // clickStatusEvent treats as restart.
            holder.mRemove.setImageResource(R.drawable.ic_content_cancel);
            holder.mIcon.setImageResource(R.drawable.ic_avator_error);
            holder.mStatus.setImageResource(R.drawable.ic_content_restart);
            holder.mExplain.setText(R.string.access_task_failed);
            holder.mExplain.setTextColor(mContext.getResources().getColor(R.color.color_access_error_text));
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mPercentage.setVisibility(View.GONE);
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.mExplain.setVisibility(View.VISIBLE);
        }
        else if(task.getStatus().equals("success"))
        {
            // Finished rows show the erase icon and hide the status icon, so they offer only
            // removal.
            holder.mRemove.setImageResource(R.drawable.ic_content_erase);
            holder.mIcon.setImageResource(R.drawable.ic_avator_done);
            holder.mExplain.setText(mContext.getString(R.string.access_task_success));
            holder.mExplain.setTextColor(mContext.getResources().getColor(R.color.color_access_explain_text));
            holder.mStatus.setVisibility(View.GONE);
            holder.mProgressBar.setVisibility(View.GONE);
            holder.mPercentage.setVisibility(View.GONE);
            holder.mExplain.setVisibility(View.VISIBLE);
        }

        // file name
        holder.mFileName.setText(task.getFileName());

        // set remove button
        holder.mRemove.setTag(holder);
        // Tags are set on every bind so the shared listener can find the holder that currently
        // owns the view.
        holder.mStatus.setTag(holder);
        holder.mRemove.setOnClickListener(clickListener);
        // The same listener instance serves every row.
        holder.mStatus.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return mTaskList.size();
    }

    // ============================================================================================
    // Listener of ItemView UI
    // ============================================================================================

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position after insertions or removals, or
            // -1 when the holder is unbound, which the fragment checks.
            AccessItemView holder = (AccessItemView) view.getTag();
            if (view.getId() == R.id.item_access_remove) {
                mItemClickEvent.clickRemoveEvent(holder, holder.getAdapterPosition());
            }
            else if(view.getId() == R.id.item_access_status) {
                mItemClickEvent.clickStatusEvent(holder, holder.getAdapterPosition());
            }
        }
    };

    // ============================================================================================
    // Inner Classes
    // ============================================================================================

    /**
     * The listener interface for received Access Item View events.
     */
    interface AccessItemClickEvent {

        /**
         * click the Remove Button.
         *
         * @param view the view
         */
        void clickRemoveEvent(AccessItemView view, int position);

        /**
         * click the Status Button.
         *
         * @param view the view
         */
        void clickStatusEvent(AccessItemView view, int position);
    }

    /**
     * the Access ItemView
     */
    class AccessItemView extends RecyclerView.ViewHolder {

        // Widget GUI
        TextView mFileName;
        TextView mPercentage;
        TextView mExplain;
        ProgressBar mProgressBar;
        ImageView mIcon;
        ImageView mRemove;
        ImageView mStatus;

        /**
         * Instantiates a new access view.
         *
         * @param view the view
         */
        AccessItemView(View view) {
            super(view);

            findView(view);
        }

        /**
         * Find view.
         *
         * @param view the view
         */
        private void findView(View view) {
            mFileName = (TextView)view.findViewById(R.id.item_access_name);
            mPercentage = (TextView)view.findViewById(R.id.item_access_percentage);
            mExplain = (TextView)view.findViewById(R.id.item_access_explain_text);
            mProgressBar = (ProgressBar)view.findViewById(R.id.item_access_progress);
            mIcon = (ImageView)view.findViewById(R.id.item_access_image);
            mRemove = (ImageView)view.findViewById(R.id.item_access_remove);
            mStatus = (ImageView)view.findViewById(R.id.item_access_status);

            // Max 100 matches the percentage scale used by the fragment; progress starts at 0 for
            // a new holder.
            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }
    }
}
