/*
 * Runs the app's database-update and version-check jobs against CSV sheets that an in-process HTTP
 * server returns from the sheets map, keyed by request path. Setup starts the server and puts its
 * base URL in a system property before the launcher activity starts. Each test fills the map,
 * clicks through the confirmation dialog and then checks the questions table, the stored question
 * count, the toast or dialog text, and the download and install intents. AsyncTasks run inline, so
 * every check right after a click sees the finished job.
 */
package com.prirolor.xsubsquiz;

import static com.prirolor.xsubsquiz.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The update and version-check jobs against sheets that the test serves on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SheetJobsTest {

	/**
	 * Path for the questions sheet. The handler matches the request path exactly, so a request for
	 * any other path gets a 404.
	 */
	private static final String QUESTIONS = "/spreadsheets/d/SPREADSHEET_ID/export";
	/**
	 * Path for the versions sheet. Clearing the map makes this path return 404 too, which the
	 * version-check test uses for an unreachable sheet.
	 */
	private static final String VERSIONS = "/spreadsheets/d/SPREADSHEET_ID_PLACEHOLDER/export";
	/**
	 * Twelve columns. question() writes its fields in this same order, so each row it builds lines
	 * up with this header.
	 */
	private static final String QUESTIONS_HEADER = "date,question,answer1,answer2,answer3,answer4,correct,author,level,pic,pic_version,spoiler\n";

	/**
	 * Request path mapped to response body. The server handler reads it on its own thread, and the
	 * tests write it before each click.
	 */
	private final Map<String, String> sheets = new HashMap<>();
	private HttpServer server;
	private Activity main;

	@Before
	public void serve_the_sheets() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the host property is
		// built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String sheet = sheets.get(exchange.getRequestURI().getPath());
			byte[] body = sheet == null ? new byte[0] : sheet.getBytes(StandardCharsets.UTF_8);
			// A length of -1 means no body is sent, so an unknown path gets an empty 404.
			exchange.sendResponseHeaders(sheet == null ? 404 : 200, sheet == null ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Set before launch(), so the property already holds the port when the activity starts.
		System.setProperty("xsubsquiz.sheet.host", "http://127.0.0.1:" + server.getAddress().getPort());
		// AsyncTasks now run on the calling thread, so a job finishes inside performClick and its
		// toast or dialog can be checked right away.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		main = StartApp.launch();
	}

	@After
	public void stop_serving() {
		// A delay of 0 stops the server at once, and clearing the property keeps the port from
		// reaching later tests.
		server.stop(0);
		System.clearProperty("xsubsquiz.sheet.host");
	}

	/**
	 * Builds one sheet row with answer 2 as correct and level 1. The question text is quoted so
	 * apostrophes survive. For example, question("x", "", "", "") gives
	 * 2026-12-01,"x",A1,A2,A3,A4,2,Tester,1,,,\n with pic, pic_version and spoiler empty.
	 */
	private static String question(String question, String pic, String pic_version, String spoiler) {
		return "2026-12-01,\"" + question + "\",A1,A2,A3,A4,2,Tester,1," + pic + "," + pic_version + "," + spoiler + "\n";
	}

	/**
	 * Fails early if the confirmation prompt is not the dialog that is showing.
	 */
	private void update_database() {
		main.findViewById(R.id.btn_update_db).performClick();
		assertEquals(text(R.string.prompt_update_database), dialog_text());
		click_in_dialog(R.id.btn_yes);
	}

	// Each question's name and use, in table order.
	private static List<String> questions_table() {
		return rows("SELECT name || '=' || use FROM questions ORDER BY id");
	}

	/**
	 * The expected dialog text: the success line, then the question count followed by the change
	 * in parentheses, such as count 4 with "removed 5 questions".
	 */
	private static String stats(int count, String change) {
		return text(R.string.database_updated_successfully) + ".\n\n" + text(R.string.number_of_questions) + " " + count + " (" + change + ").\n\n";
	}

	@Test
	public void update_database_replaces_the_questions_from_the_sheet() {
		fill_questions(1);
		sheets.put(QUESTIONS, QUESTIONS_HEADER + question("Who's the doctor?", "", "", "") + question("Second", "", "", ""));
		update_database();
		assertEquals(List.of("Who's the doctor?=1", "Second=1"), questions_table());
		// No count was stored before, so the change is 2 − 0 = 2 added.
		assertEquals(stats(2, text(R.string.added) + " 2 " + text(R.string.new_questions)), dialog_text());
		assertEquals(2, prefs().getInt("db_number_of_questions", 0));
	}

	@Test
	public void update_keeps_rows_by_picture_and_marks_other_series_unused() {
		SQLiteDatabase db = database();
		db.execSQL("INSERT INTO series (serie) VALUES (?)", new Object[] {"Lost"});
		db.execSQL("INSERT INTO series (serie) VALUES (?)", new Object[] {"Friends"});
		db.close();
		// This stored count of 9 is the baseline for the result. Four rows are kept, so the dialog
		// reports 9 − 4 = 5 removed.
		prefs().edit().putInt("db_number_of_questions", 9).commit();
		// Six rows: a plain one, two with local picture names and versions, one with a URL
		// picture, and two with spoilers. Only Lost is in the series table.
		sheets.put(QUESTIONS, QUESTIONS_HEADER + question("plain", "", "", "") + question("old pic", "pic_1", "4", "")
				+ question("new pic", "pic_2", "5", "") + question("online", "http://pics/1.png", "1", "")
				+ question("lost", "", "", "Lost") + question("dexter", "", "", "Dexter"));
		update_database();
		// The pic_2 row and the URL row are dropped. Dexter's row is kept with use 0 because
		// Dexter is not a listed series.
		assertEquals(List.of("plain=1", "old pic=1", "lost=1", "dexter=0"), questions_table());
		assertEquals(stats(4, text(R.string.removed) + " 5 " + text(R.string.questions)), dialog_text());

		// With URL questions allowed, all six sheet rows are kept.
		prefs().edit().putBoolean("pref_download_url_questions", true).commit();
		update_database();
		assertEquals(6, questions_table().size());
	}

	@Test
	public void update_after_an_app_update_upgrades_a_version_1_database_quietly() {
		// Hand-builds a version-1 database with the old schema, which lacks the pic_version,
		// spoiler and use columns. The update has to upgrade it first.
		SQLiteDatabase v1 = RuntimeEnvironment.getApplication().openOrCreateDatabase(SQLiteAdapter.DATABASE_NAME, 0, null);
		v1.execSQL("CREATE TABLE questions (id INTEGER PRIMARY KEY, date TEXT, name TEXT, answer1 TEXT, answer2 TEXT, answer3 TEXT, answer4 TEXT, correct TEXT, author TEXT, level TEXT, pic TEXT)");
		v1.setVersion(1);
		v1.close();
		sheets.put(QUESTIONS, QUESTIONS_HEADER + question("upgraded", "", "", ""));
		// Clears earlier toasts, so the null check covers only this update.
		ShadowToast.reset();
		update_database();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(List.of("upgraded=1"), questions_table());
	}

	@Test
	public void update_without_rows_or_with_a_bad_row_keeps_the_table() {
		fill_questions(1);
		prefs().edit().putInt("db_number_of_questions", 5).commit();
		// A header with no rows gives no_result_found and leaves the table as it was.
		sheets.put(QUESTIONS, QUESTIONS_HEADER);
		update_database();
		assertEquals(text(R.string.no_result_found), toast());
		assertEquals(5, questions_table().size());

		// The second row has only four fields. The test expects error_page and no change at all,
		// not even for the good row before it, with the stored count still at 5.
		sheets.put(QUESTIONS, QUESTIONS_HEADER + question("good", "", "", "") + "2026-12-01,short,A1,A2\n");
		update_database();
		assertEquals(text(R.string.error_page), toast());
		assertEquals(5, questions_table().size());
		assertEquals(5, prefs().getInt("db_number_of_questions", 0));
	}

	@Test
	public void update_needs_a_connection_and_wifi_when_asked() {
		fill_questions(1);
		sheets.put(QUESTIONS, QUESTIONS_HEADER + question("new", "", "", ""));
		// With the wifi-only setting on, the test expects the default network to fail the check.
		prefs().edit().putBoolean("pref_wifi", true).commit();
		update_database();
		assertEquals(text(R.string.no_internet), toast());

		prefs().edit().putBoolean("pref_wifi", false).commit();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network at all, the update stops even when wifi is not required.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ShadowToast.reset();
		update_database();
		assertEquals(text(R.string.no_internet), toast());
		assertEquals(5, questions_table().size());
	}

	/**
	 * Unlike update_database, this does not check which prompt is showing before confirming.
	 */
	private void check_for_new_version() {
		main.findViewById(R.id.btn_check_for_new_version).performClick();
		click_in_dialog(R.id.btn_yes);
	}

	@Test
	public void version_check_reports_no_newer_version_or_an_unreachable_sheet() {
		// The test expects version code 6 not to count as newer.
		sheets.put(VERSIONS, "version_code,version_name,download_size,app_url\n6,1.2,4 MB,http://127.0.0.1/app.apk\n");
		check_for_new_version();
		assertEquals(text(R.string.no_new_version), toast());

		// An empty map makes the versions path return 404, which the test expects to show as
		// error_page.
		sheets.clear();
		check_for_new_version();
		assertEquals(text(R.string.error_page), toast());
	}

	@Test
	@Config(sdk = 28)
	public void new_version_is_downloaded_and_installed() {
		// Version code 7 is expected to be newer, so the dialog offers version 1.3 with size 5 MB.
		sheets.put(VERSIONS, "version_code,version_name,download_size,app_url\n7,1.3,5 MB,http://127.0.0.1/app.apk\n");
		check_for_new_version();
		assertTrue(dialog_text().contains("1.3") && dialog_text().contains("5 MB"));
		// The permission is granted before confirming, so the download is queued without a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click_in_dialog(R.id.btn_yes);

		ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals("http://127.0.0.1/app.apk", shadowOf(request).getUri().toString());
		// The title is "Xsubs Quiz " plus the version name plus ".apk". The install intent later
		// matches the same file name.
		assertEquals("Xsubs Quiz 1.3.apk", shadowOf(request).getTitle());

		// A completion for an unrelated id (99) must not open the install prompt.
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
		idle();
		assertFalse(dialog().isShowing());
		// Id 0 is the id the test expects the queued download to have. Only this completion brings
		// up the install prompt.
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		idle();
		assertEquals(text(R.string.prompt_install_new_version), dialog_text());
		// The completion receiver is unregistered once the download it waited for has finished.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
		click_in_dialog(R.id.btn_yes);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/Xsubs Quiz 1.3.apk"));
	}

	@Test
	@Config(sdk = 28)
	public void download_asks_for_storage_and_opens_the_browser_when_refused() {
		sheets.put(VERSIONS, "version_code,version_name,download_size,app_url\n7,1.3,5 MB,http://127.0.0.1/app.apk\n");
		check_for_new_version();
		click_in_dialog(R.id.btn_yes);
		// The permission was not granted, so confirming requests it instead of downloading.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// Request code 1 refused: the app URL opens in a browser view intent instead.
		main.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1/app.apk", browser.getDataString());

		// The same request code granted: the download is queued directly.
		main.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(1, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}
}
