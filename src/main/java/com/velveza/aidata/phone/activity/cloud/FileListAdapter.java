/*
 * Adapts a list of FileData, shared by reference with the caller, to file rows that show a kind
 * icon, the name and, for non-folders, size and modify time. Edit mode shows checkboxes and clears
 * every check, and getSelectedList returns the checked items. Only for the EZSYNC cloud type does
 * edit mode make the row content, icon and checkbox clickable; these clicks toggle checks and
 * report through OnImportClickListener, which must be set before then.
 */
package com.velveza.aidata.phone.activity.cloud;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.adapter.resource.FileView;

import java.util.ArrayList;

class FileListAdapter extends BaseAdapter {

	/**
	 * The caller's list itself, not a copy; check state is kept on the FileData items, so it
	 * survives view recycling.
	 */
	private ArrayList<FileData> mFiles;
	private Activity mActivity;
	private EnumMember.Type mType;

	private boolean isEditMode;
	private OnImportClickListener onImportClickListener;

	public void setOnImportClickListener(OnImportClickListener onImportlistener) {
		this.onImportClickListener = onImportlistener;
	}

	/**
	 * onCheck is called after every check change; onNext is called only after a folder tap in
	 * EZSYNC edit mode.
	 */
	public interface OnImportClickListener {
		public void onNext(FileData file);

		public void onCheck(FileData file);
	}

	public FileListAdapter(Activity mActivity, ArrayList<FileData> mFileList, EnumMember.Type mType) {
		this.mActivity = mActivity;
		this.mFiles = mFileList;
		this.mType = mType;
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Switching mode either way unchecks every item, so no selection carries over between modes.
	 */
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		for (FileData d : mFiles) {
			d.setChecked(false);
		}
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return isEditMode;
	}

	public void setSelectAll(boolean isCheckAll) {
		if (mFiles != null && mFiles.size() != 0) {
			for (FileData d : mFiles) {
				// Items of type 8 are never checked by select all; an empty or null list is left
				// alone without a refresh.
				d.setChecked(isCheckAll && !checkIsRecycleBin(d.getItemType()));
			}
			notifyDataSetChanged();
		}
	}

	public ArrayList<FileData> getSelectedList() {
		ArrayList<FileData> selectFile = new ArrayList<FileData>();
		for (FileData d : mFiles) {
			if (d.isChecked()) {
				selectFile.add(d);
			}
		}
		return selectFile;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new FileView is made on every call but only kept when a row is inflated; a recycled
		// row reuses the holder stored in its tag.
		FileView fileView = new FileView();
		final FileData file = mFiles.get(position);

		if (convertView == null) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.list_item_files, null);

			fileView.setSelected((CheckBox) convertView.findViewById(R.id.chk_selected));
			fileView.setImgKind((ImageView) convertView.findViewById(R.id.img_kind));
			fileView.setName((TextView) convertView.findViewById(R.id.txt_file_name));
			fileView.setFileData((RelativeLayout) convertView.findViewById(R.id.llv_file_data));
			fileView.setSize((TextView) convertView.findViewById(R.id.txt_file_size));
			fileView.setDate((TextView) convertView.findViewById(R.id.txt_file_modify_time));
			fileView.setLayoutContent((LinearLayout) convertView.findViewById(R.id.layout_content));

			convertView.setTag(fileView);
		} else {
			fileView = (FileView) convertView.getTag();
		}

		fileView.getCheckBox().setChecked(file.isChecked());
		fileView.getCheckBox().setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		// The checkbox only shows state here; the EZSYNC edit branch below sets a click listener,
		// which makes it clickable again.
		fileView.getCheckBox().setClickable(false);
		fileView.getName().setText(file.getName());
		// Size and date are hidden by default and shown only for non-folder items, so a recycled
		// row never keeps a stale size or date.
		fileView.getFileData().setVisibility(View.GONE);

		if (checkIsRecycleBin(file.getItemType()))
			fileView.getImgKind().setImageResource(R.drawable.ic_recycle_bin);
		else if (!file.getKind().equals(EnumFile.Kind.Folder)) {
			switch (file.getKind()) {
			case Music:
				fileView.getImgKind().setImageResource(R.drawable.ic_file_type_music);
				break;
			case Video:
				fileView.getImgKind().setImageResource(R.drawable.ic_file_type_video);
				break;
			case Image:
				fileView.getImgKind().setImageResource(R.drawable.ic_file_type_image);
				break;
			default:
				fileView.getImgKind().setImageResource(R.drawable.ic_file_type_other);
				break;
			}
			fileView.getFileData().setVisibility(View.VISIBLE);
			// Size text depends on the cloud type: Dropbox uses the size with unit, GoogleDrive
			// hides the size when it is 0, and other types use getFileSize.
			switch (mType) {
			case Dropbox:
				fileView.getSize().setText(file.getSizeWithUnit());
				break;
			case GoogleDrive:
				if (file.getSize() != 0) {
					fileView.getSize().setVisibility(View.VISIBLE);
					fileView.getSize().setText(file.getFileSize());
				} else
					fileView.getSize().setVisibility(View.GONE);
				break;
			default:
				fileView.getSize().setText(file.getFileSize());
				break;
			}
			fileView.getDate().setText(file.getModifyTime());
		} else {
			fileView.getImgKind().setImageResource(R.drawable.ic_file_type_folder);
		}

		// only handle EZSYNC
		if (mType.equals(EnumMember.Type.EZSYNC)) {
			if (isEditMode) {
				fileView.getCheckBox().setVisibility(View.VISIBLE);
				fileView.getCheckBox().setChecked(file.isChecked());
				fileView.getCheckBox().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						file.setChecked(!file.isChecked());
						notifyDataSetChanged();
						onImportClickListener.onCheck(file);
					}
				});
				fileView.getLayoutContent().setOnClickListener(getOnClickListener(file));
				fileView.getImgKind().setOnClickListener(getOnClickListener(file));
			} else {
				// Listeners are cleared outside edit mode, because a recycled row may still carry
				// those from edit mode.
				fileView.getLayoutContent().setOnClickListener(null);
				fileView.getLayoutContent().setClickable(false);
				fileView.getImgKind().setOnClickListener(null);
				fileView.getImgKind().setClickable(false);
			}
		}
		return convertView;
	}

	/**
	 * Returns true only for item type 8; such items get the recycle-bin icon and are skipped by
	 * select all.
	 */
	private boolean checkIsRecycleBin(int fileType) {
		return (fileType == 8);
	}

	private View.OnClickListener getOnClickListener(final FileData file) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A folder tap clears every check, then reports the folder through onCheck and
				// onNext, so navigation starts with an empty selection; a file tap only toggles
				// that file.
				if (file.getKind().equals(EnumFile.Kind.Folder)) {
					for (FileData d : mFiles) {
						d.setChecked(false);
					}
					notifyDataSetChanged();
					onImportClickListener.onCheck(file);
					onImportClickListener.onNext(file);
				} else {
					file.setChecked(!file.isChecked());// for toggle
					notifyDataSetChanged();
					onImportClickListener.onCheck(file);
				}
			}
		};
	}
}
