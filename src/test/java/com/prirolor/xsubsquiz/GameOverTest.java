/*
 * Checks the game over screen built from the extras Quiz sends: a high score is stored per
 * official mode only when beaten, medals are earned by score and bonuses left and appear one by
 * one on a timer, time attack adds the time left to the total, a custom game stores no score, and
 * missing extras end the screen with a toast.
 */
package com.prirolor.xsubsquiz;

import static com.prirolor.xsubsquiz.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

	// The extras Quiz's end_of_game sends, with each bonus left at the given count.
	private static GameOver game_over(String official, int total, int bonuses_left, int total_time) {
		// Every bonus extra gets the same count, so a single argument sets how many of each were
		// left.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameOver.class).putExtra("TOTAL_POINTS", total)
				.putExtra("OFFICIAL_MODE_GAME", official).putExtra("MODE_GAME", "2").putExtra("BONUS_50_50", bonuses_left)
				.putExtra("BONUS_REMOVE_FALSE_ANSWER", bonuses_left).putExtra("BONUS_FREEZE_TIME", bonuses_left)
				.putExtra("BONUS_PERCENT", bonuses_left).putExtra("BONUS_TOTAL_TIME", total_time).putExtra("ROUND", 20);
		return Robolectric.buildActivity(GameOver.class, intent).setup().get();
	}

	@Test
	public void a_higher_total_is_the_new_high_score_and_shows() {
		// Modes 1, 2, 3 and 5 keep high scores; each must store 900 first, keep it against an
		// equal 900 and a lower 800, and take 901.
		for (String mode : new String[] {"1", "2", "3", "5"}) {
			GameOver screen = game_over(mode, 900, 0, 0);
			assertEquals("900", ((TextView) screen.findViewById(R.id.tv_total_points)).getText().toString());
			assertEquals(900, prefs().getInt("highscore_" + mode, 0));
			game_over(mode, 900, 0, 0);
			game_over(mode, 800, 0, 0);
			assertEquals(900, prefs().getInt("highscore_" + mode, 0));
			game_over(mode, 901, 0, 0);
			assertEquals(901, prefs().getInt("highscore_" + mode, 0));
		}
	}

	@Test
	public void medals_follow_their_thresholds_and_show_one_after_another() {
		// 24001 points with two of each bonus left earn all three medals of mode 1 at once, yet
		// the images start gone: the star shows after 1000 ms and the king after 600 ms more.
		GameOver screen = game_over("1", 24001, 2, 0);
		assertTrue(prefs().getBoolean("1_medal_star", false) && prefs().getBoolean("1_medal_tiger", false) && prefs().getBoolean("1_medal_king", false));
		assertEquals(View.GONE, screen.img_medal_star.getVisibility());
		idle_for(1000);
		assertEquals(View.VISIBLE, screen.img_medal_star.getVisibility());
		assertEquals(View.GONE, screen.img_medal_tiger.getVisibility());
		idle_for(600);
		assertEquals(View.VISIBLE, screen.img_medal_king.getVisibility());

		// In mode 2, 62001 points earn the star but not the tiger, as 8000 points with no bonus
		// left do in mode 5.
		game_over("2", 62001, 2, 0);
		assertTrue(prefs().getBoolean("2_medal_star", false));
		assertFalse(prefs().getBoolean("2_medal_tiger", false));

		screen = game_over("5", 8000, 0, 0);
		assertTrue(prefs().getBoolean("5_medal_star", false));
		assertFalse(prefs().getBoolean("5_medal_tiger", false));
		idle_for(1000);
		assertEquals(View.VISIBLE, screen.img_medal_star.getVisibility());
		assertEquals(View.GONE, screen.img_medal_tiger.getVisibility());
	}

	@Test
	public void time_attack_adds_the_time_left_and_custom_stores_nothing() {
		// 150000 ms of time left raise 29000 to 30500, and the raised total is both shown and
		// stored.
		GameOver screen = game_over("3", 29000, 0, 150000);
		assertEquals("30500", ((TextView) screen.findViewById(R.id.tv_total_points)).getText().toString());
		assertEquals(30500, prefs().getInt("highscore_3", 0));
		assertTrue(prefs().getBoolean("3_medal_star", false));

		game_over("4", 99000, 5, 0);
		// highscore_3 from above is the only such key, so mode 4 added none even at 99000 points.
		assertEquals(1, prefs().getAll().keySet().stream().filter(key -> key.startsWith("highscore_")).count());
	}

	@Test
	public void close_finishes_and_missing_extras_are_refused() {
		GameOver screen = game_over("1", 100, 0, 0);
		screen.btn_close.performClick();
		assertTrue(screen.isFinishing());

		// Built with no extras at all, the screen must show the extras error and finish.
		screen = Robolectric.buildActivity(GameOver.class).setup().get();
		assertEquals(text(R.string.error_on_extras), toast());
		assertTrue(screen.isFinishing());
	}
}
