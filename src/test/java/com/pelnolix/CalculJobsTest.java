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
import org.robolectric.shadows.ShadowAlertDialog;

public class CalculJobsTest extends AppTest {

	/** Enters the three dates on the settings page and taps calculate. */
	private void calculate(String mother, String father, String child) {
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
		activity.findViewById(R.id.birth_day).performClick();
		pickDate(settingsFragment.childBD, 20, 5, 2025);
		activity.findViewById(R.id.calcul).performClick();
	}

	/** The result text once the worker thread has posted it. */
	private String awaitResult() throws Exception {
		waitFor(() -> null != resultView());
		return resultView().getText().toString();
	}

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
		calculate("12/5/1990", "3/11/1987", "10/12/2026");
		String girl = awaitResult();
		assertTrue(girl, girl.endsWith(activity.getString(R.string.a_girl)));
		assertTrue(girl, girl.contains(activity.getString(R.string.in) + " "));
		assertNotNull(calculFragment.frameLayout.findViewById(R.id.cardViewChild));

		controller.destroy();
		resetStatics();
		calculate("1/2/1985", "20/7/1982", "10/12/2026");
		String boy = awaitResult();
		assertTrue(boy, boy.endsWith(activity.getString(R.string.a_boy)));
	}

	@Test
	public void japaneseTableRecomputesTheResult() throws Exception {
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
		calculate("1/2/1985", "20/7/1982", "19/9/2026");
		awaitResult();
		calculFragment.frameLayout.findViewById(R.id.details).performClick();
		ImageView pie = (ImageView) activity.findViewById(R.id.chartReport);
		waitFor(() -> pie.getDrawable() instanceof BitmapDrawable && null != ((BitmapDrawable) pie.getDrawable()).getBitmap());
		Bitmap bitmap = ((BitmapDrawable) pie.getDrawable()).getBitmap();
		assertEquals(Color.BLUE, bitmap.getPixel((int) (bitmap.getWidth() / 1.9) + 5, bitmap.getHeight() / 3 + 5));
		assertTrue(awaitResult().startsWith(activity.getString(R.string.boy_probability) + "\n" + statData.rounding(calculFragment.probability, 2)));

		View more = activity.findViewById(R.id.More);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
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
		assertEquals(View.VISIBLE, buttons.getVisibility());

		activity.findViewById(R.id.no).performClick();
		idle();
		assertEquals(activity.getString(R.string.plus_RH), latestDialogTitle());
		AlertDialog rh = ShadowAlertDialog.getLatestAlertDialog();
		rh.getListView().performItemClick(rh.getListView().getChildAt(0), 0, 0);
		rh.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(settingsFragment.motherRh);
		assertTrue(settingsFragment.bPresisRHFactors);
		awaitResult();
		waitFor(() -> View.VISIBLE == buttons.getVisibility());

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
