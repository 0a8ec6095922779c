/*
 * Binds a list of FileData entries to rows of a caller-supplied layout, showing each entry's name
 * and a type icon. Views are recycled through a FileView holder stored as the row's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.velveza.aidata.phone.utility.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.adapter.resource.FileView;

import java.util.ArrayList;

/**
 * The list passed in is kept by reference, so changes made to it by the caller show up on the next
 * refresh.
 */
public class ActionsIndexAdapter extends BaseAdapter
{
    private LayoutInflater mLayoutInflater;
    private ArrayList<FileData> mFolders;
    private int mLayoutResource;
      
    public ActionsIndexAdapter( Activity activity, ArrayList<FileData> folders, int item_layout )
    {
    	mLayoutInflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        mFolders        = folders;
        mLayoutResource = item_layout;
    }
 
    public int getCount()
    {
        return mFolders.size();
    }
    
    public Object getItem( int position )
    {
        return mFolders.get( position );
    }
    
    /**
     * The id is just the position, so it changes whenever entries shift.
     */
    public long getItemId(int position)
    {
        return position;
    }
    
    public View getView( int position, View convertView, ViewGroup parent ) 
    {
    	// A fresh holder is made on each call but is replaced by the stored tag when a recycled
    	// view is passed in.
    	FileView localView = new FileView();
        FileData folder = mFolders.get( position );
        if ( convertView == null ) 
        {
        	convertView = mLayoutInflater.inflate( mLayoutResource, null );
  
        	localView.setName( (TextView) convertView.findViewById( R.id.txt_file_name ) );
        	localView.setFileData( (RelativeLayout) convertView.findViewById( R.id.llv_file_data ) );
        	localView.setImgKind( (ImageView) convertView.findViewById( R.id.img_kind ) );
  
        	convertView.setTag( localView );
        } 
        else 
        {
        	localView = (FileView) convertView.getTag();
        }
                 
        // EzSyncFile entries get the sync icon and every other entry gets the folder icon; the
        // icon is set on every call because a recycled row may still show the previous entry's
        // icon.
        if ( folder instanceof EzSyncFile )
        	localView.getImgKind().setImageResource( R.drawable.ic_file_type_ezsync );
        else
        	localView.getImgKind().setImageResource( R.drawable.ic_file_type_folder );
        
    	localView.getName().setText( folder.getName() );
    	// The file data block is hidden for every row, so only the name and icon appear.
    	localView.getFileData().setVisibility(View.GONE);
                 
        return convertView;
    }
}
