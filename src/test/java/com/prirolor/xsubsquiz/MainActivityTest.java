/*
 * Covers the main menu reached through StartApp.launch(): the first start and the start after an
 * update each show their dialog and store app version "1.2", and the sound button flips its icon
 * and the sound preference. The about button and the members' password dialog answer as set, and
 * the changelog's delete button removes the old apk only once the storage permission is granted.
 */
package com.prirolor.xsubsquiz;

import static com.prirolor.xsubsquiz.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The menu buttons that must all be shown on the first start.
	 */
	private static final int[] BUTTONS = {R.id.btn_start_game, R.id.btn_options, R.id.btn_update_db, R.id.btn_send_questions,
			R.id.btn_check_for_new_version, R.id.btn_about, R.id.btn_sound};

	@Test
	public void first_start_shows_the_menu_and_welcomes_the_new_user() throws Exception {
		Activity main = StartApp.launch();
		assertTrue(main instanceof MainActivity);
		for (int id : BUTTONS) {
			assertTrue(main.findViewById(id).isShown());
		}
		assertTrue(dialog().isShowing());
		assertEquals(text(R.string.new_user_dialog), dialog_text());
		// "1.2" is the version the app stores as current, so storing "1.1" before a launch makes
		// that launch look like an update.
		assertEquals("1.2", prefs().getString("app_version", ""));
	}

	@Test
	public void start_after_an_update_shows_the_changelog() throws Exception {
		prefs().edit().putString("app_version", "1.1").commit();
		StartApp.launch();
		assertEquals(text(R.string.changelog_dialog), dialog_text());
		assertEquals("1.2", prefs().getString("app_version", ""));
	}

	@Test
	public void sound_button_mutes_and_unmutes() throws Exception {
		Button btn_sound = StartApp.launch().findViewById(R.id.btn_sound);
		btn_sound.performClick();
		// The background's drawable resource tells muted from unmuted, and the preference follows
		// each click.
		assertEquals(R.drawable.btn_speaker_mute, shadowOf(btn_sound.getBackground()).getCreatedFromResId());
		assertFalse(prefs().getBoolean("pref_sound", true));
		btn_sound.performClick();
		assertEquals(R.drawable.btn_speaker, shadowOf(btn_sound.getBackground()).getCreatedFromResId());
		assertTrue(prefs().getBoolean("pref_sound", false));
	}

	@Test
	public void about_opens_the_info_dialog() throws Exception {
		StartApp.launch().findViewById(R.id.btn_about).performClick();
		assertEquals(text(R.string.about_dialog), dialog_text());
	}

	@Test
	public void member_password_empty_or_wrong_is_refused() throws Exception {
		Activity main = StartApp.launch();
		main.findViewById(R.id.btn_send_questions).performClick();
		assertEquals(text(R.string.input_password), dialog_text());
		// Confirming with the field empty gives one toast, a wrong password another, and neither
		// opens a screen.
		click_in_dialog(R.id.btn_yes);
		assertEquals(text(R.string.no_password_entered), toast());

		main.findViewById(R.id.btn_send_questions).performClick();
		((EditText) dialog().findViewById(R.id.et_input_password)).setText("guess");
		click_in_dialog(R.id.btn_yes);
		assertEquals(text(R.string.wrong_password), toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void changelog_deletes_the_old_apk_after_asking_for_storage() throws Exception {
		// An apk named after the current version is made in external storage so that its deletion
		// can be checked.
		File apk = new File(Environment.getExternalStorageDirectory(), "Xsubs Quiz v1.2.apk");
		apk.getParentFile().mkdirs();
		assertTrue(apk.createNewFile());
		prefs().edit().putString("app_version", "1.1").commit();
		MainActivity main = (MainActivity) StartApp.launch();
		click_in_dialog(R.id.btn_delete_apk);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// The denial comes back with request code 2; it must show the dialog that explains the
		// need for storage and leave the file in place.
		main.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(text(R.string.permission_write_external_storage_needed), dialog_text());
		assertTrue(apk.exists());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Each launch stores "1.2", so "1.1" is written again before every launch to bring the
		// changelog dialog back.
		prefs().edit().putString("app_version", "1.1").commit();
		StartApp.launch();
		click_in_dialog(R.id.btn_delete_apk);
		assertEquals(text(R.string.file_deleted), dialog_text());
		assertFalse(apk.exists());

		prefs().edit().putString("app_version", "1.1").commit();
		StartApp.launch();
		click_in_dialog(R.id.btn_delete_apk);
		// The file is gone now, so a third delete must report that it could not be deleted.
		assertEquals(text(R.string.file_can_not_deleted), dialog_text());
	}
}
