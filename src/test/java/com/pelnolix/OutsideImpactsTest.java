/*
 * Drives the mother's outside-impacts dialog through the UI. Its button is hidden until the
 * outside_impacts paid mode is applied. A list item and the prematurity seek bar are then filled
 * in. The positive button stores the date and weeks in settingsFragment and recomputes m_init,
 * while the negative button clears them.
 */
package com.pelnolix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OutsideImpactsTest extends AppTest {

	/**
	 * Clicks the mother's impacts button, runs the main looper and returns the dialog that opened.
	 */
	private AlertDialog openImpacts() {
		activity.findViewById(R.id.motherExt).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void impactsAreDatedAndRecomputeTheMotherInitiation() {
		start();
		enterDates("12/5/1990", "3/11/1987", "20/8/2024");
		assertEquals(View.GONE, activity.findViewById(R.id.motherExt).getVisibility());

		QuiVentur.in_app_mode = QuiVentur.outside_impacts;
		QuiVentur.checkPaidMode(activity);
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.motherExt).getVisibility());

		AlertDialog dialog = openImpacts();
		ListView list = dialog.getListView();
		assertEquals(4, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The picker receives 7 March 2015, and the first list row then shows the item name
		// followed by that date in brackets.
		setPicker(7, 3, 2015);
		assertEquals(activity.getString(R.string.surgical_operation) + " (7/3/2015)",
				((TextView) list.getChildAt(0)).getText().toString());

		dialog.findViewById(R.id.prematurity).performClick();
		SeekBar weeks = findSeekBar((android.view.ViewGroup) dialog.getWindow().getDecorView());
		// setProgress does not call onStopTrackingTouch, so the test calls it through the shadow.
		// Progress 2 ends up as -5 weeks once the positive button is pressed.
		weeks.setProgress(2);
		shadowOf(weeks).getOnSeekBarChangeListener().onStopTrackingTouch(weeks);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		double surgery = statData.getDate("7/3/2015");
		assertEquals(surgery, settingsFragment.checkedMotherHelthItems[0], 0);
		assertEquals(-5, settingsFragment.addMotherMaturityInWeeks);
		// The surgery date takes priority over the week shift, so m_init equals the surgery date.
		assertEquals(surgery, settingsFragment.m_init, 0);

		// The negative button clears both the item date and the weeks, and m_init goes back to
		// birth plus the minimum mother age.
		openImpacts().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, settingsFragment.checkedMotherHelthItems[0], 0);
		assertEquals(0, settingsFragment.addMotherMaturityInWeeks);
		assertEquals(settingsFragment.m_bd + statData.minMotherAge, settingsFragment.m_init, 0);
	}

	/**
	 * Depth-first search of the view tree for the first SeekBar; returns null when there is none.
	 */
	private static SeekBar findSeekBar(android.view.ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof SeekBar)
				return (SeekBar) child;
			if (child instanceof android.view.ViewGroup) {
				SeekBar found = findSeekBar((android.view.ViewGroup) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
