/*
 * Lets the user browse the entries inside one selected archive on the storage device, tick the
 * entries to extract, pick a destination folder and start the extraction. On creation it keeps the
 * checked files from the incoming intent and treats the first one as the archive. It gives the
 * full file list to the shared HelperCompressExtract and requests the root listing through
 * GetExtractionList, whose results fill ExtractionListAdapter. Tapping a folder pushes the current
 * list and node onto two parallel stacks and fetches the subfolder, and the parent label in the
 * action bar pops them back. Load-more and extraction-finished events arrive as broadcasts on
 * EXTRACTION_INTENT_FILTER, handled by a receiver that lives from onCreate to onDestroy.
 */
package com.velveza.aidata.phone.activity.cloud.actions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.cloud.FileActionActivity;
import com.velveza.aidata.phone.activity.cloud.FileListActivity;
import com.velveza.aidata.phone.activity.setting.conflict.UtilSameFileHandler;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.ActionFilePath;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.utility.UtilReconnection;
import com.velveza.aidata.phone.utility.adapter.module.ExtractionFile;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataExtractionList;
import com.velveza.aidata.phone.utility.helper.HelperCompressExtract;
import com.velveza.aidata.phone.utility.helper.HelperDialog;

import java.util.ArrayList;
import java.util.Stack;

@SuppressLint("InflateParams")
public class Extraction extends AppCompatActivity
{
	private static String TAG = Extraction.class.getName();
	/**
	 * Action string for both the receiver's filter and the scroll listener's broadcasts; the
	 * receiver acts on an "action" extra of load_more or extraction_finish.
	 */
	public static String EXTRACTION_INTENT_FILTER = "extraction_intent_filter";
	
	private Member _member;
	private ListView extraction_list;
	private ExtractionListAdapter adapter;
	private BroadcastReceiver mReceiver;
	private MenuItem menu_item_check_all;
	
	private TextView parent;
	private TextView current;
	private TextView selected_path;
	/**
	 * Only the files the caller had checked; element 0 is the archive whose contents are listed
	 * and extracted.
	 */
	private ArrayList<FileData> list;
	/**
	 * Extension of the archive name, sent with every listing request.
	 */
	private String mExtractionType;
	
	private String mFolderName;
	private String mFolderPath;
	/**
	 * Static, so one destination is shared by every instance; init sets it to the source folder
	 * and setDst replaces it.
	 */
	public static String mDst;
	public static int mDstAclPrivilege;
	
	private String mSortway = "Name";
	private String mDirway = "asc";
	/**
	 * Count of checked entries, kept in step by checkbox clicks, select-all presses and each new
	 * listing.
	 */
	private int mSelectItems = 0;
	/**
	 * Grows by the size of each listing result and returns to 0 when a folder is entered.
	 */
	private int mStart = 0;
    private int mLimit = 50;
	/**
	 * Path inside the archive: "/" at the root, otherwise with no leading slash, such as
	 * "docs/img".
	 */
	private String mNode = "/";
	/**
	 * The checked state the next select-all press gives every entry; it starts false, so the first
	 * press clears all boxes.
	 */
	private boolean mStatusCheckAll = false;
	/**
	 * Set by the scroll listener and cleared after the next result, so that result is appended to
	 * the list rather than replacing it.
	 */
	public boolean load_more = false;
	
	private HelperCompressExtract mHelperCompressExtract;
	
	/**
	 * Parallel stacks: each folder entry pushes the shown list and the node it came from, and the
	 * parent label pops both together.
	 */
	private Stack<ArrayList<ExtractionFile>> mListStack;
	private Stack<String> mNodeStack;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extraction);
		// init must run first, because setCustomActionBar and getExtractionList both read
		// list.get(0).
		init();
		findView();
		setView();
		setCustomActionBar();
		setReceiver();
		getExtractionList("/", mStart, mLimit);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Cancels any reconnection dialog so it does not stay on a window that is going to the
		// background.
		UtilReconnection.getInstance(this).cancelDialog();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered, so the exception is caught here.
			unregisterReceiver(mReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.action_extraction, menu);
		// Kept so that checkbox clicks in the adapter can swap this item's icon.
		menu_item_check_all = menu.findItem(R.id.action_select_all);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				goCancel(null);
				break;
			case R.id.action_select_all: // 全選或全不選
				// Applies the stored flag to every entry, then flips it, so successive presses
				// alternate between clearing and checking all.
				for (int i = 0; i < adapter.getList().size(); i++)
				{
					adapter.getList().get(i).setChecked(mStatusCheckAll);
				}
				mStatusCheckAll = !mStatusCheckAll;
				if (mStatusCheckAll)
				{
					// The entries were just cleared, so the counter is zero and the icon offers
					// select-all next.
					mSelectItems = 0;
					menu_item_check_all.setIcon(this.getResources().getDrawable(R.drawable.ic_action_select_all));
				}
				else
				{
					// Every entry was just checked, so the counter equals the list size.
					mSelectItems = adapter.getList().size();
					menu_item_check_all.setIcon(this.getResources().getDrawable(R.drawable.ic_action_view_diselect_all));
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.action_target_chooser: // 目標路徑
				// Opens the folder chooser for the device at the current source path; the request
				// code reuses the Velveza type value.
				Intent intent = new Intent(this, FileActionActivity.class);
				intent.putExtra("cloud_type", EnumMember.Type.Velveza.getValue());
				intent.putExtra("actions_type", EnumFile.Actions.Extraction.getValue());
				intent.putExtra("actions_folder_path", new ActionFilePath(mFolderPath));
				intent.putExtra("member", _member);
				startActivityForResult(intent, EnumMember.Type.Velveza.getValue());
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Checks the connection on every return to the screen, not only on first launch.
		UtilReconnection.getInstance(this).checkConnectionValid(this, AiDataApp.getCurrentMember());
		// Shortens the destination to its last two segments: "/a" and "/a/b" show as they are,
		// while "/a/b/c" gives index 2 and shows "../b/c". It runs on every resume, so a
		// destination set through setDst while this screen was hidden appears on return.
		if (mDst.lastIndexOf("/") == 0) {
			selected_path.setText(mDst);
		} else {
			int index = mDst.substring(0, mDst.lastIndexOf("/")).lastIndexOf("/");
			if (index == 0) {
				selected_path.setText(mDst);
			} else {
				selected_path.setText(".." + mDst.substring(index));
			}
		}
	}
	
	public static void setDst(String dst, int dstAclPrivilege)
	{
		mDst = dst;
		mDstAclPrivilege = dstAclPrivilege;
	}
	
	private void init()
	{
		/* -------- init -------- */
		mListStack = new Stack<ArrayList<ExtractionFile>>();
		mNodeStack = new Stack<String>();
		new ArrayList<ExtractionFile>();
		list = new ArrayList<FileData>();
		
		/* -------- init -------- */
		ArrayList<FileData> tmp = (ArrayList<FileData>)getIntent().getExtras().getParcelableArrayList("file_list").get(0);
		for (int i = 0; i < tmp.size(); i++)
		{
			if (tmp.get(i).isChecked())
			{
				list.add(tmp.get(i));	
			}
		}
		_member = (Member) getIntent().getSerializableExtra("member");
		mFolderName = getIntent().getExtras().getString("folder_name");
		mFolderPath = getIntent().getExtras().getString("folder_path");
		mHelperCompressExtract = HelperCompressExtract.getInstance(getApplicationContext());
		// The helper receives the unfiltered list tmp, not only the checked files.
		mHelperCompressExtract.initHelper(_member, tmp, mFolderPath, mFolderName);
		// Text after the last dot: "data.tar.gz" gives "gz", and a name with no dot gives the
		// whole name, since lastIndexOf returns -1.
		mExtractionType = list.get(0).getName().substring(list.get(0).getName().lastIndexOf(".") + 1);
		// Until another folder is chosen, extraction targets the folder that holds the archive.
		mDst = mFolderPath;
	}
	
	private void findView()
	{
		extraction_list = (ListView) findViewById(R.id.extraction_list);
		selected_path = (TextView) findViewById(R.id.selected_path);
	}
	
	private void setView()
	{
		extraction_list.setOnScrollListener(scrollListener);
	}
	
	private void setReceiver()
	{
		IntentFilter filter = new IntentFilter(EXTRACTION_INTENT_FILTER);
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
                String action = intent.getStringExtra("action");
                // load_more fetches the current node again; the result handler appends to the list
                // because the scroll listener set load_more before it sent this broadcast.
                if (action.equalsIgnoreCase("load_more"))
                {
                	getExtractionList(mNode, mStart, mLimit);
                }
                if (action.equalsIgnoreCase("extraction_finish"))
				{
					// Only a show_dialog extra of true asks where to go next; otherwise the screen
					// closes as cancelled.
					if(intent.getBooleanExtra("show_dialog", false))
					{
						showFinishExtractionDialog();
					}
					else
					{
						goCancel(null);
					}
					
				}
			}
		};
		registerReceiver(mReceiver, filter);
	}
	
	private void setCustomActionBar()
	{
		ViewGroup actionBarLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.action_bar, null);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(actionBarLayout, layoutParams);
		parent = (TextView)actionBarLayout.findViewById(R.id.actionbar_path_parent);
		current = (TextView)actionBarLayout.findViewById(R.id.actionbar_path_current);
		parent.setText("/");
		// The title starts as the archive name because the listing starts at the archive root.
		current.setText(list.get(0).getName());
		parent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// At the root there is nothing to pop, so presses are ignored there.
				if (!parent.getText().toString().equalsIgnoreCase("/"))
				{
					current.setText(parent.getText().toString());
					// Goes back a level from the stacks: the list shown is the one saved when the
					// folder was entered, and no new request is sent.
					mNode = mNodeStack.pop();
					if (mNode.equalsIgnoreCase("/"))
					{
						parent.setText(mNode);
					}
					else
					{
						parent.setText(mNodeStack.peek().equals("/") ? list.get(0).getName() : mNodeStack.peek().substring(mNodeStack.peek().lastIndexOf("/") + 1));
					}
					ArrayList<ExtractionFile> list = mListStack.pop();
					adapter.setList(list);
				}
			}
		});
	}
	
	public void goCancel(View v)
	{
		// Both the home button and the finish dialog's cancel end the screen this way, with an
		// empty RESULT_CANCELED intent.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
	
	public void goExtraction(View v)
	{
		// The conflict handler decides how name clashes are treated before anything is extracted,
		// and it reports either a choice or a cancel.
		UtilSameFileHandler.getInstance(this).checkConflictAlert(this, getString(R.string.EXTRACT), new UtilSameFileHandler.ActionCompleteListener()
		{
			@Override
			public void onAction(int type)
			{
				// Collects the getText value of every checked entry in the list now shown, so only
				// the current level's selection is sent.
				ArrayList<String> partialExtractList = new ArrayList<String>();
				for(int i = 0; i < adapter.getList().size(); i++)
				{
					if(adapter.getList().get(i).isChecked())
					{
						partialExtractList.add(adapter.getList().get(i).getText());
					}
				}
				
				// Extracts into mDst, and an overwrite choice is passed as true.
				mHelperCompressExtract.doExtract(mDst, null, "file", partialExtractList, type == UtilSameFileHandler.TYPE_OVERWRITE);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
			
			@Override
			public void onCancel()
			{
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
	}
	
	private void getExtractionList(String node, int start, int limit)
	{
		// Builds the listing request for the archive list.get(0) in mFolderPath at the given node,
		// sorted by mSortway and mDirway, and runs the task.
		new GetExtractionList(this, _member, ParamAiDataFiles.getExtractList(_member, mFolderPath, list.get(0).getName(), mExtractionType, node, mSortway, mDirway, start, limit)).execute();
	}
	
	private void getExtractionList(String node)
	{
		new GetExtractionList(this, _member, ParamAiDataFiles.getExtractList(_member, mFolderPath, list.get(0).getName(), mExtractionType, node, mSortway, mDirway, -1, -1)).execute();
	}
	
	private class GetExtractionList extends AiDataExtractionList
	{
		public GetExtractionList(Context context, Member _member, String params)
		{
			super(context, _member, params);
		}

		@Override
		protected void onPostExecute(ArrayList<ExtractionFile> files)
		{
			super.onPostExecute(files);
			// mDialog belongs to the AiDataExtractionList base class and is closed whatever the
			// outcome.
			if (mDialog != null && mDialog.isShowing())
			{
				mDialog.dismiss();
			}
			if(files == null)
			{
				// A null result shows the timeout message and leaves the list and counters as they
				// were.
				HelperDialog.getSimpleDialog(Extraction.this, "", getString(R.string.TIMEOUT_INFO)).show();
			}
			else
			{
				/* -------- load more files -------- */
				mStart += files.size();

				if (adapter != null)
				{
					// A load-more result is added to the current list; any other result, such as a
					// folder's entries, replaces it.
					if (load_more)
					{
						adapter.getList().addAll(files);
						adapter.setList(adapter.getList());
					}
					else
					{
						adapter.setList(files);
					}
					// Counts the checked entries again, because the new rows bring their own
					// checked state.
					int count = 0;
					for (int i = 0; i < adapter.getList().size(); i++)
					{
						if (adapter.getList().get(i).isChecked())
						{
							count++;
						}
					}
					mSelectItems = count;
				}
				else
				{
					// First listing: every returned entry is counted as selected and the adapter
					// is created and attached.
					mSelectItems = files.size();
					adapter = new ExtractionListAdapter(files);
					extraction_list.setAdapter(adapter);
				}
				load_more = false;
			}
		}
	}
	
	private class ExtractionListAdapter extends BaseAdapter
	{
		ArrayList<ExtractionFile> list;
		
		public ExtractionListAdapter(ArrayList<ExtractionFile> list)
		{
			this.list = list;
		}
		
		public ArrayList<ExtractionFile> getList()
		{
			return list;
		}
		
		public void setList(ArrayList<ExtractionFile> list)
		{
			this.list = list;
			notifyDataSetChanged();
		}
		
		public class ItemHolder
		{
			CheckBox checkBox;
			ImageView imgIcon;
			TextView fileName;
			TextView fileSize;
			TextView fileModTime;
			LinearLayout fileLayout;
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ExtractionFile file = list.get(position);
			ItemHolder holder;
			// Rows are inflated once and reused through the holder in the view's tag; every field
			// is set again below because a reused row still shows its previous entry.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.list_item_files, null);
				holder = new ItemHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_selected);
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.img_kind);
				holder.fileName = (TextView) convertView.findViewById(R.id.txt_file_name);
				holder.fileLayout = (LinearLayout) convertView.findViewById(R.id.layout_content);
				holder.fileSize = (TextView) convertView.findViewById(R.id.txt_file_size);
				holder.fileModTime =  (TextView) convertView.findViewById(R.id.txt_file_modify_time);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) convertView.getTag();
			}
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.imgIcon.setVisibility(View.VISIBLE);
			holder.fileName.setVisibility(View.VISIBLE);
			holder.fileLayout.setVisibility(View.VISIBLE);
			holder.fileSize.setVisibility(View.GONE);
			holder.fileModTime.setVisibility(View.GONE);
			holder.checkBox.setChecked(file.isChecked());
			holder.fileName.setText(file.getFileName());
			//set icon
			holder.imgIcon.setImageResource(file.getAttributes().startsWith("D") ? R.drawable.ic_file_type_folder : R.drawable.ic_file_type_other);
			
			final ItemHolder itemHolder = holder;
			holder.checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					file.setChecked(itemHolder.checkBox.isChecked());
					// Adjusts the counter by one instead of recounting the list.
					mSelectItems = file.isChecked() ? mSelectItems + 1 : mSelectItems - 1;
					// When every row is checked, the next select-all press should clear them, so
					// the flag becomes false and the icon shows deselect.
					if (mSelectItems == extraction_list.getCount())
					{
						mStatusCheckAll = false;
						menu_item_check_all.setIcon(getResources().getDrawable(R.drawable.ic_action_view_diselect_all));
					}
					else
					{
						mStatusCheckAll = true;
						menu_item_check_all.setIcon(getResources().getDrawable(R.drawable.ic_action_select_all));
					}
				}
			});
			
			holder.fileLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Only folders react to a tap on the row body; files are selected only through
					// their checkbox.
					if (file.getAttributes().startsWith("D")) //is a folder
					{
						mListStack.push(list);
						mNodeStack.push(mNode);
						Extraction.this.parent.setText(current.getText().toString());
						mStart = 0;
						// Joins paths without a leading slash: from "/", tapping "docs" gives
						// "docs", and from "docs", tapping "img" gives "docs/img".
						if (mNode.equalsIgnoreCase("/"))
						{
							mNode = file.getFileName();
						}
						else
						{
							mNode = mNode + "/" + file.getFileName();
						}
						// The title shows only the last segment, for example "img" for "docs/img".
						current.setText(mNode.substring(mNode.lastIndexOf("/") + 1));
						getExtractionList(mNode);
					}
				}
			});
			
			return convertView;
		}
		
	}

	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // The request fires only when the list is idle,
            // holds more than 40 rows and shows its last row, and the row count is a multiple of
            // 50: 50 rows ending at position 49 give 50 % 50 == 0, while 73 rows do not.
            if (view.getCount() > 40 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && scrollState  == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && (view.getLastVisiblePosition() + 1) % 50 == 0)
            {
                load_more = true;
                Intent intent = new Intent(EXTRACTION_INTENT_FILTER);
                intent.putExtra("position", view.getLastVisiblePosition());
                intent.putExtra("action", "load_more");
                sendBroadcast(intent);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {

        }
    };

	public void showFinishExtractionDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.EXTRACT_COMPLETE_TITLE));
		builder.setMessage(getString(R.string.EXTRACT_COMPLETE));
		builder.setPositiveButton(getString(R.string.OK), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(Extraction.this, FileListActivity.class);
				intent.putExtra("cloud_type", EnumMember.Type.Velveza.getValue());
				// The new screen's title is the last segment of the destination, so "/a/b" gives
				// "b".
				intent.putExtra("folder_name", mDst.substring(mDst.lastIndexOf("/")+1));
				intent.putExtra("folder_path", mDst);
				intent.putExtra("parent_folder_name",mFolderName);
				intent.putExtra("member",_member);
				intent.putExtra("acl_privilege",mDstAclPrivilege);
				startActivity(intent);
				finish();
			}
		});
		builder.setNegativeButton(getString(R.string.CANCEL), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				goCancel(null);
			}
		});
		AlertDialog dialog = builder.create();
		// Not cancelable, so the dialog closes only through OK, which opens the destination
		// listing, or CANCEL, which calls goCancel.
		dialog.setCancelable(false);
		dialog.show();
	}
}
