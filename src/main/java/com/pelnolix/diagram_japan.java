/*
 * Draws a chart of two probability series, one per gender, over the date range start..finish. On
 * each draw it fills the background and labels a percentage axis. It then fetches and smooths both
 * series, labels a few dates along the bottom, and plots each series as a polyline with a drop
 * line from every point to the axis. Last, it marks the child date if one is set. Series come from
 * getSeries, and the marker comes from getMarkerGender, which also leaves the marker's probability
 * in calculFragment.probability.
 */
package com.pelnolix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

//=====================================================
//класс для отрисовки японской диаграммы
public class diagram_japan extends View {
	/**
	 * Date range mapped onto the x axis: a date d is drawn at (d - start) / lineStepX + 75 pixels.
	 */
	double start = 0, finish = 100;
	/**
	 * The series arrays are rebuilt on every draw; row 0 holds dates, row 1 percentages and row 2
	 * a gender code per point, and dia is only used to pick the axis dates.
	 */
	float[][] dia = null;
	float[][] diaFather = null;
	float[][] diaMother = null;
	Context contextDia = null;
	
	public diagram_japan(Context context, double start, double finish) {
		super(context);
		contextDia = context;
		this.start = start;
		this.finish = finish;
    }
	
	//рисуем шкалу вероятности, даты и графики для отца и матери
	@SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        Paint pPaint = new Paint();
 		pPaint.setStyle(Paint.Style.FILL);
 		pPaint.setTypeface(Typeface.SERIF);
		
 		pPaint.setColor(contextDia.getResources().getColor(R.color.myColorYellowLight));
 		canvas.drawPaint(pPaint);

 		int centering = 75; 
 		// Reserves 100 pixels at the top for the legend on tablets or in portrait; in phone
 		// landscape nothing is reserved and no legend is drawn.
 		int tableUp = (statData.isTablet(contextDia) || Configuration.ORIENTATION_PORTRAIT == contextDia.getResources().getConfiguration().orientation) ? 100 : 0;
		int xTableBottom = 30, xPoint = centering, yPoint = canvas.getHeight() - xTableBottom;

 		pPaint.setColor(Color.BLUE);
 		int count = 300, yCount = 100;
 		// lineStepX is date units per pixel, e.g. range 600 on a 675-pixel width gives 600 / 600 =
 		// 1. lineStepY is pixels per percent, divided as ints so it rounds down, e.g. height 830
 		// with tableUp 100 gives 730 / 100 = 7.
 		float lineStepX = (float)(finish - start) / ((float)(canvas.getWidth() - centering)), lineStepY = (canvas.getHeight() - tableUp) / yCount;

		// At most 300 points and at most one per date unit; a range of 1 or less leaves only the
		// background.
		if (count > finish - start)
			count = (int)(finish - start);
		//идём по числу отображаемых дней
		if (1 < count)
		{
			//надпись для вертикальной оси
			pPaint.setColor(Color.DKGRAY);
			pPaint.setStyle(android.graphics.Paint.Style.FILL);
			pPaint.setTextSize(30);
	        pPaint.setStrokeWidth(3);
	        int prob = 10;
	        //идём по вертикальной оси
	        int yCountY = (canvas.getHeight() - tableUp) / yCount;
			// Ticks sit at 10, 20 … 90 with a step of 10, or at 10, 35, 60, 85 with a step of 25;
			// the loop stops before 100.
			while (yCount > prob)
			{
				//выделяем точкой метку на оси
				int yPrs = yPoint - prob * yCountY;
				canvas.drawCircle(4, yPrs, 4, pPaint);
				// The legend is drawn once, at the 90% tick, which only the 10-step sequence
				// reaches.
				if (yCount == prob + 10 && (statData.isTablet(contextDia) || Configuration.ORIENTATION_PORTRAIT == contextDia.getResources().getConfiguration().orientation))
				{
					pPaint.setColor(Color.DKGRAY);
					if (0 < settingsFragment.ch_init)
					{
						canvas.drawCircle(24, 10, 4, pPaint);
						String s = statData.getCorrectDate(settingsFragment.ch_init) + " " + getResources().getString(R.string.child_conceptionDay);
						canvas.drawText(s, 40, 20, pPaint);
					}
					pPaint.setColor(Color.BLUE);
					String strBoyTime = getResources().getString(R.string.boyTime);
					canvas.drawRect(20, 35, 30, 45, pPaint);
					canvas.drawText(strBoyTime, 40, 45, pPaint);
					pPaint.setColor(Color.RED);
					strBoyTime = getResources().getString(R.string.girlTime);
					canvas.drawRect(20, 55, 30, 65, pPaint);
					canvas.drawText(strBoyTime, 40, 70, pPaint);
				}
				pPaint.setColor(Color.DKGRAY);
				//рисуем крупную метку на вертикальной оси
				canvas.drawText(prob + "%", 10, yPrs, pPaint);
				if (statData.isTablet(contextDia) || Configuration.ORIENTATION_PORTRAIT == contextDia.getResources().getConfiguration().orientation)
					prob += 10;
				else
					prob += 25;
			}
			
	        int xBeforeExp = xPoint, yBeforeExp = yPoint;
			//строим диаграмму
			diaFather = getSeries(count, statData.boy);
			diaMother = getSeries(count, statData.girl);
			// Smoothing runs after both series are fetched, and each call gets the gender of its
			// own series.
			diaFather = statData.smoothExp(diaFather, statData.boy);
			diaMother = statData.smoothExp(diaMother, statData.girl);
			// The series whose first date is earlier supplies the axis dates; on a tie the
			// mother's is used.
			if (diaMother[0][0] <= diaFather[0][0])
			{
				dia = diaMother;
			}
			else
				dia = diaFather;
			
			//надпись для горизонтальной оси
			//определяем число даты для сетки
			int countTmp = statData.isTablet(contextDia) ? 4 : 3;
	        // Sample indices step by count / countTmp, e.g. count 300 gives 0, 100, 200 on phones
	        // and 0, 75, 150, 225 on tablets.
	        double[] correctFullTime = new double[countTmp];
	        int j = 0;
	        
	        for (int i = 0; i < countTmp; ++i)
	        {
	        	correctFullTime[i] = dia[0][j];
	        	j += count / countTmp;
	        }
	        // If the first two sampled dates fall in different years, each label shows only the
	        // year; otherwise the label is the formatted date with the text from its last '/' on
	        // dropped.
	        final boolean modeDateYear = !statData.Year(correctFullTime[0]).equals(statData.Year(correctFullTime[1]));
	        for (int i = 0; i < countTmp; ++i)
	        {
	        	float fDate = (float)correctFullTime[i];
	        	int x = (int)((fDate - start) / lineStepX) + centering;
	        	
	        	canvas.drawCircle(x, yPoint + 4, 4, pPaint);
	        	//отображаем дату в виде дня и месяца
	
	        	String date = statData.getCorrectDate(fDate);
	        	if (!modeDateYear)
	        		canvas.drawText(date.substring(0, date.lastIndexOf('/')), x + 10, yPoint + 20, pPaint);
	        	else
	        		canvas.drawText(statData.Year(fDate), x + 10, yPoint + 20, pPaint);
	        }

	        pPaint.setColor(Color.RED);
    		// Points outside start..finish are skipped, so the line joins straight across them;
    		// the first segment starts from the axis origin.
    		for (int i = 0; i < count; ++i)
    		{
	    		float fI = diaMother[0][i];
	    		if ((start > fI) || (finish < fI))
	    			continue;

	    		xPoint = (int)((fI - start) / lineStepX) + centering;
	    		// A point whose gender code is not girl is plotted as its complement, e.g. 30% is
	    		// drawn at 70%.
	    		if (statData.girl != diaMother[2][i])
	    			yPoint = (int)(canvas.getHeight() - xTableBottom - (100.0F - diaMother[1][i]) * lineStepY);
	    		else
	    			yPoint = (int)(canvas.getHeight() - xTableBottom - diaMother[1][i] * lineStepY);
	    		
	    		//рисуем линию до текущей точки
	    		canvas.drawLine(xBeforeExp, yBeforeExp,	xPoint, yPoint, pPaint);
	    		//опускаем линию от точки до оси
	    		canvas.drawLine(xPoint, yPoint, xPoint - 1, tableUp + canvas.getHeight() - tableUp - xTableBottom ,pPaint);
	    		//сохраняем текущую точку
	    		xBeforeExp = xPoint;
	    		yBeforeExp = yPoint;
    		}
    		//рисуем сам граффик
    		pPaint.setColor(Color.BLUE);
    		// The blue series restarts from the axis origin rather than from where the red line
    		// ended, and mirrors the red mapping for the boy code.
    		int xBefore = centering, yBefore = canvas.getHeight() - xTableBottom;//начальная точка графика
    		for (int i = 0; i < count; ++i)
    		{
	    		float fI = diaFather[0][i];
	    		if ((start > fI) || (finish < fI))
	    			continue;

	    		xPoint = (int)((fI - start) / lineStepX) + centering;

	    		if (statData.boy != diaFather[2][i])
	    			yPoint = (int)(canvas.getHeight() - xTableBottom - (100.0F - diaFather[1][i]) * lineStepY);
	    		else
	    			yPoint = (int)(canvas.getHeight() - xTableBottom - diaFather[1][i] * lineStepY);
	    		
	    		//рисуем линию до текущей точки
	    		canvas.drawLine(xBefore, yBefore, xPoint, yPoint, pPaint);
	    		//опускаем линию от точки до оси
	    		canvas.drawLine(xPoint, yPoint, xPoint + 1, tableUp + canvas.getHeight() - tableUp - xTableBottom ,pPaint);
	    		//сохраняем текущую точку
	    		xBefore = xPoint;
	    		yBefore = yPoint;
    		}
		    
    		// The marker is drawn only for a positive child date inside the shown range.
    		if (0 < settingsFragment.ch_init && (start <= settingsFragment.ch_init && finish >= settingsFragment.ch_init))
    		{
    			xPoint = (int)((settingsFragment.ch_init - start ) / lineStepX) + centering;
    			pPaint.setColor(Color.DKGRAY);
    			
    			// getMarkerGender must run before probability is read, since it stores that
    			// probability; its gender result goes to calculFragment.gender.
    			calculFragment.gender = getMarkerGender();
    			float probability = calculFragment.probability;

        		// Unlike the series points, the marker's probability is used directly, with no
        		// complement step.
        		yPoint = (int)(canvas.getHeight() - xTableBottom - probability * lineStepY);
    			//рисуем метку на графике
        		canvas.drawLine(xPoint, yPoint, xPoint, canvas.getHeight() - xTableBottom, pPaint);
    			canvas.drawText(statData.getCorrectDate(settingsFragment.ch_init),  xPoint + 10, yPoint - 10, pPaint);
    		}
        }
    }

	/**
	 * One series of the chart (dates, probabilities, genders) by this chart's model.
	 */
	protected float[][] getSeries(int count, int gender) {
		return chartFragment.getJapanDiagram(contextDia, start, finish, count, gender);
	}

	/**
	 * The child-date marker's gender by this chart's model; it leaves its probability in
	 * calculFragment.probability.
	 */
	protected int getMarkerGender() {
		return statData.getJapanGender(contextDia, settingsFragment.m_init, settingsFragment.f_init, settingsFragment.ch_init, false);
	}
}
