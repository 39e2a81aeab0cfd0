/*
 * Exercises the game mode screen: the stored default game picks the tab and the one visible panel,
 * stored high scores and medals appear on their panels, and the custom panel's check boxes hide,
 * disable or reset one another by fixed rules. The start button must open Quiz with extras built
 * from the chosen options.
 */
package com.prirolor.xsubsquiz;

import static com.prirolor.xsubsquiz.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameModeTest {

	/**
	 * The panels in the order of the default game values "1" to "5", so PANELS[i] belongs to value
	 * i + 1.
	 */
	private static final int[] PANELS = {R.id.ll_twenty_normal, R.id.ll_fifty_normal, R.id.ll_time_attack, R.id.ll_pyramid, R.id.ll_custom};

	private static GameMode start() {
		return Robolectric.buildActivity(GameMode.class).setup().get();
	}

	/**
	 * Passes only when the given panel is visible and every other panel in PANELS is not.
	 */
	private static void assert_only_panel(GameMode screen, int panel) {
		for (int id : PANELS) {
			assertEquals(id == panel, screen.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void the_default_game_selects_its_tab_and_panel() {
		String[] prefs = {"1", "2", "3", "4", "5"};
		int[] tabs = {R.id.rb_btn_tab_twenty_normal, R.id.rb_btn_tab_fifty_normal, R.id.rb_btn_tab_time_attack_normal, R.id.rb_btn_tab_pyramid, R.id.rb_btn_tab_custom};
		for (int i = 0; i < prefs.length; i++) {
			// Each value gets its own screen, built after the value is stored.
			prefs().edit().putString("pref_default_game", prefs[i]).commit();
			GameMode screen = start();
			assertEquals(tabs[i], screen.rg_menu.getCheckedRadioButtonId());
			assert_only_panel(screen, PANELS[i]);
		}
	}

	@Test
	public void stored_high_scores_and_earned_medals_show() {
		// Keys follow highscore_<mode> and <mode>_medal_<name>; mode 2 has no score stored, so
		// both its score and its label are expected to be gone.
		prefs().edit().putInt("highscore_1", 25000).putBoolean("1_medal_star", true).putInt("highscore_5", 8000).commit();
		GameMode screen = start();
		assertEquals("25000", screen.tv_highscore_twenty_normal.getText().toString());
		assertEquals(View.VISIBLE, screen.tv_highscore_static_twenty_normal.getVisibility());
		assertEquals(View.VISIBLE, screen.img_medal_star_1.getVisibility());
		assertEquals(View.GONE, screen.img_medal_tiger_1.getVisibility());
		assertEquals("8000", screen.tv_highscore_pyramid.getText().toString());
		assertEquals(View.GONE, screen.tv_highscore_fifty_normal.getVisibility());
		assertEquals(View.GONE, screen.tv_highscore_static_fifty_normal.getVisibility());
	}

	@Test
	public void custom_options_follow_their_rules() {
		GameMode screen = start();
		screen.rg_menu.check(R.id.rb_btn_tab_custom);
		assert_only_panel(screen, R.id.ll_custom);

		// Time skip and crazy exclude each other: checking either hides the other, and unchecking
		// crazy shows time skip again.
		screen.cb_with_time_skip.performClick();
		assertEquals(View.GONE, screen.cb_crazy.getVisibility());
		screen.cb_with_time_skip.performClick();
		screen.cb_crazy.performClick();
		assertEquals(View.GONE, screen.cb_with_time_skip.getVisibility());
		screen.cb_crazy.performClick();
		assertEquals(View.VISIBLE, screen.cb_with_time_skip.getVisibility());

		// The first click on with_score must leave time score unchecked and disabled; the second
		// click enables time score again.
		screen.cb_with_score.performClick();
		assertFalse(screen.cb_with_time_score.isChecked() || screen.cb_with_time_score.isEnabled());
		screen.cb_with_score.performClick();
		assertTrue(screen.cb_with_time_score.isEnabled());

		screen.cb_with_lives.performClick();
		// Timed questions hide the five options listed, drop the lives just checked and force
		// random order on.
		screen.rg_mode.check(R.id.radio_timed_questions);
		for (View option : new View[] {screen.cb_with_time_skip, screen.cb_crazy, screen.cb_with_time_score, screen.cb_with_lives, screen.cb_random_or_skilled}) {
			assertEquals(View.GONE, option.getVisibility());
		}
		assertFalse(screen.cb_with_lives.isChecked());
		assertTrue(screen.cb_random_or_skilled.isChecked());
		screen.rg_mode.check(R.id.radio_10_questions);
		assertEquals(View.VISIBLE, screen.cb_with_lives.getVisibility());

		// Random order must still be checked after free play is picked and the tab is left and
		// entered again.
		screen.rg_mode.check(R.id.radio_free_play);
		screen.rg_menu.check(R.id.rb_btn_tab_pyramid);
		screen.rg_menu.check(R.id.rb_btn_tab_custom);
		assertTrue(screen.cb_random_or_skilled.isChecked());
	}

	@Test
	public void start_opens_the_quiz_with_the_chosen_extras() {
		GameMode screen = start();
		screen.rg_menu.check(R.id.rb_btn_tab_custom);
		screen.rg_mode.check(R.id.radio_10_questions);
		screen.cb_with_lives.performClick();
		screen.btn_start_game.performClick();
		Intent quiz = shadowOf(screen).getNextStartedActivity();
		assertEquals(Quiz.class.getName(), quiz.getComponent().getClassName());
		// Ten questions under the custom tab give official mode "4" and GAME_MODE "1"; the flags
		// below show that answer points, time points and bonus start out on, and random, skip and
		// crazy off.
		assertEquals("4", quiz.getStringExtra("OFFICIAL_GAME_MODE"));
		assertEquals("1", quiz.getStringExtra("GAME_MODE"));
		assertTrue(quiz.getBooleanExtra("LIVES", false));
		assertTrue(quiz.getBooleanExtra("ANSWER_POINTS", false) && quiz.getBooleanExtra("TIME_POINTS", false) && quiz.getBooleanExtra("BONUS", false));
		assertFalse(quiz.getBooleanExtra("RANDOM", true) || quiz.getBooleanExtra("SKIP", true) || quiz.getBooleanExtra("CRAZY", true));
	}
}
