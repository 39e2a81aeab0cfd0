/*
 * Settings screen that reads stored preferences into fields at creation, mirrors them onto
 * checkboxes, two radio groups and a height field, and keeps the fields in step as the user
 * clicks. The fields are written back to the default shared preferences only in onBackPressed, so
 * leaving the screen through any other path stores nothing. Game mode and time delay are stored as
 * strings, and the radio groups translate between those strings and button ids in both directions.
 * Every click plays a sound when the sound preference is on, at a volume fixed when the screen is
 * created.
 */
package com.prirolor.xsubsquiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

// the settings activity

public class AppSettings extends AppCompatActivity {

	/**
	 * Each checkbox's checked state mirrors one Boolean field below; its click listener updates
	 * the field and the caption together.
	 */
	CheckBox cb_sound;
	CheckBox cb_music;
	CheckBox cb_backlight;
	CheckBox cb_vibrate;
	CheckBox cb_only_on_wifi;
	CheckBox cb_show_answer;
	CheckBox cb_show_author;
	CheckBox cb_show_online_images;
	/**
	 * Its trimmed text is saved as pref_image_height, and a blank field is saved as "0".
	 */
	EditText et_input_image_height;
	
	Button btn_spoiler_manager;
	
	RadioGroup rg_default_game_mode;
	RadioGroup rg_time_delay;
	
	SharedPreferences shared_preferences;

	AudioManager audio_manager;
	/**
	 * volume is the music stream level as a fraction of its maximum, e.g. level 5 of 15 gives
	 * 0.333.
	 */
	float act_volume, max_volume, volume;

	/**
	 * Working copies of the stored preferences; they change on clicks and are persisted only by
	 * save_user_settings.
	 */
	Boolean pref_sound;
	Boolean pref_music;
	Boolean pref_backlight;
	Boolean pref_wifi;
	Boolean pref_vibrate;
	Boolean pref_show_correct_aswers;
	Boolean pref_show_author;
	/**
	 * Game mode code, one of "1" to "5", each mapped to one radio button.
	 */
	String pref_default_game;
	/**
	 * Delay in milliseconds as a string; the 0-second button uses "10".
	 */
	String pref_time_delay;
	Boolean pref_download_url_questions;
	String pref_image_height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must be inflated before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_app_settings);

		// get the sound level
		audio_manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		act_volume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		max_volume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = act_volume / max_volume;
		// The volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		cb_sound = (CheckBox)findViewById(R.id.cb_sound);
		cb_music = (CheckBox)findViewById(R.id.cb_music);
		cb_backlight = (CheckBox)findViewById(R.id.cb_backlight);
		cb_only_on_wifi = (CheckBox)findViewById(R.id.cb_only_on_wifi);
		cb_vibrate = (CheckBox)findViewById(R.id.cb_vibrate);
		cb_show_answer = (CheckBox)findViewById(R.id.cb_show_answer);
		cb_show_author = (CheckBox)findViewById(R.id.cb_show_author);
		
		rg_default_game_mode = (RadioGroup)findViewById(R.id.rg_default_game_mode);
		rg_time_delay = (RadioGroup)findViewById(R.id.rg_time_delay);
		cb_show_online_images = (CheckBox)findViewById(R.id.cb_show_online_images);
		et_input_image_height = (EditText)findViewById(R.id.et_input_image_height);
		btn_spoiler_manager = (Button)findViewById(R.id.btn_spoiler_manager);

		// get shared preferences
		shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// put user's saved preferences to variables
		pref_sound = shared_preferences.getBoolean("pref_sound", true);
		// Each default here is what a first run shows and what the back button then saves if
		// nothing is touched.
		pref_music = shared_preferences.getBoolean("pref_music", true);
		pref_backlight = shared_preferences.getBoolean("pref_backlight", true);
		pref_wifi = shared_preferences.getBoolean("pref_wifi", false);
		pref_vibrate = shared_preferences.getBoolean("pref_vibrate", true);
		pref_show_correct_aswers = shared_preferences.getBoolean("pref_show_correct_aswers", true);
		pref_show_author = shared_preferences.getBoolean("pref_show_author", false);
		// Default "4" selects the classic questions button.
		pref_default_game = shared_preferences.getString("pref_default_game", "4");
		pref_time_delay = shared_preferences.getString("pref_time_delay", "3000");
		pref_download_url_questions = shared_preferences.getBoolean("pref_download_url_questions", false);
		pref_image_height = shared_preferences.getString("pref_image_height", "0");

		// Runs before the listeners exist, so checking radio buttons here does not play click
		// sounds or rewrite the fields.
		set_settings();
		
		initialize_listeners();
		
	}
	
	// a recreated screen gets its checkboxes' states back after onCreate, so the fields take them too
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// The superclass restores the widgets' saved states, which the lines below copy into the
		// fields.
		super.onRestoreInstanceState(savedInstanceState);

		pref_sound = cb_sound.isChecked();
		pref_music = cb_music.isChecked();
		pref_backlight = cb_backlight.isChecked();
		pref_wifi = cb_only_on_wifi.isChecked();
		pref_vibrate = cb_vibrate.isChecked();
		pref_show_correct_aswers = cb_show_answer.isChecked();
		pref_show_author = cb_show_author.isChecked();
		// The height needs no copy because save_user_settings reads it straight from the edit
		// field.
		pref_download_url_questions = cb_show_online_images.isChecked();

	}

	// system back button is pressed
	@Override
	public void onBackPressed() {
		
		// The activity finishes first, but the save below still runs before the method returns.
		super.onBackPressed();
		
		save_user_settings();
		
	}
	
	// set initial settings
	private void set_settings() {
	
		// if sound is on, check cb_sound checkbox, else set its description
		if (pref_sound == true) {
			// Only the off branch sets a caption, so a checked box keeps the caption the layout
			// gives it.
			cb_sound.setChecked(true);
		}
		else {
			cb_sound.setText(getResources().getString(R.string.settings_sound_summary_off));
		}
		
		// if music is on, check cb_music checkbox, else set its description
		if (pref_music == true) {
			cb_music.setChecked(true);
		}
		else {
			cb_music.setText(getResources().getString(R.string.settings_music_summary_off));
		}
		
		// if backlight is on, check cb_backlight checkbox, else set its description
		if (pref_backlight == true) {
			cb_backlight.setChecked(true);
		}
		else {
			cb_backlight.setText(getResources().getString(R.string.settings_backlight_off));
		}

		// if wifi is on, check cb_only_on_wifi checkbox and set its description
		if (pref_wifi == true) {
			// Here the logic is the reverse of sound: only the on state gets a caption, and off
			// keeps the layout's text.
			cb_only_on_wifi.setChecked(true);
			cb_only_on_wifi.setText(getResources().getString(R.string.settings_wifi_on));
		}

		// if vibrate is on, check cb_vibrate checkbox, else set its description
		if (pref_vibrate == true) {
			cb_vibrate.setChecked(true);
		}
		else {
			cb_vibrate.setText(getResources().getString(R.string.settings_vibrate_off));
		}

		// if show_correct_aswers is on, check cb_show_correct_aswers checkbox, else set its description
		if (pref_show_correct_aswers == true) {
			cb_show_answer.setChecked(true);
		}
		else {
			cb_show_answer.setText(getResources().getString(R.string.settings_show_correct_aswers_off));
		}
		
		// if show_author is on, check cb_show_author checkbox and set its description
		if (pref_show_author == true) {
			cb_show_author.setChecked(true);
			cb_show_author.setText(getResources().getString(R.string.settings_show_author_on));
		}
		
		// if show_online_images is on, check cb_show_online_images checkbox
		if (pref_download_url_questions == true) {
			cb_show_online_images.setChecked(true);
			cb_show_online_images.setText(getResources().getString(R.string.settings_download_url_questions_on));
		}
		
		// check the corresponding radiobutton in rg_default_game
		if (pref_default_game.equals("1")) {
			rg_default_game_mode.check(R.id.radio_20_questions);
		}
		else if (pref_default_game.equals("2")) {
			rg_default_game_mode.check(R.id.radio_50_questions);
		}
		else if (pref_default_game.equals("3")) {
			rg_default_game_mode.check(R.id.radio_unlimited_questions);
		}
		else if (pref_default_game.equals("4")) {
			rg_default_game_mode.check(R.id.radio_classic_questions);
		}
		else if (pref_default_game.equals("5")) {
			rg_default_game_mode.check(R.id.radio_custom_questions);
		}
		
		// check the corresponding radiobutton in rg_time_delay
		if (pref_time_delay.equals("10")) {
			// The 0-second button maps to 10 ms, so the shortest stored delay is 10 rather than 0.
			rg_time_delay.check(R.id.radio_0_sec);
		}
		else if (pref_time_delay.equals("1000")) {
			rg_time_delay.check(R.id.radio_1_sec);
		}
		else if (pref_time_delay.equals("2000")) {
			rg_time_delay.check(R.id.radio_2_sec);
		}
		else if (pref_time_delay.equals("3000")) {
			rg_time_delay.check(R.id.radio_3_sec);
		}
		else if (pref_time_delay.equals("4000")) {
			rg_time_delay.check(R.id.radio_4_sec);
		}
		else if (pref_time_delay.equals("5000")) {
			rg_time_delay.check(R.id.radio_5_sec);
		}
		
		// The stored string is shown unchanged, so the default shows "0".
		et_input_image_height.setText(pref_image_height);
		
	}

	// initialize click listeners
	private void initialize_listeners() {

		// set radiogroup change listeners
		rg_default_game_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// An id not listed below leaves pref_default_game unchanged.
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				play_sound();

				// checkedId is the RadioButton selected
				if (checkedId == R.id.radio_20_questions) {
					pref_default_game = "1";
				}
				else if (checkedId == R.id.radio_50_questions) {
					pref_default_game = "2";
				}
				else if (checkedId == R.id.radio_unlimited_questions) {
					pref_default_game = "3";
				}
				else if (checkedId == R.id.radio_classic_questions) {
					pref_default_game = "4";
				}
				else if (checkedId == R.id.radio_custom_questions) {
					pref_default_game = "5";
				}

			}   
		});

		// set radiogroup change listeners
		rg_time_delay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {

				play_sound();

				// checkedId is the RadioButton selected
				if (checkedId == R.id.radio_0_sec) {
					// Zero seconds is stored as "10", matching the reverse mapping in
					// set_settings.
					pref_time_delay = "10";
				}
				else if (checkedId == R.id.radio_1_sec) {
					pref_time_delay = "1000";
				}
				else if (checkedId == R.id.radio_2_sec) {
					pref_time_delay = "2000";
				}
				else if (checkedId == R.id.radio_3_sec) {
					pref_time_delay = "3000";
				}
				else if (checkedId == R.id.radio_4_sec) {
					pref_time_delay = "4000";
				}
				else if (checkedId == R.id.radio_5_sec) {
					pref_time_delay = "5000";
				}

			}   
		});
		
		// if cb_sound is clicked
		cb_sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The sound plays before pref_sound changes, so switching sound off still clicks
				// once and switching it on stays silent: pref_sound true, box unchecked, sound
				// plays, then pref_sound becomes false.
				play_sound();

				// The box has already toggled when onClick runs, so isChecked gives the new state.
				if (cb_sound.isChecked()) {
					pref_sound = true;
					cb_sound.setText(getResources().getString(R.string.settings_sound_summary_on));
				}
				else {
					pref_sound = false;
					cb_sound.setText(getResources().getString(R.string.settings_sound_summary_off));
				}
				
			}
		});
		
		// if cb_music is clicked
		cb_music.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				play_sound();

				if (cb_music.isChecked()) {
					pref_music = true;
					cb_music.setText(getResources().getString(R.string.settings_music_summary_on));
				}
				else {
					pref_music = false;
					cb_music.setText(getResources().getString(R.string.settings_music_summary_off));
				}
				
			}
		});
		
		// if cb_backlight is clicked
		cb_backlight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				play_sound();

				if (cb_backlight.isChecked()) {
					pref_backlight = true;
					cb_backlight.setText(getResources().getString(R.string.settings_backlight_on));
				}
				else {
					pref_backlight = false;
					cb_backlight.setText(getResources().getString(R.string.settings_backlight_off));
				}
				
			}
		});

		// if cb_wifi is clicked
		cb_only_on_wifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (cb_only_on_wifi.isChecked()) {
					// Unlike the other boxes, this one plays the click only when it is switched
					// on.
					play_sound();
					pref_wifi = true;
					cb_only_on_wifi.setText(getResources().getString(R.string.settings_wifi_on));
				}
				else {
					pref_wifi = false;
					cb_only_on_wifi.setText(getResources().getString(R.string.settings_wifi_off));
				}
			}
		});

		// if cb_vibrate is clicked
		cb_vibrate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				play_sound();

				if (cb_vibrate.isChecked()) {
					pref_vibrate = true;
					cb_vibrate.setText(getResources().getString(R.string.settings_vibrate_on));
				}
				else {
					pref_vibrate = false;
					cb_vibrate.setText(getResources().getString(R.string.settings_vibrate_off));
				}
				
			}
		});
		
		// if cb_show_answer is clicked
		cb_show_answer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				play_sound();

				if (cb_show_answer.isChecked()) {
					pref_show_correct_aswers = true;
					cb_show_answer.setText(getResources().getString(R.string.settings_show_correct_aswers_on));
				}
				else {
					pref_show_correct_aswers = false;
					cb_show_answer.setText(getResources().getString(R.string.settings_show_correct_aswers_off));
				}
				
			}
		});
		
		// if cb_show_author is clicked
		cb_show_author.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				play_sound();

				if (cb_show_author.isChecked()) {
					pref_show_author = true;
					cb_show_author.setText(getResources().getString(R.string.settings_show_author_on));
				}
				else {
					pref_show_author = false;
					cb_show_author.setText(getResources().getString(R.string.settings_show_author_off));
				}
				
			}
		});
		
		// if cb_show_online_images is clicked
		cb_show_online_images.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				play_sound();

				if (cb_show_online_images.isChecked()) {
					pref_download_url_questions = true;
					cb_show_online_images.setText(getResources().getString(R.string.settings_download_url_questions_on));
				}
				else {
					pref_download_url_questions = false;
					cb_show_online_images.setText(getResources().getString(R.string.settings_download_url_questions_off));
				}
				
			}
		});
		
		// if btn_spoiler_manager is clicked
		btn_spoiler_manager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// Preferences are not saved before the spoiler manager opens; changes stay in the
				// fields until back is pressed here.
				play_sound();
				
				// call the spoiler manager activity
				Intent intent = new Intent(AppSettings.this, Spoilers.class);
				startActivity(intent);
				
			}
		});

	}

	// saves user preferences
	private void save_user_settings() {

		// get the shared_preferences
		SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// save information to the shared_preferences
		SharedPreferences.Editor shared_preferences_editor = shared_preferences.edit();

		// The boxed Booleans are unboxed here; onCreate fills each one from getBoolean, so none is
		// null.
		shared_preferences_editor.putBoolean("pref_sound", pref_sound);
		shared_preferences_editor.putBoolean("pref_music", pref_music);
		shared_preferences_editor.putBoolean("pref_backlight", pref_backlight);
		shared_preferences_editor.putBoolean("pref_wifi", pref_wifi);
		shared_preferences_editor.putBoolean("pref_vibrate", pref_vibrate);
		shared_preferences_editor.putBoolean("pref_show_correct_aswers", pref_show_correct_aswers);
		shared_preferences_editor.putBoolean("pref_show_author", pref_show_author);
		shared_preferences_editor.putString("pref_default_game", pref_default_game);
		shared_preferences_editor.putString("pref_time_delay", pref_time_delay);
		shared_preferences_editor.putBoolean("pref_download_url_questions", pref_download_url_questions);
		// Whitespace is trimmed first, e.g. " 250 " is saved as "250", and an all-blank entry
		// falls to the else branch.
		if (!et_input_image_height.getText().toString().trim().equals("")) {
			shared_preferences_editor.putString("pref_image_height", et_input_image_height.getText().toString().trim());
		}
		else {
			// "0" matches the default read in onCreate, so an emptied field reads back the same as
			// a never-set one.
			shared_preferences_editor.putString("pref_image_height", "0");
		}

		// commit changes to shared_preferences
		shared_preferences_editor.commit();

	}

	// play button click sound
	private void play_sound() {

		// play button click sound if possible
		if (pref_sound) {

			// volume was captured in onCreate, so volume key changes made on this screen do not
			// change how loud the click is.
			PlaySound.init_sound_pool_and_play(
					this, R.raw.button_click, volume, 0, false);

		}

	}
	
}
