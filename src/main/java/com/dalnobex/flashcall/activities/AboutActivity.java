/*
 * Shows the about screen and requests a fresh banner ad every time it comes to the front. setupAds
 * must run in onCreate before onResume calls showAds, because showAds uses the ad view that
 * setupAds finds.
 */
package com.dalnobex.flashcall.activities;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnobex.flashcall.R;

public class AboutActivity extends Activity {
	private AdView bannerAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);
		setupAds();

	}

	@Override
	protected void onResume() {
		super.onResume();
		showAds();
	}

	private void setupAds() {
		bannerAd = findViewById(R.id.adView);
	}

	private void showAds() {
		bannerAd.loadAd(new AdRequest.Builder().build());

	}

}
