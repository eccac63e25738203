/*
 * Shows one article abstract fetched from the server by its nid and lets the user like it, share
 * it by e-mail, resize its text and request the full article. onCreate binds the views, marks the
 * like indicator from the local liked-list database, then posts an "abstract_description" request.
 * Every server reply comes back through handler1, which branches on the message code that was
 * passed with the request (detail, liked, emailno, full_abstract). setDataDetailScreen fills the
 * labelled sections and builds str_content, the HTML text the share menu mails. When the mail
 * chooser returns, onActivityResult posts an "email_count" request.
 */
package co.obnevo.traumaupdates;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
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
import com.obnevo.database.ReadListBean;
import com.obnevo.utils.CheckInternetConnection;
import com.obnevo.utils.Dialog;
import com.obnevo.utils.PostInitRequest;
import com.obnevo.utils.SharedPrefMedi;
import com.obnevo.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HandlerLeak lint warning is suppressed because handler1 is an anonymous inner Handler that
 * holds a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class DetailsScreenabstract extends Activity {

	/**
	 * Shows the no-connection dialog whenever a request cannot be sent.
	 */
	private Dialog _dialog;
	/**
	 * Checked before every server request; when offline, no request is sent.
	 */
	private CheckInternetConnection _connChecker;
	/**
	 * Supplies the banner, the device IMEI sent with like and full-article requests, and the
	 * user's stored e-mail address.
	 */
	SharedPrefMedi _shPrefMedi;
	private Activity mActivity;

	/**
	 * Each section is a label/value pair of TextViews; setDataDetailScreen hides both when the
	 * value is empty, and setTextSize resizes all of them.
	 */
	TextView txt_title, txt_author,txt_authorvalue, txt_conclusion, txt_conclusionvalue,
			txt_abstract, txt_abstractvalue, txt_institution,txt_institution_value, txt_intro,
			txt_introvalue, txt_journalvalue, txt_journal, txt_keyword,
			txt_keywordvalue, txt_material, txt_materialvalue, txt_result,
			txt_resultvalue, txt_topic, txt_topicvalue, txt_carryhomemsg,txt_carryhomemsgvalue;
	TextView txt_subcategory;
	/**
	 * img_unlike is a TextView whose colour marks the like state: orange when liked, white after
	 * an unlike.
	 */
	LinearLayout img_like, img_share, img_fontbig, img_fontsmall;TextView img_unlike;
	JSONObject jsonObject;
	JSONArray jsonarray;
	LinearLayout linear_banner;
	ProgressBar bar;
	PopupMenu popup;
	/**
	 * Null until the first detail reply is parsed; the share click returns early while it is null.
	 */
	StringBuffer str_content;
	LinearLayout img_abstract;
	 /**
	  * Request codes passed to PostInitRequest. Each reply arrives in handler1 with msg.what equal
	  * to the code of its request, so the values must stay distinct. The mail chooser uses the
	  * literal 1 rather than MY_REQUEST_CODE.
	  */
	 int detail=1,liked=2,emailno=4, MY_REQUEST_CODE=0,full_abstract=5; 
	String nid,email;
	/**
	 * Current text size in dip, starting at 16; the font buttons keep it between 12 and 31.
	 */
	int textSize = 16;
	/**
	 * Static, so each onCreate reassigns it; the handler closes it after each add or delete.
	 */
	public static MyDBHandler likelistdb;
	/**
	 * Filled by ImageDownloader.onPostExecute, including null entries when a download fails.
	 */
	ArrayList<Bitmap> bitmapArray = new ArrayList<Bitmap>();
	int currentIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the inflated layout uses it.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.detailscreenabstart);
		// Get tracker.
        Tracker t = ((MyApplication)this.getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("DetailsScreenActivity");
         // Send a screen view.
        t.enableAdvertisingIdCollection(true);
        t.send(new HitBuilders.AppViewBuilder().build()); 
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		mActivity = this;
		// Must run after setContentView, since it looks up views in the inflated layout, and
		// before any listener is attached to those views.
		initializeVariable();
		_dialog = new Dialog(mActivity);
		_connChecker = new CheckInternetConnection(mActivity);
		_shPrefMedi = SharedPrefMedi.getInstance();
		bar = (ProgressBar) findViewById(R.id.progressBar111);

		// Article id from the launching intent; it keys every request and the liked-list lookup.
		nid = getIntent().getStringExtra("nid");
		Log.e("nid", "" + nid);

		Dotvikbanner banner = (Dotvikbanner) findViewById(R.id.dotvikbanner);
		banner.displayBanner(_shPrefMedi.getBanner(mActivity));
		likelistdb = new MyDBHandler(mActivity);
		// A stored entry with a matching nid turns the indicator orange; with no match it keeps
		// its layout colour. If the intent carried no nid and the list is non-empty, nid.equals
		// throws here.
		List<ReadListBean> likedList = likelistdb.getAllLikedList();
			for (ReadListBean readbean : likedList) 
			{
				if (nid.equals(readbean.getNid())) 
				{
					img_unlike.setTextColor(Color.parseColor("#ed7d1a"));
				}
			}

		
		try {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "abstract_description");
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			jsonMain.put("nid", nid);
			// When offline, the dialog is shown instead and the sections stay unfilled.
			if (_connChecker.isConnectingToInternet()) {
				// The reply arrives in handler1 with code detail; the progress bar is passed
				// along, and handler1 hides it.
				new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL, jsonMain, mActivity, handler1, detail, bar);
			} else {
				_dialog.showConnDialog(getString(R.string.internet_error),
						getString(R.string.internet_error_msg), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The server decides whether this click likes or unlikes. This request goes to
		// REQUEST_SERVER_URL, unlike the detail request, and handler1 updates the indicator and
		// the local list from the "like" field of the reply.
		img_like.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				try {
					JSONObject jsonMain = new JSONObject();
					jsonMain.put("type", "abstract_like");
					jsonMain.put("imei", _shPrefMedi.getImei(mActivity));
					jsonMain.put("nid", nid);
					jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
					if (_connChecker.isConnectingToInternet()) 
					{
						new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL, jsonMain, mActivity, handler1, liked, bar);
					} 
					else 
					{
						_dialog.showConnDialog(getString(R.string.internet_error), getString(R.string.internet_error_msg), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		
		// Read once here, so changes to the stored address made while this screen is open are not
		// seen by menu item one.
		email=_shPrefMedi.getEmail(mActivity);
		img_share.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// nothing to share until the abstract has arrived
				if (str_content == null)
					return;
				popup = new PopupMenu(mActivity, img_share); 
				popup.getMenuInflater().inflate(R.menu.sharepopmenu, popup.getMenu()); 
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
				{
					@Override
					public boolean onMenuItemClick(MenuItem item) 
					{
						switch (item.getItemId()) 
						{
						// Item one addresses the mail to the user's stored address; item two
						// leaves the recipient empty for the user to fill in.
						case R.id.one:
							emailSend(str_content.toString(),email);
							break;
						case R.id.two:
							emailSend(str_content.toString(),"");
							break;
						case R.id.three:
							popup.dismiss();
							break;
						default:
							break;
						}
						// Returning false reports the click as not consumed.
						return false;
					}
				});
				popup.show();
			}

		});
		
		img_fontbig.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				try {
					// Grows by 1 per click while the size is at most 30, so the largest size is
					// 31: 30 becomes 31, and further clicks then do nothing.
					if (textSize <= 30) 
					{
						textSize++;
						setTextSize(textSize);
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}

			}

		});

		img_fontsmall.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				try {
					// Shrinks by 2 while the size is at least 14, otherwise snaps to 12. So 16
					// goes to 14 and then 12, 13 goes to 12, and the size never drops below 12.
					if (textSize >= 14) 
					{
						textSize = textSize - 2;
						setTextSize(textSize);
					} else 
					{
						textSize = 12;
						setTextSize(textSize);
					}

				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

		});

		img_abstract.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{				
				// Two confirmations come before the full-article request: this dialog, then the
				// "Are you sure?" dialog in displayPopup.
				AlertDialog.Builder builder=new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT).setMessage("Request for full text article.")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								displayPopup();
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
							}
						});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				

			}
		});

	}

	public void initializeVariable() 
	{
		img_like = (LinearLayout) findViewById(R.id.img_like);
		img_share = (LinearLayout) findViewById(R.id.img_share);
		img_unlike = (TextView) findViewById(R.id.img_unlike);
		img_fontbig=(LinearLayout) findViewById(R.id.img_fontbig);
		img_fontsmall=(LinearLayout)findViewById(R.id.img_fontsmall);
		img_abstract=(LinearLayout)findViewById(R.id.img_abstract);
		txt_subcategory = (TextView) findViewById(R.id.txt_subcategory);
		txt_author = (TextView) findViewById(R.id.txt_author);
		txt_authorvalue = (TextView) findViewById(R.id.txt_authorvalue);
		txt_conclusion = (TextView) findViewById(R.id.txt_conclusion);
		txt_conclusionvalue = (TextView) findViewById(R.id.txt_conclusionvalue);
		txt_institution = (TextView) findViewById(R.id.txt_institution);
		txt_institution_value=(TextView) findViewById(R.id.txt_institutionvalue);
		txt_intro = (TextView) findViewById(R.id.txt_introduction);
		txt_introvalue = (TextView) findViewById(R.id.txt_introductionvalue);
		txt_journalvalue = (TextView) findViewById(R.id.txt_journalvalue);
		txt_journal = (TextView) findViewById(R.id.txt_journalss);
		txt_result = (TextView) findViewById(R.id.txt_result);
		txt_resultvalue = (TextView) findViewById(R.id.txt_resultvalue);
		txt_topic = (TextView) findViewById(R.id.txt_topic);
		txt_topicvalue = (TextView) findViewById(R.id.txt_topicvalue);
		txt_material = (TextView) findViewById(R.id.txt_material);
		txt_materialvalue = (TextView) findViewById(R.id.txt_materialvalue);
		txt_keyword = (TextView) findViewById(R.id.txt_keyword);
		txt_keywordvalue = (TextView) findViewById(R.id.txt_keywordvalue);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_abstract = (TextView) findViewById(R.id.txt_abstract);
		txt_abstractvalue = (TextView) findViewById(R.id.txt_abstractvalue);
		txt_carryhomemsg=(TextView)findViewById(R.id.txt_carryhomemesg);
		txt_carryhomemsgvalue=(TextView)findViewById(R.id.txt_carryhomemsgvalue);

		linear_banner = (LinearLayout) findViewById(R.id.linear_banner);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The banner keeps a 960:200 aspect ratio using integer division; a 1080-pixel-wide
		// display gives 200*1080/960 = 225 pixels of height.
		int bannerHeight = (200 * width) / 960;
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, bannerHeight);
		linear_banner.setLayoutParams(parms);
	}

	/**
	 * Rebuilds str_content on each call. getString throws JSONException if a key is absent, which
	 * abandons the remaining sections; views already set and the partial str_content stay as they
	 * are. Sections whose value is an empty string are hidden and left out of str_content.
	 */
	public void setDataDetailScreen(JSONObject jsonobject) {
		try {

			str_content= new StringBuffer();
			txt_title.setText(Html.fromHtml(jsonobject.getString("title")));
			
			// Journal, page number and issue number are joined with no separators between them.
			txt_journalvalue
					.setText(Html.fromHtml(jsonobject.getString("journal")
							+ jsonobject.getString("page_no")
							+ jsonobject.getString("issue_no")));
			
			// Each section is appended as its own html-wrapped fragment ending in line breaks;
			// Html.fromHtml in emailSend turns the whole sequence into styled mail text.
			str_content.append("<html><b>Title :</b><br>" + jsonobject.getString("title")+ "<br><br></html>");
			txt_journal.setText("Journal:");
			str_content.append("<html><b>Journal :</b><br>"
					+ jsonobject.getString("journal")
					+ jsonobject.getString("page_no")
					+ jsonobject.getString("issue_no")+ "<br><br></html>");

			
			if (jsonobject.getString("topic").equals("")) {
				txt_topic.setVisibility(View.GONE);
				txt_topicvalue.setVisibility(View.GONE);
			} else {
				txt_topic.setText("Topic:");
				txt_topicvalue.setText(Html.fromHtml(jsonobject
						.getString("topic")));
				str_content.append("<html><b>Topic :</b><br>" + jsonobject.getString("topic") + "<br><br></html>");
			}

			if (jsonobject.getString("authors").equals("")) {
				txt_author.setVisibility(View.GONE);
				txt_authorvalue.setVisibility(View.GONE);
			} else {
				txt_author.setText("Author:");
				txt_authorvalue.setText(Html.fromHtml(jsonobject.getString("authors")));
				str_content.append("<html><b>Author :</b><br>" + jsonobject.getString("authors")+ "<br><br></html>");
			}
			if (jsonobject.getString("institution").equals("")) 
			{
				txt_institution.setVisibility(View.GONE);
				txt_institution_value.setVisibility(View.GONE);
			} 
			else 
			{
				txt_institution_value.setText(Html.fromHtml(jsonobject.getString("institution")));
				txt_institution.setText("Institution:");
				str_content.append("<html><b>Institution :</b><br>"+ jsonobject.getString("institution") + "<br><br></html>");
			}

			if (jsonobject.getString("abstract").equals("")) {
				txt_abstract.setVisibility(View.GONE);
				txt_abstractvalue.setVisibility(View.GONE);
			} else {
				txt_abstractvalue.setText(Html.fromHtml(jsonobject.getString("abstract")));
				txt_abstract.setText("Abstract:");
				str_content.append("<html><b>Abstract :</b><br>" + jsonobject.getString("abstract") + "<br><br></html>");
				System.out.println(jsonobject.getString("abstract"));
			}
			if(jsonobject.getString("introduction").equals("")) 
			{
				txt_intro.setVisibility(View.GONE);
				txt_introvalue.setVisibility(View.GONE);
			} 
			else 
			{
				txt_introvalue.setText(Html.fromHtml(jsonobject.getString("introduction")));
				txt_intro.setText("Introduction:");
				str_content.append("<html><b>Introduction :</b><br>" + jsonobject.getString("introduction") + "<br><br></html>");
			}
			if (jsonobject.getString("material_methods").equals("")) {
				txt_material.setVisibility(View.GONE);
				txt_materialvalue.setVisibility(View.GONE);
			} else 
			{
				txt_materialvalue.setText(Html.fromHtml(jsonobject
						.getString("material_methods")));
				txt_material.setText("Materials and Methods:");
				str_content.append("<html><b>Materials and Methods: :</b><br>" + jsonobject.getString("material_methods") + "<br><br></html>");
			}

			
			if (jsonobject.getString("results").equals("")) {
				txt_result.setVisibility(View.GONE);
				txt_resultvalue.setVisibility(View.GONE);
			} else 
			{
				txt_result.setText("Results:");
				txt_resultvalue.setText(Html.fromHtml(jsonobject
						.getString("results")));
				str_content.append("<html><b>Results :</b><br>"
						+ jsonobject.getString("results")+ "<br><br></html>");
			}
			if (jsonobject.getString("conclusions").equals("")) {
				txt_conclusion.setVisibility(View.GONE);
				txt_conclusionvalue.setVisibility(View.GONE);
			} else {
				txt_conclusion.setText("Conclusions:");
				txt_conclusionvalue.setText(Html.fromHtml(jsonobject.getString("conclusions")));
				// Conclusions end with a single break, where the other sections use two.
				str_content.append("<html><b>Conclusions :</b><br>" + jsonobject.getString("conclusions") +"<br></html>");
			}

			if (jsonobject.getString("keywords").equals("")) {
				txt_keyword.setVisibility(View.GONE);
				txt_keywordvalue.setVisibility(View.GONE);
			} else {
				txt_keywordvalue.setText(Html.fromHtml(jsonobject.getString("keywords")));
				txt_keyword.setText("Key words:");
				str_content.append("<html><b>Key words: :</b><br>" + jsonobject.getString("keywords") + "<br><br></html>");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
		
	/**
	 * Sizes are in dip, so they scale with screen density but not with the system font-scale
	 * setting.
	 */
	private void setTextSize(int textSize) {
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_author.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_authorvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_conclusion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_conclusionvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_abstract.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_abstractvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_institution.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_institution_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_intro.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_introvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_journalvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_journal.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_keyword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_keywordvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_material.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_materialvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_resultvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_topic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_topicvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_carryhomemsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		txt_carryhomemsgvalue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}
	
	/**
	 * Decodes a bitmap from the URL in args[0] on a background thread and appends it to
	 * bitmapArray on the UI thread; any failure yields null, which is appended as well.
	 */
	public class ImageDownloader extends AsyncTask<String, String, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... args) {
			try 
			{
				return BitmapFactory.decodeStream((InputStream) new URL(args[0])
						.getContent());
			} catch (Exception e) 
			{
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			
			bitmapArray.add(image);
		}
	}
	
	
	/**
	 * The parameter str_content shadows the field. The mail goes out as ACTION_SEND through a
	 * chooser, and request code 1 is what onActivityResult matches. An empty email gives a
	 * recipient array holding one empty string.
	 */
	public void emailSend(String str_content,String email)
	{		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Abstract");		
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(str_content));
		startActivityForResult(Intent.createChooser(emailIntent,"Send email..."), 1);
		
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Any result for request 1 posts an email_count request, whatever the outcome. Only the
        // toast differs: "send" for RESULT_OK, none for other non-cancel codes, and "cancel" for
        // RESULT_CANCELED.
        if (requestCode == 1 && resultCode != RESULT_CANCELED)
         {        	
            if(requestCode == 1 && resultCode==RESULT_OK) 
            {
                Toast.makeText(mActivity, "send", Toast.LENGTH_LONG).show();
            } 
            
		try 
        {
			JSONObject jsonMain = new JSONObject();
			jsonMain.put("type", "email_count");
			jsonMain.put("nid", nid);
			jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
			if (_connChecker.isConnectingToInternet()) 
			{
				// No progress bar is passed with this request, and the emailno branch of handler1
				// does not touch bar.
				new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL, jsonMain, mActivity, handler1, emailno);
			} 
			else 
			{
				_dialog.showConnDialog(getString(R.string.internet_error), getString(R.string.internet_error_msg), false);
			}
        } 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
          }
            else if(requestCode == 1 && resultCode==RESULT_CANCELED)
        	{
            	 Toast.makeText(mActivity, "cancel", Toast.LENGTH_LONG).show();
            	 try 
     	        {
     				JSONObject jsonMain = new JSONObject();
     				jsonMain.put("type", "email_count");
     				jsonMain.put("nid", nid);
     				jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
     				if (_connChecker.isConnectingToInternet()) 
     				{
     					new PostInitRequest().getJsonObject(Utils.REQUEST_SERVER_URL, jsonMain, mActivity, handler1, emailno);
     				} 
     				else 
     				{
     					_dialog.showConnDialog(getString(R.string.internet_error), getString(R.string.internet_error_msg), false);
     				}
     	        } 
     			catch (JSONException e) 
     			{
     				e.printStackTrace();
     			}
        	}
        
    }

	/**
	 * Created during field initialisation, so it binds to the looper of the thread building the
	 * activity. Each branch reads the first object of the JSONArray in msg.obj; an empty array
	 * throws JSONException, which is caught and printed, leaving the screen unchanged. Codes other
	 * than the four request codes are ignored.
	 */
	private Handler handler1 = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			if (msg.what ==detail) 
			{
				bar.setVisibility(View.GONE);
				JSONArray obj = (JSONArray) msg.obj;
				try 
				{
					JSONObject jsonobject = obj.getJSONObject(0);					
					setDataDetailScreen(jsonobject);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}

			else if (msg.what == liked) 
			{
				bar.setVisibility(View.GONE);
				jsonarray = (JSONArray) msg.obj;
				try 
				{
					JSONObject jsonObject = jsonarray.getJSONObject(0);
					// "0" means the server recorded an unlike: the indicator turns white, the
					// message is shown and the entry is removed locally. "1" means a like: the
					// indicator turns orange, the entry is added and the message appears in an
					// alert. Any other value changes nothing.
					if (jsonObject.getString("like").equals("0")) 
					{
						img_unlike.setTextColor(Color.parseColor("#FFFFFF"));
						new Dialog(mActivity).showDialogObneVoApp("",jsonObject.getString("message"));
						ReadListBean readlist = new ReadListBean();
						readlist.setImei(_shPrefMedi.getImei(mActivity));
						readlist.setNid(nid);
						likelistdb.deleteLikedList(readlist);
						// The database is closed after each change.
						likelistdb.closeDB();

					}

					else if (jsonObject.getString("like").equals("1")) 
					{
						img_unlike.setTextColor(Color.parseColor("#ed7d1a"));
						ReadListBean readlist = new ReadListBean();
						readlist.setImei(_shPrefMedi.getImei(mActivity));
						readlist.setNid(nid);
						likelistdb.addLikedList(readlist);
						likelistdb.closeDB();
						AlertDialog.Builder builder=new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT).setTitle("").setMessage(jsonObject.getString("message"))
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										dialog.dismiss();
									}
								});

						AlertDialog alertDialog = builder.create();
						alertDialog.show();

					}
				}

				catch (JSONException e) 
				{
					e.printStackTrace();
				}

			}

			else if(msg.what==emailno)
			{
				JSONArray obj = (JSONArray) msg.obj;
				try 
				{
					JSONObject jsonobject = obj.getJSONObject(0);
					
					// The e-mail count result is read but not shown to the user
					jsonobject.getString("mail").equals("1");
					
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
			else if(msg.what==full_abstract)
			{
				// This local jsonarray shadows the field of the same name.
				JSONArray jsonarray = (JSONArray) msg.obj;
				bar.setVisibility(View.GONE);
				JSONObject jsonObject;
				try 
				{
					jsonObject =jsonarray.getJSONObject(0);	
					Toast.makeText(mActivity,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();	
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}

		}
	};

	@Override
    protected void onStart() 
    {
        super.onStart();
        // Reports activity start and stop so Google Analytics can track time spent on this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
 
    @Override
    protected void onStop() 
    {
      super.onStop();
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    
    /**
     * Second confirmation step. Only "Yes" posts the full_article request with the IMEI, and
     * handler1 shows the server's message as a toast under code full_abstract.
     */
    public void displayPopup()
    {
    	AlertDialog.Builder builder=new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT).setMessage("Are you sure?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						try 
				        {
							JSONObject jsonMain = new JSONObject();
							jsonMain.put("type", "full_article");
							jsonMain.put("imei", _shPrefMedi.getImei(mActivity));
							jsonMain.put("nid", nid);
							jsonMain.put(Utils.FIELD_APPLICATION, Utils.FIELD_APPLICATION_VALUE);
							if (_connChecker.isConnectingToInternet()) 
							{
								new PostInitRequest().getJsonObject(Utils.RESPONSE_SERVER_URL, jsonMain, mActivity, handler1, full_abstract, bar);
							} 
							else 
							{
								_dialog.showConnDialog(getString(R.string.internet_error), getString(R.string.internet_error_msg), false);
							}
				        } 
				        catch (JSONException e) 
				        {
				            e.printStackTrace();
				        }
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
    }

}
