/*
 * Plays the quiz screen on the main looper, moving its clock with idle_for so that question
 * timers, the wait before the next question and game over fire on demand. Questions come from
 * Screens.fill_questions, whose right answer is known per level, so each test can press the right
 * or a wrong button. Tests cover scoring in the twenty, pyramid and time attack modes, lives,
 * bonuses, pausing, too few questions and the game ending once.
 */
package com.prirolor.xsubsquiz;

import static com.prirolor.xsubsquiz.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	/**
	 * Answer number n is the button ANSWERS[n - 1].
	 */
	private static final int[] ANSWERS = {R.id.btn_answer_1, R.id.btn_answer_2, R.id.btn_answer_3, R.id.btn_answer_4};

	// The extras GameMode's start button sends.
	private static Intent extras(String official, String mode, boolean lives, boolean time_points, boolean answer_points, boolean skip) {
		// RANDOM is set only for official mode "3"; BONUS is always on and CRAZY always off.
		return new Intent(RuntimeEnvironment.getApplication(), Quiz.class).putExtra("OFFICIAL_GAME_MODE", official).putExtra("GAME_MODE", mode)
				.putExtra("RANDOM", official.equals("3")).putExtra("LIVES", lives).putExtra("TIME_POINTS", time_points)
				.putExtra("ANSWER_POINTS", answer_points).putExtra("SKIP", skip).putExtra("BONUS", true).putExtra("CRAZY", false);
	}

	private static Quiz start(String official, String mode, boolean lives, boolean answer_points) {
		return Robolectric.buildActivity(Quiz.class, extras(official, mode, lives, true, answer_points, false)).setup().get();
	}

	private static int correct(Quiz quiz) {
		// Each question takes ten slots in array_list_questions, and slot 6 of the current one
		// holds its right answer's number, 1 to 4.
		return Integer.parseInt(quiz.array_list_questions.get(quiz.round * 10 + 6));
	}

	private static Button answer(Quiz quiz, boolean right) {
		// A wrong press takes ANSWERS[correct % 4], the button after the right one: for right
		// answer 4 it is button 1, for 2 it is button 3, never the right one.
		Button button = quiz.findViewById(ANSWERS[right ? correct(quiz) - 1 : correct(quiz) % 4]);
		button.performClick();
		return button;
	}

	private static int hidden_answers(Quiz quiz) {
		int hidden = 0;
		for (int id : ANSWERS) {
			hidden += quiz.findViewById(id).getVisibility() == View.INVISIBLE ? 1 : 0;
		}
		return hidden;
	}

	private static String text_of(Quiz quiz, int id) {
		return ((TextView) quiz.findViewById(id)).getText().toString();
	}

	@Test
	public void official_twenty_played_from_game_mode_ends_in_game_over() {
		fill_questions(4);
		prefs().edit().putString("pref_default_game", "1").commit();
		GameMode game_mode = Robolectric.buildActivity(GameMode.class).setup().get();
		game_mode.findViewById(R.id.btn_start_game).performClick();
		Quiz quiz = Robolectric.buildActivity(Quiz.class, shadowOf(game_mode).getNextStartedActivity()).setup().get();
		assertEquals("1/20", text_of(quiz, R.id.tv_question_progress));
		for (int i = 0; i < 20; i++) {
			// With four questions per level the twenty come level by level, so question i has
			// level i / 4 + 1, e.g. level 2 for i = 4 to 7; slot 1 holds its text.
			assertEquals(String.valueOf(i / 4 + 1), quiz.array_list_questions.get(i * 10 + 8));
			assertEquals(quiz.array_list_questions.get(i * 10 + 1), text_of(quiz, R.id.tv_question));
			answer(quiz, true);
			idle_for(3500);
		}
		Intent game_over = shadowOf(quiz).getNextStartedActivity();
		assertEquals(GameOver.class.getName(), game_over.getComponent().getClassName());
		// An answer given at once scores 1600, while the next test shows 1500 for a right answer
		// once the time bonus is down to 500; no bonus was used, so all are left.
		assertEquals(20 * 1600, game_over.getIntExtra("TOTAL_POINTS", 0));
		assertEquals(20, game_over.getIntExtra("ROUND", 0));
		assertEquals(2, game_over.getIntExtra("BONUS_50_50", 0));
		assertEquals(4, game_over.getIntExtra("BONUS_REMOVE_FALSE_ANSWER", 0));
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void twenty_scores_the_time_bonus_wrong_answers_and_timeouts() {
		fill_questions(4);
		Quiz quiz = start("1", "2", false, true);
		// After 10.5 s the time bonus is 500, so a right answer scores 1500, a wrong one takes 500
		// off, and a question left to time out takes another 500 off after 60 s.
		idle_for(10500);
		assertEquals(text(R.string.timer_bonus_question) + " 500", text_of(quiz, R.id.tv_timer_bonus_points_question));
		Button right = answer(quiz, true);
		assertEquals(1500, quiz.total_points);
		assertEquals(R.drawable.btn_answers_show_correct, shadowOf(right.getBackground()).getCreatedFromResId());
		idle_for(3500);

		Button wrong = answer(quiz, false);
		assertEquals(1000, quiz.total_points);
		assertEquals(R.drawable.btn_answers_wrong_answer, shadowOf(wrong.getBackground()).getCreatedFromResId());
		// After a wrong answer the right button is marked as well.
		Button shown = quiz.findViewById(ANSWERS[correct(quiz) - 1]);
		assertEquals(R.drawable.btn_answers_show_correct, shadowOf(shown.getBackground()).getCreatedFromResId());
		idle_for(3500);
		assertEquals("3/20", text_of(quiz, R.id.tv_question_progress));

		idle_for(60500);
		assertEquals(500, quiz.total_points);
		assertEquals("4/20", text_of(quiz, R.id.tv_question_progress));
	}

	@Test
	public void pyramid_climbs_the_ladder_and_a_wrong_answer_ends_it() {
		fill_questions(3);
		Quiz quiz = start("5", "2", false, true);
		// Points after the first four right answers; the wrong fifth keeps 500 and ends the game
		// with it.
		int[] ladder = {100, 200, 300, 500};
		for (int step : ladder) {
			answer(quiz, true);
			assertEquals(step, quiz.total_points);
			idle_for(3500);
		}
		answer(quiz, false);
		assertEquals(500, quiz.total_points);
		idle_for(3500);
		Intent game_over = shadowOf(quiz).getNextStartedActivity();
		assertEquals(500, game_over.getIntExtra("TOTAL_POINTS", 0));
		assertEquals("5", game_over.getStringExtra("OFFICIAL_MODE_GAME"));
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void time_attack_answers_move_the_clock_until_it_runs_out() {
		fill_questions(3);
		Quiz quiz = start("3", "2", false, true);
		answer(quiz, true);
		// The first right answer sets the clock to 150 s, told in a toast; a wrong answer 10.5 s
		// later leaves 110000 ms, and the game ends only once those have run out.
		assertEquals(150, quiz.pb_timer_total.getMax());
		assertEquals(text(R.string.remaining) + " 150 " + text(R.string.seconds) + "!", toast());
		idle_for(10500);
		answer(quiz, false);
		assertEquals(110000, quiz.total_game_time);
		idle_for(109000);
		assertNull(shadowOf(quiz).getNextStartedActivity());
		idle_for(1500);
		Intent game_over = shadowOf(quiz).getNextStartedActivity();
		assertEquals(500, game_over.getIntExtra("TOTAL_POINTS", 0));
		assertEquals(110000, game_over.getIntExtra("BONUS_TOTAL_TIME", 0));
	}

	@Test
	public void lives_end_the_game_on_the_fourth_mistake() {
		fill_questions(4);
		// Both scoring settings are played: the fourth mistake finishes the quiz either way, but
		// GameOver is started only with answer points on.
		for (boolean answer_points : new boolean[] {true, false}) {
			Quiz quiz = Robolectric.buildActivity(Quiz.class, extras("4", "2", true, false, answer_points, false)).setup().get();
			assertEquals(View.VISIBLE, quiz.btn_lives.getVisibility());
			for (int mistake = 1; mistake <= 3; mistake++) {
				answer(quiz, false);
				assertEquals((3 - mistake) + "x", quiz.btn_lives.getText().toString());
				idle_for(3500);
			}
			assertFalse(quiz.isFinishing());
			answer(quiz, false);
			idle_for(3500);
			assertTrue(quiz.isFinishing());
			Intent game_over = shadowOf(quiz).getNextStartedActivity();
			assertEquals(answer_points, game_over != null);
		}
	}

	@Test
	public void bonuses_hide_answers_freeze_time_and_show_percentages() {
		fill_questions(4);
		Quiz quiz = start("1", "2", false, true);
		for (int use = 1; use <= 2; use++) {
			// A second 50:50 press on the same question must not hide more than two answers; after
			// two uses the button reads "0x" and is gone.
			quiz.btn_bonus_fifty_fifty.performClick();
			quiz.btn_bonus_fifty_fifty.performClick();
			assertEquals(2, hidden_answers(quiz));
			assertEquals(View.VISIBLE, quiz.findViewById(ANSWERS[correct(quiz) - 1]).getVisibility());
			answer(quiz, true);
			idle_for(3500);
		}
		assertEquals("0x", quiz.btn_bonus_fifty_fifty.getText().toString());
		assertEquals(View.GONE, quiz.btn_bonus_fifty_fifty.getVisibility());

		quiz.btn_bonus_remove_false_answer.performClick();
		// The remove-false-answer bonus starts at four here and hides one wrong answer per use.
		assertEquals("3x", quiz.btn_bonus_remove_false_answer.getText().toString());
		assertEquals(1, hidden_answers(quiz));
		answer(quiz, true);
		idle_for(3500);

		quiz.btn_bonus_percent.performClick();
		int sum = 0;
		for (String line : dialog_text().split("\n")) {
			// Each line ends in a number and a percent sign; the regex keeps the number, and the
			// lines must add up to 100.
			sum += Integer.parseInt(line.replaceAll(".* (\\d+)%", "$1"));
		}
		assertEquals(100, sum);
		quiz.btn_bonus_freeze_time.performClick();
		click_in_dialog(R.id.btn_exit);
		quiz.onWindowFocusChanged(true);
		idle_for(10000);
		// With time frozen the bonus is still 600 after 10 s, the fourth right answer makes 4 ×
		// 1600, and on the next question the bonus falls to 500 again.
		assertEquals(600, quiz.timer_bonus_points_question);
		answer(quiz, true);
		assertEquals(4 * 1600, quiz.total_points);
		idle_for(3500 + 10000);
		assertEquals(500, quiz.timer_bonus_points_question);
	}

	@Test
	public void pause_keeps_the_time_left_and_an_answered_question_stays_stopped() {
		fill_questions(4);
		ActivityController<Quiz> controller = Robolectric.buildActivity(Quiz.class, extras("1", "2", false, true, true, false)).setup();
		Quiz quiz = controller.get();
		// 5.5 s take the bonus to 550; the 20 s spent paused must not lower it, and 5 s after
		// resuming it is 500.
		idle_for(5500);
		controller.pause();
		idle_for(20000);
		assertEquals(550, quiz.timer_bonus_points_question);
		controller.resume();
		quiz.onWindowFocusChanged(true);
		idle_for(5000);
		assertEquals(500, quiz.timer_bonus_points_question);

		answer(quiz, true);
		// Once answered, a focus change must not restart the question's timer, so
		// progress_time_question stays at 10.
		quiz.onWindowFocusChanged(true);
		idle_for(2000);
		assertEquals(10, quiz.progress_time_question);
	}

	@Test
	public void too_few_questions_show_the_toast_and_finish() {
		// Three per level give 15 questions, fewer than an official twenty.
		fill_questions(3);
		// Android goes from a finish in onCreate straight to onDestroy, and the game's timers must not outlive it.
		ActivityController<Quiz> controller = Robolectric.buildActivity(Quiz.class, extras("1", "2", false, true, true, false)).create();
		Quiz quiz = controller.get();
		assertEquals(text(R.string.less_than_twenty_on_database), toast());
		assertTrue(quiz.isFinishing());
		controller.destroy();
		// 400.5 s pass after destroy, and no screen may be started in that time.
		idle_for(400500);
		assertNull(shadowOf(quiz).getNextStartedActivity());

		database().execSQL("DELETE FROM questions");
		ShadowToast.reset();
		quiz = start("4", "5", false, true);
		assertEquals(text(R.string.no_questions_on_database), toast());
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void free_play_in_skill_order_plays_every_question_level_by_level() {
		// Two per level give ten questions; skill order puts level 1 first (slot 8) and level 5
		// last (slot 98, question 10).
		fill_questions(2);
		Quiz quiz = start("4", "5", false, true);
		assertFalse(quiz.isFinishing());
		assertEquals("1/10", text_of(quiz, R.id.tv_question_progress));
		assertEquals("1", quiz.array_list_questions.get(8));
		assertEquals("5", quiz.array_list_questions.get(98));
	}

	@Test
	public void the_game_ends_once_and_nothing_runs_after_it() {
		fill_questions(4);
		// Lives with time skip: the fourth timeout spends the last life.
		Quiz quiz = Robolectric.buildActivity(Quiz.class, extras("4", "2", true, true, true, true)).setup().get();
		// Four timeouts of 60 s plus half a second; after the finish exactly one GameOver intent
		// is started.
		idle_for(4 * 60000 + 500);
		assertTrue(quiz.isFinishing());
		idle_for(3500);
		assertNotNull(shadowOf(quiz).getNextStartedActivity());
		assertNull(shadowOf(quiz).getNextStartedActivity());

		// Back during the pause after an answer.
		quiz = start("1", "2", false, true);
		answer(quiz, true);
		// Back pressed during the wait after an answer must stop the game before the next question
		// shows.
		quiz.onBackPressed();
		idle_for(3500);
		assertEquals("1/20", text_of(quiz, R.id.tv_question_progress));
	}
}
