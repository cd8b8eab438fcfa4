package com.pelnolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChartRulesTest extends AppTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static void parents(String mother, String father) {
		settingsFragment.m_bd = statData.getDate(mother);
		settingsFragment.f_bd = statData.getDate(father);
		settingsFragment.m_init = settingsFragment.getInitiation(statData.girl);
		settingsFragment.f_init = settingsFragment.getInitiation(statData.boy);
	}

	@Test
	public void renewalSeriesAgreesWithTheCalculationAtEachDate() {
		parents("12/5/1990", "3/11/1987");
		settingsFragment.bPresisChildConception = true;
		double start = statData.getDate("1/1/2024");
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
		assertTrue(settingsFragment.bPresisChildConception);
		assertEquals(settingsFragment.getInitiation(statData.girl), settingsFragment.m_init, 0);
	}
}
