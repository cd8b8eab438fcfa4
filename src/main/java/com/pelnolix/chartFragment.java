package com.pelnolix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Фрагмент для отображения диаграммы.
 */
public class chartFragment extends Fragment {

	//Режимы обработки касаний диаграммы
	static final int DRAG = 1;
	static final int NONE = 0;
	static final int ZOOM = 2;

	//Элемент контекста
	public static Context chartContext = null;
	
	//Разметка для диаграммы
	private static RelativeLayout chartLayout = null;
	
	//Ширина диаграммы
	private static int width;
	//Высота диаграммы
	private static int height;
	
	//Объект для отлова размеров диаграммы (после создания разметки)
	private static ViewTreeObserver viewObserver = null;
	
	//Диаграмма
	private static ImageView chart = null;
	//Битовое изображение диаграммы
	private static Bitmap bitmap  = null;
	
	//Текстовое поле для начала периода для вывода диаграммы
	public static TextView tvStart = null;
	//Текстовое поле для окончания периода для вывода диаграммы
	public static TextView tvFinish = null;

	//Кнопка прогнозов
	private static ImageButton ibForecast = null;
	
	//Радио-группа для кнопок переключения модели расчета вероятностей
	public static RadioGroup rgMode = null;
	//Выбранная модель
	public static int mode = QuiVentur.mode_model;
	
	//Начало периода для построения диаграммы
	public static double start = 0;
	//Окончание периода для построения диаграммы
	public static double finish = 0;
	
	//Вспомогательный текст для разметки диаграммы
	private static TextView tvTemp = null;
	//Вспомогательное изображение для разметки диаграммы
	private static ImageView image = null;
	//Часть описания для статистического отчета
	public static String strGeneralPresist = null;
	//Определение приоритетного пола при экспресс-отчете (значение вероятности для мальчика)
	public static int globalPrsBoy = 0;
	//Определение приоритетного пола при экспресс-отчете (значение вероятности для девочки)
	public static int globalPrsGirl = 0;
	//Пол, выбранный для прогноза
	public static int forecastGender = 0;
	
	//Клавиатура
	private static KeyboardView keyboardView = null;
	
	//Клавиатура для поля ввода вероятности
	private static cryptoKeyboard keyboardAlert = null;
	
	//Диаграмма
	//(0 строка - точка отчета)
	//(1 строка - вероятность)
	//(2 строка - пол)
	private static float[][] dia = null;
	
	//Даты появления заданного пола на заданном отрезке
	private static ArrayList<String> children = null;
	
	/**
	 * Обработчик создания фрагмента
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are stored in static fields and replaced each time the fragment creates its view.
		// This reset redraws them after a recreation, such as a rotation.
		View view = inflater.inflate(R.layout.chart, container, false);
		
		chartContext = container.getContext();

		//Получаем разметку для диаграммы
        chartLayout = (RelativeLayout)view.findViewById(R.id.chartLayout);

        //Заранее неизвестны свойства разметки для окна вывода диаграммы
        width = 0;
        // The size is cleared so reset measures the new layout instead of using the old one.
        height = 0;
		
		//Поле для начала периода расчета вероятности, находим текстовое поле для начального периода
		tvStart = (TextView)view.findViewById(R.id.start);
		//При нажатии дата генерируется генератором диалоговых окон с датами (используем настоящий контекст)
		tvStart.setOnClickListener(new datePickerFragment(chartContext, tvStart, null));
		
		//Аналогично для конечного периода расчета
		tvFinish = (TextView)view.findViewById(R.id.finish);
		tvFinish.setOnClickListener(new datePickerFragment(chartContext, tvFinish, null));
		
		//Радио-кнопки выбора модели расчета вероятностей
		rgMode = (RadioGroup)view.findViewById(R.id.groupModel);
		//Если пользователь изменит режим
		rgMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	switch(checkedId) {
            		//Вариант расчета для Японии
            		case R.id.japan:
            			// Only the Japan button selects model 1; every other checked id selects
            			// model 0. The chart is then reset for the new model.
            			mode = QuiVentur.mode_japan_table;
            			break;
            		//Классическая модель расчета
            		default:
            			mode = QuiVentur.mode_renewal;
            	}

            	//Обновляем выборку диаграммы для нового режима расчета
            	settingsFragment.changeModeModel();
            	//Сбросим изображение диаграммы
            	reset(chartContext);
            }
        }); 

		//Изображение для диаграммы
		chart = (ImageView)view.findViewById(R.id.chart);
		//На диаграмме обрабатываются касания (сдвиг и масштабирование)
		chart.setOnTouchListener(new OnImageTouchListener(chartContext));
		
		//Кнопка прогнозов
		ibForecast = (ImageButton)view.findViewById(R.id.forecast);
		//Обработчик нажатий на прогноз
		ibForecast.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	//Делаем всплывающее сообщение
				MyToast myToast = new MyToast(chartContext, v.getContentDescription().toString());
				myToast.MakeToast(v);
				//Диалог прогноза
				dialogPrs(chartContext, chartContext.getString(R.string.probability_minimum));
	        }
	    }); 
		
		//Сбросим показ диаграммы (учитывая возможные изменения, например, смены ориентации экрана)
		reset(chartContext);

		return view;
	}
	 
	/**
	 * Процедура удаления прогнозного сообщения и перевычисления диаграммы
	 */
	public static void reset(Context context) {
		//Не вычисляем результаты, пока не заданы настроечные параметры
		if(null != tvStart && 0 < settingsFragment.m_init && 0 < settingsFragment.f_init) {
			if(null != tvTemp) {
				//Убираем прогнозное сообщение
		    	chartLayout.removeView(tvTemp);
			}

	    	//Убираем следы помощи
	    	if(null != image)
	    		chartLayout.removeView(image);
	    	
	    	//Задаем границы, если они не заданы
	    	if(0 >= start)
	    		start = Math.max(settingsFragment.m_bd + statData.minMotherAge,
	    				settingsFragment.f_bd + statData.minFatherAge);
	    	// A bound that is not positive is taken as unset. It defaults to the overlap of the
	    	// parents' age windows: the later of the minimum-age dates and the earlier of the
	    	// maximum-age dates.
	    	if(0 >= finish)
	    		finish = Math.min(settingsFragment.m_bd + statData.maxMotherAge,
	    				settingsFragment.f_bd + statData.maxFatherAge);
	    	//Если границы определены неправильно
	    	if(0 >= (finish - start)){
	    		//на выход
	    		return;
	    	}
			
			tvStart.setText(statData.getCorrectDate(start));
			tvFinish.setText(statData.getCorrectDate(finish));

			//Если параметры диаграммы были перехвачены
			if((0 < width) && (0 < height))
				//Отрисуем ее заново
				graphics(chart.getContext());
			else {
				//Если ширина экрана неизвестна - запускаем для ее получения типовой обработчик
				viewObserver = chart.getViewTreeObserver();
				// Before the first layout, the chart size is still 0. The listener waits for
				// layout, records the size once and then draws.
				if(viewObserver.isAlive())
					viewObserver.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() { 
							// The listener removes itself first, so later layout passes do not
							// record the size again or redraw. On API 16 and newer the method is
							// removeOnGlobalLayoutListener; older versions only have
							// removeGlobalOnLayoutListener.
							@SuppressLint("NewApi")
							@Override
						    public void onGlobalLayout() { 
								//Если диаграмма не загружена - выходим
								if(null == chart || null == this) return;
								//Наблюдатель разметки диаграммы
								ViewTreeObserver lVO = chart.getViewTreeObserver();
								//В зависимости от версии Android будет то или иное обращение метода
								if(statData.getAPIVerison() >= Build.VERSION_CODES.JELLY_BEAN)
									lVO.removeOnGlobalLayoutListener(this); 
								else
									lVO.removeGlobalOnLayoutListener(this);
								//Запоминаем ширину заднего полотна диаграммы
								width = chart.getWidth();
								//Запоминаем высоту заднего полотна диаграммы
								height = chart.getHeight();
								
								//Отрисуем ее заново
								graphics(chart.getContext());
							}
					});
				}
			
	    }
	}

	/**
	 * Отрисовка графика
	 */
	private static void graphics(final Context context) {
		//Если виден хотя бы элемент управления - рисуем
		if((null != context) && (0 < width) &&  (0 < height)) {
			// Any report text or hint image from an earlier view is removed before drawing. This
			// way a chart and a report are never shown together.
			if(null != tvTemp) {
				//Убираем прогнозное сообщение
		    	chartLayout.removeView(tvTemp);
				//Обнулим
		    	tvTemp = null;
			}
			//Убираем следы помощи
	    	if(null != image)
	    		chartLayout.removeView(image);
			
	    	//Показываем чертеж
	    	chart.setVisibility(View.VISIBLE);
	    	
	    	//Пусть будет анимационный фон
	    	final View spinnerView = View.inflate(context, R.layout.spinner, null);
	    	//Параметры разметки для спиннера
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        //Установим флаги отображения справа вверху
	        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        // The spinner is added before the worker thread starts. It is removed only in the
	        // handler, after drawing has finished.
	        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        //Добавляем его на разметку
	        chartLayout.addView(spinnerView, lp);
		    	
	    	//Создаем новый чертеж
	        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        //Создаем канву и привязываем ее к битовой схеме
		    final Canvas canvas = new Canvas(bitmap);
		    // The handler shows the bitmap this worker draws, not one a later redraw has begun.
		    final Bitmap drawn = bitmap;
		    
    		//Обработчик завершения формирования диаграммы
    		final Handler handler = new Handler(){
    			//Событие
    			@SuppressLint("WrongCall")
     			public void handleMessage(Message msg) {
    				//Убираем спиннер
    				chartLayout.removeView(spinnerView);
    				//Если получилось
    				if(null != drawn) {
    				    //Выводим изображение диаграммы
	    				chart.setImageBitmap(drawn);
	    				//Если показан полный период, а устройство - планшет или в портретной ориентации
	    				if((start == Math.max(settingsFragment.m_bd + 
		    				statData.minMotherAge, settingsFragment.f_bd + statData.minFatherAge)) &&
		    				(finish == Math.min(settingsFragment.m_bd + 
		    				statData.maxMotherAge, settingsFragment.f_bd + statData.maxFatherAge)) &&
		    				(statData.isTablet(context) || (Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration().orientation)))
	    					//Рисуем изображение стрелочек
	    					arrowsHint(context, chartLayout);
    				}
	    		    //Вспомогательный вывод для обработчика
    		    	super.handleMessage(msg);
    			}
    		};
	    	
	    		//Рисуем диаграмму в отдельном потоке, пока показывается анимация
    			new Thread()
    	    	{
    	            @SuppressLint("WrongCall")
    				public void run() 
    	            {
    	                // The worker pauses for dialogs.timeToSleep ms before drawing. By then the
    	                // spinner is already on screen.
    	                try 
    	                {
    	                	//Пауза перед расчетом
    	                	Thread.sleep(dialogs.timeToSleep);
    	                }
    	                catch(Exception e) {}

    				    //Если японская модель
	    				if(QuiVentur.mode_japan_table == mode) {
			    			//Японский диаграммщик
			    			diagram_japan dia = new diagram_japan(context, start, finish);
			    			//Если все создано
			    			if(null != dia)
			    				//Сбрасываем рисунок на канву
			    				dia.onDraw(canvas);
	    				} else {
		    			//Локальный диаграммер
		    			diagram dia = new diagram(context, start, finish);
		    			//Если все создано
		    			if(null != dia)
		    				//Сбрасываем рисунок на канву
		    				dia.onDraw(canvas);
	    				}

	    				// The bitmap is drawn on the worker thread, but it is handed to the
	    				// ImageView only in the handler. The handler is created here on the
	    				// calling thread, so the view is touched only from that thread.
	    				canvas.save();

	    				//Сообщаем обработчику о готовности изображения
    		        	handler.sendEmptyMessage(0);
    	            }
    		   }
	    	   .start();     
			}
	    }

	/**
	 * Фреймворк диаграммы
	 * @param context - контекст для диаграммы
	 * @param start - начало диаграммы
	 * @param finish - окончание диаграммы
	 * @param quantityPoints - (желаемое) количество точек на диаграмме
	 * @param gender - желаемый пол
	 * @return - диаграмма
	 */ 
	 public static float[][] getJapanDiagram(final Context context, final double start, 
			 final double finish, int quantityPoints, final int gender) {
		//Диаграма для расчета с отношением (период/вероятность/пол)
		float[][] dia = new float[3][quantityPoints];
		
		//Временно включаем флаг bPresisChildConception
		boolean bSave = settingsFragment.bPresisChildConception;
		// The flag is switched on only while the points are computed and is restored before
		// returning. Any reader of settingsFragment during the loop sees the value true.
		settingsFragment.bPresisChildConception = true;		

		//Шаг между точками
		double pass = ((finish - start)/quantityPoints);
		//Но если слишком мало места для точек
		if(1.0 >  pass) {
			//То ограничим шаг единицей (и, как следствие, количество точек)
			pass = 1.0;
			// When there are fewer whole units than requested points, the step becomes 1 and the
			// point count becomes the period length. For example, start = 1000, finish = 1150 and
			// 300 points give pass = 0.5. That becomes pass = 1 with 150 points. The array keeps
			// 300 columns, and the unused columns stay 0.
			quantityPoints = (int)(finish - start);
		}
		
		// Each column stores the point truncated to a whole number, the probability left in
		// calculFragment.probability by the preceding call, and the gender code.
		double cur = start;
		
		//Пробежимся по точкам диаграммы
		for(int i = 0; i < quantityPoints; i++) {
			//Узнаем пол
			int newGender = statData.getJapanGender(context, 
					settingsFragment.m_bd, settingsFragment.f_bd, cur, false);
			//Точка отсчета
			dia[0][i] = (int)cur;
			
			//Вероятность
			dia[1][i] = calculFragment.probability;
			//Пол
			dia[2][i] = newGender;
			
			//Двинулись дальше
			cur += pass;
		}
		
		//Возвратим все как было
		settingsFragment.bPresisChildConception = bSave;
		
		//Возвращаем результат
		return dia;		
	}
	
	/**
	 * Фреймворк диаграммы
	 * @param context - контекст для диаграммы
	 * @param start - начало диаграммы
	 * @param finish - окончание диаграммы
	 * @param quantityPoints - (желаемое) количество точек на диаграмме
	 * @param gender - желаемый пол
	 * @return - диаграмма
	 */
	 public static float[][] getDiagram(final Context context, final double start, 
			 final double finish, int quantityPoints, final int gender) {
		float[][] dia = null;
		
		//Временно включаем флаг bPresisChildConception
		boolean bSave = settingsFragment.bPresisChildConception;
		// Both branches below restore the flag and the four parent values saved here. They are
		// changed in place for the whole loop, so anything reading settingsFragment meanwhile sees
		// the substituted values.
		settingsFragment.bPresisChildConception = true;
		
		//Сохраняем параметры отца
		double saveFatherCD = settingsFragment.f_init;
		double saveFatherHemorr = settingsFragment.f_ext;
		//Сохраняем параметры матери
		double saveMotherCD = settingsFragment.m_init;
		double saveMotherHemorr = settingsFragment.m_ext;
		
		//Начинаем с минимального возраста отца
		if((settingsFragment.f_bd + statData.minFatherAge) != settingsFragment.f_init) {
			//Переносим текущее значение в f_ext
			settingsFragment.f_ext = settingsFragment.f_init;
			// f_init is reset to the father's minimum-age date, and the value it held is kept in
			// f_ext. Each point then decides which of the two applies.
			settingsFragment.f_init = (settingsFragment.f_bd + statData.minFatherAge); 
		}
		
		//Начинаем с минимального возраста матери
		if((settingsFragment.m_bd + statData.minMotherAge) != settingsFragment.m_init) {
			//Переносим текущее значение в m_ext
			settingsFragment.m_ext = settingsFragment.m_init;
			settingsFragment.m_init = (settingsFragment.m_bd + statData.minMotherAge); 
		}
		
		//Если есть где подсчитать
		if(1 < quantityPoints) {
			//Диаграма для расчета с отношением (период/вероятность/пол)
			dia = new float[3][quantityPoints];
			
			//Шаг между точками
			double pass = ((finish - start)/quantityPoints);
			//Но если слишком мало места для точек
			if(1.0 >  pass) {
				//То ограничим шаг единицей (и, как следствие, количество точек)
				pass = 1.0;
				quantityPoints = (int)(finish - start);
			}
			
			// For each point, a parent's stored value f_ext or m_ext is used as soon as it is
			// reached. It applies if it lies before the period and is positive, or if it lies
			// inside the period and cur has passed it. Otherwise the minimum-age date is used.
			double cur = start;
			
			//Пробежимся по точкам диаграммы
			for(int i = 0; i < quantityPoints; i++) {
				//Точка отсчета
				dia[0][i] = (int)cur;
				
				//Если сохраненное значение отца раньше начала периода
				//или попадает в период и уже пройдено
				if((0 < (settingsFragment.f_ext) && (start > (settingsFragment.f_ext))) ||
						(start <= (settingsFragment.f_ext) && (finish > (settingsFragment.f_ext)) &&  
						(cur >= (settingsFragment.f_ext))))
					settingsFragment.f_init = (settingsFragment.f_ext);
				else
					settingsFragment.f_init = (settingsFragment.f_bd + statData.minFatherAge);
				
				//То же для матери
				if((0 < (settingsFragment.m_ext) && (start > (settingsFragment.m_ext))) ||
						(start <= (settingsFragment.m_ext) && (finish > (settingsFragment.m_ext)) &&  
						(cur >= (settingsFragment.m_ext))))
					settingsFragment.m_init = (settingsFragment.m_ext);
				else
					settingsFragment.m_init = (settingsFragment.m_bd + statData.minMotherAge);

				//Проверяем приближения вероятности для найденных данных
				int iResult = statData.getApproximationGender(
						(cur < (settingsFragment.f_init))?(settingsFragment.f_bd + statData.minFatherAge):(settingsFragment.f_init), 
						(cur < (settingsFragment.m_init)) ? 
						(settingsFragment.m_bd + statData.minMotherAge) : (settingsFragment.m_init), 
						cur);
				
				//Получаем вариант исхода с вероятностью
				iResult = statData.getResultWithProbability(context,
						iResult,
						cur, false);
				//Вероятность
				dia[1][i] = calculFragment.probability;
				//Пол
				dia[2][i] = iResult;
				
				//Двинулись дальше
				cur += pass;
			}
			
			//Возвратим все как было
			settingsFragment.m_ext = saveMotherHemorr;
			settingsFragment.m_init = saveMotherCD;
			settingsFragment.f_ext = saveFatherHemorr;
			settingsFragment.f_init = saveFatherCD;
			settingsFragment.bPresisChildConception = bSave;
			
			//Возвращаем результат
			return dia;
		} else {
			//Возвратим все как было
			settingsFragment.m_ext = saveMotherHemorr;
			settingsFragment.m_init = saveMotherCD;
			settingsFragment.f_ext = saveFatherHemorr;
			settingsFragment.f_init = saveFatherCD;
			settingsFragment.bPresisChildConception = bSave;
			
			return null;
		}
	}

	/**
	 * Возврат процента для вероятности мужского(женского) пола
	 * @param context - контекст для диалога
	 * @param gender - искомый пол
	 * @param dates - наш частично синтезированный массив распределения
	 * @return - процент вероятности мужского/женского пола
	 */
	protected static int getGlobalPrs(final Context context, final int gender, final float[][] dates) {
		// The result is the count of matching gender codes as a whole percentage of the filled
		// columns, those with a date; a short period leaves the rest of the 300 columns empty,
		// and an empty period gives 0. For example, 150 matches in 300 filled columns give 50.
		int prs = 0;
		
		if(null != dates) {
			//Пробежимся по результатам
			int quantity = 0;
			int filled = 0;
			for(int i = 0; i < dates[0].length; i++) {
				//Узнаем пол
				float gen = dates[2][i];
				//Считаем только искомый пол
				if(gender == gen)
					quantity++;
				if(0 < dates[0][i])
					filled++;
			}
		
			//У нас есть искомое количество - приведем к процентам
			prs = quantity * 100 / Math.max(1, filled);
		}
		return prs;
	}

	/*
	 * Получить все дни, где рождается заданный в modeDates пол в пределах минимальной вероятности
	 */
	@SuppressLint("HandlerLeak")
	private static void compDates(final Context context, final int modeDates) {
		//Не забудем зачистить некоторое
		children = null;
		// Old results are cleared before the worker starts. The handler reads children only after
		// the worker has sent its message.
		statData.strPresist = null;
		statData.strResult = null;

		//Убираем прогнозное сообщение
    	if(null != tvTemp)
    		chartLayout.removeView(tvTemp);
    	
    	//Убираем следы помощи
    	if(null != image)
    		chartLayout.removeView(image);
    		
		// The report runs like the chart: a spinner, a worker thread that fills the static dia,
		// children and the two percentages, then a handler that builds the text on the calling
		// thread.
		final View spinnerView = View.inflate(context, R.layout.spinner, null);
    	//Параметры разметки для спиннера
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //Установим флаги отображения справа вверху
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        //Добавляем его на разметку
        chartLayout.addView(spinnerView, lp);
		
		//Обработчик завершения формирования отчета
		final Handler handler = new Handler(){
			//Событие
 			public void handleMessage(Message msg) {
				//Убираем спиннер
				chartLayout.removeView(spinnerView);
				
				//Указатель на конечный отчет
				String strChild = context.getString(R.string.dates) + " ";
				//Демонстрируем указанный результат
				strChild += context.getString((statData.boy == modeDates)? R.string.boyTime:R.string.girlTime) + 
						"\n";
      	    	//А также показываем на каком отрезке статистики
				strChild += context.getString(R.string.period) + " " + context.getString(R.string.start) + " " + 
						statData.getCorrectDate(start) + " " + 
						context.getString(R.string.end) + " " + statData.getCorrectDate(finish) + "\n";

				//Покажем и вероятность
				strChild += context.getString(R.string.probability_minimum) + " " + statData.prsMinimum + "%" + "\n";
				
				//Если найдены подходящие даты
				if(children.size() > 0)
					//Перечисляем их одну за одной
					for(String child: children)
						strChild += child + "\n";
				else
					strChild += "\n" + context.getString(R.string.noDates) + "\n";

				//Если для мальчиков и девочек получены экспресс-отчеты
				if((globalPrsBoy > 0) && (0 < globalPrsGirl)) {
					//Указываем модель расчета
					strChild += (QuiVentur.mode_renewal == mode)?"\n" + context.getString(R.string.renewal):
						"\n" + context.getString(R.string.japan);
					//Делаем интервал опять
					strChild += "\n";
					//Указываем на используемую статистику
					strGeneralPresist = context.getString(R.string.statistics) + ": ";
					//При равных значениях приоритета нет
					if(globalPrsBoy == globalPrsGirl)
						strGeneralPresist += context.getString(R.string.resultsDifferent);
					else {
						//Приоритет - это мальчики или девочки, судя по максимальному значению вероятности
						strGeneralPresist += (globalPrsBoy > globalPrsGirl)?
								context.getString(R.string.male_gender):context.getString(R.string.female_gender);
						// The percentages are included only when both are positive. If they are
						// equal, no gender is named as the priority.
						strGeneralPresist += " " + context.getString(R.string.priority) + " (";
						//Выводим процент приоритетного пола
						strGeneralPresist += (globalPrsBoy > globalPrsGirl)?
							globalPrsBoy + "" : globalPrsGirl + "";
						//Замыкаем скобку
						strGeneralPresist += "%)";
					}
					
					//Объединим статистические данные сообщением
					strChild += strGeneralPresist;
				}
				
				//Убираем чертеж
	    		chart.setVisibility(View.GONE);
	    		
		    	//Выведем отчет
	        	tvTemp = new TextView(context);
	        	// The report replaces the chart. The chart is hidden here, and graphics makes it
	        	// visible again on the next redraw.
	        	tvTemp.setMovementMethod(new ScrollingMovementMethod());
	    		//Назначаем цвет шрифта в зависимости от пола
	        	tvTemp.setTextColor((statData.boy == modeDates)?Color.BLUE:
	        		(statData.girl == modeDates)?Color.RED:Color.CYAN);
				//Присоединим наше сообщение
	        	tvTemp.setText(strChild);
				// The text colour follows the requested gender: blue for statData.boy, red for
				// statData.girl, and cyan for any other value.
				chartLayout.addView(tvTemp);
				
		    	//Зададим колокольчик о готовности отчета	
		    	dialogs.Beep(context);
		    	
			    //Вспомогательный вывод для обработчика
 		    	super.handleMessage(msg);
			}
		};    	
		
    		//Готовим расчет отчета
			new Thread()
		{
            public void run() 
            {
                try 
                {
                	//Пауза перед расчетом
                	Thread.sleep(dialogs.timeToSleep);
                }
                catch(Exception e) {}
                
			    //Если японская модель
				if(QuiVentur.mode_japan_table == mode) {
	    			//Японский диаграммщик
					dia = getJapanDiagram(context, start, finish, 300, modeDates);	    				
    			} else {
		    			//Локальный диаграммер
		    			dia = getDiagram(context, start, finish, 300, modeDates);
		    		}
	
				//Получаем перечень дат под заданную вероятность минимума
		        children = statData.getDates(context, modeDates, dia);
		        
		        //Получаем процент вероятности для мальчиков
		        globalPrsBoy = getGlobalPrs(context, statData.boy, dia);
		        //Получаем процент вероятности для девочек
		        globalPrsGirl = getGlobalPrs(context, statData.girl, dia);
	
				//Сообщаем обработчику о завершении расчета отчета
		    	handler.sendEmptyMessage(0);
            }
	   }
	   .start(); 
	}

	
	/**
	 * Диалог прогноза: выбор пола и минимальной вероятности
	 */
	@SuppressLint("InflateParams")
	private static void dialogPrs(final Context context, String strQuestion) {
		final EditText etTemp = new EditText(context);
		
		//Подсказки для текстового поля + клавиатура
		etTemp.setOnTouchListener(new onTouchSuggListener());
		etTemp.setBackgroundResource(R.drawable.edit);
		//Размеры для планшетов
		if(statData.isTablet(context)) {
			etTemp.setHeight(60);
			etTemp.setTextSize(30);
		}
		etTemp.setGravity(Gravity.CENTER);
		etTemp.setId(101);
		// The field starts with the current minimum followed by '%'. The OK handler strips that
		// sign again.
		etTemp.setText(statData.prsMinimum + "%");

		etTemp.addTextChangedListener(new TextWatcher() {
		
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }
		
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		
		    public void afterTextChanged(Editable s) {
		        // Any edit closes the suggestion popup, so a picked value does not leave the list
		        // open.
		        if(null != keyboardAlert && null != keyboardAlert.popup)
		            keyboardAlert.popup.dismiss();
		    }
		});

		//Список доступных полов
		String[] items = { context.getString(R.string.boyTime), context.getString(R.string.girlTime) };
		//Определяем соответствующие иконки
		Drawable[] images = { context.getResources().getDrawable(R.drawable.ic_boy), 
				context.getResources().getDrawable(R.drawable.ic_girl) };
		//Создадим строитель диалога
		AlertDialog.Builder builder = dialogs.singleChoice (context, items, images, 
				context.getString(R.string.forecast), null);
		builder.setCancelable(false);
        // Добавляем кнопки
        builder.setNegativeButton(context.getString(android.R.string.cancel),
        		new DialogInterface.OnClickListener() { 
            	public void onClick(DialogInterface dialog, int id) { 
                    // On Cancel, a minimum outside the range above 50 up to 100 is set back to 85.
                    dialog.cancel();
                	//Возвращаем обычные 85%, если значение вне допустимого диапазона
                	if(100 < statData.prsMinimum || 50 >= statData.prsMinimum)
                		statData.prsMinimum = 85;
                }
            })
        	.setPositiveButton(context.getString(android.R.string.ok),
        		new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) { 
                    // On OK, text from the first '%' onward is dropped and the rest is parsed as
                    // the new minimum. Empty or non-numeric text keeps the previous minimum. The
                    // report is then computed for the gender in forecastGender.
                    dialog.cancel();
                    
                    //Требуемый уровень вероятности
                    String strPrs = etTemp.getText().toString();

                    //Если была задана вероятность
                    if(null != strPrs && 0 < strPrs.length()) {
                    	//Если обнаружен знак процента
                    	if(-1 != strPrs.indexOf('%'))
                    		//Берем до него
                    		strPrs = strPrs.substring(0, strPrs.indexOf('%'));
                    	//Заносим как заданную пользователем
                    	try {
                    		statData.prsMinimum = Float.parseFloat(strPrs);
                    	} catch (NumberFormatException e) {}
                    }
                    
                    //Вычисляем дальше
                    compDates(context, forecastGender);
                }
            });

        //Собираем разметку данных пользователя
        LinearLayout lInsert = new LinearLayout(context);
        //Разметка позволит располагать элементы вертикально
        lInsert.setOrientation(LinearLayout.VERTICAL);
		//Фокус на поле разметки
        lInsert.setFocusable(true);
        lInsert.setFocusableInTouchMode(true);
	    lInsert.requestFocus();

	    //Текст вопроса
	    if(null != strQuestion) {
	    	//Текстовое поле
	    	TextView viewBefore = new TextView(context);
			//Присоединим наше сообщение
	    	viewBefore.setText(" " + strQuestion);

			lInsert.addView(viewBefore);
	    }

	    lInsert.addView(etTemp);
	    
	    //Собственная клавиатура
        keyboardView = (KeyboardView)((Activity)context).getLayoutInflater().inflate(R.layout.keyboard, null);
		lInsert.addView(keyboardView);
		
		//Устанавливаем разметку диалога
		builder.setView(lInsert);

		final AlertDialog alDialog = builder.create();
		
		//Убираем системную клавиатуру (при запуске диалога)
		alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// These flags are cleared so the dialog's edit field can take focus. The custom keyboard
		// is added below it in the layout.
		alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
        alDialog.show();
    
        //Цвет для кнопки "Ok"
        Button buttonPositive = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        //Может не удалось получить настоящую кнопку, проверим
	    if(null != buttonPositive)
	    	buttonPositive.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
		//Размер кнопок у планшетов
		if(statData.isTablet(context))
			buttonPositive.setTextSize(35);
		
        //Цвет для кнопки "Отмена"
        Button buttonNegative = alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        //Может не удалось получить настоящую кнопку, проверим
	    if(null != buttonNegative)
	    	buttonNegative.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
		//Размер кнопок у планшетов
		if(statData.isTablet(context))
			buttonNegative.setTextSize(35);
		
	    //Покрасим список диалога
        final ListView list = alDialog.getListView();
        list.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
		list.setItemsCanFocus(false);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		//Отмечаем ранее выбранный пол
        list.setItemChecked((statData.boy == forecastGender)?0:1, true);
        // The report is made for the gender shown as checked, also when none is picked.
        forecastGender = (list.isItemChecked(0))?statData.boy:statData.girl;
        list.requestFocus();
        
        //Запоминаем выбранный пол
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the checked state of entry 0 is read. Anything other than boy is stored as
				// girl.
				forecastGender = (list.isItemChecked(0))?statData.boy:statData.girl;
			}
		});
	}
	
	/**
	 * Размещение пояснения
	 * @param rl - разметка для пояснения
	 * @param vAnchor - якорь для отображения текста
	 * @param id - ИД подсказки и картинки подсказки
	 */
    @SuppressLint("NewApi")
	private static void putExplanation(final Context context, final ViewGroup rl, 
    		SpannableStringBuilder span, final View vAnchor, final int id) {
		//Если есть что рассказать
		if(null != span && 0 < span.length()) {
			if(null != tvTemp)
				//Убираем прогнозное сообщение
		    	rl.removeView(tvTemp);
			
    		tvTemp = new TextView(context);

    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
    	            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		//Установим ИД в текстовом представлении
    		tvTemp.setId(id);
    		//Назначим тэг - указатель того, что перетаскиваем
    		tvTemp.setTag("text");
    		//Установим окантовку
    		tvTemp.setBackgroundResource(R.drawable.edit);
    		
    		//Размещаем внизу по центру
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The report is placed at the bottom centre of the layout. Any previous report is
            // removed first, so only one is shown at a time.
            rl.addView(tvTemp, params);
    		
			//Скажем ему, что он "кликабельный"
			tvTemp.setClickable(true);
			//Прокрутка при больших объемах текста
			tvTemp.setMovementMethod(new ScrollingMovementMethod());
			
			//Присоединим наше сообщение
	        tvTemp.append(span);
			
	        //Размер шрифта для планшетов
			if(statData.isTablet(context))			
				tvTemp.setTextSize(30);
			
			tvTemp.setGravity(Gravity.RIGHT);
			
			//Слушатель касания для перетаскивания
			tvTemp.setOnTouchListener(new onChartTouchListener());
			
			//Также разместим картинку закрытия подсказки
			final ImageView iv = new ImageView(context);
	        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        //Над подсказкой
	        params1.addRule(RelativeLayout.ABOVE, id);
	        //Иконка будет справа
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            iv.setLayoutParams(params1);
	        //Вешаем иконку удаления
            iv.setImageResource(R.drawable.ic_close_small);
	        rl.addView(iv); 
	        
	        //Команда закрытия подсказки закроет и подсказку, и иконку
	        iv.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	//Убираем подсказку
	            	rl.removeView(tvTemp);
    		
	            	//Убираем иконку
	            	rl.removeView(iv);
	            }
	        });
	        
    		//Делаем подсказку перемещаемой
	        rl.setOnDragListener(new View.OnDragListener(){
	        	//Координаты сброса
	        	float x = 0;
	        	float y = 0;
				//Событие перетаскивания
				@SuppressLint("NewApi")
				public boolean onDrag(View v, DragEvent event) {
		            // The layout accepts only ACTION_DRAG_STARTED, which is needed for it to
		            // receive the later events. A drop moves the report to the drop point, and
		            // every other event returns false.
		            boolean accepted = true;

		            //Принимаем только начало перетаскивания
		            if(DragEvent.ACTION_DRAG_STARTED != event.getAction()) {
		            	if(DragEvent.ACTION_DROP == event.getAction()) {
	                        //Запоминаем координаты сброса и переносим подсказку
	                        x = event.getX();
	                        y = event.getY();
	                        tvTemp.setX(x);
	                        tvTemp.setY(y);
	                        //Переподключаем слушатель касания
	        				tvTemp.setOnTouchListener(new onChartTouchListener());
		            	}
		            	accepted = false;
		            }
		            return accepted;
				}
			});
		}
	}
	

	/**
	 * Рисуем стрелочки подсказки
	 * @param context - контекст подсказок
	 * @param viewGroup - разметка размещения стрелочек
	 */
	private static void arrowsHint(final Context context, final ViewGroup viewGroup) {
		//Задаем параметры расположения
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //Установим флаги отображения по центру
    	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
    	// A hint left by an earlier redraw goes first, so only one is shown.
    	if(null != image)
    		viewGroup.removeView(image);
    	image = new ImageView(context);
    	//Изображение подсказки масштабирования
    	image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_zoom));
    	
    	//Размещаем
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The zoom hint is shown centred on the chart and blinks. graphics adds it only when the
        // full default period is shown and the device is a tablet or in portrait
        // orientation.
        viewGroup.addView(image, lp); 
  
		//Включаем мигание подсказки
		image.startAnimation(alertKeyboard.fadeAnimation());
	}

	/**
	 * Явно вызываем сборщик мусора при финализации
	 */
	protected void finalize () throws Throwable {
		System.gc();
		super.finalize();
	}
	
	/**
	 * Обработчик касаний диаграммы (сдвиг и масштабирование периода)
	 */
	public static class OnImageTouchListener implements View.OnTouchListener {
	    PointF startPoint = new PointF();
	    // Where the drag was at its last move; each move shifts the period by the distance since.
	    PointF dragPoint = new PointF();
	    PointF midPoint = new PointF();
	    Context imageContext = null;

	    int iMode = 0;
	    int click_maximal_time = 200;
	    int click_maximal_distance = 15;
	    
	    //Время начала нажатия
		private long timePress = (-1);
		//Требуемая дата
		private double needDate = settingsFragment.ch_init;
		//Расстояние между пальцами в начале масштабирования
		float oldDist = 1.0F;
		//Текущий режим касания
		int mode = NONE;

		public OnImageTouchListener(final Context context) {
			super();
			imageContext = context;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
	    public boolean onTouch(View v, MotionEvent event) {
			//Текущая длина периода на диаграмме
			double period = (finish - start);
			
	    	// This listener's own mode field holds the touch state (NONE, DRAG or ZOOM). It hides
	    	// the outer static mode, which holds the calculation model, so inside this class
	    	// "mode" never refers to the model.
	    	switch (event.getAction() & MotionEvent.ACTION_MASK) {
		        case MotionEvent.ACTION_DOWN:
		            startPoint.set(event.getX(), event.getY());
		            dragPoint.set(event.getX(), event.getY());
		            mode = DRAG;
		            
		            //Фиксация нажатия
		            timePress = System.currentTimeMillis();
		            break;
		            
		        case MotionEvent.ACTION_POINTER_DOWN:
			    	try {
		            oldDist = spacing(event);
			    	} catch(Exception e) {}
			    	
		            // Zoom starts only when the two fingers are more than 10 px apart. If spacing
		            // throws, oldDist keeps its previous value and the check uses that.
		            if (oldDist > 10f) {
		                midPoint(midPoint, event);
		                mode = ZOOM;
		            }
		            
		            break;
		        case MotionEvent.ACTION_UP:
		        	//Где закончилось касание
		            float upX = event.getX();
		            float upY = event.getY();
		            
		            //Длительность нажатия
		            long pressDuration = System.currentTimeMillis() - timePress;
		            
		            //Если это короткое нажатие
		            if (pressDuration < click_maximal_time && click_maximal_distance >
		                distance(imageContext, startPoint.x, startPoint.y, upX, upY)) {
		            	//Сбрасываем требуемую дату
		        		needDate = 0;
		        		
						// A short press resets needDate to 0. After that, a zoom centres on it
						// only if the period contains 0; otherwise it shrinks or grows both ends
						// evenly.
						try {
							chartFragment.reset(imageContext);
						} catch (final Throwable e) {
						}
		            }
		        
		        // ACTION_UP has no break and falls through to here. Both a lifted last finger and
		        // a lifted second finger therefore end dragging and zooming by setting the touch
		        // state to NONE.
		        case MotionEvent.ACTION_POINTER_UP:
		            mode = NONE;
		            break;
		            
		        case MotionEvent.ACTION_MOVE:
		        	//Режим сдвига
		        	if(mode == DRAG) {
			            float x = event.getX() - dragPoint.x;
			            
			            //Если сдвига нет
			            if(0 == x)
			            	break;
			            dragPoint.set(event.getX(), event.getY());
		            
			            //Ширина диаграммы
			            int w = chart.getWidth();
	            
			            //Какую часть от ширины сдвинули - на такую часть периода и передвинем
			            float dragsPerWidth = w/x;
			            // The shift is the dragged share of the width applied to a tenth of the
			            // period, which is period * x / (10 * w). For example, w = 1000 px, x =
			            // 100 px and period = 200 give dragsPerWidth = 10 and totalPart = 2. A drag
			            // to the right (x > 0) moves both bounds back in time by that amount.
			            double totalPart = period/(10.0F*dragsPerWidth);
			            
		            	//Сдвигаем изучаемый период
		            	start -= totalPart;
		            	// Start and finish move by the same amount, so a drag never changes the
		            	// period length. Only checkingStartEnd can change it, when a bound hits a
		            	// limit.
		            	finish -= totalPart;

		            	checkingStartEnd();
		            
			            try {
							chartFragment.reset(imageContext);
						} catch (final Throwable e) {
						}
		        	} else if (mode == ZOOM) {
			            float newDist = 0;
			        	try {
			        		newDist = spacing(event);
			        	} catch(Exception e) {
			        		break;
			        	}
			            
			            //Слишком малое расстояние не учитываем
			            if(0 == newDist || 0 == oldDist || 10.0f >= newDist)
			            	break;
			            
			            //Отношение расстояний между пальцами
			            float scale = newDist / oldDist;

			            //Часть периода для изменения
			            double prcNewPeriod = period / (10.0F*scale);

				    	//Если требуемая дата внутри периода - масштабируем вокруг нее
			            if(start <= needDate && finish >= needDate) {
					    	// When needDate lies inside the period, the zoom is centred on it. For
					    	// example, period = 300, needDate = 5000 and a spread with a change of
					    	// 15 give part = 270, so start = 4865 and finish = 5135.
					    	double part = period;
					    	
				            if(newDist <= oldDist)
				            	part += 2* prcNewPeriod;
				            else
				            	part -= 2* prcNewPeriod;
				            
				            start = needDate - part / 2;
				            finish = needDate + part / 2;
				            
				    	//Иначе при разведении пальцев сужаем период
			            } else if (newDist > oldDist) {
			            	start += prcNewPeriod;
			            	finish -= prcNewPeriod;
			            } else {
      				    	//При сведении пальцев расширяем период
				            start -= prcNewPeriod;
				            finish += prcNewPeriod;
			            }
			            
			            checkingStartEnd();
			            
			            try {
			            	chartFragment.reset(imageContext);
						} catch (final Throwable e) {
						}
		        	}
		            break;
	        }
	    
	    	return true;
	    }
	
		private float spacing(MotionEvent event) {
		    float x = event.getX(0) - event.getX(1);
		    float y = event.getY(0) - event.getY(1);
		    
		    // This is the straight-line distance in pixels between the first two pointers. It
		    // needs at least two pointers in the event.
		    return (float)Math.sqrt(x * x + y * y);
		}
		
		private void midPoint(PointF point, MotionEvent event) {
		    float x = event.getX(0) + event.getX(1);
		    float y = event.getY(0) + event.getY(1);
		    
		    point.set(x / 2, y / 2);
		}

		//Ограничение начала и окончания периода допустимыми границами
		private void checkingStartEnd() {
			    double maxFinish;
			    
			    //Если дата рождения матери задана - предел по ее возрасту
			    if(0 < settingsFragment.m_bd)
				    maxFinish = settingsFragment.m_bd + statData.maxMotherAge;
			    else
			    	maxFinish = finish;
            
			    //Если дата рождения отца задана
			    if(0 < settingsFragment.f_bd)
			    	//Берем меньший из пределов
			    	if(maxFinish > (settingsFragment.f_bd + statData.maxFatherAge))
			    		maxFinish = settingsFragment.f_bd + statData.maxFatherAge;
            	
            	//Если конец превышает максимальный
                if(finish > maxFinish)
                	//Конец смещается до дозволенного
                	finish = maxFinish;
        	
            //Ограничиваем начало
            double minStart;
            
            //Минимальный возраст матери
            if(0 < settingsFragment.m_bd + statData.minMotherAge)
            	minStart = settingsFragment.m_bd + statData.minMotherAge;
            else 
            	minStart = start;
            
            //Берем больший из минимальных пределов
            if(minStart < (settingsFragment.f_bd + statData.minFatherAge))
            	minStart = settingsFragment.f_bd + statData.minFatherAge;
            
            // The lower limit is the later of the two parents' minimum-age dates, and the upper
            // limit is the earlier of their maximum-age dates. A parent whose birth date is not
            // positive adds no upper limit.
            if(start < minStart)
            	//Сдвигаем начало
            	start = minStart;
            
            //Проверим длину периода - не менее 10
            if(start > (finish - 10.0))
                //Смотрим можно ли начало отодвинуть назад
                if((finish - 10.0) > minStart) {
                	start = finish - 10.0;
                //Двигаем окончание вперед
                } else if(start + 10.0 < maxFinish) {
                	finish = start + 10.0;
                }
	    }
		
		public static float distance(Context context, float x1, float y1, float x2, float y2) {
		    float dx = x1 - x2;
		    float dy = y1 - y2;
		    float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
		    // The distance is returned in dp, so the 15 compared against it is in dp and does not
		    // depend on pixel density.
		    return pxToDp(context, distanceInPx);
		}
		
		public static float pxToDp(Context context, float px) {
		    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		    return px / displayMetrics.density;
		}
	}
	
	/**
	 *  Класс слушателя касаний - запускает перетаскивание подсказки
	 */
	private static class onChartTouchListener implements View.OnTouchListener {
		@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
		@Override
	    public boolean onTouch(View v, MotionEvent e) {
	    	boolean onTouch = false;
            // Only views with a tag start a drag. The tag becomes both the ClipData label and its
            // plain-text item, which is "text" for the report view.
            if (MotionEvent.ACTION_DOWN == e.getAction() &&
            		null != v.getTag()) {
            	ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
            	String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            	ClipData data = new ClipData(v.getTag().toString(),
                        clipDescription,  item);
               	View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
               	v.startDrag(data, shadowBuilder, v, 0);
               	
               	onTouch = true;
            }
	    	return onTouch;
	    }
	}
	
    //Дополнительный обработчик касания для полей ввода,
    //обеспечивает вывод клавиатуры + панели вариантов при каждом повторном нажатии на него
	public static class onTouchSuggListener implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	boolean onTouch = false;
	    	EditText et = ((EditText)v);
	        if(null != et) {
	            // The listener installs a fresh copy of itself on every touch. Only ACTION_DOWN
	            // builds the keyboard and opens the suggestion list; other actions return false
	            // and fall through to the field's default handling.
	            et.setOnTouchListener(new onTouchSuggListener());

				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					//Инициализуем специфическую клавиатуру
					keyboardAlert = new cryptoKeyboard(null, keyboardView, R.xml.date);
					// The keyboard is hidden first, and only the list of preset minimums is shown.
					// The list runs from 95% down to 75% in steps of 5.
					keyboardAlert.hideKeyboard();
					     	
					//А теперь всплывающий список вариантов вероятности
					ArrayList<String> prsList = new ArrayList<String>();
					prsList.add("95%");
					prsList.add("90%");
					prsList.add("85%");
					prsList.add("80%");
					prsList.add("75%");
	
					keyboardAlert.showSuggWindow(dialogs.showCompleteList(keyboardAlert.keyContext, et, prsList));
					onTouch = true;
				}
	        } 
	        
	        return onTouch;
	    }
	}	
}
