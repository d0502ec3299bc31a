/*
 * Lists saved vybrations in a multiple-choice list and lets the user select, load or delete them
 * through a contextual action mode. onCreate sets the layout and adds a banner ad unless the pro
 * version is installed. It then calls loadVybrations, which overlays an empty view and reads every
 * vybration and graph in a background task before it builds the adapter. Most state is static, so
 * startAction and makeEmpty work without an instance but need onCreate to have run first.
 * checkedCount sets the action-mode title, decides whether Load is enabled and sets the count in
 * the deletion toast.
 */
package com.galbeza.vybe.views;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.galbeza.vybe.R;
import com.galbeza.vybe.adapters.AdapterVybrations;
import com.galbeza.vybe.classes.ClassVybration;
import com.galbeza.vybe.enums.EnumAnalytics;
import com.galbeza.vybe.enums.EnumTheme;
import com.galbeza.vybe.enums.EnumViews;
import com.galbeza.vybe.settings.FileData;

import java.util.ArrayList;

public class ViewVybrations extends SherlockActivity {
	
	/**
	 * Set in onCreate; startAction, the tasks and the adapter use it as the Context.
	 */
	public static ViewVybrations base;
	
	public static ListView listViewVybrations;
	public static AdapterVybrations adapter;
	/**
	 * Filled by the load task. Its indexes must match the list positions, because Load and Delete
	 * turn checked positions into items with vybrations.get.
	 */
	public static ArrayList<ClassVybration> vybrations;

	private GoogleAnalytics analytics;
    public static Tracker tracker;
	
	/**
	 * Handle from startActionMode; onDestroyActionMode clears it only when the mode that ends is
	 * this one.
	 */
	public static ActionMode actionMode;
	/**
	 * Number of checked rows. With 3 checked, the title is LIST_SELECTED followed by 3, and Load
	 * is enabled only when the count is exactly 1.
	 */
	public static int checkedCount;
	public static boolean inActionMode = false;
	/**
	 * Set to true after Load saves a vybration as the main one, just before the activity finishes.
	 */
	public static boolean isLoaded = false;
	
	public static int GRAPH_ITEM_WIDTH;
	
	public static View emptyView;
	public static TextView emptyTextView;
	public static ProgressBar emptyProgressBar;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    private void trackAnalytics() {
    	analytics = GoogleAnalytics.getInstance(getApplicationContext());
    	tracker = analytics.getTracker("UA-00000000-0");
    	tracker.setStartSession(true);    	
    }
	
	private void showBannerAd() {
		// The ad goes into the layout's ad container, so setContentView must run before this
		// method.
		if (!ViewMain.isProInstalled(this)) {
			AdView adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
	        adView.refreshDrawableState();
	        adView.setVisibility(View.VISIBLE);
	         	        
	        AdRequest adRequest = new AdRequest();
	        adView.loadAd(adRequest);
	        
	   	 	RelativeLayout relativeLayoutBannerAd = (RelativeLayout) findViewById(R.id.viewVybrationsAdRelative);
	   	 	relativeLayoutBannerAd.addView(adView);
		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		    	
		EnumAnalytics.CURRENT_VIEW = EnumAnalytics.VIEW_VYBRATIONS;
		// tracker is assigned by trackAnalytics at the end of onCreate, which finishes before
		// onResume runs.
		tracker.trackView(EnumAnalytics.CURRENT_VIEW);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Light);    	
		getSupportActionBar().setTitle(EnumTheme.TITLE_VYBRATIONS);

    	
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setIcon(R.drawable.ic_launcher_old);
		
		base = this;
		
		setContentView(R.layout.vybrations);		
				
		// Banner Ad
		showBannerAd();		
		
		listViewVybrations = (ListView) findViewById(R.id.listVybrations);
		// Multiple choice lets getCheckedItemPositions report every checked row to the action
		// callbacks.
		listViewVybrations.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		checkedCount = 0;
		inActionMode = false;
		
		loadVybrations();
		
		trackAnalytics();
	}
		
   private void setEmptyView() {
        // The empty view is laid over the content at full size, and the ListView shows it only
        // while the adapter has no rows.
        emptyView = getLayoutInflater().inflate(R.layout.view_empty, null, false);
        addContentView(emptyView, new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, 
        		ViewGroup.LayoutParams.FILL_PARENT));
        
        listViewVybrations.setEmptyView(emptyView);
        emptyTextView = (TextView) emptyView.findViewById(R.id.viewEmptyTextView);
        emptyProgressBar = (ProgressBar) emptyView.findViewById(R.id.viewEmptyProgressBar);
    }

   /**
    * Replaces the progress bar with the empty message only when the adapter has no rows; adapter
    * and the empty views must already be set.
    */
   static void makeEmpty() {
       if (adapter.getCount() < 1) {
    	   emptyTextView.setText(EnumViews.VYBRATIONS_EMPTY);
    	   emptyProgressBar.setVisibility(View.GONE);
       }
   }
   
    private void loadVybrations() {
    	// Must run before the task, so the empty view and its progress bar show during loading and
    	// makeEmpty can find them afterwards.
    	setEmptyView();
    	
        class LoadVybrations extends AsyncTask<Void, Integer, Void> {
        	@Override
        	protected Void doInBackground(Void... arg0) {
        		// Runs off the UI thread and only fills the static list; the adapter and the list
        		// view are touched later in onPostExecute, on the UI thread.
        		vybrations = FileData.loadAllVybrationsAndGraphs(base);
        	    
        		return null;
        	}
        
        	@Override
        	protected void onPostExecute(Void result) {
        		adapter = new AdapterVybrations(base, vybrations);
        		listViewVybrations.setAdapter(adapter);
        		
        		makeEmpty();
        	}
        }
        
        LoadVybrations task = new LoadVybrations();
        task.execute();      
    }
    
    /**
     * Starts the contextual mode on base and uses the value of checkedCount at the time of the
     * call for the first title.
     */
    public static void startAction() {
        actionMode = base.startActionMode(new ActionMode.Callback() {
            
        	// Called when the action mode is created
        	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        		// Inflate a menu resource providing context menu items
        		MenuInflater inflater = base.getSupportMenuInflater();
        		inflater.inflate(R.menu.vybrations_contextual_actions, menu);
        		 
        		mode.setTitle(EnumViews.LIST_SELECTED + checkedCount);

        		return true;
        	}
        	
        	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
              	// Loading is only available when exactly one vybration is checked
        		if (checkedCount == 1) {
        			menu.findItem(R.id.vybrationMenuLoadVybration).setEnabled(true);
        			menu.findItem(R.id.vybrationMenuLoadVybration).setIcon(R.drawable.load_vibration_active);
        		} else {
        			menu.findItem(R.id.vybrationMenuLoadVybration).setEnabled(false);
        			menu.findItem(R.id.vybrationMenuLoadVybration).setIcon(R.drawable.load_vibration_inactive);
        		}
        		  
        		return false; 
        	}

        	// Called when the user selects a contextual menu item
        	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        		SparseBooleanArray checked = listViewVybrations.getCheckedItemPositions();       		
        		
	    		if (item.getItemId() == R.id.vybrationMenuSelectAll) {
        			// Checks every row and sets checkedCount to the row count; invalidate reruns
        			// onPrepareActionMode, so Load stays enabled only if the list has exactly one
        			// row.
        			int size = listViewVybrations.getAdapter().getCount();
        			
        			for (int i = 0; i < size; i++) {
        				listViewVybrations.setItemChecked(i, true);
        			}
	    			
	    			checkedCount = size;

	    			mode.setTitle(EnumViews.LIST_SELECTED + checkedCount);   		
	    			mode.invalidate();

   	 		    	tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, EnumAnalytics.ACTION_TAP
   	 		    						+ EnumAnalytics.CURRENT_VIEW + EnumAnalytics.LIST_TAP_SELECT_ALL, EnumAnalytics.LIST_TAP_SELECT_ALL, 0L);
	    		} else if (item.getItemId() == R.id.vybrationMenuSelectInverse) {
	    			
        			int size = listViewVybrations.getAdapter().getCount();
        			boolean actionCompleted = false;
        			
        			// If not every row is checked, the count becomes its complement, so 2 of 5
        			// checked gives 3. Each row is flipped using its state read from checked
        			// before that row is changed. If all rows are checked, inverting leaves none,
        			// so the mode is closed instead.
        			if (!(checkedCount == size)) {
        				checkedCount = size - checkedCount;
        				
	        			for (int i = 0; i < size; i++) {
	        				if (checked.get(i)) {
	        					listViewVybrations.setItemChecked(i, false);
	        				} else {
	        					listViewVybrations.setItemChecked(i, true);
	        				}
	        			}
	        			
	        			actionCompleted = true;
        			} else {
        				checkedCount = 0;
        				
        				mode.finish();
        			} 
        			
	    			if (actionCompleted) {
		    			mode.setTitle(EnumViews.LIST_SELECTED + checkedCount);   		
		    			mode.invalidate();
	    			}

   	 		    	tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, EnumAnalytics.ACTION_TAP
									+ EnumAnalytics.CURRENT_VIEW + EnumAnalytics.LIST_TAP_SELECT_INVERSE, EnumAnalytics.LIST_TAP_SELECT_INVERSE, 0L);
	    		} else if (item.getItemId() == R.id.vybrationMenuLoadVybration) {
	    			
	    			// Save the checked vybration as the main one
    				int size = listViewVybrations.getCount();
			    	// Each checked position is mapped through vybrations and saved as the main
			    	// vybration with its graph.
			    	for (int i = 0; i < size; i++) {
			    		if (checked.get(i)) {
			    			ClassVybration vybe = vybrations.get(i);		    			
			    			FileData.saveMainVybrationAndGraph(vybe, base);
			    		}
			    	}
			    	
			    	isLoaded = true;
			    	
	   	 		    tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, EnumAnalytics.ACTION_TAP 
	   	 		    				+ EnumAnalytics.CURRENT_VIEW + EnumAnalytics.LIST_TAP_VYBRATIONS_LOAD, EnumAnalytics.LIST_TAP_VYBRATIONS_LOAD, 0L);
			    	
	    			// Finishing right after the save ends this screen, and isLoaded records that a
	    			// vybration was loaded.
	    			base.finish();
	    			 
        			return true;	    					    			
	    		} else if (item.getItemId() == R.id.vybrationMenuDeleteVybration) {
	    			class RemoveVybration extends AsyncTask<Void, Integer, Void> {
		    		    /**
		    		     * Built with base as its context, so the dialog belongs to this activity.
		    		     */
		    		    ProgressDialog progressDialog = new ProgressDialog(base);
				        /**
				         * The checked positions and the mode come from the click, so the task
				         * reads the same positions and closes the same mode later.
				         */
				        private final SparseBooleanArray checked;
				        private final ActionMode mode;
				        // Arrays to avoid concurrent modification exception
				        private final ArrayList<ClassVybration> tempArrayList = new ArrayList<ClassVybration>();
				        
				        RemoveVybration(SparseBooleanArray checked, ActionMode mode) {
				        	this.checked = checked;
				        	this.mode = mode;
				        }
				    	
				    	@Override
				        protected void onPreExecute() {	    		
				        	// Not cancelable, so the user cannot dismiss it while files are being
				        	// removed.
				        	progressDialog.setCancelable(false);
			                progressDialog.setMessage("Removing...");
			                progressDialog.show();
				        }
		    		   
			        @Override
		            protected Void doInBackground(Void... arg0) {	
			    		// Each checked item is removed from storage by its id and collected, so
			    		// the adapter can drop it later on the UI thread.
			    		int size = listViewVybrations.getCount();
			    		
			    		int checkedIndex;
			    		ClassVybration vybrationItem;

			    		for (checkedIndex = 0; checkedIndex < size; checkedIndex++) {
				    		if (checked.get(checkedIndex)) {
				    			vybrationItem = vybrations.get(checkedIndex);
				    						    									    					    		          							
					        	FileData.removeVybrationAndGraph(vybrationItem.getId(), base);
					        	tempArrayList.add(vybrationItem);
					        }
		    			}
			    		
			        	return null;
			        }
			        
			        @Override
			        protected void onProgressUpdate(Integer... progressIndex) {
			        	progressDialog.setMessage("Removing " 
			        			+ progressIndex[0] + " of " 
			        			+ checkedCount + " vybrations...");		        			                
			        }
		        
			        @Override
			        protected void onPostExecute(Void result) {
			    		// Removal by item, not by position, happens after collection so the
			    		// earlier indexes stay valid, and on the UI thread, which the list reads on.
			    		int size = tempArrayList.size();
			    		
			    		for (int index = 0; index < size; index++) {
			    			adapter.removeItem(tempArrayList.get(index));			    			
			    		}
			    		
			        	// Builds text such as "1 Vybration deleted" or "3 Vybrations deleted"; the
			        	// "s" is added only when checkedCount is greater than 1.
			        	String toast = checkedCount + " Vybration";
			            if (checkedCount > 1) {
			                toast += "s";
			            }
	
			            toast += " deleted";
			            
			            ToastNotification.generate(base, toast);
			        	
			        	tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, EnumAnalytics.ACTION_TAP 
								+ EnumAnalytics.CURRENT_VIEW + EnumAnalytics.LIST_TAP_VYBRATIONS_DELETE, EnumAnalytics.LIST_TAP_VYBRATIONS_DELETE, 0L);
			        	
		        	    // The toast is built before mode.finish, because ending the mode runs
		        	    // onDestroyActionMode, which resets checkedCount to 0.
		        	    mode.finish();
			        	progressDialog.dismiss();   			        
			        }
		        }
			    		        
		        new RemoveVybration(checked, mode).execute();
	    		 } 
	    		 
	        	return true;
        	}
         
        	// Called when the user exits the action mode
        	public void onDestroyActionMode(ActionMode mode) {   
        		// Clears every check, then refreshes the adapter so rows redraw without a
        		// selection, and makeEmpty shows the empty message if deletions emptied the list.
        		int size = listViewVybrations.getAdapter().getCount();
        		
        		for (int i = 0; i < size; i++) {
        			listViewVybrations.setItemChecked(i, false);
        		}
        		
        		// Only the handle of the mode that is ending is cleared, so a newer mode's handle
        		// is kept.
        		if (mode == actionMode) {
        			actionMode = null;
        	    }
           	          
        		adapter.notifyDataSetChanged();
        		
        		makeEmpty();

        		// Resetting the shared count and flag lets the next action mode start from zero.
        		checkedCount = 0;
        		inActionMode = false;
        	}
        });
    }
}
