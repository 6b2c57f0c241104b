package com.google.ads;

import android.app.Activity;

/**
 * Stand-in for the AdMob interstitial (an outside ad service that is not rebuilt here). There is
 * no network here, so a load always ends in NO_FILL: no ad is ever ready or shown.
 */
public class InterstitialAd implements Ad {
	private AdListener adListener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
		if (adListener != null) {
			adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isReady() {
		return false;
	}

	public void show() {
	}
}
