/*
 * Converts dates between "d/m/y" strings, java.util.Date and a day-count double built as
 * year*365.25 + month*30.4375 + day, and uses those doubles to predict a child's sex from the
 * parents' dates and the conception date. getApproximationGender places the conception date within
 * a four-year cycle for the father and a three-year cycle for the mother. getResultWithProbability
 * repeats that for a later and an earlier conception date, and getJapanGender looks the three
 * months up in the tables that loadTables fills once. Inputs come from static fields of
 * settingsFragment and results leave through static state (calculFragment.probability, strResult,
 * strPresist), so each prediction overwrites the previous one. smoothExp and getDates turn a
 * series of per-date percentages into a smoothed curve and into printable date ranges.
 */
package com.pelnolix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class statData {
	///////Описание каноничных периодов///////
	public static double yearLong = 365.25; // Один календарный год 
	/**
	 * 365.25/12 = 30.4375 days, so month 12 adds a whole year and a December date decodes into the
	 * next year's range; see getCorrectDate.
	 */
	public static double monthLong = yearLong/12d; //месяц - одна двенадцатая
	/**
	 * The mother's cycle is three years, 1095.75 days; getBloodAge reduces elapsed time modulo it.
	 */
	public static double motherSeasonLong = monthLong*12*3; //Период матери
	/**
	 * The father's cycle is four years, 1461 days.
	 */
	public static double fatherSeasonLong = monthLong*12*4; //Период отца
	public static double defaulPlustStart = yearLong*20;
	/**
	 * Percentage threshold for getDates: only points at or above 85 enter a listed range.
	 */
	public static float prsMinimum = 85f; //минимальная вероятность определения пола
	
	/**
	 * getDate("1/1/1970") = 365.25*1970 + 30.4375 + 1 = 719573.9375.
	 */
	public static double default_date = getDate("1/1/1970");
	/**
	 * Gender codes shared by every method here; a result of 0 means no sex could be chosen.
	 */
	public static int boy = 1;
	public static int girl = 2;

	/**
	 * Both strings are rebuilt by getResultWithProbability and getJapanGender when the caller asks
	 * for explanatory text.
	 */
	public static String strResult = null; //результат
	public static String strPresist = null; //расшифровка результата
	
	public static String FILENAME = "smth";
	
	/**
	 * Dates are a linear count, not true calendar days: "15/3/2020" gives 365.25*2020 + 30.4375*3
	 * + 15 = 737911.3125. A part that fails to parse counts as 0.
	 */
	public static double getDate(String strDate){
		double year = getYear(strDate);
		double month = getMonth(strDate);
		double day = getDay(strDate);
		
		return yearLong*year+monthLong*month+day;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public static double getYear(String strDate){
		double lngResult = 0;
		
		// Fewer than two slashes means there is no year part, so the result stays 0; otherwise
		// everything after the last slash is parsed.
		if(-1 == strDate.indexOf('/') || strDate.indexOf('/')==strDate.lastIndexOf('/')){
		} else {
			strDate = strDate.substring(strDate.lastIndexOf('/')+1);
			if(null != strDate && strDate.length()>0)
				try {lngResult = Double.parseDouble(strDate);} catch (NumberFormatException e){}
		}
		
		return lngResult;
	}
	
	/**
	 * Truncates to whole years, so a December date decodes to the next year: "15/12/2020" is
	 * 738185.25, and 738185.25/365.25 is about 2021.04, giving 2021.
	 */
	public static String Year(double Date){
		int year = (int)(Date/statData.yearLong);
		return ""+year;
	}
	
	public static double getMonth(String strDate){
		double lngResult = 0;
		
		// The month is the text between the first and second slash; a value outside 1..12 becomes
		// 0.
		if(-1 == strDate.indexOf('/') || strDate.indexOf('/')==strDate.lastIndexOf('/')){
		} else {
			strDate = strDate.substring(strDate.indexOf('/')+1);
			strDate = strDate.substring(0, strDate.indexOf('/'));
			if(null != strDate && strDate.length()>0)
				try {lngResult = Double.parseDouble(strDate);} catch (NumberFormatException e){}
			if(0 >= lngResult || 12 < lngResult)
				lngResult = 0;
		}
		
		return lngResult;
	}
	
	public static String Month(double Date){
		// Divides what remains after the whole years by the month length: 737911.3125 leaves
		// 106.3125, which is 3.49 months, giving 3. A December date yields 0 here.
		double ndate = Date-((Double.parseDouble(Year(Date)))*yearLong);
		int month = (int)(ndate/statData.monthLong);
		return ""+month;
	}
	
	/**
	 * Month 0 from an unparsable month falls through to 31.
	 */
	public static double getDaysInMonth(String strDate){
		double month = getMonth(strDate);
		double year = getYear(strDate);
		
		if(2 == month){ 
			// The year is passed as text such as "2020.0", which isLeapYear parses as a double.
			if(isLeapYear(""+year))
				return 29;
			else
				return 28;
		} else if(4 == month || 6 == month || 9 == month || 11 == month){
			return 30;
		}
		
		return 31;
	}
	
	public static double getDay(String strDate){
		double lngResult = 0;
		
		// The day is the text before the first slash; outside 1..31 it becomes 0.
		if(-1 == strDate.indexOf('/') || strDate.indexOf('/')==strDate.lastIndexOf('/')){
		} else {
			strDate = strDate.substring(0, strDate.indexOf('/'));
			if(null != strDate && strDate.length()>0)
				try {lngResult = Double.parseDouble(strDate);} catch (NumberFormatException e){}
			if(0 >= lngResult || 31 < lngResult)
				lngResult = 0;
		}
		
		return lngResult;
	}
	
	public static String Day(double Date){
		double year = (Double.parseDouble(Year(Date)));
		double month = (Double.parseDouble(Month(Date)));
		// For 737911.3125 this leaves 15; at a month end it can leave 0, which getCorrectDate maps
		// back.
		int day = (int)(Date - year * yearLong - month * monthLong);
		return ""+day;
	}
	
	/**
	 * Inverts getDate and repairs the cases that Year, Month and Day get wrong, returning "d/m/y"
	 * without leading zeros. "31/1/2020" is 737866.4375, which decodes as month 2 day 0 and comes
	 * back as "31/1/2020". "15/12/2020" decodes as year 2021 month 0 and comes back as
	 * "15/12/2020".
	 */
	public static String getCorrectDate(double dbDate){
		double year = Double.parseDouble(Year(dbDate));
		double month = (Double.parseDouble(Month(dbDate)));
		double day = dbDate - year * yearLong - month * monthLong;
		
		// A day below 1 means the last day of the previous month, so it steps back one month with
		// day 31 and lets the month-length check below shorten it.
		if(0 == (int)day){
			month = month - 1;
			day = 31;
		} else {
			day = (int)day;
		}
		
		// Month 0, or -1 after the step above, belongs to the previous year.
		if(0 >= (int)Math.round(month)){
			year = year - 1;
			month = month + 12;
		}
		
		// Day 31 is clamped to the real length of the month, and day 30 in February to 28 or 29.
		if(31 == day){
			if(2 == month){
				if(isLeapYear(""+(int)year))
					day = 29;
				else
					day = 28;
			} else if(4 == month || 6 == month || 9 == month || 11 == month){
				day = 30;
			}
		} else if(30 == day){
			if(2 == month){
				if(isLeapYear(""+(int)year))
					day = 29;
				else
					day = 28;
			}
		}
		
		return (int)day+"/"+(int)Math.round(month)+"/"+(int)Math.round(year);
	}
	
	/**
	 * Same month-length rule as getDaysInMonth, for a numeric year and month; any month other than
	 * 2, 4, 6, 9 or 11, including 0, gives 31.
	 */
	public static int getNumberOfDaysInMonth(double year, double month){
		int day = 31;
		
		if(2 == month){
			if(isLeapYear(""+year))
				day = 29;
			else
				day = 28;
		} else if(4 == month || 6 == month || 9 == month || 11 == month){
			day = 30;
		}
		
		return day;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static double getDoubleFromDate(Date date){
		if(null==date){
			return 0;
		} else {
	    	// The pattern matches the slash split in getDay, getMonth and getYear; leading zeros
	    	// such as "05" parse as 5.
	    	SimpleDateFormat sFormat = new SimpleDateFormat ("dd/MM/yyyy"); //java.text.SimpleDateFormat
	        String strDate = sFormat.format(date);
	        return statData.getDate(strDate);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	public static Date getDateFromDouble(double aDate){
		// A count of 0 or less stands for no date, the mirror of getDoubleFromDate returning 0 for
		// null.
		if(0>=aDate){
			return null;
		} else {
	    	String strDate = statData.getCorrectDate(aDate);
	    	
	    	Date date = null;
			SimpleDateFormat sFormat = new SimpleDateFormat ("dd/MM/yyyy"); //java.text.SimpleDateFormat
	        try {
				// On a ParseException the stack trace is printed and null is returned.
				date = sFormat.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        
	        return date;
		}
	}
	
	public static boolean isLeapYear(String strYear){
		boolean bLeapYear = false;
		
		double year = Double.parseDouble(strYear);
		double nyear = year;
		// Years below 200 are widened before the test: 0..19 become 2000..2019, 20..99 become
		// 1920..1999, and 100..199 become 2000..2099, so 117 is tested as 2017.
		if(100.0>nyear){
			if(20.0>nyear)
				nyear = 2000 + nyear;
			else
				nyear = 1900 + nyear;
		} else if(200.0>nyear){
			nyear = 2000 + (nyear-100);
		}
		
		double day = nyear/4.0;
		// For a whole year, a zero fraction means divisibility; 1900 passes the 4 and 100 tests
		// but fails 400, so it is not leap, while 2000 is.
		if(0.0 == day-(int)(nyear/4.0)){
			bLeapYear = true;
			
			day = nyear/100.0;
			if(0.0 == day-(int)(nyear/100.0)){
				bLeapYear = false;
				
				day = nyear/400.0;
				if(0.0 == day-(int)(nyear/400.0)){
					bLeapYear = true;
				}
			}
		}

		return bLeapYear;
	}
	
	public static String Congratulations(Context context, double birthday){
		String str = ""; 
		// Decoded as getCorrectDate decodes it, so December and month ends keep their month.
		String strDate = getCorrectDate(birthday);
		double year = getYear(strDate);
		double month = getMonth(strDate);
		
		// The month name is found by offsetting the id of R.string.jan by month-1, so the twelve
		// month strings must have consecutive resource ids in calendar order.
		str = context.getString((int) (R.string.jan + month - 1));
		if("ru".equals(Locale.getDefault().getLanguage())){
			// In Russian a final ь or й is dropped and е appended, so январь would become январе.
			char c = str.charAt(str.length()-1);
			if(-1!="ь\u0439".indexOf(c))
				str = str.substring(0, str.length()-1);
			str += "е";
		}
		
		// The congratulation line is prefixed only while settingsFragment.ch_bd is greater than
		// settingsFragment.currentDate.
		return (settingsFragment.ch_bd>settingsFragment.currentDate?context.getString(R.string.congratulations)+"\n":"")+context.getString(R.string.in)+" "+str+" "+(int)year;
	}

	public static boolean isTablet(Context context) {
		boolean bIsTablet = false;
		try {
			// Compute screen size
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Pixels divided by dots per inch give inches. Any failure, such as a context that is
			// not an Activity, is caught and leaves false.
			float screenWidth = dm.widthPixels / (dm.xdpi);
			float screenHeight = dm.heightPixels / (dm.ydpi);
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			// Tablet devices should have a screen size of at least 6 inches
			if (size >= 6D) {
				bIsTablet = true;
			}

		} catch (Throwable t) {
		}

		return bIsTablet;
	}
	
	public static float getAPIVerison() {
		float apiVersionFloat = 1.0f; // We are assuming API 1.0 to begin with
		// Get the API Version as a float
		try {
			// Only the first two characters are parsed, so "4.4" gives 4.0, "12" gives 12.0 and "9"
			// gives 9.0.
			apiVersionFloat = Float.valueOf(Build.VERSION.RELEASE.substring(0, Math.min(2, Build.VERSION.RELEASE.length())));
		} catch (NumberFormatException nfe) {
			/* If unable to parse, keep the default */
		}

		return apiVersionFloat;
	}
	
	/**
	 * Filled once by loadTables and read by getJapanGender; see loadTables for how they are
	 * indexed.
	 */
	static public ArrayList<int[]> japan_tab = new ArrayList<>();
	static public ArrayList<int[]> japan_number = new ArrayList<>();
	
	/**
	 * Returns d as text with at most afterComma decimals, using the mask "#." plus one # per
	 * decimal, or "#" when afterComma is 0 or less; 0 returns "0" at once. Example: 3.14159 with 2
	 * gives "3.14".
	 */
	static String roundDecimals(double d, int afterComma) {
		if(0!=d){
			String strMask = "#.";
			for(int iN = 1; iN <= afterComma; iN++)
				strMask += "#";
			if(strMask.endsWith(".")){
				strMask = "#";
			}
			DecimalFormat decimalFormat = new DecimalFormat(strMask);
	
			String string = "";
			try{
				// Formatting and reparsing drops trailing zeros; where the locale writes a decimal
				// comma, Double.valueOf fails and the catch below truncates the plain text instead
				// of rounding it.
				string = ""+Double.valueOf(decimalFormat.format(d));
			} catch(NumberFormatException e){
				string = ""+d;
				// Truncation: "3.14159" with 2 keeps "3.14"; with 0 it keeps "3." and the dot is
				// then removed.
				if(-1 != string.indexOf('.') && string.length()>string.indexOf('.')+afterComma+1){
					string = string.substring(0, string.indexOf('.')+afterComma+1);
				}
				if(string.endsWith(".")){
					string = string.substring(0, string.length() - 1);
				}
			}
	
			return string;
		}
		
		return "0";
	}
	
	/**
	 * Numeric form of roundDecimals; if its text cannot be parsed, the unrounded value is returned
	 * as a float.
	 */
	static float rounding(double d, int afterComma) {
		String strN = statData.roundDecimals(d, afterComma);
		float N;
		try{
			N = new Double(strN).floatValue();
		} catch(NumberFormatException e){
			N = (float) d;
		}
		
		return N;
	}
	
	/**
	 * Turns the father's row of percentages into a boy series and a girl series (each the
	 * complement of the other to 100), keeps the series for gender, and smooths it exponentially
	 * with K = 0.3, truncating each step to a whole number.
	 */
	protected static float[][] smoothExp(float[][]diaFather, int gender) {
		//сглаживание кривой и выбор прогнозируемого пола
		
		//0 -- даты
		//1 -- данные
		//2 -- пол
		
		double smoothCoef = 0.3d; //Коэффициент сглаживания К
		
		// Input rows are 0 dates, 1 percentages and 2 gender codes, all the same length. A gender
		// code other than boy or girl yields 50/50.
		//создание совместной прямой возвращаемого значения
		float[][]diaB = new float[3][diaFather[0].length];
		float[][]diaG = new float[3][diaFather[0].length];
		
		for(int i=0; i<diaB[0].length; i++){
			diaB[0][i] = (diaFather[0][i]); //даты (репер)
			diaG[0][i] = (diaFather[0][i]); //даты (репер)

			diaB[2][i] = (statData.boy);
			diaG[2][i] = (statData.girl);
			
			if(statData.boy == diaFather[2][i]){//для мальчика 
				//на данном этапе не учитываются данные матери
				diaB[1][i] = (diaFather[1][i]); //пол мальчик
				diaG[1][i] = ((100f - diaFather[1][i])); //пол девочка
			} else if(statData.girl == diaFather[2][i]){//для девочки
				//на данном этапе не учитываются данные матери
				diaB[1][i] = ((100f - diaFather[1][i])); //пол мальчик
				diaG[1][i] = (diaFather[1][i]); //пол девочка
			} else {//если по какой-либо причине не хватает данных отца
				diaB[1][i] = (50f); //пол мальчик
				diaG[1][i] = (50f); //пол девочка
			}
		}
		
		float[][]smoothed = new float[3][diaFather[0].length];
		
		// Any gender other than girl selects the boy series.
		diaG = statData.girl==gender?diaG:diaB;
		
		for(int i=0; i<diaG[0].length; i++){
			smoothed[0][i] = (diaG[0][i]); //даты
			smoothed[2][i] = (diaG[2][i]); //пол
			// The first point is copied; each later one is 30% of its own value plus 70% of the
			// previous smoothed value, so inputs 100, 0, 100 give 100, 70, 79.
			if(0==i){
				smoothed[1][i] = (diaG[1][i]);
			} else {
				//экспоненциальное сглаживание
				smoothed[1][i] = (int)(smoothCoef*diaG[1][i] + (1-smoothCoef)*smoothed[1][i-1]);
			}
		}
		
		return smoothed;
	}
	
	/**
	 * Maps the position of date within the parent's cycle to a percentage that rises from 75 at
	 * the cycle start toward 100 at its end: half way through gives 100 - 0.5*25 = 87.5. Before
	 * the cycle start the position is negative and the result falls below 75. Any other gender
	 * returns 0.
	 */
	public static double getPrsPostive(double date, int gender){
		double P = 0;
		double init_father = settingsFragment.f_bd+statData.minFatherAge;
		double init_mother = settingsFragment.m_bd+statData.minMotherAge;
		
		if(statData.boy == gender){
			double fathersAge = getBloodAge(statData.boy, init_father, date);
			P = 100 - (fatherSeasonLong-fathersAge)*(25/fatherSeasonLong);
		} else if(statData.girl == gender){
			double mothersAge = getBloodAge(statData.girl, init_mother, date);
			P = 100 - (motherSeasonLong-mothersAge)*(25/motherSeasonLong);
		}
		
		return P;
	}
	
	/**
	 * Correction that getApproximationGender subtracts, computed from the cycle position with its
	 * start moved one month earlier. Only a position of at most one month changes it, and then it
	 * is 1.3 times the position, truncated: 10 days gives 13. A position before the cycle start
	 * gives a negative value.
	 */
	public static double getPrsNegative(double date, int gender){
		double N = 0.0;
		double init_father = settingsFragment.f_bd+statData.minFatherAge;
		double init_mother = settingsFragment.m_bd+statData.minMotherAge;
		double fathers_pre = getBloodAge(statData.boy, init_father-statData.monthLong, date);
		
		if(statData.boy == gender){
			double fathers_pre_next = getBloodAge(statData.boy, init_father+2*statData.monthLong, date);
			if(!(statData.motherSeasonLong < fathers_pre-statData.monthLong) && 2*statData.monthLong >= fathers_pre_next){
				N = (int)(0.0*fathers_pre_next);
			}
			if(statData.monthLong>=fathers_pre){
				N = (int)(1.3*fathers_pre);
			}
		} else if(statData.girl == gender){
			double mothers_pre_next = getBloodAge(statData.girl, init_mother+2*statData.monthLong, date);
			double mothers_pre = getBloodAge(statData.girl, init_mother-statData.monthLong, date);
			if(!(statData.motherSeasonLong < fathers_pre-statData.monthLong) && 2*statData.monthLong >= mothers_pre_next){
				N = (int)(0.0*mothers_pre_next);
			}
			if(statData.monthLong>=mothers_pre){
				N = (int)(1.3*mothers_pre);
			}
		}
		
		return N;
	}
	
	/**
	 * Position of date within the cycle that starts at parents: elapsed days modulo 1461 for boy
	 * (father) or 1095.75 for girl (mother). Five years after the start the father's position is
	 * 1826.25 - 1461 = 365.25. A date before parents is measured from the birthday plus the
	 * minimum age. A negative elapsed time keeps its sign because the division truncates toward
	 * zero. An unknown gender returns -1.
	 */
	public static double getBloodAge(int gender, double parents, double date){
		double dAge = -1;
		
		if(statData.boy == gender){
			if(date<parents)
				dAge = date - (settingsFragment.f_bd + statData.minFatherAge);
			else
				dAge = date - parents;
			int repeat = (int)(dAge/statData.fatherSeasonLong);
			dAge = dAge - repeat*statData.fatherSeasonLong;
		} else if(statData.girl == gender){
			if(date<parents)
				dAge = date - (settingsFragment.m_bd + statData.minMotherAge);
			else
				dAge = date - parents;
			int repeat = (int)(dAge/statData.motherSeasonLong);
			dAge = dAge - repeat*statData.motherSeasonLong;
		}
		
		return dAge;
	}
	
	public static int getApproximationGender(double fat, double mot, double child){
		int result;
		// With no child date, or a parent date of 0 or less, the result is 0 and
		// calculFragment.probability is not touched.
		if(0 == child || 0 >= mot || 0 >= fat){
			result = 0;
		} else {
			double absFather = getBloodAge(statData.boy, fat, child);
			double absMother = getBloodAge(statData.girl, mot, child);
			// Sets the shared probability as a side effect, and every branch below overwrites it,
			// so callers must read it right after this call.
			calculFragment.probability = 100f;
			// The parent with the smaller cycle position decides. On the mother's side the girl
			// score from getPrsPostive is reduced by getPrsNegative when the boy score is higher;
			// the father's branch mirrors this.
			if(absMother < absFather){
				//кровь матери моложе
				calculFragment.probability = (float)getPrsPostive(child, statData.girl);
				float probabilityContre = (float)getPrsPostive(child, statData.boy);
				if(probabilityContre > calculFragment.probability)
					calculFragment.probability = (float)(calculFragment.probability - getPrsNegative(child, statData.girl));
				// The sex is kept only at 50% or more, and not when the father's Rh flag is set
				// while the mother's is not. Otherwise the other sex is returned, and with the
				// mother's flag set the probability becomes its complement, e.g. 40 becomes 60.
				if(!(50f > calculFragment.probability) && (settingsFragment.motherRh || !settingsFragment.fatherRh)){
					result = statData.girl;
				} else {
					if(settingsFragment.motherRh)
						calculFragment.probability = 100f - calculFragment.probability;
					result = statData.boy;
				}
			} else if(absMother == absFather){
				double probM = getPrsNegative(child, statData.girl);
				double probF = getPrsNegative(child, statData.boy);
				if(probM < probF){
					calculFragment.probability = (float)(50 + probM);
					result = statData.girl;
				} else if(!(probF < probM)){
					calculFragment.probability = 50f;
					result = 0;
				} else {
					calculFragment.probability = (float)(50 + probF);
					result = statData.boy;
				}
			} else {
				//кровь отца моложе
				calculFragment.probability = (float)getPrsPostive(child, statData.boy);
				int probabilityContre = (int)getPrsPostive(child, statData.girl);
				if(probabilityContre > calculFragment.probability)
					calculFragment.probability = (float)(calculFragment.probability - getPrsNegative(child, statData.boy));
				if(!(50f > calculFragment.probability) && (settingsFragment.motherRh || !settingsFragment.fatherRh)){
					result = statData.boy;
				} else {
					if(settingsFragment.motherRh)
						calculFragment.probability = 100f - calculFragment.probability;
					result = statData.girl;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Runs getApproximationGender for the conception date and, unless bPresisChildConception is
	 * set, also for one month later and two months earlier, lowering the probability for each
	 * shifted date that disagrees with gender. Returns gender, or, when gender is 0, the first
	 * disagreeing shifted result. With composePress it also writes strResult and strPresist.
	 */
	protected static int getResultWithProbability(Context context, int gender, double child, boolean composePress){
		double mother_initiation;
		// Before the parent's recorded start date, the cycle is counted from the birthday plus the
		// minimum age.
		if(child < settingsFragment.m_init)
			mother_initiation = settingsFragment.m_bd+statData.minMotherAge;
		else
			mother_initiation = settingsFragment.m_init;
		double father_initiation;
		if(child < settingsFragment.f_init)
			father_initiation = settingsFragment.f_bd+statData.minFatherAge;
		else
			father_initiation = settingsFragment.f_init;
		
		double fatherDates[] = {father_initiation, father_initiation+monthLong, father_initiation-2*monthLong, settingsFragment.f_bd};
		double motherDates[] = {mother_initiation, mother_initiation+monthLong, mother_initiation-2*monthLong, settingsFragment.m_bd};
		//дата зачатия, переношенный и недоношенный ребёнок
		double childDates[] = {child, child+monthLong, child-2*monthLong};
		
		int currentValueOfGender = getApproximationGender(fatherDates[0], motherDates[0], childDates[0]);
		// Kept aside because the shifted calls below overwrite calculFragment.probability; it is
		// restored after the loop.
		float saveProbability = calculFragment.probability;
		
		if(composePress)
			statData.strPresist = "";
		
		// Neither the caller's gender nor the base result is decided, so the result is reported as
		// different at 50% and the shifted dates are skipped.
		if(0 == gender && 0 == currentValueOfGender){
			if(composePress && 0 == settingsFragment.addFatherMaturityInWeeks && 0 == settingsFragment.addMotherMaturityInWeeks)
				statData.strPresist = context.getString(R.string.resultEqual);
			statData.strResult = context.getString(R.string.resultsDifferent)+" ";
			calculFragment.probability = 50f;
		} else {
			if(!settingsFragment.bPresisChildConception){
				for(int iC=1; iC<childDates.length; iC++){
					int currentValueOfGender1 = getApproximationGender(fatherDates[0], motherDates[0], childDates[iC]);
					if(gender != currentValueOfGender1){
						if(0 == gender)
							gender = currentValueOfGender1;
						if(composePress && 0 < gender && statData.strPresist.length()<=0){
							statData.strPresist = context.getString(R.string.the)
													+" "+context.getString(R.string.child)
													+" "+context.getString(R.string.mayBe)
													+" ";
							// The text names the opposite of gender, the sex the shifted date
							// would give.
							if(statData.girl == gender){
								statData.strPresist += context.getString(R.string.a)
														+" "+context.getString(R.string.boy);
							} else if(statData.boy == gender){
								statData.strPresist += context.getString(R.string.a)
														+" "+context.getString(R.string.girl);
							} else {
								statData.strPresist = context.getString(R.string.the)
														+context.getString(R.string.resultsDifferent);
							}
							statData.strPresist += "\n";
							
							statData.strPresist += " "+context.getString(R.string.ifThere)
													+"\n";
						}
						if(1 == iC){
							if(composePress)
								statData.strPresist += context.getString(R.string.child)
														+" "+context.getString(R.string.is)
														+" "+context.getString(R.string.postmature);
							// Penalties add up: a base of 90 with both shifted dates disagreeing
							// ends at 90 - 5 - 7 = 78.
							saveProbability -= 5f;
						} else if(2 == iC){
							if(composePress)
								statData.strPresist += context.getString(R.string.child)
														+" "+context.getString(R.string.is)
														+" "+context.getString(R.string.premature);
							saveProbability -= 7f;
						}
						if(composePress)
							statData.strPresist += "\n"+context.getString(R.string.or)+"\n";
					}
				}
			}
			calculFragment.probability = saveProbability;
			
			if(composePress){
				if(statData.strPresist.length()>0 && !statData.strPresist.contains(context.getString(R.string.borderline))){
					statData.strPresist = context.getString(R.string.borderline)+"\n"+
										statData.strPresist;
				}
				//убрать завершающие "или"
				while(statData.strPresist.endsWith(context.getString(R.string.or)+"\n")){
					statData.strPresist = statData.strPresist.substring(0, statData.strPresist.lastIndexOf(context.getString(R.string.or)+"\n"));
				}
				// A probability under 50 resets the result to 0 only when text is composed;
				// without composePress, gender is returned unchanged.
				if(50f > calculFragment.probability){
					statData.strPresist = context.getString(R.string.resultsDifferent);
					statData.strResult = context.getString(R.string.resultsDifferent)+" ";
					gender = 0;
					return gender;
				}
				statData.strResult = context.getString(R.string.a)+" "
									+(statData.boy == gender?context.getString(R.string.boy)
									:statData.girl == gender?context.getString(R.string.girl)
									:context.getString(R.string.resultsDifferent))+" ";
			}
		}
		
		return gender;
	}
	
	/**
	 * Fills the two lookup tables once; the method is synchronized along with its emptiness test,
	 * so concurrent first calls do not add the rows twice.
	 */
	private static synchronized void loadTables() {
		if (!japan_tab.isEmpty())
			return;
		// Rows are indexed by the mother's month minus 1 and columns by the father's month minus
		// 1; each value in 1..12 picks a row of japan_number.
		japan_tab.add(new int[] {1,5,9,1,5,9,1,5,9,1,5,9});
		japan_tab.add(new int[] {10,2,6,10,2,6,10,2,6,10,2,6});
		japan_tab.add(new int[] {7,11,3,7,11,3,7,11,3,7,11,3});
		japan_tab.add(new int[] {4,8,12,4,8,12,4,8,12,4,8,12});
		japan_tab.add(new int[] {1,5,9,1,5,9,1,5,9,1,5,9});
		japan_tab.add(new int[] {10,2,6,10,2,6,10,2,6,10,2,6});
		japan_tab.add(new int[] {7,11,3,7,11,3,7,11,3,7,11,3});
		japan_tab.add(new int[] {4,8,12,4,8,12,4,8,12,4,8,12});
		japan_tab.add(new int[] {1,5,9,1,5,9,1,5,9,1,5,9});
		japan_tab.add(new int[] {10,2,6,10,2,6,10,2,6,10,2,6});
		japan_tab.add(new int[] {7,11,3,7,11,3,7,11,3,7,11,3});
		japan_tab.add(new int[] {4,8,12,4,8,12,4,8,12,4,8,12});
		
		// Each of these arrays is indexed by the child's month minus 1 and holds 0 or 1;
		// getJapanGender maps 0 to boy and 1 to girl.
		int[] japanN = new int[12];
		japanN[1] = 1;
		japanN[2] = 1;
		japanN[3] = 1;
		japanN[5] = 1;
		japanN[6] = 1;
		japanN[9] = 1;
		japan_number.add(japanN);
		
		japanN = new int[12];
		japanN[2] = 1;
		japanN[3] = 1;
		japanN[4] = 1;
		japanN[6] = 1;
		japanN[7] = 1;
		japanN[10] = 1;
		japan_number.add(japanN);
		
		japanN = new int[12];
		japanN[0] = 1;
		japanN[3] = 1;
		japanN[4] = 1;
		japanN[5] = 1;
		japanN[7] = 1;
		japanN[8] = 1;
		japanN[11] = 1;
		japan_number.add(japanN);
		
		japanN = new int[12];
		japanN[0] = 1;
		japanN[1] = 1;
		japanN[4] = 1;
		japanN[5] = 1;
		japanN[6] = 1;
		japanN[8] = 1;
		japanN[9] = 1;
		japan_number.add(japanN);
		
		japanN = new int[12];
		japanN[1] = 1;
		japanN[2] = 1;
		japanN[5] = 1;
		japanN[6] = 1;
		japanN[7] = 1;
		japanN[9] = 1;
		japanN[10] = 1;
		japan_number.add(japanN);
		
		japanN = new int[12];
		japanN[2] = 1;
		japanN[3] = 1;
		japanN[6] = 1;
		japanN[7] = 1;
		japanN[8] = 1;
		japanN[10] = 1;
		japanN[11] = 1;
		japan_number.add(japanN);
		
		japanN = new int[12];
		japanN[0] = 1;
		japanN[2] = 1;
		japanN[3] = 1;
		japanN[6] = 1;
		japanN[7] = 1;
		japanN[8] = 1;
		japanN[10] = 1;
		japanN[11] = 1;
		japan_number.add(japanN);
		
		japanN = new int[12];
		japanN[0] = 1;
		japanN[1] = 1;
		japanN[3] = 1;
		japanN[4] = 1;
		japanN[7] = 1;
		japanN[8] = 1;
		japanN[9] = 1;
		japanN[11] = 1;
		japan_number.add(japanN);
		
		japanN = new int[12];
		japanN[0] = 1;
		japanN[1] = 1;
		japanN[2] = 1;
		japanN[4] = 1;
		japanN[5] = 1;
		japanN[8] = 1;
		japanN[9] = 1;
		japanN[10] = 1;
		japan_number.add(japanN);
		
		japanN = new int[12];
		japanN[0] = 1;
		japanN[1] = 1;
		japanN[2] = 1;
		japanN[3] = 1;
		japanN[5] = 1;
		japanN[6] = 1;
		japanN[9] = 1;
		japanN[10] = 1;
		japanN[11] = 1;
		japan_number.add(japanN);
		
		japanN = new int[12];
		japanN[0] = 1;
		japanN[1] = 1;
		japanN[2] = 1;
		japanN[3] = 1;
		japanN[4] = 1;
		japanN[6] = 1;
		japanN[7] = 1;
		japanN[10] = 1;
		japanN[11] = 1;
		japan_number.add(japanN);
		
		japanN = new int[12];
		japanN[0] = 1;
		japanN[1] = 1;
		japanN[2] = 1;
		japanN[3] = 1;
		japanN[4] = 1;
		japanN[5] = 1;
		japanN[7] = 1;
		japanN[8] = 1;
		japanN[11] = 1;
		japan_number.add(japanN);
	}
	
	/**
	 * Reads a 0 or 1 from the two tables for the mother's, father's and conception months. For
	 * each of the three dates it then measures how far the date lies from the centre of the run of
	 * neighbouring months that give the same value. A date far from that centre lowers the
	 * probability and, depending on the flags, adds explanatory text or switches the value.
	 * Returns boy or girl, or -1 when either parent's birthday is unset.
	 */
	public static int getJapanGender(Context context, double mother_init, 
				double father_init, 
				double child_init, 
				boolean bPresisOption) {
		
		int japanGender = -1;
		if(0==settingsFragment.f_bd || 0==settingsFragment.m_bd)//Расчёт на основе бд отца и матери
			return japanGender;
		
		if(bPresisOption)
			statData.strPresist = "";
		
		// The tables are loaded by the first call; later calls find them loaded.
		loadTables();
		
		// getMonth returns 0 for an unparsable date, which would index -1 below, so all three
		// dates must decode to months 1..12.
		int monthF = (int)getMonth(getCorrectDate(father_init));
		int monthM = (int)getMonth(getCorrectDate(mother_init));
		int monthC = (int)getMonth(getCorrectDate(child_init));
		int japan_mother = japan_tab.get(monthM-1)[monthF-1];
		japanGender = japan_number.get(japan_mother-1)[monthC-1];
		
		boolean plus = false;
		double day31in_per_season = 0;
		double dayOfMonth = (int)getDay(getCorrectDate(mother_init));//усреднение дней периода (вкл 31)
		// Offset of the day from mid-month, in days: day 5 gives 5 - 15.22 = -10.22, and day 16
		// gives 0.78.
		double day31in = dayOfMonth - (monthLong/2d);
		
		int month = monthM;
		int common = japanGender;
		// Walks back through earlier months of the mother while the table value stays the same.
		// Each equal month adds half a month to the offset, and each visited month adds a month to
		// day31in_per_season.
		while(common == japanGender){
			month = month - 1;
			if(0 >= month)
				month = 12;
			// All twelve months give the same value, so there is no edge and the offset is zeroed.
			if(month == monthM){
				plus = true;
				day31in = 0;
				break;
			}
			
			day31in_per_season = day31in_per_season + monthLong;//усреднение дней периода (вкл 31)
			
			japan_mother = japan_tab.get(month-1)[monthF-1];
			japanGender = japan_number.get(japan_mother-1)[monthC-1];
			
			if(common == japanGender)
				day31in = day31in+monthLong/2d;
		}
		
		if(!plus){
			japanGender = common;
			month = monthM;
			// Cancels the month that the forward walk adds before its first test, so
			// day31in_per_season ends as the length of the run of equal months. The offset ends as
			// the distance from the run's centre: a one-month run and day 5 give
			// |-10.22*100/30.4375| = 33.6%.
			day31in_per_season = day31in_per_season - monthLong;
			while(common == japanGender){
				month = month + 1;
				day31in_per_season = day31in_per_season + monthLong;//усреднение дней периода (вкл 31)
				if(12 < month)
					month = 1;
				
				japan_mother = japan_tab.get(month-1)[monthF-1];
				japanGender = japan_number.get(japan_mother-1)[monthC-1];
				
				if(common == japanGender)
					day31in = day31in-(monthLong/2d);
			}
		}
		double totalPrsMother = day31in*(100d/day31in_per_season);
		if(0.0>totalPrsMother){
			totalPrsMother = totalPrsMother*(-1.0);
		}
		
		// An offset over 10% of the run produces text; a negative offset means the date lies
		// before the run's centre.
		if(bPresisOption && 10d < totalPrsMother && 0d!=day31in){
			statData.strPresist = context.getString(R.string.the)
									+" "+context.getString(R.string.child)
									+" "+context.getString(R.string.mayBe)
									+" ";
			if(1==common){
				statData.strPresist += context.getString(R.string.a)
										+" "+context.getString(R.string.boy);
			} else {
				statData.strPresist += context.getString(R.string.a)
										+" "+context.getString(R.string.girl);
			}
			statData.strPresist += "\n";
			
			statData.strPresist += " "+context.getString(R.string.ifThere)
									+" ";
			
			if(0d>day31in){
				statData.strPresist += context.getString(R.string.the)
										+" "+context.getString(R.string.mother)
										+" "+context.getString(R.string.was_m)
										+" "+context.getString(R.string.premature);
			} else if(0d<day31in){
				statData.strPresist += context.getString(R.string.the)
										+" "+context.getString(R.string.mother)
										+" "+context.getString(R.string.was_m)
										+" "+context.getString(R.string.postmature);
			}
		} else if(10d < totalPrsMother && 0d!=day31in){
			if((0 > settingsFragment.addMotherMaturityInWeeks) && (0d>day31in)){
				if(1 == common){
					common = 0;
				} else {
					common = 1;
				}
			} else if((0 < settingsFragment.addMotherMaturityInWeeks) && (0d<day31in)){
				if(1 == common){
					common = 0;
				} else {
					common = 1;
				}
			}
		}
		
		// Same measurement along the father's month with the mother's month fixed. It compares
		// against common as possibly switched above, so the mother's step must come first.
		plus = false;
		day31in_per_season = 0;
		dayOfMonth = (int)getDay(getCorrectDate(father_init));
		day31in = dayOfMonth - (monthLong/2d);
		
		month = monthF;
		japanGender = common;
		while(common == japanGender){
			month = month - 1;
			if(0 >= month)
				month = 12;
			if(month == monthF){
				plus = true;
				day31in = 0;
				break;
			}
			
			day31in_per_season = day31in_per_season + monthLong;
			
			japan_mother = japan_tab.get(monthM-1)[month-1];
			japanGender = japan_number.get(japan_mother-1)[monthC-1];
			
			if(common == japanGender)
				day31in = day31in+(monthLong/2d);
		}
		
		if(!plus){
			japanGender = common;
			month = monthF;
			day31in_per_season = day31in_per_season - monthLong;
			while(common == japanGender){
				month = month + 1;
				day31in_per_season = day31in_per_season + monthLong;
				if(12 < month)
					month = 1;
				
				japan_mother = japan_tab.get(monthM-1)[month-1];
				japanGender = japan_number.get(japan_mother-1)[monthC-1];
				
				if(common == japanGender)
					day31in = day31in-(monthLong/2d);
			}
		}
		double totalPrsFather = day31in*(100d/day31in_per_season);
		if(0.0>totalPrsFather){
			totalPrsFather = totalPrsFather*(-1.0);
		}
		if(bPresisOption && 10d < totalPrsFather && 0d!=day31in){
			if(statData.strPresist.length()<=0){
				statData.strPresist = context.getString(R.string.the)
										+" "+context.getString(R.string.child)
										+" "+context.getString(R.string.mayBe)
										+" ";
				if(1==common){
					statData.strPresist += context.getString(R.string.a)
											+" "+context.getString(R.string.boy);
				} else {
					statData.strPresist += context.getString(R.string.a)
											+" "+context.getString(R.string.girl);
				}
				statData.strPresist+="\n";
				
				statData.strPresist += " "+context.getString(R.string.ifThere)
										+" ";
			} else {
				// Text about the mother already exists, so the father's reason is appended as an
				// alternative.
				statData.strPresist += "\n"+context.getString(R.string.or)+"\n";
			}
			if(0d>day31in){
				statData.strPresist += context.getString(R.string.the)
										+" "+context.getString(R.string.father)
										+" "+context.getString(R.string.was)
										+" "+context.getString(R.string.premature);
			} else if(0d<day31in){
				statData.strPresist += context.getString(R.string.the)
										+" "+context.getString(R.string.father)
										+" "+context.getString(R.string.was)
										+" "+context.getString(R.string.postmature);
			}
		} else if(10d < totalPrsFather && 0d!=day31in){
			if((0d>day31in) && (0 > settingsFragment.addFatherMaturityInWeeks)){
				if(1 == common){
					common = 0;
				} else {
					common = 1;
				}
			} else if((0d<day31in) && (0 < settingsFragment.addFatherMaturityInWeeks)){
				if(1 == common){
					common = 0;
				} else {
					common = 1;
				}
			}
		}
		
		// Without bPresisOption, strPresist may still be null from its declaration, hence the null
		// test; any text gets the borderline heading only once.
		if(null != statData.strPresist && statData.strPresist.length()>0 && !statData.strPresist.contains(context.getString(R.string.borderline))){
			statData.strPresist = context.getString(R.string.borderline)+"\n"+
								statData.strPresist;
		}
		
		plus = false;
		day31in_per_season = 0;
		double totalPrsOfConception = 0;
		// The conception date is measured along the child's month; with bPresisChildConception set
		// it adds 0 to the average.
		if(!settingsFragment.bPresisChildConception){
			dayOfMonth = (int)getDay(getCorrectDate(child_init));
			day31in = dayOfMonth - (monthLong/2d);
			
			month = monthC;
			japanGender = common;
			while(common == japanGender){
				month = month - 1;
				if(0 >= month)
					month = 12;
				if(month == monthC){
					plus = true;
					day31in = 0;
					break;
				}
				
				day31in_per_season = day31in_per_season + monthLong;
				
				japan_mother = japan_tab.get(monthM-1)[monthF-1];
				japanGender = japan_number.get(japan_mother-1)[month-1];
				
				if(common == japanGender)
					day31in = day31in+monthLong/2d;
			}
			
			if(!plus){
				japanGender = common;
				month = monthC;
				day31in_per_season = day31in_per_season - monthLong;
				while(common == japanGender){
					month = month + 1;
					day31in_per_season = day31in_per_season + monthLong;
					if(12 < month)
						month = 1;
					
					japan_mother = japan_tab.get(monthM-1)[monthF-1];
					japanGender = japan_number.get(japan_mother-1)[month-1];
					
					if(common == japanGender)
						day31in = day31in-(monthLong/2d);
				}
			}
			totalPrsOfConception = day31in*(100d/day31in_per_season);
			if(0.0>totalPrsOfConception){
				totalPrsOfConception = totalPrsOfConception*(-1.0);
			}
		}
		
		// The three distances are averaged and subtracted from 100: 33.6, 0 and 0 average 11.2 and
		// give 89.
		calculFragment.probability = 100-(int)((totalPrsMother+totalPrsFather+totalPrsOfConception)/3d);
		// common 0 gives boy; any other value gives girl.
		japanGender = 0==common?boy:girl;
		return japanGender;
	}

	/**
	 * Lists runs of consecutive columns whose gender row equals gender and whose percentage is at
	 * least prsMinimum. Each run appears as "start - end (min-max%)", or as "date (min%)" for a
	 * single date or equal truncated bounds. Kept columns 3, 4 and 5 at 86, 92 and 90 give the
	 * dates of columns 3 and 5 with "(86-92%)". Duplicate strings are added only once.
	 */
	public static ArrayList<String> getDates(Context context, int gender, float[][] bigData){
		ArrayList<String> data = new ArrayList<String>();
		
		float fMin = 0;
		float fMax = 0;
		float dt = 0;
		float lastKeptIndex = -1;
		String strBirthday = "";
		
		for(int i=0; i<bigData[0].length; i++){
			float currentDate = bigData[0][i];
			float prsResult = bigData[1][i];
			if(prsMinimum <= prsResult && gender == bigData[2][i]){
				if(0>=fMin){
					fMin = prsResult;
				}
				if(0>=fMax){
					fMax = prsResult;
				}
				// A gap after the last kept column closes the previous range; the first kept
				// column has nothing to close because dt is still 0.
				if(1f+lastKeptIndex<i || -1==lastKeptIndex){
					if(0<dt){
						if(!strBirthday.equals(statData.getCorrectDate(dt))){
							strBirthday += " - ";
							strBirthday += statData.getCorrectDate(dt);
							if((int)fMin<(int)fMax){
								strBirthday += " ("+(int)fMin+"-"+(int)fMax+"%)";
							} else {
								strBirthday += " ("+(int)fMin+"%)";
							}
						} else {
							strBirthday += " ("+(int)fMin+"%)";
						}
						if(!data.contains(strBirthday)){
							data.add(strBirthday);
						}
					}
					strBirthday = statData.getCorrectDate(currentDate);
					// Each range has its own minimum and maximum.
					fMin = fMax = prsResult;
				}
				if(prsResult<fMin){
					fMin = prsResult;
				}
				if(prsResult>fMax){
					fMax = prsResult;
				}
				dt = currentDate;
				lastKeptIndex = i;
			}
		}
		
		// The last range is never followed by a gap, so it is closed here.
		if(0<dt){
			if(strBirthday.length()>0){
				if(!strBirthday.equals(statData.getCorrectDate(dt))){
					strBirthday += " - ";
					strBirthday += statData.getCorrectDate(dt);
					if((int)fMin<(int)fMax){
						strBirthday += " ("+(int)fMin+"-"+(int)fMax+"%)";
					} else {
						strBirthday += " ("+(int)fMin+"%)";
					}
				} else {
					strBirthday += " ("+(int)fMin+"%)";
				}
				if(!data.contains(strBirthday)){
					data.add(strBirthday);
				}
			}
		}
		
		return data;
	}
	
	/**
	 * True only when the external storage state is MEDIA_MOUNTED.
	 */
	public static boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }
	
	/**
	 * Ages use the same day units as dates: 16 years is 5844 days, added to settingsFragment.f_bd
	 * to give the default start of the father's cycle; the mother's minimum of 12 years is 4383
	 * days.
	 */
	public static double minFatherAge = statData.yearLong*16d;
	public static double maxFatherAge = statData.yearLong*80;
	public static double minMotherAge = statData.yearLong*12d;
	public static double maxMotherAge = statData.yearLong*60;
}
