/*
 * Handles incoming GCM broadcasts under a partial wake lock and sorts them by message type.
 * Ordinary messages are either chat messages or admin announcements. A chat message is written to
 * the chat content provider, and the sender's profile row is created first if it is absent. An
 * admin announcement is only shown as a notification. Both notification helpers read the context
 * that onReceive stores in ctx, so they work only after onReceive has set it.
 */
package com.belnevik.carmazic.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.activity.ChatActivity;
import com.belnevik.carmazic.activity.MainActivity;
import com.belnevik.carmazic.config.MyApplication;
import com.belnevik.carmazic.config.Utility;
import com.belnevik.carmazic.provider.ChatProvider;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "GcmBroadcastReceiver";
	/**
	 * Overwritten at the start of every onReceive and read by both sendNotification overloads,
	 * which take no context parameter.
	 */
	private Context ctx;     
	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				TAG);
		// Acquired with no timeout, so the device stays awake until the release in the finally
		// block, which also runs if a provider call throws.
		wl.acquire();
		try
		{
			GoogleCloudMessaging gcm = GoogleCloudMessaging
					.getInstance(context);
			String messageType = gcm.getMessageType(intent);
			Log.i(TAG, messageType);
            

			/**
             * Filter messages based on message type.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) { 
                Log.i(TAG, "TYPE: GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR");
                
                sendNotification("Send error", false);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i(TAG, "TYPE: GoogleCloudMessaging.MESSAGE_TYPE_DELETED");
                
                sendNotification("Deleted messages on server", false);
            } else {
            	Log.i(TAG, "TYPE: GoogleCloudMessaging.MESSAGE");
            	
            	String notify_type = intent.getStringExtra("ntype");
            	Log.i(TAG, "notify_type: "+notify_type);
            	
            	// Only an ntype equal to ADMIN_MSG, ignoring case, is treated as an admin message.
            	// For example, "admin_msg" becomes ADMIN_MSG, while a missing extra or "foo" falls
            	// back to CHAT_MSG.
            	if(notify_type!=null && notify_type.equalsIgnoreCase("ADMIN_MSG")){
                	notify_type = "ADMIN_MSG";
            	}else{
            		notify_type = "CHAT_MSG";
            	}
            	
            	if(notify_type.equalsIgnoreCase("CHAT_MSG")){
            		String name = intent.getStringExtra("name");
            		String email = intent.getStringExtra("email");
            		String msg = intent.getStringExtra("msg");
            		String fdid = intent.getStringExtra("fdid"); 
            		
	            	// The sender is looked up by appending fdid to the profile URI. An empty
	            	// cursor means no profile exists yet, so one is inserted from the did, name
	            	// and email extras before the message is stored.
	            	Cursor c = context.getContentResolver().query(Uri.withAppendedPath(ChatProvider.CONTENT_URI_PROFILEDID, fdid), null, null, null, null);
	            	if ( !c.moveToFirst() ) {
	            		//Add new user in database 
		            	ContentValues values = new ContentValues();
		    	        values.put("did", fdid);
		    	        values.put("name", name);
		    	        values.put("email", email); 
		    	         
		    	        context.getContentResolver().insert(ChatProvider.CONTENT_URI_PROFILE, values);
	            	}
	            	// The cursor is closed whether or not a profile row was found, so the query
	            	// never leaks it.
	            	c.close();
    	        
	            	//Add msg to database
	            	ContentValues values = new ContentValues(2);
	                values.put("msg", msg);
	                values.put("fdid", fdid);
	                values.put("at", Utility.getDateTime()); 
	                context.getContentResolver().insert(ChatProvider.CONTENT_URI_MESSAGES, values);
	                
    	        
	                // The message is stored regardless of these checks. A notification appears
	                // only when notifications are enabled and the chat screen is not flagged as
	                // running.
	                if(MyApplication.isNotify() && !MyApplication.chatActivityRunning) {
	                	sendNotification(name+" (Chat Message)", true);
	            	}
            	}else if(notify_type.equalsIgnoreCase("ADMIN_MSG")){ 
            		String title = intent.getStringExtra("ntitle");
            		String body = intent.getStringExtra("nbody");
            		 
            		// Admin messages are not stored, so if notifications are disabled the
            		// announcement is dropped.
            		if(MyApplication.isNotify()) { 
	            		sendNotification(title, body, true);
	            	}
            	}
             
            }
			// Reached after any of the three message-type branches, but skipped if an exception
			// escapes, although the wake lock is still released.
			setResultCode(Activity.RESULT_OK);
		}
		finally
		{
			wl.release();
		}
	}
    
    

    // Put the message into a notification and post it.
    private void sendNotification(String msg, boolean launchApp) {
        NotificationManager mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        
        android.app.Notification.Builder mBuilder = new Notification.Builder(ctx)
        .setAutoCancel(true)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(ctx.getString(R.string.app_name))
        .setContentText(msg); 
        
        // A sound is attached only when a non-empty ringtone URI string is saved. Otherwise no
        // sound is set on the builder.
        if(!TextUtils.isEmpty(MyApplication.getRingtone())) {
        	mBuilder.setSound(Uri.parse(MyApplication.getRingtone()));
    	}
        
        if(launchApp) {
        	// Creates an explicit intent for an Activity in your app
        	Intent resultIntent = new Intent(ctx, ChatActivity.class); 
        	resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
  	        
        	// Request code 0 with FLAG_UPDATE_CURRENT means a later notification reuses the same
        	// pending intent for ChatActivity instead of creating another.
        	PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
        	mBuilder.setContentIntent(resultPendingIntent);
    	}
        
        // Both overloads post under id 1, so any new notification replaces whichever one is
        // showing.
        mNotificationManager.notify(1, mBuilder.getNotification());
    }
    
    
    /**
     * The title becomes the visible notification text. The body reaches the user only through the
     * extras passed to MainActivity when the notification is tapped.
     */
    private void sendNotification(String title, String body, boolean launchApp) {
        NotificationManager mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        
        android.app.Notification.Builder mBuilder = new Notification.Builder(ctx)
        .setAutoCancel(true)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(ctx.getString(R.string.app_name))
        .setContentText(title); 
        
        if(!TextUtils.isEmpty(MyApplication.getRingtone())) {
        	mBuilder.setSound(Uri.parse(MyApplication.getRingtone()));
    	}
        
        if(launchApp) {
        	// Creates an explicit intent for an Activity in your app
        	Intent resultIntent = new Intent(ctx, MainActivity.class);
        	resultIntent.putExtra("view_number", 3);
        	resultIntent.putExtra("title", title);
        	resultIntent.putExtra("body", body);
            
        	resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
  	        
        	// Because extras are not part of pending-intent matching, FLAG_UPDATE_CURRENT replaces
        	// the title and body of an existing MainActivity pending intent with the newest ones.
        	PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
        	mBuilder.setContentIntent(resultPendingIntent);
    	}
        
        mNotificationManager.notify(1, mBuilder.getNotification());
        
    }
}
