/*
 * The static helpers are shared with QuizAppTest: addSounds must run before any activity creates a
 * MediaPlayer, and startTab turns the Intent stored in a tab spec into a fully set-up activity.
 * The start test uses them without assertions and only prints the tab labels and texts.
 */
package com.fc2.blog.apphappy.ouroborosquiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fc2.blog.apphappy.ouroborosquiz.tab.HomeActivity;
import com.fc2.blog.apphappy.ouroborosquiz.tab.RecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app in Robolectric, its host: MainActivity, then each tab's activity from that tab's
 * own Intent, as the TabHost would, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	
	/** MediaPlayer.create needs each raw sound registered with Robolectric. */
	public static void addSounds() {
		for(int resId: new int[] {R.raw.se_true, R.raw.se_false, R.raw.bgm_good, R.raw.bgm_bad}) {
			// MediaInfo(1000, 0) gives each sound a 1000 ms duration and no preparation delay; a
			// source with no registered info makes the shadow player fail.
			ShadowMediaPlayer.addMediaInfo(sound(resId), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}
	
	public static DataSource sound(int resId) {
		// The key is an android.resource URI of the package name and the numeric id, and it has to
		// match the source of each player the app creates for the info to apply; QuizAppTest also
		// finds players by this key.
		return DataSource.toDataSource("android.resource://" + MainActivity.class.getPackage().getName() + "/" + resId);
	}
	
	/** The tab with this tag, as the launcher added it. */
	public static ShadowTabHost.ShadowTabSpec tab(MainActivity main, String tag) {
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag));
	}
	
	/** Starts the activity of the tab with this tag from the tab's Intent. */
	public static <T extends Activity> ActivityController<T> startTab(MainActivity main, Class<T> cls, String tag) {
		// setup() drives the activity through create, start, resume and visible, so the returned
		// activity is already on screen.
		return Robolectric.buildActivity(cls, tab(main, tag).getContentAsIntent()).setup();
	}
	
	@Test
	public void start() {
		addSounds();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		for(String tag: new String[] {"home", "recommend"}) {
			System.out.println("タブ: " + tab(main, tag).getIndicatorLabel());
		}
		System.out.println("[HomeActivity]");
		print(startTab(main, HomeActivity.class, "home").get().getWindow().getDecorView());
		System.out.println("[RecommendActivity]");
		print(startTab(main, RecommendActivity.class, "recommend").get().getWindow().getDecorView());
	}
	
	private static void print(View view) {
		// isShown also needs every ancestor to be visible, so text inside a hidden container is
		// skipped; buttons are TextViews and print too, while a TextView's children are not
		// visited.
		if(view instanceof TextView && view.isShown()) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
	
}
