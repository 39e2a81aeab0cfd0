/*
 * Checks the crash path through ACRA with the app's ACRAreport application: a handled exception
 * must show the crash toast and start a mail intent whose text carries the exception's message.
 */
package com.prirolor.xsubsquiz;

import static com.prirolor.xsubsquiz.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void a_crash_shows_the_toast_and_mails_the_report() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ACRAreport);
		// ACRA keeps the application it was started with in a static field, which in this JVM can
		// still hold an earlier test's: clear it, and start this test's application again.
		Field application = ACRA.class.getDeclaredField("mApplication");
		application.setAccessible(true);
		application.set(null, null);
		RuntimeEnvironment.getApplication().onCreate();
		ACRA.getErrorReporter().handleException(new IllegalStateException("quiz crashed"));
		Intent mail = null;
		// Polls up to 100 times, 100 ms apart, until both the mail intent and the toast have
		// appeared; getNextStartedActivity removes the intent it returns, so it is only read while
		// none has been caught.
		for (int wait = 0; wait < 100 && (mail == null || ShadowToast.getTextOfLatestToast() == null); wait++) {
			Thread.sleep(100);
			idle();
			if (mail == null) {
				mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
		assertEquals(text(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("crash.reports@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("quiz crashed"));
	}
}
