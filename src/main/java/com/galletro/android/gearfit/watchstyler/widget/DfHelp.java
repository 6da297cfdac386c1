/*
 * Shows help as a frameless translucent dialog with a ViewPager of guide pages and a separate
 * guide image that follows the current page. Building the view first sets up a one-page MAIN
 * state, then switches straight to the six-page CREATE set and installs a new adapter. Swiping or
 * tapping a page changes the guide image to the entry with the same index, and the close button
 * dismisses the dialog.
 */
package com.galletro.android.gearfit.watchstyler.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galletro.android.gearfit.watchstyler.R;

public class DfHelp extends Df {

    /**
     * Only CREATE has a case in showSubHelpPage's switch, so only CREATE fills helpGuideImg.
     */
    private enum HELP_TYPE {
        MAIN, CREATE
    }
    private ViewPager helpGuide;
    private ImageView helpGuideIv;
    /**
     * Images for the pager pages. getCount reads its length, so replacing the array needs a new
     * adapter to take effect.
     */
    private int[] helpImg;
    /**
     * Guide images indexed by pager position. The array must be at least as long as helpImg.
     */
    private int[] helpGuideImg;

    private HELP_TYPE helpType;
    private boolean firstInto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_help, container,
                false);

        view.findViewById(R.id.helpCloseIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        helpGuide = (ViewPager) view.findViewById(R.id.viewPager);
        helpGuideIv = (ImageView) view.findViewById(R.id.helpGuideIv);

        // After this call the pager shows the CREATE pages, and helpType is CREATE.
        showMainHelpPage();
        return view;
    }

    private void showMainHelpPage() {
        helpType = HELP_TYPE.MAIN;
        helpImg = new int[]{
                R.drawable.guide_02
        };

        // This one-page adapter is replaced almost at once by the one set in showSubHelpPage.
        helpGuide.setAdapter(new ViewPagingAdapter());
        showSubHelpPage(HELP_TYPE.CREATE);
    }

    private void showSubHelpPage(HELP_TYPE ht) {
        helpType = ht;

        switch (helpType) {
            case CREATE:
                helpImg = new int[]{
                        R.drawable.guide_02,
                        R.drawable.guide_03,
                        R.drawable.guide_04,
                        R.drawable.guide_05,
                        R.drawable.guide_06,
                        R.drawable.guide_07
                };

                helpGuideImg = new int[]{
                        R.drawable.help_guide_01,
                        R.drawable.help_guide_02,
                        R.drawable.help_guide_03,
                        R.drawable.help_guide_04,
                        R.drawable.help_guide_05,
                        R.drawable.help_guide_06
                };

                break;
        }

        // A newly set adapter starts at page 0, so the guide starts on its first image to match.
        helpGuideIv.setImageResource(helpGuideImg[0]);
        helpGuideIv.setVisibility(View.VISIBLE);

        // A new adapter is needed so the pager picks up the new helpImg length.
        helpGuide.setAdapter(new ViewPagingAdapter());
        helpGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the guide image in step with swipes as well as taps.
                helpGuideIv.setImageResource(helpGuideImg[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    class ViewPagingAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Each page is a new ImageView filling the pager, showing one entry of helpImg.
            ImageView v = new ImageView(container.getContext().getApplicationContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(params);
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
            v.setImageResource(helpImg[position]);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap advances one page. On the last page ViewPager clamps the index to the
                    // last item, so the guide index stays in range.
                    helpGuide.setCurrentItem(helpGuide.getCurrentItem() + 1);

                    if (helpGuideIv.getVisibility() == View.VISIBLE)
                        helpGuideIv.setImageResource(helpGuideImg[helpGuide.getCurrentItem()]);
                }
            });

            // The page must be added to the container here, and the view itself is returned as the
            // key that isViewFromObject compares.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View) obj);
        }

        @Override
        public int getCount() {
            return helpImg.length;
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            return pager == obj;
        }
    }
}
