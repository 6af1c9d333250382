// Stand-in for Google Mobile Ads' banner view, which no registry here serves: loadAd logs
// that an ad was asked for and does nothing else.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		Log.i("AdView", "loadAd");
	}
}
