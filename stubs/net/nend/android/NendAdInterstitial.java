/*
 * Stand-in for the nend ad SDK: logs each call and shows no ad.
 */
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class NendAdInterstitial {

	/**
	 * loadAd only logs here, while the nend SDK requests an ad.
	 */
	public static void loadAd(Context context, String apiKey, int spotId) {
		Log.i("nend", "loadAd apiKey=" + apiKey + " spotId=" + spotId);
	}

	public static void showAd(Activity activity) {
		Log.i("nend", "showAd");
	}
}
