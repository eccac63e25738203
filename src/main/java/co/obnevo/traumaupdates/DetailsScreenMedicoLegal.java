/*
 * Shows one medico-legal note, identified by the nid passed in the launching intent. onCreate
 * binds the views through initializeVariable, shows the banner and posts a "detail" request.
 * handler1 passes the first element of the reply to setDataDetailScreen, which builds str_content
 * as HTML and loads it into the WebView. The share button opens a popup that sends str_content by
 * email through a chooser started with request code 1. onActivityResult then posts an
 * "email_count" request for every result of that code. The font buttons step webSize, which is
 * read from WebSettings once the note has loaded.
 */
package co.obnevo.traumaupdates;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.obnevo.database.MyDBHandler;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint's warning about handler1, an anonymous Handler subclass that keeps an implicit
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class DetailsScreenMedicoLegal extends Activity{

	TextView						txt_title,txt_notification,txt_notification_value,txt_summary,txt_summary_value,txt_details,txt_details_value,txt_subcategory;
	WebView							webView;
	JSONArray						jsonarray;
	SharedPrefMedi 					_shPrefMedi;
	MyDBHandler						likelistdb;
	LinearLayout					img_like,img_share,img_fontbig,img_fontsmall;
	ImageView						img_unlike;
	String 							nid,email;
	private Activity				mActivity;
	SharedPrefMedi					_sharMedi;
	/**
	 * Stays null until the detail reply arrives; the share click checks this before opening the
	 * menu.
	 */
	StringBuffer 					str_content;
	String[]						arrayGuidelines;

	private CheckInternetConnection	_connChecker;
	private Dialog					_dialog;

	LinearLayout					linear_banner;

	/**
	 * detail, liked, emailno and likedUnliked are the message codes passed to PostInitRequest and
	 * compared in handler1.
	 */
	int detail=1;
	int liked=2;
	int emailno=4;
	int likedUnliked=3;
	int textSize=16;

	PopupMenu 						popup;

	WebSettings 					webSettings;
	/**
	 * Stays 0 until setDataDetailScreen reads the WebView's default font size.
	 */
	int 							webSize;

	ProgressBar 					bar;

	String					str_banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout is inflated with it.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.detailscreenmedicolegal);

		Tracker t = ((MyApplication)getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		t.setScreenName("DetailsScreenMedicoLegal");
		webView=(WebView)findViewById(R.id.webView1);
		// The settings are cached so the font buttons can resize the text without reloading the
		// page.
		webSettings=webView.getSettings();
		t.enableAdvertisingIdCollection(true);
		t.send(new HitBuilders.AppViewBuilder().build());
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

		mActivity = this;

		// This must run before the next steps, which use _sharMedi, txt_subcategory and img_like
		// that it assigns.
		initializeVariable();

		Intent i=getIntent();
		nid=i.getStringExtra("nid");
		Log.e("med details nid", nid);


		str_banner=_sharMedi.getBanner(mActivity);

		Dotvikbanner banner=(Dotvikbanner)findViewById(R.id.image);

		banner.displayBanner(str_banner);

		_dialog=new Dialog(mActivity);
		_connChecker=new CheckInternetConnection(mActivity);

		bar=(ProgressBar)findViewById(R.id.progressBar111);

		likelistdb=new MyDBHandler(mActivity);

		likelistdb.getAllLikedList();

		txt_subcategory.setText("Medico Legal");


		// INVISIBLE hides the like button but keeps its space in the layout, unlike GONE.
		img_like.setVisibility(View.INVISIBLE);


		try {
			JSONObject jsonMain=new JSONObject();

			jsonMain.put("type", "detail");
			jsonMain.put("opcode", "medio_legal");
			jsonMain.put(Utils.FIELD_APPLICATION,Utils.FIELD_APPLICATION_VALUE);
			jsonMain.put("nid", nid);

			_dialog=new Dialog(mActivity);
			_connChecker=new CheckInternetConnection(mActivity);


			// The progress bar is handed to the request, and handler1 hides it when the detail
			// reply arrives.
			if(_connChecker.isConnectingToInternet())
				new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL, jsonMain, mActivity, handler1, detail,bar);
			else
				_dialog.showConnDialog(getString(R.string.internet_error), getString(R.string.internet_error_msg), false);

		} catch (JSONException e2) {

			e2.printStackTrace();
		}



		// Posts an "abstract_like" for this nid, and the reply comes back to handler1 under the
		// code liked.
		img_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					JSONObject jsonMain=new JSONObject();

					jsonMain.put("type", "abstract_like");
					jsonMain.put("imei", _shPrefMedi.getImei(mActivity));
					jsonMain.put("nid",nid );
					jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);

					if(_connChecker.isConnectingToInternet())
						new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL, jsonMain, mActivity, handler1, liked,bar);
					else
						_dialog.showConnDialog(getString(R.string.internet_error), getString(R.string.internet_error_msg), false);



				} catch (JSONException e) {

					e.printStackTrace();
				}



			}
		});

		// The email is read once, here. Menu item one prefills it as the recipient; item two
		// leaves the recipient empty.
		email=_sharMedi.getEmail(mActivity);
		img_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// nothing to share until the note has arrived
				if (str_content == null)
					return;

				popup = new PopupMenu(mActivity, img_share);

				popup.getMenuInflater().inflate(R.menu.sharepopmenu, popup.getMenu());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {

						switch(item.getItemId()){

						case R.id.one : emailSend(str_content.toString(),email);
						break;
						case R.id.two : emailSend(str_content.toString(),"");
						break;
						case R.id.three : popup.dismiss();
						break;
						}

						return false;
					}
				});

				popup.show();



			}
		});

		img_fontbig.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {

				// For example, a default of 16 becomes 18, then 20, with no upper bound. A tap
				// before the note loads starts from 0 and sets 2.
				webSize+=2;
				webSettings.setDefaultFontSize(webSize);

			}
		});
		img_fontsmall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// For example, 16 becomes 14, with no lower bound, so repeated taps can go to zero
				// or below.
				webSize-=2;
				webSettings.setDefaultFontSize(webSize);


			}
		});





	}

	private Handler handler1=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			// Only the first element of the detail reply is used; an empty array throws
			// JSONException, which is caught and logged.
			if(msg.what==detail)
			{

				bar.setVisibility(View.GONE);
				JSONArray jsonarray=(JSONArray) msg.obj;
				Log.e("@@DetailScreen","deatil jsonarray="+jsonarray);

				try {
					JSONObject jsonobject=jsonarray.getJSONObject(0);
					setDataDetailScreen(jsonobject);


				} catch (JSONException e) {

					e.printStackTrace();
				} 
			}else if(msg.what==liked){

				// like responses are not handled here

			}else if(msg.what==emailno){

			JSONArray mailjsonarray = (JSONArray)msg.obj;
			JSONObject jsonobject;

			try {

				// The email_count reply is expected to be an array whose first object holds a
				// "mail" string.
				jsonobject = mailjsonarray.getJSONObject(0);
				String str_mail=jsonobject.getString("mail");

				if(str_mail.equals("1")){

				}
			} catch (JSONException e) {

				e.printStackTrace();
			} 


		}else if(msg.what==likedUnliked){

		}
	}


	};

	/**
	 * Must run after setContentView, because findViewById searches the layout inflated there.
	 */
	public void initializeVariable() {
		_sharMedi=SharedPrefMedi.getInstance();
		img_like=(LinearLayout)findViewById(R.id.img_like);
		img_share=(LinearLayout)findViewById(R.id.img_share);
		img_unlike=(ImageView)findViewById(R.id.img_unlike);
		img_fontbig=(LinearLayout)findViewById(R.id.img_fontbig);
		img_fontsmall=(LinearLayout)findViewById(R.id.img_fontsmall);


		txt_subcategory=(TextView)findViewById(R.id.txt_subcategory);
		txt_title=(TextView)findViewById(R.id.txt_title);
		txt_notification=(TextView)findViewById(R.id.txt_notification);
		txt_notification_value=(TextView)findViewById(R.id.txt_notification_value);
		txt_summary=(TextView)findViewById(R.id.txt_summary);
		txt_summary_value=(TextView)findViewById(R.id.txt_summary_value);
		txt_details=(TextView)findViewById(R.id.txt_details);
		txt_details_value=(TextView)findViewById(R.id.txt_details_value);
	}

	/**
	 * Builds str_content from the note: the title always, then notification, summary and details,
	 * each only when non-empty, with each part in its own html wrapper. For example, title "A" and
	 * summary "B" with the other two fields empty give
	 * "<html><b>A</b><br><br></html><html><b>Summary :</b><br>B<br><br></html>". If a key is
	 * missing, getString throws before the page loads, and str_content keeps the parts already
	 * appended.
	 */
	public void setDataDetailScreen(JSONObject jsonobject)
	{
		try {

			str_content=new StringBuffer();

			str_content.append("<html><b>"+jsonobject.getString("title")+"</b><br><br></html>");
			if(!jsonobject.getString("notification").equals("")){
				str_content.append("<html><b>Notification :</b><br>"+jsonobject.getString("notification")+"<br><br></html>");
			}
			if(!jsonobject.getString("summary").equals("")){
				str_content.append("<html><b>Summary :</b><br>"+jsonobject.getString("summary")+"<br><br></html>");
			}
			if(!jsonobject.getString("details").equals("")){
				str_content.append("<html><b>Details :</b><br>"+jsonobject.getString("details")+"<br><br></html>");
			}

			webView.setVisibility(View.VISIBLE);

			// A null base URL loads the page as about:blank; the content is declared as UTF-8
			// HTML.
			webView.loadDataWithBaseURL(null, str_content.toString(), "text/html", "UTF-8", null);
			webSize=webSettings.getDefaultFontSize();

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Sets all seven text views to textsize in dp, and sizes the banner to width*200/960. For
	 * example, a width of 720 gives 150.
	 */
	private void setTextSize(int textsize) {

		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
		txt_notification.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
		txt_notification_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
		txt_summary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
		txt_summary_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);

		txt_details.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
		txt_details_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
		Log.e("deatilscreen", "22textsize");

		linear_banner=(LinearLayout)findViewById(R.id.linear_banner);

		// banner height follows a 960x200 aspect ratio of the screen width
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int bannerHeight = ((200*width)/960);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, bannerHeight);
		linear_banner.setLayoutParams(lp);
	}

	/**
	 * Builds an ACTION_SEND of type text/html whose body is the HTML rendered through
	 * Html.fromHtml. The recipient list is the single given address, which is empty for menu item
	 * two. It starts through a chooser with request code 1, which onActivityResult matches.
	 */
	public void emailSend(String str_content,String email){


		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/html");

		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Abstract");
		sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(str_content));

		startActivityForResult(Intent.createChooser(sendIntent, "Send email..."), 1);



	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For request code 1, this branch and the cancel branch below both post the same
		// email_count request. As a result, every result of the chooser is counted, and "send" is
		// shown only for RESULT_OK.
		if (requestCode == 1 && resultCode != RESULT_CANCELED) {
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					Toast.makeText(mActivity, "send", Toast.LENGTH_LONG).show();
				} 


			}
			try {
				JSONObject jsonMain=new JSONObject();

				jsonMain.put("type", "email_count");
				jsonMain.put("nid", nid);
				jsonMain.put(Utils.FIELD_APPLICATION,Utils.FIELD_APPLICATION_VALUE);

				if(_connChecker.isConnectingToInternet())
					new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL, jsonMain, mActivity, handler1, emailno);
				else
					_dialog.showConnDialog(getString(R.string.internet_error), getString(R.string.internet_error_msg), false);


			} catch (JSONException e) {

				e.printStackTrace();
			}

		} else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			Toast.makeText(mActivity, "cancel", Toast.LENGTH_LONG).show();
			try {
				JSONObject jsonMain=new JSONObject();

				jsonMain.put("type", "email_count");
				jsonMain.put("nid", nid);
				jsonMain.put(Utils.FIELD_APPLICATION,Utils.FIELD_APPLICATION_VALUE);

				if(_connChecker.isConnectingToInternet())
					new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL, jsonMain, mActivity, handler1, emailno);
				else
					_dialog.showConnDialog(getString(R.string.internet_error), getString(R.string.internet_error_msg), false);


			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onStart(){
		super.onStart();

		// reportActivityStart here pairs with reportActivityStop in onStop, so analytics tracks
		// how long the screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop(){
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}





}
