/*
 * Shows the device's phone contacts in a multi-choice list and lets the user save or clear a
 * vibration pattern on many contacts at once, for calls, for SMS and for each third-party package.
 * onCreate either starts LoadContacts, whose background getContacts query fills the static
 * contacts list and builds the adapter, or reuses a list that an earlier instance already loaded.
 * The first tap on a row opens a contextual action mode through ModeCallback, and later taps keep
 * checkedCount and row highlighting in step. Batch actions run as AsyncTasks that share
 * progressDialog, stopTask and stopTaskCount through preExecute, progressUpdate and postExecute,
 * which reset them per batch. The search action view filters the adapter as its text changes.
 */
package com.galbeza.vybe.views;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.galbeza.vybe.R;
import com.galbeza.vybe.adapters.AdapterContacts;
import com.galbeza.vybe.classes.ClassContact;
import com.galbeza.vybe.classes.ClassPackage;
import com.galbeza.vybe.classes.ClassVybration;
import com.galbeza.vybe.enums.EnumAnalytics;
import com.galbeza.vybe.enums.EnumTheme;
import com.galbeza.vybe.enums.EnumViews;
import com.galbeza.vybe.settings.FileData;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ViewContacts extends SherlockActivity {
	
	/**
	 * Static handle to the most recently created instance, assigned in onCreate before anything
	 * reads it; used as the Context for FileData calls, the progress dialog and the result toast.
	 */
	public static ViewContacts base;
	
	private GoogleAnalytics analytics;
	private Tracker tracker;
	
	private MenuItem menuItemSearch;
	private EditText editTextSearch;
	/**
	 * Read by onPrepareOptionsMenu to enable or grey out the search item; changed only through
	 * enableMenuItems.
	 */
	private boolean menuItemSearchEnabled;
	/**
	 * Becomes true on any text change in the search field, so collapsing the search view knows the
	 * adapter was filtered and must be reattached.
	 */
	private boolean hasSearched;
	
	private AdapterContacts adapter;
	public ListView listViewContacts;
	/**
	 * Static so the loaded list outlives this activity; it stays null until getContacts first runs
	 * and is replaced wholesale on each reload.
	 */
	public static ArrayList<ClassContact> contacts = null;
	/**
	 * Set only in LoadContacts.onPostExecute, so a cancelled load leaves it false and a later
	 * onCreate or onRestart loads again.
	 */
	private static boolean areContactsLoaded = false;
	private LoadContacts taskLoadContacts;
	/**
	 * Overlay shown by the ListView when the adapter has no rows; the make...View methods restyle
	 * its text and spinner for loading, no contacts and no search hits.
	 */
	public View emptyView;
	public TextView emptyTextView;
	public ProgressBar emptyProgressBar;
	
	
	private ActionMode actionMode;
	/**
	 * True while the contextual action mode is open; it decides whether a row tap toggles
	 * selection or opens the mode.
	 */
	private boolean inActionMode = false;
	/**
	 * Number of checked rows, kept in step by the click listener and by the select actions;
	 * progressUpdate shows it as the total.
	 */
	private int checkedCount = 0;
	
	/**
	 * Pattern written by the apply tasks, taken from FileData or, failing that, from ViewMain's
	 * recorder.
	 */
	private ClassVybration vybration;
	
	private ProgressDialog progressDialog;
	/**
	 * Set by the progress dialog's dismiss listener; every batch loop tests it before each row so
	 * a dismissed dialog ends the batch early.
	 */
	private boolean stopTask = false;
	/**
	 * Running count of contacts a batch has changed, published as progress and reported in the
	 * final toast.
	 */
	private int stopTaskCount = 0;
	/**
	 * These labels are both the dialog text and the key that progressUpdate and postExecute
	 * compare to choose their wording.
	 */
	private static final String TEXT_APPLYING = "Applying...";
	private static final String TEXT_REMOVING = "Removing...";
	

	/**
	 * Creates the tracker used by every trackEvent and trackView call in this class, so it must
	 * run in onCreate before any of them.
	 */
	private void trackAnalytics(){
		analytics = GoogleAnalytics.getInstance(this.getApplicationContext());
		tracker = analytics.getTracker("UA-00000000-0");
		tracker.setStartSession(true);
	}

	
	/**
	 * Keeps the search item and its EditText action view in fields; onPrepareOptionsMenu and
	 * onOptionsItemSelected rely on them, so this must have run first.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.contacts_list_menu,menu);
		
		menuItemSearch = menu.findItem(R.id.contactsListMenuSearch);
		editTextSearch = (EditText) menuItemSearch.getActionView();
		return true;
	}
	
	
	/** Show the banner advertisement - Free version only **/
	private void showBannerAd(){
		// The banner is added only when ViewMain reports no pro install, and it is placed into a
		// container from the content layout, so setContentView must already have run.
		if(!ViewMain.isProInstalled(this)){
			AdView adView = new AdView(this, AdSize.SMART_BANNER, "ADMOB_PUBLISHER_ID");
			adView.refreshDrawableState();
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
			RelativeLayout relativeLayoutBannerAd = (RelativeLayout) findViewById(R.id.viewContactsAdRelative);
			relativeLayoutBannerAd.addView(adView);
		}
	}	
	
	
	/** Enable or disable menu items **/
	public void enableMenuItems(boolean show){
		// Stores the flag and then invalidates the menu, which makes the framework call
		// onPrepareOptionsMenu again to apply it.
		menuItemSearchEnabled = show;
		
		// Invalidate the menu options to update the icons
		this.supportInvalidateOptionsMenu();
	}
	
	
	/**
	 * Swaps both the enabled state and the icon so a disabled search item also looks inactive.
	 */
	public boolean onPrepareOptionsMenu(Menu menu){
		if(menuItemSearchEnabled){
			menuItemSearch.setEnabled(true);
			menuItemSearch.setIcon(R.drawable.search_active);
		} else {
			menuItemSearch.setEnabled(false);
			menuItemSearch.setIcon(R.drawable.search_inactive);
		}
		return true;
	}
	
	
	/** Handle button item clicks **/
	public boolean onOptionsItemSelected(MenuItem item){
		// The search listeners are attached here, when an options item is selected, rather than
		// when the menu is created.
		item.setOnActionExpandListener(new MenuItem.OnActionExpandListener(){

			@Override
			public boolean onMenuItemActionExpand(MenuItem item){
				// Focusing the field pops the keyboard through the focus listener below, and the
				// empty view switches to the search-empty message so a filter with no hits
				// explains itself.
				editTextSearch.requestFocus();
				editTextSearch.requestFocusFromTouch();
				makeEmptySearchView();
				hasSearched = false;
				
				tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION,
						   EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.LIST_TAP_SEARCH_CONTACTS,
						   EnumAnalytics.LIST_TAP_SEARCH_CONTACTS,
						   0L);
				
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item){
				// Clearing non-empty text fires onTextChanged, which sets hasSearched and filters
				// with an empty string before the full adapter is reattached below.
				if(!editTextSearch.getText().toString().equals("")){
					editTextSearch.setText("");
				}
				if(hasSearched){
					listViewContacts.setAdapter(adapter);
					listViewContacts.invalidate();
				}
				// Returns the empty view to the no-contacts message once searching ends.
				makeEmptyContactsView();

				return true;
			}});
    	
        		
    	// Shows the soft keyboard when the search field gains focus and hides it when focus
    	// leaves.
    	editTextSearch.setOnFocusChangeListener(new View.OnFocusChangeListener(){
    		public void onFocusChange(View v, boolean hasFocus){
    			if(hasFocus){
    				InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    				methodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    			}
    			else{
    				// Hide keyboard
    				InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    				methodManager.hideSoftInputFromWindow(editTextSearch.getWindowToken(),0);
    			}
    		}
    	});
    	
    	editTextSearch.addTextChangedListener(new TextWatcher(){

			// Passes the whole current field text, not just the changed span, to the adapter's
			// filter on every edit.
			public void onTextChanged(CharSequence s, int start, int before, int count){
				// Set this boolean to indicate that we have searched the list
				hasSearched = true;
				
				// Get the incoming text
				String adapterText = editTextSearch.getText().toString();
				
				// Give text to the filter for use
				adapter.getFilter().filter(adapterText);
			}

			public void afterTextChanged(Editable s){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
    	});
    	
		return true;
	}
	
	
	/**
	 * setTheme is called before super.onCreate so the theme is in place before any view is
	 * inflated.
	 */
	protected void onCreate(Bundle savedInstanceState){
		setTheme(R.style.Theme_Sherlock_Light);
		
		// Set the ActionBar title
		getSupportActionBar().setTitle(EnumTheme.TITLE_CONTACTS);
		
		super.onCreate(savedInstanceState);
		
		// Set icon for ActionBar
		getSupportActionBar().setIcon(R.drawable.ic_launcher_old);
		// Assigned before FileData.loadMainVybrationAndGraph below, which receives base as its
		// Context.
		base = this;
		setContentView(R.layout.contacts);
		
		trackAnalytics();
		
		showBannerAd();
		
		listViewContacts = (ListView) findViewById(R.id.listContacts);
		listViewContacts.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listViewContacts.setFastScrollEnabled(true);
		
		taskLoadContacts = new LoadContacts();
		
		// Needs listViewContacts already found, because it registers the overlay as the list's
		// empty view.
		initializeEmptyView();
		
		// Load default vybe, if it exists
		vybration = FileData.loadMainVybrationAndGraph(base);
		// Falls back to ViewMain's recorder; if ViewMain.base is null the field access throws, the
		// exception is ignored and vybration stays null.
		if(vybration==null){
			try{
				vybration = ViewMain.base.vybeRecorder;
			}catch(Exception e){}
		}
				
		// The first instance loads in the background and shows the loading overlay; later
		// instances wrap the static list in a new adapter at once.
		if(!areContactsLoaded){
			makeEmptyLoadingView();
			
			// Do the loading of contacts in another thread
	        taskLoadContacts.execute();
		}
		else{
			adapter = new AdapterContacts(this,contacts);
			listViewContacts.setAdapter(adapter);
			
			// With no contacts the search item stays disabled, since menuItemSearchEnabled starts
			// false.
			if(contacts.size()<1){
				makeEmptyContactsView();
			}
			else{
				enableMenuItems(true);
			}
		}
		
		createClickListener();
	}
	
	
	/**
	 * Records the current view name in the shared analytics field before sending the screen view;
	 * failures are ignored so analytics cannot stop the resume.
	 */
	protected void onResume(){
		super.onResume();
		
		// Send a screen view to analytics
		try{
			EnumAnalytics.CURRENT_VIEW = EnumAnalytics.VIEW_CONTACTS;
			tracker.trackView(EnumAnalytics.CURRENT_VIEW);
		} catch(Exception e){}
	}
	
	
	protected void onPause(){
        		
		super.onPause();
		
		// Hide keyboard
		InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token so the keyboard closes whichever view holds focus.
		methodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}
	
	protected void onStop(){
		super.onStop();
		
		// A cancelled AsyncTask does not run onPostExecute, so areContactsLoaded stays false and
		// onRestart or the next onCreate loads again. A new task is created each time because an
		// AsyncTask can execute only once.
		if(this.taskLoadContacts.getStatus() == AsyncTask.Status.RUNNING){
			this.taskLoadContacts.cancel(true);
		}
	}
	
	protected void onRestart(){
		super.onRestart();
		
		// Restarts loading only when the previous load was cancelled in onStop and never finished.
		if(!areContactsLoaded && this.taskLoadContacts.isCancelled()){
			taskLoadContacts = new LoadContacts();
			taskLoadContacts.execute();
		}
	}
	
	
	// Load the device contacts in the background
    public class LoadContacts extends AsyncTask<Void,Integer,Void>{
    	
    	/**
    	 * Disables search while the list is still being built.
    	 */
    	protected void onPreExecute(){
			enableMenuItems(false);
		}
		
		
		/**
		 * Runs getContacts off the UI thread; it fills the static list and the adapter field,
		 * which onPostExecute then attaches on the UI thread.
		 */
		protected Void doInBackground(Void... params){
			getContacts();

			return null;
		}
		
		
		/**
		 * Runs on the UI thread; search is enabled first and turned off again only when the query
		 * found no rows.
		 */
		protected void onPostExecute(Void results){
			// Turn on menu items
        	enableMenuItems(true);
        	
        	// The adapter was built in getContacts; attaching it here is what shows the loaded
        	// rows.
        	listViewContacts.setAdapter(adapter);
    		if(contacts.size()<1){
    			makeEmptyContactsView();
    			enableMenuItems(false);
    		}
    		
    		// Marks the static list as ready so later instances skip the query.
    		areContactsLoaded = true;
		}
    }
	
	
	/** Initialize the view that will be shown when the list is empty **/
	private void initializeEmptyView(){
		
		// Inflate and add view to content
		emptyView = this.getLayoutInflater().inflate(R.layout.view_empty, null, false);
		// Adds the overlay on top of the existing content with full size, instead of placing it
		// inside the list's layout.
		addContentView(emptyView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		emptyTextView = (TextView) emptyView.findViewById(R.id.viewEmptyTextView);
    	emptyProgressBar = (ProgressBar) emptyView.findViewById(R.id.viewEmptyProgressBar);
    	
    	// From here the ListView shows or hides this overlay itself depending on whether the
    	// adapter has rows.
    	listViewContacts.setEmptyView(emptyView);
    	
    	// Sets the default text values
    	emptyTextView.setText("");
    	// Starts blank with no spinner until one of the make...View methods restyles it.
    	emptyProgressBar.setVisibility(View.GONE);
	}
	
	
	/** Change the style of empty view for loading contacts **/
	private void makeEmptyLoadingView(){
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
        // Loading style: centred text with the spinner visible.
        params.gravity = Gravity.CENTER;
        emptyTextView.setLayoutParams(params);
        emptyTextView.setText(EnumViews.LOADING_EMPTY);
        emptyProgressBar.setVisibility(View.VISIBLE);
	}
	
	
	/** Change the style of empty view when there are no contacts available **/
	private void makeEmptyContactsView(){
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
        // No-contacts style: centred text with the spinner hidden.
        params.gravity = Gravity.CENTER;
        emptyTextView.setLayoutParams(params);
        emptyTextView.setText(EnumViews.CONTACTS_EMPTY);
        emptyProgressBar.setVisibility(View.GONE);
	}
	
	
	/** Change the style of empty view when a search finds no contacts **/
	private void makeEmptySearchView(){
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
        // Search style: the text fills the height but sits at the top with a 50 pixel top margin
        // instead of being centred.
        params.gravity = Gravity.TOP;
        params.topMargin = 50;
        emptyTextView.setLayoutParams(params);
        emptyTextView.setText(EnumViews.SEARCH_EMPTY);
        emptyProgressBar.setVisibility(View.GONE);

	}
	
	
	/** Get device contacts and add to adapter **/
    private void getContacts(){
    	
    	// Builds a fresh list each time, so a reload replaces the previous static contacts rather
    	// than adding to them.
    	contacts = new ArrayList<ClassContact>();

    	ContentResolver cr = this.getContentResolver(); 
		// Phone.CONTENT_URI returns one row per phone number, so a person with two numbers becomes
		// two ClassContact entries with the same name; applyStatusToDuplicateContacts depends on
		// that.
		Cursor cur = cr.query(Phone.CONTENT_URI, null, null, null, null); 

		while(cur.moveToNext()){
			String name;
			ClassContact contact = new ClassContact();
			
			// Get contact name
			name = cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
			contact.setName(name);
			
			// Get contact number (works for SMS vybrations)
			String number = cur.getString(cur.getColumnIndexOrThrow(Phone.DATA1));
			contact.setNumber(number);
			
			contact.setIsImageSet(false);

			// Check if a phone call vybration has been associated with the contact
			boolean isCallVybrationNotSet = FileData.loadContactVybrationCall(number,this).equals(FileData.NOT_SET);
			// Check if a SMS vybration has been associated with the contact
			boolean isSMSVybrationNotSet = FileData.loadContactVybrationSMS(number,this).equals(FileData.NOT_SET);

			contact.setIsCallVybrationSet(!isCallVybrationNotSet);
			contact.setIsSMSVybrationSet(!isSMSVybrationNotSet);
			
			
			// Check for third party notification packages
			ArrayList<ClassPackage> packageList = ClassPackage.getPackageListForContacts();
			int size = packageList.size();
			
			for(int i=0;i<size;i++){
				ClassPackage newPackage = packageList.get(i);
				boolean isThirdPartyVybrationNotSet = FileData.loadContactVybrationThirdParty(this,newPackage.getName(),name).equals(FileData.NOT_SET);
				contact.setIsThirdPartyVybrationSet(newPackage.getName(), !isThirdPartyVybrationNotSet);
			}
			
			// Create the contact object
			contacts.add(contact);
		}
		// The cursor is closed once every row has been read.
		cur.close();
		
		// Sort contacts by name, ignoring case and accents
		Collator collator = Collator.getInstance();
		// PRIMARY strength ignores case and accent differences, so "emile" and "Émile" compare
		// equal and keep their query order, since Collections.sort is stable.
		collator.setStrength(Collator.PRIMARY);
		Collections.sort(contacts,new Comparator<ClassContact>(){

			public int compare(ClassContact arg0,ClassContact arg1){
				int result = 0;
				try
				{
					String contactName0 = arg0.getName();
					String contactName1 = arg1.getName();
					// Any exception from the comparison, such as a null name, is swallowed and the
					// pair is treated as equal.
					result = collator.compare(contactName0,contactName1);
				}catch(Exception ex){}

				return result;
			}
		});
		
		// Built on the background thread but attached to the list only in onPostExecute.
		adapter = new AdapterContacts(this,contacts);
    }
    
    
    private void createClickListener(){
    	// Set up on click listener
    	listViewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		// In CHOICE_MODE_MULTIPLE the ListView toggles the row's checked state before this
    		// runs, so checkedItems already shows the new state.
    		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
    			
    			if(inActionMode){
    				// First listener item position
        			int firstPosition = listViewContacts.getFirstVisiblePosition();
        			// Calculate listener view item position
        			int wantedChild = position - firstPosition;
        			
    				SparseBooleanArray checkedItems = listViewContacts.getCheckedItemPositions();
    				if(checkedItems.get(position)){
    					// Example: three rows checked and a fourth tapped gives checkedCount 4 and
    					// the highlight colour; tapping a checked row instead lowers it.
    					checkedCount++;
    					listViewContacts.getChildAt(wantedChild).setBackgroundColor(getResources().getColor(R.color.selection));
    				}
    				else{
    					checkedCount--;
    					listViewContacts.getChildAt(wantedChild).setBackgroundColor(getResources().getColor(android.R.color.transparent));
    				}
    				
    				if(checkedCount<=0){
    					// Unchecking the last row closes the mode, and onDestroyActionMode then
    					// resets the selection state.
    					actionMode.finish();
    				}
    				else{
    					actionMode.setTitle(EnumViews.LIST_SELECTED + checkedCount);
    				}
    			}
    			else{
    				// The first tap opens the mode with this row as its only selection;
    				// checkedCount must be 1 before startActionMode, since onCreateActionMode puts
    				// it in the title.
    				checkedCount = 1;
    				inActionMode = true;
    				listViewContacts.setItemChecked(position,true);
    				actionMode = startActionMode(new ModeCallback());
    			}
    		}
    	});
    }
    
    /**
     * Drives the contextual bar: onCreateActionMode builds the menu, onActionItemClicked runs
     * either an inline select action or a background apply/remove task, and onDestroyActionMode
     * clears the selection and the mode state.
     */
    private final class ModeCallback implements ActionMode.Callback{
		
		/**
		 * The apply item is enabled only when a main vybration can be found. This repeats the
		 * file-then-ViewMain lookup done in onCreate and hands its result to the vybration field
		 * that the apply tasks use.
		 */
		public boolean onCreateActionMode(ActionMode mode,Menu menu){
			getSupportMenuInflater().inflate(R.menu.contacts_contextual_actions,menu);
			mode.setTitle(EnumViews.LIST_SELECTED+checkedCount);
			
			MenuItem item = menu.findItem(R.id.contactMenuApplyContactMenu);
			
			// Load 'main' vybration
			ClassVybration newVybe = FileData.loadMainVybrationAndGraph(base);
			if(newVybe==null){
				try{
					newVybe = ViewMain.base.vybeRecorder;
				}catch(Exception e){}
				
			}
			if(newVybe!=null){
				vybration = newVybe;
				item.setEnabled(true);
				item.setIcon(R.drawable.apply_active);
			}
			else{
				item.setEnabled(false);
				item.setIcon(R.drawable.apply_inactive);
			}
			
			return true;
		}
		
		
		public boolean onPrepareActionMode(ActionMode mode,Menu menu){
            // Returning false tells the framework nothing in the menu changed.
            return false;
        }
		
		
		public void onDestroyActionMode(ActionMode mode){
			
			// Deselect all items
			int count = listViewContacts.getAdapter().getCount();
        	for(int i=0;i<count;i++){
        		listViewContacts.setItemChecked(i,false);
        	}
			
			// Clears the field only if it still refers to the mode being destroyed.
			if(mode==actionMode){
                actionMode = null;
            }
            
			// Restore focus to the search field if it is expanded
            try{
	            // Any exception from reading the search item's state is ignored so closing the
	            // mode still completes.
	            if(menuItemSearch.isActionViewExpanded()){
	            	editTextSearch.requestFocus();
	            }
            } catch(Exception e){}
            // Redraws the rows from the adapter so flags changed by a batch task appear.
            adapter.notifyDataSetChanged();
            checkedCount = 0;
            // Resetting these lets the next row tap open a fresh mode.
            inActionMode = false;
		}
		
		
		public boolean onActionItemClicked(final ActionMode mode,MenuItem item){
			
			// Captured once as final so the local task classes can read which positions are
			// checked.
			final SparseBooleanArray checkedItems = listViewContacts.getCheckedItemPositions();
			int itemID = item.getItemId();
			
			// Full apply: saves the pattern for calls, SMS and every package listed by
			// ClassPackage.getPackageListForContacts.
			if(itemID==R.id.contactMenuApplyContact){
				
				class ApplyVybration extends AsyncTask<Void,Integer,Void>{
					
					protected void onPreExecute(){
						preExecute(TEXT_APPLYING);
					}

					protected Void doInBackground(Void... params){
						// Walks positions of the list's current adapter, which may be filtered,
						// matching the positions in checkedItems.
						int size = listViewContacts.getCount();
						int contactsCheckedCount = 0;
						// The pattern and its graph are turned into strings once, before the loop,
						// and reused for every contact.
						String vybrationString = vybration.toString();
						String graphDataString = vybration.getGraphSeriesString();
						
						for(int i = 0;i < size && !stopTask;i++){
							if(checkedItems.get(i)){
								ClassContact selectedContact = (ClassContact) listViewContacts.getAdapter().getItem(i);
								String contactNumber = selectedContact.getNumber();
								String contactName = selectedContact.getName();

								FileData.saveContactVybrationCall(contactNumber,vybrationString,graphDataString,base);
								FileData.saveContactVybrationSMS(contactNumber,vybrationString,graphDataString,base);
								
								selectedContact.setIsCallVybrationSet(true);
								selectedContact.setIsSMSVybrationSet(true);
								
								// Third party vybrations
								ArrayList<ClassPackage> packageList = ClassPackage.getPackageListForContacts();
								int packageListSize = packageList.size();
								
								for(int j=0;j<packageListSize;j++){
									ClassPackage newPackage = packageList.get(j);
									String packageName = newPackage.getName();
									
									// Save to file
									FileData.saveContactVybrationThirdParty(base,packageName,contactName,vybrationString,graphDataString);
									
									// Save to contact object
									selectedContact.setIsThirdPartyVybrationSet(packageName,true);
									
									// Check for duplicates and update their flags
									applyStatusToDuplicateContacts(contactName,packageName,true);
								}
																
								// Example: three checked rows publish 1, 2 and 3, and the toast
								// reads "Vybration applied to 3 contacts".
								stopTaskCount = ++contactsCheckedCount;
								publishProgress(stopTaskCount);
							}
						}
									
						return null;
					}
							
					protected void onProgressUpdate(Integer... progressValue){
						progressUpdate(TEXT_APPLYING,progressValue[0]);
					}
					
					protected void onPostExecute(Void result){
						postExecute(TEXT_APPLYING,EnumAnalytics.LIST_TAP_CONTACTS_APPLY);
						
						// Finishing the mode clears every selection through onDestroyActionMode.
						mode.finish();
					}
				}
				new ApplyVybration().execute();
			}
			else if(itemID==R.id.contactMenuRemoveContact){
				
				// Full remove: deletes call, SMS and every package's entry for each checked
				// contact.
				class RemoveVybration extends AsyncTask<Void,Integer,Void>{
					
					protected void onPreExecute(){
						preExecute(TEXT_REMOVING);
					}

					protected Void doInBackground(Void... params){
						int count = listViewContacts.getCount();
						int contactsCheckedCount = 0;
						
						for(int i = 0;i < count && !stopTask;i++){
							if(checkedItems.get(i)){
								ClassContact selectedContact = (ClassContact) listViewContacts.getAdapter().getItem(i);
								String contactNumber = selectedContact.getNumber();
								String contactName = selectedContact.getName();
								
								FileData.removeContactVybrationCall(contactNumber,base);
								FileData.removeContactVybrationSMS(contactNumber,base);
								
								ArrayList<ClassPackage> packageList = ClassPackage.getPackageListForContacts();
								int packageListSize = packageList.size();
								
								// A contact is counted only if it had a call, SMS or third-party
								// flag before clearing; example: four checked rows where one had
								// nothing set give a toast for 3 contacts.
								if(selectedContact.getIsSMSVybrationSet() || selectedContact.getIsCallVybrationSet()){
									stopTaskCount = ++contactsCheckedCount;
								}
								else{
									for(int j=0;j<packageListSize;j++){
										ClassPackage newPackage = packageList.get(j);
										
										if(selectedContact.getIsThirdPartyVybrationSet(newPackage.getName())){
											stopTaskCount = ++contactsCheckedCount;
											break;
										}
									}
								}
								
								// Flags are cleared only after the count above has read them.
								selectedContact.setIsCallVybrationSet(false);
								selectedContact.setIsSMSVybrationSet(false);
								
								for(int j=0;j<packageListSize;j++){
									ClassPackage newPackage = packageList.get(j);
									String packageName = newPackage.getName();
									
									// Remove from file
									FileData.removeContactVybrationThirdParty(base,packageName,contactName);
									
									// Remove from contact object
									selectedContact.setIsThirdPartyVybrationSet(packageName,false);
									
									// Check for duplicates and update their flags
									applyStatusToDuplicateContacts(contactName,packageName,false);
								}
								
								publishProgress(stopTaskCount);
							}
						}
						
						return null;
					}
							
					protected void onProgressUpdate(Integer... progressValue){
						progressUpdate(TEXT_REMOVING,progressValue[0]);
					}
					
					protected void onPostExecute(Void result){						
						postExecute(TEXT_REMOVING,EnumAnalytics.LIST_TAP_CONTACTS_REMOVE);
						
						mode.finish();
					}
				}
				new RemoveVybration().execute();
			}
			else if(itemID==R.id.contactMenuApplyContactCall){
				// Call-only apply: writes the pattern for calls and leaves SMS and third-party
				// entries as they are.
				class ApplyVybration extends AsyncTask<Void,Integer,Void>{
					
					protected void onPreExecute(){
						preExecute(TEXT_APPLYING);
					}

					protected Void doInBackground(Void... params){
						int count = listViewContacts.getCount();
						int contactsCheckedCount = 0;
						String vybrationString = vybration.toString();
						String graphDataString = vybration.getGraphSeriesString();
						
						for(int i=0;i<count && !stopTask;i++){
							if(checkedItems.get(i)){
								ClassContact selectedContact = (ClassContact) listViewContacts.getAdapter().getItem(i);
								String contactNumber = selectedContact.getNumber();
								
								FileData.saveContactVybrationCall(contactNumber,vybrationString,graphDataString,base);
								
								selectedContact.setIsCallVybrationSet(true);
								
								stopTaskCount = ++contactsCheckedCount;
								publishProgress(stopTaskCount);
							}
						}
						return null;
					}
							
					protected void onProgressUpdate(Integer... progressValue){
						progressUpdate(TEXT_APPLYING,progressValue[0]);
					}
					
					protected void onPostExecute(Void result){						
						postExecute(TEXT_APPLYING,EnumAnalytics.LIST_TAP_CONTACTS_APPLY_CALL);
						
						mode.finish();
					}
				}
				new ApplyVybration().execute();
			}
			else if(itemID==R.id.contactMenuApplyContactSMS){
				// SMS-only apply: writes the pattern for SMS and leaves call and third-party
				// entries as they are.
				class ApplyVybration extends AsyncTask<Void,Integer,Void>{
					
					protected void onPreExecute(){
						preExecute(TEXT_APPLYING);
					}

					protected Void doInBackground(Void... params){
						int count = listViewContacts.getCount();
						int contactsCheckedCount = 0;
						String vybrationString = vybration.toString();
						String graphDataString = vybration.getGraphSeriesString();
						
						for(int i=0;i<count && !stopTask;i++){
							if(checkedItems.get(i)){
								ClassContact selectedContact = (ClassContact) listViewContacts.getAdapter().getItem(i);
								String contactNumber = selectedContact.getNumber();
								
								FileData.saveContactVybrationSMS(contactNumber,vybrationString,graphDataString,base);

								selectedContact.setIsSMSVybrationSet(true);
								
								stopTaskCount = ++contactsCheckedCount;
								publishProgress(stopTaskCount);
							}
						}
						return null;
					}
							
					protected void onProgressUpdate(Integer... progressValue){
						progressUpdate(TEXT_APPLYING,progressValue[0]);
					}
					
					protected void onPostExecute(Void result){						
						postExecute(TEXT_APPLYING,EnumAnalytics.LIST_TAP_CONTACTS_APPLY_SMS);
						
						mode.finish();
					}
				}
				new ApplyVybration().execute();
			}
			else if(itemID==R.id.contactMenuRemoveContactCall){
				// Call-only remove: the stored entry is deleted for every checked row, but only
				// rows that had the call flag add to the count.
				class RemoveVybration extends AsyncTask<Void,Integer,Void>{
					
					protected void onPreExecute(){
						preExecute(TEXT_REMOVING);
					}

					protected Void doInBackground(Void... params){
						int count = listViewContacts.getCount();
						int contactsCheckedCount = 0;
						
						for(int i=0;i<count && !stopTask;i++){
							if(checkedItems.get(i)){
								ClassContact selectedContact = (ClassContact) listViewContacts.getAdapter().getItem(i);
								String contactNumber = selectedContact.getNumber();
								
								FileData.removeContactVybrationCall(contactNumber,base);

								if(selectedContact.getIsCallVybrationSet()){
									// Contact had a vybration set
									stopTaskCount = ++contactsCheckedCount;
								}
								
								selectedContact.setIsCallVybrationSet(false);
								
								publishProgress(stopTaskCount);
							}
						}
						
						return null;
					}
							
					protected void onProgressUpdate(Integer... progressValue){
						progressUpdate(TEXT_REMOVING,progressValue[0]);
					}
					
					protected void onPostExecute(Void result){						
						postExecute(TEXT_REMOVING,EnumAnalytics.LIST_TAP_CONTACTS_REMOVE_CALL);
						
						mode.finish();
					}
				}
				new RemoveVybration().execute();
			}
			
			else if(itemID==R.id.contactMenuRemoveContactSMS){
				// SMS-only remove: the stored entry is deleted for every checked row, but only
				// rows that had the SMS flag add to the count.
				class RemoveVybration extends AsyncTask<Void,Integer,Void>{
					
					protected void onPreExecute(){
						preExecute(TEXT_REMOVING);
					}

					protected Void doInBackground(Void... params){
						int count = listViewContacts.getCount();
						int contactsCheckedCount = 0;
						
						for(int i=0;i<count && !stopTask;i++){
							if(checkedItems.get(i)){
								ClassContact selectedContact = (ClassContact) listViewContacts.getAdapter().getItem(i);
								String contactNumber = selectedContact.getNumber();
								
								FileData.removeContactVybrationSMS(contactNumber,base);

								if(selectedContact.getIsSMSVybrationSet()){
									stopTaskCount = ++contactsCheckedCount;
								}
								
								selectedContact.setIsSMSVybrationSet(false);
								
								publishProgress(stopTaskCount);
							}
						}
						
						return null;
					}
							
					protected void onProgressUpdate(Integer... progressValue){
						progressUpdate(TEXT_REMOVING,progressValue[0]);
					}
					
					protected void onPostExecute(Void result){						
						postExecute(TEXT_REMOVING,EnumAnalytics.LIST_TAP_CONTACTS_REMOVE_SMS);
						
						mode.finish();
					}
				}
				new RemoveVybration().execute();
			}
			else if(itemID==R.id.contactMenuSelectApplied){
				
				int count = listViewContacts.getAdapter().getCount();
				int selectedCount = 0;
								
				for(int i=0;i<count;i++){
					listViewContacts.setItemChecked(i,false);
					
					ClassContact selectedContact = (ClassContact) listViewContacts.getAdapter().getItem(i);
					
					// Does this item have a vybration SMS or call showing?
					if(!selectedContact.getIsCallVybrationSet() && !selectedContact.getIsSMSVybrationSet()){

						// Does this item have a third party vybration showing?
						ArrayList<ClassPackage> packageList = ClassPackage.getPackageListForContacts();
						int packageListSize = packageList.size();
						
						for(int j=0;j<packageListSize;j++){
							String packageName = packageList.get(j).getName();
							
							if(selectedContact.getIsThirdPartyVybrationSet(packageName)){
								listViewContacts.setItemChecked(i,true);
								selectedCount++;
								
								break;
							}
						}
					}
					else{
						listViewContacts.setItemChecked(i,true);
						selectedCount++;
					}
				}
				
				// Close the action mode when nothing is selected
				checkedCount = selectedCount;
				if(checkedCount==0){
					mode.finish();
				}
				else{
					mode.setTitle(EnumViews.LIST_SELECTED + checkedCount);
				}
				
				tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION,
						   EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.LIST_TAP_CONTACTS_SELECT_APPLIED,
						   EnumAnalytics.LIST_TAP_CONTACTS_SELECT_APPLIED,
						   0L);
				
				return true;
			}
			else if(itemID==R.id.contactMenuSelectAppliedCall){
				
				int count = listViewContacts.getAdapter().getCount();
				int selectedCount = 0;
				
				for(int i=0;i<count;i++){
					listViewContacts.setItemChecked(i,false);
					
					ClassContact selectedContact = (ClassContact) listViewContacts.getAdapter().getItem(i);
					if(selectedContact.getIsCallVybrationSet()){
						listViewContacts.setItemChecked(i,true);
						selectedCount++;
					}
				}
				
				checkedCount = selectedCount;
				if(checkedCount==0){
					mode.finish();
				}
				else{
					mode.setTitle(EnumViews.LIST_SELECTED + checkedCount);
				}
				
				tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION,
						   EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.LIST_TAP_CONTACTS_SELECT_APPLIED_CALL,
						   EnumAnalytics.LIST_TAP_CONTACTS_SELECT_APPLIED_CALL,
						   0L);
				
				return true;
			}
			else if(itemID==R.id.contactMenuSelectAppliedSMS){
				
				int count = listViewContacts.getAdapter().getCount();
				int selectedCount = 0;
								
				for(int i=0;i<count;i++){
					listViewContacts.setItemChecked(i,false);
					
					ClassContact selectedContact = (ClassContact) listViewContacts.getAdapter().getItem(i);
					if(selectedContact.getIsSMSVybrationSet()){
						listViewContacts.setItemChecked(i,true);
						selectedCount++;
					}
				}
				
				// Close the action mode when nothing is selected
				checkedCount = selectedCount;
				if(checkedCount==0){
					mode.finish();
				}
				else{
					mode.setTitle(EnumViews.LIST_SELECTED + checkedCount);
				}
				
				tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION,
						   EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.LIST_TAP_CONTACTS_SELECT_APPLIED_SMS,
						   EnumAnalytics.LIST_TAP_CONTACTS_SELECT_APPLIED_SMS,
						   0L);
				
				return true;
			}
			else if(itemID==R.id.contactMenuSelectAll){
				
				int count = listViewContacts.getAdapter().getCount();
				
				// Select all items
				for(int i=0;i<count;i++){
					listViewContacts.setItemChecked(i,true);
				}
				checkedCount = count;
				mode.setTitle(EnumViews.LIST_SELECTED + checkedCount);
				
				tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION,
						   EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.LIST_TAP_SELECT_ALL,
						   EnumAnalytics.LIST_TAP_SELECT_ALL,
						   0L);
				
				return true;
			}
			else if(itemID==R.id.contactMenuSelectInverse){

				int count = listViewContacts.getAdapter().getCount();
				
				// Example: 10 rows with 3 checked flip to 7 checked; when every row is already
				// checked the inversion would leave none, so the mode simply closes.
				if(checkedCount!=count){
					// Select all items - inverse of current selection
					checkedCount = count - checkedCount;

					for(int i=0;i<count;i++){
						// Each position is read before it is flipped, so the live checkedItems
						// still holds that row's old state.
						if(checkedItems.get(i) != true){
							listViewContacts.setItemChecked(i,true);
						}
						else{
							listViewContacts.setItemChecked(i,false);
						}
					}
					
					mode.setTitle(EnumViews.LIST_SELECTED + checkedCount);
				}
				else{
					checkedCount = 0;
					mode.finish();
				}
				
				tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION,
						   EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.LIST_TAP_SELECT_INVERSE,
						   EnumAnalytics.LIST_TAP_SELECT_INVERSE,
						   0L);
			}
			else{
				// Any other item id is a per-package entry; ClassPackage maps it to an action and
				// a package name.
				String contactAction = ClassPackage.getItemAction(itemID);
				final String packageName = ClassPackage.getPackageNameFromItem(itemID);
				
				if(contactAction.equals(ClassPackage.ACTION_SELECT)){
					// Replaces the selection with rows flagged for this one package.
					int count = listViewContacts.getAdapter().getCount();
					int selectedCount = 0;

					for(int i=0;i<count;i++){
						listViewContacts.setItemChecked(i,false);
						
						ClassContact selectedContact = (ClassContact) listViewContacts.getAdapter().getItem(i);
						if(selectedContact.getIsThirdPartyVybrationSet(packageName)){
							listViewContacts.setItemChecked(i,true);
							selectedCount++;
						}
					}
					
					// Close the action mode when nothing is selected
					checkedCount = selectedCount;
					if(checkedCount==0){
						mode.finish();
					}
					else{
						mode.setTitle(EnumViews.LIST_SELECTED + checkedCount);
					}
					
					tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION,
							   EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.LIST_TAP_CONTACTS_SELECT_APPLIED_THIRDPARTY_TEXT + packageName,
							   EnumAnalytics.LIST_TAP_CONTACTS_SELECT_APPLIED_THIRDPARTY_TEXT + packageName,
							   0L);
					
					return true;
				}
				
				else if(contactAction.equals(ClassPackage.ACTION_APPLY)){
					
					// The package name is passed through the constructor and kept in a field the
					// task reads.
					class ApplyVybration extends AsyncTask<Void,Integer,Void>{
						private String packageName;

						public ApplyVybration(final String newPackageName){
							this.packageName = newPackageName;
						}
						
						protected void onPreExecute(){
							preExecute(TEXT_APPLYING);
						}
						
						protected Void doInBackground(Void... params){
							int count = listViewContacts.getCount();
							int contactsCheckedCount = 0;
							String vybrationString = vybration.toString();
							String graphDataString = vybration.getGraphSeriesString();
							
							for(int i=0;i<count && !stopTask;i++){
								if(checkedItems.get(i)){
									ClassContact selectedContact = (ClassContact) listViewContacts.getAdapter().getItem(i);
									String contactName = selectedContact.getName();
									
									// Every checked row counts, since the entry is written
									// whatever its previous state.
									stopTaskCount = ++contactsCheckedCount;
									
									FileData.saveContactVybrationThirdParty(base,this.packageName,contactName,vybrationString,graphDataString);
									selectedContact.setIsThirdPartyVybrationSet(this.packageName,true);
									applyStatusToDuplicateContacts(contactName,this.packageName,true);
									publishProgress(stopTaskCount);
								}
							}
							
							return null;
						}
								
						protected void onProgressUpdate(Integer... progressValue){
							progressUpdate(TEXT_APPLYING,progressValue[0]);
						}
						
						protected void onPostExecute(Void result){						
							postExecute(TEXT_APPLYING,EnumAnalytics.LIST_TAP_CONTACTS_APPLY_THIRDPARTY_TEXT + packageName);
							
							mode.finish();
						}
					}
					
					new ApplyVybration(packageName).execute();
				}
				
				else if(contactAction.equals(ClassPackage.ACTION_REMOVE)){
					
					// Removes one package's entry from each checked row; only rows that had the
					// flag add to the count.
					class RemoveVybration  extends AsyncTask<Void,Integer,Void>{
						
						private String packageName;
						
						public RemoveVybration(final String newPackageName){
							this.packageName = newPackageName;
						}
						
						protected void onPreExecute(){
							preExecute(TEXT_REMOVING);
						}
						
						protected Void doInBackground(Void... params){
							int count = listViewContacts.getCount();
							int contactsCheckedCount = 0;
							
							for(int i=0;i<count && !stopTask;i++){
								if(checkedItems.get(i)){
									ClassContact selectedContact = (ClassContact) listViewContacts.getAdapter().getItem(i);
									String contactName = selectedContact.getName();
			
									if(selectedContact.getIsThirdPartyVybrationSet(this.packageName)){
										stopTaskCount = ++contactsCheckedCount;
									}
									
									FileData.removeContactVybrationThirdParty(base,this.packageName,contactName);
									selectedContact.setIsThirdPartyVybrationSet(this.packageName,false);
									applyStatusToDuplicateContacts(contactName,this.packageName,false);
									publishProgress(stopTaskCount);
								}
							}
							
							return null;
						}
								
						protected void onProgressUpdate(Integer... progressValue){
							progressUpdate(TEXT_REMOVING,progressValue[0]);
						}
						
						protected void onPostExecute(Void result){						
							postExecute(TEXT_REMOVING,EnumAnalytics.LIST_TAP_CONTACTS_REMOVE_THIRDPARTY_TEXT + this.packageName);
							
							mode.finish();
						}
					}
					
					new RemoveVybration(packageName).execute();
				}
			}
			return true;
		}
		
		
		/**
		 * Opens a new dialog per batch and resets the shared stop flag and count before the
		 * background loop starts.
		 */
		private void preExecute(String title){
			
			progressDialog = new ProgressDialog(base);
			stopTask = false;
			stopTaskCount = 0;
			
			// A cancelable dialog can be dismissed with Back, and the listener below then sets
			// stopTask so the loop ends before the next row; rows already written stay written.
			progressDialog.setCancelable(true);
			progressDialog.setMessage(title);
			progressDialog.show();
			
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
    			public void onDismiss(DialogInterface dialog){
    				stopTask = true;
    			}
    		});
		}
		
		
		/**
		 * Runs when the background loop ends, whether every row was processed or the dialog
		 * stopped it, so stopTaskCount may be a partial count.
		 */
		private void postExecute(String title,String analyticsMessage){
			
			String message = "";
			
			if(title.equals(TEXT_APPLYING)){
				message = "Vybration applied to " + stopTaskCount + " contact";
			}
			else if(title.equals(TEXT_REMOVING)){
				message = "Vybration removed from " + stopTaskCount + " contact";
			}
			
			// Plural for zero or more than one: "0 contacts", "1 contact", "2 contacts".
			if(stopTaskCount>1 || stopTaskCount==0){
				message += "s";
			}
			
			// Log the count for debugging
			Log.v("count",String.valueOf(stopTaskCount));
			
			// Toast message result
			ToastNotification.generate(ViewContacts.base,message);
			
			tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION,
					   EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + analyticsMessage,
					   analyticsMessage,
					   0L);
			
			// Turn off the dialog box
			progressDialog.dismiss();
		}
		
		
		private void progressUpdate(String title,int count){
			if(title.equals(TEXT_APPLYING)){
				// Example: after the second of five checked rows the dialog reads "Applying
				// vybration to 2 of 5 contacts...".
				progressDialog.setMessage("Applying vybration to " + count + " of " + checkedCount + " contacts...");
			}
			else if(title.equals(TEXT_REMOVING)){
				progressDialog.setMessage("Removing vybration from " + count + " of " + checkedCount + " contacts...");
			}
		}
		
		
		/**
		 * Scans every adapter row and sets one package's flag on each row whose name equals
		 * checkName exactly, including the row that triggered the call; returns how many matched,
		 * e.g. 2 for one person listed with two numbers.
		 */
		private int applyStatusToDuplicateContacts(String checkName,String packageName,boolean status){
			int count = 0;
			int size = listViewContacts.getAdapter().getCount();
			
			for(int j=0;j<size;j++){
				ClassContact jContact = (ClassContact) listViewContacts.getAdapter().getItem(j);
				String jName = jContact.getName();
				
				if(jName.equals(checkName)){
					jContact.setIsThirdPartyVybrationSet(packageName,status);
					count++;
				}
			}
			
			return count;
		}
	}

}
