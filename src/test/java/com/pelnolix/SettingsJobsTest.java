/*
 * Runs the settings screen through Robolectric: the custom date picker opened by each date field,
 * birth versus conception mode for the child date, the Rh toggles, the clear button, and the
 * calculate button with its age warnings and tab changes. AppTest helpers such as pickDate, swipe,
 * column and latestDialogTitle provide the input. Assertions then read both the field text and the
 * matching static day numbers in settingsFragment.
 */
package com.pelnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsJobsTest extends AppTest {

	@Test
	public void datePickerSwipesAndDoneWriteTheDate() {
		start();
		pickDate(settingsFragment.motherBD, 12, 5, 1990);
		assertEquals("12/5/1990", settingsFragment.motherBD.getText().toString());
		assertEquals(statData.getDate("12/5/1990"), settingsFragment.m_bd, 0);
		// After a valid date, no view with id 12 remains in the parents layout.
		assertNull(settingsFragment.layoutParents.findViewById(12));

		pickDate(settingsFragment.motherBD, 31, 1, 1990);
		settingsFragment.motherBD.performClick();
		TextView tvDay = (TextView) datePickerFragment.mainView.findViewById(R.id.tvDay);
		tap(tvDay);
		// The tap must leave the day column at 31 without moving it.
		assertEquals(31, column(tvDay));
		// A one-step month swipe from 31 January gives 28 February 1990, because the day is
		// clamped to the last day of the new month.
		swipe(datePickerFragment.mainView.findViewById(R.id.tvMonth), 1);
		datePickerFragment.mainView.findViewById(R.id.done).performClick();
		assertEquals("28/2/1990", settingsFragment.motherBD.getText().toString());
		assertEquals(statData.getDate("28/2/1990"), settingsFragment.m_bd, 0);
	}

	/** A tap on a picker column: down and up at one place, with no move. */
	private static void tap(View view) {
		// Both events use the point (10, 500) and the up follows 10 ms after the down, so the
		// picker sees no drag.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 500, 0));
	}

	@Test
	public void datePickerStopsAtTheFieldsBound() {
		start();
		settingsFragment.motherBD.performClick();
		View picker = datePickerFragment.mainView;
		// Sixty swipes on each column carry the date far forward; done then writes whatever the
		// bound allowed.
		for (int i = 0; i < 60; i++) {
			swipe(picker.findViewById(R.id.tvYear), 1);
			swipe(picker.findViewById(R.id.tvMonth), 1);
			swipe(picker.findViewById(R.id.tvDay), 1);
		}
		picker.findViewById(R.id.done).performClick();
		// The mother's latest allowed birth date is the current date minus the minimum mother age.
		double bound = settingsFragment.currentDate - statData.minMotherAge;
		assertEquals(statData.getCorrectDate(bound), settingsFragment.motherBD.getText().toString());
	}

	@Test
	public void datePickerCancelKeepsTheOldDate() {
		start();
		pickDate(settingsFragment.fatherBD, 3, 11, 1987);
		settingsFragment.fatherBD.performClick();
		TextView tvYear = (TextView) datePickerFragment.mainView.findViewById(R.id.tvYear);
		// The swipe moves the year column from 1987 to 1988, yet cancel leaves both the text and
		// f_bd unchanged.
		swipe(tvYear, 1);
		assertEquals(1988, column(tvYear));
		datePickerFragment.mainView.findViewById(R.id.cancel).performClick();
		assertEquals("3/11/1987", settingsFragment.fatherBD.getText().toString());
		assertEquals(statData.getDate("3/11/1987"), settingsFragment.f_bd, 0);
	}

	private void enterParents() {
		pickDate(settingsFragment.motherBD, 12, 5, 1990);
		pickDate(settingsFragment.fatherBD, 3, 11, 1987);
	}

	@Test
	public void childDateInBirthModeDerivesConception() {
		start();
		enterParents();
		// In birth mode the picked date is the birth date and ch_init is set nine average months
		// earlier. Switching to conception mode then shows that derived date in the same field.
		activity.findViewById(R.id.birth_day).performClick();
		pickDate(settingsFragment.childBD, 20, 8, 2024);
		assertEquals(statData.getDate("20/8/2024"), settingsFragment.ch_bd, 0);
		assertEquals(settingsFragment.ch_bd - 9 * statData.monthLong, settingsFragment.ch_init, 1e-9);
		assertEquals("20/8/2024", settingsFragment.childBD.getText().toString());
		activity.findViewById(R.id.conception).performClick();
		assertEquals(statData.getCorrectDate(settingsFragment.ch_init), settingsFragment.childBD.getText().toString());
	}

	@Test
	public void rhFactorsToggleAndBothNegativeShowChildNegative() {
		start();
		TextView motherRH = (TextView) activity.findViewById(R.id.motherRH);
		TextView childRH = (TextView) activity.findViewById(R.id.childRH);
		// A negative mother alone keeps the child's Rh hidden. Only both parents negative shows it
		// as negative, and setting the mother back to positive hides it again.
		motherRH.performClick();
		assertEquals("Rh - ", motherRH.getText().toString());
		assertEquals(View.GONE, childRH.getVisibility());
		activity.findViewById(R.id.fatherRH).performClick();
		assertEquals(View.VISIBLE, childRH.getVisibility());
		assertEquals("Rh - ", childRH.getText().toString());
		motherRH.performClick();
		assertEquals("Rh + ", motherRH.getText().toString());
		assertEquals(View.GONE, childRH.getVisibility());
	}

	@Test
	public void clearWipesDatesFlagsAndResults() {
		start();
		enterParents();
		pickDate(settingsFragment.childBD, 20, 8, 2024);
		activity.findViewById(R.id.motherRH).performClick();
		// Clear empties the fields, zeroes the day numbers, sets motherRh back to positive and
		// disables calculate.
		activity.findViewById(R.id.clear).performClick();
		assertEquals("", settingsFragment.motherBD.getText().toString());
		assertEquals("", settingsFragment.childBD.getText().toString());
		assertEquals(0, settingsFragment.m_bd + settingsFragment.f_bd + settingsFragment.ch_init, 0);
		assertTrue(settingsFragment.motherRh);
		assertFalse(activity.findViewById(R.id.calcul).isEnabled());
	}

	@Test
	public void calculateOpensTheCalculationTab() {
		start();
		enterParents();
		// Calculate stays disabled until the child date is set as well.
		assertFalse(activity.findViewById(R.id.calcul).isEnabled());
		pickDate(settingsFragment.childBD, 20, 8, 2024);
		assertTrue(activity.findViewById(R.id.calcul).isEnabled());
		activity.findViewById(R.id.calcul).performClick();
		idle();
		// A third tab is added and selected, and the pager moves to page 1.
		assertEquals(3, QuiVentur.actionBar.getTabCount());
		assertEquals(QuiVentur.calculTab, QuiVentur.actionBar.getSelectedTab());
		assertEquals(1, QuiVentur.tabsViewPager.getCurrentItem());
	}

	@Test
	public void calculateWithImpossibleAgeBlocks() {
		start();
		// A father born in 2010 blocks the calculation: the dialog title starts with impossibleAge
		// and no tab is added.
		pickDate(settingsFragment.childBD, 20, 8, 2024);
		pickDate(settingsFragment.fatherBD, 3, 11, 2010);
		pickDate(settingsFragment.motherBD, 12, 5, 1990);
		activity.findViewById(R.id.calcul).performClick();
		idle();
		assertTrue(latestDialogTitle().startsWith(activity.getString(R.string.impossibleAge)));
		assertEquals(2, QuiVentur.actionBar.getTabCount());
	}

	@Test
	public void calculateWarningCorrectClosesAndConfirmGoesOn() {
		start();
		// A father born in 2006 only raises the errorAge warning. The positive button closes it
		// with no new tab, and the negative button on a second try goes on to the calculation tab.
		enterDates("12/5/1990", "3/11/2006", "20/8/2024");
		activity.findViewById(R.id.calcul).performClick();
		idle();
		assertTrue(latestDialogTitle(), latestDialogTitle().startsWith(activity.getString(R.string.errorAge)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, QuiVentur.actionBar.getTabCount());
		activity.findViewById(R.id.calcul).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(QuiVentur.calculTab, QuiVentur.actionBar.getSelectedTab());
	}

	@Test
	public void chartTabWithoutDataBouncesBackWithHint() {
		start();
		pickDate(settingsFragment.motherBD, 12, 5, 1990);
		// With any_date mode on and only the mother's date entered, selecting the chart tab
		// returns to tab 0 and shows the noData dialog. It also adds a hint as the last child of
		// the parents layout, placed below the father's date field.
		QuiVentur.in_app_mode = QuiVentur.any_date;
		QuiVentur.checkPaidMode(activity);
		idle();
		QuiVentur.chartTab.select();
		idle();
		assertEquals(0, QuiVentur.actionBar.getSelectedNavigationIndex());
		assertEquals(activity.getString(R.string.noData), latestDialogTitle());
		View hint = settingsFragment.layoutParents.getChildAt(settingsFragment.layoutParents.getChildCount() - 1);
		assertEquals(R.id.fatherBD, ((android.widget.RelativeLayout.LayoutParams) hint.getLayoutParams())
				.getRules()[android.widget.RelativeLayout.BELOW]);
	}
}
