package com.pelnolix;

import android.content.Context;

/**
 * The renewal model's chart. It is drawn as diagram_japan draws its chart, with the series of
 * chartFragment.getDiagram and the child-date marker from the renewal model.
 */
public class diagram extends diagram_japan {

	public diagram(Context context, double start, double finish) {
		super(context, start, finish);
	}

	@Override
	protected float[][] getSeries(int count, int gender) {
		return chartFragment.getDiagram(contextDia, start, finish, count, gender);
	}

	@Override
	protected int getMarkerGender() {
		int gender = statData.getApproximationGender(settingsFragment.f_init, settingsFragment.m_init, settingsFragment.ch_init);
		return statData.getResultWithProbability(contextDia, gender, settingsFragment.ch_init, false);
	}
}
