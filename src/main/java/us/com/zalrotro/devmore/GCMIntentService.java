/*
 * Turns each incoming GCM push message into a status-bar notification. onMessage first checks
 * whether the app's manifest requests DISABLE_KEYGUARD. If it does, it wakes the screen and
 * disables the keyguard. It then builds a notification from four string extras, and tapping it
 * opens the "launcher" URI. The finally block re-enables the keyguard whether or not the
 * notification was posted. The registration callbacks are empty, so the registration id is not
 * kept here.
 */
package us.com.zalrotro.devmore;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;

import tw.com.milelix.mafia.thirdparty.R;

public class GCMIntentService extends GCMBaseIntentService
{	
	final public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Returns the permissions the manifest requests. It returns null when none are declared or
	 * when the lookup throws, because every error is swallowed.
	 */
	private String[] getPermissionList(final Context context)
    {
		String list[]=null;
		
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			list = pi.requestedPermissions;
		}
		catch (Throwable e)
		{
		}
		
		return  list;
    }
	
	/**
	 * Returns false when either argument is null. Otherwise it needs an exact, case-sensitive
	 * match. The do-while(false) exists only so that break can leave early.
	 */
	private boolean hasPermission(final String requestPermissions[] , String permissionName)
	{
		boolean found = false;
		
		do
		{
			if(requestPermissions == null || permissionName == null)
				break;
			
			for( String requestPermission : requestPermissions )
			{
				if( requestPermission.equals( permissionName) )
				{
					found = true;
					break;
				}
			}
		}
		while(false);
		
		return found;
	} 
	
	public GCMIntentService()	
	{
		super(SENDER_ID);
	}
	
	@Override
	public void onRegistered(final Context context, final String registrationId)
	{
	}
	
	@Override
	protected void onUnregistered(final Context context, final String registrationId)
	{
	}
	
	@Override
	public void onError(final Context context, final String error)
	{
	}
	
	@Override
	protected void onMessage(final Context context, final Intent messageIntent)
	{
		KeyguardLock klock = null;
		do
        {
			try
            {
				boolean unlock = true;
				
				String requestPermissions[] = this.getPermissionList(context);

				unlock = hasPermission(requestPermissions, Manifest.permission.DISABLE_KEYGUARD);
				
				if(unlock)
                {
					PowerManager pm = (PowerManager) this.getSystemService(Context.	POWER_SERVICE);
					// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. ON_AFTER_RELEASE keeps
					// it lit for a while after the immediate release.
					PowerManager.WakeLock wakelock = pm.newWakeLock( PowerManager.FULL_WAKE_LOCK |  PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE , "Your App Tag") ;        
					wakelock.acquire();            
					wakelock.release();
                }
				
				if( unlock )
				{
					KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
					// klock is set only on this path, so finally re-enables the keyguard only if
					// it was disabled here.
					klock = km.newKeyguardLock( "" );    
					klock.disableKeyguard();
				}
				
				String launcher = messageIntent.getStringExtra("launcher");
				String tickerText = messageIntent.getStringExtra("tickerText");
				String contentTitle = messageIntent.getStringExtra("contentTitle");
				String contentText = messageIntent.getStringExtra("contentText");
				
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				Notification notification = new Notification(R.drawable.icon,tickerText, System.currentTimeMillis());
				
				Uri data = Uri.parse(launcher);
				Intent intent = new Intent(Intent.ACTION_VIEW, data);
				
				// Request code 0 and flags 0 mean that later messages reuse a matching
				// PendingIntent.
				PendingIntent contentintent = PendingIntent.getActivity(context, 0, intent, 0);
				
				notification.setLatestEventInfo(context, contentTitle , contentText, contentintent);
				
				// Assigning the flags replaces any others. The notification is removed once the
				// user taps it.
				notification.flags= Notification.FLAG_AUTO_CANCEL;
				// The id is a fixed resource value, so each new message replaces the previous
				// notification instead of adding another.
				nm.notify(tw.com.runupsdk.R.string.app_name, notification);

            }
            catch (Throwable e)
            {
				// Any failure while reading the extras or building the notification is printed and
				// dropped, so that message shows nothing.
				e.printStackTrace();
            }
			finally
			{
				// The lock screen comes back even when the message could not be shown.
				if(klock != null)
					klock.reenableKeyguard() ;
			}
        }
        while (false);

	}
}
