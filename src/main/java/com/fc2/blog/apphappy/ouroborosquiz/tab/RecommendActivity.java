/*
 * Shows a static recommendation layout and catches the back key to ask whether to close the
 * screen, calling finish only on "yes".
 */
package com.fc2.blog.apphappy.ouroborosquiz.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fc2.blog.apphappy.ouroborosquiz.R;

public class RecommendActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key in every case; the activity closes only when the dialog's positive
		// button is pressed, and cancel does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("アプリ終了確認");
			dialog.setMessage("アプリを終了しますか？");
			dialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
			return true;
		} else {
			return false;
		}
	}
	
}
