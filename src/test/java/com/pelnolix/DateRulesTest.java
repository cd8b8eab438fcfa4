/*
 * Exercises the date helpers of statData, the bounded stepping of datePickerFragment, the age and
 * date checks of alertKeyboard, and settingsFragment.getInitiation. Dates are day/month/year
 * strings without leading zeros. getDate turns them into day numbers and getCorrectDate turns them
 * back. The tests write shared static fields on settingsFragment and datePickerFragment directly,
 * so the picker test resets its bounds to -1 before it ends.
 */
package com.pelnolix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class DateRulesTest extends AppTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void datesRoundTripOverMonthEndsDecemberAndLeapYears() {
		// The list covers month ends, February in leap and common years, December, and the years
		// 1999 and 2000. Each date must come back unchanged after a round trip from text to number
		// to text.
		String[] dates = {"1/1/2020", "31/1/2020", "29/2/2020", "28/2/2021", "1/3/2021", "30/4/2019",
				"31/5/2019", "15/12/2020", "31/12/2020", "30/11/1999", "29/2/2000", "31/8/2024"};
		for (String date : dates)
			assertEquals(date, statData.getCorrectDate(statData.getDate(date)));
		// Pins the day number of one date so the scale of getDate cannot drift; the value is
		// fractional, not a whole day count.
		assertEquals(737911.3125, statData.getDate("15/3/2020"), 1e-9);
		// Month 13, day 32 and a year with no separators each give 0 rather than an exception.
		assertEquals(0, statData.getMonth("5/13/2020"), 0);
		assertEquals(0, statData.getDay("32/1/2020"), 0);
		assertEquals(0, statData.getDate("2020"), 0);
		// Century rule: 2000 is leap and 1900 is not, and a two-digit year such as 96 is also
		// accepted.
		assertTrue(statData.isLeapYear("2000"));
		assertTrue(!statData.isLeapYear("1900"));
		assertTrue(statData.isLeapYear("96"));
		assertEquals(29, statData.getNumberOfDaysInMonth(2024, 2));
		assertEquals(30, statData.getNumberOfDaysInMonth(2023, 11));
	}

	@Test
	public void congratulationsNamesTheBirthMonthAndYear() {
		// With the current date fixed in December 2026 and no birth date, Congratulations is
		// expected to give only the month name and year.
		settingsFragment.currentDate = statData.getDate("17/12/2026");
		settingsFragment.ch_bd = 0;
		assertEquals("in December 2020", statData.Congratulations(context, statData.getDate("15/12/2020")));
		assertEquals("in January 2020", statData.Congratulations(context, statData.getDate("31/1/2020")));
		assertEquals("in March 2021", statData.Congratulations(context, statData.getDate("1/3/2021")));
	}

	/**
	 * Writes the private static start and finish fields of datePickerFragment by reflection; the
	 * tests use -1 to mean no bound.
	 */
	private static void setBounds(double start, double finish) throws Exception {
		for (String name : new String[]{"start", "finish"}) {
			Field field = datePickerFragment.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, "start".equals(name) ? start : finish);
		}
	}

	@Test
	public void pickerStepsOverMonthAndYearEdgesWithinBounds() throws Exception {
		// Months are zero-based, so stepping back from 1 January gives 31 December of the year
		// before, and the day before 1 March 2020 (month 2) is 29 February.
		setBounds(-1, -1);
		assertArrayEquals(new int[]{31, 11, 2019}, datePickerFragment.getPrevDate(2020, 0, 1));
		assertArrayEquals(new int[]{29, 1, 2020}, datePickerFragment.getPrevDate(2020, 2, 1));
		assertArrayEquals(new int[]{1, 0, 2021}, datePickerFragment.getNextDate(2020, 11, 31));
		assertArrayEquals(new int[]{1, 2, 2021}, datePickerFragment.getNextDate(2021, 1, 28));
		assertArrayEquals(new int[]{30, 3, 2021}, datePickerFragment.getPrevDate(2021, 3, 31));

		// With bounds of 10 to 15 June 2000, a step past either end is clamped to the bound and a
		// step from the bound itself stays there. Inside the bounds, 11 June steps to 12 June.
		setBounds(statData.getDate("10/6/2000"), statData.getDate("15/6/2000"));
		assertArrayEquals(new int[]{15, 5, 2000}, datePickerFragment.getNextDate(2000, 5, 20));
		assertArrayEquals(new int[]{15, 5, 2000}, datePickerFragment.getNextDate(2000, 5, 15));
		assertArrayEquals(new int[]{10, 5, 2000}, datePickerFragment.getPrevDate(2000, 5, 5));
		assertArrayEquals(new int[]{12, 5, 2000}, datePickerFragment.getNextDate(2000, 5, 11));
		// Clears the static bounds so later tests see no limits.
		setBounds(-1, -1);
	}

	@Test
	public void ageChecks() {
		setDates("12/5/1990", "3/11/1987", "20/8/2024");
		assertNull(alertKeyboard.checkAge(context, settingsFragment.ch_init));
		assertNull(alertKeyboard.getDisparityInDates(context));

		// The messages name the parent and the computed age: 13 for a father born in 2010 is
		// impossible, while 16 for a father born in 2007 or a mother born in 2008 is only unusual.
		setDates("12/5/1990", "3/11/2010", "20/8/2024");
		assertEquals("Impossible age of parent, Father 13?", alertKeyboard.checkAge(context, settingsFragment.ch_init));
		setDates("12/5/1990", "3/11/2007", "20/8/2024");
		assertEquals("Unusual age of parent, Father 16?", alertKeyboard.checkAge(context, settingsFragment.ch_init));
		setDates("12/5/2008", "3/11/1987", "20/8/2024");
		assertEquals("Unusual age of parent, Mother 16?", alertKeyboard.checkAge(context, settingsFragment.ch_init));

		// getDisparityInDates reports the age at the child's date: 74 for a mother born in 1950
		// with a child in 2024, and 80 for a father born in 1930 with a child in 2011.
		setDates("12/5/1950", "3/11/1987", "20/8/2024");
		assertEquals("Impossible age of parent, mother's age 74?", alertKeyboard.getDisparityInDates(context));
		setDates("12/5/1990", "3/11/1930", "1/1/2011");
		assertEquals("Impossible age of parent, father's age 80?", alertKeyboard.getDisparityInDates(context));
		setDates("12/5/1960", "3/11/2010", "1/1/2030");
		assertTrue(alertKeyboard.getDisparityInDates(context).endsWith("Unusual age of parents"));

		setDates("12/5/1990", "3/11/1987", "20/8/2024");
		// A mother start date after the child date gives the errorHemorrhage_c text followed by
		// the child date. A father start date before his own birth gives errorHemorrhage_b
		// followed by his birth date.
		settingsFragment.m_init = statData.getDate("1/1/2025");
		assertEquals(context.getString(R.string.errorHemorrhage_c) + " 20/8/2024", alertKeyboard.getDisparityInDates(context));
		settingsFragment.f_init = statData.getDate("1/1/1980");
		settingsFragment.m_init = statData.getDate("1/1/2010");
		assertEquals(context.getString(R.string.errorHemorrhage_b) + " 3/11/1987", alertKeyboard.getDisparityInDates(context));

		setDates("12/5/1990", "3/11/1987", "20/8/2024");
		// With no conception date, the disparity check returns null.
		settingsFragment.ch_init = 0;
		assertNull(alertKeyboard.getDisparityInDates(context));
	}

	@Test
	public void initiationFollowsMaturityWeeksAndHealthDates() {
		setDates("12/5/1990", "3/11/1987", "20/8/2024");
		// For a girl the start is the mother's birth plus the minimum mother age. Each maturity
		// week moves it seven days earlier, so 3 weeks give -21 and -2 weeks give +14.
		double motherBase = settingsFragment.m_bd + statData.minMotherAge;
		assertEquals(motherBase, settingsFragment.getInitiation(statData.girl), 0);
		settingsFragment.addMotherMaturityInWeeks = 3;
		assertEquals(motherBase - 21, settingsFragment.getInitiation(statData.girl), 0);
		settingsFragment.addMotherMaturityInWeeks = -2;
		assertEquals(motherBase + 14, settingsFragment.getInitiation(statData.girl), 0);

		double surgery = statData.getDate("7/3/2015");
		// With nonzero health dates in 2015 and 2025, the 2015 date is returned instead of the
		// weeks-based start and is also stored in m_ext.
		settingsFragment.checkedMotherHelthItems = new double[]{0, surgery, statData.getDate("1/1/2025"), 0};
		assertEquals(surgery, settingsFragment.getInitiation(statData.girl), 0);
		assertEquals(surgery, settingsFragment.m_ext, 0);

		// The father's 1995 health date is recorded in f_ext while his start stays at birth plus
		// the minimum age; gender 0 yields 0.
		settingsFragment.checkedFatherHelthItems = new double[]{statData.getDate("1/1/1995"), 0};
		assertEquals(settingsFragment.f_bd + statData.minFatherAge, settingsFragment.getInitiation(statData.boy), 0);
		assertEquals(statData.getDate("1/1/1995"), settingsFragment.f_ext, 0);
		assertEquals(0, settingsFragment.getInitiation(0), 0);
	}
}
