/*
 * Drives the Spoilers screen, which keeps the user's list of series and turns questions on or off
 * through their use column by spoiler name. Each test starts with the listed series "lost" and
 * "Dexter" and four questions, one of them for the unlisted Grey's Anatomy and one with no
 * spoiler. The tests add series by typing or picking from the database list, delete them with a
 * tap and rename them with a long press, and check both tables after each step.
 */
package com.prirolor.xsubsquiz;

import static com.prirolor.xsubsquiz.Screens.*;
import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpoilersTest {

	private Spoilers screen;

	@Before
	public void a_list_and_questions_with_spoilers() {
		// Names are matched as stored, so the series "lost" in lower case matches the question's
		// spoiler "lost".
		SQLiteDatabase db = database();
		for (String serie : new String[] {"lost", "Dexter"}) {
			db.execSQL("INSERT INTO series (serie) VALUES (?)", new Object[] {serie});
		}
		add_question(db, 1, "On the island", "lost", 1);
		// Grey's Anatomy is not listed, so its question starts with use 0. Adding the series later
		// should turn it on.
		add_question(db, 1, "Grey's first case", "Grey's Anatomy", 0);
		add_question(db, 1, "In Miami", "Dexter", 1);
		add_question(db, 1, "No spoiler", "", 1);
		db.close();
		// Built after the database is filled, so the screen loads these rows when it opens.
		screen = Robolectric.buildActivity(Spoilers.class).setup().get();
	}

	private List<String> shown_series() {
		List<String> series = new ArrayList<>();
		// Reads the adapter in display order. The order is part of what the tests expect.
		for (int i = 0; i < screen.lv_user_series.getAdapter().getCount(); i++) {
			series.add((String) screen.lv_user_series.getAdapter().getItem(i));
		}
		return series;
	}

	private void type_and_enter(String name) {
		// Clears old toasts, so each check sees only the toast for this entry.
		ShadowToast.reset();
		screen.et_input_series.setText(name);
		screen.et_input_series.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void typed_series_are_added_once_and_enable_their_questions() {
		assertEquals(List.of("Dexter", "lost"), shown_series());
		// Leading and trailing spaces are trimmed before the name is stored and matched to the
		// question.
		type_and_enter("  Grey's Anatomy ");
		assertEquals(text(R.string.success_add), toast());
		assertEquals(List.of("Dexter", "Grey's Anatomy", "lost"), shown_series());
		assertEquals(List.of("1"), rows("SELECT use FROM questions WHERE spoiler = ?", "Grey's Anatomy"));
		assertTrue(rows("SELECT serie FROM series").contains("Grey's Anatomy"));

		type_and_enter("Dexter");
		assertEquals(text(R.string.duplicate_serie), toast());
		// A name made only of spaces counts as empty, and nothing is added. The series table stays
		// at three rows.
		type_and_enter("   ");
		assertEquals(text(R.string.empty_text), toast());
		assertEquals(3, rows("SELECT serie FROM series").size());
	}

	@Test
	public void database_series_are_listed_and_a_tap_adds_one() {
		screen.btn_show_spoiler_series.performClick();
		ListView database_series = dialog().findViewById(R.id.lv_database_series);
		// Three distinct spoiler names come from the questions table. The question with an empty
		// spoiler adds none.
		assertEquals(3, database_series.getAdapter().getCount());
		assertEquals("Dexter", database_series.getAdapter().getItem(0));
		assertEquals("Grey's Anatomy", database_series.getAdapter().getItem(1));
		// Position 1 is Grey's Anatomy, which is added to the user's list.
		database_series.performItemClick(null, 1, 1);
		assertEquals(List.of("Dexter", "Grey's Anatomy", "lost"), shown_series());

		// With no questions left, a rebuilt screen shows a toast instead of the dialog.
		database().execSQL("DELETE FROM questions");
		screen = Robolectric.buildActivity(Spoilers.class).setup().get();
		screen.btn_show_spoiler_series.performClick();
		assertEquals(text(R.string.empty_database_spoiler_series), toast());
	}

	@Test
	public void a_tap_deletes_a_series_and_a_long_press_renames_it() {
		// Position 1 in [Dexter, lost] is "lost". Deleting it sets use to 0 on its question.
		screen.lv_user_series.performItemClick(null, 1, 1);
		assertEquals(text(R.string.prompt_delete_serie) + " \"lost\";\n", dialog_text());
		click_in_dialog(R.id.btn_yes);
		assertEquals(text(R.string.sussess_delete), toast());
		assertEquals(List.of("Dexter"), shown_series());
		assertEquals(List.of("0"), rows("SELECT use FROM questions WHERE spoiler = ?", "lost"));

		// The rename dialog reuses the et_input_password field, filled with the current name.
		screen.onItemLongClick(screen.lv_user_series, null, 0, 0);
		EditText name = dialog().findViewById(R.id.et_input_password);
		assertEquals("Dexter", name.getText().toString());
		// A blank name is refused and the dialog stays open.
		name.setText(" ");
		click_in_dialog(R.id.btn_yes);
		assertEquals(text(R.string.no_serie_name_no_change), toast());
		assertTrue(dialog().isShowing());
		assertEquals(List.of("Dexter"), shown_series());

		click_in_dialog(R.id.btn_no);
		screen.onItemLongClick(screen.lv_user_series, null, 0, 0);
		// Confirming the name unchanged keeps Dexter's question on.
		click_in_dialog(R.id.btn_yes);
		assertEquals(List.of("1"), rows("SELECT use FROM questions WHERE spoiler = ?", "Dexter"));

		screen.onItemLongClick(screen.lv_user_series, null, 0, 0);
		name = dialog().findViewById(R.id.et_input_password);
		// After the rename, Grey's Anatomy's question is turned on and Dexter's is turned off.
		name.setText("Grey's Anatomy");
		click_in_dialog(R.id.btn_yes);
		assertEquals(text(R.string.edit_success), toast());
		assertEquals(List.of("Grey's Anatomy"), shown_series());
		assertEquals(List.of("Grey's Anatomy"), rows("SELECT serie FROM series"));
		assertEquals(List.of("1"), rows("SELECT use FROM questions WHERE spoiler = ?", "Grey's Anatomy"));
		assertEquals(List.of("0"), rows("SELECT use FROM questions WHERE spoiler = ?", "Dexter"));
	}
}
