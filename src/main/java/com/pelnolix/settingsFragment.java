/*
 * Runs the input screen for the mother's, father's and child's dates, Rh signs and outside
 * impacts, and keeps every value in static fields that other screens and dialogs read and write.
 * Each input change ends in reset, which derives the m_init, f_init and ch_init dates, redraws the
 * labels and enables the calculate button only while those dates differ from the last snapshot.
 * getResults checks the dates and, if allowed, openCalculation copies the current inputs into
 * source_data and brings up the calculation tab. The static views are assigned in onCreateView,
 * and reset and getResults use them without null checks, so they require that method to have run
 * with a container.
 */
package com.pelnolix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class settingsFragment extends Fragment {

	public static TextView motherBD = null, childBD = null, fatherBD = null;
	private static TextView motherRH = null, fatherRH = null, childRH = null;
	public static TextView m_health_factor = null;
	public static ImageButton motherExternal = null;
	public static TextView f_health_factor = null;
	public static ImageButton fatherExternal = null;
	static ImageButton ibCalcul = null;
	private static ImageButton ibClear = null;
	public static LinearLayout mainlayout = null;
	public static RelativeLayout layoutParents = null, layoutChild = null, layoutButton = null;
	public static Context settingsContext = null;
	
	/**
	 * Dates are doubles built by statData; 0 means "not set", and every test below uses 0 < value.
	 * The *_bd fields hold entered birth dates and the *_init fields hold dates derived from them.
	 */
	public static double m_bd = 0, f_bd = 0, /*child birth day*/ ch_bd = 0;
	public static double m_ext = 0/*mother health external*/, f_ext = 0;
	public static double m_init = 0/*mother initiation*/, f_init = 0, ch_init = 0;
	
	public static int addMotherMaturityInWeeks = 0;
	public static int addFatherMaturityInWeeks = 0;
	/**
	 * Each slot holds the date of a checked health item, or 0 when unchecked; getInitiation reads
	 * them.
	 */
	public static double[] checkedMotherHelthItems = {0, 0, 0, 0};
	public static double[] checkedFatherHelthItems = {0, 0};
	public static boolean motherRh = true, fatherRh= true, childRh = true;
	public static boolean bPresisChildConception = false, bPresisRHFactors = false;
	/**
	 * mode_initial picks whether childBD shows the conception date (ch_init) or the birth date
	 * (ch_bd), from which ch_init is then derived.
	 */
	public static int mode_conception = 0, mode_birth_day = 1, 
					  mode_initial = mode_conception;
	public static double currentDate = 0;
	public static boolean checking = false;

	/**
	 * Snapshot in the order m_init, f_init, ch_init, m_ext, f_ext, written by openCalculation and
	 * compared by AreSourceDataChanged; while it is all zeros, any set input counts as changed.
	 */
	public static double[] source_data = {0, 0, 0, 0, 0}; 
			
	private RadioGroup rg = null;
	public static Locale locale = Locale.getDefault();

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.settings, container, false);
		// Without a container, no views are looked up and no listeners are attached, so the static
		// views keep whatever they held before.
		if (null == container) {
        	return rootView;
        }

        settingsContext = container.getContext(); 
		
		mainlayout = (LinearLayout)rootView.findViewById(R.id.mainLayout); 
		layoutParents = (RelativeLayout)rootView.findViewById(R.id.parents); 
		layoutChild = (RelativeLayout)rootView.findViewById(R.id.child); 
		layoutButton = (RelativeLayout)rootView.findViewById(R.id.buttonLayout); 

		
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());  
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		// Calendar months start at zero, hence month+1 in the day/month/year text.
		currentDate = statData.getDate(day+"/"+(month+1)+"/"+year);
		
		motherBD = (TextView)rootView.findViewById(R.id.motherBD); 
		motherRH = (TextView)rootView.findViewById(R.id.motherRH); 
		motherExternal = (ImageButton)rootView.findViewById(R.id.motherExt);
		m_health_factor = (TextView)rootView.findViewById(R.id.m_health_factor); 
		
		fatherBD = (TextView)rootView.findViewById(R.id.fatherBD); 
		fatherRH = (TextView)rootView.findViewById(R.id.fatherRH); 
		fatherExternal = (ImageButton)rootView.findViewById(R.id.fatherExt);
		f_health_factor = (TextView)rootView.findViewById(R.id.f_health_factor); 

		if(null != motherBD)
			motherBD.setOnClickListener(new datePickerFragment(settingsContext, motherBD
					, null));

		motherRH.setOnClickListener(new View.OnClickListener() {         
		    public void onClick(View v) {
		    	motherRh = !motherRh;
		    	bPresisRHFactors = true;
		    	dialogs.STAGE = dialogs.stage_RH;
		    	reset(settingsContext);
		    	// Rh signs are not part of source_data, so reset alone would leave the button
		    	// disabled after a toggle; this line enables it explicitly.
		    	ibCalcul.setEnabled(true);
		    }
		});

		motherExternal.setOnClickListener(new View.OnClickListener() {         
		    public void onClick(View v) {
		    	dialogs.STAGE = dialogs.stage_Outside_Impacts;
		    	dialogs.outside_impacts(settingsContext, motherExternal);
		    }
		});

		if(null != fatherBD)
			fatherBD.setOnClickListener(new datePickerFragment(settingsContext, fatherBD
					, null));

		fatherRH.setOnClickListener(new View.OnClickListener() {         
		    public void onClick(View v) {
		    	fatherRh = !fatherRh;
		    	bPresisRHFactors = true;
		    	dialogs.STAGE = dialogs.stage_RH;
		    	reset(settingsContext);
		    	ibCalcul.setEnabled(true);
		    }
		});

		fatherExternal.setOnClickListener(new View.OnClickListener() {         
		    public void onClick(View v) {
		    	dialogs.STAGE = dialogs.stage_Outside_Impacts;
		    	dialogs.outside_impacts(settingsContext, fatherExternal);
		    }
		});

		
		childBD = (TextView)rootView.findViewById(R.id.childBD); 
		childRH = (TextView)rootView.findViewById(R.id.childRH);
		
		rg = (RadioGroup) rootView.findViewById(R.id.groupConception);
		
		// Only the birth_day button selects birth mode; any other checked id, including
		// conception, selects conception mode.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
			    switch(checkedId){
				    case R.id.birth_day:
				    	mode_initial = mode_birth_day;
				    	bPresisChildConception = false;
			            break;
				    default:
				    	mode_initial = mode_conception;
				    	bPresisChildConception = true;
			            break;
			    }
		    	reset(settingsContext);
		    }
		});
		

		ibClear = (ImageButton)rootView.findViewById(R.id.clear);
		ibClear.setOnClickListener(new View.OnClickListener() {         
		        public void onClick(View v) {
		        	new MyToast(settingsContext, v.getContentDescription().toString()).MakeToast(v);
		        	// Clears inputs, snapshot and every shared result in calculFragment,
		        	// chartFragment and statData, so no screen keeps figures from the old inputs.
		        	m_bd = f_bd = ch_bd = m_ext = f_ext = m_init = f_init = ch_init = 0; 
		        	source_data = new double[]{0, 0, 0, 0, 0};
		        	
			    	motherRh = fatherRh= childRh = true;
			    	bPresisChildConception = bPresisRHFactors = false;
			    	
			    	addMotherMaturityInWeeks = addFatherMaturityInWeeks = 0;
			    	checkedMotherHelthItems = new double[]{0, 0, 0, 0};
			    	checkedFatherHelthItems = new double[]{0, 0};

			    	mode_initial = mode_conception;
				    // If the checked button changes, this can fire the listener above, which
				    // itself runs reset before the final reset below.
				    rg.check(R.id.conception);

				    calculFragment.probability = 0;
				    calculFragment.gender = 0;
				    calculFragment.start = 0;
				    calculFragment.finish = 0;
				    
				    chartFragment.start = 0;
				    chartFragment.finish = 0;
				    chartFragment.strGeneralPresist = null;
				    chartFragment.globalPrsBoy = chartFragment.globalPrsGirl = chartFragment.forecastGender = 0;
				    
			    	checking = false;
			    	dialogs.STAGE = dialogs.stage_first;
			    	calculFragment.stepResult = calculFragment.stepBoyOrGirl;
				    statData.strPresist = statData.strResult = null;

			    	
			    	reset(settingsContext);
		        }
		});
		
		ibCalcul = (ImageButton)rootView.findViewById(R.id.calcul);
		
		ibCalcul.setOnClickListener(new View.OnClickListener() {         
		        public void onClick(View v) {
		        	if(null != layoutButton)
		        		layoutButton.removeView(QuiVentur.hintView);
		        	dialogs.STAGE = dialogs.stage_first;
			    	calculFragment.stepResult = calculFragment.stepBoyOrGirl;
		        	new MyToast(settingsContext, v.getContentDescription().toString()).MakeToast(v);
		    		getResults(settingsContext);
		        }
		});
		
    	reset(settingsContext);
	    return rootView;
	}

	/**
	 * Takes the age error first and falls back to the date-disparity text. Only a blocking message
	 * (containing " 0", " -", "AFTER" or "BEFORE", or starting with the impossibleAge string) is
	 * shown and returned; any other message becomes null.
	 */
	public static String checkError(Context context) {
		String strError = alertKeyboard.checkAge(settingsContext, ch_init);
		strError = strError != null ? strError : alertKeyboard.getDisparityInDates(settingsContext); 

		if(null != strError)
	      	if(((null != strError) && ((-1 != strError.indexOf(" 0"))
	            || (-1 != strError.indexOf(" -"))
	            || (-1 != strError.indexOf("AFTER"))
	            || (-1 != strError.indexOf("BEFORE")))) 
	            || (strError.startsWith(context.getString(R.string.impossibleAge))))
	      	{
	      		dialogs.messageAbout(settingsContext, strError, null);	
	      	}
	      	else
	      		strError = null;
		
		return strError;
	}
	
	/**
	 * Three outcomes: no message opens the calculation, a blocking message (same patterns as
	 * checkError) is only shown, and any other message asks the user whether to go on anyway.
	 */
	public static void getResults(Context context)
	{
		String strError = alertKeyboard.checkAge(context, ch_init);
		strError = strError != null ? strError : alertKeyboard.getDisparityInDates(settingsContext); 

		if(null == strError)
		{
			openCalculation(context);
		}
		else if(((null != strError) && ((-1 != strError.indexOf(" 0"))
            || (-1 != strError.indexOf(" -"))
            || (-1 != strError.indexOf("AFTER"))
            || (-1 != strError.indexOf("BEFORE")))) 
            || (strError.startsWith(context.getString(R.string.impossibleAge))))
		{
			
			dialogs.messageAbout(context, strError, null);
		}
		else {
			AlertDialog.Builder builder = dialogs.dialogGrypto(context, strError, null);

			builder
					.setCancelable(false)
					.setNegativeButton(context.getString(R.string.confirm),
					  new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
							openCalculation(context);
							motherBD.setEnabled(true);
							fatherBD.setEnabled(true);
							childBD.setEnabled(true);
					    }
					  }).setPositiveButton(context.getString(R.string.correct), 
					  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
							motherBD.setEnabled(true);
							fatherBD.setEnabled(true);
							childBD.setEnabled(true);
						}  
			    });
			
			AlertDialog alDialog = builder.create();
			// Keeps the soft keyboard hidden and clears the flags that would stop the dialog
			// window from taking focus or input.
			alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			
			alDialog.show();
			
			// The dialog's buttons can only be fetched once show() has run, so they are styled
			// afterwards.
			Button buttonPositive = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (null != buttonPositive)
				buttonPositive.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
			if(statData.isTablet(context))
				buttonPositive.setTextSize(35.0f);

			Button buttonNegative = alDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (null != buttonNegative)
				buttonNegative.setBackgroundColor(context.getResources().getColor(R.color.myColorYellowLight));
			if(statData.isTablet(context))
				buttonNegative.setTextSize(35.0f);
		}
	}
	
	/**
	 * Snapshots the inputs and opens the calculation tab, as after a check without errors.
	 */
	private static void openCalculation(Context context)
	{
		checking = true;
		
		// After this snapshot, AreSourceDataChanged is false and getEnabledForCalcul is true until
		// an input changes.
		source_data = new double[]{m_init, f_init, ch_init, m_ext, f_ext};
	    if (-1 == QuiVentur.mTabsAdapter.indexForVisibleFragment("calculFragment"))
	    	QuiVentur.checkTabs(context, "calculFragment");
	    
	    // Checked again because checkTabs may not make the tab visible; only a visible tab is
	    // reset and selected.
	    if (-1 != QuiVentur.mTabsAdapter.indexForVisibleFragment("calculFragment"))
		{
	    	calculFragment.reset(context);
	    	QuiVentur.calculTab.select();
		}
	    checking = false;
	}
	
	public static boolean AreSourceDataChanged() {
		// Exact double comparison: any difference from the snapshot, however small, counts as a
		// change.
		return (source_data[0] != m_init
			|| source_data[1] != f_init
			|| source_data[2] != ch_init
			|| source_data[3] != m_ext
			|| source_data[4] != f_ext);
	}

	public static boolean AreOutsideImpactsChecked() {
		// True when a maturity shift is set or any health item holds a positive date; each loop
		// runs only while nothing has been found yet.
		boolean bCheckedMItems = (0 != addMotherMaturityInWeeks) || (0 != addFatherMaturityInWeeks);
		if(!bCheckedMItems)
		for(int i = 0; i < checkedMotherHelthItems.length; i++)
		{
			if(0 < checkedMotherHelthItems[i])
			{
				bCheckedMItems = true;
				break;
			}
		}
		if(!bCheckedMItems)
		for(int i = 0; i < checkedFatherHelthItems.length; i++)
		{
			if(0 < checkedFatherHelthItems[i])
			{
				bCheckedMItems = true;
				break;
			}
		}
			
		return bCheckedMItems;
	}

	public static boolean getEnabledForCalcul() {
		// True only when all three dates are set and match the last snapshot, meaning the shown
		// results belong to the current inputs; this is the opposite of the button test in reset.
		return (0 < m_init)
			&& (0 < f_init)
			&& (0 < ch_init)
			&& !AreSourceDataChanged();
	}

	/**
	 * Returns 0 unless the gender matches a set birth date. Example for girl: m_bd + minMotherAge
	 * = 16000 and 2 weeks gives 15986; with items {0, 15990, 17000, 0} and ch_init 16500, only
	 * 15990 lies before ch_init, so both the result and m_ext become 15990.
	 */
	public static double getInitiation(int gender) {
		double date = 0;
		if((statData.girl == gender) && (0 < m_bd))
		{
			date = m_bd + statData.minMotherAge;
			if(0 != addMotherMaturityInWeeks)
			{
				date -= addMotherMaturityInWeeks * 7;
			}
			// The health items are only applied once ch_init is known; otherwise m_ext keeps its
			// old value.
			if(0 < ch_init)
			{
				m_ext = 0;
				for(double  dItem : checkedMotherHelthItems)
				{
					if((0<dItem) && (dItem < ch_init)){
						date = Math.max(date, dItem);
						m_ext = Math.max(m_ext, dItem);
					}
				}
			}
		}
		else if((statData.boy == gender) && (0 < f_bd))
		{
			date = f_bd + statData.minFatherAge;
			if(0 != addFatherMaturityInWeeks)
			{
				date -= addFatherMaturityInWeeks * 7;
			}
			if(0 < ch_init)
			{
				f_ext = 0;
				for(double  dItem : checkedFatherHelthItems)
				{
					if((0<dItem) && (dItem < ch_init)){
						date = Math.max(date, dItem);
						f_ext = Math.max(f_ext, dItem);
					}
				}
			}
		}
		return date;
	}
	
	public static void reset(Context context) {
		// childBD gets a fresh picker bound to layoutParents on every reset.
		childBD.setOnClickListener( new datePickerFragment(settingsContext, childBD
			, layoutParents));
		if(0 < m_bd)
		{
			motherBD.setText(statData.getCorrectDate(m_bd));
			m_init = getInitiation(statData.girl);
		} else
			motherBD.setText("");

		if(0 < f_bd)
		{
			fatherBD.setText(statData.getCorrectDate(f_bd));
			f_init = getInitiation(statData.boy);
		} else 
			fatherBD.setText("");

		if(0 < ch_bd)
		{
			if(mode_conception == mode_initial)
				childBD.setText(statData.getCorrectDate(ch_init));
			else
			{
				childBD.setText(statData.getCorrectDate(ch_bd));
				// Birth mode: conception is placed nine statData.monthLong units before the
				// entered birth date.
				ch_init = ch_bd - 9 * statData.monthLong;
			}
		}	else 
			childBD.setText("");
		
		// Recomputed here because getInitiation filters health items by ch_init, which may have
		// just changed above.
		m_init = getInitiation(statData.girl);
		f_init = getInitiation(statData.boy);

		motherBD.setEnabled(true);
		fatherBD.setEnabled(true); 
		childBD.setEnabled(true); 
		
		// Impact buttons and labels appear only in the paid mode and only for a parent whose birth
		// date is set.
		boolean bVisibilityF = QuiVentur.isPaidModeValid(QuiVentur.outside_impacts, QuiVentur.in_app_mode);		
		if(bVisibilityF)
		{
			motherExternal.setVisibility(0 < m_bd ? View.VISIBLE : View.GONE);
			m_health_factor.setVisibility(0 < m_bd ? View.VISIBLE : View.GONE);
			fatherExternal.setVisibility(0 < f_bd ? View.VISIBLE : View.GONE);
			f_health_factor.setVisibility(0 < f_bd ? View.VISIBLE : View.GONE);
		} else {
			motherExternal.setVisibility(View.GONE);
			m_health_factor.setVisibility(View.GONE);
			fatherExternal.setVisibility(View.GONE);
			f_health_factor.setVisibility(View.GONE);
		}   
		
		motherRH.setText(new StringBuilder(
				context.getString(R.string.rh_factor)).append(
						motherRh ? " + " : " - ").toString());
		fatherRH.setText(new StringBuilder(
				context.getString(R.string.rh_factor)).append(
						fatherRh ? " + " : " - ").toString());
			
		// The child's Rh is shown and forced negative only when both parents are negative;
		// otherwise it is hidden and childRh is left as it was.
		if(!motherRh && !fatherRh)
		{
			childRH.setVisibility(View.VISIBLE);
			childRh = false;
			childRH.setText(new StringBuilder(
					context.getString(R.string.rh_factor)).append(" - ").toString());
		}	
		else
			childRH.setVisibility(View.GONE);

		// Enabled only when all three dates are set and differ from the last snapshot.
		ibCalcul.setEnabled((0 < m_init)
			&& (0 < f_init)
			&& (0 < ch_init) 
			&& AreSourceDataChanged());

		int n = QuiVentur.mTabsAdapter.indexForVisibleFragment("calculFragment");
		// A visible calculation tab whose results no longer match the inputs is passed to
		// checkTabs.
		if((-1 != n) && !getEnabledForCalcul())
			QuiVentur.checkTabs(context, "calculFragment");
		
		// Points the user to the button with a hint and toast whenever it becomes usable.
		if(ibCalcul.isEnabled() && (0 < m_init) && (0 < f_init) && (0 < ch_init))
		{
			dialogs.activeHint(settingsContext, ibCalcul, null);
			new MyToast(settingsContext, ibCalcul.getContentDescription().toString()).MakeToast(ibCalcul);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		System.gc();
		super.finalize();
	}
	
	public static void changeModeModel()
	{
    	// Clears the shared results and stage like the clear button does, but leaves all inputs,
    	// the Rh flags and source_data untouched.
    	bPresisChildConception = false;
    	calculFragment.probability = 0;
    	calculFragment.gender = 0;
    	calculFragment.start = 0;
    	calculFragment.finish = 0;
    	
    	chartFragment.strGeneralPresist = null;
    	chartFragment.globalPrsBoy = chartFragment.globalPrsGirl = chartFragment.forecastGender = 0;
    	
    	checking = false;
    	dialogs.STAGE = dialogs.stage_first;
	    statData.strPresist = statData.strResult = null;
	}
}
