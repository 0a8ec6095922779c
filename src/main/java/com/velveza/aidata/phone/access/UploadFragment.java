/*
 * Shows the upload task queue in a RecyclerView and turns row and menu taps into UploadHelper
 * calls that restart, pause, resume, remove or clear tasks. onResume reloads the list from
 * UploadHelper and registers the uploading listener, and onPause unregisters it, so progress,
 * success and error callbacks only reach this fragment while it is resumed. The adapter holds the
 * list: this fragment reads it back with getTaskList, changes it in place and hands it back with
 * setTaskList. Only position 0 is treated as the active upload, so progress is drawn into its
 * holder and only that row accepts pause or resume. Each change calls invalidateOptionsMenu, and
 * onPrepareOptionsMenu then shows the retry and clear items from the stored fail and success
 * counts.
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
import com.velveza.library.asustorfileaccess.UploadHelper;
import com.velveza.library.asustorfileaccess.database.UploadTaskEntity;

import java.util.List;

public class UploadFragment extends Fragment {

    // ============================================================================================
    // Attributes
    // ============================================================================================

    // Widget GUI
    private RecyclerView mRecyclerView;

    // Objects, Variables
    private UploadListAdapter mAccessListAdapter;

    // Menu
    private MenuItem mRetryMenu;
    /**
     * Both menu items are cached in onCreateOptionsMenu and only toggled later in
     * onPrepareOptionsMenu, which needs them to be set first.
     */
    private MenuItem mClearMenu;

    // Listener
    private UploadHelper.OnUploadingListener uploadingListener = new UploadHelper.OnUploadingListener() {
        // Progress only touches the widgets of the first row; the list itself is not reloaded for
        // each percentage.
        @Override
        public void onUploading(int percentage) {
            updateProgress(percentage);
        }

        // Nothing is redrawn on start; the head row's look comes from the reload done on success
        // or error and from the click handlers.
        @Override
        public void onStart(UploadTaskEntity task) {

        }

        @Override
        public void onSuccess(UploadTaskEntity task) {
            // A full reload lets the finished row show its success style and lets the next queued
            // task move up to position 0, where it is bound as the active row.
            changeDataSet();
        }

        @Override
        public void onError(UploadTaskEntity task, int errorCode) {
            // Reloads the same way as on success, so the row is rebound with its fail style and
            // restart icon.
            changeDataSet();
        }
    };

    // ListAdapter ItemView Listener
    private UploadListAdapter.AccessItemClickEvent clickEvent = new UploadListAdapter.AccessItemClickEvent() {
        @Override
        public void clickRemoveEvent(UploadListAdapter.AccessItemView itemView, int position) {
            removeItem(position);
        }

        @Override
        public void clickStatusEvent(UploadListAdapter.AccessItemView itemView, int position) {
            // The adapter passes getAdapterPosition, which is -1 (NO_POSITION) when the holder is
            // no longer bound to a row, so negative positions are ignored.
            if(itemView == null || getActivity() == null || position < 0) return;

            List<UploadTaskEntity> taskList = mAccessListAdapter.getTaskList();
            UploadTaskEntity task = taskList.get(position);

            // A failed task at any position can be restarted: its stored status becomes wait, and
            // the upload starts and the list reloads only when updateTaskStatus returns 1.
            if(task.getStatus().equals("fail")) // Restart clicked.
            {
                int result = UploadHelper.getInstance().updateTaskStatus(getActivity().getApplicationContext(), task, "wait");
                if(result == 1) {
                    UploadHelper.getInstance().startUpload(getActivity().getApplicationContext());

                    changeDataSet();
                }
            }
            else  if(position == 0 && task.getStatus().equals("wait")) // Pause clicked.
            {
                // Pause is only honoured for the head row: the running upload is stopped first,
                // then the stored status is set to pause. When both succeed, the list entry and
                // the row widgets are changed directly instead of rebinding, and the bar is reset
                // to 0 out of 100 so a later resume starts from "0%".
                boolean isCancel = UploadHelper.getInstance().stopUpload();
                int result = UploadHelper.getInstance().updateTaskStatus(getActivity().getApplicationContext(), task, "pause");

                if(isCancel && result == 1) {
                    taskList.get(0).setStatus("pause");
                    mAccessListAdapter.setTaskList(taskList);

                    itemView.mStatus.setImageResource(R.drawable.ic_content_play);
                    itemView.mExplain.setText(getString(R.string.access_task_pause));
                    itemView.mExplain.setTextColor(getResources().getColor(R.color.color_access_explain_text));
                    itemView.mProgressBar.setVisibility(View.GONE);
                    itemView.mPercentage.setVisibility(View.GONE);
                    itemView.mStatus.setVisibility(View.VISIBLE);
                    itemView.mExplain.setVisibility(View.VISIBLE);
                    itemView.mProgressBar.setMax(100);
                    itemView.mProgressBar.setProgress(0);
                    itemView.mPercentage.setText("0%");
                } else {
                    // If stopping or the status update failed, the upload is started again so the
                    // queue keeps running.
                    UploadHelper.getInstance().startUpload(getActivity().getApplicationContext());
                }
            }
            else if(position == 0 && task.getStatus().equals("pause")) // Resume clicked.
            {
                // Resume stores wait again, restarts the upload and switches the head row back to
                // its progress view without a reload.
                int result = UploadHelper.getInstance().updateTaskStatus(getActivity().getApplicationContext(), task, "wait");

                if(result == 1) {
                    UploadHelper.getInstance().startUpload(getActivity().getApplicationContext());

                    taskList.get(0).setStatus("wait");
                    mAccessListAdapter.setTaskList(taskList);

                    itemView.mStatus.setImageResource(R.drawable.ic_content_pause);
                    itemView.mPercentage.setVisibility(View.VISIBLE);
                    itemView.mProgressBar.setVisibility(View.VISIBLE);
                    itemView.mStatus.setVisibility(View.VISIBLE);
                    itemView.mExplain.setVisibility(View.GONE);
                }
            }

            // Runs after every branch, even when no branch matched, so the retry item hides once
            // no failed task remains.
            getActivity().invalidateOptionsMenu();
        }
    };

    // ============================================================================================
    // Override
    // ============================================================================================

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Init
        setHasOptionsMenu(true);

        // Inflate and Init the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_access, container, false);

        // link
        findView(view);
        // Must follow findView, since both setup steps use mRecyclerView.
        setView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is unregistered while paused, so the list is reloaded here to show changes
        // made in the meantime before callbacks resume.
        changeDataSet();

        UploadHelper.getInstance().registerUploadingListener(uploadingListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so each resume adds the listener once.
        UploadHelper.getInstance().unregisterUploadingListener(uploadingListener);
    }

    // ============================================================================================
    // View
    // ============================================================================================

    private void findView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.access_recyclerview);
    }

    private void setView() {
        setRecyclerView();
        setListAdapter();
    }

    private void setRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Set layoutRVs
        mRecyclerView.setLayoutManager(layoutManager);

        // Set ItemAnimator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // if the items in the RecyclerView is fixed,
        // use mRecyclerView.setHasFixedSize(true) to improve performance
        mRecyclerView.setHasFixedSize(true);
    }

    private void setListAdapter() {
        // Without an attached activity no adapter is created and mAccessListAdapter stays null.
        if(getActivity() != null)
        {
            // init
            mAccessListAdapter = new UploadListAdapter(getActivity(), clickEvent);
            // set adapter and adapter's listener
            mRecyclerView.setAdapter(mAccessListAdapter);
        }
    }

    // ============================================================================================
    // Logic
    // ============================================================================================

    private void removeItem(int position) {
        // A -1 position from an unbound holder is ignored, as in clickStatusEvent.
        if(getActivity() == null || position < 0) return;

        List<UploadTaskEntity> taskList = mAccessListAdapter.getTaskList();
        // Read before any stop, so the code below still knows whether an upload was running and
        // must be started again for the new head.
        boolean isUpload = UploadHelper.getInstance().getUploadStatus();

        // Removal goes ahead when nothing is uploading, when the row is not the head, or when
        // stopping the running upload succeeds. Example: while uploading, removing position 0 with
        // stopUpload returning false removes nothing.
        if(!isUpload || position != 0 || UploadHelper.getInstance().stopUpload()) {
            // The task is deleted through UploadHelper, then from the in-memory list, and
            // notifyItemRemoved animates just that row instead of rebinding every row.
            UploadHelper.getInstance().removeTask(getActivity().getApplicationContext(), taskList.get(position));
            taskList.remove(position);
            mAccessListAdapter.setTaskList(taskList);
            mAccessListAdapter.notifyItemRemoved(position);

            // Only removing the head with tasks left behind changes which task is active, so only
            // then is the new head adjusted.
            if (position == 0 && taskList.size() > 0) {
                if(isUpload)
                {
                    // The new head's holder was bound while it sat at position 1 with the queued
                    // style, and notifyItemRemoved does not rebind it, so after restarting the
                    // upload a waiting head is switched to the progress view by hand.
                    UploadHelper.getInstance().startUpload(getActivity().getApplicationContext());

                    if(taskList.get(0).getStatus().equals("wait"))
                    {
                        UploadListAdapter.AccessItemView itemView = getFirstItemView();
                        if(itemView == null) return;

                        itemView.mStatus.setImageResource(R.drawable.ic_content_pause);
                        itemView.mPercentage.setVisibility(View.VISIBLE);
                        itemView.mProgressBar.setVisibility(View.VISIBLE);
                        itemView.mStatus.setVisibility(View.VISIBLE);
                        itemView.mExplain.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // With no upload running, a waiting new head is stored as paused rather than
                    // shown as active; a row that was already paused or failed keeps its style.
                    if(taskList.get(0).getStatus().equals("wait"))
                    {
                        UploadHelper.getInstance().updateTaskStatus(getActivity().getApplicationContext(),
                                taskList.get(0), "pause");

                        taskList.get(0).setStatus("pause");
                        mAccessListAdapter.setTaskList(taskList);

                        UploadListAdapter.AccessItemView itemView = getFirstItemView();
                        if(itemView == null) return;

                        itemView.mStatus.setImageResource(R.drawable.ic_content_play);
                        itemView.mExplain.setText(getString(R.string.access_task_pause));
                        itemView.mExplain.setTextColor(getResources().getColor(R.color.color_access_explain_text));
                        itemView.mProgressBar.setVisibility(View.GONE);
                        itemView.mPercentage.setVisibility(View.GONE);
                        itemView.mStatus.setVisibility(View.VISIBLE);
                        itemView.mExplain.setVisibility(View.VISIBLE);
                    }
                }
            }

            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Replaces the whole list from UploadHelper and rebinds every row, so the position-0 styling
     * is recomputed; skipped when detached.
     */
    private void changeDataSet() {
        if(getActivity() != null) {
            // update data
            mAccessListAdapter.setTaskList(UploadHelper.getInstance().getTaskList(getActivity().getApplicationContext()));
            mAccessListAdapter.notifyDataSetChanged();

            getActivity().invalidateOptionsMenu();
        }
    }

    private void updateProgress(int percentage) {
        UploadListAdapter.AccessItemView item = getFirstItemView();

        // The isShown check limits updates to a head row showing its progress bar, so a paused row
        // is not switched back by a late callback. Example: 42 sets the bar to 42 of 100 and the
        // text to "42%".
        if(item != null && item.mProgressBar.isShown()) {
            item.mProgressBar.setMax(100);
            item.mProgressBar.setProgress(percentage);
            String percent = percentage + "%";
            item.mPercentage.setText(percent);
            item.mProgressBar.setVisibility(View.VISIBLE);
            item.mPercentage.setVisibility(View.VISIBLE);
            item.mStatus.setVisibility(View.VISIBLE);
            item.mExplain.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when position 0 has no bound holder, for example when that row is scrolled off
     * screen; callers check for null.
     */
    private UploadListAdapter.AccessItemView getFirstItemView() {
        return (UploadListAdapter.AccessItemView) mRecyclerView.findViewHolderForAdapterPosition(0);
    }

    /**
     * Count from UploadHelper, not from the adapter list; decides whether the retry item shows.
     */
    private boolean hasErrorStatus(Context context) {
        return UploadHelper.getInstance().getStatusSize(context, "fail") != 0;
    }

    /**
     * Count from UploadHelper; decides whether the clear item shows.
     */
    private boolean hasSuccessStatus(Context context) {
        return UploadHelper.getInstance().getStatusSize(context, "success") != 0;
    }

    // ============================================================================================
    // Menu
    // ============================================================================================

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated before the items are looked up, since findItem searches the inflated menu.
        inflater.inflate(R.menu.menu_clear_task, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // retry
        mRetryMenu = menu.findItem(R.id.menu_refresh_task);
        // clear
        mClearMenu = menu.findItem(R.id.menu_clear_task);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Visibility follows the stored fail and success counts; when detached the items keep
        // their last visibility.
        if(getActivity() != null) {
            // retry (restart failed tasks)
            mRetryMenu.setVisible(hasErrorStatus(getActivity().getApplicationContext()));

            // clear (clear completed tasks)
            mClearMenu.setVisible(hasSuccessStatus(getActivity().getApplicationContext()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Removes every task whose status is success.
        if (item.getItemId() == R.id.menu_clear_task && getActivity() != null) {
            // clear successful tasks
            UploadHelper.getInstance().removeTask(getActivity().getApplicationContext(), "success");
        }
        else if (item.getItemId() == R.id.menu_refresh_task && getActivity() != null) {
            // restart failed tasks
            long updateCount = UploadHelper.getInstance().updateTaskStatus(getActivity().getApplicationContext(), "fail", "wait");

            // start upload
            if(updateCount > 0)
            {
                // Starts only when at least one failed task was moved back to wait.
                UploadHelper.getInstance().startUpload(getActivity().getApplicationContext());
            }
        }

        // Reloads after either action, and also for any other item id.
        changeDataSet();

        // Returns true for every item, which marks the selection as handled.
        return true;
    }

}
