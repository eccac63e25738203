/*
 * Shows a rotating banner. displayBanner parses a JSON array of entries, sizes the image from the
 * screen, and starts a timer that downloads the next entry's "banner_image" into a single tagged
 * ImageView every 10 s. The index walks the array and then wraps to 0, and the timer restarts
 * itself. Calling displayBanner again, or detaching the view, cancels the running timer.
 */
package co.obnevo.traumaupdates;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;

public class Dotvikbanner extends LinearLayout
{

	/**
	 * Index of the next entry to show. displayBanner never resets it, so a new array carries on
	 * from the old position.
	 */
	int currentIndex = 0;
	JSONArray imageJsonObjectArray = null;
	double scrWidth, scrHeight;
	ImageView img_banner = null;
	CustomActionBarActivity activity;
	CountDownTimer timer;
	

	public Dotvikbanner(Context context)
	{
		super(context);
	}

	public Dotvikbanner(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public Dotvikbanner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

	}

	public void displayBanner(String _response)
	{
		try
		{ Log.e("DotvikBanner", "enter");
		imageJsonObjectArray = new JSONArray(_response);
		
		DisplayMetrics metrics = getContext()
				.getResources()
				.getDisplayMetrics();

		// Width always gets the shorter side and height the longer one, so the image size is the
		// same in portrait and landscape.
		if (metrics.widthPixels < metrics.heightPixels)
		{

			scrWidth = metrics.widthPixels;
			scrHeight = metrics.heightPixels;
		}
		else
		{
			scrWidth = metrics.heightPixels;
			scrHeight = metrics.widthPixels;
		}

		
		// For a 1080x1920 screen, the height is 1920 / 7 ≈ 274.3 px and the width is (1080 - 15) /
		// 2 = 532.5 px.
		final double imgHeight = scrHeight / 7;
		final double imgWidth = ((scrWidth-10) - 5) / 2;

		// Ticks every 10 s for 1,000,000 ms; onFinish restarts it, so the rotation goes on until
		// the banner is shown anew or leaves its window.
		if (timer != null)
			timer.cancel();
		timer = new CountDownTimer(1000000, 10000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// The image view is found by its tag and is created only when absent, so later
				// ticks reuse it instead of adding more views.
				img_banner=(ImageView)findViewWithTag("BANNER_IMAGE");
				if(img_banner==null)
				{
					img_banner=new ImageView(getContext());
					img_banner.setTag("BANNER_IMAGE");
					addView(img_banner);
					
				}
				if (currentIndex < imageJsonObjectArray.length())
				{
					try
					{
						String imageUrlString= imageJsonObjectArray.getJSONObject(currentIndex).getString("banner_image");
						ImageDownloader imgDownloader = new ImageDownloader();
						imgDownloader.downloadImage(imageUrlString, "BANNER_IMAGE",
								new Handler()
								{

									@Override
									public void handleMessage(Message msg)
									{
										Bitmap bitmap = (Bitmap) msg.obj;

										// Runs when the download posts its message, and writes
										// into the field, which by then holds the tagged view.
										img_banner.setImageBitmap(bitmap);

									}
								}, 1, (Activity)getContext(), imgWidth,
								imgHeight, false);
					}
					catch (JSONException e)
					{
					}
					currentIndex++;
				}
				else
				{
					// Once past the end, this tick shows nothing and only resets the index, so the
					// first entry comes back on the following tick.
					currentIndex = 0;
				}
			}

			@Override
			public void onFinish()
			{
				start();
			}
		}.start();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (timer != null)
			timer.cancel();
	}
}
