/*
 * Checks start-up: the tabs and settings views on a normal screen, the permanent settings pane on
 * a large screen across a recreate, parsing of a one-digit Android release, and the crash report
 * activity opened by the default uncaught exception handler.
 */
package com.pelnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

public class StartTest extends AppTest {
	@Test
	public void startShowsTabsAndSettings() throws Exception {
		start();
		// A normal screen has only the settings and about tabs, with settings selected. The chart
		// fragment does not exist yet and the outside-impacts button is hidden.
		assertEquals(2, QuiVentur.actionBar.getTabCount());
		assertEquals(activity.getString(R.string.action_settings), QuiVentur.actionBar.getTabAt(0).getText());
		assertEquals(activity.getString(R.string.action_about), QuiVentur.actionBar.getTabAt(1).getText());
		assertEquals(QuiVentur.settingsTab, QuiVentur.actionBar.getSelectedTab());
		assertNotNull(activity.findViewById(R.id.motherBD));
		assertNotNull(activity.findViewById(R.id.fatherBD));
		assertNotNull(activity.findViewById(R.id.childBD));
		assertEquals(View.GONE, activity.findViewById(R.id.motherExt).getVisibility());
		assertNull(QuiVentur.getExistFragment("chartFragment"));

		// Draws the decor view into an ARGB bitmap and writes it as a PNG to target/start.png.
		// FileOutputStream fails if the target directory is missing under the working directory.
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreenKeepsSettingsInThePermanentPane() {
		start();
		// With the large qualifier, settings live in the permanent container rather than in a tab,
		// so a single info tab remains.
		assertTrue(tabsAdapter.bModeLargeScreen);
		assertEquals(1, QuiVentur.actionBar.getTabCount());
		assertEquals(QuiVentur.infoTab, QuiVentur.actionBar.getSelectedTab());
		View pane = activity.findViewById(R.id.fragment_permanent_container);
		assertNotNull(pane.findViewById(R.id.motherBD));

		// After recreate the permanent container must hold exactly one child, so the settings view
		// is not added twice.
		controller.recreate();
		activity = controller.get();
		idle();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_permanent_container)).getChildCount());
	}

	@Test
	public void apiVersionOfAOneDigitRelease() {
		String release = Build.VERSION.RELEASE;
		// RELEASE is set to the one-digit string 9 and restored in finally, so other tests see the
		// real value.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", "9");
		try {
			assertEquals(9f, statData.getAPIVerison(), 0);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "RELEASE", release);
		}
	}

	@Test
	public void uncaughtExceptionOpensTheCrashReport() {
		start();
		// Calling the installed default handler starts exView with the report. The test builds
		// that activity from the same intent and checks that the text holds the exception class
		// and message. It then checks that the exit button finishes the activity.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("broken on purpose"));
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(exView.class.getName(), report.getComponent().getClassName());

		exView view = Robolectric.buildActivity(exView.class, report).setup().get();
		String text = ((TextView) view.findViewById(R.id.manual)).getText().toString();
		assertTrue(text, text.contains("IllegalStateException: broken on purpose"));
		View exit = view.findViewById(R.id.buttonExit);
		assertEquals(View.VISIBLE, exit.getVisibility());
		exit.performClick();
		assertTrue(view.isFinishing());
	}
}
