package com.pelnolix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Shared set-up of the job tests: Robolectric keeps the app's static fields from one test to the
 * next, so each test starts from the state of a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected ActivityController<QuiVentur> controller;
	protected QuiVentur activity;

	@Before
	public void resetStatics() {
		settingsFragment.m_bd = settingsFragment.f_bd = settingsFragment.ch_bd = 0;
		settingsFragment.m_ext = settingsFragment.f_ext = 0;
		settingsFragment.m_init = settingsFragment.f_init = settingsFragment.ch_init = 0;
		settingsFragment.addMotherMaturityInWeeks = settingsFragment.addFatherMaturityInWeeks = 0;
		settingsFragment.checkedMotherHelthItems = new double[]{0, 0, 0, 0};
		settingsFragment.checkedFatherHelthItems = new double[]{0, 0};
		settingsFragment.motherRh = settingsFragment.fatherRh = settingsFragment.childRh = true;
		settingsFragment.bPresisChildConception = settingsFragment.bPresisRHFactors = false;
		settingsFragment.mode_initial = settingsFragment.mode_conception;
		settingsFragment.source_data = new double[]{0, 0, 0, 0, 0};
		QuiVentur.in_app_mode = QuiVentur.free;
		QuiVentur.mode_model = 0;
		QuiVentur.currentFragment = null;
		QuiVentur.hintView = null;
		calculFragment.rgMode = null;
		calculFragment.button_layout = null;
		calculFragment.frameLayout = null;
		calculFragment.probability = 0;
		calculFragment.gender = 0;
		calculFragment.start = calculFragment.finish = 0;
		chartFragment.tvStart = null;
		chartFragment.start = chartFragment.finish = 0;
		chartFragment.mode = 0;
		chartFragment.forecastGender = 0;
		infoFragment.buttonInApp = null;
		dialogs.STAGE = 0;
		dialogs.timeToSleep = 0;
		statData.strPresist = statData.strResult = null;
		statData.prsMinimum = 85;
		tabsAdapter.bModeLargeScreen = false;
	}

	@After
	public void stop() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	protected QuiVentur start() {
		controller = Robolectric.buildActivity(QuiVentur.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		if (!condition.call())
			throw new AssertionError("condition not reached");
	}

	/** A vertical swipe on a view: positive pixels go up. */
	protected static void swipe(View view, float up) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 500 - up, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 500 - up, 0));
	}

	/**
	 * Enters a date into a field through the swipe picker, as a user does: from the date the picker
	 * opens on, swipes the year, month and day columns to the wanted values, then taps Done.
	 */
	protected void pickDate(TextView field, int day, int month, int year) {
		field.performClick();
		setPicker(day, month, year);
	}

	/** Swipes the open picker's columns to the given date and taps Done. */
	protected void setPicker(int day, int month, int year) {
		View picker = datePickerFragment.mainView;
		TextView tvYear = (TextView) picker.findViewById(R.id.tvYear);
		TextView tvMonth = (TextView) picker.findViewById(R.id.tvMonth);
		TextView tvDay = (TextView) picker.findViewById(R.id.tvDay);
		while (column(tvYear) != year)
			swipe(tvYear, column(tvYear) < year ? 1 : -1);
		while (monthIndex(tvMonth) != month)
			swipe(tvMonth, monthIndex(tvMonth) < month ? 1 : -1);
		while (column(tvDay) != day)
			swipe(tvDay, column(tvDay) < day ? 1 : -1);
		picker.findViewById(R.id.done).performClick();
		idle();
	}

	/** Sets the three dates and the parents' start dates as the settings page derives them. */
	protected static void setDates(String mother, String father, String child) {
		settingsFragment.m_bd = statData.getDate(mother);
		settingsFragment.f_bd = statData.getDate(father);
		settingsFragment.ch_init = statData.getDate(child);
		settingsFragment.m_init = settingsFragment.getInitiation(statData.girl);
		settingsFragment.f_init = settingsFragment.getInitiation(statData.boy);
	}

	/** Enters the mother's, the father's and the child's dates ("d/m/y") in that order. */
	protected void enterDates(String mother, String father, String child) {
		pickDate(settingsFragment.motherBD, mother);
		pickDate(settingsFragment.fatherBD, father);
		pickDate(settingsFragment.childBD, child);
	}

	protected void pickDate(TextView field, String date) {
		String[] dmy = date.split("/");
		pickDate(field, Integer.parseInt(dmy[0]), Integer.parseInt(dmy[1]), Integer.parseInt(dmy[2]));
	}

	/** The title of the dialog shown last (dialogs.dialogGrypto puts it in R.id.title). */
	protected static String latestDialogTitle() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title)).getText().toString();
	}

	/** The value a picker column shows in its middle line. */
	protected static int column(TextView tv) {
		return Integer.parseInt(tv.getText().toString().split("\n")[1]);
	}

	protected int monthIndex(TextView tv) {
		String name = tv.getText().toString().split("\n")[1];
		for (int m = 1; m <= 12; m++)
			if (activity.getString(R.string.jan + m - 1).equals(name))
				return m;
		throw new AssertionError(name);
	}
}
