/*
 * Lets the user choose a filter effect for the background of the theme being edited. The
 * constructor keeps the live WTEditor and a copy of it. On each filter tap, the background is
 * first restored from the copy, then the chosen effect is set on the live theme, and the live
 * theme is sent to AvThemeEditor.onMainPreviewResult, so the main preview updates after every tap.
 * Apply sends the live theme and cancel sends the copy; both then dismiss. The button for the
 * theme's current effect starts selected, and lastSelect follows the selected button.
 */
package com.galletro.android.gearfit.watchstyler.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galletro.android.gearfit.watchstyler.AvThemeEditor;
import com.galletro.android.gearfit.watchstyler.R;
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.theme.WTEditor;

public class DfEditFilter extends Df {
	private Bitmap bitmap;
	/**
	 * cwt is edited in place by filter taps. cwtCopy holds the state at opening; it is used to
	 * restore the background and is returned on cancel.
	 */
	private WTEditor cwt, cwtCopy;

	private EFTextView editFilterTitleTv;
    private ImageButton editFilterNoneIb, editFilterIb01, editFilterIb02, editFilterIb03, editFilterIb04, editFilterIb05;

	public DfEditFilter() { }

	public DfEditFilter(WTEditor theme) {
		this.cwt = theme;

        try {
            this.cwtCopy  = cwt.copy();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}
	
	@Override
	public void show (FragmentManager manager, String tag) {
		super.show(manager, tag);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// cwt is null only after the framework re-creates the dialog with the empty constructor.
		if (cwt == null) return closeRestored();
		View view = inflater.inflate(R.layout.df_editor_filter, container, false);

        bitmap = cwt.preview();

        editFilterTitleTv = (EFTextView)view.findViewById(R.id.editFilterTitleTv);

        editFilterNoneIb = (ImageButton)view.findViewById(R.id.editFilterNoneIb);
        editFilterNoneIb.setOnClickListener(filterClickListener);

        editFilterIb01 = (ImageButton)view.findViewById(R.id.editFilterIb01);
        editFilterIb01.setOnClickListener(filterClickListener);

        editFilterIb02 = (ImageButton)view.findViewById(R.id.editFilterIb02);
        editFilterIb02.setOnClickListener(filterClickListener);

        editFilterIb03 = (ImageButton)view.findViewById(R.id.editFilterIb03);
        editFilterIb03.setOnClickListener(filterClickListener);

        editFilterIb04 = (ImageButton)view.findViewById(R.id.editFilterIb04);
        editFilterIb04.setOnClickListener(filterClickListener);

        editFilterIb05 = (ImageButton)view.findViewById(R.id.editFilterIb05);
        editFilterIb05.setOnClickListener(filterClickListener);

        // Hands back the copy so the editor gets the theme as it was before the dialog, without
        // the filter taps.
        view.findViewById(R.id.editFilterCancelIb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AvThemeEditor)getAv()).onMainPreviewResult(cwtCopy);
                dismissAllowingStateLoss();
            }
        });

        view.findViewById(R.id.editFilterApplyIb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AvThemeEditor)getAv()).onMainPreviewResult(cwt);
                dismissAllowingStateLoss();
            }
        });

        // Must run after all six buttons are found, because it marks one of them selected and
        // stores it in lastSelect.
        selectLastView();
		return view;
	}

    /**
     * Maps the theme's current effect to its button. An effect with no case here leaves nothing
     * selected and lastSelect null. The title text is not set here; it changes only on a tap.
     */
    private void selectLastView() {
        switch (cwt.getBackgroundEffect()) {
            case VIGNETTE:
                lastSelect = editFilterIb01;
                editFilterIb01.setSelected(true);
                break;
            case CONTRAST:
                lastSelect = editFilterIb02;
                editFilterIb02.setSelected(true);
                break;
            case SEPIA:
                lastSelect = editFilterIb03;
                editFilterIb03.setSelected(true);
                break;
            case BLACK_WHITE:
                lastSelect = editFilterIb04;
                editFilterIb04.setSelected(true);
                break;
            case SHARPEN:
                lastSelect = editFilterIb05;
                editFilterIb05.setSelected(true);
                break;
            case ORIGINAL:
                lastSelect = editFilterNoneIb;
                editFilterNoneIb.setSelected(true);
                break;
        }
    }

    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // lastSelect is null only when selectLastView matched no effect.
            if (lastSelect != null)
                lastSelect.setSelected(false);

            v.setSelected(true);

            lastSelect = v;

            // Restoring the background from the copy before each pick means every tap starts from
            // the background the dialog opened with.
            originalFilter();

            switch (v.getId()) {
                case R.id.editFilterNoneIb:
                    editFilterTitleTv.setText(R.string.ORIGINAL);
                    cwt.editBackgroundEffect(WT.Effect.ORIGINAL);
                    break;
                case R.id.editFilterIb01:
                    editFilterTitleTv.setText(R.string.VIGNETTE);
                    cwt.editBackgroundEffect(WT.Effect.VIGNETTE);
                    break;
                case R.id.editFilterIb02:
                    editFilterTitleTv.setText(R.string.CONTRAST);
                    cwt.editBackgroundEffect(WT.Effect.CONTRAST);
                    break;
                case R.id.editFilterIb03:
                    editFilterTitleTv.setText(R.string.SEPIA);
                    cwt.editBackgroundEffect(WT.Effect.SEPIA);
                    break;
                case R.id.editFilterIb04:
                    editFilterTitleTv.setText(R.string.BLACKWHITE);
                    cwt.editBackgroundEffect(WT.Effect.BLACK_WHITE);
                    break;
                case R.id.editFilterIb05:
                    editFilterTitleTv.setText(R.string.SHARPEN);
                    cwt.editBackgroundEffect(WT.Effect.SHARPEN);
                    break;
            }

            ((AvThemeEditor) getAv()).onMainPreviewResult(cwt);
        }
    };

    /**
     * The single filter button shown as selected. The click handler clears it before marking the
     * new button.
     */
    private View lastSelect = null;

    // Restores the background from the copy taken when the dialog was opened
    private void originalFilter() {
        // Three sources are checked in order, and only the first that applies is copied back.
        // First an image byte array, then a solid color other than NONE together with its pattern,
        // pattern color and pattern transparency, and otherwise the generic background.
        if (cwtCopy.getBackgroundByteArray() != null) {
            cwt.editBackgroundByteArray(cwtCopy.getBackgroundByteArray());
        } else if (!cwtCopy.getBackgroundColor().equals(WT.Color.NONE)) {
            cwt.editBackgroundColor(cwtCopy.getBackgroundColor());
            cwt.editBackgroundPattern(cwtCopy.getBackgroundPattern());
            cwt.editBackgroundPatternColor(cwtCopy.getBackgroundPatternColor());
            cwt.editBackgroundPatternTransparency(cwtCopy.getBackgroundPatternTransparency());
        } else {
            cwt.editBackground(cwtCopy.getBackground());
        }
    }
}
