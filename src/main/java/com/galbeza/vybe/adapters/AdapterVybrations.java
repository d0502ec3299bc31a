/*
 * Backs the vybrations ListView: each row gets an achartengine time chart of the vybration's graph
 * series and a play button. Taps on the chart drive multi-selection through the static action-mode
 * state of ViewVybrations (inActionMode, checkedCount, actionMode), starting action mode on the
 * first tap and finishing it when the count falls to zero. The play button plays the vybration and
 * records it in static fields shared by every instance, and unregisterDataSetObserver uses them to
 * stop playback when the list lets go of the adapter.
 */
package com.galbeza.vybe.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galbeza.vybe.R;
import com.galbeza.vybe.classes.ClassVybration;
import com.galbeza.vybe.enums.EnumAnalytics;
import com.galbeza.vybe.enums.EnumGraph;
import com.galbeza.vybe.enums.EnumViews;
import com.galbeza.vybe.views.ViewVybrations;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * AdapterVybrations handles the vybration graphs and tap selection handling.
 *
 */
public class AdapterVybrations extends BaseAdapter {
    /**
     * index is the position the row was last bound to; the chart listener reads it at tap time, so
     * a recycled row selects its current position.
     */
    public static class ViewHolder {
        LinearLayout layout;
        ImageView play;

        int index;
    }

    private Context context;
    /**
     * Static, so it keeps the last played vybration across adapter instances;
     * unregisterDataSetObserver stops it.
     */
    private static ClassVybration playingVybe;

    private ArrayList<ClassVybration> vybrations;

    private static boolean isPlayingVybe = false;

    public AdapterVybrations(Activity context, ArrayList<ClassVybration> arrayVybrations) {
        this.context = context;
        vybrations = arrayVybrations;
    }

    // Remove an item from the vybration list.
    public void removeItem(ClassVybration vybration) {
        // Removes by equality. The list only changes on screen once notifyDataSetChanged is
        // called.
        vybrations.remove(vybration);
    }

    // This method populates the individual list items with graphs (of the vybration) and play buttons.
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ClassVybration vybe = vybrations.get(position);

        final ViewHolder viewHolder;

        // Set the layout of the list item.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.vybrations_item, parent, false);

            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layoutVybration);
            viewHolder.play = (ImageView) convertView.findViewById(R.id.imageViewPlay);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // For each list item, remove the current LinearLayout children, so that the new graphs can be added to it.
        if (viewHolder.layout != null) {
            // Clears the previous chart so a recycled row shows only the new one; without this,
            // charts would pile up in the row.
            viewHolder.layout.removeAllViews();
        }

        // Initialize the graph.
        viewHolder.index = position;
        // A new chart view is built on every bind, even for a recycled row.
        initializeGraphAndGraphTouchListener(vybe, viewHolder, parent, convertView);

        // Handle the "Play" button on the list item.
        viewHolder.play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView image = (ImageView) v;

                // The listener is replaced on each bind, so it always plays this row's vybe.
                // Pressing shows the inactive image, releasing plays, and a cancel restores the
                // image without playing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    image.setImageResource(R.drawable.play_inactive);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isPlayingVybe = true;
                    playingVybe = vybe;
                    playingVybe.play(false);

                    image.setImageResource(R.drawable.play_active);

                    // Records the play tap as an analytics event.
                    ViewVybrations.tracker.trackEvent(EnumAnalytics.CATEGORY_USER_ACTION, EnumAnalytics.ACTION_TAP + EnumAnalytics.CURRENT_VIEW + EnumAnalytics.LIST_TAP_VYBRATIONS_PLAY, EnumAnalytics.LIST_TAP_VYBRATIONS_PLAY, 0);
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    image.setImageResource(R.drawable.play_active);
                }

                // Returning true consumes the touch, so the row itself does not receive it.
                return true;
            }
        });

        // Set the selection state of the list item.
        final ListView lv = (ListView) parent;
        // Selection colours are applied only in a choice mode, mirroring the checked state kept by
        // the ListView.
        if (lv.getChoiceMode() != AbsListView.CHOICE_MODE_NONE) {
            SparseBooleanArray checked = lv.getCheckedItemPositions();
            if (checked.get(position)) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.selection));
            }
            else {
                convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
        }

        return convertView;
    }

    // This method initializes the graph in each list item, and handles tapping of the graphs
    // for action mode selection and deselection.
    private void initializeGraphAndGraphTouchListener(final ClassVybration vybe, final ViewHolder viewHolder, final ViewGroup parent, final View convertView) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        renderer.setDisplayValues(false);
        renderer.setZoomButtonsVisible(false);
        renderer.setShowGrid(false);
        renderer.setShowAxes(false);
        renderer.setShowLabels(false);
        renderer.setShowLegend(false);

        // With pan and zoom off and no labels, axes or legend, the chart is a bare line.
        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(false);
        renderer.setPanEnabled(false, false);

        renderer.setAntialiasing(true);

        renderer.setMargins(EnumGraph.MARGINS_LIST);
        renderer.setMarginsColor(Color.BLACK);

        renderer.setXAxisMin(EnumGraph.X_AXIS_MIN);
        renderer.setYAxisMin(EnumGraph.Y_AXIS_MIN);
        renderer.setXAxisMax(EnumGraph.X_AXIS_MAX);
        renderer.setYAxisMax(EnumGraph.Y_AXIS_MAX);

        XYSeriesRenderer rendererSeries = new XYSeriesRenderer();
        rendererSeries.setColor(EnumGraph.COLOR);
        rendererSeries.setFillPoints(true);
        rendererSeries.setLineWidth(EnumGraph.LINE_WIDTH_LIST);
        renderer.addSeriesRenderer(rendererSeries);

        dataset.addSeries(vybe.getGraphSeries());
        // The chart is a time chart using EnumGraph.FORMAT, plotting the vybration's own series.
        GraphicalView graphView = ChartFactory.getTimeChartView(context, dataset, renderer, EnumGraph.FORMAT);

        graphView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings({ "deprecation" })
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release counts as a tap; other events are still consumed by the return
                // below.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final ListView lv = (ListView) parent;
                    int position = viewHolder.index;

                    // In action mode a tap toggles the row. For example, tapping rows 2 and 5
                    // gives a count of 2 and the title LIST_SELECTED + 2; tapping both again
                    // brings the count to 0 and finishes the mode.
                    if (ViewVybrations.inActionMode) {
                        SparseBooleanArray checked = lv.getCheckedItemPositions();

                        if (checked.get(position)) {
                            lv.setItemChecked(position, false);
                            ViewVybrations.checkedCount -= 1;
                        }
                        else {
                            lv.setItemChecked(position, true);
                            ViewVybrations.checkedCount += 1;
                        }

                        // invalidate refreshes the action-mode menu for the new count.
                        ViewVybrations.actionMode.invalidate();

                        if (ViewVybrations.checkedCount <= 0) {
                            ViewVybrations.actionMode.finish();
                        }
                        else {
                            ViewVybrations.actionMode.setTitle(EnumViews.LIST_SELECTED + ViewVybrations.checkedCount);
                        }
                    }
                    else {
                        // The first tap outside action mode selects this row, sets the count to 1
                        // and starts action mode.
                        ViewVybrations.checkedCount = 1;
                        ViewVybrations.inActionMode = true;

                        lv.setItemChecked(position, true);

                        ViewVybrations.startAction();
                    }
                }

                return true;
            }
        });

        // Added after removeAllViews in getView, so each row holds exactly one chart.
        viewHolder.layout.addView(graphView);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);

        // Stops the vybration started from a play button once the list unregisters this adapter.
        if (isPlayingVybe) {
            playingVybe.stop();
        }
    }

    // Get the size of the vybration list.
    public int getCount() {
        return vybrations.size();
    }

    // Get the list item of the vybration list of index "position".
    public Object getItem(int position) {
        return vybrations.get(position);
    }

    // Get the ID of the list item with index "position".
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an item is removed.
        return position;
    }
}
