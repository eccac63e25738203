/*
 * Fetches an image from a URL, keeps its raw bytes in a file under the activity's cache directory,
 * and hands a decoded Bitmap to a caller's Handler. downloadImage stores its arguments in fields
 * and may pull the address out of an img tag. It then starts a thread that either reads the cached
 * file or downloads to the cache and reads it back. The bytes go to a Handler on the main looper,
 * whose getDecodedBitmap call decodes them on another thread and sends the Bitmap to the caller's
 * handler. When a cached file is empty or unreadable, it is deleted and downloadImage is called
 * again with the stored fields.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ImageDownloader {

	/**
	 * Arguments of the latest downloadImage call, kept so deleteFromCache can repeat the request
	 * after dropping a bad cache file.
	 */
	String URL,imgTag;
	Handler handler;
	int msgWhat;
	Activity activity;
	double width,height;
	boolean isDecodeUrl;
	/**
	 * Address actually fetched and used as the cache key; it is set from URL, or from the img tag
	 * when isDecodeUrl is true.
	 */
	String imageUrl = "";

	public void downloadImage(final String url, String img_tag, Handler handler, int msgWhat, Activity act, double width2, double height2, boolean isdecodeImageUrl) {
		URL = url;
		imgTag = img_tag;
		this.handler = handler;
		this.msgWhat =  msgWhat ;
		activity = act ;
		this.width = width2;
		this.height = height2;
		this.isDecodeUrl = isdecodeImageUrl;

		// A null or empty url does nothing: no thread starts and the handler gets no message.
		if(URL != null && URL.length() > 0){
			
			if(isDecodeUrl){
				imageUrl = decodeImageUrl(URL);
			}else {
				imageUrl = URL;
			}
			
			
			// on the main looper, so a retry started from a worker thread can decode and deliver
			final Handler decodeHandler = new Handler(act.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					try {
						byte[] imgdata = (byte[]) msg.obj;
						getDecodedBitmap(imgdata,handler,width2,height2);	
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};

			// The file's existence alone counts as a hit; its contents are only checked later, in
			// readFromCache.
			if (checkInCache(act,imageUrl)) {
				new Thread(new Runnable() {
					public void run() {
						Log.v("Debug", "Cache image from: "+imageUrl);
						try {
							// On an empty or unreadable file, readFromCache deletes it, requests
							// the image again itself and returns null.
							byte[] btData = readFromCache(act ,imageUrl);
							Message msg = new Message();
							msg.obj = btData;
							// The decode handler reads only obj; the what value is not looked at.
							msg.what = 1;
							try {
								decodeHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
						catch (Exception e)  {
							deleteFromCache(act, imageUrl);
							e.printStackTrace();
						}
					}
				}).start();										
			} 
			else {
				new Thread(new Runnable() {
					public void run() {
						Log.v("Debug", "Fetching image from: "+imageUrl);
						try {
							InputStream inputStream = openHttpConnection(imageUrl);
							// The stream is copied to the cache file and then read back, so both
							// paths give the decoder bytes from the same file.
							writeToCache(inputStream, act, imageUrl);
							byte[] btData = readFromCache(act ,imageUrl);
							Message msg = new Message();
							msg.obj = btData;
							msg.what = 1;
							try {
								decodeHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
						catch (IOException e) 
						{
							// a failed download leaves no cache file and is not retried
							new File(act.getCacheDir(), encodeFilename(imageUrl)).delete();
							e.printStackTrace();
						}
					}
				}).start();																			
			}
		}
	}

	// ********************** FETCHING IMAGE FROM THE URL ****************************
	public InputStream openHttpConnection(String urlString)
			throws IOException {
		InputStream in = null;
		// Only spaces are escaped: "a b.png" becomes "a%20b.png", and every other character passes
		// through unchanged.
		String tempUrl = urlString.replaceAll(" ", "%20");
		URL url = new URL(tempUrl);
		URLConnection conn = url.openConnection();
		// Only HTTP and HTTPS give an HttpURLConnection; any other scheme is rejected here.
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");
		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			int response = httpConn.getResponseCode();
			// Only status 200 returns a stream. A 404 throws, and the catch below turns any
			// failure inside the try into the same "Error connecting" IOException.
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			} else {
				throw new IOException("HTTP " + response);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IOException("Error connecting");
		}
		// The caller owns the returned stream; writeToCache closes it when copying ends.
		return in;
	}

	// ******************** DECODING THE IMAGE BYTES AND POSTING THE BITMAP TO THE HANDLER

	public void getDecodedBitmap(final byte[] imgData,final Handler handler,final double width2,final double height2) {
		new Thread(new Runnable() {
			public void run() {
				try {

					BitmapFactory.Options ops = new BitmapFactory.Options();
					ops.inPurgeable = true;
					ops.inDither = false;
					// decodeByteArray returns null for bytes it cannot decode, and that null is
					// still sent to the handler.
					Bitmap mBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, ops);

					Message msg = new Message();
					msg.obj = mBitmap;

					if(handler != null) {
						try {
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}


	// ********************** CACHING *****************************************
	private boolean checkInCache(Activity act,String URL){
		File sdDir = act.getCacheDir();
		File file = new File (sdDir, encodeFilename(URL));
		if(file.exists())
			return true;
		return false;
	}

	protected void writeToCache(InputStream is,Activity act, String URL) throws IOException {
		BufferedInputStream bis;
		FileOutputStream fos;

		File sdDir = act.getCacheDir();
		File file = new File (sdDir, encodeFilename(URL));
		// Opening the output truncates any earlier file with this name, so a fresh download
		// replaces the old bytes.
		fos = new FileOutputStream(file);
		try {
			// Copies at most 23552 bytes per write until read returns -1; if each read fills the
			// buffer, a 50000-byte image takes writes of 23552, 23552 and 2896.
			bis = new BufferedInputStream(is,23552);
			byte[] buffer = new byte[23552];
			int n1 = 0;
			n1 = bis.read(buffer,0,23552);
			while(n1 != -1)
			{
				fos.write(buffer, 0, n1);
				n1 = bis.read(buffer,0,23552);
			}
		} finally {
			// Both streams are closed even if copying fails, which also releases the HTTP input
			// stream.
			fos.close();
			is.close();
		}
	}
	
	private void deleteFromCache(Activity act, String URL) {
		File sdDir = act.getCacheDir();
		File file = new File (sdDir, encodeFilename(URL));
		try {
			Log.v("Debug", "deleteFromCache: "+encodeFilename(URL));
			file.delete();
			// Requests the image again with the handler, sizes and flags from the last
			// downloadImage call, so the retry reports to the same handler.
			downloadImage(URL, imgTag, handler, msgWhat, activity, width, height, isDecodeUrl);
			Log.v("Debug", "deletedFromCache: "+encodeFilename(URL));
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private byte[] readFromCache(Activity act, String URL) {
		File sdDir = act.getCacheDir();
		File file = new File (sdDir, encodeFilename(URL));
		try {
			long tempfreeMemory = Runtime.getRuntime().freeMemory();
			Log.v("Loc", "readFromCache freeMemory: "+tempfreeMemory);
			Log.v("Loc", "readFromCache file.length(): "+file.length());
			// An empty file counts as a bad entry: it is deleted, the download is requested again,
			// and null is returned.
			if(file.length() > 0){
				Log.v("Debug", "readFromCache: "+encodeFilename(URL));
				FileInputStream fis = new FileInputStream(file);
				// The whole file is read into one array whose size is the file length cast to int.
				byte[] buffer = new byte[(int) file.length()];
				int offset=0, len=0;
				try {
					// A read may return fewer bytes than asked, so offset advances until the array
					// is full.
					do {
						len = fis.read(buffer,offset,(buffer.length-offset));
						offset += len;
					} while(offset != buffer.length);
				} finally {
					fis.close();
				}
				Log.v("Debug", "doneReadFromCache: "+encodeFilename(URL));
				return buffer;
			}else {
				deleteFromCache(act, URL);
			}
		}
		catch (IOException e) {
			deleteFromCache(act, URL);

			e.printStackTrace();
		}
		return null;
	}

	public String encodeFilename(String filename) {
		try {
			return "myApp-" + URLEncoder.encode(filename, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new RuntimeException("UTF-8 is an unknown encoding!?");
		}
	}

	// Extracts the value of the src attribute from an <img> tag
	private String decodeImageUrl(String url) {
		
		// Skips the five characters src=" before the value: for <img src="x.png"> the text starts
		// at x.png"> and is cut at the next quote, giving x.png.
		String returnUrl = url.substring(url.indexOf("src")+5);
		Log.v("Debug", "2ndedit: url.indexof"+returnUrl.indexOf("\"")+"     returnUrl: "+returnUrl);
		returnUrl = returnUrl.substring(0, returnUrl.indexOf("\""));
		Log.v("Debug", "2ndedit returnUrl: "+returnUrl);
		return returnUrl;
	}
}
