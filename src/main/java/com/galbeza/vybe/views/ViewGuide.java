/*
 * Shows a guide screen of swipeable pages. On creation it applies a theme without an action bar,
 * stores itself in the static base, starts an analytics session and shows an empty layout. A
 * background task then builds the pager adapter from base. On the UI thread it swaps in the guide
 * layout and attaches the adapter. Each resume marks the guide as the current analytics view and
 * reports it to the tracker.
 */
package com.galbeza.vybe.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.galbeza.vybe.R;
import com.galbeza.vybe.adapters.AdapterViewPager;
import com.galbeza.vybe.enums.EnumAnalytics;

public class ViewGuide extends SherlockActivity {
	
	/**
	 * Set in onCreate so the background task can pass this activity to the adapter constructor.
	 */
	public static ViewGuide base;
	
	private GoogleAnalytics analytics;
    /**
     * Static, so every instance shares it; trackAnalytics assigns it and onResume reads it.
     */
    private static Tracker tracker;

	private AdapterViewPager adapter;
	private ViewPager viewPager;
    
    private void trackAnalytics() {
    	analytics = GoogleAnalytics.getInstance(getApplicationContext());
    	tracker = analytics.getTracker("UA-00000000-0");
    	tracker.setStartSession(true);
    } 
	
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Light);    	
		// The later setTheme call is the one that takes effect, so the theme has no action bar;
		// both come before super.onCreate so the theme applies while the window is built.
		setTheme(R.style.Theme_Sherlock_Light_NoActionBar);
    	
		super.onCreate(savedInstanceState);				

		base = this;
		
		trackAnalytics();
		
		setContentView(R.layout.view_empty);		
				
		// Build the pager adapter in the background, then show the guide layout
		class ViewPagerGuide extends AsyncTask<Void, Integer, Void> {
			@Override
        	protected Void doInBackground(Void... arg0) {
        		adapter = new AdapterViewPager(ViewGuide.base);
        		return null;
        	}
        
        	@Override
        	protected void onPostExecute(Void result) {
        			
    			// onPostExecute runs on the UI thread after doInBackground has assigned adapter,
    			// so the layout swap and the pager lookup wait until the adapter exists.
    			setContentView(R.layout.guide);

    	        viewPager = (ViewPager) findViewById(R.id.viewPager);    	        
    	        viewPager.setAdapter(adapter);
        	}
		}
		
		new ViewPagerGuide().execute();
	}
	
    @Override
	protected void onResume() {
		super.onResume();
		    	
		// An exception here, such as tracker not yet being assigned, is caught and dropped, so
		// resuming does not fail on analytics.
		try {
			 EnumAnalytics.CURRENT_VIEW = EnumAnalytics.VIEW_GUIDE;
			 tracker.trackView(EnumAnalytics.CURRENT_VIEW);	
		} catch (Exception e) {}    		
	}
}
