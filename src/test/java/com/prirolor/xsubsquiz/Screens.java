/*
 * Helpers the tests share by static import: they drive the main looper, read the app's strings,
 * preferences, latest toast and latest dialog, and open the app's SQLite database through
 * SQLiteAdapter's own helper to read rows or insert questions for the quiz.
 */
package com.prirolor.xsubsquiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests share: the main looper, the app's toasts, dialogs, strings, preferences and questions. */
final class Screens {

	static void idle() {
		// Runs the tasks now due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idle_for(long millis) {
		// Moves the main looper's clock forward and runs each task that falls due, so posted
		// delays and timers based on SystemClock fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	// The text of the app's custom toast shown last.
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String dialog_text() {
		return ((TextView) dialog().findViewById(R.id.tv_text)).getText().toString();
	}

	static void click_in_dialog(int id) {
		dialog().findViewById(id).performClick();
		// Idles after the click so that work the click posts runs before the next assertion.
		idle();
	}

	// The app's database, made by SQLiteAdapter's own helper.
	static SQLiteDatabase database() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// Each call opens a new connection, which the caller has to close.
		return new SQLiteAdapter(context).new SQLiteHelper(context, SQLiteAdapter.DATABASE_NAME, null, SQLiteAdapter.DATABASE_VERSION).getWritableDatabase();
	}

	// The first column of each row that the query gives.
	static List<String> rows(String query, String... args) {
		List<String> rows = new ArrayList<>();
		SQLiteDatabase db = database();
		// args fill the query's ? placeholders in order.
		Cursor cursor = db.rawQuery(query, args);
		while (cursor.moveToNext()) {
			rows.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return rows;
	}

	// per_level questions of each level 1 to 5, whose right answer is number level % 4 + 1.
	static void fill_questions(int per_level) {
		SQLiteDatabase db = database();
		for (int level = 1; level <= 5; level++) {
			for (int i = 0; i < per_level; i++) {
				add_question(db, level, "Question " + level + "-" + i, "", 1);
			}
		}
		db.close();
	}

	static void add_question(SQLiteDatabase db, int level, String question, String spoiler, int use) {
		ContentValues values = new ContentValues();
		values.put("date", "2026-12-01");
		values.put("name", question);
		for (int answer = 1; answer <= 4; answer++) {
			values.put("answer" + answer, "Answer " + answer);
		}
		// level % 4 + 1 gives right answers 2, 3, 4, 1 and 2 for levels 1 to 5, which QuizTest
		// relies on to pick buttons.
		values.put("correct", String.valueOf(level % 4 + 1));
		values.put("author", "Tester");
		values.put("level", String.valueOf(level));
		values.put("pic", "");
		values.put("spoiler", spoiler);
		// use is stored as given; fill_questions passes 1.
		values.put("use", use);
		db.insert("questions", null, values);
	}
}
