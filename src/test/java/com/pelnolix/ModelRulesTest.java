/*
 * Tests the gender rules of statData and the code built on them: the approximation and its
 * probability, the cut for shifted conception dates, the Japanese month table, the paid-mode
 * check, chart series with their summaries and smoothing, and the clamping of the chart period.
 * Results come back through return values and also through shared static fields such as
 * calculFragment.probability, statData.strPresist and strResult. For that reason each assertion
 * reads those fields right after the call that sets them. parentsBefore places both parents a
 * chosen number of days into their cycles before a fixed child date.
 */
package com.pelnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

public class ModelRulesTest extends AppTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Parents whose start dates (birth plus minimum age) lie the given days before the child date. */
	private static double parentsBefore(int motherDays, int fatherDays) {
		// Birth dates and start dates are written together, so that m_init minus m_bd equals
		// minMotherAge and f_init minus f_bd equals minFatherAge; the child date is returned.
		double child = statData.getDate("20/8/2024");
		settingsFragment.m_bd = child - motherDays - statData.minMotherAge;
		settingsFragment.f_bd = child - fatherDays - statData.minFatherAge;
		settingsFragment.m_init = child - motherDays;
		settingsFragment.f_init = child - fatherDays;
		return child;
	}

	@Test
	public void approximationTakesTheYoungerBloodAndTheRhRule() {
		// A child date of 0 yields 0, meaning no result.
		assertEquals(0, statData.getApproximationGender(1, 1, 0));
		// The mother started 100 days before the child and the father 1000, so the more recent
		// start decides: a girl with at least 50 percent. Note that the father's date is passed
		// first.
		double child = parentsBefore(100, 1000);
		double mother = child - 100, father = child - 1000;
		assertEquals(statData.girl, statData.getApproximationGender(father, mother, child));
		float girlProbability = calculFragment.probability;
		assertTrue(girlProbability >= 50);
		// A negative mother Rh flips the gender to a boy but keeps the probability. The flag is
		// restored so the later steps are not affected.
		settingsFragment.motherRh = false;
		assertEquals(statData.boy, statData.getApproximationGender(father, mother, child));
		assertEquals(girlProbability, calculFragment.probability, 0);
		settingsFragment.motherRh = true;

		child = parentsBefore(1000, 100);
		assertEquals(statData.boy, statData.getApproximationGender(child - 100, child - 1000, child));
		// With the father 100 days in, the expected probability is 100 - 25 * (fatherSeasonLong -
		// 100) / fatherSeasonLong. This lies between 75 and 100 for any season longer than 100
		// days.
		assertEquals(100 - (statData.fatherSeasonLong - 100) * 25 / statData.fatherSeasonLong, calculFragment.probability, 0.001);

		// Equal 500-day offsets tie, giving gender 0 and exactly 50 percent.
		child = parentsBefore(500, 500);
		assertEquals(0, statData.getApproximationGender(child - 500, child - 500, child));
		assertEquals(50, calculFragment.probability, 0);
	}

	@Test
	public void shiftedConceptionDatesCutTheProbability() {
		setDates("12/5/1990", "3/11/1987", "10/6/2026");
		double child = statData.getDate("10/6/2026");
		int gender = statData.getApproximationGender(settingsFragment.f_init, settingsFragment.m_init, child);
		float base = calculFragment.probability;

		// With the precise-conception flag set, the shifted-date check changes nothing: the same
		// gender, the same probability and an empty strPresist.
		settingsFragment.bPresisChildConception = true;
		assertEquals(gender, statData.getResultWithProbability(context, gender, child, true));
		assertEquals(base, calculFragment.probability, 0);
		assertEquals("", statData.strPresist);

		// Without the flag, these dates lose 7 points of probability. strPresist opens with the
		// borderline text and mentions prematurity, and strResult is the article, the gender and a
		// trailing space.
		settingsFragment.bPresisChildConception = false;
		assertEquals(gender, statData.getResultWithProbability(context, gender, child, true));
		assertEquals(base - 7, calculFragment.probability, 0.001);
		assertTrue(statData.strPresist, statData.strPresist.startsWith(context.getString(R.string.borderline)));
		assertTrue(statData.strPresist, statData.strPresist.contains(context.getString(R.string.premature)));
		assertEquals(context.getString(R.string.a) + " " + context.getString(R.string.girl) + " ", statData.strResult);

		// A tie that is passed in keeps gender 0 and 50 percent, and strResult becomes the
		// resultsDifferent text.
		assertEquals(0, statData.getResultWithProbability(context, 0, parentsBefore(500, 500), true));
		assertEquals(50, calculFragment.probability, 0);
		assertEquals(context.getString(R.string.resultsDifferent) + " ", statData.strResult);
	}

	@Test
	public void japaneseTableLooksUpTheMonths() {
		// Dates of 1 for both parents and the child yield -1 rather than a gender.
		assertEquals(-1, statData.getJapanGender(context, 1, 1, 1, false));
		settingsFragment.m_bd = statData.getDate("15/5/1990");
		settingsFragment.f_bd = statData.getDate("15/11/1987");
		settingsFragment.bPresisChildConception = true;
		// mother May, father November: table value 5; row 5 marks June (index 5) with 1, a girl,
		// and September (index 8) with 0, a boy.
		assertEquals(statData.girl, statData.getJapanGender(context, settingsFragment.m_bd, settingsFragment.f_bd, statData.getDate("15/6/2026"), true));
		assertEquals(statData.boy, statData.getJapanGender(context, settingsFragment.m_bd, settingsFragment.f_bd, statData.getDate("15/9/2026"), true));

		// A mother born on the first of May, one day from April, makes strPresist start with the
		// borderline text and mention the mother.
		settingsFragment.m_bd = statData.getDate("1/5/1990");
		statData.getJapanGender(context, settingsFragment.m_bd, settingsFragment.f_bd, statData.getDate("15/9/2026"), true);
		assertTrue(statData.strPresist, statData.strPresist.startsWith(context.getString(R.string.borderline)));
		assertTrue(statData.strPresist, statData.strPresist.contains(context.getString(R.string.mother)));
	}

	@Test
	public void paidModesAreExactSums() {
		// The second argument passes when it equals the required mode or the sum outside_impacts +
		// any_date. The other paid mode or free is rejected, and free accepts free.
		int impacts = QuiVentur.outside_impacts, anyDate = QuiVentur.any_date;
		assertTrue(QuiVentur.isPaidModeValid(impacts, impacts));
		assertTrue(QuiVentur.isPaidModeValid(impacts, impacts + anyDate));
		assertFalse(QuiVentur.isPaidModeValid(impacts, anyDate));
		assertFalse(QuiVentur.isPaidModeValid(impacts, QuiVentur.free));
		assertTrue(QuiVentur.isPaidModeValid(anyDate, anyDate));
		assertTrue(QuiVentur.isPaidModeValid(anyDate, impacts + anyDate));
		assertFalse(QuiVentur.isPaidModeValid(anyDate, impacts));
		assertTrue(QuiVentur.isPaidModeValid(QuiVentur.free, QuiVentur.free));
	}

	@Test
	public void japaneseSeriesCountsStepsAndRestoresSettings() {
		settingsFragment.m_bd = statData.getDate("12/5/1990");
		settingsFragment.f_bd = statData.getDate("3/11/1987");
		double start = statData.getDate("1/1/2024");
		// 600 days over 300 points gives a 2-day step, and the build must leave
		// bPresisChildConception false afterwards.
		float[][] dia = chartFragment.getJapanDiagram(context, start, start + 600, 300, statData.boy);
		assertEquals(2, dia[0][1] - dia[0][0], 0);
		assertFalse(settingsFragment.bPresisChildConception);
		// A 150-day period still returns 300 slots but with a 1-day step. Only the first 150
		// entries are filled: slot 149 holds a gender and slot 150 stays 0.
		dia = chartFragment.getJapanDiagram(context, start, start + 150, 300, statData.boy);
		assertEquals(300, dia[0].length);
		assertEquals(1, dia[0][1] - dia[0][0], 0);
		assertTrue(0 < dia[2][149]);
		assertEquals(0, dia[2][150], 0);
		// The boy and girl shares from the same series add up to 100, within 1 point of rounding.
		assertEquals(100, chartFragment.getGlobalPrs(context, statData.boy, dia) + chartFragment.getGlobalPrs(context, statData.girl, dia), 1);
	}

	@Test
	public void globalShareDatesAndSmoothing() {
		// Synthetic series over 300 days: probability 60, except 90 on days 10 to 12 and 92 on day
		// 20. The first half is boys and the rest girls, so the boy share is 50.
		float[][] dia = new float[3][300];
		for (int i = 0; i < 300; i++) {
			dia[0][i] = (float) statData.getDate("1/1/2024") + i;
			dia[1][i] = (i >= 10 && i < 13) ? 90 : i == 20 ? 92 : 60;
			dia[2][i] = i < 150 ? statData.boy : statData.girl;
		}
		assertEquals(50, chartFragment.getGlobalPrs(context, statData.boy, dia));
		// With day 11 raised to 95, the consecutive high days 10 to 12 are reported as one range
		// with their lowest and highest values. Day 20 appears as a single date, and the
		// 60-percent days are not listed.
		dia[1][11] = 95;
		assertEquals(Arrays.asList(statData.getCorrectDate(dia[0][10]) + " - " + statData.getCorrectDate(dia[0][12]) + " (90-95%)",
				statData.getCorrectDate(dia[0][20]) + " (92%)"), statData.getDates(context, statData.boy, dia));

		// Each point gets weight 0.3 and the running value 0.7, truncated to int. The first point
		// is kept, and a girl at 20 counts as 80 for the boy: 0.3*80 + 0.7*80 = 80. The gender-0
		// point enters as 50, giving (int)(15 + 56) = 71, and is labelled boy.
		float[][] series = {{1, 2, 3}, {80, 20, 100}, {statData.boy, statData.girl, 0}};
		float[][] smooth = statData.smoothExp(series, statData.boy);
		assertEquals(80, smooth[1][0], 0);
		assertEquals((int) (0.3 * 80 + 0.7 * 80), smooth[1][1], 0);
		assertEquals((int) (0.3 * 50 + 0.7 * smooth[1][1]), smooth[1][2], 0);
		assertEquals(statData.boy, smooth[2][2], 0);
	}

	@Test
	public void periodStaysInsideTheParentsLimitsAndAtLeastTenDays() throws Exception {
		settingsFragment.m_bd = statData.getDate("12/5/1990");
		settingsFragment.f_bd = statData.getDate("3/11/1987");
		// The allowed period runs from the later of the two minimum-age dates to the earlier of
		// the two maximum-age dates.
		double minStart = Math.max(settingsFragment.m_bd + statData.minMotherAge, settingsFragment.f_bd + statData.minFatherAge);
		double maxFinish = Math.min(settingsFragment.m_bd + statData.maxMotherAge, settingsFragment.f_bd + statData.maxFatherAge);
		// checkingStartEnd is private, so it is called by reflection on a listener; it reads and
		// writes the static chartFragment.start and finish.
		Method check = chartFragment.OnImageTouchListener.class.getDeclaredMethod("checkingStartEnd");
		check.setAccessible(true);
		chartFragment.OnImageTouchListener listener = new chartFragment.OnImageTouchListener(context);

		// A period wider than the limits on both sides is cut back to them.
		chartFragment.start = minStart - 100;
		chartFragment.finish = maxFinish + 100;
		check.invoke(listener);
		assertEquals(minStart, chartFragment.start, 0);
		assertEquals(maxFinish, chartFragment.finish, 0);

		// A 3-day period is widened to 10 days by moving the start back.
		chartFragment.start = minStart + 500;
		chartFragment.finish = minStart + 503;
		check.invoke(listener);
		assertEquals(chartFragment.finish - 10, chartFragment.start, 0);

		// A start before the limit is moved to the limit, and the finish is then set 10 days after
		// it.
		chartFragment.start = minStart - 5;
		chartFragment.finish = minStart + 2;
		check.invoke(listener);
		assertEquals(minStart, chartFragment.start, 0);
		assertEquals(minStart + 10, chartFragment.finish, 0);
	}
}
