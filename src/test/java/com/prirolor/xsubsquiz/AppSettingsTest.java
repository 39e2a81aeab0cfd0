/*
 * Drives the settings screen: values stored in the default preferences must show in its check
 * boxes, radio groups and height field, changes made on screen must be written back when back is
 * pressed, and a change must survive the screen being recreated. Every test reads and writes those
 * preferences through Screens.prefs().
 */
package com.prirolor.xsubsquiz;

import static com.prirolor.xsubsquiz.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@Test
	public void stored_settings_show_change_and_are_saved_on_back() {
		// Vibrate, online images and correct answers get no stored value here, so their checks
		// further down show what the screen does when a key is absent: vibrate starts checked, and
		// the correct-answers key reads true once saved.
		prefs().edit().putBoolean("pref_sound", false).putBoolean("pref_wifi", true).putString("pref_default_game", "2")
				.putString("pref_time_delay", "1000").putString("pref_image_height", "300").commit();
		AppSettings screen = Robolectric.buildActivity(AppSettings.class).setup().get();
		assertFalse(screen.cb_sound.isChecked());
		assertEquals(text(R.string.settings_sound_summary_off), screen.cb_sound.getText().toString());
		assertTrue(screen.cb_only_on_wifi.isChecked());
		assertEquals(text(R.string.settings_wifi_on), screen.cb_only_on_wifi.getText().toString());
		assertTrue(screen.cb_vibrate.isChecked());
		// The stored strings pick the buttons: "2" checks the 50 questions button and "1000" the
		// one second delay.
		assertEquals(R.id.radio_50_questions, screen.rg_default_game_mode.getCheckedRadioButtonId());
		assertEquals(R.id.radio_1_sec, screen.rg_time_delay.getCheckedRadioButtonId());
		assertEquals("300", screen.et_input_image_height.getText().toString());

		screen.cb_vibrate.performClick();
		assertFalse(screen.cb_vibrate.isChecked());
		assertEquals(text(R.string.settings_vibrate_off), screen.cb_vibrate.getText().toString());
		screen.cb_show_online_images.performClick();
		assertEquals(text(R.string.settings_download_url_questions_on), screen.cb_show_online_images.getText().toString());
		screen.rg_default_game_mode.check(R.id.radio_custom_questions);
		screen.rg_time_delay.check(R.id.radio_0_sec);
		// A blank height is expected to be saved as "0".
		screen.et_input_image_height.setText(" ");
		screen.onBackPressed();

		assertFalse(prefs().getBoolean("pref_sound", true));
		assertTrue(prefs().getBoolean("pref_wifi", false));
		assertFalse(prefs().getBoolean("pref_vibrate", true));
		assertTrue(prefs().getBoolean("pref_download_url_questions", false));
		assertTrue(prefs().getBoolean("pref_show_correct_aswers", false));
		// The custom button is stored as "5" and the no-delay button as "10", so a stored delay
		// value is not the delay in seconds.
		assertEquals("5", prefs().getString("pref_default_game", ""));
		assertEquals("10", prefs().getString("pref_time_delay", ""));
		assertEquals("0", prefs().getString("pref_image_height", ""));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void a_change_made_before_the_screen_turns_is_saved() {
		ActivityController<AppSettings> controller = Robolectric.buildActivity(AppSettings.class).setup();
		controller.get().cb_vibrate.performClick();
		// recreate() rebuilds the activity as a screen turn would; the vibrate box, unchecked but
		// not yet saved, must carry over to the new instance.
		controller.recreate();
		assertFalse(controller.get().cb_vibrate.isChecked());
		controller.get().onBackPressed();
		assertFalse(prefs().getBoolean("pref_vibrate", true));
	}

	@Test
	public void spoiler_button_opens_the_spoiler_manager() {
		AppSettings screen = Robolectric.buildActivity(AppSettings.class).setup().get();
		screen.btn_spoiler_manager.performClick();
		assertEquals(Spoilers.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
