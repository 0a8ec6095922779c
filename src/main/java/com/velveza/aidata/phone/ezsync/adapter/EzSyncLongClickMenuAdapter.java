/*
 * Shows a list of menu actions, each given as an R.id action id, with an icon and a label for each
 * id. Each row's position is stored as its view tag at bind time, and the single OnClickListener
 * set on every row in onCreateViewHolder reads it back to report (view, position) to
 * OnItemClickListener. Callers map that position back to an action id through getDataList().
 */
package com.velveza.aidata.phone.ezsync.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velveza.aidata.phone.R;

import java.util.ArrayList;

public class EzSyncLongClickMenuAdapter extends RecyclerView.Adapter<EzSyncLongClickMenuAdapter.ViewHolder> implements View.OnClickListener {
    private ArrayList<Integer> mList;
    private OnItemClickListener mOnItemClickListener = null;

    public EzSyncLongClickMenuAdapter(ArrayList<Integer> list) {
        // Keeps the caller's list reference; later changes to it show up only after a notify call.
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }
    public ArrayList<Integer> getDataList() {
        return mList;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The tag is refreshed on every bind, so a reused row reports its new position, not the
        // one it had before.
        holder.itemView.setTag(position);
        int actionId = mList.get(position);
        switch (actionId) {
            case R.id.action_copy:
                holder.mActionIcon.setImageResource(R.drawable.ic_action_copy);
                holder.mActionName.setText(R.string.actions_copy);
                break;
            case R.id.action_download:
                holder.mActionIcon.setImageResource(R.drawable.ic_action_download_disable);
                holder.mActionName.setText(R.string.actions_download);
                break;
            case R.id.action_mail:
                holder.mActionIcon.setImageResource(R.drawable.icon_sharelink);
                holder.mActionName.setText(R.string.CREATE_SHARE_LINK);
                break;
            case R.id.action_move:
                holder.mActionIcon.setImageResource(R.drawable.ic_action_move);
                holder.mActionName.setText(R.string.actions_move);
                break;
            case R.id.action_rename:
                holder.mActionIcon.setImageResource(R.drawable.ic_action_rename);
                holder.mActionName.setText(R.string.actions_rename);
                break;
            case R.id.action_remove:
                holder.mActionIcon.setImageResource(R.drawable.ic_action_remove);
                holder.mActionName.setText(R.string.actions_remove);
                break;
            case R.id.action_export:
                holder.mActionIcon.setImageResource(R.drawable.icon_ez_export);
                holder.mActionName.setText(R.string.ezsync_export_to);
                break;
            case R.id.action_recycle_restore:
                holder.mActionIcon.setImageResource(R.drawable.recycle_restore);
                holder.mActionName.setText(R.string.RECYCLE_RESTORE);
                break;
            case R.id.action_recycle_empty:
                holder.mActionIcon.setImageResource(R.drawable.recycle_empty);
                holder.mActionName.setText(R.string.RECYCLE_EMPTY);
                break;
        }
    }

    /**
     * Delegates to the base class, so all rows share one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_actions, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The adapter itself listens for clicks on every row; the position comes from the view's
        // tag, not from the holder.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // Only the position is passed, not the action id; the receiver looks the id up in
            // getDataList().
            mOnItemClickListener.onClick(view, (int) view.getTag());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mActionIcon;
        private TextView mActionName;

        private ViewHolder(View actionView) {
            super(actionView);
            mActionIcon = actionView.findViewById(R.id.img_kind);
            mActionName = actionView.findViewById(R.id.txt_file_name);
        }
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }

}
