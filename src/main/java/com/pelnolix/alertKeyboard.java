/*
 * Static helpers that check a parent/child date setup held in settingsFragment's static fields
 * against statData limits. They build localized error text, and for each problem found they pass
 * the related birth-date field and layout to dialogs.activeHint. Dates, ages and statData.yearLong
 * share one time unit, and a value of 0 or less means "not set". The class also converts a string
 * list to an array and builds a fade-in/fade-out animation.
 */
package com.pelnolix;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

public class alertKeyboard {
	public static int iDay = 0;
	public static int iMonth = 1;
	public static int iYear = 2;
	public static int iDate = 4;
	public static int iPrs = 5;
	public static int iMode = -1;

	@Override
	protected void finalize() throws Throwable
	{
		System.gc();
	    super.finalize();
	}

	/**
	 * Returns null, not an empty array, for a null or empty list, so callers must check for null.
	 * For example, ["a","b"] gives a two-element array in the same order.
	 */
	public static String[] cases(ArrayList<String> array) {
		String[] s = null;
		if (array != null) {
			if (!array.isEmpty()) {
				s = new String[array.size()];
				for (int i = 0; i < array.size(); i++) {
					s[i] = array.get(i);
				}
			}
		}
		return s;
	}

	/**
	 * Returns null when both parents are at least 18 years old at timeExam. The father is checked
	 * first, and the mother only when the father passes, so at most one parent is reported. Below
	 * statData's minimum age the message uses impossibleAge, and otherwise errorAge. The age shown
	 * is truncated to whole years, so 16.9 years prints as "16?".
	 */
	public static String checkAge(Context context, double timeExam) {
		String strError = null;
		if (18 * statData.yearLong > timeExam - settingsFragment.f_bd) {
			if (statData.minFatherAge > timeExam - settingsFragment.f_bd) {
				strError = context.getString(R.string.impossibleAge) + " ";
			} else {
				strError = context.getString(R.string.errorAge) + " ";
			}
			strError += context.getString(R.string.of) + " "
					+ context.getString(R.string.parent);
			strError += ", " + context.getString(R.string.father) + " "
					+ (int) ((timeExam - settingsFragment.f_bd) / statData.yearLong) + "?";
		} else if (18 * statData.yearLong > timeExam - settingsFragment.m_bd) {
			if (statData.minMotherAge > timeExam - settingsFragment.m_bd) {
				strError = context.getString(R.string.impossibleAge) + " ";
			} else {
				strError = context.getString(R.string.errorAge) + " ";
			}
			strError += context.getString(R.string.of) + " "
					+ context.getString(R.string.parent);
			strError += ", " + context.getString(R.string.mother) + " "
					+ (int) ((timeExam - settingsFragment.m_bd) / statData.yearLong) + "?";
		}
		return strError;
	}

	/**
	 * Collects every detected date conflict into one string, one per line, or returns null if
	 * there is none. Each check is guarded by 0 < checks, so unset dates (0) skip it.
	 */
	public static String getDisparityInDates(Context context) {
		String strError = null;

		// The father's age at the child's date is checked against [minFatherAge, maxFatherAge].
		// The mother's age is checked only in the else branch, so it is reported only when the
		// father's age is fine.
		if (0 < settingsFragment.ch_init) {
			if (0 < settingsFragment.f_bd
					&& (settingsFragment.ch_init - settingsFragment.f_bd < statData.minFatherAge || settingsFragment.ch_init
							- settingsFragment.f_bd > statData.maxFatherAge)) {
				strError = context.getString(R.string.impossibleAge) + " "
						+ context.getString(R.string.of) + " "
						+ context.getString(R.string.parent);
				strError += ", " + context.getString(R.string.fatherAge) + " "
						+ (int) ((settingsFragment.ch_init - settingsFragment.f_bd) / statData.yearLong) + "?";
				if(settingsFragment.fatherBD != null){
					dialogs.activeHint(context, settingsFragment.fatherBD, settingsFragment.layoutParents);
				}
			} else {
				if (0 < settingsFragment.m_bd
						&& (settingsFragment.ch_init - settingsFragment.m_bd < statData.minMotherAge || settingsFragment.ch_init
								- settingsFragment.m_bd > statData.maxMotherAge)) {
					strError = context.getString(R.string.impossibleAge) + " "
							+ context.getString(R.string.of) + " "
							+ context.getString(R.string.parent);
					strError += ", " + context.getString(R.string.motherAge)
							+ " "
							+ (int) ((settingsFragment.ch_init - settingsFragment.m_bd) / statData.yearLong)
							+ "?";
					if(settingsFragment.motherBD != null){
						dialogs.activeHint(context, settingsFragment.motherBD, settingsFragment.layoutParents);
					}
				}
			}
		}
		// If the father is born more than maxMotherAge − minFatherAge after the mother, no child
		// date can fit both limits. The child would need c ≥ f + minFather and c ≤ m + maxMother,
		// which requires f − m ≤ maxMother − minFather. The else branch applies the mirrored bound
		// when the mother is younger. Both branches hint at the mother's field.
		if (0 < settingsFragment.m_bd && 0 < settingsFragment.f_bd) {
			if (settingsFragment.f_bd > settingsFragment.m_bd
					&& settingsFragment.f_bd - settingsFragment.m_bd > statData.maxMotherAge
							- statData.minFatherAge) {
				if(strError != null){
					strError += "\n";
				} else {
					strError = "";
				}
				strError += context.getString(R.string.errorAge) + " "
						+ context.getString(R.string.of) + " "
						+ context.getString(R.string.parents);
				if(settingsFragment.motherBD != null){
					dialogs.activeHint(context, settingsFragment.motherBD, settingsFragment.layoutParents);
				}
			} else {
				if (settingsFragment.f_bd < settingsFragment.m_bd
						&& settingsFragment.m_bd - settingsFragment.f_bd > statData.maxFatherAge
								- statData.minMotherAge) {
					if(strError != null){
						strError += "\n";
					} else {
						strError = "";
					}
					strError += context.getString(R.string.errorAge) + " "
							+ context.getString(R.string.of) + " "
							+ context.getString(R.string.parents);
					if(settingsFragment.motherBD != null){
						dialogs.activeHint(context, settingsFragment.motherBD, settingsFragment.layoutParents);
					}
				}
			}
		}
		// A parent's init date earlier than their own birth date is reported with the birth date.
		// An init date later than the child's init date is reported with the child's date and
		// hints at the child's field. The father's checks below repeat this pair.
		if (0 < settingsFragment.m_init && settingsFragment.m_init < settingsFragment.m_bd) {
			if(strError != null){
				strError += "\n";
			} else {
				strError = "";
			}
			strError += context.getString(R.string.errorHemorrhage_b) + " "
					+ statData.getCorrectDate(settingsFragment.m_bd);
			if(settingsFragment.motherBD != null){
				dialogs.activeHint(context, settingsFragment.motherBD, settingsFragment.layoutParents);
			}
		}
		if (0 < settingsFragment.m_init && 0 < settingsFragment.ch_init && settingsFragment.m_init > settingsFragment.ch_init) {
			if(strError != null){
				strError += "\n";
			} else {
				strError = "";
			}
			strError += context.getString(R.string.errorHemorrhage_c) + " "
					+ statData.getCorrectDate(settingsFragment.ch_init);
			if(settingsFragment.childBD != null){
				dialogs.activeHint(context, settingsFragment.childBD, settingsFragment.layoutChild);
			}
		}
		if (0 < settingsFragment.f_init && settingsFragment.f_init < settingsFragment.f_bd) {
			if(strError != null){
				strError += "\n";
			} else {
				strError = "";
			}
			strError += context.getString(R.string.errorHemorrhage_b) + " "
					+ statData.getCorrectDate(settingsFragment.f_bd);
			if(settingsFragment.fatherBD != null){
				dialogs.activeHint(context, settingsFragment.fatherBD, settingsFragment.layoutParents);
			}
		}
		if (0 < settingsFragment.f_init && 0 < settingsFragment.ch_init && settingsFragment.f_init > settingsFragment.ch_init) {
			if(strError != null){
				strError += "\n";
			} else {
				strError = "";
			}
			strError += context.getString(R.string.errorHemorrhage_c) + " "
					+ statData.getCorrectDate(settingsFragment.ch_init);
			if(settingsFragment.childBD != null){
				dialogs.activeHint(context, settingsFragment.childBD, settingsFragment.layoutChild);
			}
		}
		return strError;
	}

	/**
	 * The set runs for 1000 ms. The alpha rises 0→1 over the first 500 ms, then the second
	 * animation, offset by 500 ms, brings it back to 0. AnimationSet(false) lets each child keep
	 * its own interpolator: decelerating in, accelerating out.
	 */
	public static Animation fadeAnimation(){
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(500);
        fadeOut.setDuration(500);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        return animation;
	}
}
