/*
 * Handles a cancel broadcast for a compress or extract notification. It records the id in a static
 * list shared by every receiver instance, dismisses the notification, decrements the app-wide task
 * count and drops the matching entries from the app's task list (a job still queued there held no
 * running slot, so the count goes back up for it).
 */
package com.velveza.aidata.phone.activity.cloud.actions;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velveza.aidata.phone.AiDataApp;

import java.util.ArrayList;

public class CancelNotificationReceiver extends BroadcastReceiver {
	
	public static ArrayList<Integer> mNotificationIdList;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(mNotificationIdList == null)
		{
			mNotificationIdList = new ArrayList<Integer>();
		}
		
		// A broadcast without the extra falls back to id 0, which is then recorded and cancelled
		// like any other id.
		int notifyID = intent.getIntExtra("cancel_notify_id", 0);
		
		mNotificationIdList.add(notifyID);
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifyID);
		
		AiDataApp.mCompressOrExtractTaskCount--;
		
		for(int i=AiDataApp.mCompressOrExtractList.size()-1 ; i>=0 ; i--)
		{
			if(AiDataApp.mCompressOrExtractList.get(i).getNotificationID() == notifyID)
			{
				AiDataApp.mCompressOrExtractList.remove(i);
				AiDataApp.mCompressOrExtractTaskCount++;
			}
		}
	}
}
