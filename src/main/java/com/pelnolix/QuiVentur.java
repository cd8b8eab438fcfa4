/*
 * Hosts a tabbed pager of fragments (settings, calculation, info, and a chart page that a purchase
 * adds) and keeps the action bar tabs and the pager pointing at the same page. Calculation and
 * chart pages are refused while settingsFragment reports missing parent or child data. Billing
 * starts in onStart: the owned purchases are summed into the static in_app_mode, and checkPaidMode
 * then hides the banner ad, adds the chart tab and resets fragments. A new purchase adds its flag
 * the same way and then consumes the item through consumeItem. At the first page, Back reads and
 * bumps an exit counter file to decide whether to show a rating proposal before finishing.
 */
package com.pelnolix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import com.example.quiventur.util.IabHelper;
import com.example.quiventur.util.IabResult;
import com.example.quiventur.util.Inventory;
import com.example.quiventur.util.Purchase;
import com.example.quiventur.util.SkuDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own tab listener, because addTab casts the Context it receives to
 * ActionBar.TabListener. Any context passed to setTabs, addTab or checkTabs must therefore be this
 * activity.
 */
public class QuiVentur extends ActionBarActivity
		implements ActionBar.TabListener, TabHost.OnTabChangeListener {

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	public static final int	BILLING_RESPONSE = 10001;

	public static 	final int	mode_japan_table = 1;
	public static final int	mode_renewal = 0;
	
	public static ActionBar actionBar;
	public static ActionBar.Tab settingsTab;
	public static ActionBar.Tab calculTab;
	public static ActionBar.Tab chartTab;
	public static ActionBar.Tab infoTab;
	
	public static Fragment currentFragment;
	public static ActionBar.Tab lastSelectedTab = null;
	
	/**
	 * in_app_mode is a sum of these flags: 0 is free, 1 is outside impacts, 2 is any date, and 3
	 * is both. isPaidModeValid decodes a sum by comparing it with these totals.
	 */
	public static int free = 0;
	public static int outside_impacts	= 1;
	public static int any_date			= 2;
	
	public static int in_app_mode 		= free;
	
	/**
	 * Replaced on every setAdapter call. It is static so the static helpers and the billing
	 * callbacks can map fragment names to page indexes.
	 */
	static tabsAdapter mTabsAdapter;
	
	public static immovingViewPager tabsViewPager;
	
	/**
	 * Pager index found in onCreate for the fragment that was shown before recreation, and applied
	 * again in onResume. -1 means there is nothing to restore.
	 */
	private int indexFragment = -1;
	
	/**
	 * Adding the first tab selects it automatically. That first onTabSelected call is skipped so
	 * that currentFragment still names the fragment from before recreation when onCreate looks up
	 * its index.
	 */
	private static boolean initialTabSelction = true;
	
	private boolean pagingLocked = false;
	
	public static InterstitialAd interstitial;
	
	public static View hintView = null;
	
	public static int mode_model = mode_renewal;
	
	public static AdRequest adRequest = null;
	
	public static AdView mAdView = null;

	/**
	 * List position chosen in the exit dialog, read by its OK handler. It starts at 3, the plain
	 * exit entry, and being static it keeps the last choice for the next dialog.
	 */
	static int exitChoice = 3;
	
	// exit counts at which the rating proposal is shown
	private static final byte[] PROPOSAL_EXIT_COUNTS = new byte[] { (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
	(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0,
	(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0};			
	
	/**
	 * Read by the consume callbacks to decide which SKU to consume and to append its id to the
	 * success message. When it is null, nothing is consumed.
	 */
	public static SkuDetails
		currentSkuDetails = null;
				
	/**
	 * Created anew in each onStart, then disposed and set to null in onDestroy.
	 */
	public static IabHelper				mHelper;
	
	public static String	sku_Any_Date		= "com.quiventur.any_date";
	public static String	sku_With_Outside_Impacts		= "com.quiventur.impacts";
	
//-----------------------------------------------------------------------------------
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
        // Runs after a consume. On success the buy button is enabled again and the message names
        // the SKU in currentSkuDetails, if one is set. On failure only the failure message is
        // shown.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Context context = tabsViewPager.getContext();
            if (result.isSuccess()) {
            	if(infoFragment.buttonInApp != null)
            		infoFragment.buttonInApp.setEnabled(true);
				dialogs.messageAbout(context, context.getString(R.string.billing), context.getString(R.string.billing_purchase_OK) + 
						(currentSkuDetails != null ? " " + currentSkuDetails.getSku() : ""));
            } else {
            	dialogs.messageAbout(context, context.getString(R.string.billing), context.getString(R.string.billing_purchase_filed));
            }
        }
    };
    
	/**
	 * Result of the inventory query started by consumeItem. Only the purchase whose SKU matches
	 * currentSkuDetails is consumed. If there is no match, or the field is null, no consume starts
	 * and the buy button stays disabled.
	 */
	static IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener =
			new IabHelper.QueryInventoryFinishedListener() {
		        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		            if (result.isFailure()) {
		            	Context context = tabsViewPager.getContext();
		        		dialogs.messageAbout(context, context.getString(R.string.billing), context.getString(R.string.error_contacting_server));	
		            }
		            else {
		            	if(currentSkuDetails != null && currentSkuDetails.getSku().equals(sku_Any_Date))
		            		mHelper.consumeAsync(inventory.getPurchase(sku_Any_Date), mConsumeFinishedListener);
		            	else {
			            	if(currentSkuDetails != null && currentSkuDetails.getSku().equals(sku_With_Outside_Impacts))
			            		mHelper.consumeAsync(inventory.getPurchase(sku_With_Outside_Impacts), mConsumeFinishedListener);
		            	}
		            }
		        }
		    };
    
		public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
										= new IabHelper.OnIabPurchaseFinishedListener() {
		    @Override
		    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
 
		    	// On success the item is consumed first, and then its flag is added to
		    	// in_app_mode. Example: 0 plus any_date gives 2, and a later outside impacts
		    	// purchase gives 3.
		    	if (result.isFailure()) {
		    		Context context = tabsViewPager.getContext();
		    		dialogs.messageAbout(context, context.getString(R.string.billing), context.getString(R.string.billing_purchase_filed));
		    	}
		    	else {
		    		consumeItem();
		    		if (purchase.getSku().equals(sku_Any_Date))  	in_app_mode += any_date;
		    		else {
		    			if (purchase.getSku().equals(sku_With_Outside_Impacts))	in_app_mode += outside_impacts;
		    		}
		        	// Both checks are true only when the sum is 3, so the buy button is hidden
		        	// once both items are owned.
		        	if(isPaidModeValid(any_date, in_app_mode) &&
		        			isPaidModeValid(outside_impacts, in_app_mode))
		        		if(infoFragment.buttonInApp != null)
		        			infoFragment.buttonInApp.setVisibility(View.GONE);
		    		checkPaidMode(tabsViewPager.getContext());
		    		if(infoFragment.buttonInApp != null)
		    			infoFragment.buttonInApp.setEnabled(false);
		    	}
		    }
		};

	// restores the paid modes from the purchases already owned
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
			new IabHelper.QueryInventoryFinishedListener() {
		        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		            if (!result.isFailure()) {
		            	// The mode is reset to free before summing, so querying again on each
		            	// onStart does not count the same purchases twice. Owning both SKUs gives
		            	// 0 + 2 + 1 = 3.
		            	in_app_mode = free;
		            	List<Purchase> purchases = inventory.getAllPurchases();
		            	for (Purchase purchase : purchases) {
		            		String sku = purchase.getSku();
		            		if (sku.equals(sku_Any_Date))
		            			in_app_mode += any_date;
		            		else if (sku.equals(sku_With_Outside_Impacts))
		            			in_app_mode += outside_impacts;
		            	}
		            	checkPaidMode(tabsViewPager.getContext());
		            	return;
		            }
		            // Reached only when the query fails. The failure result is appended to the
		            // setup-failed message.
		            dialogs.messageAbout(tabsViewPager.getContext(), getString(R.string.billing), 
		            		getString(R.string.billing_setup_filed) + ": " + result);
		        }
		    };
// ----------------------------------------------------------------------------------------------    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed before any view or billing setup so that crashes during the rest of onCreate
		// also reach this handler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		setContentView(R.layout.activity_qui_ventur);

		initialTabSelction = true;
		
		actionBar = getSupportActionBar();
        
    	// The interstitial is not loaded here. onTabSelected requests it, and the listener below
    	// shows it as soon as it has loaded.
    	interstitial = new InterstitialAd(this);
    	interstitial.setAdUnitId(getString(R.string.interstitial));
		
	      mAdView = (AdView) findViewById(R.id.adView);
	      adRequest = new AdRequest.Builder().build();
		  mAdView.loadAd(adRequest);

  	    interstitial.setAdListener(new AdListener() {
  			@Override
  			public void onAdLoaded() {
  				displayInterstitial();
  			}
  		});

		// Created before setTabs because adding a tab can call onTabSelected, which posts work to
		// this handler.
		handler = new Handler();

		// Must be set before setAdapter, which attaches the adapter to it. The billing callbacks
		// also take their Context from it.
		tabsViewPager = (immovingViewPager)findViewById(R.id.immoPager);

		
		// Must run before setTabs. setTabs reads tabsAdapter.bModeLargeScreen, and tab selection
		// maps positions through mTabsAdapter.
		setAdapter(this);

		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		setTabs(this);
		
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// When tabsAdapter reports large-screen mode, settings lives in a permanent pane instead
		// of a tab, and setTabs skips its tab. A pane restored with the activity keeps its own.
		if (tabsAdapter.bModeLargeScreen && null == getSupportFragmentManager().findFragmentById(R.id.fragment_permanent_container)) {
			Fragment settingsFrag = new settingsFragment();
			addFragment(settingsFrag);
		}
		
		// On a fresh start, large-screen mode opens the info tab because settings already sits in
		// the permanent pane; otherwise the settings tab opens. After recreation, the tab at
		// currentFragment's page index is selected, if it is within range.
		if (savedInstanceState == null) {
            if(tabsAdapter.bModeLargeScreen)
            	infoTab.select();
            else
            	settingsTab.select();
		}
        else
        	if(currentFragment != null) {
        		indexFragment = mTabsAdapter.indexForVisibleFragment(currentFragment.getClass().getSimpleName());
        		if (indexFragment >= 0 & indexFragment < actionBar.getTabCount()) {
                	ActionBar.Tab tempTab = actionBar.getTabAt(indexFragment);
                	tempTab.select();
        		}
        	}

		tabsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Selecting the tab sends a swipe through onTabSelected, which applies the same
				// data checks as a tap on the tab.
				actionBar.setSelectedNavigationItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
                // Pages are rebuilt, and the pager snaps to the page of currentFragment, which
                // onTabSelected keeps up to date. A swipe that a check refused therefore returns
                // to the allowed page.
                mTabsAdapter.notifyDataSetChanged();
                if(currentFragment != null) {
              		indexFragment = mTabsAdapter.indexForVisibleFragment(currentFragment.getClass().getSimpleName());
              		if (-1 != indexFragment)
              			tabsViewPager.setCurrentItem(indexFragment);
    				// Paging is locked on the chart page or while mother or father data is
    				// missing. pagingLocked makes each lock and unlock happen once per change of
    				// state.
    				if(currentFragment != null &&(
    						"chartFragment".equals(currentFragment.getClass().getSimpleName()) ||
    						0 >= settingsFragment.m_init ||
    						0 >= settingsFragment.f_init)) { 
    					if(!pagingLocked) {
    						pagingLocked = true;
    						tabsViewPager.setPagingEnabled(false);
    					}
    				} else {
                		if(pagingLocked) {
                			tabsViewPager.setPagingEnabled(true);
    						pagingLocked = false;
                		}
    				}
        		}
			}
		});
		
        // Keeps the soft keyboard hidden when the activity window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");        
	}

	public void displayInterstitial() {
		  // Shows the interstitial only once it has loaded. This method is called from onAdLoaded.
		  if (interstitial.isLoaded()) {
		    interstitial.show();
		  }
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the billing helper and sets it to null, since the static field would otherwise
		// outlive this activity.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
		
		// mAdView may already be null here, because checkPaidMode destroys the banner and clears
		// the field once a purchase is owned.
		if (mAdView != null) {
			mAdView.destroy();
		}
	}
	
	  /**
	   * Tab order must match the adapter's visible pages, because onTabSelected treats a tab
	   * position as a page index. Settings is left out in large-screen mode, calculation appears
	   * only when settingsFragment allows it, and chart appears only when any date is owned.
	   */
	  public static void setTabs(Context context) {
		  
			if(!tabsAdapter.bModeLargeScreen)
				addTab(context, "settingsFragment");
			
			if(settingsFragment.getEnabledForCalcul())
				addTab(context, "calculFragment");
			addTab(context, "infoFragment");
			
			if(isPaidModeValid(any_date, in_app_mode)) 
				addTab(context, "chartFragment");	
	  };

	  /**
	   * Creates the tab, stores it in its static field for later select calls, and appends it.
	   * Names other than the four listed add nothing.
	   */
	  public static void addTab(Context context, String strName) {
    	if (strName.equals("settingsFragment")) {
    		settingsTab = actionBar.newTab().setText(R.string.action_settings).setTabListener((ActionBar.TabListener) context);
    		settingsTab.setIcon(R.drawable.ic_settings);
    		actionBar.addTab(settingsTab);
    	} else if (strName.equals("calculFragment")) {
    		calculTab = actionBar.newTab().setText(R.string.action_calculation).setTabListener((ActionBar.TabListener) context);
    		calculTab.setIcon(R.drawable.ic_statistics);
    		actionBar.addTab(calculTab);
    	} else if (strName.equals("chartFragment")) {
    		chartTab = actionBar.newTab().setText(R.string.action_chart).setTabListener((ActionBar.TabListener) context);
    		chartTab.setIcon(R.drawable.ic_diagram);
    		actionBar.addTab(chartTab);
    	} else if (strName.equals("infoFragment")) {
    		infoTab = actionBar.newTab().setText(R.string.action_about).setTabListener((ActionBar.TabListener) context);
    		infoTab.setIcon(R.drawable.ic_info);
    		actionBar.addTab(infoTab);
    	}
    }
	  
	  /**
	   * Compares tab objects by identity and returns the first matching position, or -1 when the
	   * tab is not in the action bar.
	   */
	  public static int getIndexOfTab(ActionBar.Tab tab) {
		  int indexTab = -1;
		  for (int iTab = 0; iTab < actionBar.getTabCount(); iTab++) {
	          if (tab == actionBar.getTabAt(iTab)) {
	        	  indexTab = iTab;
	        	  break;
	          }
	      }                 
		  
		  return indexTab;
	  }
	  
	 public static void checkTabs(Context context, String strFragmentName) {
		 // All tabs are removed first, so setTabs does not duplicate them after the adapter is
		 // rebuilt.
		 actionBar.removeAllTabs();
		 
		 setAdapter(context);
		  
		  setTabs(context);
	 }
	 
	 private Handler handler;

	 public static void setAdapter(Context context) {

		FragmentActivity act = (FragmentActivity) context;
		// Large-screen mode is derived from whether the current layout contains the permanent
		// container view.
		mTabsAdapter = new tabsAdapter(context, 
				act.getSupportFragmentManager(), act.findViewById(R.id.fragment_permanent_container) != null);
		tabsViewPager.setAdapter(mTabsAdapter);
		mTabsAdapter.notifyDataSetChanged();
	 }
	 
	 /**
	  * Only settingsFragment in large-screen mode goes to the permanent pane. Every other fragment
	  * is added to the pager's container.
	  */
	 public void addFragment(Fragment newFragment) {
		 if (tabsAdapter.bModeLargeScreen 
				 && "settingsFragment".equals(newFragment.getClass().getSimpleName())) 
			 this.getSupportFragmentManager().beginTransaction().add(R.id.fragment_permanent_container, newFragment).commit();
		 else
			 this.getSupportFragmentManager().beginTransaction().add(R.id.immoPager, newFragment).commit();
	 }
	 
	 /**
	  * Searches the visible pages first. In large-screen mode it then checks the permanent pane
	  * and returns that fragment only if its simple class name matches. It returns null otherwise,
	  * and checkPaidMode relies on that null to know the chart is not shown yet.
	  */
	 public static Fragment getExistFragment(String strNameFragment) {
		 Fragment resultFragment = null;
		 
		 int index = mTabsAdapter.indexForVisibleFragment(strNameFragment);
		 
		 if(-1 != index)
			 resultFragment = mTabsAdapter.getItem(index);
		 else {
			 if (tabsAdapter.bModeLargeScreen) {
					resultFragment = mTabsAdapter.fragmentManager.findFragmentById(R.id.fragment_permanent_container);
					if(!(resultFragment != null && resultFragment.getClass().getSimpleName().equals(strNameFragment))) 
						resultFragment = null;
			 }
		 }
		 return resultFragment;
	 }
	 
	 @Override
	 public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		 int position = tab.getPosition();
		 // Positions outside the current tab range are ignored.
		 if((position < 0) || (actionBar.getTabCount() < (position + 1))) return;
		 
		 if (initialTabSelction)
			 initialTabSelction = false;
		 else {
			 currentFragment = mTabsAdapter.getVisibleItem(position);
		 	 lastSelectedTab = tab;
		 }
		  
		 // Gating uses the fragment's simple class name, so it must match the literal names used
		 // below.
		 String strFragmentName = mTabsAdapter.getVisibleItem(position).getClass().getSimpleName();
		 		 
		 // The calculation and chart pages need the mother and father data and the child data. If
		 // any is missing, the selection is undone from a posted runnable that selects tab 0 once
		 // this callback returns, and a hint points at the first missing field: mother, then
		 // father, then the child field.
		 if((0 >= settingsFragment.m_bd ||
	      			 0 >= settingsFragment.f_bd ||
	      			 0 >= settingsFragment.ch_init) &&
	     		  ("calculFragment".equals(strFragmentName) || "chartFragment".equals(strFragmentName))) {
	     			  handler.postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
	     				  actionBar.setSelectedNavigationItem(0);
	     				  dialogs.messageAbout(QuiVentur.this, getString(R.string.noData), null);
	         			  if(0 >= settingsFragment.m_bd)
	         		          dialogs.activeHint(QuiVentur.this, settingsFragment.motherBD, settingsFragment.layoutParents);
	         		      else if(0 >= settingsFragment.f_bd)
         		              dialogs.activeHint(QuiVentur.this, settingsFragment.fatherBD, settingsFragment.layoutParents);
	         		      else if(settingsFragment.layoutChild != null)
         		              dialogs.activeHint(QuiVentur.this, settingsFragment.childBD, settingsFragment.layoutChild);
         		          else
         		              dialogs.activeHint(QuiVentur.this, settingsFragment.childBD, settingsFragment.layoutParents);
						}
	     			  });
         } else if("calculFragment".equals(strFragmentName)) {
			// checkError returns null when the settings are valid. Otherwise the action bar is set
			// back to the pager's current page.
			if(settingsFragment.checkError(this) == null)
				tabsViewPager.setCurrentItem(position);
		    else
		    	handler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						actionBar.setSelectedNavigationItem(tabsViewPager.getCurrentItem());
					}
		    	});
         }

		if("infoFragment".equals(strFragmentName)) {
			// The interstitial is requested only without the outside impacts purchase: a sum of 2
			// still shows ads, while 1 or 3 does not. On tablets it is also requested only when
			// the calculation page is visible.
			if(!isPaidModeValid(outside_impacts, in_app_mode) &&
					(!statData.isTablet(this) || -1 != mTabsAdapter.indexForVisibleFragment("calculFragment")))
				if(adRequest != null)
					interstitial.loadAd(adRequest);
		}
		tabsViewPager.setCurrentItem(position);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Gives tab switches a fade transition.
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	public void onBackPressed() { 	
		int currItem = tabsViewPager.getCurrentItem();
		// Back moves one page left unless that page is calculation while data is missing. Example:
		// on page 2 with calculation at index 1 and no mother data, Back goes to the exit logic
		// instead.
		if(currItem > 0 && ((currItem - 1) != mTabsAdapter.indexForVisibleFragment("calculFragment") ||
				(0 < settingsFragment.m_bd && 0 < settingsFragment.f_bd && 0 < settingsFragment.ch_init)))
			tabsViewPager.setCurrentItem(--currItem);
		else if (dialogs.isNetworkConnectionEnabled(this)) {
			// Without a network connection the app finishes without touching the counter.
			// Otherwise this returns the stored count and writes count + 1. A count of -1 (never
			// ask again or a failed write) and counts of 1 or less just finish.
			byte numberTimes = getSetNumber(null);

			if((-1 != numberTimes) && (1 < numberTimes)) {
				// The counter is a byte. At 127 the next increment would no longer parse, so the
				// file restarts at 1.
				if(127 > numberTimes) {
					byte indexSet = -1;
					boolean bLarge = true;
					// bLarge stays true only when no entry of PROPOSAL_EXIT_COUNTS is above the count. The
					// counter is then set to "0" and the cycle starts over.
					for(byte byteSet : PROPOSAL_EXIT_COUNTS) {
						if(numberTimes == byteSet) {
							indexSet = byteSet;
							break;
						}
						if(numberTimes < byteSet)
							bLarge = false;
					}
					
					// The count matches an entry in PROPOSAL_EXIT_COUNTS, so a single-choice
					// dialog is shown. It has two image entries (like and unlike), "never again"
					// and "exit".
					if(indexSet == numberTimes) {
				    	ArrayList<String> chooseCases = new ArrayList<String>();
				        chooseCases.add("");
				        chooseCases.add("");
				        chooseCases.add(getString(R.string.neverAgain));
				        chooseCases.add(getString(R.string.exit));
				        
						Drawable[] drawables = new Drawable[2];
						drawables[0] = getResources().getDrawable(R.drawable.like);
						drawables[1] = getResources().getDrawable(R.drawable.unlike);

						AlertDialog.Builder builderAlert = dialogs.singleChoice(
					    		QuiVentur.this, alertKeyboard.cases(chooseCases), drawables, "\n" + getString(R.string.proposition), null);
						// Not cancelable, so every outcome goes through the OK handler and
						// exitChoice.
						builderAlert.setCancelable(false);
						
						builderAlert.setPositiveButton(getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Positions follow chooseCases. At 0 the store page opens, -1 is
								// written and the app finishes. At 1 a mail compose opens and the
								// app stays. At 2 -1 is written and the code falls through into
								// default. Default closes the dialog and finishes, leaving the
								// already-incremented counter as it is.
								switch(exitChoice) {
								case 0: // rate in Google Play
					            	Intent intent = new Intent(Intent.ACTION_VIEW,
					            		    Uri.parse("http://market.android.com/details?id=" + getPackageName()));
							  		startActivity(intent);

							  		getSetNumber("-1");
							    	dialog.cancel();
							    	finish();
									break;
								
								case 1: // letter
									dialog.cancel();
									
									Intent sendIntent = new Intent(Intent.ACTION_SEND);
								    sendIntent.setType("text/plain");
								    
							        // Targets one mail app's compose activity. If startActivity
							        // throws, a chooser over the same intent is shown instead.
							        sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
								    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.theme));
								    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.companyMail)}); 
								    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								    try {
								    	startActivity(sendIntent);
								    } catch (Exception ex) {
								          startActivity(Intent.createChooser(sendIntent, getString(R.string.send) +":"));
								    }
								    break;
								    
								case 2: //never
									getSetNumber("-1");
								default:
							    	dialog.cancel();
							    	finish();
								}
							}});
						AlertDialog alDialog = builderAlert.create();
						alDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						
						// These window flags are cleared so the dialog's list and button can take
						// focus.
						alDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

					    alDialog.show();
			            Button buttonPositive = alDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			            if(statData.isTablet(this)) buttonPositive.setTextSize(35f);
			            if(buttonPositive != null)
			            	buttonPositive.setBackgroundColor(getResources().getColor(R.color.myColorYellowLight));
			            buttonPositive.requestFocus();
						ListView list = alDialog.getListView();  
						if(list != null) { 
							list.setItemsCanFocus(false);  
							list.setBackgroundColor(getResources().getColor(R.color.myColorYellowLight));
							// The list marks exitChoice as checked. Item clicks only store the
							// position, and the OK button acts on it.
							list.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 
							list.setItemChecked(exitChoice, true);
							list.requestFocus();
						 	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								    exitChoice = position;
								}
							});
						};
					} else {
						if(bLarge)
							getSetNumber("0");
						// No entry matched, so the app exits, after the reset described above when
						// the count has passed every entry.
						finish();
					}
				} else {
					getSetNumber("1");
					finish();
				}
			} else
				finish();
		} else
			finish();
	}

	/**
	 * With null it reads the stored count, writes count + 1 and returns the old count. A missing
	 * file writes 1 and returns 1, and unreadable text writes 0 and returns -1. With a value it
	 * writes that value and returns it parsed, or -1. A failed write also returns -1.
	 */
	private byte getSetNumber(String strSet) {
		byte number = -1;
		String strBuf = "";
		
		File file = getFileStreamPath(statData.FILENAME);
		if(file.exists()) {
			if(strSet == null) {
			    try { 
			    	InputStream inputStream = openFileInput(statData.FILENAME);
				    if ( inputStream != null ) {
				    	InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				        BufferedReader reader = new BufferedReader(inputStreamReader);
				        StringBuffer sBuffer = new StringBuffer();
					    while ((strBuf = reader.readLine()) != null) {
					    	sBuffer.append(strBuf + "\n");
					    }						    
					    inputStream.close();
					    strBuf = sBuffer.toString();
						// The read loop adds a newline after every line, so trailing newlines are
						// stripped before parsing: "5\n" becomes "5".
						int length = strBuf.length() - 1;
						while ('\n' == strBuf.charAt(length)) {
							strBuf = strBuf.substring(0, length);
							length--;
						}
				    }
			    }
			    catch (Throwable t) {
			    }
			} else
				strBuf = null;
			if(strBuf != null && strBuf.length() > 0) {
				try {
					number = Byte.parseByte(strBuf);
				} catch(Exception ex) {
				}
				// The increment is done in int: a stored 127 writes "128", which onBackPressed
				// replaces with "1".
				strBuf = "" + (number + 1);
			}
			else
				strBuf = "1";
		} else if(strSet == null) {
			strBuf = "1";
			number = 1;
		}
		// проверяем, хочет ли нас юзер изменить?
		if(strSet != null) {
			strBuf = strSet;
			number = -1;
			try {
				number = Byte.parseByte(strBuf);
			} catch(Exception ex) {
			}
		}
		
		try {
			// MODE_PRIVATE replaces the file's previous content, so the file only ever holds the
			// last number written.
			FileOutputStream outputStream = openFileOutput(statData.FILENAME, Context.MODE_PRIVATE);
			outputStream.write(strBuf.getBytes());
			outputStream.close();
		} catch (IOException e) {
			number = -1;
		}

		return number;
	}
	
    @Override
    protected void onStart() {
        super.onStart();

		// The buy button is disabled before the new helper starts its setup.
		if(infoFragment.buttonInApp != null)
			infoFragment.buttonInApp.setEnabled(false);
        mHelper = new IabHelper(this, BASE64_PUBLIC_KEY);

        mHelper.startSetup(new
            IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
            if (!result.isSuccess()) {
            	Context context = tabsViewPager.getContext();
				dialogs.messageAbout(context, getString(R.string.billing), 
						getString(R.string.billing_setup_filed) + ": " + result);	
            } else {
                // Only after a successful setup are the owned purchases queried, and
                // mGotInventoryListener rebuilds in_app_mode from them.
                mHelper.queryInventoryAsync(mGotInventoryListener);            	
            }
        }
    }); }
    
    @Override
    public void onResume() {
    	super.onResume();
        // Reapplies the page restored in onCreate from a runnable posted 100 ms later, and only
        // while the index is inside the adapter's range.
        if(indexFragment >= 0 && mTabsAdapter.getCount() > indexFragment)
       		tabsViewPager.postDelayed(new Runnable() {
				public void run() {
					tabsViewPager.setCurrentItem(indexFragment);
				}
       		}, 100); 
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
    @Override     
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
     }     
    
//-----------------------------------------------------------------------------------------------------
// для покупок в приложении
    public static void consumeItem() {
        // This only starts the query. mReceivedInventoryListener picks and consumes the purchased
        // SKU.
        mHelper.queryInventoryAsync(mReceivedInventoryListener);
        }

    /**
     * Outside impacts is valid for sums 1 or 3, and any date for sums 2 or 3. Any other mode, such
     * as free, is always valid. Example: a sum of 2 gives true for any date and false for outside
     * impacts.
     */
    public static boolean isPaidModeValid(int mode_paid, int summModes) {
 		boolean bOK = false;
		if(outside_impacts == mode_paid) {
    		if((outside_impacts + any_date) == summModes || outside_impacts == summModes)
    				bOK = true;
    		} 
    	else if (any_date == mode_paid) {
    		if((outside_impacts + any_date) == summModes ||
				any_date == summModes)
				bOK = true;
    	} else
			bOK = true;
		return bOK;
    }

	public static void checkPaidMode(Context context) {
		// Nothing changes while in_app_mode is free.
		if(free < in_app_mode) {
    		// The banner is removed only while it is visible. Setting the field to null lets
    		// onDestroy skip it.
    		if (mAdView != null && mAdView.getVisibility() == View.VISIBLE) {
    			mAdView.setVisibility(View.GONE);
    			mAdView.destroy();
    			mAdView = null;
    		}
		
    		// The chart is added only when it is not already present, so repeated calls do not
    		// duplicate the tab. The calculation range is then copied from the freshly reset
    		// chart, and the chart tab opens only when all data is present.
    		if(isPaidModeValid(any_date, in_app_mode) && getExistFragment("chartFragment") == null) {
        		calculFragment.reset(context);
        		mTabsAdapter.setEnabled(mTabsAdapter.indexForFragment("chartFragment"), true); 
        		mTabsAdapter.notifyDataSetChanged();
        		addTab(context, "chartFragment");
        		chartFragment.reset(context);
        		calculFragment.start = chartFragment.start;
        		calculFragment.finish = chartFragment.finish;

        		if(0 < settingsFragment.m_bd &&
        			0 < settingsFragment.f_bd &&
        			0 < settingsFragment.ch_init)
        			chartTab.select();
           	}
    		
			// Runs on every call while outside impacts is owned, including each inventory restore
			// from onStart. It resets settings, selects its tab and keeps the returned hint view
			// in hintView.
			if(isPaidModeValid(outside_impacts, in_app_mode)) {
				settingsFragment.reset(context);
				if(settingsTab != null)
					settingsTab.select();
				hintView = dialogs.activeHint(context, settingsFragment.motherExternal, settingsFragment.layoutParents);
			}
       		// Once both items are owned, the buy button and its text are hidden, provided both
       		// views exist.
       		if(isPaidModeValid(outside_impacts, in_app_mode) &&
        			isPaidModeValid(any_date, in_app_mode))
        		if(infoFragment.buttonInApp != null &&
        				infoFragment.tv_InApp != null) {
        			infoFragment.buttonInApp.setVisibility(View.GONE);
        			infoFragment.tv_InApp.setVisibility(View.GONE);
        		}
       	}
    }
	
}
