/*
 * Renders CloudListItem entries as server or account rows and turns taps on their icons into
 * broadcasts or a Wake-on-LAN call. A row with a non-empty server name shows the name and a
 * description plus either a wake icon or an add-account icon, while other rows show only the user
 * name. The mIsLogout flag, set through setLogout, switches every row into a mode with a logout
 * icon and swaps the wake icon for add-account. Taps on add-account, logout and the row body send
 * an Intent with action "server_list_filter" and an "action" extra naming what was tapped.
 */
package com.velveza.aidata.phone.utility.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.adapter.module.CloudListItem;
import com.velveza.aidata.phone.utility.adapter.resource.CloudListView;
import com.velveza.aidata.phone.utility.helper.db.DBMember;
import com.velveza.library.login.Server;
import com.velveza.library.login.wol.WakeOnLan;

import java.util.ArrayList;

public class CloudAdapter extends BaseAdapter
{
	private LayoutInflater mLayoutInflater;
	private ArrayList<CloudListItem> mClouds;
	private int mLayoutResource;
	/**
	 * Mode flag read on each getView, so a change takes effect only when rows are redrawn.
	 */
	private boolean mIsLogout = false;
	Context context;
	/**
	 * Member store used by the wake handler to look up the full record behind a row's id.
	 */
	private DBMember _dbMember;
	
	public CloudAdapter( Activity activity, ArrayList<CloudListItem> clouds, int item_layout )
	{
		this.context = activity;
		mLayoutInflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		mClouds = clouds;
		mLayoutResource = item_layout;
		_dbMember = new DBMember(activity);
	}

	public void setLogout( boolean isLogout )
	{
		mIsLogout = isLogout;
	}

	/**
	 * Swaps in a new list without notifying observers, so the list shows it only after
	 * notifyDataSetChanged or another refresh.
	 */
	public void setClouds( ArrayList<CloudListItem> cloud )
	{
		mClouds = cloud;
	}

	public int getCount()
	{
		return mClouds.size();
	}

	public Object getItem( int position )
	{
		return mClouds.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent )
	{
		CloudListView localView = new CloudListView();
		final CloudListItem cloud = mClouds.get(position);
		if ( convertView == null )
		{
			convertView = mLayoutInflater.inflate( mLayoutResource, null );
			localView.setServerLayout( (RelativeLayout) convertView.findViewById(R.id.server_layout) );
			localView.setImgLogo( (ImageView) convertView.findViewById( R.id.img_cloud_logo ) );
			localView.setTxtUserName( (TextView) convertView.findViewById(R.id.txt_cloud_username) );
			localView.setDescription( (TextView) convertView.findViewById( R.id.txt_cloud_description ) );
			localView.setImgLogout( (ImageView) convertView.findViewById( R.id.imgbtn_cloud_logout ) );
			localView.setWOL( (ImageView) convertView.findViewById( R.id.wol_icon ) );
			localView.setAddAccount( (ImageView) convertView.findViewById( R.id.add_acount_icon ) );
			
			convertView.setTag( localView );
		}
		else
			localView = (CloudListView) convertView.getTag();

		if ( cloud.getLogo() == null )
			localView.getLogo().setVisibility( View.GONE );
		else
			localView.getLogo().setImageResource( cloud.getLogo() );
		
		// A non-empty server name marks a server row; a null or empty name falls to the account
		// branch below.
		if( cloud.getServerName() != null && !cloud.getServerName().equalsIgnoreCase(""))
		{
			if(mIsLogout)
			{
				localView.getWOL().setVisibility(View.GONE);
				localView.getAddAccount().setVisibility(View.VISIBLE);
			}
			else
			{
				localView.getWOL().setVisibility(View.VISIBLE);
				localView.getAddAccount().setVisibility(View.GONE);
			}
			localView.getDescription().setVisibility(View.VISIBLE);
			String cloudDescription;
			if( cloud.getDescription() != null && !cloud.getDescription().equalsIgnoreCase(""))
				cloudDescription = cloud.getDescription();
			else
				cloudDescription = cloud.getHost();
			
			localView.getUserName().setText( cloud.getServerName() );
			localView.getDescription().setText( cloudDescription );
			// The loopback address is not shown, so the description line is hidden for it.
			if(cloudDescription.equalsIgnoreCase("127.0.0.1"))
				localView.getDescription().setVisibility(View.GONE);
			// A description equal to the text "null" hides both action icons and the description,
			// leaving only the server name.
			if(cloudDescription.equalsIgnoreCase("null"))
			{
				localView.getWOL().setVisibility(View.GONE);
				localView.getAddAccount().setVisibility(View.GONE);
				localView.getDescription().setVisibility(View.GONE);
			}
		}
		else
		{
			localView.getWOL().setVisibility(View.GONE);
			localView.getAddAccount().setVisibility(View.GONE);
			localView.getUserName().setText( cloud.getUserName() );
			localView.getDescription().setVisibility(View.GONE);
		}
		// In logout mode every row, server or account, shows the logout icon.
		if(mIsLogout)
			localView.getLogout().setVisibility(View.VISIBLE);
		else
			localView.getLogout().setVisibility(View.GONE);
		
		// Listeners are set on every call so that a recycled row captures this row's cloud and
		// position rather than those of the item it last showed.
		localView.getAddAccount().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent("server_list_filter");
				i.putExtra("action", "add_server");
				i.putExtra("id", cloud.getId());
				context.sendBroadcast(i);
			}
		});
		
		localView.getWOL().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The member's MAC list is stored as one string joined by "__,__" and is split
				// back into an array for the Server object.
				Member member = Member.find(_dbMember.getMembers(), cloud.getId());
				Server server = new Server();
				server.setMacArray(member.getMacArray().split("__,__"));
				server.setSerial(member.getSerial());
				server.setWowPwd(member.getWowPassword());
				server.setWowUsername(member.getWowUsername());
				WakeOnLan.wake_on_lan(context, server);
			}
		});
		
		localView.getLogout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent("server_list_filter");
				i.putExtra("action", "delete_server");
				// Only the position is sent, so it refers to an index into the list this adapter
				// showed when the row was bound.
				i.putExtra("position", position);
				context.sendBroadcast(i);
			}
		});
		
		localView.getServerLayout().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent("server_list_filter");
				// A tap anywhere on the row body sends "server_action" with the same position key
				// as logout.
				i.putExtra("action", "server_action");
				i.putExtra("position", position);
				context.sendBroadcast(i);
			}
		});
		
		return convertView;
	}
	
	
}
