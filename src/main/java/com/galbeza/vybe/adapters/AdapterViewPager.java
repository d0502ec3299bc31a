/*
 * Builds every guide page up front: seven full-screen RelativeLayouts, each showing one guide
 * drawable, with the last one also carrying a bottom-aligned close button that finishes
 * ViewGuide.base. The ViewPager then adds and removes these same prebuilt layouts as pages come
 * and go, and the layout object itself serves as the page key. The views are created on
 * ViewGuide.base, so that activity must exist before this adapter is constructed.
 */
package com.galbeza.vybe.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galbeza.vybe.R;
import com.galbeza.vybe.enums.EnumTheme;
import com.galbeza.vybe.enums.EnumViews;
import com.galbeza.vybe.views.ViewGuide;

import java.util.ArrayList;

/**
 * AdapterViewPager handles the Guide ViewPager.
 *
 */
public class AdapterViewPager extends PagerAdapter {
    // This list contains the individual layouts for each ViewPager page.
    private ArrayList<RelativeLayout> views = new ArrayList<RelativeLayout>();

    // Constructor.
    public AdapterViewPager(Context context) {
        // The order of these ids is the page order, and the count sets getCount.
        ArrayList<Integer> imageIds = new ArrayList<Integer>();
        imageIds.add(R.drawable.guide_1);
        imageIds.add(R.drawable.guide_2);
        imageIds.add(R.drawable.guide_3);
        imageIds.add(R.drawable.guide_4);
        imageIds.add(R.drawable.guide_5);
        imageIds.add(R.drawable.guide_6);
        imageIds.add(R.drawable.guide_7);

        // For each item in this list, construct the page layout.
        int size = imageIds.size();
        for (int i = 0; i < size; i++) {
            RelativeLayout layout = new RelativeLayout(ViewGuide.base);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(layoutParams);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(EnumTheme.COLOR_GUIDE_BACKGROUND);

            ImageView imageView = new ImageView(ViewGuide.base);
            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setImageResource(imageIds.get(i));
            imageView.setLayoutParams(imageParams);
            layout.addView(imageView);

            // Only the last page gets the close strip.
            if (i == size-1) {
                RelativeLayout buttonLayout = new RelativeLayout(ViewGuide.base);
                buttonLayout.setBackgroundColor(EnumTheme.COLOR_WHITE);
                RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A nonzero value enables the rule, pinning the strip to the bottom edge over the
                // image.
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                buttonLayout.setLayoutParams(buttonLayoutParams);

                Button button = new Button(ViewGuide.base);
                ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                button.setLayoutParams(buttonParams);
                button.setText(EnumViews.BUTTON_CLOSE_TEXT);
                button.setTextColor(EnumTheme.COLOR_GUIDE_BUTTON_CLOSE);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Finishing the guide activity closes the guide.
                        ViewGuide.base.finish();
                    }
                });

                buttonLayout.addView(button);
                layout.addView(buttonLayout);
            }

            // Every layout is kept for the adapter's lifetime, so pages are reused rather than
            // rebuilt.
            views.add(layout);
        }
    }

    // Destroy the page layout item.
    @Override
    public void destroyItem(View view, int arg1, Object object) {
        ((ViewPager) view).removeView((RelativeLayout) object);
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    // Get the number of page sub-layouts.
    @Override
    public int getCount() {
        return views.size();
    }

    // Set the sub-layout for an index in the ViewPager.
    @Override
    public Object instantiateItem(View view, int position) {
        // The same layout instance is reused, so it must have been removed by destroyItem before
        // it is added again, because a view can have only one parent. The layout is returned as
        // the page key.
        View myView = views.get(position);
        ((ViewPager) view).addView(myView);
        return myView;
    }

    // Check if this object pertains to the view.
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity, because instantiateItem returns the page view itself.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no pager state is saved.
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }
}
