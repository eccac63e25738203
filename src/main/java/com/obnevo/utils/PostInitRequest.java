/*
 * Sends a JSON object as an HTTP POST body on a background thread and hands the parsed JSON array
 * reply to a caller's Handler. Both getJsonObject overloads first check connectivity and show a
 * network-error popup instead of sending when offline; the longer one also makes a progress bar
 * visible. OpenHttpConnection does the actual request: it attaches the static session cookie,
 * replaces it with any cookie the server sets, and turns caught failures into a one-element array
 * holding "ERROR". getJSON_String drains the reply stream into a String for parsing. Because the
 * cookie is static, every instance and thread shares one session.
 */
package com.obnevo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostInitRequest {

    private Dialog loading_ring;
    /**
     * Holds the value of the first Set-Cookie header from the latest response that had one. Each
     * later request from any instance sends it back. It is null until a server sets a cookie.
     */
    public static String cookie = null;
    ProgressDialog pDialog;

    /**
     * Makes pbar visible on the calling thread before the worker starts. The network check runs on
     * the calling thread too. The request, parsing and Handler hand-off then run on a new thread,
     * so the method returns at once. The result only arrives later through handler.
     */
    public void getJsonObject(final String url,final JSONObject jsonObject, final Activity activity, final Handler handler, final int msgwhat, final ProgressBar pbar) {

        boolean isnetwork = CheckInternetConnection.NetworkConnection(activity);
        if (isnetwork) {
            pbar.setVisibility(View.VISIBLE);

            // A plain thread is started per call. Concurrent calls each run their own request but
            // read and write the same static cookie.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        JSONArray response = OpenHttpConnection(url,jsonObject);
                        if (response != null) {
                            System.gc();
                            Log.e("response",""+response);
                            // msg.what carries the caller's code so one Handler can tell several
                            // requests apart. The JSONArray travels in msg.obj to the Handler's
                            // own looper thread.
                            Message msg = new Message();
                            msg.obj = response;
                            msg.what = msgwhat;
                            handler.sendMessage(msg);
                            if(loading_ring != null){
                                loading_ring.dismiss();}
                        }
                    } catch (Exception e) {
                        if(loading_ring != null){
                            loading_ring.dismiss();}
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

        } else {
            new Popup().DisplayNetworkErrorPopup(activity);
        }
    }

    /**
     * Same flow as the overload above but touches no progress bar. It suits callers that show
     * their own loading state.
     */
    public void getJsonObject(final String url,final JSONObject jsonObject, final Activity activity,final  Handler handler, final int msgwhat) {

        boolean isnetwork = CheckInternetConnection.NetworkConnection(activity);
        if (isnetwork) {

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        JSONArray response = OpenHttpConnection(url, jsonObject);
                        if (response != null) {
                            System.gc();
                            Log.e("response", "" + response);
                            Message msg = new Message();
                            msg.obj = response;
                            msg.what = msgwhat;
                            handler.sendMessage(msg);
                            if(loading_ring != null){
                                loading_ring.dismiss();}
                        }
                    } catch (Exception e) {
                        if(loading_ring != null){
                            loading_ring.dismiss();}
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

        } else {
            new Popup().DisplayNetworkErrorPopup(activity);
        }
    }


    /**
     * Runs synchronously on the calling thread and blocks until the reply is read or a timeout
     * fires. Each call builds and then shuts down its own client, so no connection is reused
     * between calls.
     */
    public JSONArray OpenHttpConnection(String server_url,JSONObject jsonobj) throws JSONException {
        JSONArray responseJson = null;
        StringEntity jsonString = null;
        HttpClient hc = new DefaultHttpClient();
        // Both the connect timeout and the read timeout are 50000 ms. A silent server can hold the
        // worker for up to about 50 s per phase.
        HttpConnectionParams.setConnectionTimeout(hc.getParams(),50000);
        HttpConnectionParams.setSoTimeout(hc.getParams(),50000);
        HttpResponse response = null;
        try {
            HttpPost post = new HttpPost(server_url);
            post.setHeader("Content-type", "application/json; charset=utf-8");
            jsonString = new StringEntity(jsonobj.toString(),HTTP.UTF_8);
            jsonString.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            post.setEntity(jsonString);
            // reuse the session cookie from the previous response
            if(cookie != null){
                post.setHeader("Cookie",cookie);

            }
            response = hc.execute(post);
            // Only the first Set-Cookie header is kept, and it overwrites any earlier value. A
            // response without the header leaves the stored cookie as it was.
            if(response.getFirstHeader("Set-Cookie") != null){
                cookie = response.getFirstHeader("Set-Cookie").getValue();
            }
            if (response != null) {
                InputStream is = response.getEntity().getContent();
                responseJson = new JSONArray(getJSON_String(is));
            }

        }catch (UnknownHostException e) {
            e.printStackTrace();
            // Each catch below builds the same fallback, a JSONArray whose only element is the
            // string "ERROR". A reply body that is not a JSON array ends up in the final catch and
            // gets the same fallback.
            responseJson = new JSONArray();
            responseJson.put("ERROR");
        }catch (NullPointerException e) {
            e.printStackTrace();
            responseJson = new JSONArray();
            responseJson.put("ERROR");
        }catch (ConnectTimeoutException e) {
            e.printStackTrace();
            responseJson = new JSONArray();
            responseJson.put("ERROR");
        }catch (HttpHostConnectException e) {
            e.printStackTrace();
            responseJson = new JSONArray();
            responseJson.put("ERROR");
        }catch (NoHttpResponseException e) {
            e.printStackTrace();
            responseJson = new JSONArray();
            responseJson.put("ERROR");
        }
        catch (Exception e) {
            e.printStackTrace();
            responseJson = new JSONArray();
            responseJson.put("ERROR");
        } finally {
            // Runs on success and on failure, releasing the client's connections before the result
            // is returned.
            hc.getConnectionManager().shutdown();
        }
        return responseJson;
    }

    /**
     * Reads the stream in chunks of up to 1024 chars; a 2500-char body comes in as 1024, 1024 and
     * 452, then -1 ends the loop. An IOException mid-read is printed and the text read so far is
     * returned.
     */
    private String getJSON_String(InputStream iStream) {
        StringBuffer sb = new StringBuffer();
        char[] data = new char[1024];
        int current = 0;
        InputStreamReader isReader = new InputStreamReader(iStream);
        try {
            while ((current = isReader.read(data, 0, 1024)) != -1) {
                sb.append(data, 0, current);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.v("Debug", "Received Response:  " + sb.toString());
        return new String(sb);
    }

}
