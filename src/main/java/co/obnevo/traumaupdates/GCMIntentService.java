/*
 * Receives push messages from the GCM library and turns them into notifications. On registration
 * the new id goes to ServerUtilities.register. onMessage logs every extra, checks the stored push
 * setting and passes the extras to handlePushMessage. That method parses the "message" extra as
 * JSON and, for type 1 or 2, stores an intent for Abstracts or MedicoLegal in nextScreen.
 * generateNotification then posts it under a time-based id. Unregistration, deleted messages and
 * errors are only logged.
 */
package co.obnevo.traumaupdates;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.obnevo.utils.Utils;

import org.json.JSONObject;

public class GCMIntentService extends
GCMBaseIntentService
{

	public static final String TAG = "NewsTag";
	/**
	 * Set by handlePushMessage just before generateNotification uses it, so it holds the screen
	 * for the latest message.
	 */
	private Intent nextScreen = null;

	public GCMIntentService()
	{
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Method called on device registered Registration is good, tell the server.
	 */
	@Override
	protected void onRegistered(Context context, String regId)
	{
		Log.i(TAG, "Device registered: regId = " + regId);
		ServerUtilities.register(context, regId);
		
	}

	/**
	 * Method called on device unregistered
	 * */
	@Override
	protected void onUnregistered(Context context, String regId)
	{
		Log.i(TAG, "Device unregistered");
		// Nothing is sent to the server here; either way the callback only logs.
		if (!GCMRegistrar.isRegisteredOnServer(context))
		{
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		Log.i(TAG, "Received message");
	
			for (String key : intent.getExtras().keySet())
			{
				Log.v(TAG,
						"Message Recd:  key:  " + key
								+ "   =   "
								+ intent.getExtras()
										.get(key)
										.toString());
			}
			SharedPreferences pref = getSharedPreferences(Utils.PREF_KEY,
					Context.MODE_PRIVATE);
			// A missing setting counts as enabled, so pushes are handled unless the stored flag is
			// false.
			boolean _isPushEnabled = pref.getBoolean(Utils.PREF_ISPUSH_ENABLED,
					true);
			
			Bundle bun = intent.getExtras();
			if(_isPushEnabled)
				handlePushMessage(context, bun);
	}

	private void handlePushMessage(Context context, Bundle bundle)
	{
		// Expected shape, for example {"type":2,"title":"X","content":{"nid":"42"}}. This opens
		// MedicoLegal with title "X", nid "42" and the "push" marker, under a notification titled
		// with the app name and reading "X".
		String _pushMessageJsonString = bundle.getString("message");
		try
		{

			// A malformed message or a missing type, content, nid or title throws into the catch
			// below, so that message gets no notification.
			JSONObject _pushMessageJSONObj = new JSONObject(
					_pushMessageJsonString);
			int type = _pushMessageJSONObj.getInt("type");
			JSONObject jsonobject = _pushMessageJSONObj.getJSONObject("content");

			if (type == 1)
			{

				String nid = jsonobject.getString("nid");
				String title = _pushMessageJSONObj.getString("title");
				nextScreen = new Intent(context, Abstracts.class);
				nextScreen.putExtra("title", title);
				nextScreen.putExtra("nid", nid);
				nextScreen.putExtra("push", "push");
				nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			else if (type == 2)
			{
				String nid = jsonobject.getString("nid");
				String title = _pushMessageJSONObj.getString("title");
				nextScreen = new Intent(context, MedicoLegal.class);
				nextScreen.putExtra("title", title);
				nextScreen.putExtra("nid", nid);
				nextScreen.putExtra("push", "push");
				nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// No screen shows any other type, so it gets no notification.
			else
				return;
			generateNotification(
					context,
					nextScreen,
					getResources().getString(
							R.string.appname),
					_pushMessageJSONObj.getString("title"));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/*
	 * 
	 * Parameters specifies, are 1. Context 2. Intent To specify action 3.
	 * Notification Title 4. Notification Message
	 */
	public void generateNotification(Context context,
			Intent notificationIntent,
			String notificationTitle, String notificationMessage)
	{
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With CLEAR_TOP, if the target screen is already in the task, the screens above it are
		// closed when the notification is tapped.
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The current time, truncated to an int, is the notification's id and its PendingIntent's
		// request code, so each message gets its own notification that opens its own screen.
		int id = (int) System.currentTimeMillis();
		// FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code before
		// making this one.
		PendingIntent intent = PendingIntent
				.getActivity(
						context,
						id,
						notificationIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);

		@SuppressWarnings("deprecation")
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.app_icon)
				.setTicker(notificationMessage)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(notificationTitle)
				.setContentText(notificationMessage)
				.setContentIntent(intent).build();
		// Tapping the notification removes it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Vibrate
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notificationManager.notify(id,
				notification);
	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total)
	{
		Log.i(TAG, "Received deleted messages notification");
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId)
	{
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		// The base class's answer decides whether the library retries.
		return super.onRecoverableError(context, errorId);
	}

}
