package co.obnevo.traumaupdates;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the app server which push registration id belongs to this device. Blocks, so it must not
 * run on the main thread.
 */
public final class ServerUtilities {

	/**
	 * True only when the first answer object's status is "1"; only then is the device marked
	 * registered on the server and the id saved. A JSON error gives false.
	 */
	public static boolean register(Context context, String regId) {
		SharedPrefMedi sharePref = SharedPrefMedi.getInstance();
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("regId", regId);
			jsonMain.put("imei", sharePref.getImei(context));
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			JSONArray response = new PostInitRequest().OpenHttpConnection(Utils.SERVER_URL, jsonMain);
			if (response.getJSONObject(0).getString("status").equals("1")) {
				GCMRegistrar.setRegisteredOnServer(context, true);
				sharePref.saveRegID(context, regId);
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
