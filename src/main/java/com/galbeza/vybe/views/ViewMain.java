/*
 * Records a vibration pattern from presses on a pad button, draws it as a time chart, and lets the
 * user play, reset, save or make it a default. startRecording clears the per-recording state and
 * schedules graphTicker on the main-thread handler. Pad touches append the gaps between press and
 * release edges to recordedTimes, while graphTicker adds one chart point per tick and ends the
 * recording at the time limit. stopRecording turns the gaps into vybeRecorder and saves it as the
 * main vybration. showGraph redraws from vybeRecorder and calls updateButtons, which keeps the
 * buttons and options menu in step with isRecording and with whether a vybration exists.
 */
package com.galbeza.vybe.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.galbeza.vybe.R;
import com.galbeza.vybe.ServiceAccessibility;
import com.galbeza.vybe.ServiceNotificationListener;
import com.galbeza.vybe.classes.ClassPackage;
import com.galbeza.vybe.classes.ClassVybration;
import com.galbeza.vybe.enums.EnumAnalytics;
import com.galbeza.vybe.enums.EnumGraph;
import com.galbeza.vybe.enums.EnumTheme;
import com.galbeza.vybe.enums.EnumViews;
import com.galbeza.vybe.settings.FileData;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Main screen: records a vybration by holding the pad, shows it as a graph, plays, resets and
 * saves it, and sets it as a default. The recorded pattern is kept as the main vybration.
 */
public class ViewMain extends SherlockActivity {
	
	/**
	 * Set to the instance in onCreate; the anonymous listeners pass it as the Context for saves
	 * and toasts.
	 */
	public static ViewMain base;
	
	/**
	 * Sender id passed to GCMRegistrar.register in onCreate while no push token has been
	 * generated.
	 */
	private static final String GCM_SENDER_ID = "000000000000";
	
	/**
	 * The current main vybration, null when there is none. During a recording it is a fresh
	 * ClassVybration whose graph series graphTicker extends, and it gets its pattern only in
	 * stopRecording.
	 */
	public ClassVybration vybeRecorder;
	/**
	 * Each flag is set before onResume opens its dialog, so later resumes do not open another copy
	 * while the flag stays true.
	 */
	public boolean isShowingServiceDialogBox = false;
	public boolean isShowingRingerDialogBox = false;
	
	/**
	 * Both are set in trackAnalytics from onCreate, which runs before onResume and before any
	 * listener, so tracker is non-null wherever it is used here.
	 */
	private GoogleAnalytics analytics;
	private Tracker tracker;
	
	private Button buttonPad, buttonRecord, buttonStop, buttonPlay, buttonReset, buttonSave;
	private LinearLayout layoutGraph;
	private GraphicalView graphView;
	
	/**
	 * Built with the activity on the main thread, so graphTicker runs on the UI thread alongside
	 * the touch listener and needs no locking for the fields they share.
	 */
	private final Handler handler = new Handler();
	/**
	 * A separate vybration used only for live feedback: it vybrates while the pad is held and
	 * stops on release, and it never holds the recorded pattern.
	 */
	private ClassVybration player;
	private boolean isRecording = false;
	private boolean isPadHeld = false;
	private long recordingStartTime;
	/**
	 * Uptime of the latest press or release, or of the start; each entry of recordedTimes is the
	 * gap from it to the next edge.
	 */
	private long lastTime;
	/**
	 * X coordinate of the next chart point, reset to zero for each recording and raised once per
	 * tick.
	 */
	private int graphTick;
	/**
	 * Gaps in milliseconds, alternating off and on. Example: start at 1000, press at 1200, release
	 * at 1500, press at 1600 and release at 1700 give [200, 300, 100, 100].
	 */
	private ArrayList<Long> recordedTimes;
	
	/**
	 * The Pro app is the one whose store page ViewSettings.PREMIUM_INTENT opens.
	 */
	public static boolean isProInstalled(Context context) {
		try {
			// The store link's id query parameter is used as the package name. getPackageInfo
			// throws when that package is not installed, and the catch turns any exception into
			// false.
			String packageName = Uri.parse(ViewSettings.PREMIUM_INTENT).getQueryParameter("id");
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	private void trackAnalytics() {
		analytics = GoogleAnalytics.getInstance(getApplicationContext());
		tracker = analytics.getTracker("UA-00000000-0");
		tracker.setStartSession(true);
	}
	
	private void trackTap(String tap) {
		// The action joins ACTION_TAP, the shared CURRENT_VIEW set in onResume and the tap name;
		// the label is the tap name and the value is zero.
		tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + tap, tap, 0L);
	}
	
	private void showBannerAd() {
		// No ad is shown when the Pro app is installed. This looks up viewMainAdRelative, so it
		// must run after setContentView.
		if (!isProInstalled(this)) {
			AdView adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_AD_UNIT_ID");
			adView.refreshDrawableState();
			adView.setVisibility(View.VISIBLE);
			
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
			
			RelativeLayout relativeLayoutBannerAd = (RelativeLayout) findViewById(R.id.viewMainAdRelative);
			relativeLayoutBannerAd.addView(adView);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the views are created with
		// it.
		setTheme(EnumTheme.THEME_VIEW_MAIN);
		getSupportActionBar().setTitle(EnumTheme.TITLE_MAIN);
		
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setIcon(R.drawable.ic_launcher_old);
		
		// Set before createListeners, whose handlers use base as their Context.
		base = this;
		
		// Settings reads the stored status to hide its Pro entry
		FileData.savePremiumStatus(isProInstalled(this), this);
		
		setContentView(R.layout.main);
		
		showBannerAd();
		
		trackAnalytics();
		
		layoutGraph = (LinearLayout) findViewById(R.id.layoutGraph);
		buttonPad = (Button) findViewById(R.id.buttonPad);
		buttonRecord = (Button) findViewById(R.id.buttonRecord);
		buttonStop = (Button) findViewById(R.id.buttonStop);
		buttonPlay = (Button) findViewById(R.id.buttonPlay);
		buttonReset = (Button) findViewById(R.id.buttonReset);
		buttonSave = (Button) findViewById(R.id.buttonSave);
		
		// The live-feedback player is built once and reused by every recording.
		player = new ClassVybration(this);
		player.createPlayer();
		
		// The main vybration saved earlier, or null when there is none
		vybeRecorder = FileData.loadMainVybrationAndGraph(this);
		// showGraph calls updateButtons, so layoutGraph and every button must be looked up first.
		showGraph();
		
		createListeners();
		
		// Push registration is requested only while the stored status says no token has been
		// generated.
		if (!FileData.loadGCMTokenIsGeneratedStatus(this)) {
			GCMRegistrar.register(this, GCM_SENDER_ID);
		}
		
		// On a first run both statuses are set, so the guide opens and the changelog does not also
		// appear. When only the after-update status is still false, the changelog is shown once
		// and that status is set.
		if (!FileData.loadIsFirstRunStatus(this)) {
			FileData.saveIsFirstRunStatusToTrue(this);
			FileData.saveIsFirstRunAfterUpdateStatusToTrue(this);
			startActivity(new Intent(this, ViewGuide.class));
		} else if (!FileData.loadIsFirstRunAfterUpdateStatus(this)) {
			FileData.saveIsFirstRunAfterUpdateStatusToTrue(this);
			ViewSettings.buildDialogBoxChangelog(this).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// CURRENT_VIEW is a shared static read by trackTap, so it is set back to this screen on
		// every resume.
		EnumAnalytics.CURRENT_VIEW = EnumAnalytics.VIEW_MAIN;
		tracker.trackView(EnumAnalytics.CURRENT_VIEW);
		
		// A vybration loaded from the Vybrations list is now the main one
		if (ViewVybrations.isLoaded) {
			// The flag is cleared first so the reload and the toast happen once per load.
			ViewVybrations.isLoaded = false;
			vybeRecorder = FileData.loadMainVybrationAndGraph(this);
			showGraph();
			ToastNotification.generate(this, EnumViews.TOAST_VYBRATION_LOADED);
		}
		
		// The ringer dialog opens when Vybe is off for all three ringer modes, and at most once
		// while its flag stays true.
		if (!FileData.loadRingerModeSettingForNormal(this) && !FileData.loadRingerModeSettingForVibrate(this)
				&& !FileData.loadRingerModeSettingForSilent(this) && !isShowingRingerDialogBox) {
			isShowingRingerDialogBox = true;
			ViewSettings.showDialogBoxEnableVybeRingerMode(this, tracker);
		}
		
		if (!isShowingServiceDialogBox) {
			// API 18 and up are checked for the notification listener and older versions for the
			// accessibility service, so at most one service prompt can open.
			if (Build.VERSION.SDK_INT >= 18 && !ServiceNotificationListener.isRunning(this)) {
				isShowingServiceDialogBox = true;
				ViewSettings.showDialogBoxEnableService(this, ServiceNotificationListener.TITLE);
			} else if (Build.VERSION.SDK_INT < 18 && !ServiceAccessibility.isRunning(this)) {
				isShowingServiceDialogBox = true;
				ViewSettings.showDialogBoxEnableService(this, ServiceAccessibility.TITLE);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Ends an active recording when the screen is left, so the ticker stops and the pattern so
		// far is saved; a held pad is closed at this moment.
		if (isRecording) {
			stopRecording();
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * This runs again each time updateButtons calls supportInvalidateOptionsMenu, so the item
	 * follows the recording state.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only a recorded vybration can be set as a default, and not while recording
		menu.findItem(R.id.mainMenuDefault).setEnabled(vybeRecorder != null && !isRecording);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each default item saves vybeRecorder.toString(), so vybeRecorder must be non-null when
		// one is chosen.
		int itemId = item.getItemId();
		
		if (itemId == R.id.mainMenuContacts) {
			startActivity(new Intent(this, ViewContacts.class));
			trackTap(EnumAnalytics.MAIN_TAP_CONTACTS);
		} else if (itemId == R.id.mainMenuVybrations) {
			startActivity(new Intent(this, ViewVybrations.class));
			trackTap(EnumAnalytics.MAIN_TAP_VYBRATIONS);
		} else if (itemId == R.id.mainMenuSettings) {
			startActivity(new Intent(this, ViewSettings.class));
			trackTap(EnumAnalytics.MAIN_TAP_SETTINGS);
		} else if (itemId == R.id.mainMenuFAQ) {
			ViewSettings.buildDialogBoxFAQ(this).show();
			trackTap(EnumAnalytics.MAIN_TAP_FAQ);
		} else if (itemId == R.id.mainMenuDefaultCall) {
			FileData.saveDefaultVybrationCall(vybeRecorder.toString(), this);
			ToastNotification.generate(this, EnumViews.TOAST_DEFAULT_SET_CALL);
			trackTap(EnumAnalytics.MAIN_TAP_DEFAULT_CALL);
		} else if (itemId == R.id.mainMenuDefaultSMS) {
			FileData.saveDefaultVybrationSMS(vybeRecorder.toString(), this);
			ToastNotification.generate(this, EnumViews.TOAST_DEFAULT_SET_SMS);
			trackTap(EnumAnalytics.MAIN_TAP_DEFAULT_SMS);
		} else {
			// Any other id is matched against every package's set-default item id. Each matching
			// package gets the pattern saved and its own toast, and an id that matches none does
			// nothing. True is returned for every item.
			ArrayList<ClassPackage> packageList = ClassPackage.getPackageListForAll();
			for (int i = 0; i < packageList.size(); i++) {
				ClassPackage newPackage = packageList.get(i);
				if (newPackage.getViewMainSetDefault() == itemId) {
					FileData.saveDefaultVybrationThirdParty(this, newPackage.getName(), vybeRecorder.toString());
					ToastNotification.generate(this, newPackage.getStringMainSetDefaultToast());
					trackTap(EnumAnalytics.MAIN_TAP_DEFAULT_THIRDPARTY_TEXT + newPackage.getName());
				}
			}
		}
		return true;
	}
	
	private void createListeners() {
		buttonRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRecording();
				trackTap(EnumAnalytics.MAIN_TAP_RECORD);
			}
		});
		
		buttonStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stop ends a recording if one is running; otherwise it stops playback of the
				// current vybration.
				if (isRecording) {
					stopRecording();
				} else if (vybeRecorder != null) {
					vybeRecorder.stop();
				}
				trackTap(EnumAnalytics.MAIN_TAP_STOP);
			}
		});
		
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Play is enabled only while hasVybration holds in updateButtons, so vybeRecorder
				// is non-null here.
				vybeRecorder.play(false);
				trackTap(EnumAnalytics.MAIN_TAP_PLAY);
			}
		});
		
		buttonReset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Playback stops before the reference is dropped. Saving null clears the stored
				// main vybration, and showGraph then draws an empty chart and disables Play, Reset
				// and Save.
				vybeRecorder.stop();
				vybeRecorder = null;
				FileData.saveMainVybrationAndGraph(null, base);
				showGraph();
				trackTap(EnumAnalytics.MAIN_TAP_RESET);
			}
		});
		
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FileData.saveVybrationAndGraph(vybeRecorder, base);
				ToastNotification.generate(base, EnumViews.TOAST_VYBRATION_SAVED);
				trackTap(EnumAnalytics.MAIN_TAP_SAVE);
			}
		});
		
		// Holding the pad vybrates; each press and release is a step of the recorded pattern
		buttonPad.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Outside a recording the event is left to the button; while recording every event
				// is consumed.
				if (!isRecording) return false;
				
				long now = SystemClock.uptimeMillis();
				// isPadHeld ignores a second down without a release, so presses and releases keep
				// alternating in recordedTimes.
				if (event.getAction() == MotionEvent.ACTION_DOWN && !isPadHeld) {
					isPadHeld = true;
					recordedTimes.add(now - lastTime);
					lastTime = now;
					player.play(false);
					trackTap(EnumAnalytics.MAIN_TAP_VYBRATE);
				} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && isPadHeld) {
					releasePad(now);
				}
				return true;
			}
		});
	}
	
	/**
	 * Closes the current on interval and stops the live vybration. It is also called by
	 * stopRecording when the pad is still held at the end.
	 */
	private void releasePad(long now) {
		isPadHeld = false;
		recordedTimes.add(now - lastTime);
		lastTime = now;
		player.stop();
	}
	
	/**
	 * The pattern starts with the wait before the first press, then alternates on and off times.
	 */
	private void startRecording() {
		// Playback of the previous vybration stops before it is replaced.
		if (vybeRecorder != null) vybeRecorder.stop();
		vybeRecorder = new ClassVybration(this);
		// Draws the new vybration's empty series and sets the graphView that graphTicker redraws.
		showGraph();
		
		recordedTimes = new ArrayList<Long>();
		recordingStartTime = SystemClock.uptimeMillis();
		lastTime = recordingStartTime;
		graphTick = 0;
		isPadHeld = false;
		isRecording = true;
		updateButtons();
		
		// The first sample is taken one GRAPH_TICK after the start.
		handler.postDelayed(graphTicker, EnumGraph.GRAPH_TICK);
	}
	
	/**
	 * Samples the pad every GRAPH_TICK ms until MAX_RECORDING_TIME.
	 */
	private final Runnable graphTicker = new Runnable() {
		public void run() {
			// Each run adds the point (graphTick, UPPER_LIMIT or LOWER_LIMIT), so the chart is a
			// step curve of the pad state sampled once per tick. graphView is then invalidated so
			// the new point is drawn.
			graphTick++;
			vybeRecorder.getGraphSeries().add(graphTick, isPadHeld ? EnumGraph.UPPER_LIMIT : EnumGraph.LOWER_LIMIT);
			graphView.invalidate();
			
			// The recording ends on the first tick at or after MAX_RECORDING_TIME; otherwise the
			// runnable posts itself again.
			if (SystemClock.uptimeMillis() - recordingStartTime >= EnumGraph.MAX_RECORDING_TIME) {
				stopRecording();
			} else {
				handler.postDelayed(this, EnumGraph.GRAPH_TICK);
			}
		}
	};
	
	private void stopRecording() {
		// Pending ticks are removed first, so none runs later against a vybeRecorder that this
		// method may set to null.
		handler.removeCallbacks(graphTicker);
		// A pad held at stop gets its on time up to now. Example: with [200, 300, 100] and the
		// last press at 1600, stopping at 1800 adds 200.
		if (isPadHeld) {
			releasePad(SystemClock.uptimeMillis());
		}
		isRecording = false;
		
		// Each press adds one entry and each release, including the one above, adds another. So
		// the list is empty only when the pad was never pressed, and otherwise has even length.
		if (recordedTimes.isEmpty()) {
			// The pad was never held, so there is no vybration
			vybeRecorder = null;
			FileData.saveMainVybrationAndGraph(null, this);
		} else {
			// The gaps become the pattern, which is saved as the main vybration, and the generated
			// event is tracked.
			vybeRecorder.setVybrationFromArrayList(recordedTimes, true);
			FileData.saveMainVybrationAndGraph(vybeRecorder, this);
			tracker.trackEvent(EnumAnalytics.CATEGORY_APP_ACTION, EnumAnalytics.ACTION_EVENT + EnumAnalytics.CURRENT_VIEW
					+ EnumAnalytics.MAIN_EVENT_VYBRATION_GENERATED, EnumAnalytics.MAIN_EVENT_VYBRATION_GENERATED, 0L);
		}
		// Redraws the final or empty chart and sets the buttons again through updateButtons.
		showGraph();
	}
	
	/**
	 * Shows the graph of vybeRecorder, or an empty one when there is no vybration.
	 */
	private void showGraph() {
		// The dataset, renderer and chart view are rebuilt on every call. The axes are fixed to
		// the EnumGraph ranges, and all interaction and decorations are off.
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		
		renderer.setZoomButtonsVisible(false);
		renderer.setShowGrid(false);
		renderer.setShowAxes(false);
		renderer.setShowLabels(false);
		renderer.setShowLegend(false);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false);
		renderer.setAntialiasing(true);
		renderer.setMargins(EnumGraph.MARGINS_MAIN);
		renderer.setMarginsColor(Color.BLACK);
		renderer.setXAxisMin(EnumGraph.X_AXIS_MIN);
		renderer.setXAxisMax(EnumGraph.X_AXIS_MAX);
		renderer.setYAxisMin(EnumGraph.Y_AXIS_MIN);
		renderer.setYAxisMax(EnumGraph.Y_AXIS_MAX);
		
		XYSeriesRenderer rendererSeries = new XYSeriesRenderer();
		rendererSeries.setColor(EnumGraph.COLOR);
		rendererSeries.setFillPoints(true);
		rendererSeries.setLineWidth(EnumGraph.LINE_WIDTH_MAIN);
		renderer.addSeriesRenderer(rendererSeries);
		
		if (vybeRecorder != null) {
			dataset.addSeries(vybeRecorder.getGraphSeries());
		} else {
			// An empty series keeps one series in the dataset, matching the single series renderer
			// added above.
			dataset.addSeries(new TimeSeries(EnumGraph.TIME_SERIES));
		}
		graphView = ChartFactory.getTimeChartView(this, dataset, renderer, EnumGraph.FORMAT);
		
		// The old chart is removed first, so layoutGraph holds only the new graphView.
		layoutGraph.removeAllViews();
		layoutGraph.addView(graphView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		updateButtons();
	}
	
	/**
	 * Play, Reset, Save and the defaults need a vybration; the pad works only while recording.
	 */
	private void updateButtons() {
		// During a recording vybeRecorder is non-null but counts as no vybration, so Play, Reset
		// and Save stay off; Stop is on while recording or when a vybration exists.
		boolean hasVybration = vybeRecorder != null && !isRecording;
		buttonRecord.setEnabled(!isRecording);
		buttonPad.setEnabled(isRecording);
		buttonStop.setEnabled(isRecording || hasVybration);
		buttonPlay.setEnabled(hasVybration);
		buttonReset.setEnabled(hasVybration);
		buttonSave.setEnabled(hasVybration);
		// Makes onPrepareOptionsMenu run again, so the default item follows the same state.
		supportInvalidateOptionsMenu();
	}
}
