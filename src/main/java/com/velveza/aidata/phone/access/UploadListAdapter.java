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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_access, parent, false);

        return new AccessItemView(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AccessItemView holde, int position) {
        UploadTaskEntity task = mTaskList.get(position);

        if(task.getStatus().equals("wait"))
        {
            if(position == 0)
            {
                holde.mStatus.setImageResource(R.drawable.ic_content_pause);
                holde.mPercentage.setVisibility(View.VISIBLE);
                holde.mProgressBar.setVisibility(View.VISIBLE);
                holde.mExplain.setVisibility(View.GONE);
            }
            else
            {
                holde.mStatus.setImageResource(R.drawable.ic_content_queue);
                holde.mProgressBar.setVisibility(View.GONE);
                holde.mPercentage.setVisibility(View.GONE);
                holde.mExplain.setVisibility(View.VISIBLE);
            }
            holde.mIcon.setImageResource(R.drawable.ic_avator_upload);
            holde.mRemove.setImageResource(R.drawable.ic_content_cancel);
            holde.mExplain.setText(mContext.getString(R.string.access_task_wait));
            holde.mExplain.setTextColor(mContext.getResources().getColor(R.color.color_access_explain_text));
            holde.mStatus.setVisibility(View.VISIBLE);
        }
        else if(task.getStatus().equals("pause"))
        {
            holde.mStatus.setImageResource(R.drawable.ic_content_play);
            holde.mIcon.setImageResource(R.drawable.ic_avator_upload);
            holde.mRemove.setImageResource(R.drawable.ic_content_cancel);
            holde.mExplain.setText(R.string.access_task_pause);
            holde.mExplain.setTextColor(mContext.getResources().getColor(R.color.color_access_explain_text));
            holde.mPercentage.setVisibility(View.GONE);
            holde.mProgressBar.setVisibility(View.GONE);
            holde.mExplain.setVisibility(View.VISIBLE);
            holde.mStatus.setVisibility(View.VISIBLE);
        }
        else if(task.getStatus().equals("fail"))
        {
            holde.mRemove.setImageResource(R.drawable.ic_content_cancel);
            holde.mIcon.setImageResource(R.drawable.ic_avator_error);
            holde.mStatus.setImageResource(R.drawable.ic_content_restart);
            holde.mExplain.setText(R.string.access_task_failed);
            holde.mExplain.setTextColor(mContext.getResources().getColor(R.color.color_access_error_text));
            holde.mProgressBar.setVisibility(View.GONE);
            holde.mPercentage.setVisibility(View.GONE);
            holde.mStatus.setVisibility(View.VISIBLE);
            holde.mExplain.setVisibility(View.VISIBLE);
        }
        else if(task.getStatus().equals("success"))
        {
            holde.mRemove.setImageResource(R.drawable.ic_content_erase);
            holde.mIcon.setImageResource(R.drawable.ic_avator_done);
            holde.mExplain.setText(mContext.getString(R.string.access_task_success));
            holde.mExplain.setTextColor(mContext.getResources().getColor(R.color.color_access_explain_text));
            holde.mStatus.setVisibility(View.GONE);
            holde.mProgressBar.setVisibility(View.GONE);
            holde.mPercentage.setVisibility(View.GONE);
            holde.mExplain.setVisibility(View.VISIBLE);
        }

        // file name
        holde.mFileName.setText(task.getFileName());

        // set remove button
        holde.mRemove.setTag(holde);
        holde.mStatus.setTag(holde);
        holde.mRemove.setOnClickListener(clickListener);
        holde.mStatus.setOnClickListener(clickListener);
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

            mProgressBar.setMax(100);
            mProgressBar.setProgress(0);
        }
    }
}
