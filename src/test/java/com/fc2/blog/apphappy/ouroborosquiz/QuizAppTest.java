/*
 * Drives the quiz tab through its screens in Robolectric and checks texts, dialogs, sounds, ad log
 * lines and the lifecycle. Each test starts from the fresh launcher and home activity that
 * startApp builds, and the helpers click views by id, answer dialogs and idle the main looper.
 * answer() hard-codes no answers: it reads the question on screen, finds that question's row in
 * the CSV asset the app reads, and clicks the right or a wrong button taken from that row. A
 * custom SoundPool shadow and a MediaPlayer create listener record every effect pool and music
 * player, so the sound checks can reach them.
 */
package com.fc2.blog.apphappy.ouroborosquiz;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import au.com.bytecode.opencsv.CSVReader;

import com.fc2.blog.apphappy.ouroborosquiz.tab.HomeActivity;
import com.fc2.blog.apphappy.ouroborosquiz.tab.RecommendActivity;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The config replaces Robolectric's SoundPool shadow with the tracking one below for every test in
 * this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QuizAppTest.ShadowTrackedSoundPool.class)
public class QuizAppTest {
	
	/** Keeps each SoundPool that loads effects, and whether it was released. */
	@Implements(SoundPool.class)
	public static class ShadowTrackedSoundPool extends ShadowSoundPool {
		/**
		 * Static, so startApp has to clear it before each test; pools stay in the order of their
		 * first load, so the last one is the newest.
		 */
		static final List<ShadowTrackedSoundPool> pools = new ArrayList<>();
		boolean released;
		
		/**
		 * A pool is recorded on its first load only, so a pool that never loads is not tracked,
		 * and repeated loads add no duplicate.
		 */
		@Implementation
		protected int load(Context context, int resId, int priority) {
			if(!pools.contains(this)) {
				pools.add(this);
			}
			return super.load(context, resId, priority);
		}
		
		/**
		 * Only sets the flag, which soundsFollowLifeCycle reads after a pause.
		 */
		@Implementation
		protected void release() {
			released = true;
		}
	}
	
	/**
	 * Every MediaPlayer created during the test, in creation order, filled by the listener that
	 * startApp sets.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private MainActivity main;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	
	@Before
	public void startApp() {
		ShadowTrackedSoundPool.pools.clear();
		AppLauncher.addSounds();
		// Set before any activity starts, so players made during onCreate are captured too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		main = Robolectric.setupActivity(MainActivity.class);
		controller = AppLauncher.startTab(main, HomeActivity.class, "home");
		home = controller.get();
	}
	
	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
	
	private void click(int id) {
		home.findViewById(id).performClick();
	}
	
	/**
	 * Only the key-down event is sent; the tests show that this alone brings up each prompt.
	 */
	private static void pressBack(android.app.Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
	
	private static void answerDialog(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		// Idling runs anything the click queued on the main looper before the next check looks at
		// the screen.
		shadowOf(getMainLooper()).idle();
	}
	
	private static void idleFade() {
		// Two seconds covers the splash fade that comes before each question, as
		// level1QuizFadesAnswersAndGoesOn shows.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
	
	private ShadowSoundPool effects() {
		// The newest pool is the one in use, because resuming loads the sounds into a new pool;
		// this throws if no pool has loaded yet.
		return ShadowTrackedSoundPool.pools.get(ShadowTrackedSoundPool.pools.size() - 1);
	}
	
	private MediaPlayer music(int resId) {
		// Optional.get throws NoSuchElementException when the app never created a player for this
		// sound.
		return players.stream().filter(p -> shadowOf(p).getDataSource().equals(AppLauncher.sound(resId))).findFirst().get();
	}
	
	/** The string resource of this name and level, as the app looks it up. */
	private String levelString(String name, int level) {
		// For example, name question_file_level with level 2 looks up question_file_level2; an
		// unknown name gives id 0, and getString then throws.
		return home.getString(home.getResources().getIdentifier(name + level, "string", home.getPackageName()));
	}
	
	/** The row of the question on screen, read from the same asset file as the app. */
	private String[] row(int level) throws Exception {
		// Level 1 rows hold the question in column 1 and other levels in column 3; answer() reads
		// the rest of each row.
		int column = level == 1 ? 1 : 3;
		String question = text(R.id.txt_question_quiz);
		try(CSVReader reader = new CSVReader(new InputStreamReader(
				home.getAssets().open(levelString("question_file_level", level)), StandardCharsets.UTF_8), ',')) {
			for(String[] row; (row = reader.readNext()) != null; ) {
				// The first matching row wins, so a question text that appears twice always
				// resolves to its first row.
				if(row[column].equals(question)) {
					return row;
				}
			}
		}
		throw new AssertionError("not in the file: " + question);
	}
	
	/** Answers the question on screen, checks the dialog, and moves on with OK. */
	private void answer(int level, boolean right) throws Exception {
		// The fade has to finish first, so that the screen holds the question text.
		idleFade();
		String[] row = row(level);
		int button;
		if(level == 1) {
			// When a row starts with "0", answering right clicks the true button and answering
			// wrong clicks false; any other value swaps the two.
			button = row[0].equals("0") == right ? R.id.btn_true_tfquiz : R.id.btn_false_tfquiz;
		} else {
			int[] buttons = {R.id.btn_ans1_selectquiz, R.id.btn_ans2_selectquiz, R.id.btn_ans3_selectquiz};
			// Column 2 counts choices from 1. A wrong answer takes the next button and wraps
			// around: correct 3 gives index 2, and the wrong pick is (2 + 1) % 3 = 0.
			int correct = Integer.parseInt(row[2]) - 1;
			button = buttons[right ? correct : (correct + 1) % 3];
		}
		click(button);
		assertEquals(right ? "正解！" : "不正解･･･", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The message must be the row's explanation, column 2 at level 1 and column 7 otherwise;
		// OK then moves to the next question or to the ending.
		answerDialog(row[level == 1 ? 2 : 7], DialogInterface.BUTTON_POSITIVE);
	}
	
	/** Plays a whole quiz of this level with the first rightNum answers right. */
	private void play(int level, int levelButton, int rightNum) throws Exception {
		click(levelButton);
		// The loop takes the question count from the same per-level string resource the app uses.
		int total = Integer.parseInt(levelString("question_num_level", level));
		for(int i = 0; i < total; i++) {
			// The first rightNum answers are right; a rightNum above the total answers every
			// question right.
			answer(level, i < rightNum);
		}
	}
	
	@Test
	public void launcherHoldsQuizAndRecommendTabs() {
		assertEquals("クイズ", AppLauncher.tab(main, "home").getIndicatorLabel());
		assertEquals("おすすめ", AppLauncher.tab(main, "recommend").getIndicatorLabel());
		assertEquals(HomeActivity.class.getName(),
				AppLauncher.tab(main, "home").getContentAsIntent().getComponent().getClassName());
		assertEquals(RecommendActivity.class.getName(),
				AppLauncher.tab(main, "recommend").getContentAsIntent().getComponent().getClassName());
	}
	
	@Test
	public void titleShowsButtonsAndLoadsAd() {
		assertEquals("常識", text(R.id.btn_level1_home));
		assertEquals("雑学", text(R.id.btn_level2_home));
		assertEquals("難問", text(R.id.btn_level3_home));
		assertEquals("おすすめアプリ", text(R.id.btn_recommend_home));
		// The nend stub logs the loadAd call together with its key and spot id, and that log line
		// is checked here.
		assertEquals("loadAd apiKey=" + home.getString(R.string.isad_nend_apikey) + " spotId="
				+ home.getString(R.string.isad_nend_spotid), ShadowLog.getLogsForTag("nend").get(0).msg);
	}
	
	@Test
	public void level1QuizFadesAnswersAndGoesOn() throws Exception {
		click(R.id.btn_level1_home);
		assertEquals("常識", text(R.id.txt_level_quiz));
		assertEquals(View.VISIBLE, home.findViewById(R.id.splash_container).getVisibility());
		idleFade();
		// The splash stays up until the fade has run on the looper.
		assertEquals(View.GONE, home.findViewById(R.id.splash_container).getVisibility());
		String first = text(R.id.txt_question_quiz);
		answer(1, true);
		assertTrue(effects().wasResourcePlayed(R.raw.se_true));
		assertNotEquals(first, text(R.id.txt_question_quiz));
	}
	
	@Test
	public void threeChoiceQuizShowsChoicesAndAnswers() throws Exception {
		click(R.id.btn_level2_home);
		assertEquals("雑学", text(R.id.txt_level_quiz));
		String[] row = row(2);
		// The three choice texts come from columns 4 to 6 of the row.
		assertEquals(row[4], text(R.id.btn_ans1_selectquiz));
		assertEquals(row[5], text(R.id.btn_ans2_selectquiz));
		assertEquals(row[6], text(R.id.btn_ans3_selectquiz));
		answer(2, false);
		assertTrue(effects().wasResourcePlayed(R.raw.se_false));
		answer(2, true);
		assertTrue(effects().wasResourcePlayed(R.raw.se_true));
	}
	
	@Test
	public void endingShowsResultAndBackStartsAnew() throws Exception {
		play(1, R.id.btn_level1_home, 10);
		assertEquals("常識", text(R.id.txt_level_ending));
		assertEquals("博士", text(R.id.txt_rank_ending));
		assertEquals("すばらしい！ほぼ完璧です。", text(R.id.txt_comment_ending));
		// The level 1 quiz has 10 questions, so ten right answers give 100% and the top rank.
		assertEquals("10問中10問正解\n正答率100%", text(R.id.txt_percent_ending));
		assertTrue(music(R.raw.bgm_good).isPlaying());
		click(R.id.btn_back_ending);
		play(1, R.id.btn_level1_home, 0);
		assertEquals("初心者", text(R.id.txt_rank_ending));
		assertEquals("10問中0問正解\n正答率0%", text(R.id.txt_percent_ending));
		// A score of zero starts the bad ending music.
		assertTrue(music(R.raw.bgm_bad).isPlaying());
	}
	
	@Test
	public void recommendButtonOpensAddressWithoutQuiz() {
		click(R.id.btn_recommend_home);
		// getNextStartedActivity returns the recorded Intent, and the title still being on screen
		// shows that no quiz began.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(home.getString(R.string.address_recommend)), intent.getData());
		assertNotNull(home.findViewById(R.id.btn_level1_home));
	}
	
	@Test
	public void backKeyReturnsFromQuizAndExitsFromTitle() {
		click(R.id.btn_level1_home);
		pressBack(home);
		answerDialog("タイトルに戻りますか？", DialogInterface.BUTTON_POSITIVE);
		assertNotNull(home.findViewById(R.id.btn_level1_home));
		pressBack(home);
		answerDialog("アプリを終了しますか？", DialogInterface.BUTTON_POSITIVE);
		// Confirming the title's prompt finishes the activity.
		assertTrue(home.isFinishing());
	}
	
	@Test
	public void recommendTabShowsTextAndAsksBeforeFinishing() {
		RecommendActivity recommend = AppLauncher.startTab(main, RecommendActivity.class, "recommend").get();
		assertNotNull(shadowOf(recommend).getContentView());
		pressBack(recommend);
		answerDialog("アプリを終了しますか？", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(recommend.isFinishing());
		pressBack(recommend);
		answerDialog("アプリを終了しますか？", DialogInterface.BUTTON_POSITIVE);
		assertTrue(recommend.isFinishing());
	}
	
	@Test
	public void adShownAfterEachFade() throws Exception {
		click(R.id.btn_level1_home);
		// Only the loadAd line exists so far; entering the quiz adds none until the fade ends.
		assertEquals(1, ShadowLog.getLogsForTag("nend").size());
		idleFade();
		assertTrue(ShadowLog.getLogsForTag("nend").get(1).msg.startsWith("showAd"));
		answer(1, true);
		idleFade();
		// Each finished fade adds one showAd line, so two fades give three lines in all.
		assertEquals(3, ShadowLog.getLogsForTag("nend").size());
	}
	
	@Test
	public void soundsFollowLifeCycle() throws Exception {
		assertFalse(ShadowTrackedSoundPool.pools.get(0).released);
		play(1, R.id.btn_level1_home, 10);
		controller.pause();
		// Pausing releases the effect pool and stops the ending music.
		assertTrue(ShadowTrackedSoundPool.pools.get(0).released);
		assertFalse(music(R.raw.bgm_good).isPlaying());
		controller.resume();
		// Resuming loads the sounds into a second pool instead of reusing the released one.
		assertEquals(2, ShadowTrackedSoundPool.pools.size());
		controller.pause().stop().destroy();
		// Destroying the activity releases both music players, which the shadow reports as END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music(R.raw.bgm_good)).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music(R.raw.bgm_bad)).getState());
	}
	
	@Test
	public void rankThresholdsAreStrictlyGreater() throws Exception {
		play(1, R.id.btn_level1_home, 8);
		// 8 of 10 gives this rank and 9 of 10 the top one, so 9 is the lowest score that reaches
		// the top.
		assertEquals("秀才", text(R.id.txt_rank_ending));
		click(R.id.btn_back_ending);
		play(1, R.id.btn_level1_home, 9);
		assertEquals("博士", text(R.id.txt_rank_ending));
	}
	
	@Test
	public void rateIsTruncatedAndWrongAnswersCountNothing() throws Exception {
		play(3, R.id.btn_level3_home, 6);
		// Level 3 has 9 questions; 6/9 is 66.67%, and it shows as 66, so the rate is cut down, not
		// rounded.
		assertEquals("9問中6問正解\n正答率66%", text(R.id.txt_percent_ending));
	}
	
	@Test
	public void silentAndVibrateModesPlayNoSound() throws Exception {
		AudioManager audioManager = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
		// Silent mode plays no effect for the right answer, and vibrate mode plays none for the
		// nine wrong ones and no bad ending music.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		click(R.id.btn_level1_home);
		answer(1, true);
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		for(int i = 1; i < 10; i++) {
			answer(1, false);
		}
		assertFalse(effects().wasResourcePlayed(R.raw.se_true));
		assertFalse(effects().wasResourcePlayed(R.raw.se_false));
		assertFalse(music(R.raw.bgm_bad).isPlaying());
	}
	
	@Test
	public void cancelOnBackPromptsChangesNothing() throws Exception {
		pressBack(home);
		answerDialog("アプリを終了しますか？", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		click(R.id.btn_level1_home);
		idleFade();
		String question = text(R.id.txt_question_quiz);
		pressBack(home);
		answerDialog("タイトルに戻りますか？", DialogInterface.BUTTON_NEGATIVE);
		// Cancelling keeps the same question, which can still be answered afterwards.
		assertEquals(question, text(R.id.txt_question_quiz));
		answer(1, true);
	}
	
}
