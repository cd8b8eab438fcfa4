/*
 * Draws a two-slice pie chart of one child gender's probability against the other's, and on
 * tablets writes a date and both percentages beside it. The constructor fixes the percentage, the
 * gender and the main color (blue for statData.boy, red otherwise). onDraw reads these fields plus
 * the static settingsFragment mode and dates, so the labels show whatever those hold at draw time.
 * Each slice is filled by stroking concentric arcs rather than by using a fill style.
 */
package com.pelnolix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class pie_chart extends View {
    /**
     * Percentage from 0 to 100 for the chosen gender; the opposite slice and its label use 100
     * minus this value.
     */
    private float prs=0.0f;//Вероятность в процентах
    private int color=0;//цвет
    private int gender=0;//пол ребенка
    private Context chartContext;//контекст
    public pie_chart(Context context,float r,int pol) {
        super(context);
        this.chartContext=context;
        this.prs=r;
        this.gender=pol;
        // Any gender value other than statData.boy, including statData.girl or an unknown value,
        // gets red.
        if(statData.boy==gender) color=Color.BLUE;
        else color=Color.RED;
    }
    protected void finalize() throws Throwable {
        System.gc();
        super.finalize();
    }
    /** Отобразить круговую диаграмму */
    @SuppressLint("DrawAllocation") protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //Specify a TextSize in pixels for the Canvas:
        Paint mPaint = new Paint();
        mPaint.setTextSize(22);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The centre sits at about 0.526 of the width and a third of the height, the radius is a
        // quarter of the smaller side, and text starts 10 px below the circle; for a 400x600
        // canvas that gives centre (210.5, 200), radius 100 and first label baseline 310.
        float ofXarc=(float) (width/1.9);
        float ofYarc=height/3f;
        float arcRadius = Math.min(width/4f, height/4f);
        float ofYscript=ofYarc+arcRadius+10;
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        float sangle=0.f;
        RectF oval = new RectF(ofXarc-arcRadius,
                ofYarc-arcRadius,
                ofXarc+arcRadius,
                ofYarc+arcRadius);
        float f=0;
        //рисуем цветную дугу
        for (int i=0;i<2;i++)
        {
            // f is the absolute end angle of the slice: with prs 30 the first slice runs from 0 to
            // 108 degrees, and the second starts at 108 and sweeps 252 to end at 360. The sweep
            // passed to drawArc is therefore f minus sangle.
            if(i==0) f=(float) (1*360*prs/100.0);
            else {
                /** Заполняем */
                if(Color.RED==color) mPaint.setColor(Color.BLUE);
                else mPaint.setColor(Color.RED);
                f=(float) (sangle+1*360.0*(100.0-prs)/100.0);
            }
            canvas.drawArc(oval, sangle, f-sangle, true, mPaint);
            /** Заполняем */
            for (float j=arcRadius-1; 0 <=j;j-- ) {
                RectF oval3 = new RectF(ofXarc-j,
                        ofYarc-j,
                        ofXarc+j,
                        ofYarc+j);
                canvas.drawArc(oval3, sangle, f-sangle, true, mPaint);
            }
            oval = new RectF(ofXarc-arcRadius,
                    ofYarc-arcRadius,
                    ofXarc+arcRadius,
                    ofYarc+arcRadius);
            // The next slice starts where this one ended.
            sangle=f;
        }
        // Sweeps from the second slice's end angle up to 360, in the second slice's color.
        f=360-sangle;
        canvas.drawArc(oval, sangle, f, true, mPaint);
        /** Заполняем */
        for (float j=arcRadius-1; 0 <=j;j-- ) {
            RectF oval3 = new RectF(ofXarc-j,
                    ofYarc-j,
                    ofXarc+j,
                    ofYarc+j);
            canvas.drawArc(oval3, sangle, f, true, mPaint);
        }
        if(statData.isTablet(chartContext)) {
            float labelX=10f;
            /** Отображаем подписи для планшетов*/
            //Write text Label
            mPaint.setStrokeWidth(2);
            mPaint.setTextSize(20);
            mPaint.setColor(Color.BLACK);
            String label;
            // Initial mode shows the ch_init date; any other mode shows ch_bd.
            if(settingsFragment.mode_conception==settingsFragment.mode_initial){
                label=statData.getCorrectDate(settingsFragment.ch_init);
            }else{
                label=statData.getCorrectDate(settingsFragment.ch_bd);
            }
            /** Если первая дата, то допол подпись, если дата рождения, то доп подпись отличнаюься */
            canvas.drawText(label, labelX, ofYscript, mPaint);
            ofYscript+=30;
            if (statData.boy==gender) mPaint.setColor(Color.BLUE);
            else mPaint.setColor(Color.RED);//Если отображаем статистику для девочки - изменить первую на девочку
            // The string resource depends on gender and mode: boy gives the boy text, girl gives
            // the girl text, and any other value gives the generic R.string.probability. Initial
            // mode uses the *_probability texts and any other mode the *_birth_probability ones.
            label = chartContext.getString(
                    (statData.boy==gender)?((settingsFragment.mode_conception==settingsFragment.mode_initial)?R.string.boy_probability:R.string.boy_birth_probability):
                            (statData.girl==gender)?((settingsFragment.mode_conception==settingsFragment.mode_initial)?R.string.girl_probability:R.string.girl_birth_probability):
                                    R.string.probability
            )+" "+statData.rounding(prs,2)+"%";
            canvas.drawText(label, labelX, ofYscript, mPaint);
            ofYscript+=30;
            if (statData.boy==gender) mPaint.setColor(Color.RED);
            else mPaint.setColor(Color.BLUE);
            // Mirrors the previous label for the other gender with 100 minus prs, so prs 30 shows
            // 70.
            label = chartContext.getString(
                    (statData.boy==gender)?((settingsFragment.mode_conception==settingsFragment.mode_initial)?R.string.girl_probability:R.string.girl_birth_probability):
                            (statData.girl==gender)?((settingsFragment.mode_conception==settingsFragment.mode_initial)?R.string.boy_probability:R.string.boy_birth_probability):
                                    R.string.probability
            )+" "+statData.rounding(100-prs,2)+"%";
            canvas.drawText(label, labelX, ofYscript, mPaint);
        }
    }
}
