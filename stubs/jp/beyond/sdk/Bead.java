/*
 * Stand-in for the BEAD ad SDK: logs each call and shows no ad.
 */
package jp.beyond.sdk;

import android.app.Activity;
import android.util.Log;

public class Bead {
	public enum ContentsOrientation { Auto }

	private final String sid;

	private Bead(String sid) {
		this.sid = sid;
	}

	public static Bead createOptionalInstance(String sid, int count, ContentsOrientation orientation) {
		Log.i("BEAD", "createOptionalInstance sid=" + sid);
		return new Bead(sid);
	}

	public void requestAd(Activity activity) {
		Log.i("BEAD", "requestAd sid=" + sid);
	}

	public void showAd(Activity activity) {
		Log.i("BEAD", "showAd sid=" + sid);
	}
}
