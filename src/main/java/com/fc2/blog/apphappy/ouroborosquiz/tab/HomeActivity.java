/*
 * Runs a single-screen quiz that swaps three views inside one content container: a title with
 * level buttons, a quiz screen, and an ending screen with a score rank. Picking a level loads that
 * level's CSV from assets into questions, shuffles row indexes into order, and walks nowQuestionNo
 * through order. Each answer opens a dialog whose OK button either moves to the next question or
 * to the ending. Each question change hides the content behind a fading splash and then shows an
 * interstitial ad from the SDK named in resources. Sound effects and ending music are skipped
 * whenever the ringer is silent or vibrate.
 */
package com.fc2.blog.apphappy.ouroborosquiz.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;

import com.fc2.blog.apphappy.ouroborosquiz.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import jp.beyond.sdk.Bead;

import net.nend.android.NendAdInterstitial;

public class HomeActivity extends Activity{
	/**
	 * Ad SDK name read from resources; only "nend" and "BEAD" trigger ad loading and display, and
	 * any other value shows no ads.
	 */
	private String isAdCompany;
	private Bead beadOptional = null;
	private TextView txtLevel;
	private TextView txtQuestion;
	private Button btnTrueAns;
	private Button btnFalseAns;
	private Button btnSelectAns1;
	private Button btnSelectAns2;
	private Button btnSelectAns3;
	private LinearLayout contentsContainer;
	private LinearLayout splashContainer;
	private LayoutInflater inflater;
	/**
	 * One CSV row per question, indexed by file row; the column layout differs between level 1 and
	 * levels 2 and 3 (see setQuestion).
	 */
	private String[][] questions;
	private int totalQuestionNum;
	private int nowQuestionNo;
	private int correctAnsNum;
	/**
	 * Permutation of row indexes: order[k] is the CSV row shown as the k-th question.
	 */
	int[] order = null;
	private int quizLevel;
	private boolean isBtnImg;
	/**
	 * True only while the quiz screen is shown; onKeyDown uses it to choose between the exit
	 * prompt and the back-to-title prompt.
	 */
	private boolean isQuizFlg;
	
	/* sound */
	private SoundPool soundPool;

	private int[] seFiles = {
			R.raw.se_true,
			R.raw.se_false
	};
	
	/**
	 * Sound ids parallel to seFiles, filled by initSoundPool; index 0 plays on a correct answer,
	 * index 1 on a wrong one.
	 */
	private int[] seIds = new int[seFiles.length];
	
	private int[] bgmFiles = {
			R.raw.bgm_good,
			R.raw.bgm_bad	
	};
	
	/**
	 * Parallel to bgmFiles; index 0 plays on the top ending rank and index 1 on the lowest.
	 */
	private MediaPlayer[] bgmPlayers = new MediaPlayer[bgmFiles.length];


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		/*
		 * ボタン画像を使うか使わないかの選択
		 */
		isBtnImg = getResources().getBoolean(R.bool.btn_img_setting);
		
		/////////////////////////////////////////////////
		// 広告用SDK
		/////////////////////////////////////////////////
		isAdCompany = getString(R.string.isad_company_name);
		
		// nend広告
		if(isAdCompany.equals("nend")) {
			// Ad keys are looked up by resource name at runtime rather than through R fields.
			int resIdNendApikey = 
					getResources().getIdentifier("isad_nend_apikey", "string", getPackageName());
			String nendApikey = getResources().getString(resIdNendApikey);
			int resIdNendSpotid = 
					getResources().getIdentifier("isad_nend_spotid", "string", getPackageName());
			// The spot id is stored as a string resource, so a non-numeric value throws
			// NumberFormatException here.
			int nendSpotid = Integer.parseInt(getResources().getString(resIdNendSpotid));
			NendAdInterstitial.loadAd(getApplicationContext(), nendApikey, nendSpotid);
		
		// BEAD
		} else if(isAdCompany.equals("BEAD")) {
			beadOptional = Bead.createOptionalInstance(getString(R.string.isad_bead_sid),
					5, Bead.ContentsOrientation.Auto);
			beadOptional.requestAd(this);
		}
		
		// Players are created once per activity and released only in onDestroy.
		for(int i = 0; i < bgmPlayers.length; i++) {
			bgmPlayers[i] = MediaPlayer.create(this, bgmFiles[i]);
		}
		
		// コンテナ
		contentsContainer = findViewById(R.id.contents_container);
		splashContainer = findViewById(R.id.splash_container);

		// LayoutInflater
		inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

		showTitle();
	}
	
	/*
	 * タイトル画面表示
	 */
	private void showTitle() {
		// フラグ
		isQuizFlg = false;
		// コンテナクリア
		contentsContainer.removeAllViews();
		// コンテンツ表示
		LinearLayout contentsLayout;
		if(isBtnImg) {
			// inflate with a root attaches the layout and returns that root, so contentsLayout is
			// the container itself and the finds below search it.
			contentsLayout = (LinearLayout)inflater.inflate(R.layout.home_title_imgbtn, contentsContainer);
		} else {
			contentsLayout = (LinearLayout)inflater.inflate(R.layout.home_title, contentsContainer);
		}
		// スプラッシュコンテナクリア
		splashContainer.removeAllViews();
		// スプラッシュ表示
		inflater.inflate(R.layout.home_splash, splashContainer);
		// The splash is inflated but hidden on the title screen; only startSplash makes it
		// visible.
		splashContainer.setVisibility(LinearLayout.GONE);
		// セットイベントリスナ
		Button btnLevel1 = contentsLayout.findViewById(R.id.btn_level1_home);
		// Each button gets its own listener instance; the tag string is what onClick uses to tell
		// the buttons apart.
		btnLevel1.setOnClickListener(new LevelButtonClickListener());
		btnLevel1.setTag("btnLevel1");
		Button btnLevel2 = contentsLayout.findViewById(R.id.btn_level2_home);
		btnLevel2.setOnClickListener(new LevelButtonClickListener());
		btnLevel2.setTag("btnLevel2");
		Button btnLevel3 = contentsLayout.findViewById(R.id.btn_level3_home);
		btnLevel3.setOnClickListener(new LevelButtonClickListener());
		btnLevel3.setTag("btnLevel3");
		Button btnRec = contentsLayout.findViewById(R.id.btn_recommend_home);
		btnRec.setOnClickListener(new LevelButtonClickListener());
		btnRec.setTag("btnRec");
	}
	
	/*
	 * クイズ画面表示
	 */
	private void showQuiz() {
		// フラグ
		isQuizFlg = true;
		// コンテナクリア
		contentsContainer.removeAllViews();
		// コンテンツ表示
		LinearLayout quizLayout = (LinearLayout)inflater.inflate(R.layout.home_quiz, contentsContainer);
		// スプラッシュコンテナクリア
		splashContainer.removeAllViews();
		// スプラッシュ表示
		inflater.inflate(R.layout.home_splash, splashContainer);
				
		// Levelテキストセット
		txtLevel = quizLayout.findViewById(R.id.txt_level_quiz);
		// The label resource is chosen by name, e.g. level 2 reads txt_btn_home_level2.
		int resIdTxtLevel = getResources().getIdentifier("txt_btn_home_level" + quizLevel, "string", getPackageName());
		txtLevel.setText(getResources().getString(resIdTxtLevel));
		
		// 問題セット
		txtQuestion = quizLayout.findViewById(R.id.txt_question_quiz);
		// 回答ボタン表示
		LinearLayout quizBtnLayout = quizLayout.findViewById(R.id.layout_quizbtn);
		
		// 問題読み込み
		getQuestion();
		// 常識レベルの場合
		if(quizLevel == 1) {
			// Level 1 uses a true/false pair of buttons; every other level uses three choice
			// buttons.
			LinearLayout btnLayout = (LinearLayout)inflater.inflate(R.layout.quizbutton_truefalse, quizBtnLayout);
			// 正解ボタン
			btnTrueAns = btnLayout.findViewById(R.id.btn_true_tfquiz);
			btnTrueAns.setOnClickListener(new AnsButtonClickListener());
			btnTrueAns.setTag("btnTrue");
			// 不正解ボタン
			btnFalseAns = btnLayout.findViewById(R.id.btn_false_tfquiz);
			btnFalseAns.setOnClickListener(new AnsButtonClickListener());
			btnFalseAns.setTag("btnFalse");
		} else {
			LinearLayout btnLayout;
			if(isBtnImg) {
				btnLayout = (LinearLayout)inflater.inflate(R.layout.quizbutton_select_imgbtn, quizBtnLayout);
			} else {
				btnLayout = (LinearLayout)inflater.inflate(R.layout.quizbutton_select, quizBtnLayout);
			}
			// 回答ボタン1
			btnSelectAns1 = btnLayout.findViewById(R.id.btn_ans1_selectquiz);
			btnSelectAns1.setOnClickListener(new AnsButtonClickListener());
			btnSelectAns1.setTag("btnAns1");
			// 回答ボタン2
			btnSelectAns2 = btnLayout.findViewById(R.id.btn_ans2_selectquiz);
			btnSelectAns2.setOnClickListener(new AnsButtonClickListener());
			btnSelectAns2.setTag("btnAns2");
			// 回答ボタン3
			btnSelectAns3 = btnLayout.findViewById(R.id.btn_ans3_selectquiz);
			btnSelectAns3.setOnClickListener(new AnsButtonClickListener());
			btnSelectAns3.setTag("btnAns3");
		}
		// Counters are reset before the first setQuestion, which reads order[0].
		this.nowQuestionNo = 0;
		this.correctAnsNum = 0;
		setQuestion();
	}

	/*
	 * 問題をセットする
	 */
	private void setQuestion() {
		// Level 1 rows are [answer, question, comment]; other rows are [.., .., correct choice
		// 1-3, question, choice 1, choice 2, choice 3, comment].
		if(quizLevel == 1) {
			txtQuestion.setText(questions[order[nowQuestionNo]][1]);
		} else {
			txtQuestion.setText(questions[order[nowQuestionNo]][3]);
			btnSelectAns1.setText(questions[order[nowQuestionNo]][4]);
			btnSelectAns2.setText(questions[order[nowQuestionNo]][5]);
			btnSelectAns3.setText(questions[order[nowQuestionNo]][6]);
		}
		// Each new question is revealed through a 1000 ms splash fade.
		startSplash(1000);
	}
	
	/*
	 * 問題をCSVファイルから読み込む
	 */
	private void getQuestion() {
		// 問題ファイル取得
		int resIdFile =
				getResources().getIdentifier("question_file_level"+quizLevel, "string", getPackageName());
		String questionFileName = getResources().getString(resIdFile);
		// 問題数取得
		int resIdNum = 
			getResources().getIdentifier("question_num_level"+quizLevel, "string", getPackageName());
		// The count comes from a string resource and fixes both how many CSV rows are read and the
		// length of order.
		totalQuestionNum = Integer.parseInt(getResources().getString(resIdNum));
		// 二次元配列初期化
		if(quizLevel == 1) {
			// These widths only size the pre-allocated rows; readNext later replaces each row with
			// the array parsed from the file.
			questions = new String[totalQuestionNum][3];
		} else {
			questions = new String[totalQuestionNum][8];
		}
		// ランダムに並び替え
		order = createRandomArray(totalQuestionNum, 0);
		try {
			// 問題読み込み
			AssetManager assetManager = getResources().getAssets();
			InputStream inputStream = assetManager.open(questionFileName);
			// InputStreamReader here uses the platform default charset, and fields are split on
			// commas.
			CSVReader csvReader = new CSVReader(new InputStreamReader(inputStream) ,',');
			// Reads exactly totalQuestionNum rows; on an I/O exception the error is printed and
			// rows not yet read keep their pre-allocated arrays of nulls.
			for(int i=0; i < totalQuestionNum; i++) {
				questions[i] = csvReader.readNext();
			}
			csvReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 正解ダイアログ表示
	 */
	private void showOKAlert() {
		// サウンド
		if(!getMannerMode()) {
			// Correct-answer sound; playback is skipped when getMannerMode reports silent or
			// vibrate.
			soundPool.play(seIds[0], 1f, 1f, 0, 0, 1f);
		}
		// ダイアログ表示
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Not cancelable, so the quiz only advances through the OK button.
		dialog.setCancelable(false);
		dialog.setTitle("正解！");
		
		String comment;
		// Explanation text: column 2 for level 1, column 7 for the others.
		if(quizLevel == 1) {
			comment = questions[order[nowQuestionNo]][2];
		} else {
			comment = questions[order[nowQuestionNo]][7];
		}
		
		dialog.setMessage(comment);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 問題終了チェック
				if(nowQuestionNo == totalQuestionNum - 1) {
					showEnding();
				} else {
					nowQuestionNo++;
					setQuestion();
				}
			}
		});
		dialog.show();
	}

	/*
	 * 不正解ダイアログ表示
	 */
	private void showNGAlert() {
		// サウンド
		if(!getMannerMode()) {
			// Wrong-answer sound, under the same ringer check as the correct-answer dialog.
			soundPool.play(seIds[1], 1f, 1f, 0, 0, 1f);
		}
		// ダイアログ表示
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		dialog.setTitle("不正解･･･");
		
		String comment;
		if(quizLevel == 1) {
			comment = questions[order[nowQuestionNo]][2];
		} else {
			comment = questions[order[nowQuestionNo]][7];
		}
		
		dialog.setMessage(comment);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 問題終了チェック
				if(nowQuestionNo == totalQuestionNum - 1) {
					showEnding();
				} else {
					nowQuestionNo++;
					setQuestion();
				}
			}
		});
		dialog.show();
	}

	/*
	 * エンディング表示
	 */
	private void showEnding() {
		// フラグ
		isQuizFlg = false;
		// コンテナクリア
		contentsContainer.removeAllViews();
		// コンテンツ表示
		LinearLayout endingLayout;
		if(isBtnImg) {
			endingLayout = (LinearLayout)inflater.inflate(R.layout.home_ending_imgbtn, contentsContainer);
		} else {
			endingLayout = (LinearLayout)inflater.inflate(R.layout.home_ending, contentsContainer);
		}
		// Levelテキストセット
		TextView txtLevelEnd = endingLayout.findViewById(R.id.txt_level_ending);
		int resIdTxtLevel = getResources().getIdentifier("txt_btn_home_level" + quizLevel, "string", getPackageName());
		txtLevelEnd.setText(getResources().getString(resIdTxtLevel));
		
		// ランクコメントテキストセット
		TextView txtRank = endingLayout.findViewById(R.id.txt_rank_ending);
		TextView txtComment = endingLayout.findViewById(R.id.txt_comment_ending);
		String[] strRanks = getResources().getStringArray(R.array.rank_ending_ary);
		String[] strComments = getResources().getStringArray(R.array.comment_ending_ary);
		// Cast before dividing to avoid integer division: 7 correct of 10 gives 0.7, which falls
		// into rank index 1.
		double perCorrect = (double) correctAnsNum / totalQuestionNum;
		// All bounds are strict, so exactly 0.8 lands in index 1 and exactly 0.1 lands in index 4.
		if(perCorrect > 0.8) {
			txtRank.setText(strRanks[0]);
			txtComment.setText(strComments[0]);
			playBGM(0);
		} else if(perCorrect > 0.6) {
			txtRank.setText(strRanks[1]);
			txtComment.setText(strComments[1]);
		} else if(perCorrect > 0.3) {
			txtRank.setText(strRanks[2]);
			txtComment.setText(strComments[2]);
		} else if(perCorrect > 0.1) {
			txtRank.setText(strRanks[3]);
			txtComment.setText(strComments[3]);
		} else {
			txtRank.setText(strRanks[4]);
			txtComment.setText(strComments[4]);
			playBGM(1);
		}

		// 結果コメントテキストセット
		TextView txtPercent = endingLayout.findViewById(R.id.txt_percent_ending);
		// The percentage is truncated, not rounded: 2 of 3 correct shows 66%.
		txtPercent.setText(totalQuestionNum + "問中" + correctAnsNum + "問正解" + "\n" + "正答率" + (int)(perCorrect * 100) + "%");

		// ボタンイベントセット
		Button btnBack = endingLayout.findViewById(R.id.btn_back_ending);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTitle();
			}
		});
	}
	
	/*
	 * スプラッシュ表示によるコンテンツの制御
	 */
	private void startSplash(int _duration) {
		
		/*
		 * スプラッシュ表示中のコンテンツ非表示処理
		 */
		
		contentsContainer.setVisibility(LinearLayout.GONE);
		// The content is hidden and shown again within this same call; the splash fade is what
		// changes on screen over the duration.
		splashContainer.setVisibility(LinearLayout.VISIBLE);
		// Fades the splash from fully opaque to fully transparent.
		AlphaAnimation anim = new AlphaAnimation(1, 0);				//1から0に変化させる
		anim.setDuration(_duration);										//時間
		// Keeps the splash at alpha 0 after the animation instead of snapping back to opaque.
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the fade ends, the splash is removed from layout and the interstitial of
				// the configured SDK is shown, so an ad follows every question change.
				splashContainer.setVisibility(LinearLayout.GONE);
				if(isAdCompany.equals("nend")) {
					NendAdInterstitial.showAd(HomeActivity.this);
				} else if(isAdCompany.equals("BEAD")) {
					beadOptional.showAd(HomeActivity.this);
				}
			}
		});
			
		splashContainer.startAnimation(anim);
	
		contentsContainer.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * イベントリスナ
	 */
	
	/* レベル設定ボタンのイベントリスナ
	 * 
	 */
	class LevelButtonClickListener implements View.OnClickListener {

		/*
		 * (非 Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// Tags are the strings set in showTitle; the level number feeds every name-based
			// resource lookup in showQuiz and getQuestion.
			if(v.getTag().equals("btnLevel1")) {
				quizLevel = 1;
			} else if(v.getTag().equals("btnLevel2")) {
				quizLevel = 2;
			} else if(v.getTag().equals("btnLevel3")) {
				quizLevel = 3;
			} else if(v.getTag().equals("btnRec")) {
				// The recommend button opens the configured address through ACTION_VIEW, and level
				// 0 keeps the quiz from starting.
				quizLevel = 0;
				Intent intentRec = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.address_recommend)));
				startActivity(intentRec);
			}
			// レベルが選択された場合のみクイズ表示
			if(quizLevel > 0) {
				showQuiz();
			}
		}
		
	}

	/* 回答ボタンのイベントリスナ
	 * 
	 */
	class AnsButtonClickListener implements View.OnClickListener {

		/*
		 * (非 Javadoc)
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// 正解か不正解か
			if(v.getTag().equals("btnTrue")) {
				// For true/false rows, column 0 is "0" when True is the right answer and "1" when
				// False is.
				if(questions[order[nowQuestionNo]][0].equals("0")) {
					correctAnsNum++;
					showOKAlert();
				} else {
					showNGAlert();
				}
			} else if(v.getTag().equals("btnFalse")) {
				if(questions[order[nowQuestionNo]][0].equals("1")) {
					correctAnsNum++;
					showOKAlert();
				} else {
					showNGAlert();
				}
			} else if(v.getTag().equals("btnAns1")) {
				// For choice rows, column 2 holds the number of the correct button as the string
				// "1", "2" or "3".
				if(questions[order[nowQuestionNo]][2].equals("1")) {
					correctAnsNum++;
					showOKAlert();
				} else {
					showNGAlert();
				}
			} else if(v.getTag().equals("btnAns2")) {
				if(questions[order[nowQuestionNo]][2].equals("2")) {
					correctAnsNum++;
					showOKAlert();
				} else {
					showNGAlert();
				}
			} else if(v.getTag().equals("btnAns3")) {
				if(questions[order[nowQuestionNo]][2].equals("3")) {
					correctAnsNum++;
					showOKAlert();
				} else {
					showNGAlert();
				}
			}
		}
	}

	/*
	 * 引数の数でランダムな配列を作成する
	 */
	private int[] createRandomArray(int n, int offset){
		// Fills data with offset..offset+n-1, then does n*10 swaps of two random positions
		// (possibly the same one); the result is always a permutation, e.g. n=3, offset 0 could
		// give [2, 0, 1]. With n=0 neither loop runs and an empty array is returned.
		int[] data = new int[n];
		Random rand1 = new Random();
		Random rand2 = new Random();
		
		// 値を代入
		for (int i = 0; i < n; ++i) {
			data[i] = i + offset;
		}

		for (int i = 0; i < n*10; ++i) {
			int rnd1 = rand1.nextInt(n);
			int rnd2 = rand2.nextInt(n);
			int temp = data[rnd1];
			data[rnd1] = data[rnd2];
			data[rnd2] = temp;
		}		
		return data;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never goes straight to the system: on the title or ending it asks before finishing,
		// and during a quiz it asks before returning to the title.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isQuizFlg) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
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
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage("タイトルに戻りますか？");
				dialog.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showTitle();
					}
				});
				dialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			}
			// Returning true consumes the back key so the default finish does not also run.
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A new SoundPool is built on every resume because onPause releases the previous one.
		initSoundPool();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playing music and prepares it again, so playBGM can start it later.
		soundPool.release();
		resetBGM();
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Players are released here because onCreate is the only place that creates them.
		for(MediaPlayer m: bgmPlayers) {
			m.stop();
			m.release();
		}
		
	}
	
	private void initSoundPool() {
		// One stream per effect file, on the music stream, with quality argument 0.
		soundPool = new SoundPool(seFiles.length, AudioManager.STREAM_MUSIC, 0);
		for(int i=0; i < seFiles.length; i++) {
			seIds[i] = soundPool.load(this, seFiles[i], 1);
		}
	}
	
	/**
	 * If the player is idle it restarts from the beginning; if it is already playing it is stopped
	 * and prepared again instead of restarted.
	 */
	public void playBGM(int i) {
		// マナーモードでは再生しない
		if(!getMannerMode()) {
			try {
				if(!bgmPlayers[i].isPlaying()) {
					bgmPlayers[i].seekTo(0);
					bgmPlayers[i].start();
				} else {
					bgmPlayers[i].stop();
					// After stop a MediaPlayer must be prepared again before it can start, hence
					// prepare right after stop.
					bgmPlayers[i].prepare();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void resetBGM() {
		for(MediaPlayer m: bgmPlayers) {
			if(m.isPlaying()) {
				m.stop();
				try {
					m.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// マナーモードをチェック
	private boolean getMannerMode() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		// Both silent and vibrate count as manner mode, and the sound and music calls check this
		// before playing.
		return ringerMode == AudioManager.RINGER_MODE_SILENT
				|| ringerMode == AudioManager.RINGER_MODE_VIBRATE;
	}
	
}
