/*
 * Runs one quiz game. onCreate reads the mode and option flags from the launching intent, sets a
 * round limit, loads question rows from the SQLite store into one flat string list, applies the
 * mode's fixed rules, shows the first question, builds the timers and wires the buttons. The list
 * holds ten entries per question, and the shared round counter picks each row. An answer scores
 * and locks input, then after time_delay do_it_after_x_seconds either shows the next row or calls
 * end_of_game, which hands the score to GameOver and finishes. Timers exist only in some modes, so
 * every timer call repeats the flag tests used to build them.
 */
package com.prirolor.xsubsquiz;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Random;

public class Quiz extends AppCompatActivity {

	/**
	 * Table and column names used to build the SELECT statements in populate_questions_from_db; in
	 * this class only the table, use and level names are read.
	 */
	public static final String TABLE_QUESTIONS = "questions";
	public static final String COLUMN_QUESTION = "name";
	public static final String COLUMN_ANSWER_1 = "answer1";
	public static final String COLUMN_ANSWER_2 = "answer2";
	public static final String COLUMN_ANSWER_3 = "answer3";
	public static final String COLUMN_ANSWER_4 = "answer4";
	public static final String COLUMN_CORRECT_ANSWER = "correct";
	public static final String COLUMN_PIC = "pic";
	public static final String COLUMN_AUTHOR = "author";
	public static final String COLUMN_USE = "use";
	public static final String COLUMN_QUESTION_LEVEL = "level";   
	public static final String COLUMN_DATE = "date"; 

	TextView tv_question, tv_timer_bonus_points_question, tv_author, tv_total_points, tv_question_progress;
	Button btn_answer_1, btn_answer_2, btn_answer_3, btn_answer_4, btn_bonus_fifty_fifty, btn_bonus_remove_false_answer, btn_bonus_freeze_time, btn_bonus_percent, btn_lives;
	ProgressBar pb_timer_total, pb_timer;
	ImageView img_photo;
	LinearLayout ll_buttons_bonus;
	
	/**
	 * Created with the activity on the main thread, so posted runnables such as
	 * do_it_after_x_seconds and end_of_game run on the UI thread and may touch views;
	 * kill_before_finish empties its queue.
	 */
	Handler handler = new Handler();
	
	/**
	 * Ticks counted since each bar was last reset. They are drawn directly as bar progress because
	 * each bar's max is set in seconds and ticks come every 1000 ms; mode_countdown turns
	 * progress_time_total back into milliseconds.
	 */
	int progress_time_question = 0;
	int progress_time_total = 0;
	// flat list of question rows, ten columns per question
	ArrayList<String> array_list_questions = new ArrayList<String>();
	/**
	 * Index of the current question, passed as pos_round to every list lookup; it is incremented
	 * before the delayed next question, so it also counts the rounds played.
	 */
	int round = 0;
	int total_points = 0;
	/**
	 * Time bonus left on the current question; each tick subtracts step_points_question, and a
	 * correct answer in a timed mode adds it plus 1000. Starting at 600 with step 10, three ticks
	 * leave 570, so a correct answer then adds 1570.
	 */
	int timer_bonus_points_question = 600;
	int step_points_question = 10;
	/**
	 * is_loading blocks the answer and bonus buttons from an answer until the next question is
	 * shown; game_over stops do_it_after_x_seconds from showing another question; the four
	 * is_bonus flags record bonus use on the current question only.
	 */
	Boolean new_mode_countdown = false, new_mode_pyramid = false, game_over = false, is_loading = false, is_bonus_fifty_fifty_pressed = false, is_bonus_remove_false_answer = false, is_bonus_freeze_time = false, is_bonus_percent = false, is_max_rounds = false;
	
    AudioManager audio_manager;
	/**
	 * volume is the music stream's current level as a fraction of its maximum, for example 6 of 15
	 * gives 0.4, and it is passed to every sound played.
	 */
	float act_volume, max_volume, volume;

	/**
	 * The question timer is built only when mode_time_points, mode_crazy or mode_skip is set, and
	 * the total timer also in countdown mode; otherwise they stay null, which is why onStop,
	 * onDestroy and kill_before_finish test for null.
	 */
	MyCountDownTimer count_down_timer_question; MyCountDownTimer count_down_timer_total;
	
	String official_mode_game, mode_game;
	private String query;
	Boolean mode_random = false, mode_lives, mode_time_points, mode_answer_points = true, mode_skip, mode_bonus, mode_crazy;
	Boolean pref_backlight, pref_sound, pref_vibrate, pref_show_correct_aswers, pref_show_author, pref_download_url_questions;
	/**
	 * Defaults that initialize_the_game overwrites for most modes: bonus counters are remaining
	 * uses, times are in milliseconds and points apply per question.
	 */
	int max_rounds, bonus_fifty_fifty_lives = 2, bonus_remove_false_answer = 2, bonus_freeze_time = 2, bonus_percent = 2, bonus_lives = 3, every_question_time = 60000, every_question_time_points = 600, every_question_time_points_crazy = 50, total_game_time = 400000, false_answer_points = 500;
	String pref_image_height, pref_time_delay;
	/**
	 * time_delay is the pause in milliseconds between an answer and the next question;
	 * image_height, when above zero, replaces the image view's layout height in pixels.
	 */
	int image_height = 0, time_delay = 3000;

	private SQLiteAdapter mySQLiteAdapter; private DisplayImageOptions options;
    private ImageLoader image_loader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup runs only when the intent carries extras; without them the else branch shows a
		// toast and finishes. Bundle.getBoolean gives false for an absent key and getString gives
		// null.
		Bundle bundle = getIntent().getExtras(); if (bundle!=null){ official_mode_game = (bundle.getString("OFFICIAL_GAME_MODE")); mode_game = (bundle.getString("GAME_MODE")); mode_random = bundle.getBoolean("RANDOM"); mode_lives = bundle.getBoolean("LIVES"); mode_time_points = bundle.getBoolean("TIME_POINTS"); mode_answer_points = bundle.getBoolean("ANSWER_POINTS"); mode_skip = bundle.getBoolean("SKIP"); mode_bonus = bundle.getBoolean("BONUS"); mode_crazy = bundle.getBoolean("CRAZY");
		setContentView(R.layout.activity_quiz);
		tv_question = (TextView) findViewById(R.id.tv_question); tv_timer_bonus_points_question = (TextView) findViewById(R.id.tv_timer_bonus_points_question); tv_author = (TextView) findViewById(R.id.tv_author); tv_total_points = (TextView) findViewById(R.id.tv_total_points); tv_question_progress = (TextView) findViewById(R.id.tv_question_progress);
		btn_answer_1 = (Button) findViewById(R.id.btn_answer_1); btn_answer_2 = (Button) findViewById(R.id.btn_answer_2); btn_answer_3 = (Button) findViewById(R.id.btn_answer_3); btn_answer_4 = (Button) findViewById(R.id.btn_answer_4);
		btn_bonus_fifty_fifty = (Button) findViewById(R.id.btn_bonus_fifty_fifty); btn_bonus_remove_false_answer = (Button) findViewById(R.id.btn_bonus_remove_false_answer); btn_bonus_freeze_time = (Button) findViewById(R.id.btn_bonus_freeze_time); btn_bonus_percent = (Button) findViewById(R.id.btn_bonus_percent); btn_lives = (Button) findViewById(R.id.btn_lives);
		pb_timer_total = (ProgressBar) findViewById(R.id.pb_timer_total); pb_timer = (ProgressBar) findViewById(R.id.pb_timer); ll_buttons_bonus = (LinearLayout) findViewById(R.id.ll_buttons_bonus);
		// The music volume is read once here, so sounds keep this level for the whole game;
		// setVolumeControlStream makes the hardware volume keys act on that same stream.
		img_photo = (ImageView) findViewById(R.id.img_photo); audio_manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); act_volume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC); max_volume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); volume = act_volume / max_volume; this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this); pref_backlight = shared_preferences.getBoolean("pref_backlight", true); pref_sound = shared_preferences.getBoolean("pref_sound", true); pref_vibrate = shared_preferences.getBoolean("pref_vibrate", true); pref_show_correct_aswers = shared_preferences.getBoolean("pref_show_correct_aswers", true); pref_time_delay = shared_preferences.getString("pref_time_delay", "3000"); pref_show_author = shared_preferences.getBoolean("pref_show_author", false); pref_download_url_questions = shared_preferences.getBoolean("pref_download_url_questions", false); pref_image_height = shared_preferences.getString("pref_image_height", "0");
		// Both preferences are stored as strings, hence the parse; "3000" gives a three-second
		// pause after each answer.
		time_delay = Integer.valueOf(pref_time_delay); image_height = Integer.valueOf(pref_image_height);
		if (pref_backlight){getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}
		if (image_height > 0){img_photo.getLayoutParams().height = image_height;}
		// The round limit must be set before the load, since populate_questions_from_db puts
		// max_rounds in its LIMIT clause, and initialize_the_game then measures the loaded list.
		// Flags that initialize_the_game sets, such as mode_random, come after the load, so the
		// query uses the values from the extras.
		initialize_max_rounds();
		populate_questions_from_db();
		initialize_the_game();
		first_question_population();
		// Timers are built after initialize_the_game because which of them exist and how long they
		// run depend on the mode settings it writes.
		initialize_timers();
		buttons_listeners();
		} else {show_custom_toast(getResources().getString(R.string.error_on_extras), true, false, false); kill_before_finish();}
	}

	@Override
	protected void onPause() {
		super.onPause();
	    // Only the timers the mode created are paused; the tests match those in initialize_timers,
	    // so a null timer is never touched.
	    if (mode_time_points || mode_crazy || mode_skip) {count_down_timer_question.pause();}
	    if (mode_time_points || mode_crazy || mode_skip || new_mode_countdown) {count_down_timer_total.pause();}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if (hasFocus) {
			if (mode_time_points || mode_crazy || mode_skip) {
				// A frozen question timer stays stopped when focus returns, so the freeze bonus
				// survives leaving and coming back to the screen.
				if (!is_bonus_freeze_time){count_down_timer_question.resume();}
			}
			if (mode_time_points || mode_crazy || mode_skip || new_mode_countdown) {count_down_timer_total.resume();}
	    }
	}

	@Override
	protected void onStop() {
	    super.onStop();
        // Stops the sound pool used by PlaySound so no effect keeps playing while the screen is
        // hidden.
        PlaySound.stop_sound_pool();
	    if (mode_time_points || mode_crazy || mode_skip || new_mode_countdown) {
	    	if (count_down_timer_question != null) {count_down_timer_question.cancel();}
	    	if (count_down_timer_total != null){count_down_timer_total.cancel();}
	    }
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // A finish from onCreate comes straight here without onStop, and the timers are built
	    // after it, so they are cancelled here too.
	    if (count_down_timer_question != null) {count_down_timer_question.cancel();}
	    if (count_down_timer_total != null){count_down_timer_total.cancel();}
	}

	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    // After the default back handling, kill_before_finish still cancels the timers and drops
	    // pending handler callbacks.
	    kill_before_finish();
	}

	private void kill_before_finish(){
	    // Both timers are cancelled and the handler's pending calls removed before finishing, so
	    // neither a pending onFinish nor the pause after an answer can start a question or GameOver
	    // after the activity has gone.
	    if (count_down_timer_question != null) {count_down_timer_question.cancel();}
	    if (count_down_timer_total != null){count_down_timer_total.cancel();}
	    handler.removeCallbacksAndMessages(null);
	    finish();
	}
	
	/**
	 * duration true gives a short toast and false a long one; splash picks the alternative layout
	 * and center_screen centres it, as the countdown notice does.
	 */
	private void show_custom_toast(String string, Boolean duration, Boolean splash, Boolean center_screen) {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout; if (splash){layout = inflater.inflate(R.layout.toast_layout_splash, null);} else {layout = inflater.inflate(R.layout.toast_layout, null);} 
        TextView tv_text = (TextView) layout.findViewById(R.id.tv_text);
        tv_text.setText(string);
        Toast toast = new Toast(this);
        if (duration){toast.setDuration(Toast.LENGTH_SHORT);} else {toast.setDuration(Toast.LENGTH_LONG);}
        if (center_screen){toast.setGravity(Gravity.CENTER, 0, 0);}
        toast.setView(layout);
        toast.show();
    }
	
	private void update_score_text_view(){
		tv_total_points.setText(getResources().getString(R.string.total_points) + ": " + total_points);
	}
	
	/**
	 * Fills array_list_questions and closes the adapter on both paths; only rows whose use column
	 * equals 1 are eligible.
	 */
	private void populate_questions_from_db(){
        mySQLiteAdapter = new SQLiteAdapter(this);
        mySQLiteAdapter.openToRead();
        array_list_questions.clear();
        if (mode_random){
        	// Random games draw from all levels in random order; without a round limit the whole
        	// enabled set is loaded, otherwise at most max_rounds rows.
        	if (is_max_rounds){query = "SELECT * FROM " + TABLE_QUESTIONS + " WHERE " + COLUMN_USE + " = 1 ORDER BY RANDOM()";} else {query = "SELECT * FROM " + TABLE_QUESTIONS + " WHERE " + COLUMN_USE + " = 1 ORDER BY RANDOM() LIMIT " + max_rounds;}
        	array_list_questions = mySQLiteAdapter.populate_array_list(query);
        	mySQLiteAdapter.close();
        } else {
        	ArrayList<String> array_list_very_easy = new ArrayList<String>(); ArrayList<String> array_list_easy = new ArrayList<String>(); ArrayList<String> array_list_medium = new ArrayList<String>(); ArrayList<String> array_list_hard = new ArrayList<String>(); ArrayList<String> array_list_very_hard = new ArrayList<String>();
        	// Non-random games take max_rounds / 5 questions from each level from 1 to 5. For
        	// example, 20 rounds gives 4 per level and 15 gives 3; integer division drops any
        	// remainder. A game without a round limit (is_max_rounds) takes every enabled question
        	// of each level, as LIMIT -1 has no bound.
        	int equal_groups = is_max_rounds ? -1 : max_rounds / 5; int very_easy = equal_groups; int easy = equal_groups; int medium = equal_groups; int hard = equal_groups; int very_hard = equal_groups;
			query = "SELECT * FROM " + TABLE_QUESTIONS + " WHERE " + COLUMN_QUESTION_LEVEL + " = 1 AND " + COLUMN_USE + " = 1 ORDER BY RANDOM() LIMIT " + very_easy; 
			array_list_very_easy = mySQLiteAdapter.populate_array_list(query);
			query = "SELECT * FROM " + TABLE_QUESTIONS + " WHERE " + COLUMN_QUESTION_LEVEL + " = 2 AND " + COLUMN_USE + " = 1 ORDER BY RANDOM() LIMIT " + easy; 
			array_list_easy = mySQLiteAdapter.populate_array_list(query);
			query = "SELECT * FROM " + TABLE_QUESTIONS + " WHERE " + COLUMN_QUESTION_LEVEL + " = 3 AND " + COLUMN_USE + " = 1 ORDER BY RANDOM() LIMIT " + medium; 
			array_list_medium = mySQLiteAdapter.populate_array_list(query);
			query = "SELECT * FROM " + TABLE_QUESTIONS + " WHERE " + COLUMN_QUESTION_LEVEL + " = 4 AND " + COLUMN_USE + " = 1 ORDER BY RANDOM() LIMIT " + hard; 
			array_list_hard = mySQLiteAdapter.populate_array_list(query);
			query = "SELECT * FROM " + TABLE_QUESTIONS + " WHERE " + COLUMN_QUESTION_LEVEL + " = 5 AND " + COLUMN_USE + " = 1 ORDER BY RANDOM() LIMIT " + very_hard; 
			array_list_very_hard = mySQLiteAdapter.populate_array_list(query);
			mySQLiteAdapter.close();
			// Appending levels 1 to 5 in order makes the game run from the easiest to the hardest
			// questions, since rounds read the list front to back.
			array_list_questions.addAll(array_list_very_easy); array_list_questions.addAll(array_list_easy); array_list_questions.addAll(array_list_medium); array_list_questions.addAll(array_list_hard); array_list_questions.addAll(array_list_very_hard);
        }
	}

	private void first_question_population(){
		// Proceeds only when the list has more than eight entries; otherwise the player is told
		// there are no questions and the activity finishes. For round 0, offset 1 is the question
		// text, 2 to 5 the answers and 7 the author.
		if (array_list_questions.size() > 8) {
			tv_question.setText(array_list_questions.get(1));
			// Each answer is prefixed by its bold coloured letter from resources, rendered through
			// Html.fromHtml.
			btn_answer_1.setText(Html.fromHtml("<b><font color=\"#F79E9E\">" + getResources().getString(R.string.a) + "</b><font>" + " " + array_list_questions.get(2)));
			btn_answer_2.setText(Html.fromHtml("<b><font color=\"#F79E9E\">" + getResources().getString(R.string.b) + "</b><font>" + " " + array_list_questions.get(3)));
			btn_answer_3.setText(Html.fromHtml("<b><font color=\"#F79E9E\">" + getResources().getString(R.string.c) +"</b><font>" + " " + array_list_questions.get(4)));
			btn_answer_4.setText(Html.fromHtml("<b><font color=\"#F79E9E\">" + getResources().getString(R.string.d) +"</b><font>" + " " + array_list_questions.get(5)));
			tv_author.setText(getResources().getString(R.string.from) + " " +array_list_questions.get(7)); 
			check_the_image_question(0);
			hide_the_unused_views(array_list_questions.get(4), array_list_questions.get(5), array_list_questions.get(7));
		} else {
			show_custom_toast(getResources().getString(R.string.no_questions_on_database), true, false, false);
			kill_before_finish();
		}	
	}
	
	/**
	 * Column 9 holds the image: empty hides the view, an http value is downloaded when the
	 * preference allows and a connection exists, and any other value is looked up as a raw
	 * resource name. Each failure path shows the placeholder icon and a toast.
	 */
	private void check_the_image_question(int pos_round) {
		if (! array_list_questions.get(pos_round * 10 + 9).equals("")) {
			// With the preference off, even an http value goes to the raw resource lookup below.
			if (pref_download_url_questions && array_list_questions.get(pos_round * 10 + 9).startsWith("http")) {
	    		ConnectionDetector cd = new ConnectionDetector(this);
	    		Boolean is_internet_present = cd.is_connecting_to_internet();
    			if (is_internet_present) {
    				load_image_from_url(array_list_questions.get(pos_round * 10 + 9));
    			} else {
    				img_photo.setImageResource(R.drawable.ic_icon_image);
    				img_photo.setVisibility(View.VISIBLE);
    				show_custom_toast(getResources().getString(R.string.no_internet_connection), true, false, false);
    			}
	    	} else {
				String image_id = array_list_questions.get(pos_round * 10 + 9);
				// getIdentifier returns 0 when no raw resource has that name, which is the
				// not-found branch.
				int resId = getResources().getIdentifier(image_id,"raw", getPackageName());
				if (resId != 0) { 
					img_photo.setImageResource(resId);
					img_photo.setVisibility(View.VISIBLE);
				} else {
					show_custom_toast(getResources().getString(R.string.no_image_found), true, false, false);
					img_photo.setImageResource(R.drawable.ic_icon_image); img_photo.setVisibility(View.VISIBLE);
				}
	    	}
		} else {img_photo.setVisibility(View.GONE);}
	}
	
	private void load_image_from_url(String url) { 
		// The loader is initialised with default settings on each call before displaying; the
		// options make a failed load show the placeholder icon.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_icon_image).build(); image_loader = ImageLoader.getInstance(); image_loader.init(ImageLoaderConfiguration.createDefault(this)); image_loader.displayImage(url, img_photo, options, new ImageLoadingListener() {
			// The listener keeps the view visible in every state and shows the placeholder while
			// loading, on failure and on cancel; on completion only visibility is set, leaving the
			// loaded bitmap in place.
			@Override
			public void onLoadingCancelled(String imageUri, View view) { img_photo.setImageResource(R.drawable.ic_icon_image); img_photo.setVisibility(View.VISIBLE); }
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { img_photo.setVisibility(View.VISIBLE); }
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) { img_photo.setImageResource(R.drawable.ic_icon_image); img_photo.setVisibility(View.VISIBLE); }
			@Override
			public void onLoadingStarted(String imageUri, View view) { img_photo.setImageResource(R.drawable.ic_icon_image); img_photo.setVisibility(View.VISIBLE); }
        });
	}
	
	/**
	 * Bonuses on the previous question may have hidden buttons, so all four are made visible
	 * first; answers 3 and 4 then leave the layout when their text is empty, giving two-answer
	 * questions. The author line shows only with a non-empty author and the preference on.
	 */
	private void hide_the_unused_views(String answer_3, String answer_4, String author) {
		if (!btn_answer_1.isShown()){btn_answer_1.setVisibility(View.VISIBLE);}
		if (!btn_answer_2.isShown()){btn_answer_2.setVisibility(View.VISIBLE);}
		if (!btn_answer_3.isShown()){btn_answer_3.setVisibility(View.VISIBLE);}
		if (!btn_answer_4.isShown()){btn_answer_4.setVisibility(View.VISIBLE);}
		if (answer_3.equals("")) {btn_answer_3.setVisibility(View.GONE);} else {btn_answer_3.setVisibility(View.VISIBLE);}
		if (answer_4.equals("")) {btn_answer_4.setVisibility(View.GONE);} else {btn_answer_4.setVisibility(View.VISIBLE);}
		if (!author.equals("") && pref_show_author) {tv_author.setVisibility(View.VISIBLE);} else {tv_author.setVisibility(View.GONE);}
	}

	/**
	 * pos_button is the button number as text, compared with column 6, which holds the correct
	 * answer's number. Scoring and highlighting come first, then the question timer stops, input
	 * locks, the round advances and the next step is posted after time_delay.
	 */
	private void btn_answer_click(String pos_button, int pos_round){
		if (array_list_questions.get(pos_round * 10 + 6).equals(pos_button)) {correct_answer(pos_button, pos_round);} else {wrong_answer(array_list_questions.get(pos_round * 10 + 6), pos_button);}
		// Cancelling here keeps the timer's onFinish from firing a timeout for a question already
		// answered.
		if (mode_time_points || mode_crazy || mode_skip) {pb_timer.setVisibility(View.INVISIBLE); tv_timer_bonus_points_question.setVisibility(View.INVISIBLE); count_down_timer_question.cancel();}
		is_loading = true;
		// round now points at the next row, so do_it_after_x_seconds can compare it with
		// max_rounds.
		round++;
		update_score_text_view();
		handler.postDelayed(new Runnable() { public void run() { do_it_after_x_seconds();} }, time_delay);
	}
	
	/**
	 * Redraws every view from row pos_round; backgrounds are reset because correct_answer and
	 * wrong_answer recolour them, and clearing the bonus flags lets each bonus be used on the new
	 * question.
	 */
	private void next_round(int pos_round){
		reset_button_colors();
		tv_question.setText(array_list_questions.get(pos_round * 10 + 1));
		btn_answer_1.setText(Html.fromHtml("<b><font color=\"#F79E9E\">" + getResources().getString(R.string.a) + "</b><font>" + " " + array_list_questions.get(pos_round * 10 + 2)));
		btn_answer_2.setText(Html.fromHtml("<b><font color=\"#F79E9E\">" + getResources().getString(R.string.b) + "</b><font>" + " " + array_list_questions.get(pos_round * 10 + 3)));
		btn_answer_3.setText(Html.fromHtml("<b><font color=\"#F79E9E\">" + getResources().getString(R.string.c) + "</b><font>" + " " + array_list_questions.get(pos_round * 10 + 4)));
		btn_answer_4.setText(Html.fromHtml("<b><font color=\"#F79E9E\">" + getResources().getString(R.string.d) + "</b><font>" + " " + array_list_questions.get(pos_round * 10 + 5)));
		tv_author.setText(getResources().getString(R.string.from) + " " + array_list_questions.get(pos_round * 10 + 7));
		hide_the_unused_views(array_list_questions.get(pos_round * 10 + 4), array_list_questions.get(pos_round * 10 + 5), array_list_questions.get(pos_round * 10 + 7));
		check_the_image_question(pos_round);
		if (pref_sound){PlaySound.init_sound_pool_and_play(this,R.raw.next_question,volume,0,false);}
	    // round was already incremented, so round + 1 is the one-based number of the question now
	    // on screen, for example "3/20" after two answers.
	    tv_question_progress.setText((round + 1) + "/" + max_rounds);
	    is_bonus_fifty_fifty_pressed = false; is_bonus_remove_false_answer = false; is_bonus_freeze_time = false; is_bonus_percent = false;
	}

	/**
	 * Scores by mode: timed modes add the remaining bonus plus 1000, countdown adds 1000 and
	 * extends the clock, pyramid sets a fixed score for the round, and other modes add 1000. The
	 * countdown and pyramid branches are reached only when none of the three timed flags is set.
	 */
	private void correct_answer(String pos_button, int pos_round){
		if(pref_sound){PlaySound.init_sound_pool_and_play(this,R.raw.correct_answer,volume,0,false);}
		if (pos_button.equals("1")){btn_answer_1.setBackgroundResource(R.drawable.btn_answers_show_correct);} else if(pos_button.equals("2")){btn_answer_2.setBackgroundResource(R.drawable.btn_answers_show_correct);} else if (pos_button.equals("3")){btn_answer_3.setBackgroundResource(R.drawable.btn_answers_show_correct);} else {btn_answer_4.setBackgroundResource(R.drawable.btn_answers_show_correct);}
		if (mode_time_points ||  mode_crazy ||  mode_skip){
			total_points = total_points + timer_bonus_points_question + 1000;
		} else {
			if (new_mode_countdown){total_points = total_points + 1000; mode_countdown(true);}
			else if (new_mode_pyramid){mode_pyramid(pos_round);}
			else {total_points = total_points + 1000;}
		}
	}

	/**
	 * correct_answer here is the number from column 6. The pressed button is marked wrong, and the
	 * correct one is marked too when pref_show_correct_aswers is on; the final else covers "4" and
	 * any other value.
	 */
	private void wrong_answer(String correct_answer, String pos_button){
		if (pref_vibrate) vibrate(200);
		if(pref_sound){PlaySound.init_sound_pool_and_play(this,R.raw.wrong_answer,volume,0,false);}
		if (pos_button.equals("1")){btn_answer_1.setBackgroundResource(R.drawable.btn_answers_wrong_answer);} else if(pos_button.equals("2")){btn_answer_2.setBackgroundResource(R.drawable.btn_answers_wrong_answer);} else if (pos_button.equals("3")){btn_answer_3.setBackgroundResource(R.drawable.btn_answers_wrong_answer);} else {btn_answer_4.setBackgroundResource(R.drawable.btn_answers_wrong_answer);}
		if (pref_show_correct_aswers) {if (correct_answer.equals("1")){btn_answer_1.setBackgroundResource(R.drawable.btn_answers_show_correct);} else if(correct_answer.equals("2")){btn_answer_2.setBackgroundResource(R.drawable.btn_answers_show_correct);} else if (correct_answer.equals("3")){btn_answer_3.setBackgroundResource(R.drawable.btn_answers_show_correct);} else {btn_answer_4.setBackgroundResource(R.drawable.btn_answers_show_correct);}}
		// In countdown mode a wrong answer rebuilds the clock with 30 seconds less, and a life is
		// spent when mode_lives is on.
		if (new_mode_countdown){mode_countdown(false);}
		if (mode_lives){
			check_lives();
		}
		// A wrong answer ends a pyramid game after three seconds, keeping the score reached; other
		// modes subtract false_answer_points, so the total can drop below zero.
		if (new_mode_pyramid){game_over = true; delay_end_of_game(3000);} else {total_points = total_points - false_answer_points; update_score_text_view();}
	}

	/**
	 * Lives run out only below zero: with bonus_lives at 3, the fourth miss makes it -1 and posts
	 * end_of_game after time_delay, while misses that leave 0 or more only update the counter.
	 */
	private void check_lives(){
		bonus_lives--;
		if (bonus_lives < 0){game_over = true; handler.postDelayed(new Runnable() { public void run() {end_of_game();} }, time_delay);} else {btn_lives.setText( bonus_lives +"x");}
	}

	/**
	 * GameOver is started only when points are kept; the bonus counts sent are the uses left, and
	 * ROUND is the number of rounds played. The activity finishes either way, and
	 * kill_before_finish drops any other end_of_game still queued.
	 */
	private void end_of_game(){
		if (mode_answer_points){
            Intent intent = new Intent(Quiz.this, GameOver.class);
		    intent.putExtra("TOTAL_POINTS", total_points);
		    intent.putExtra("OFFICIAL_MODE_GAME", official_mode_game);
		    intent.putExtra("MODE_GAME", mode_game);
		    intent.putExtra("BONUS_50_50", bonus_fifty_fifty_lives);
		    intent.putExtra("BONUS_REMOVE_FALSE_ANSWER", bonus_remove_false_answer);
		    intent.putExtra("BONUS_FREEZE_TIME", bonus_freeze_time);
		    intent.putExtra("BONUS_PERCENT", bonus_percent);
		    intent.putExtra("BONUS_TOTAL_TIME", total_game_time);
		    intent.putExtra("ROUND", round);
		    startActivity(intent);
		}
		kill_before_finish();
	}
	
	private void reset_button_colors(){
		btn_answer_1.setBackgroundResource(R.drawable.btn_answers);
		btn_answer_2.setBackgroundResource(R.drawable.btn_answers);
		btn_answer_3.setBackgroundResource(R.drawable.btn_answers);
		btn_answer_4.setBackgroundResource(R.drawable.btn_answers);
	}

	private void vibrate(long millisec) {
	    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    v.vibrate(millisec);
	}
	
	/**
	 * Hides two of the three wrong answers: the first pick is removed before the second draw, so
	 * they are always different buttons and the correct one is never among them. INVISIBLE keeps
	 * the buttons' space, so the others do not move.
	 */
	private void bonus_fifty_fifty(int pos_round) {
		if (this.pref_sound){PlaySound.init_sound_pool_and_play(this,R.raw.power_up,this.volume,0,false);}
		is_bonus_fifty_fifty_pressed = true;
		ArrayList<String> array_list_chosen_numbers = new ArrayList<String>();
		String right_answer = array_list_questions.get(pos_round * 10 + 6);
		if (right_answer.equals("1")) {array_list_chosen_numbers.add("2"); array_list_chosen_numbers.add("3"); array_list_chosen_numbers.add("4");}
		else if (right_answer.equals("2")) {array_list_chosen_numbers.add("1"); array_list_chosen_numbers.add("3"); array_list_chosen_numbers.add("4");}
		else if (right_answer.equals("3")) {array_list_chosen_numbers.add("1"); array_list_chosen_numbers.add("2"); array_list_chosen_numbers.add("4");}
		else {array_list_chosen_numbers.add("1"); array_list_chosen_numbers.add("2"); array_list_chosen_numbers.add("3");}
		Random random = new Random();
		int random_number = random.nextInt(array_list_chosen_numbers.size());
		String chosen_button_1 = array_list_chosen_numbers.get(random_number);
		array_list_chosen_numbers.remove(random_number);
		random_number = random.nextInt(array_list_chosen_numbers.size());
		String chosen_button_2 = array_list_chosen_numbers.get(random_number);
		if ((chosen_button_1.equals("1")) || (chosen_button_2.equals("1"))) {this.btn_answer_1.setVisibility(View.INVISIBLE);}
		if ((chosen_button_1.equals("2")) || (chosen_button_2.equals("2"))) {this.btn_answer_2.setVisibility(View.INVISIBLE);}
		if ((chosen_button_1.equals("3")) || (chosen_button_2.equals("3"))) {this.btn_answer_3.setVisibility(View.INVISIBLE);}
		if ((chosen_button_1.equals("4")) || (chosen_button_2.equals("4"))) {this.btn_answer_4.setVisibility(View.INVISIBLE);}
	}
	
	/**
	 * Same candidate list as bonus_fifty_fifty, but only one wrong answer is hidden.
	 */
	private void bonus_remove_false_answer(int pos_round) {
		if (this.pref_sound){PlaySound.init_sound_pool_and_play(this,R.raw.power_up,this.volume,0,false);}
		is_bonus_remove_false_answer = true;
		ArrayList<String> array_list_chosen_numbers = new ArrayList<String>();
		String right_answer = array_list_questions.get(pos_round * 10 + 6);
		if (right_answer.equals("1")) {array_list_chosen_numbers.add("2"); array_list_chosen_numbers.add("3"); array_list_chosen_numbers.add("4");}
		else if (right_answer.equals("2")) {array_list_chosen_numbers.add("1"); array_list_chosen_numbers.add("3"); array_list_chosen_numbers.add("4");}
		else if (right_answer.equals("3")) {array_list_chosen_numbers.add("1"); array_list_chosen_numbers.add("2"); array_list_chosen_numbers.add("4");}
		else {array_list_chosen_numbers.add("1"); array_list_chosen_numbers.add("2"); array_list_chosen_numbers.add("3");}
		Random random = new Random();
		int random_number = random.nextInt(array_list_chosen_numbers.size());
		String chosen_button_1 = array_list_chosen_numbers.get(random_number);
		if (chosen_button_1.equals("1")) {this.btn_answer_1.setVisibility(View.INVISIBLE);}
		if (chosen_button_1.equals("2")) {this.btn_answer_2.setVisibility(View.INVISIBLE);}
		if (chosen_button_1.equals("3")) {this.btn_answer_3.setVisibility(View.INVISIBLE);}
		if (chosen_button_1.equals("4")) {this.btn_answer_4.setVisibility(View.INVISIBLE);}
	}
	
	/**
	 * Cancelling the question timer stops both the clock and the bonus decrease until
	 * do_it_after_x_seconds rebuilds it; onWindowFocusChanged checks is_bonus_freeze_time and
	 * leaves it stopped.
	 */
	private void bonus_freeze_time() {
		if (pref_sound){PlaySound.init_sound_pool_and_play(this,R.raw.power_up,volume,0,false);}
		is_bonus_freeze_time = true;
		if (mode_time_points ||  mode_crazy ||  mode_skip){count_down_timer_question.cancel();}
	}
	
	private void bonus_percent(int pos_round){
		if (this.pref_sound){PlaySound.init_sound_pool_and_play(this,R.raw.power_up,this.volume,0,false);}
		is_bonus_percent = true;
		String right_answer = array_list_questions.get(pos_round * 10 + 6);
		String percent_answer_1, percent_answer_2, percent_answer_3, percent_answer_4; 
		Random random = new Random();  
		// The correct answer gets 30 to 94 percent and the rest is split into three parts summing
		// to 100. With 60, the rest is 40; nextInt(40) gives say 15, leaving 25; nextInt(25) gives
		// say 10; the third takes 15. percent_last is at least 1, so nextInt never gets zero and
		// the third part is at least 1.
		int percent_right_answer = random.nextInt(95-30) + 30; 
		int percent_rest = 100 - percent_right_answer; 
		int percent_false_answer_1 = random.nextInt(percent_rest); 
		int percent_last = percent_rest - percent_false_answer_1; 
		int percent_false_answer_2 = random.nextInt(percent_last); 
		int percent_false_answer_3 = percent_rest - (percent_false_answer_1 + percent_false_answer_2);
		// The right value goes to the correct answer's letter and the three wrong values fill the
		// other letters.
		if (right_answer.equals("1")) {
			percent_answer_1 = String.valueOf(percent_right_answer); percent_answer_2 = String.valueOf(percent_false_answer_1); percent_answer_3 = String.valueOf(percent_false_answer_2); percent_answer_4 = String.valueOf(percent_false_answer_3);  
		} else if (right_answer.equals("2")) {
			percent_answer_1 = String.valueOf(percent_false_answer_1); percent_answer_2 = String.valueOf(percent_right_answer); percent_answer_3 = String.valueOf(percent_false_answer_2); percent_answer_4 = String.valueOf(percent_false_answer_3); 
		} else if (right_answer.equals("3")) {
			percent_answer_1 = String.valueOf(percent_false_answer_2); percent_answer_2 = String.valueOf(percent_false_answer_1); percent_answer_3 = String.valueOf(percent_right_answer); percent_answer_4 = String.valueOf(percent_false_answer_3); 
		} else {
			percent_answer_1 = String.valueOf(percent_false_answer_3); percent_answer_2 = String.valueOf(percent_false_answer_1); percent_answer_3 = String.valueOf(percent_false_answer_2); percent_answer_4 = String.valueOf(percent_right_answer); 
		} 
		String text = getResources().getString(R.string.a) + " " + percent_answer_1 + "%" + "\n" +getResources().getString(R.string.b) + " " + percent_answer_2 + "%" + "\n" + getResources().getString(R.string.c) + " " + percent_answer_3 + "%" + "\n" + getResources().getString(R.string.d) + " " + percent_answer_4 + "%" + "\n";
        custom_dialog_info(text);
	}
	
    /**
     * Shows the text in a dialog styled with CustomDialog, closed by its exit button.
     */
    private void custom_dialog_info(String text) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_info_quiz_layout);
        TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
        Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
        tv_text.setText(text);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
	
	/**
	 * Sets the round limit that the query needs before any question is loaded. official_mode_game
	 * is checked first; mode_game matters only when it is not "1", "2", "3" or "5". Modes without
	 * a fixed count set is_max_rounds so the query has no LIMIT.
	 */
	private void initialize_max_rounds(){
		if (official_mode_game.equals("1")) {
			max_rounds = 20;
		} else if (official_mode_game.equals("2")) {
			max_rounds = 50;
		} else if (official_mode_game.equals("3")) {
			is_max_rounds = true;
		} else if (official_mode_game.equals("5")) {
			max_rounds = 15;
		} else if (mode_game.equals("1")) {
			max_rounds = 10;
		} else if (mode_game.equals("2")) {
			max_rounds = 20;
		} else if (mode_game.equals("3")) {
			max_rounds = 50;
		} else if (mode_game.equals("4")) {
			is_max_rounds = true;
		} else {
			is_max_rounds = true;
		}
	}
	/**
	 * Applies each mode's fixed rules after checking the list length. Each question takes ten
	 * entries, so more than 99 entries means at least ten questions, more than 199 twenty and more
	 * than 499 fifty; a short list shows a toast and requests finish.
	 */
	private void initialize_the_game(){
		if (official_mode_game.equals("1")) {
			if (array_list_questions.size() > 199){
				max_rounds = 20; mode_random = false; mode_lives = false; mode_time_points = true; mode_answer_points = true; mode_skip = true; mode_bonus = true; mode_crazy = false; bonus_fifty_fifty_lives = 2; bonus_remove_false_answer = 4; bonus_freeze_time = 2; bonus_percent = 2; false_answer_points = 500; step_points_question = 10; timer_bonus_points_question = 600; every_question_time_points = 600; every_question_time = 60000; total_game_time = 600000; pb_timer_total.setMax(600); pb_timer.setMax(60);
			} else { show_custom_toast(getResources().getString(R.string.less_than_twenty_on_database), true, false, false); kill_before_finish();}
		} else if (official_mode_game.equals("2")) {
			if (array_list_questions.size() > 499){
				max_rounds = 50; mode_random = false; mode_lives = false; mode_time_points = true; mode_answer_points = true; mode_skip = true; mode_bonus = true; mode_crazy = false; bonus_fifty_fifty_lives = 5; bonus_remove_false_answer = 5; bonus_freeze_time = 5; bonus_percent = 5; false_answer_points = 500; step_points_question = 10; timer_bonus_points_question = 600; every_question_time_points = 600; every_question_time = 60000; total_game_time = 1500000; pb_timer_total.setMax(1500); pb_timer.setMax(60);
			} else { show_custom_toast(getResources().getString(R.string.less_than_fifty_on_database), true, false, false); kill_before_finish();}
		} else if (official_mode_game.equals("3")) {
			// Countdown plays every loaded question: size / 10 rounds, so 730 entries give 73. The
			// game starts with 120 seconds, and the per-question bar and the freeze bonus are
			// hidden.
			new_mode_countdown = true; max_rounds = array_list_questions.size() / 10; mode_random = true; mode_lives = false; mode_time_points = false; mode_answer_points = true; mode_skip = false; mode_bonus = true; mode_crazy = false; bonus_fifty_fifty_lives = 5; bonus_remove_false_answer = 5; bonus_percent = 5; false_answer_points = 500; btn_bonus_freeze_time.setVisibility(View.GONE); pb_timer.setVisibility(View.GONE); total_game_time = 120000; pb_timer_total.setMax(120);
		} else if (official_mode_game.equals("5")) {
			if (array_list_questions.size() > 134){
				// Pyramid runs fifteen rounds with one use of each remaining bonus; its score
				// comes from mode_pyramid instead of being summed.
				new_mode_pyramid = true; max_rounds = 15; mode_random = false; mode_lives = false; mode_time_points = false; mode_answer_points = true; mode_skip = false; mode_bonus = true; mode_crazy = false; bonus_fifty_fifty_lives = 1; bonus_remove_false_answer = 1; bonus_percent = 1; btn_bonus_freeze_time.setVisibility(View.GONE);
			} else { show_custom_toast(getResources().getString(R.string.less_than_fifteen_on_database), true, false, false); kill_before_finish();}
		} else if (mode_game.equals("1")) {
			if (array_list_questions.size() > 99){
				// Crazy mode gives each question five seconds; bar maxima are set in seconds to
				// match the one-second ticks, so 45000 ms total gives a max of 45.
				max_rounds = 10; bonus_fifty_fifty_lives = 1; bonus_remove_false_answer = 2; bonus_freeze_time = 1; bonus_percent = 1; bonus_lives = 1; if (mode_crazy) {every_question_time = 5000; every_question_time_points_crazy = 50; total_game_time = 45000; pb_timer_total.setMax(45);pb_timer.setMax(5);}else{every_question_time = 60000; total_game_time = 300000; pb_timer_total.setMax(300);pb_timer.setMax(60);}
			} else { show_custom_toast(getResources().getString(R.string.less_than_ten_on_database), true, false, false); kill_before_finish();}
		} else if (mode_game.equals("2")) {
			if (array_list_questions.size() > 199){
				max_rounds = 20; bonus_fifty_fifty_lives = 2; bonus_remove_false_answer = 4; bonus_freeze_time = 2; bonus_percent = 2; bonus_lives = 3; if (mode_crazy) {every_question_time = 5000; every_question_time_points_crazy = 50; total_game_time = 90000; pb_timer_total.setMax(90);pb_timer.setMax(5);}else{every_question_time = 60000; total_game_time = 600000; pb_timer_total.setMax(600);pb_timer.setMax(60);}
			} else { show_custom_toast(getResources().getString(R.string.less_than_twenty_on_database), true, false, false); kill_before_finish();}
		} else if (mode_game.equals("3")) {
			if (array_list_questions.size() > 499){
				max_rounds = 50; bonus_fifty_fifty_lives = 5; bonus_remove_false_answer = 5; bonus_freeze_time = 5; bonus_percent = 5; bonus_lives = 5; if (mode_crazy) {every_question_time = 5000; every_question_time_points_crazy = 50; total_game_time = 225000; pb_timer_total.setMax(225);pb_timer.setMax(5);}else{every_question_time = 60000; total_game_time = 1500000; pb_timer_total.setMax(1500);pb_timer.setMax(60);}
			} else { show_custom_toast(getResources().getString(R.string.less_than_fifty_on_database), true, false, false); kill_before_finish();}
		} else if (mode_game.equals("4")) {
			new_mode_countdown = true; max_rounds = array_list_questions.size() / 10; bonus_fifty_fifty_lives = 5; bonus_remove_false_answer = 5; bonus_percent = 5; bonus_freeze_time = 5; bonus_lives = 5; btn_bonus_freeze_time.setVisibility(View.GONE); pb_timer.setVisibility(View.GONE); every_question_time = 60000; total_game_time = 1800000; pb_timer_total.setMax(1800); pb_timer.setMax(60);
		} else {
			// Any other mode_game plays every loaded question, size / 10 rounds, with five of each
			// bonus and five lives.
			max_rounds = array_list_questions.size() / 10; bonus_fifty_fifty_lives = 5; bonus_remove_false_answer = 5; bonus_freeze_time = 5; bonus_percent = 5; bonus_lives = 5; if (mode_crazy) {every_question_time = 5000; every_question_time_points_crazy = 50; total_game_time = 300000; pb_timer_total.setMax(300);pb_timer.setMax(5);}else{every_question_time = 60000; total_game_time = 1800000; pb_timer_total.setMax(1800);pb_timer.setMax(60);}
		}
		if (pref_show_author){tv_author.setVisibility(View.GONE);}
		// Without any timer both bars are hidden; otherwise the bonus text is shown.
		if(!mode_time_points && !mode_crazy && !mode_skip && !new_mode_countdown){pb_timer.setVisibility(View.GONE); pb_timer_total.setVisibility(View.GONE);} else {tv_timer_bonus_points_question.setVisibility(View.VISIBLE);}
		if(!mode_answer_points){tv_total_points.setVisibility(View.GONE);}
		if(!mode_bonus){ll_buttons_bonus.setVisibility(View.GONE);}
		// Crazy mode's first question starts from the smaller bonus; do_it_after_x_seconds repeats
		// this choice for later questions.
		if(mode_crazy){timer_bonus_points_question = every_question_time_points_crazy;}
		if(mode_lives){btn_lives.setVisibility(View.VISIBLE);}
		// Freeze acts only on the question timer's bonus, so it is offered only with
		// mode_time_points.
		if(!mode_time_points){btn_bonus_freeze_time.setVisibility(View.GONE);}
	    btn_bonus_fifty_fifty.setText(bonus_fifty_fifty_lives + "x"); btn_bonus_remove_false_answer.setText(bonus_remove_false_answer + "x"); btn_bonus_freeze_time.setText(bonus_freeze_time + "x"); btn_bonus_percent.setText(bonus_percent + "x"); btn_lives.setText(bonus_lives + "x");
	    tv_question_progress.setText("1" + "/" + max_rounds);
	    update_score_text_view();
	}
		
	/**
	 * Builds the timers the mode needs, each ticking once a second. The question timer lowers its
	 * bonus and, in crazy or skip mode, moves on at timeout; the total timer ends the game when it
	 * runs out.
	 */
	private void initialize_timers(){
        Resources resources = getResources(); Drawable drawable_question = resources.getDrawable(R.drawable.progress_bar); Drawable drawable_total = resources.getDrawable(R.drawable.progress_bar);
        pb_timer.setProgressDrawable(drawable_question); pb_timer_total.setProgressDrawable(drawable_total);
        pb_timer.setProgress(progress_time_question);pb_timer_total.setProgress(progress_time_total);
        if (mode_time_points || mode_crazy || mode_skip) {
        	count_down_timer_question = new MyCountDownTimer(every_question_time, 1*1000, true) {
	        	public void onTick(long millisUntilFinished) {
		    		progress_time_question++;
		    		pb_timer.setProgress(progress_time_question);
		    		// Crazy mode starts at 50 with step 10, so the bonus reaches zero after five
		    		// ticks.
		    		timer_bonus_points_question = timer_bonus_points_question - step_points_question;
		    		tv_timer_bonus_points_question.setText(getResources().getString(R.string.timer_bonus_question) + " " + timer_bonus_points_question);
		    	}
		    	public void onFinish() {
		    		progress_time_question++;
		    		pb_timer.setProgress(progress_time_question);
		    		timer_bonus_points_question = timer_bonus_points_question - step_points_question;
		    		tv_timer_bonus_points_question.setText(getResources().getString(R.string.timer_bonus_question) + " " + timer_bonus_points_question);
		    		if (pref_sound){PlaySound.init_sound_pool_and_play(Quiz.this,R.raw.timeout,volume,0,false);}
		    		if (pref_vibrate) vibrate(300);
		    		// With only mode_time_points on, timeout leaves the question open until it is
		    		// answered.
		    		if (mode_crazy || mode_skip){on_timeout();}
		    	}
		    };count_down_timer_question.create();
        }
        if (mode_time_points || mode_crazy || mode_skip || new_mode_countdown) {
        	count_down_timer_total = new MyCountDownTimer(total_game_time, 1*1000, true) {
	        	public void onTick(long millisUntilFinished) {
		    		progress_time_total++;
		    		pb_timer_total.setProgress(progress_time_total);
		    	}
		    	public void onFinish() {
		    		progress_time_total++;
		    		pb_timer_total.setProgress(progress_time_total);
		    		if (pref_sound){PlaySound.init_sound_pool_and_play(Quiz.this,R.raw.timeout,volume,0,false);}
		    		if (pref_vibrate) vibrate(100);
		    		// Running out of total time ends the game at once, whatever question is
		    		// showing.
		    		game_over = true;
		    		end_of_game();
		    	}
		    };count_down_timer_total.create();
        }
	}
	
	/**
	 * Runs after the pause that follows an answer, or straight from on_timeout. round is already
	 * incremented, so equality with max_rounds means the last question is done, for example round
	 * 20 after the 20th answer. Otherwise, unless the game ended meanwhile, the next question is
	 * shown with a fresh timer and full bonus.
	 */
	private void do_it_after_x_seconds(){
		if (round == max_rounds){
			game_over = true;
			end_of_game();
		} else {
			if (!game_over){
				next_round(round);
				if (mode_time_points || mode_crazy || mode_skip) {
					pb_timer.setVisibility(View.VISIBLE);
					progress_time_question = 0; pb_timer.setProgress(0);  
					// The timer is cancelled before its duration is reset and it is created again.
					count_down_timer_question.cancel();
					count_down_timer_question.setMillisInFuture(every_question_time);
					count_down_timer_question.create();
					tv_timer_bonus_points_question.setVisibility(View.VISIBLE);
					if (mode_crazy) {timer_bonus_points_question = every_question_time_points_crazy;} else {timer_bonus_points_question = every_question_time_points;}
					tv_timer_bonus_points_question.setText(getResources().getString(R.string.timer_bonus_question) + " " + timer_bonus_points_question);
				}
				// Input unlocks only here, after the next question is on screen; if game_over is
				// set it stays locked while end_of_game is pending.
				is_loading = false;
			}
		}
	}
	
	/**
	 * A timeout counts as a wrong answer: false_answer_points is taken and a life is spent. With
	 * lives left the game moves on at once, skipping the time_delay pause; with none left it ends
	 * at once, and kill_before_finish removes the end_of_game that check_lives posted.
	 */
	private void on_timeout(){
		total_points = total_points - false_answer_points;
		update_score_text_view();
		if (mode_lives){
			check_lives();
		}
		if (mode_time_points || mode_crazy || mode_skip) {pb_timer.setVisibility(View.INVISIBLE); tv_timer_bonus_points_question.setVisibility(View.INVISIBLE); count_down_timer_question.cancel();}
		// Without mode_lives bonus_lives is never decremented and keeps its starting value, at
		// least 1 in every mode, so this branch always advances.
		if (bonus_lives >= 0){
			is_loading = true;
			round++;
			do_it_after_x_seconds();
		} else {
			game_over = true;
		    end_of_game();
		}
	}
	
	/**
	 * Rebuilds the total timer from the time left, plus or minus 30 seconds. progress_time_total
	 * counts seconds since the last rebuild, so 120000 ms with 20 ticks gives 120000 - 20000 +
	 * 30000 = 130000 after a correct answer, or 70000 after a wrong one. A negative result ends
	 * the game; otherwise the bar max becomes 130 and a centred toast shows it.
	 */
	private void mode_countdown(Boolean answer){
		if (answer){total_game_time = total_game_time - progress_time_total * 1000 + 30000;} else {total_game_time = total_game_time - progress_time_total * 1000 - 30000;}
		if (total_game_time < 0){
			game_over = true;
			end_of_game();
		} else {
			progress_time_total = 0;
			int seconds = total_game_time / 1000;
			pb_timer_total.setMax(seconds);  
            count_down_timer_total.cancel();
			count_down_timer_total.setMillisInFuture(total_game_time);
			count_down_timer_total.create();
			show_custom_toast(getResources().getString(R.string.remaining) + " " + seconds + " " + getResources().getString(R.string.seconds) + "!", true, true, true);
		}
	}
	
	/**
	 * The pyramid score replaces the total instead of adding to it: a correct answer at pos_round
	 * 4, the fifth question, sets 1000 whatever came before. pos_round above 14 matches no case
	 * and leaves the total unchanged; max_rounds is 15 in this mode.
	 */
	private void mode_pyramid(int pos_round){
		switch (pos_round) {
			case 0  : total_points = 100;break;
			case 1  : total_points = 200;break;
			case 2  : total_points = 300;break;
			case 3  : total_points = 500;break;
			case 4  : total_points = 1000;break;
			case 5  : total_points = 2000;break;
			case 6  : total_points = 4000;break;
			case 7  : total_points = 8000;break;
			case 8  : total_points = 16000;break;
			case 9  : total_points = 32000;break;
			case 10  : total_points = 64000;break;
			case 11  : total_points = 125000;break;
			case 12  : total_points = 250000;break;
			case 13  : total_points = 500000;break;
			case 14  : total_points = 1000000;break;
		}
	}
	
	/**
	 * Each answer button passes its number and the current round; the is_loading test drops taps
	 * during the pause after an answer.
	 */
	private void buttons_listeners(){
		btn_answer_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
	    		if (!is_loading){btn_answer_click("1", round);}
			}
		});
		btn_answer_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
        		if (!is_loading){btn_answer_click("2", round);}
			}
		});
		btn_answer_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
        		if (!is_loading){btn_answer_click("3", round);}
			}
		});
        btn_answer_4.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		if (!is_loading){btn_answer_click("4", round);}
        	}
        });
        btn_bonus_fifty_fifty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!is_loading){
		    		// Fifty-fifty, remove-one and percent cannot be combined on one question, as
		    		// each checks the other two flags; freeze is independent. Each use lowers the
		    		// counter by one, and the button disappears at zero.
		    		if (!is_bonus_fifty_fifty_pressed && !is_bonus_remove_false_answer && !is_bonus_percent){
						if (bonus_fifty_fifty_lives != 0){
							bonus_fifty_fifty_lives--;
							btn_bonus_fifty_fifty.setText(bonus_fifty_fifty_lives + "x");
							if (bonus_fifty_fifty_lives == 0){btn_bonus_fifty_fifty.setVisibility(View.GONE);}
							bonus_fifty_fifty(round);
						}
		    		}
				}
			}
		});
        btn_bonus_remove_false_answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!is_loading){
		    		if (!is_bonus_remove_false_answer && !is_bonus_fifty_fifty_pressed  && !is_bonus_percent){
						if (bonus_remove_false_answer != 0){
							bonus_remove_false_answer--;
							btn_bonus_remove_false_answer.setText(bonus_remove_false_answer + "x");
							if (bonus_remove_false_answer == 0){btn_bonus_remove_false_answer.setVisibility(View.GONE);}
							bonus_remove_false_answer(round);
						}
		    		}
				}
			}
		});
        btn_bonus_freeze_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!is_loading){
		    		if (!is_bonus_freeze_time){
						// Freeze is refused once the time bonus has reached zero.
						if (timer_bonus_points_question != 0){
							if (bonus_freeze_time != 0){
								bonus_freeze_time--;
								btn_bonus_freeze_time.setText(bonus_freeze_time + "x");
								if (bonus_freeze_time == 0){btn_bonus_freeze_time.setVisibility(View.GONE);}
								bonus_freeze_time();
							}
						}
		    		}
				}
			}
		});
        btn_bonus_percent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!is_loading){
		    		if (!is_bonus_percent && !is_bonus_fifty_fifty_pressed && !is_bonus_remove_false_answer){
						if (bonus_percent != 0){
							bonus_percent--;
							btn_bonus_percent.setText(bonus_percent + "x");
							if (bonus_percent == 0){btn_bonus_percent.setVisibility(View.GONE);}
							bonus_percent(round);
						}
		    		}
				}
			}
		});
	}
	
	/**
	 * Ends the game after time milliseconds through the shared handler, so kill_before_finish can
	 * still cancel it.
	 */
	private void delay_end_of_game(int time){
		handler.postDelayed(new Runnable() {public void run() {end_of_game();} }, time);
	}
	
}
