package com.pelnolix;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pager adapter over a fixed list of fragments, each paired with an enable flag. Pager positions
 * count only the enabled fragments.
 */
public class tabsAdapter extends FragmentPagerAdapter {
	private Context context;
	public final ArrayList<Fragment> fragments;
	private List<AtomicBoolean> flags = null;
	public static boolean bModeLargeScreen = false;

	public FragmentManager fragmentManager;

	public tabsAdapter(Context context, FragmentManager fm, boolean bLargeScreen) {
		super(fm);
		this.fragmentManager = fm;

		// Init class members
		this.context = context;

		// Init fragments source
		this.fragments = new ArrayList<Fragment>();
		
		bModeLargeScreen = bLargeScreen;
		
		flags = new ArrayList<AtomicBoolean>();
		
	    // The settings page is not a tab on large screens.
	    boolean enabled = !bLargeScreen;

	    // This order fixes the full indexes: settings 0, calcul 1, info 2, chart 3.
	    addFragment(settingsFragment.class, null, enabled);
	    addFragment(calculFragment.class, null, settingsFragment.getEnabledForCalcul());
	    addFragment(infoFragment.class, null, true);
	    addFragment(chartFragment.class, null, QuiVentur.isPaidModeValid(QuiVentur.any_date, QuiVentur.in_app_mode));

	    notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(final int position) {
		return fragments.get(position);
	}
	
    public void addFragment(final Class<?> pClass, final Bundle pBundle, final boolean pHasFlags) {
    	// A fragment restored under the class-name tag is removed synchronously before a fresh
    	// instance is created, so the manager never holds two for the same tag.
    	Fragment oldFragment = fragmentManager.findFragmentByTag(pClass.getName());
    	if (null != oldFragment){
	    	// remove the existing fragment and add a fresh instance of its class
	    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().remove(oldFragment);
	    	fragmentTransaction.commit();
	    	fragmentManager.executePendingTransactions();
	    	fragments.add(Fragment.instantiate(this.context, oldFragment.getClass().getName(), pBundle));
    	}  else {
    		fragments.add(Fragment.instantiate(this.context, pClass.getName(), pBundle));
    	}
    	// flags stays parallel to fragments; index i of one belongs to index i of the other.
    	flags.add(new AtomicBoolean(pHasFlags));
    }
    
    public boolean isEnabled(final int pMenuIndex) {
    	return flags.get(pMenuIndex).get();
    }
    
    public void setEnabled(final int pMenuIndex, final boolean pEnabled) {
    	flags.get(pMenuIndex).set(pEnabled);
    	// Notifying makes getCount and the page positions reflect the new flag.
    	notifyDataSetChanged();
    }
    
    /**
     * Index in the full list, matched by simple class name, or -1 if absent.
     */
    public int indexForFragment(final String strFragmentName){
    	int result = -1;
    	for(Fragment e:fragments){
    		result++;
    		if (e.getClass().getSimpleName().equals(strFragmentName)){
    			return result;
    		}
    	}
    	return -1;
    }

    /**
     * Index among enabled fragments only. For example, with settings disabled, calculFragment is
     * at 0, not 1.
     */
    public int indexForVisibleFragment(final String strFragmentName){
    	int result = -1;
    	List<Fragment> enabledFragments = getEnabledFragments();

    	for(Fragment e:enabledFragments){
    		result++;
    		if (e.getClass().getSimpleName().equals(strFragmentName)){
    			return result;
    		}
    	}
    	return -1;
    }

    public Fragment getVisibleItem(final int position) {
    	return getEnabledFragments().get(position);
    }

    private List<Fragment> getEnabledFragments() {
    	List<Fragment> result = new ArrayList<Fragment>();
    	
    	for(int i=0; i<fragments.size(); i++) {
    		if (flags.get(i).get())
    			result.add(fragments.get(i));
    	}
    	  	
    	return result;
    }

    /**
     * Returns null for an unknown name.
     */
    public Fragment getNewFragmentByName(final String strFragmentName){
    	return "settingsFragment".equals(strFragmentName) ? new settingsFragment()
    			: "calculFragment".equals(strFragmentName) ? new calculFragment()
    			: "chartFragment".equals(strFragmentName) ? new chartFragment()
    			: "infoFragment".equals(strFragmentName) ? new infoFragment()
    			:null;
    }
    
	@Override
	public int getCount() {
		int result = 0;
		for(AtomicBoolean f: flags){
			if (f.get()){
				result++;
			}
		}
    	  	
		return result;
	}
	


    @Override
    public void notifyDataSetChanged() {
    	// Any exception from the superclass notification is swallowed.
    	try {
            super.notifyDataSetChanged();
    	} catch(Exception e){
    		//NOP
    	}
    }
    
    /**
     * A page keeps its fragment and moves to that fragment's place among the enabled ones, or
     * leaves the pager when its fragment is no longer enabled.
     */
    @Override
    public int getItemPosition(Object object) {
    	int position = indexForVisibleFragment(object.getClass().getSimpleName());
    	return (-1 == position) ? POSITION_NONE : position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment xfragment = getEnabledFragments().get(position);
        //
        // Now that xfragment contains the fragment we want, map the
        // index to the "real" index in the full list.  That is,
        // if the fragments list contains [a, b, c] mapping to
        // [0, 1, 2], and getEnabledFragments() returns [a, c] with indices
        // [0, 1], then indexOf(c) => 2.
        int i = fragments.indexOf(xfragment);
        // pass the real index into the adapter, yielding the
        // correct fragment.
        return super.instantiateItem(container, i);
    }
}
