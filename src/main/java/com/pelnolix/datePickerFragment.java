/*
 * Shows an inline three-column day, month and year picker for a date TextView, then writes the
 * chosen date back into that view and into the shared state of the settings or chart screen. The
 * constructor binds the picker to a context and a host layout. onClick reads the view's current
 * date, gets the allowed range from getPeriod, disables the related date views, inflates the
 * picker and wires its Done and Cancel buttons and the column touch listeners. Swipes move the
 * static day, month and year through getPrevDate and getNextDate, which clamp to that range, and
 * setDates redraws the columns. Done or Cancel removes the picker and enables the views again.
 */
package com.pelnolix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * All selection state is static, so every instance and the three static touch listener classes
 * share one current picker; a later onClick overwrites the earlier day, month, year, bounds and
 * target view.
 */
public class datePickerFragment implements View.OnClickListener {
	/**
	 * Absolute date of the current selection as returned by statData.getDate; set to 0 on each
	 * read of a TextView and left at 0 when the text does not give a positive value.
	 */
	public static double		date		= 0.d;
	/**
	 * Inflated picker view, tagged with datePickerId so that a later constructor call can find it
	 * in the host layout and remove it.
	 */
	public static View			mainView	= null;
	/**
	 * Current selection; month is zero-based (0 is January), while the "d/m/y" strings passed to
	 * statData carry month + 1.
	 */
	private static int			day			= 0;
	private static int			month		= 0;
	private static int			year		= 0;

	/**
	 * Day, month and year columns of the picker; tvs holds them in that order and stays null until
	 * the first onClick, which setDateFromTextView checks before it redraws.
	 */
	private static TextView		tvDay		= null;
	private static TextView		tvMonth		= null;
	private static TextView		tvYear		= null;
	private static Context		datePickerContext	= null;
	/**
	 * Date view being edited; Done and Cancel write back to it, and its id decides which shared
	 * state they update.
	 */
	private static TextView		mainTextView		= null;
	private static TextView[]	tvs					= null;

	/**
	 * Year limits: swipes never leave a year above maxYear, and getPrevDate never steps below
	 * minYear.
	 */
	private static int		maxYear	= 3000;
	private static int		minYear	= 0;
	
	private static int		datePickerId	= 12;

	private Button		buttonDone			= null;
	private Button		buttonCancel		= null;
	private ViewGroup	mainLayout			= null;
	/**
	 * Lower and upper absolute-date bounds from getPeriod; -1 leaves that side open, which
	 * getPrevDate and getNextDate test before clamping.
	 */
	private static double start = -1.d;
	private static double finish = -1.d;

	/**
	 * Конструктор
	 * 
	 * @param context - контекст вызвавшей Activity
	 * @param parentTextView - ссылка на TextView со значением даты
	 * @param mainViewGroup - ссылка на View для размещения данного фрагмента
	 */
	public datePickerFragment(Context context, TextView parentTextView, ViewGroup mainViewGroup) {
		datePickerContext = context;
		// This must run before the next line, because it sets mainTextView, whose parent is the
		// fallback host when no layout is passed.
		setDateFromTextView(parentTextView);
		mainLayout = (mainViewGroup == null)?(ViewGroup)mainTextView.getParent():mainViewGroup;
		
		// При повторном вызове этого фрагмента удаляем объект с предыдущей
		// вставкой
		if (null != mainLayout.findViewById(datePickerId))
			mainLayout.removeView(mainLayout.findViewById(datePickerId));
	}

	@SuppressLint("InflateParams")
	public void onClick(View parentView) {
		// Re-reading the clicked view sets day, month and year to what it shows now, discarding
		// swipes left over from an earlier opening.
		setDateFromTextView((TextView)parentView);		// Обновляем текущие данные на экране
		// The bounds must be stored before reset() draws the columns, since setDates reads them
		// through getPrevDate and getNextDate.
		double[] period = getPeriod(parentView.getId());
		start = period[0];
		finish = period[1];

		blockedAll();		// Блокируем кнопки редактирования дат в settingsFragment или chartFragment
		
		// Скрываем подсказку
		if (settingsFragment.settingsContext == datePickerContext) {
			if (null != QuiVentur.hintView)
				settingsFragment.layoutParents.removeView(QuiVentur.hintView);
		}

		// The context must be an Activity, because its layout inflater builds the picker.
		Activity act = (Activity)datePickerContext;
		mainView = act.getLayoutInflater().inflate(R.layout.date_picker, null);
		mainView.setId(datePickerId);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mainLayout.getLayoutParams());
		// для motherExt и fatherExt выводим datePicker с позиции 0
		if ((mainTextView.getId() == R.id.motherExt) || (mainTextView.getId() == R.id.fatherExt))
			mainLayout.addView(mainView, 0, params);
		else
			mainLayout.addView(mainView, params);
		// The columns are fetched again from each new inflation; once tvs is non-null, later
		// setDateFromTextView calls redraw it too.
		tvs = new TextView[3];
		tvDay = (TextView)mainView.findViewById(R.id.tvDay);
		tvDay.setText("");
		tvs[0] = tvDay;
		tvMonth = (TextView)mainView.findViewById(R.id.tvMonth);
		tvMonth.setText("");
		tvs[1] = tvMonth;
		tvYear = (TextView)mainView.findViewById(R.id.tvYear);
		tvYear.setText("");
		tvs[2] = tvYear;

		buttonDone = (Button)mainView.findViewById(R.id.done);
		buttonDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// remove datePicker window
				mainLayout.removeView(mainView);
				// put new date in TextView text
				String strDate = day + "/" + (month + 1) + "/" + year;
				// Month is stored zero-based, so one is added to form the "d/m/y" string; for
				// example day 5, month 2, year 2010 gives "5/3/2010".
				double value = statData.getDate(strDate);
				date = value;
				
				int idTextView = mainTextView.getId();
				// The text is captured before the next lines may overwrite it with the bare date;
				// the motherExt and fatherExt branch rebuilds the text from this copy.
				String strFromView = mainTextView.getText().toString();

				// Only a positive parsed date replaces the text, so a selection that does not
				// parse leaves the view as it was.
				if (0.d < date)
					mainTextView.setText(statData.getCorrectDate(date));			

				// For the chart's start and finish views the picked value becomes the matching
				// chart bound, and the settings branch below is skipped.
				if ((idTextView == R.id.start) || (idTextView == R.id.finish)) {
					if (idTextView == R.id.start)
						chartFragment.start = value;
					else if (idTextView == R.id.finish)
						chartFragment.finish = value;
					// устанавливаем новую границу, перерисовываем график
					chartFragment.reset(datePickerContext);
				} else {
					if (idTextView == R.id.motherBD) {
						// Only a different birth date clears the mother's dependent data, so
						// pressing Done on the same date keeps it.
						if (value != settingsFragment.m_bd) {
							settingsFragment.m_bd = value;
							settingsFragment.m_ext = 0.d;
							settingsFragment.m_init = 0.d;
							// The source_data slots are mother init, father init, child init,
							// mother ext and father ext, as the fatherBD branch shows; here the
							// two mother slots are zeroed and the rest kept.
							settingsFragment.source_data = new double[] { 0.d, settingsFragment.f_init, settingsFragment.ch_init, 0.d, settingsFragment.f_ext };

							settingsFragment.motherRh = true;
							settingsFragment.bPresisRHFactors = false;
							settingsFragment.addMotherMaturityInWeeks = 0;
							settingsFragment.checkedMotherHelthItems = new double[] { 0.d, 0.d, 0.d, 0.d };
							
							calculFragment.probability = 0;
							calculFragment.gender = 0;
							dialogs.STAGE = dialogs.stage_first;
							calculFragment.stepResult = calculFragment.stepBoyOrGirl;
							statData.strPresist = null;
							statData.strResult = null;
						}

					} else if ((idTextView == R.id.motherExt) || (idTextView == R.id.fatherExt)) {							
						// An earlier " (date)" suffix is cut off before the new one is appended;
						// e.g. "Label (old)" with a positive value becomes "Label (new)", and with
						// a value of 0 or less becomes "Label".
						if ((strFromView != null) && (-1 != strFromView.indexOf(" ("))) {
							strFromView = strFromView.substring(0, strFromView.indexOf(" ("));
						}
						if (0.d < value)
							strFromView += (" (" + statData.getCorrectDate(value) + ")");
						mainTextView.setText(strFromView);
						
						// The value goes into the dialogs item list only when that list exists and
						// currentPosition is a valid index in it.
						if ((null != dialogs.checkedHelthItems) && (dialogs.currentPosition >= 0) && (dialogs.currentPosition < dialogs.checkedHelthItems.length))
							dialogs.checkedHelthItems[dialogs.currentPosition] = value;
						
						// картиночка с "галочкой"
						if (mainTextView instanceof CheckedTextView) {
							((CheckedTextView)mainTextView).setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
						}

					} else if (idTextView == R.id.fatherBD) {
						if (value != settingsFragment.f_bd) {
							settingsFragment.f_bd = value;
							settingsFragment.f_ext = 0.d;
							settingsFragment.f_init = 0.d;
							
							// Mirror of the mother branch: here the father slots 1 and 4 are
							// zeroed.
							settingsFragment.source_data = new double[] { settingsFragment.m_init, 0.d, settingsFragment.ch_init, settingsFragment.m_ext, 0.d };

							settingsFragment.fatherRh = true;
							settingsFragment.bPresisRHFactors = false;
							settingsFragment.addFatherMaturityInWeeks = 0;
							settingsFragment.checkedFatherHelthItems = new double[] { 0.d, 0.d, 0.d, 0.d };
							
							calculFragment.probability = 0;
							calculFragment.gender = 0;
							dialogs.STAGE = dialogs.stage_first;
							calculFragment.stepResult = calculFragment.stepBoyOrGirl;
							statData.strPresist = null;
							statData.strResult = null;
						}

					} else if (idTextView == R.id.childBD) {
						// дата изначального зачатия
						if (settingsFragment.mode_conception == settingsFragment.mode_initial) {
							// In conception mode the picked value is the conception date and birth
							// lies nine statData.monthLong later; in birth mode the picked value
							// is birth and conception lies nine of them earlier.
							settingsFragment.ch_bd = value + statData.monthLong * 9;
							settingsFragment.ch_init = value;
						} else {// дата рождения
							settingsFragment.ch_bd = value;
							settingsFragment.ch_init = value - statData.monthLong * 9;
						}

					}
					// Any change reported by settingsFragment.AreSourceDataChanged() sends the
					// dialogs back to their first stage, including after a childBD edit.
					if (settingsFragment.AreSourceDataChanged())
						dialogs.STAGE = dialogs.stage_first;

					// обновляем текущие данные на экране settings
					settingsFragment.reset(datePickerContext);

				}
				// Every branch reaches this call, so the views disabled in onClick are enabled
				// again after Done.
				unblockedAll();	
			}
		});
		buttonCancel = (Button)mainView.findViewById(R.id.cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Re-reading the unchanged view puts day, month, year and date back to what it
				// showed, dropping the swiped selection.
				setDateFromTextView(mainTextView);	// Обновляем текущие данные на экране
				mainLayout.removeView(mainView);
				// восстановим значение по умолчанию для CheckedTextView при нажатии "отмена"
				int idTextView = mainTextView.getId();
				if ((idTextView == R.id.motherExt) || (idTextView == R.id.fatherExt)) {
					// Any " (date)" suffix is removed, so after Cancel the view shows only its
					// label.
					String strExternal = mainTextView.getText().toString();
					if (-1 != strExternal.indexOf(" (")) {
						strExternal = strExternal.substring(0, strExternal.indexOf(" ("));
					}
					mainTextView.setText(strExternal);
					// снимаем "галочку"
					if (mainTextView instanceof CheckedTextView) {
						((CheckedTextView)mainTextView).setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
					}
				}
				unblockedAll();	
				// settingsFragment.reset runs on Cancel whichever view opened the picker,
				// including the chart's start and finish.
				settingsFragment.reset(datePickerContext);
			}
		});
		// Draws the columns and attaches the swipe listeners; this needs tvs and the bounds set
		// above.
		reset();
	}

	/**
	 * Disables the group that the edited view belongs to: the chart's start and finish, or the
	 * three birth dates for every other id, including motherExt and fatherExt. unblockedAll picks
	 * its group the same way, so both calls must see the same mainTextView.
	 */
	private void blockedAll() {
		TextView[] tvs;
		
		int idTextView = mainTextView.getId();
		if ((idTextView == R.id.start) || (idTextView == R.id.finish)) {
			tvs = new TextView[] { chartFragment.tvStart, chartFragment.tvFinish };						
		} else { 
			tvs = new TextView [] { settingsFragment.motherBD, settingsFragment.fatherBD, settingsFragment.childBD };
		}		
		for (int i = 0; i < tvs.length; ++i) {
			tvs[i].setEnabled(false);
		}		
	}
	
	private void unblockedAll() {
		TextView[] tvs;
		
		int idTextView = mainTextView.getId();
		if ((idTextView == R.id.start) || (idTextView == R.id.finish)) {
			tvs = new TextView[] { chartFragment.tvStart, chartFragment.tvFinish };						
		} else { 
			tvs = new TextView [] { settingsFragment.motherBD, settingsFragment.fatherBD, settingsFragment.childBD };
		}		
		for (int i = 0; i < tvs.length; ++i) {
			tvs[i].setEnabled(true);
		}		
	}

	/**
	 * Fills the columns from the current selection and gives each one its own touch listener, with
	 * its own yPrev and y.
	 */
	private void reset() {
		setDates(datePickerContext, tvs, year, month, day);

		tvDay.setOnTouchListener(new onDayTouchListener());
		tvDay.setMovementMethod(new ScrollingMovementMethod());
		tvMonth.setOnTouchListener(new onMonthTouchListener());
		tvMonth.setMovementMethod(new ScrollingMovementMethod());
		tvYear.setOnTouchListener(new onYearTouchListener());
		tvYear.setMovementMethod(new ScrollingMovementMethod());
	}
	
	/**
	 * Устанавливает дату из TextView
	 * @param tv - TextView, из которого извлекается дата
	 */
	private void setDateFromTextView (TextView tv) {
		// Also makes tv the target that Done and Cancel write back to.
		mainTextView = tv;
		date = 0.d;
		
		// метод вызывается при открытии фрагмента и при отмене
		String strDate = mainTextView.getText().toString();
		// если дата указана в скобках, извлекаем её
		int leftBr = strDate.indexOf(" (");
		int rightBr = strDate.indexOf(")");
		// A bracketed date is used only when " (" comes before ")"; e.g. "Label (D)" yields D,
		// while text without brackets is parsed whole.
		if ((-1 != leftBr) && (leftBr < rightBr)) {
			strDate = strDate.substring(leftBr + 2, rightBr);
		}
		// Empty text falls back to settingsFragment.currentDate for childBD and to
		// statData.default_date for any other view.
		if ((null == strDate) || (strDate.length() <= 0)) {
			if (R.id.childBD == tv.getId()) {
				strDate = statData.getCorrectDate(settingsFragment.currentDate);
			} else {
				strDate = statData.getCorrectDate(statData.default_date);
			}
		}
		
		date = statData.getDate(strDate);
		// When the text does not give a positive date, day, month and year keep their earlier
		// values and date stays 0.
		if (0.d < date) {
			day = (int)statData.getDay(strDate);
			// в шкале по месяцам индексация идет с нуля
			month = ((int)statData.getMonth(strDate) - 1);
			year = (int)statData.getYear(strDate);
		}
		
		if (null != tvs)
			setDates(datePickerContext, tvs, year, month, day);

	}

	/**
	 * Writes three lines into each non-null column: the previous value in dark gray, the current
	 * value larger in black, and the next value smaller in dark gray italics. A day beyond the
	 * month's length is drawn as the last day; if the month has 30 days, day 31 shows as 30.
	 */
	public static void setDates(Context context, TextView[] tvDates, int yy, int mm, int dd) {
		if (tvDates != null) {
			// проверка на допустимость текущей даты
			if (dd > statData.getNumberOfDaysInMonth(yy, mm + 1))
				dd = statData.getNumberOfDaysInMonth(yy, mm + 1);

			if (tvDates[0] != null) {
				// The neighbours come from getPrevDate and getNextDate, so they respect start and
				// finish; at the lower bound the upper line shows the bound's own day.
				int dayPrev = getPrevDate(yy, mm, dd)[0];
				SpannableStringBuilder spanDay = new SpannableStringBuilder(dayPrev + "\n");
				spanDay.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, spanDay.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				SpannableStringBuilder now = new SpannableStringBuilder(dd + "\n");
				now.setSpan(new RelativeSizeSpan(1.1f), 0, now.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				now.setSpan(new ForegroundColorSpan(context.getResources().getColor(android.R.color.black)), 0, now.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spanDay.append(now);

				int dayNext = getNextDate(yy, mm, dd)[0];
				SpannableStringBuilder next = new SpannableStringBuilder("" + dayNext);
				next.setSpan(new RelativeSizeSpan(0.9f), 0, next.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				next.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, next.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				next.setSpan(new StyleSpan(Typeface.ITALIC), 0, next.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spanDay.append(next);

				tvDates[0].setText(spanDay);
			}
			// Stepping back from day 1 gives the previous month, and stepping forward from the
			// month's last day gives the next one, both wrapping across the year end; month 0
			// shows December above it.
			if (tvDates[1] != null) {
				// названия месяцев - последовательные строковые ресурсы, начиная с января
				int monthPrev = getPrevDate(yy, mm, 1)[1];
				SpannableStringBuilder spanMonth = new SpannableStringBuilder(context.getString(R.string.jan + monthPrev) + "\n");
				spanMonth.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, spanMonth.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spanMonth.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanMonth.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				SpannableStringBuilder now = new SpannableStringBuilder(context.getString(R.string.jan + mm) + "\n");
				now.setSpan(new RelativeSizeSpan(1.2f), 0, now.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				now.setSpan(new ForegroundColorSpan(context.getResources().getColor(android.R.color.black)), 0, now.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spanMonth.append(now);

				int monthNext = getNextDate(yy, mm, statData.getNumberOfDaysInMonth(yy, mm + 1))[1];
				SpannableStringBuilder next = new SpannableStringBuilder(context.getString(R.string.jan + monthNext));
				next.setSpan(new RelativeSizeSpan(0.8f), 0, next.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				next.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, next.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				next.setSpan(new StyleSpan(Typeface.ITALIC), 0, next.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spanMonth.append(next);

				tvDates[1].setText(spanMonth);
			}
			if (tvDates[2] != null) {
				// The year neighbours are plain yy - 1 and yy + 1, with no bounds applied.
				SpannableStringBuilder spanYear = new SpannableStringBuilder(yy - 1 + "\n");
				spanYear.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, spanYear.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spanYear.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanYear.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				SpannableStringBuilder now = new SpannableStringBuilder(yy + "\n");
				now.setSpan(new RelativeSizeSpan(1.2f), 0, now.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				now.setSpan(new ForegroundColorSpan(context.getResources().getColor(android.R.color.black)), 0, now.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spanYear.append(now);
				SpannableStringBuilder next = new SpannableStringBuilder("" + (yy + 1));
				next.setSpan(new RelativeSizeSpan(0.8f), 0, next.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				next.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, next.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				next.setSpan(new StyleSpan(Typeface.ITALIC), 0, next.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spanYear.append(next);

				tvDates[2].setText(spanYear);
			}
		}
	}

	/**
	 * Returns {day, zero-based month, year} for the day before the given date, or the start
	 * bound's date if that day falls before it. Example: (2010, 0, 1) drops the day to 0, takes
	 * the day count of month 12 (31), sets the month to -1, then wraps to 31, 11, 2009.
	 */
	public static int[] getPrevDate(int yy, int mm, int dd) {
		int[] date = new int[3];

		// day
		date[0] = dd;
		// month
		date[1] = mm;
		// year
		date[2] = (minYear > yy) ? minYear : yy;

		date[0]--;

		// date[1] is the zero-based current month, so read as a one-based number it names the
		// previous month; January (0) uses 12.
		if (date[0] <= 0) {
			// предыдущий месяц в нумерации с единицы; для января - декабрь
			date[0] = statData.getNumberOfDaysInMonth(date[2], (0.d < date[1]) ? date[1] : 12.d);

			date[1]--;
			if ((minYear < date[2]) && (date[1] < 0)) {
				date[1] = 11;
				date[2]--;
			}
		} else if (date[0] > statData.getNumberOfDaysInMonth(date[2], date[1] + 1.d)) {
			// With no step across months, a day already beyond the month's length is cut to the
			// last day.
			date[0] = statData.getNumberOfDaysInMonth(date[2], date[1] + 1.d);
		}
		
		// The result becomes an absolute date only for the comparison with start.
		double absDate = statData.getDate(date[0] + "/" + (date[1] + 1) + "/" + date[2]);
		
		if ((-1.d != start) && (absDate < start)) {
			String strDate = statData.getCorrectDate(start);
			date[0] = (int)statData.getDay(strDate);
			// в шкале по месяцам индексация идет с нуля
			date[1] = ((int)statData.getMonth(strDate) - 1);
			date[2] = (int)statData.getYear(strDate);
		}
		return date;
	}
	
	/**
	 * Returns {day, zero-based month, year} for the day after the given date, or the finish
	 * bound's date if that day is later. Example: (2010, 11, 31) gives day 32, beyond the month,
	 * so day 1 and month 12, which wraps to 0 with year 2011. Unlike getPrevDate, there is no year
	 * floor here.
	 */
	public static int[] getNextDate(int yy, int mm, int dd) {
		int[] date = new int[3];
		
		// day
		date[0] = dd;
		// month
		date[1] = mm;
		// year
		date[2] = yy;
		
		date[0]++;
		if (date[0] > statData.getNumberOfDaysInMonth(date[2], date[1] + 1.d)) {
			date[0] = 1;
			date[1]++;
			if (11 < date[1]) {
				date[1] = 0;
				date[2]++;
			}
		}
		
		double absDate = statData.getDate(date[0] + "/" + (date[1] + 1) + "/" + date[2]);
		
		if ((-1.d != finish) && (absDate > finish)) {
			String strDate = statData.getCorrectDate(finish);
			date[0] = (int)statData.getDay(strDate);
			// в шкале по месяцам индексация идет с нуля
			date[1] = ((int)statData.getMonth(strDate) - 1);
			date[2] = (int)statData.getYear(strDate);
		}

		return date;
	}

	
	/**
	 * Handles a vertical swipe on the day column: the press sets yPrev, moves update y, and the
	 * lift applies the change to the shared static selection and redraws.
	 */
	private static class onDayTouchListener implements View.OnTouchListener {
		private float yPrev = 0;
		private float y = 0;

		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					yPrev = event.getRawY();
					return true;
				case MotionEvent.ACTION_MOVE:
					y = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:
					// A tap has no move, so the lift point is read here too.
					y = event.getRawY();
					// Every 30 px of upward drag adds one day, with a floor of 1, and the swipe
					// below steps one day more. For example, 90 px up from day 10 gives 14.
					int newDay = (int)Math.max(1, day + (yPrev - y) / 30f);
					// One vibration and click for each day the drag moved, e.g. 4 for the 90 px
					// example; the one-day step below adds none, and a tap without movement gives
					// none.
					int	quantSounds = Math.max(day, newDay) - Math.min(day, newDay);

					for (int sounds=0; sounds < quantSounds; ++sounds) {
						AudioManager am = (AudioManager)datePickerContext.getSystemService(Context.AUDIO_SERVICE);
						Vibrator vibrator = (Vibrator)datePickerContext.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(70);
						am.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
					}

					// проверка на допустимость текущей даты
					day = Math.min(statData.getNumberOfDaysInMonth(year, month + 1), newDay);
					// swipe down ==> prev
					if (yPrev < y) {
						// A downward swipe steps one day back, which may cross into the previous
						// month or year or stop at start.
						int[] date_prev = getPrevDate(year, month, day);
						day = date_prev[0];
						month = date_prev [1];
						year = date_prev[2];						

						setDates(datePickerContext, tvs, year, month, day);
					}
					// swipe up ==> next
					else if (yPrev > y) {
						int[] date_next = getNextDate(year, month, day);
						day = date_next[0];
						month = date_next[1];
						year = date_next[2];

						// Applied after getNextDate, which can carry the year past maxYear at 31
						// December.
						if (maxYear < year)
							year = maxYear;

						setDates(datePickerContext, tvs, year, month, day);
					}

					// Keeps the static date in step with the selection after every lift; Done
					// builds its own value from day, month and year.
					date = statData.getDate(day + "/" + (month + 1) + "/" + year);
					yPrev = y;
					return true;

				default:
					return false;
			}
		}
	}

	/**
	 * One lift moves at most one month, whatever the drag length, and always vibrates and clicks
	 * once, even for a tap.
	 */
	private static class onMonthTouchListener implements View.OnTouchListener {
		private float yPrev = 0;
		private float y = 0;

		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					yPrev = event.getRawY();
					return true;
				case MotionEvent.ACTION_MOVE:
					y = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:
					// A tap has no move, so the lift point is read here too.
					y = event.getRawY();
					int[] ds;
					// swipe down ==> prev
					if (yPrev < y) {
						// Asking for the day before the 1st forces a step into the previous month;
						// day is left alone here, and setDates clamps it when drawing.
						ds = getPrevDate(year, month, 1);
						month = ds[1];
						year = ds[2];
						setDates(datePickerContext, tvs, year, month, day);
					}
					// swipe up ==> next
					else if (yPrev > y) {
						// Asking for the day after the month's last day forces a step into the
						// next month, or to finish if that is earlier.
						ds = getNextDate(year, month, statData.getNumberOfDaysInMonth(year, month + 1));
						month = ds[1];
						year = ds[2];

						if (maxYear < year)
							year = maxYear;

						setDates(datePickerContext, tvs, year, month, day);
					}

					AudioManager am = (AudioManager)datePickerContext.getSystemService(Context.AUDIO_SERVICE);
					Vibrator vibrator = (Vibrator)datePickerContext.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(70);
					am.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);

					// A day past the end of the new month becomes its last day, as the column shows.
					day = Math.min(statData.getNumberOfDaysInMonth(year, month + 1), day);
					date = statData.getDate(day + "/" + (month + 1) + "/" + year);
					yPrev = y;
					return true;

				default:
					return false;
			}
		}
	}

	/**
	 * Works like the day column, at 20 px per year, with the swipe step applied to the year only.
	 */
	private static class onYearTouchListener implements View.OnTouchListener {
		private float yPrev = 0;
		private float y = 0;

		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					yPrev = event.getRawY();
					return true;
				case MotionEvent.ACTION_MOVE:
					y = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:
					// A tap has no move, so the lift point is read here too.
					y = event.getRawY();
					// Every 20 px of upward drag adds one year, and the swipe below steps one year
					// more. The result is floored at minYear and then capped at maxYear.
					int newYear = (int)Math.max(minYear, year + (yPrev - y) / 20f);
					int	quantSounds = Math.max(year, newYear) - Math.min(year, newYear);

					for (int sounds=0; sounds < quantSounds; ++sounds) {
						AudioManager am = (AudioManager)datePickerContext.getSystemService(Context.AUDIO_SERVICE);
						Vibrator vibrator = (Vibrator)datePickerContext.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(70);
						am.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
					}
					
					int[] ds;
					// проверка на допустимость текущей даты
					year = Math.min(maxYear, newYear);

					// swipe down ==> prev
					if (yPrev < y) {
						// The day before 1 January lies in the previous year, and only that year
						// is taken; month and day stay. If start is later, the year becomes the
						// start year.
						ds = getPrevDate(year, 0, 1);
						year = ds[2];
						setDates(datePickerContext, tvs, year, month, day);
					}
					// swipe up ==> next
					else if (yPrev > y) {
						// The day after 31 December lies in the next year, unless finish is
						// earlier, in which case the finish year is taken.
						ds = getNextDate(year, 11, 31);
						year = ds[2];

						if (maxYear < year)
							year = maxYear;

						setDates(datePickerContext, tvs, year, month, day);
					}

					// 29 February in a year that is not a leap year becomes the 28th.
					day = Math.min(statData.getNumberOfDaysInMonth(year, month + 1), day);
					date = statData.getDate(day + "/" + (month + 1) + "/" + year);
					yPrev = y;
					return true;

				default:
					return false;
			}
		}
	}
	
	/**
	 * Returns {lower, upper} absolute-date bounds for the view with the given id, where -1 leaves
	 * that side open; onClick stores them in start and finish.
	 */
	private double[] getPeriod (int id) {
		double[] result;
		switch (id) {
			case R.id.start:
			case R.id.finish:
				// если даты рождения родителей не заданы, разрешаем доступ ко всем датам
				if ((0.d == settingsFragment.m_bd) || (0.d == settingsFragment.f_bd)) {
					// Without both parent birth dates the chart range stays open on both sides.
					result = new double[] {-1.d,-1.d};
				} else {
					// The lower bound is the later of the two parents' minimum-age dates; the
					// upper bound is the earliest of currentDate and the two maximum-age dates.
					result = new double[] {Math.max(settingsFragment.m_bd + statData.minMotherAge, settingsFragment.f_bd + statData.minFatherAge),
							Math.min(settingsFragment.currentDate,
							(settingsFragment.m_bd + statData.maxMotherAge > settingsFragment.f_bd + statData.maxFatherAge)?settingsFragment.f_bd + statData.maxFatherAge:settingsFragment.m_bd + statData.maxMotherAge)};
				}
				break;
			case R.id.motherBD:
				// A birth date may be at most currentDate minus the minimum age, with no lower
				// bound.
				result = new double[] {-1.d, settingsFragment.currentDate - statData.minMotherAge};
				break;
			case R.id.motherExt:
				// The whole text must equal the miscarriage or childbirth string; any other text
				// uses the mother's birth date as the lower bound.
				String strText = mainTextView.getText().toString();
				// для выкидыша и родов нижняя граница - минимальный возраст матери
				if (strText.equals(datePickerContext.getString(R.string.miscarriage)) || strText.equals(datePickerContext.getString(R.string.childbirth))) {
					result = new double[] {settingsFragment.m_bd + statData.minMotherAge, settingsFragment.currentDate};
				} else {
					result = new double[] {settingsFragment.m_bd, settingsFragment.currentDate};
				}
				break;
			case R.id.fatherBD:
				result = new double[] {-1.d, settingsFragment.currentDate - statData.minFatherAge};
				break;
			case R.id.fatherExt:
				result = new double[] {settingsFragment.f_bd, settingsFragment.currentDate};
				break;
			case R.id.childBD:
				// With a positive init date for either parent, the child date must lie between the
				// later of the two and currentDate; otherwise the lower side is open, and in
				// conception mode the upper side is open too.
				if ((0.d < settingsFragment.m_init) || (0.d < settingsFragment.f_init))
					result = new double[] {Math.max(settingsFragment.m_init, settingsFragment.f_init), settingsFragment.currentDate};
				else
					result = new double[] {-1.d,(settingsFragment.mode_initial == settingsFragment.mode_conception)?-1.d:settingsFragment.currentDate};					
				break;
			default:
				result = new double[] {-1.d,-1.d};
				break;
		}
		return result;
	}
		
	@Override
	protected void finalize() throws Throwable {
		System.gc();
		super.finalize();
	}
}
