/*
 * Fills the inherited tab host with two tabs, each labelled from a string resource and filled by
 * its own activity, which is started from an explicit Intent.
 */
package com.fc2.blog.apphappy.ouroborosquiz;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.fc2.blog.apphappy.ouroborosquiz.tab.HomeActivity;
import com.fc2.blog.apphappy.ouroborosquiz.tab.RecommendActivity;

/**
 * Launcher: holds the quiz and the recommend screen as two tabs.
 */
public class MainActivity extends TabActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		// The first tab added becomes the current one, so the quiz opens at launch; the tag "home"
		// is the key used to find it again.
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator(getString(R.string.tab_home))
				.setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("recommend").setIndicator(getString(R.string.tab_recommend))
				.setContent(new Intent(this, RecommendActivity.class)));
	}
	
}
