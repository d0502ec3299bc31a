/*
 * Holds one vybration: a pattern of millisecond durations played through the system Vibrator, plus
 * an achartengine TimeSeries of its graph. Each part has a text form that can be stored and read
 * back: toString with setVybrationFromString, and getGraphSeriesString with
 * setGraphSeriesFromGraphString. The constructor fetches the vibrator and creates the series that
 * reset clears.
 */
package com.galbeza.vybe.classes;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.galbeza.vybe.enums.EnumGraph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.SortedMap;

import org.achartengine.model.TimeSeries;

public class ClassVybration implements Serializable {
	
	private static final long serialVersionUID = -8101343487790012156L;

	private static final String SEPARATOR_VYBRATION = ",";
	private static final String SEPARATOR_GRAPH_MAIN = ";";
	private static final String SEPARATOR_GRAPH_SECONDARY = ",";
	private static final int TIME_PLAYER = 20000;
	private static final int TIME_PLAYER_BUGGY = 250;
	private static final int TIME_ENDING_DELAY = 500;
	
	/**
	 * Marked transient, so it is not serialized and is set only in the constructor.
	 */
	private transient Vibrator vibrator;
	
	private String id;
	
	private long[] vybrationArray;
	
	private TimeSeries graphSeries;

	/**
	 * A model counts as buggy when it contains any listed string, so "GT-S58" matches any model
	 * name containing it.
	 */
	private boolean isBuggyDevice() {
		String model = Build.MODEL;
		ArrayList<String> listOfBuggyDevices = new ArrayList<String>();
		listOfBuggyDevices.add("GT-S5360");
		listOfBuggyDevices.add("GT-S5300");
		listOfBuggyDevices.add("GT-S58");
		listOfBuggyDevices.add("SCH-S720C");
		listOfBuggyDevices.add("HTC Explorer A310e");
		int size_devices = listOfBuggyDevices.size();
		for (int i = 0; i < size_devices; i++) {
			if (model.contains(listOfBuggyDevices.get(i))) return true;
		}
		return listOfBuggyDevices.contains(model);
	}
	
	public ClassVybration(Context context) {
		this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		this.graphSeries = new TimeSeries(EnumGraph.TIME_SERIES);
		// reset clears graphSeries, so the series must be created before this call.
		reset();
	}
	
	private void setVybration(long[] array) {
		vybrationArray = array;
	}
	
	/**
	 * The array always has one more slot than the list. That slot holds TIME_ENDING_DELAY when
	 * delayAtEnd is true and stays 0 otherwise, e.g. [0, 100, 200] with delayAtEnd gives [0, 100,
	 * 200, 500].
	 */
	public void setVybrationFromArrayList(ArrayList<Long> list, boolean delayAtEnd) {
		int size = list.size();
		vybrationArray = new long[size + 1];
		for (int i = 0; i < size; i++) {
			vybrationArray[i] = list.get(i);
		}
		if (delayAtEnd) vybrationArray[size] = TIME_ENDING_DELAY;
	}
	
	/**
	 * String.split drops trailing empty tokens, so "0,100," from toString reads back as [0, 100].
	 * A token that cannot be parsed becomes 0.
	 */
	public void setVybrationFromString(String str) {
		String[] tokens = str.split(SEPARATOR_VYBRATION);
		long temp = 0; 
		int size = tokens.length;
		vybrationArray = new long[size];
		for (int i = 0; i < size; i++) {
			try { 
				temp = Long.valueOf(tokens[i]);
			} catch (Exception e) { temp = 0; }
			vybrationArray[i] = temp;
		}
	}
	
	public long getSum() {
		long sum = 0;
		int size = vybrationArray.length;
		for (int i = 0; i < size; i++) {
			sum += vybrationArray[i];
		}
		return sum;
	}
	
	/**
	 * A repeat index of 0 loops the pattern from its start until stop is called; -1 plays it once.
	 */
	public void play(boolean infinite) {
		if (infinite) {
			vibrator.vibrate(vybrationArray, 0);
		} else {
			vibrator.vibrate(vybrationArray, -1);
		}
	}
	
	public void setGraphSeries(TimeSeries series) {
		this.graphSeries = series;
	}
	
	public void setGraphSeriesFromGraphString(String str) {
		// Replaces the series object rather than clearing it, so a series handed out earlier by
		// getGraphSeries keeps its points.
		this.graphSeries = new TimeSeries(EnumGraph.TIME_SERIES);
		String[] tokensMain = str.split(SEPARATOR_GRAPH_MAIN);
		String[] tokensSecondary;
		Float timeFloat = 0f;
		Float valueFloat = 0f;
		int size = tokensMain.length;
		for (int i = 0; i < size; i++) {
			tokensSecondary = tokensMain[i].split(SEPARATOR_GRAPH_SECONDARY);
			// a malformed point is stored as (0, 0)
			try {
				valueFloat = Float.valueOf(tokensSecondary[1]);
				timeFloat = Float.valueOf(tokensSecondary[0]);
			} catch (Exception e) {
				valueFloat = 0f;
				timeFloat = 0f;
			}
			graphSeries.add(timeFloat, valueFloat);
		}
	}
	
	/**
	 * Returns null when there are no points. Otherwise it writes each point in ascending x order
	 * as "x,y;", e.g. points (0,1) and (5,2) give "0.0,1.0;5.0,2.0;", which
	 * setGraphSeriesFromGraphString reads back.
	 */
	public String getGraphSeriesString() {
		String str = null;
		if (graphSeries != null && graphSeries.getItemCount() > 0) {
			str = "";
			Double min = graphSeries.getMinX();
			Double max = graphSeries.getMaxX();
			SortedMap<Double, Double> range = null;
			if (min > max) {
				range = graphSeries.getRange(max, min, 0);
			} else {
				range = graphSeries.getRange(min, max, 0);
			}
			int size = range.size();
			Object[] keys = range.keySet().toArray();
			for (int i = 0; i < size; i++) {
				Double key = (Double)keys[i];
				Double value = range.get(key);
				str += key;
				str += SEPARATOR_GRAPH_SECONDARY;
				str += value;
				str += SEPARATOR_GRAPH_MAIN;
			}
		}
		return str;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public TimeSeries getGraphSeries() {
		return graphSeries;
	}
	
	@Override
	public String toString() {
		String str = "";
		// With no pattern set, the length access throws and an empty string is returned. Otherwise
		// each value is followed by a comma, e.g. [0, 100] gives "0,100,".
		try {
			int size = vybrationArray.length;
			for (int i = 0; i < size; i++) {
				str += vybrationArray[i];
				str += SEPARATOR_VYBRATION;
			}
		} catch (Exception e) {
			return str;
		}
		return str;
	}
	
	public void stop() {
		vibrator.cancel();
	}
	
	public void reset() {
		vybrationArray = null;
		graphSeries.clear();
	}
	
	/**
	 * The pattern waits 0 ms, then vibrates for TIME_PLAYER, or for TIME_PLAYER_BUGGY on models
	 * matched by isBuggyDevice.
	 */
	public void createPlayer() {
		
		if (isBuggyDevice()) {
			setVybration(new long[]{0, TIME_PLAYER_BUGGY});
		} else {
			setVybration(new long[]{0, TIME_PLAYER});
		}
		
	}
	
}
