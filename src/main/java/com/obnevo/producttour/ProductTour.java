/*
 * Shows the tour images one at a time in a full-screen ImageView; each tap advances a page
 * counter, and the activity finishes after the last image.
 */
package com.obnevo.producttour;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import co.obnevo.traumaupdates.R;

/**
 * Pages through the tour's images, one per tap, and closes after the last.
 */
public class ProductTour extends Activity {

	static final int[] PAGES = { R.drawable.tour_1, R.drawable.tour_2, R.drawable.tour_3 };
	int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		final ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(PAGES[page]);
		setContentView(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page++;
				// With three images, taps one and two show tour_2 and tour_3; the third tap makes
				// page 3, equal to PAGES.length, so the activity closes.
				if (page < PAGES.length)
					imageView.setImageResource(PAGES[page]);
				else
					finish();
			}
		});
	}
}
