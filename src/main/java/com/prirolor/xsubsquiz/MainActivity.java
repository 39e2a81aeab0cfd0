/*
 * Builds the main menu of a quiz app: it wires buttons to the game, the settings, a database
 * update, a password-gated question form, an update check and an about box, and it plays intro
 * music and click sounds. Sound and music flags come from default shared preferences, which are
 * read in onCreate and read again in onResume. The mute button writes the sound flag back. The
 * update check runs an AsyncTask that downloads a CSV sheet and fills the version_code,
 * version_name, download_size and app_url fields. onPostExecute then reads those fields, and so do
 * the download dialog and the permission callback. Writing to storage on API 23+ goes through
 * requestPermissions, and the result comes back through onRequestPermissionsResult under one of
 * two request codes.
 */
package com.prirolor.xsubsquiz;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import au.com.bytecode.opencsv.CSVReader;

public class MainActivity extends AppCompatActivity {
	/**
	 * Menu buttons, looked up in onCreate. They must be set before manage_audio runs, because it
	 * may change btn_sound's background.
	 */
	Button btn_start_game, btn_options, btn_update_db, btn_send_questions, btn_check_for_new_version, btn_about, btn_sound;
	/**
	 * Mirrors !pref_sound. The speaker button toggles it, and onResume sets it again.
	 */
	Boolean is_muted = false;
	Boolean pref_sound, pref_music, pref_wifi;
	AudioManager audio_manager;
	/**
	 * volume is the music stream's current level over its maximum, so it falls in 0..1, and it is
	 * passed to every PlaySound call.
	 */
	float act_volume, max_volume, volume;
	/**
	 * Filled by the update check from the sheet's last data row. Reset at the start of each check.
	 */
	int version_code = 1;
	String version_name = "", app_url = "", download_size = "", app_version;
	/**
	 * Shared by check_app_version and the mute toggle; each write is followed by commit().
	 */
	SharedPreferences.Editor shared_preferences_editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up before manage_audio and initialize_buttons because both use the
		// buttons.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		shared_preferences_editor = shared_preferences.edit();
		app_version = shared_preferences.getString("app_version", "0.0");
		pref_sound = shared_preferences.getBoolean("pref_sound", true);
		pref_music = shared_preferences.getBoolean("pref_music", true);
		pref_wifi = shared_preferences.getBoolean("pref_wifi", false);
		btn_start_game = (Button) findViewById(R.id.btn_start_game);
		btn_options = (Button) findViewById(R.id.btn_options);
		btn_update_db = (Button) findViewById(R.id.btn_update_db);
		btn_send_questions = (Button) findViewById(R.id.btn_send_questions);
		btn_check_for_new_version = (Button) findViewById(R.id.btn_check_for_new_version);
		btn_about = (Button) findViewById(R.id.btn_about);
		btn_sound = (Button) findViewById(R.id.btn_sound);
		manage_audio();
		check_app_version();
		initialize_buttons();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are read again on each resume so that changes made in the settings screen
		// take effect on return.
		SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		pref_sound = shared_preferences.getBoolean("pref_sound", true);
		pref_music = shared_preferences.getBoolean("pref_music", true);
		is_muted = !pref_sound;
		if (pref_sound) {
			if (pref_music)
				PlaySound.init_media_player_and_play(MainActivity.this, R.raw.intro, true, volume);
			btn_sound.setBackgroundResource(R.drawable.btn_speaker);
		} else {
			btn_sound.setBackgroundResource(R.drawable.btn_speaker_mute);
		}
	} // onResume

	@Override
	protected void onPause() {
		// The media player is released on pause and on stop, so onResume has to create it again to
		// play the intro.
		super.onPause();
		PlaySound.stop_sound_pool();
		PlaySound.release_media_player();
	} // onPause

	@Override
	protected void onStop() {
		super.onStop();
		PlaySound.stop_sound_pool();
		PlaySound.release_media_player();
	} // onStop

	/**
	 * Request codes that tell onRequestPermissionsResult whether to download the new APK or delete
	 * the old one.
	 */
	final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_APK = 1, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DELETE_APK = 2;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_APK:
			// An empty grantResults counts as a denial. For a download, denial falls back to
			// opening app_url in whatever app handles the link.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				DownloadFile download_file = new DownloadFile(MainActivity.this);
				// Builds the saved name from version_name; for example, "1.3" gives "Xsubs Quiz
				// 1.3.apk".
				download_file.downloadfile(app_url, "Xsubs Quiz " + version_name + ".apk");
			} else {
				Uri uri = Uri.parse(app_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			break;
		case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DELETE_APK:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				delete_apk();
			} else {
				// Deleting has no fallback without the permission, so the user only gets an
				// explanation.
				custom_dialog_info(getResources().getString(R.string.permission_write_external_storage_needed));
			}
			break;
		}
	} // onRequestPermissionsResult

	/**
	 * Shows text in the custom toast layout. duration true gives LENGTH_SHORT and false gives
	 * LENGTH_LONG.
	 */
	private void show_custom_toast(String text, Boolean duration) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast_layout, null);
		TextView tv_text = (TextView) layout.findViewById(R.id.tv_text);
		tv_text.setText(text);
		Toast toast = new Toast(MainActivity.this);
		if (duration == true)
			toast.setDuration(Toast.LENGTH_SHORT);
		else
			toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	} // show_custom_toast

	/**
	 * A one-button dialog that shows text; used for about, first-run and file-deletion messages.
	 */
	private void custom_dialog_info(String text) {
		final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_info_layout);
		TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
		Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
		tv_text.setText(text);
		// Listeners
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	} // custom_dialog_info

	/**
	 * Shown after an upgrade. Besides the changelog it offers to delete the leftover installer
	 * APK.
	 */
	private void custom_dialog_changelog() {
		final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_changelog_layout);
		TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
		Button btn_exit = (Button) dialog.findViewById(R.id.btn_exit);
		Button btn_delete_apk = (Button) dialog.findViewById(R.id.btn_delete_apk);
		tv_text.setText(getResources().getString(R.string.changelog_dialog));
		// Listeners
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_delete_apk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runtime permissions exist only from API 23. Below that, the manifest grant is
				// enough and delete_apk runs at once.
				if (Build.VERSION.SDK_INT >= 23) {
					if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DELETE_APK);
					else
						delete_apk();
				} else
					delete_apk();
				// The dialog closes even while a permission request is pending; the delete then
				// happens in onRequestPermissionsResult.
				dialog.dismiss();
			}
		});
		dialog.show();
	} // changelog

	/**
	 * Asks for confirmation before UpdateDatabase does its work; cancel just closes the dialog.
	 */
	private void update_database() {
		final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_layout);
		TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
		Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		tv_text.setText(getResources().getString(R.string.prompt_update_database));
		btn_yes.setText(getResources().getString(R.string.dialog_update));
		btn_no.setText(getResources().getString(R.string.dialog_cancel));
		// Listeners
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateDatabase update_database = new UpdateDatabase(MainActivity.this);
				update_database.update_database();
				dialog.dismiss();
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	} // update_database

	/**
	 * Gates the question form behind a password typed in a dialog.
	 */
	private void authenticate_member() {
		final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_input_layout);
		TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
		Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		final EditText et_input_password = (EditText) dialog.findViewById(R.id.et_input_password);
		tv_text.setText(getResources().getString(R.string.input_password));
		btn_yes.setText(getResources().getString(R.string.btn_ok));
		btn_no.setText(getResources().getString(R.string.dialog_cancel));
		// Listeners
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed before comparing, so spaces alone count as empty. Every branch
				// closes the dialog.
				if (et_input_password.getText().toString().trim().equals("")) { // no answer
					if (pref_sound)
						PlaySound.init_sound_pool_and_play(MainActivity.this, R.raw.wrong_answer, volume, 0, false);
					show_custom_toast(getResources().getString(R.string.no_password_entered), true);
					dialog.dismiss();
				} else if (et_input_password.getText().toString().trim().equals("PASSWORD_PLACEHOLDER")) {
					if (pref_sound)
						PlaySound.init_sound_pool_and_play(MainActivity.this, R.raw.correct_answer, volume, 0, false);
					send_new_questions();
					dialog.dismiss();
				} else { // wrong password
					if (pref_sound)
						PlaySound.init_sound_pool_and_play(MainActivity.this, R.raw.wrong_answer, volume, 0, false);
					// A wrong password gets the long toast, while an empty entry gets the short
					// one.
					show_custom_toast(getResources().getString(R.string.wrong_password), false);
					dialog.dismiss();
				}
			}
		}); // btn_yes
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	} // authenticate_member

	/**
	 * Opens the web form in an external app through ACTION_VIEW.
	 */
	private void send_new_questions() {
		Uri uri = Uri.parse("https://docs.google.com/forms/d/FORM_ID_PLACEHOLDER/viewform");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	} // send_new_questions

	/**
	 * Fetches the version sheet off the UI thread while a progress dialog that cannot be cancelled
	 * is shown. The result list tells onPostExecute what happened.
	 */
	class LongOperationCheckForNewVersion extends AsyncTask<String, Void, ArrayList<String>> {
		Dialog progress_dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_dialog = new Dialog(MainActivity.this, R.style.CustomDialog);
			progress_dialog.setCancelable(false);
			progress_dialog.setContentView(R.layout.dialog_progress_circular);
			TextView tv_text = (TextView) progress_dialog.findViewById(R.id.tv_text);
			tv_text.setText(getResources().getString(R.string.please_wait));
			progress_dialog.show();
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> array_list_result = new ArrayList<String>();
			// Fields are cleared first so that values from an earlier check cannot leak into this
			// one.
			version_code = 0;
			version_name = "";
			app_url = "";
			download_size = "";
			try {
				URL url = new URL(UpdateDatabase.sheet_host() + "/spreadsheets/d/SPREADSHEET_ID_PLACEHOLDER/export?format=csv");
				URLConnection url_connection = url.openConnection();
				InputStream input_stream = new BufferedInputStream(url_connection.getInputStream());
				BufferedReader buffered_reader = new BufferedReader(new InputStreamReader(input_stream, "UTF-8"), 8);
				// The header row is used up here, before CSVReader takes the same reader, so it is
				// never parsed as data.
				buffered_reader.readLine(); // get first row and do nothing
				CSVReader csv_reader = new CSVReader(buffered_reader);
				String[] table_line_data;
				// Each row overwrites the fields and adds "SUCCESS", so the last row wins. Columns
				// are read as code, name, size, URL.
				while ((table_line_data = csv_reader.readNext()) != null) {
					version_code = Integer.valueOf(table_line_data[0]);
					version_name = table_line_data[1];
					download_size = table_line_data[2];
					app_url = table_line_data[3];
					array_list_result.add("SUCCESS");
				}
				buffered_reader.close();
			} catch (Exception e) {
				// Catches network errors and also parse errors, such as a non-numeric code or a
				// short row.
				array_list_result.add("Exception Caught");
			}
			// A sheet with only a header yields no rows; the empty-string marker lets
			// onPostExecute report it as an error.
			if (array_list_result.size() == 0)
				array_list_result.add("");
			return array_list_result;
		} // doInBackground

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			if ((progress_dialog != null) && progress_dialog.isShowing()) {
				progress_dialog.dismiss();
				progress_dialog = null;
			}
			// Only the first entry decides the outcome. If a row parsed and a later one failed,
			// "SUCCESS" is first and the fields hold partly read data.
			if (result.get(0).equalsIgnoreCase("Exception Caught"))
				show_custom_toast(getResources().getString(R.string.error_page), true);
			else if (result.get(0).equals("") && (result.size() == 1)) {
				show_custom_toast(getResources().getString(R.string.error_page), true);
			} else {
				// For example, a sheet code of 7 opens the download dialog, while 6 or lower shows
				// the no-new-version toast.
				if (version_code > 6) // newer than this release
					dialog_download_new_version();
				else
					show_custom_toast(getResources().getString(R.string.no_new_version), true);
			}
		} // onPostExecute

		@Override
		protected void onCancelled() {
		} // onCancelled

	} // LongOperationCheckForNewVersion

	/**
	 * A stored "0.0" is the default, which means nothing has been saved yet, and gets the welcome
	 * dialog. Any other value except "1.2" gets the changelog. Both branches store "1.2", so each
	 * dialog appears once.
	 */
	private void check_app_version() {
		if (app_version.equals("0.0")) { // new user
			custom_dialog_info(getResources().getString(R.string.new_user_dialog));
			shared_preferences_editor.putString("app_version", "1.2");
			shared_preferences_editor.commit();
		} else if (!app_version.equals("1.2")) { // not new user
			custom_dialog_changelog();
			shared_preferences_editor.putString("app_version", "1.2");
			shared_preferences_editor.commit();
		}
	} // check_app_version

	private void initialize_buttons() {
		btn_start_game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				play_sound_button_click();
				Intent intent = new Intent(MainActivity.this, GameMode.class);
				startActivity(intent);
			} // onClick
		}); // btn_start_game
		btn_options.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				play_sound_button_click();
				startActivity(new Intent(MainActivity.this, AppSettings.class));
			} // onClick
		}); // btn_options
		btn_update_db.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				play_sound_button_click();
				update_database();
			} // onClick
		}); // btn_update_db
		btn_send_questions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				play_sound_button_click();
				authenticate_member();
			} // onClick
		}); // btn_send_questions
		btn_check_for_new_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				play_sound_button_click();
				check_for_new_version();
			} // onClick
		}); // btn_check_for_new_version
		btn_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				play_sound_button_click();
				custom_dialog_info(getResources().getString(R.string.about_dialog));
			} // onClick
		}); // btn_about
		btn_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unmuting restarts the intro only when music is enabled. Both branches save
				// pref_sound so that onResume and other screens see the change.
				if (is_muted) { // play
					btn_sound.setBackgroundResource(R.drawable.btn_speaker);
					if (pref_music)
						PlaySound.init_media_player_and_play(MainActivity.this, R.raw.intro, true, volume);
					is_muted = false;
					pref_sound = true;
					shared_preferences_editor.putBoolean("pref_sound", true);
					shared_preferences_editor.commit();
				} else { // mute
					btn_sound.setBackgroundResource(R.drawable.btn_speaker_mute);
					// The music is stopped and also released, so unmuting has to create the player
					// again.
					PlaySound.stop_media_player();
					PlaySound.release_media_player();
					is_muted = true;
					pref_sound = false;
					shared_preferences_editor.putBoolean("pref_sound", false);
					shared_preferences_editor.commit();
				}
			} // onClick
		}); // btn_sound
	} // initialize_buttons

	/**
	 * Takes the volume from the music stream. For example, level 7 of 15 gives about 0.47. It also
	 * makes the hardware keys control that stream.
	 */
	private void manage_audio() {
		audio_manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		act_volume = audio_manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		max_volume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = act_volume / max_volume;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// When sound is off, the intro is skipped and the button shows the muted icon.
		if (pref_sound) {
			if (pref_music)
				PlaySound.init_media_player_and_play(MainActivity.this, R.raw.intro, true, volume);
		} else {
			is_muted = true;
			btn_sound.setBackgroundResource(R.drawable.btn_speaker_mute);
		}
	} // manage_audio

	private void check_for_new_version() {
		final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_layout);
		TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
		Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		tv_text.setText(getResources().getString(R.string.prompt_check_for_new_version));
		btn_yes.setText(getResources().getString(R.string.dialog_check));
		btn_no.setText(getResources().getString(R.string.dialog_cancel));
		// Listeners
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog is closed first. The task starts only if ConnectionDetector
				// reports a connection; otherwise a toast says there is none.
				dialog.dismiss();
				ConnectionDetector cd = new ConnectionDetector(MainActivity.this);
				Boolean is_internet_present = cd.is_connecting_to_internet();
				if (is_internet_present)
					new LongOperationCheckForNewVersion().execute();
				else
					show_custom_toast(getResources().getString(R.string.no_internet), true);
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	} // check_for_new_version

	private void dialog_download_new_version() {
		final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_layout);
		TextView tv_text = (TextView) dialog.findViewById(R.id.tv_text);
		Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		// Builds the prompt from version_name and download_size, which the update check filled in.
		tv_text.setText(getResources().getString(R.string.prompt_download_new_version_part_one) + " " + version_name + getResources().getString(R.string.question_mark) + "\n\n"
				+ getResources().getString(R.string.prompt_download_new_version_part_two) + " " + download_size + "\n");
		btn_yes.setText(getResources().getString(R.string.btn_download));
		btn_no.setText(getResources().getString(R.string.dialog_cancel));
		// Listeners
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From API 9 the APK is downloaded in-app through DownloadFile. Older versions
				// hand app_url to an external viewer.
				if (Build.VERSION.SDK_INT >= 9) { // android gingerbread 2.3
					ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
					Boolean is_internet_present = cd.is_connecting_to_internet();
					if (is_internet_present) {
						if (Build.VERSION.SDK_INT >= 23) {
							// While permission is requested the dialog stays open; the download
							// itself starts in onRequestPermissionsResult.
							if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
								requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_DOWNLOAD_APK);
							else {
								DownloadFile download_file = new DownloadFile(MainActivity.this);
								download_file.downloadfile(app_url, "Xsubs Quiz " + version_name + ".apk");
								dialog.dismiss();
							}
						} else {
							DownloadFile download_file = new DownloadFile(MainActivity.this);
							download_file.downloadfile(app_url, "Xsubs Quiz " + version_name + ".apk");
							dialog.dismiss();
						}
					} else
						Toast.makeText(getBaseContext(), getBaseContext().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				} else { // android froyo 2.2
					Uri uri = Uri.parse(app_url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					dialog.dismiss();
				} // if
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	} // dialog_download_new_version

	/**
	 * Looks for a fixed-name APK at the root of external storage. A missing file gets the same
	 * message as a failed delete, and any exception gets the error message.
	 */
	private void delete_apk() {
		try {
			File file = new File(Environment.getExternalStorageDirectory() + "/Xsubs Quiz v1.2.apk");
			if (file.exists()) {
				if (file.delete()) {
					file.delete();
					custom_dialog_info(getString(R.string.file_deleted));
				} else {
					custom_dialog_info(getString(R.string.file_can_not_deleted));
				}
			} else {
				custom_dialog_info(getString(R.string.file_can_not_deleted));
			}
		} catch (Exception e) {
			custom_dialog_info(getString(R.string.error_on_delete_file));
		}
	} // delete_apk

	/**
	 * Click sounds go through the sound pool and respect pref_sound, so muting also silences them.
	 */
	private void play_sound_button_click() {
		if (pref_sound)
			PlaySound.init_sound_pool_and_play(MainActivity.this, R.raw.button_click, volume, 0, false);
	} // play_sound_button_click
}
