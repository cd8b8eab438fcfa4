/*
 * Robolectric tests of the calculation page. They enter dates through the swipe picker, tap
 * calculate, and poll the main looper until a worker thread has posted the result text into
 * calculFragment.frameLayout. futureDates searches dates relative to today whose own calculation
 * gives the wanted sex. The other tests use fixed dates and check the model switch, the details
 * pie, the "more" explanation, the yes/no follow-up dialogs and the purchase offer. Shared statics
 * in settingsFragment, calculFragment and statData are cleared by AppTest before each test, and
 * again by hand when a test starts the activity twice.
 */
package com.pelnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

public class CalculJobsTest extends AppTest {

	/** Enters the three dates on the settings page and taps calculate. */
	private void calculate(String mother, String father, String child) {
		// start() must come first: the date fields that enterDates uses are static views set up
		// with the activity.
		start();
		enterDates(mother, father, child);
		activity.findViewById(R.id.calcul).performClick();
		idle();
	}

	/** Calculates for a child born in the past, entered in birth-day mode. */
	private void calculatePastBirth() {
		start();
		pickDate(settingsFragment.motherBD, 12, 5, 1990);
		pickDate(settingsFragment.fatherBD, 3, 11, 1987);
		// birth_day switches the child field to birth-day mode before the child's date goes in, so
		// the result is phrased as a past birth.
		activity.findViewById(R.id.birth_day).performClick();
		pickDate(settingsFragment.childBD, 20, 5, 2025);
		activity.findViewById(R.id.calcul).performClick();
	}

	/**
	 * Dates ("d/m/y") for a child not yet born, as the picker allows them: a conception in the
	 * last eight months, a father of thirty-three and a mother of thirty and some months today.
	 * The first pair for which the calculation's own statData calls give the wanted sex and, when
	 * asked, a probability under the minimum with an explanation for "more". The statics it sets
	 * are cleared again.
	 */
	private String[] futureDates(int gender, boolean more) {
		Calendar now = Calendar.getInstance();
		// Builds today as a "d/m/y" string with the month made 1-based, then parses it into the
		// same day count statData uses for every date here.
		double today = statData.getDate(now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR));
		String father = statData.getCorrectDate(today - 33 * statData.yearLong);
		// The mother's date moves back one month per pass, up to 48. For each, the conception day
		// goes from 7 days ago back to about eight months ago; day = 7 gives a date one week
		// before today. The first match is returned.
		for (int months = 0; months < 48; months++) {
			String mother = statData.getCorrectDate(today - 30 * statData.yearLong - months * statData.monthLong);
			for (int day = 7; day < 8 * statData.monthLong; day++) {
				String child = statData.getCorrectDate(today - day);
				setDates(mother, father, child);
				// Makes the same two statData calls the calculation makes; they leave
				// calculFragment.probability and statData.strPresist set for the check on the next
				// line.
				int found = statData.getApproximationGender(settingsFragment.f_init, settingsFragment.m_init, settingsFragment.ch_init);
				found = statData.getResultWithProbability(RuntimeEnvironment.getApplication(), found, settingsFragment.ch_init, true);
				boolean explained = calculFragment.probability < statData.prsMinimum && !statData.strPresist.isEmpty();
				// Clears what setDates and these calls left in the statics before the real
				// calculation runs, whether or not this pair is returned.
				resetStatics();
				if (found == gender && (!more || explained))
					return new String[] { mother, father, child };
			}
		}
		throw new AssertionError("no such dates");
	}

	/** The result text once the worker thread has posted it. */
	private String awaitResult() throws Exception {
		// waitFor runs the main looper between polls, so the worker's posted result can arrive.
		waitFor(() -> null != resultView());
		return resultView().getText().toString();
	}

	/**
	 * Looks first for the view with id result. Otherwise it takes the first child whose class is
	 * exactly TextView; subclasses are skipped, and it returns null until something is posted.
	 */
	private TextView resultView() {
		FrameLayout frame = calculFragment.frameLayout;
		View card = frame.findViewById(R.id.result);
		if (card != null)
			return (TextView) card;
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i).getClass() == TextView.class)
				return (TextView) frame.getChildAt(i);
		return null;
	}

	@Test
	public void renewalResultForAFutureBirthIsAGirlOrABoy() throws Exception {
		String[] dates = futureDates(statData.girl, false);
		calculate(dates[0], dates[1], dates[2]);
		String girl = awaitResult();
		assertTrue(girl, girl.endsWith(activity.getString(R.string.a_girl)));
		assertTrue(girl, girl.contains(activity.getString(R.string.in) + " "));
		assertNotNull(calculFragment.frameLayout.findViewById(R.id.cardViewChild));

		// Ends the first activity before a second start(). resetStatics clears what the first run
		// left, because AppTest resets only before the test.
		controller.destroy();
		resetStatics();
		dates = futureDates(statData.boy, false);
		calculate(dates[0], dates[1], dates[2]);
		String boy = awaitResult();
		assertTrue(boy, boy.endsWith(activity.getString(R.string.a_boy)));
	}

	@Test
	public void japaneseTableRecomputesTheResult() throws Exception {
		// These fixed dates give a boy with the renewal model and a girl with the Japanese table.
		// Each switch, there and back, must recompute the result; the table sets mode_model to 1.
		calculate("1/2/1985", "20/7/1982", "10/12/2026");
		assertTrue(awaitResult().endsWith(activity.getString(R.string.a_boy)));
		activity.findViewById(R.id.japan_table).performClick();
		assertEquals(1, QuiVentur.mode_model);
		assertTrue(awaitResult().endsWith(activity.getString(R.string.a_girl)));
		activity.findViewById(R.id.renewal).performClick();
		assertTrue(awaitResult().endsWith(activity.getString(R.string.a_boy)));
	}

	@Test
	public void detailsShowThePieAndMoreShowsTheExplanation() throws Exception {
		String[] dates = futureDates(statData.boy, true);
		calculate(dates[0], dates[1], dates[2]);
		awaitResult();
		// details replaces the text with the pie report; its bitmap arrives from background work,
		// hence the wait.
		calculFragment.frameLayout.findViewById(R.id.details).performClick();
		ImageView pie = (ImageView) activity.findViewById(R.id.chartReport);
		waitFor(() -> pie.getDrawable() instanceof BitmapDrawable && null != ((BitmapDrawable) pie.getDrawable()).getBitmap());
		Bitmap bitmap = ((BitmapDrawable) pie.getDrawable()).getBitmap();
		// For a boy result, the sampled pixel of the pie must be exactly Color.BLUE.
		assertEquals(Color.BLUE, bitmap.getPixel((int) (bitmap.getWidth() / 1.9) + 5, bitmap.getHeight() / 3 + 5));
		// The report must start with the boy probability label, a line break, and the probability
		// rounded to 2 places.
		assertTrue(awaitResult().startsWith(activity.getString(R.string.boy_probability) + "\n" + statData.rounding(calculFragment.probability, 2)));

		// futureDates was asked for more, so the probability is below the minimum and an
		// explanation exists; More is therefore visible.
		View more = activity.findViewById(R.id.More);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The explanation is a view tagged "text" holding strPresist. Tapping it removes it and
		// brings More back.
		TextView explanation = (TextView) calculFragment.frameLayout.findViewWithTag("text");
		assertEquals(statData.strPresist, explanation.getText().toString());
		assertEquals(View.INVISIBLE, more.getVisibility());
		explanation.performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(null, calculFragment.frameLayout.findViewWithTag("text"));
	}

	@Test
	public void noOnAPastBirthAsksRhThenOffersImpactsThenApologises() throws Exception {
		calculatePastBirth();
		String result = awaitResult();
		assertTrue(result, result.endsWith(activity.getString(R.string.was_a_boy)) || result.endsWith(activity.getString(R.string.was_a_girl)));
		View buttons = activity.findViewById(R.id.button_layout);
		// After a past-birth result, the yes/no buttons in button_layout must be showing.
		assertEquals(View.VISIBLE, buttons.getVisibility());

		// The first "no" asks about Rh factors. Item 0 plus OK must mark the mother Rh negative on
		// the settings page and set bPresisRHFactors; the calculation then runs again and the
		// buttons return.
		activity.findViewById(R.id.no).performClick();
		idle();
		assertEquals(activity.getString(R.string.plus_RH), latestDialogTitle());
		AlertDialog rh = ShadowAlertDialog.getLatestAlertDialog();
		rh.getListView().performItemClick(rh.getListView().getChildAt(0), 0, 0);
		rh.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(settingsFragment.motherRh);
		assertEquals("Rh - ", ((TextView) activity.findViewById(R.id.motherRH)).getText().toString());
		assertTrue(settingsFragment.bPresisRHFactors);
		awaitResult();
		waitFor(() -> View.VISIBLE == buttons.getVisibility());

		// The second "no" offers outside impacts, and confirming leads to a billing list with one
		// entry. A third "no" ends with the free-mode apology.
		activity.findViewById(R.id.no).performClick();
		assertTrue(latestDialogTitle().startsWith(activity.getString(R.string.plus_outside_impacts)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(activity.getString(R.string.billing), latestDialogTitle());
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		assertEquals(View.VISIBLE, buttons.getVisibility());

		activity.findViewById(R.id.no).performClick();
		assertEquals(activity.getString(R.string.apologies_free), latestDialogTitle());
	}

	@Test
	public void yesHidesTheButtons() throws Exception {
		calculatePastBirth();
		awaitResult();
		activity.findViewById(R.id.yes).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.button_layout).getVisibility());
		// "yes" must hide the buttons and move dialogs.STAGE to 4.
		assertEquals(4, dialogs.STAGE);
	}

	@Test
	public void buyingAPackageFailsAndUnlocksNothing() {
		start();
		QuiVentur.infoTab.select();
		idle();
		View buy = activity.findViewById(R.id.inn_ap);
		assertEquals(View.VISIBLE, buy.getVisibility());
		buy.performClick();
		idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The buy button offers two packages, the impacts one first. Confirming must show
		// billing_purchase_filed, and the app must stay free with two tabs.
		assertEquals(2, offer.getListView().getCount());
		assertEquals(activity.getString(R.string.name_sku_impacts), offer.getListView().getAdapter().getItem(0));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.billing_purchase_filed), ((TextView) answer.findViewById(R.id.message)).getText().toString());
		assertEquals(QuiVentur.free, QuiVentur.in_app_mode);
		assertEquals(2, QuiVentur.actionBar.getTabCount());
	}
}
