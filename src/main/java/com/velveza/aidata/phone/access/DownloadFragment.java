/*
 * Lists the download tasks kept by the DownloadHelper singleton and lets the user pause, resume,
 * retry or remove them. The row at adapter position 0 is treated as the active task: progress
 * callbacks redraw only that row, and pausing, resuming and stopping apply only to it. Row clicks
 * come from DownloadListAdapter through clickEvent into removeItem and changeItemStatus. Those
 * methods change the adapter's list in place and mirror each change in DownloadHelper. The menu
 * shows retry only when failed tasks exist and clear only when successful ones exist, and
 * invalidateOptionsMenu makes onPrepareOptionsMenu re-check those counts.
 */
package com.velveza.aidata.phone.access;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.velveza.aidata.phone.R;
import com.velveza.library.asustorfileaccess.DownloadHelper;
import com.velveza.library.asustorfileaccess.database.DownloadTaskEntity;

import java.util.List;

public class DownloadFragment extends Fragment {
    private DownloadListAdapter mAccessListAdapter;
    private RecyclerView mRecyclerView;
    private MenuItem mClearMenu;
    private MenuItem mRetryMenu;
    /**
     * Registered in onResume and removed in onPause, so these callbacks reach the fragment only
     * while it is in the foreground.
     */
    private DownloadHelper.OnDownloadingListener downloadingListener = new DownloadHelper.OnDownloadingListener() {
        @Override
        public void onDownloading(int percentage) {
            updateProgress(percentage);
        }

        @Override
        public void onStart(DownloadTaskEntity taskEntity) {
            // The starting percentage is downloaded length over file size, times 100, truncated:
            // 250 of 1000 gives 25. A zero file size makes the double division NaN or Infinity,
            // which the int cast turns into 0 or Integer.MAX_VALUE.
            long downloadLength = Long.valueOf(taskEntity.getDownloadLength());
            long totalLength = Long.valueOf(taskEntity.getFileSize());
            int percentage = (int) (((double) downloadLength / totalLength) * 100);
            updateProgress(percentage);
        }

        @Override
        public void onSuccess(DownloadTaskEntity taskEntity) {
            // Finished and failed tasks are reloaded from DownloadHelper, so their rows are
            // redrawn with the new status.
            changeDataSet();
        }

        @Override
        public void onError(DownloadTaskEntity taskEntity, int error) {
            changeDataSet();
        }

        @Override
        public void onLogout() {
            // getActivity() is null once the fragment is detached, and then the logout callback
            // does nothing.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    };

    private DownloadListAdapter.AccessItemClickEvent clickEvent
            = new DownloadListAdapter.AccessItemClickEvent() {
        @Override
        public void clickRemoveEvent(DownloadListAdapter.AccessItemView itemView, int position) {
            removeItem(position);
        }

        @Override
        public void clickStatusEvent(DownloadListAdapter.AccessItemView itemView, int position) {
            changeItemStatus(itemView, position);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // invoked.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_access, container, false);
        findView(view);
        setView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // changeDataSet dereferences mAccessListAdapter, which onCreateView has already created
        // through setView.
        changeDataSet();
        DownloadHelper.getInstance().registerDownloadingListener(downloadingListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        DownloadHelper.getInstance().unregisterDownloadingListener(downloadingListener);
    }

    private void findView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.access_recyclerview);
    }

    private void setView() {
        if (getActivity() != null) {
            setRecyclerView();
            setListAdapter();
        }
    }

    private void setListAdapter() {
        if (getActivity() != null) {
            mAccessListAdapter = new DownloadListAdapter(getActivity(), clickEvent);
            mRecyclerView.setAdapter(mAccessListAdapter);
        }
    }

    private void setRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
    }

    /**
     * Position -1, which the adapter reports when the clicked row has no adapter position, is
     * ignored.
     */
    private void removeItem(int position) {
        if (getActivity() != null && position >= 0) {
            List<DownloadTaskEntity> downloadTaskEntities = mAccessListAdapter.getTaskList();
            boolean isDownloading = DownloadHelper.getInstance().getDownloadStatus();
            // The running transfer belongs to row 0, so it is stopped before that task's record is
            // removed.
            if (isDownloading && position == 0) {
                DownloadHelper.getInstance().stopDownload();
            }
            DownloadHelper.getInstance().removeTask(getActivity().getApplicationContext(), downloadTaskEntities.get(position));
            // This is the adapter's own list instance, so removing here and calling
            // notifyItemRemoved updates the view; setTaskList just stores the same reference
            // again.
            downloadTaskEntities.remove(position);
            mAccessListAdapter.setTaskList(downloadTaskEntities);
            mAccessListAdapter.notifyItemRemoved(position);
            // When the head row was removed and tasks remain, a transfer that was running
            // continues with the next task. Otherwise a waiting new head is switched to "pause" in
            // the store and in the list, and its row is redrawn by hand with the play icon and
            // progress views.
            if (position == 0 && downloadTaskEntities.size() > 0) {
                if (isDownloading) {
                    DownloadHelper.getInstance().startDownload(getActivity().getApplicationContext());
                } else {
                    DownloadListAdapter.AccessItemView view = getFirstItemView();
                    // getFirstItemView returns null when row 0 has no bound holder, and in that
                    // case the new head keeps its "wait" status.
                    if (view != null && downloadTaskEntities.get(0).getStatus().equals("wait")) {
                        DownloadHelper.getInstance().updateTaskStatus(getActivity().getApplicationContext(), downloadTaskEntities.get(0), "pause");
                        downloadTaskEntities.get(0).setStatus("pause");
                        mAccessListAdapter.setTaskList(downloadTaskEntities);
                        view.mStatus.setImageResource(R.drawable.ic_content_play);
                        view.mExplain.setTextColor(getResources().getColor(R.color.color_access_explain_text));
                        view.mProgressBar.setVisibility(View.VISIBLE);
                        view.mPercentage.setVisibility(View.VISIBLE);
                        view.mStatus.setVisibility(View.VISIBLE);
                        view.mExplain.setVisibility(View.GONE);
                    }
                }
            }
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Handles the status icon. On row 0, a "wait" task is paused and a "pause" task is set back to
     * "wait". Both of those branches call pauseDownload and change the list and icon only when it
     * returns true. A "fail" task at any row is set to "wait" in the store, and a result of 1
     * starts downloading and reloads the list. Other combinations, such as a waiting task below
     * row 0, change nothing except the menu refresh.
     */
    private void changeItemStatus(DownloadListAdapter.AccessItemView itemView, int position) {
        if (getActivity() != null && position >= 0 && itemView != null) {
            List<DownloadTaskEntity> downloadTaskEntities = mAccessListAdapter.getTaskList();
            DownloadTaskEntity itemStatus = downloadTaskEntities.get(position);
            if (position == 0 && itemStatus.getStatus().equals("wait")) {
                boolean isPause = DownloadHelper.getInstance().pauseDownload(getActivity().getApplicationContext(), itemStatus);
                if (isPause) {
                    downloadTaskEntities.get(position).setStatus("pause");
                    mAccessListAdapter.setTaskList(downloadTaskEntities);
                    itemView.mStatus.setImageResource(R.drawable.ic_content_play);
                }
            } else if (position == 0 && itemStatus.getStatus().equals("pause")) {
                boolean isRestart = DownloadHelper.getInstance().pauseDownload(getActivity().getApplicationContext(), itemStatus);
                if (isRestart) {
                    downloadTaskEntities.get(position).setStatus("wait");
                    mAccessListAdapter.setTaskList(downloadTaskEntities);
                    itemView.mStatus.setImageResource(R.drawable.ic_content_pause);
                }
            } else if (itemStatus.getStatus().equals("fail")) {
                long updateStatus = DownloadHelper.getInstance().updateTaskStatus(getActivity().getApplicationContext(), itemStatus, "wait");
                if (updateStatus == 1) {
                    DownloadHelper.getInstance().startDownload(getActivity().getApplicationContext());
                    changeDataSet();
                }
            }
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Replaces the adapter's list with the one DownloadHelper returns, redraws every row and
     * re-evaluates menu visibility.
     */
    private void changeDataSet() {
        if (getActivity() != null) {
            mAccessListAdapter.setTaskList(DownloadHelper.getInstance()
                    .getTaskList(getActivity().getApplicationContext()));
            mAccessListAdapter.notifyDataSetChanged();
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Draws progress on row 0 only; if that row is not laid out, findViewHolderForAdapterPosition
     * returns null and the update is dropped.
     */
    private void updateProgress(int progress) {
        DownloadListAdapter.AccessItemView view = getFirstItemView();
        if (view != null) {
            String percent = progress + "%";
            view.mPercentage.setText(percent);
            // Max is set to 100 so the percentage maps directly onto the bar.
            view.mProgressBar.setMax(100);
            view.mProgressBar.setProgress(progress);
            view.mProgressBar.setVisibility(View.VISIBLE);
            view.mPercentage.setVisibility(View.VISIBLE);
            view.mExplain.setVisibility(View.GONE);
            view.mStatus.setVisibility(View.VISIBLE);
        }
    }

    private DownloadListAdapter.AccessItemView getFirstItemView() {
        return ((DownloadListAdapter.AccessItemView) mRecyclerView.findViewHolderForAdapterPosition(0));
    }

    /**
     * Any nonzero count of "fail" tasks makes the retry item visible.
     */
    private boolean hasErrorStatus(Context context) {
        long errorSize = DownloadHelper.getInstance().getStatusSize(context, "fail");
        return errorSize != 0;
    }

    /**
     * Any nonzero count of "success" tasks makes the clear item visible.
     */
    private boolean hasSuccessStatus(Context context) {
        long doneSize = DownloadHelper.getInstance().getStatusSize(context, "success");
        return doneSize != 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_clear_task, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // The items are kept in fields because onPrepareOptionsMenu changes their visibility on
        // every invalidateOptionsMenu call.
        mRetryMenu = menu.findItem(R.id.menu_refresh_task);
        mClearMenu = menu.findItem(R.id.menu_clear_task);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (getActivity() != null) {
            mRetryMenu.setVisible(hasErrorStatus(getActivity().getApplicationContext()));
            mClearMenu.setVisible(hasSuccessStatus(getActivity().getApplicationContext()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Clear deletes every task with status "success". Retry flips every "fail" task to "wait"
        // and starts downloading only if at least one row changed.
        if (item.getItemId() == R.id.menu_clear_task && getActivity() != null) {
            DownloadHelper.getInstance().removeTask(getActivity().getApplicationContext(), "success");
        } else if (item.getItemId() == R.id.menu_refresh_task && getActivity() != null) {
            long changedSize = DownloadHelper.getInstance().updateTaskStatus(getActivity().getApplicationContext(), "fail", "wait");
            if (changedSize > 0) {
                DownloadHelper.getInstance().startDownload(getActivity().getApplicationContext());
            }
        }
        // The list is reloaded and true is returned for any item, handled or not.
        changeDataSet();
        return true;
    }
}
