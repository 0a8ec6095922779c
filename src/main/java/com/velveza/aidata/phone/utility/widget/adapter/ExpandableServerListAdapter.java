/*
 * Drives a side menu as an expandable list: plain group rows at positions 0 and 1 and a server
 * list group at position 2 whose children are the Member records passed in. Group labels and icons
 * come from resources chosen by position, not from the groups strings, which only set how many
 * groups there are. Child rows pick a label and icon from the member's user name, treating three
 * provider names and any name with "@" as accounts and the rest as servers. Both views reuse a
 * holder stored in the recycled view's tag.
 */
package com.velveza.aidata.phone.utility.widget.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.cloud.FileIndexActivity;
import com.velveza.aidata.phone.module.Member;

import java.util.ArrayList;

public class ExpandableServerListAdapter extends BaseExpandableListAdapter
{
	private static final String TAG = ExpandableServerListAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Only the size of this list is used; the text shown for each group comes from string
	 * resources.
	 */
	ArrayList<String> groups;
	ArrayList<Member> members;
	ProgressDialog loading;	
	private LayoutInflater inflater;
	
	public ExpandableServerListAdapter(Context context, ArrayList<String> groups, ArrayList<Member> members){
    	this.context = context;
		inflater = LayoutInflater.from(context);
		this.members = members;
		this.groups = groups;
    }
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Only the group at index 2 has children, one per member; e.g. with 5 members group 2
		// reports 5 while groups 0 and 1 report 0.
		return groupPosition == 2 ? members.size() : 0;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// groupPosition is ignored because all members belong to group 2.
		return members.get(childPosition);
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they do not stay tied to an item when the lists change.
		return false;
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		GroupHolder gHolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.group_item, null);
			gHolder = new GroupHolder();
			gHolder.icon = (ImageView) convertView.findViewById(R.id.item_group);
			gHolder.name = (TextView) convertView.findViewById(R.id.item_name);
			gHolder.expand_icon = (ImageView) convertView.findViewById(R.id.item_expand_icon);
			gHolder.layout_group = (RelativeLayout) convertView.findViewById(R.id.layout_group);
			convertView.setTag(gHolder);
		} else {
			gHolder = (GroupHolder) convertView.getTag();
		}
		
		// Styling is keyed by index: 0 and 1 are plain menu entries on a transparent background,
		// and 2 is the server list header with its own background and no leading icon.
		switch (groupPosition) {
		case 0:
			gHolder.layout_group.setBackgroundColor(context.getResources().getColor(R.color.transparent_00));
			gHolder.name.setText(context.getString(R.string.menu_activity));
			gHolder.icon.setVisibility(View.VISIBLE);
			gHolder.icon.setImageResource(R.drawable.side_function_activity);
			gHolder.expand_icon.setVisibility(View.GONE);
			break;
		case 1:
			gHolder.layout_group.setBackgroundColor(context.getResources().getColor(R.color.transparent_00));
			gHolder.name.setText(context.getString(R.string.menu_settings));
			gHolder.icon.setVisibility(View.VISIBLE);
			gHolder.icon.setImageResource(R.drawable.side_function_setting);
			gHolder.expand_icon.setVisibility(View.GONE);
			break;
		case 2:
			gHolder.layout_group.setBackgroundColor(context.getResources().getColor(R.color.menu_group_serverlist));
			gHolder.name.setText(context.getString(R.string.SERVER_LIST));
			gHolder.icon.setVisibility(View.GONE);
			gHolder.expand_icon.setVisibility(View.GONE);
			if(isExpanded){
				gHolder.expand_icon.setImageResource(R.drawable.ic_action_collapse);					
			} else {
				gHolder.expand_icon.setImageResource(R.drawable.ic_action_expand);
			}
			break;
		}
		return convertView;
	}
	
	/**
	 * Holds a group row's views so that recycled group rows skip findViewById.
	 */
	public class GroupHolder{
		ImageView icon;
		TextView name;
		ImageView expand_icon;
		RelativeLayout layout_group;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		ItemHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.server_item, null);
			holder = new ItemHolder();
			holder.content = (LinearLayout) convertView.findViewById(R.id.item_layout);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_server);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.description = (TextView) convertView.findViewById(R.id.item_description);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		Member item = members.get(childPosition);
		// Reset to visible first because a recycled row may still be GONE from an earlier account
		// row.
		holder.description.setVisibility(View.VISIBLE);
		// Names are compared ignoring case and the checks run in order, so the "@" test applies
		// only when the name matches none of the three provider keys.
		if(item.getUserName().toLowerCase().equalsIgnoreCase("googledrive")){
			holder.name.setText("GoogleDrive");
			holder.description.setText(item.getAcct());
			holder.icon.setImageResource(R.drawable.ic_cloud_googledrive);
			holder.description.setVisibility(View.GONE);
		}else if(item.getUserName().toLowerCase().equalsIgnoreCase("dropbox")){
			holder.name.setText("DropBox");
			holder.description.setText(item.getAcct());
			holder.icon.setImageResource(R.drawable.ic_cloud_dropbox);
			holder.description.setVisibility(View.GONE);
		}else if(item.getUserName().toLowerCase().equalsIgnoreCase("box.net")){
			holder.name.setText("BoxNet");
			holder.description.setText(item.getAcct());
			holder.icon.setImageResource(R.drawable.ic_cloud_boxnet);
			holder.description.setVisibility(View.GONE);
		}else if(item.getUserName().toLowerCase().contains("@")){
			holder.name.setText("FTP");
			holder.description.setText(item.getAcct());
			holder.icon.setImageResource(R.drawable.ic_cloud_ftp);
			holder.description.setVisibility(View.GONE);
		}else{
			holder.name.setText(item.getServerName());
			holder.description.setText(item.getDescription().equalsIgnoreCase("")? item.getHost() : item.getDescription() );
			// The enabled favorite icon is used only when the server name equals
			// FileIndexActivity.serverName ignoring case; every other server gets the disabled
			// variant.
			holder.icon.setImageResource(item.getServerName().equalsIgnoreCase( FileIndexActivity.serverName ) ? R.drawable.favorite_img : R.drawable.favorite_img_disable);
			holder.description.setVisibility(View.VISIBLE);
		}
		// Only the server list group shows child rows
		return groupPosition != 2 ? null : convertView;
	}
	
	/**
	 * Holds a child row's views in the same way, so rebinding a recycled server row only changes
	 * text, icon and visibility.
	 */
	public class ItemHolder{
		ImageView icon;
		TextView name;
		TextView description;
		LinearLayout content;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so taps on server rows reach the list's child click listener.
		return true;
	}

}
