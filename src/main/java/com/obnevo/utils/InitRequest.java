/*
 * Sends a JSON object as the body of an HTTP POST on a new background thread and parses the reply
 * as JSON. The reply goes to the caller's Handler as a Message whose obj is the reply and whose
 * what is the caller's msgwhat. The three entry points differ in feedback: an error popup, a
 * ProgressBar as well, or nothing at all. OpenHttpConnection does the exchange and carries a
 * session through the static cookie, which every instance shares.
 */
package com.obnevo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class InitRequest {

	private Dialog loading_ring;

	/**
	 * Holds the first Set-Cookie value from the latest response that had one; it is sent back as
	 * the Cookie header on later requests from any instance.
	 */
	public static String cookie = null;

	public void getJsonObject(final String url,
							  final JSONObject jsonObject, final Activity activity, final Handler handler,
							  final int msgwhat) {
		// With no connection, no thread starts and the handler gets no message, only the popup.
		if (CheckInternetConnection.NetworkConnection(activity)) {

			Thread jsonObjectThread = new Thread(new Runnable() {
				public void run() {
					try {
						JSONObject responsejson = OpenHttpConnection(url,
								jsonObject);
						// OpenHttpConnection turns most failures into an object with an "ERROR"
						// key, so connection errors usually reach the handler as an ordinary
						// message; the catch below only sees what escapes that.
						if (responsejson != null) {
							System.gc();
							Log.e("response", responsejson + "");
							Message msg = new Message();
							msg.obj = responsejson;
							msg.what = msgwhat;
							handler.sendMessage(msg);

							if (loading_ring != null)
								loading_ring.dismiss();
						}
					} catch (Exception e) {
						new Popup()
								.DisplayNetworkErrorPopup(activity);
						if (loading_ring != null)
							loading_ring.dismiss();
						e.printStackTrace();
					}
				}
			});
			jsonObjectThread.start();

		} else {
			new Popup().DisplayNetworkErrorPopup(activity);
		}
	}

	public void getJsonObject(final String url,
							  final JSONObject jsonObject, final Activity activity, final Handler handler,
							  final int msgwhat, final ProgressBar bar) {
		if (CheckInternetConnection.NetworkConnection(activity)) {

			// Shown before the thread starts; the handler receiving msgwhat hides it, and a
			// failed request hides it below.
			bar.setVisibility(View.VISIBLE);
			Thread jsonObjectThread = new Thread(new Runnable() {
				public void run() {
					try {
						JSONObject responsejson = OpenHttpConnection(url,
								jsonObject);
						if (responsejson != null) {
							System.gc();
							Log.e("response", responsejson + "");
							Message msg = new Message();
							msg.obj = responsejson;
							msg.what = msgwhat;
							handler.sendMessage(msg);

							if (loading_ring != null)
								loading_ring.dismiss();
						}
					} catch (Exception e) {
						new Popup()
								.DisplayNetworkErrorPopup(activity);
						// The catch runs on the worker thread, so hiding the bar is posted to the
						// UI thread, where views must be changed.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								bar.setVisibility(View.GONE);
							}
						});
						if (loading_ring != null)
							loading_ring.dismiss();
						e.printStackTrace();
					}
				}
			});
			jsonObjectThread.start();

		} else {
			new Popup().DisplayNetworkErrorPopup(activity);
		}
	}

	/**
	 * This variant shows no popup when offline and no progress UI, and it only prints failures.
	 */
	public void getJsonObjectInBackground(final String url,
			final JSONObject jsonObject, final Activity activity,
			final Handler handler, final int msgwhat) {
		if (CheckInternetConnection.NetworkConnection(activity)) {

			Thread jsonObjectThread = new Thread(new Runnable() {
				public void run() {
					try {
						JSONObject responsejson = OpenHttpConnection(url,
								jsonObject);
						if (responsejson != null) {
							System.gc();
							Log.e("response", responsejson + "");
							Message msg = new Message();
							msg.obj = responsejson;
							msg.what = msgwhat;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
					
						e.printStackTrace();
					}
				}
			});
			jsonObjectThread.start();

		}
	}

	
	public JSONObject OpenHttpConnection(String urlString, JSONObject param)
			throws JSONException {

		InputStream inputStream = null;
		JSONObject jsonResponse = null;
		HttpClient httpclient = new DefaultHttpClient();
		// The connect and read timeouts are both 50000 ms, that is, 50 seconds.
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 50000);
		HttpConnectionParams.setSoTimeout(httpclient.getParams(), 50000);
		try {

			HttpResponse response = null;
			HttpPost httppost = new HttpPost(urlString);
	
			StringEntity stringentity = new StringEntity(param
					.toString());
	 				stringentity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
			httppost.setEntity(stringentity);
			if (cookie!= null) {
				httppost.setHeader("Cookie", cookie);
			}
			response = httpclient.execute(httppost);

			// A newer Set-Cookie replaces any earlier cookie; responses without one leave the
			// stored value as it was.
			if (response.getFirstHeader("Set-Cookie") != null) {
				cookie = response.getFirstHeader("Set-Cookie").getValue();
			}

			if (response != null) {
				inputStream = response.getEntity().getContent();
				String result = getJSON_String(inputStream);
				// A body that is not a JSON object makes this throw JSONException, which the
				// generic catch below turns into an "ERROR" object.
				jsonResponse = new JSONObject(result);
			}

		} catch (UnknownHostException e) {
			e.printStackTrace();
			jsonResponse = new JSONObject();
			jsonResponse.put("ERROR", "Cannot Establish ConnectionUnknow host");
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			jsonResponse = new JSONObject();
			jsonResponse.put("ERROR", "Server Side Problem ");
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			jsonResponse = new JSONObject();
			jsonResponse.put("ERROR", "Cannot Establish ConnectionTime OUT");
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			jsonResponse = new JSONObject();
			jsonResponse.put("ERROR", "Cannot Establish Connection");
		} catch (NoHttpResponseException e) {
			e.printStackTrace();
			jsonResponse = new JSONObject();
			jsonResponse.put("ERROR", "Cannot Establish Connection");
		} catch (Exception e) {
			e.printStackTrace();
			jsonResponse = new JSONObject();
			jsonResponse.put("ERROR", "Cannot Establish Connection");

		} finally {
			// A new client is made on each call, so its connection manager is shut down on every
			// path.
			httpclient.getConnectionManager().shutdown();
		}
		return jsonResponse;
	}

	/**
	 * Reads the stream in 1024-char chunks until read returns -1, decoding with the platform
	 * default charset. An IOException partway through returns whatever was read up to that point.
	 */
	private String getJSON_String(InputStream is) {
		StringBuffer sb = new StringBuffer();
		char[] b = new char[1024];
		int line;

		InputStreamReader isReader = new InputStreamReader(is);
		try {
			while (true) {
				line = isReader.read(b, 0, 1024);
				if (line < 0) {
					break;
				} else {
					sb.append(b, 0, line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(sb);
	}
}
