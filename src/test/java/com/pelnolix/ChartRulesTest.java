/*
 * Checks that the chart series from chartFragment.getDiagram matches, at sampled points, the
 * single-date result of getApproximationGender followed by getResultWithProbability.
 */
package com.pelnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChartRulesTest extends AppTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void renewalSeriesAgreesWithTheCalculationAtEachDate() {
		setDates("12/5/1990", "3/11/1987", "20/8/2024");
		settingsFragment.bPresisChildConception = true;
		double start = statData.getDate("1/1/2024");
		// Asking for 300 points over 600 days gives a 2-day step in row 0, with probabilities in
		// row 1 and genders in row 2.
		float[][] dia = chartFragment.getDiagram(context, start, start + 600, 300, statData.boy);
		assertEquals(300, dia[0].length);
		assertEquals(2, dia[0][1] - dia[0][0], 0);
		for (int i = 0; i < 300; i += 7) {
			double date = start + 2 * i;
			int gender = statData.getApproximationGender(settingsFragment.f_init, settingsFragment.m_init, date);
			gender = statData.getResultWithProbability(context, gender, date, false);
			assertEquals("point " + i, gender, dia[2][i], 0);
			assertEquals("point " + i, calculFragment.probability, dia[1][i], 0.001);
		}
		// Building the series must leave the conception flag and the mother's start date as they
		// were.
		assertTrue(settingsFragment.bPresisChildConception);
		assertEquals(settingsFragment.getInitiation(statData.girl), settingsFragment.m_init, 0);
	}
}
