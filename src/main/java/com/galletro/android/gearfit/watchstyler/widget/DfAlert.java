/*
 * Shows a frameless, translucent confirmation popup and reports the user's choice to a
 * ClosedAlertListener. The AlertType passed to the constructor picks the title, the text and which
 * buttons appear. onCreateView first hides the second OK button and the apply button. The switch
 * then fills in the texts and changes button visibility for the types that need it. Every button
 * calls the listener with the dialog itself, passing true for the OK buttons and false for cancel
 * and apply. Nothing here dismisses the dialog, so closing it is left to the listener.
 */
package com.galletro.android.gearfit.watchstyler.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.galletro.android.gearfit.watchstyler.R;
import com.galletro.android.gearfit.watchstyler.theme.WT;

public class DfAlert extends Df {
	
	/**
	 * Each constant selects a title and text pair in onCreateView. SAVE and CANT_DELETE also
	 * change which buttons are shown.
	 */
	public enum AlertType {
		DELETE,
		CANT_DELETE,
		SAVE,
		APPLY,

		UNDO_BG,
		UNDO_FRAME,
		UNDO_CLOCKHANDS,
		UNDO_NUMSET,

		CREATE_THEME_EXIT,
		EDIT_THEME_EXIT,
		SETTING_APPLY
	}

	/*****************************
	 *					UI 관련
	 ******************************/

	private AlertType type;

	private EFTextView alertTitleTv, alertTxtTv;
	private ImageButton alertCancelIb, alertOKIb1, alertOKIb2, alertApplyIb;

	private WT.EditMode editMode;

	/**
	 * Set only by the two-argument constructor. Every button handler calls it without a null
	 * check, so a shown dialog needs a listener.
	 */
	private ClosedAlertListener closedAlertListener;

	/**
	 * The framework uses this constructor when it re-creates the dialog. It leaves type null,
	 * which makes onCreateView close the dialog at once.
	 */
	public DfAlert() { }

	public DfAlert(AlertType type, ClosedAlertListener listener) {
		this.type = type;
		this.closedAlertListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No frame and a translucent theme, so only the inflated layout is visible as the popup.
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
		if (type == null) return closeRestored();
		View view = inflater.inflate(R.layout.df_alert, container, false);

		alertTitleTv = (EFTextView)view.findViewById(R.id.alertTitleTv);
		alertTxtTv = (EFTextView)view.findViewById(R.id.alertTxtTv);

		alertCancelIb = (ImageButton)view.findViewById(R.id.alertCancelIb);
		alertOKIb1 = (ImageButton)view.findViewById(R.id.alertOKIb1);
		alertOKIb2 = (ImageButton)view.findViewById(R.id.alertOKIb2);

		// Both start hidden. Only CANT_DELETE shows alertOKIb2, and only SAVE shows alertApplyIb.
		alertOKIb2.setVisibility(View.GONE);

		alertApplyIb = (ImageButton)view.findViewById(R.id.alertApplyIb);
		alertApplyIb.setVisibility(View.GONE);

		switch(type) {
		case UNDO_BG:
			alertTitleTv.setText(R.string.POPUP_RESET_TITLE);
			alertTxtTv.setText(R.string.POPUP_RESET_TEXT1);
			break;
		case UNDO_FRAME:
			alertTitleTv.setText(R.string.POPUP_RESET_TITLE);
			alertTxtTv.setText(R.string.POPUP_RESET_TEXT2);
			break;
		case UNDO_CLOCKHANDS:
			alertTitleTv.setText(R.string.POPUP_RESET_TITLE);
			alertTxtTv.setText(R.string.POPUP_RESET_TEXT3);
			break;
		case UNDO_NUMSET:
			alertTitleTv.setText(R.string.POPUP_RESET_TITLE);
			alertTxtTv.setText(R.string.POPUP_RESET_TEXT4);
			break;
		case APPLY:
			alertTitleTv.setText(R.string.POPUP_APPLY_TITLE);
			alertTxtTv.setText(R.string.POPUP_APPLY_TEXT);
			break;
		case SAVE:
			// SAVE ignores back presses and outside taps and replaces cancel with apply. Its only
			// exits are OK, which reports true, and apply, which reports false.
			setCancelable(false);

			alertTitleTv.setText(R.string.POPUP_SAVE_TITLE);
			alertTxtTv.setText(R.string.POPUP_SAVE_TEXT);
			alertCancelIb.setVisibility(View.GONE);

			alertApplyIb.setVisibility(View.VISIBLE);

			break;
		case DELETE:
			alertTitleTv.setText(R.string.POPUP_DELETE_TITLE);
			alertTxtTv.setText(R.string.POPUP_DELETE_TEXT);
			break;
		case CANT_DELETE:
			alertTitleTv.setText(R.string.POPUP_NOTI);
			alertTxtTv.setText(R.string.POPUP_CANT_DELETE);

			// CANT_DELETE swaps the OK and cancel pair for the single alertOKIb2, which also
			// reports true.
			alertOKIb1.setVisibility(View.GONE);
			alertCancelIb.setVisibility(View.GONE);

			alertOKIb2.setVisibility(View.VISIBLE);
			break;
		case CREATE_THEME_EXIT:
			alertTitleTv.setText(R.string.POPUP_CREATND_TITLE);
			alertTxtTv.setText(R.string.POPUP_CREATND_TEXT);
			break;

		case EDIT_THEME_EXIT:
			alertTitleTv.setText(R.string.POPUP_EDITEND_TITLE);
			alertTxtTv.setText(R.string.POPUP_EDITEND_TEXT);
			break;

		case SETTING_APPLY:
			alertTitleTv.setText(R.string.POPUP_APPLY_TITLE);
			alertTxtTv.setText(R.string.POPUP_SETTING_APPLY_TEXT);
			break;
		}

		alertCancelIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closedAlertListener.onClosedResult(false, DfAlert.this);
			}
		});

		alertOKIb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closedAlertListener.onClosedResult(true, DfAlert.this);
			}
		});

		alertOKIb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closedAlertListener.onClosedResult(true, DfAlert.this);
			}
		});

		// Apply reports false, the same flag that cancel reports.
		alertApplyIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closedAlertListener.onClosedResult(false, DfAlert.this);
			}
		});
		return view;
	}


	public interface ClosedAlertListener {
		public void onClosedResult(boolean isOk, DfAlert df);
	}
}
