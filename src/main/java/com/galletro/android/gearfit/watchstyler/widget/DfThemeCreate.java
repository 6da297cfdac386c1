/*
 * Collects the orientation, clock type and name for a new watch theme in a frameless dialog, then
 * opens AvThemeEditor with them. Orientation and type start at -1, meaning not chosen, and the two
 * radio-group listeners set them. The name field's icon fills a default for any unset choice and
 * opens the keyboard. The OK button needs both choices before checkTheme validates the name.
 * goToThemeEditor then puts the three values into the intent, replaces the current task and
 * dismisses the dialog.
 */
package com.galletro.android.gearfit.watchstyler.widget;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galletro.android.gearfit.watchstyler.Av;
import com.galletro.android.gearfit.watchstyler.AvThemeEditor;
import com.galletro.android.gearfit.watchstyler.R;
import com.galletro.android.gearfit.watchstyler.theme.WT;
import com.galletro.android.gearfit.watchstyler.theme.WTEditor;
import com.galletro.android.gearfit.watchstyler.util.TextUtils;

public class DfThemeCreate extends Df {

	/**
	 * Name passed to the editor. It is set only in checkTheme, either from the typed text or from
	 * a fresh current-time string.
	 */
	private String selectedName;
	/**
	 * -1 until a radio button is checked; after that, a WT orientation or clock-type constant that
	 * is sent unchanged in the bundle.
	 */
	private int selectedOrientation;
	private int selectedType;
	
	protected WTEditor wt;
	
	private RadioGroup createOrientationRg;
	private RadioButton createHorizontalRb;
	private RadioButton createVertcalRb;
	private RadioGroup createClockTypeRg;
	private RadioButton createAnalogRb;
	private RadioButton createDigitalRb;
	private EFEditText createThemeNameTv;
	private View createThemeNameIv;
	/**
	 * Time string shown as the hint when the dialog opens. checkTheme treats typing exactly this
	 * text, ignoring case, the same as leaving the field empty.
	 */
	private String defaultName;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
		
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.df_theme_create, container,false);
		
		// Reset on every view creation, so a recreated view starts with nothing chosen.
		selectedOrientation=-1;
		selectedType=-1;
		
		createOrientationRg = (RadioGroup)view.findViewById(R.id.createOrientationRg);
		createOrientationRg.setOnCheckedChangeListener(orientationCheckedListener);
		createHorizontalRb = (RadioButton)view.findViewById(R.id.createHorizontalRb);
		createHorizontalRb.setTypeface(TextUtils.getTypeface(getAv(), getAv().getString(R.string.FONT_SAMSUNG_SANS_MEDUIM, 0)));
		createVertcalRb = (RadioButton)view.findViewById(R.id.createVertcalRb);
		createVertcalRb.setTypeface(TextUtils.getTypeface(getAv(), getAv().getString(R.string.FONT_SAMSUNG_SANS_MEDUIM, 0)));
		
		createClockTypeRg = (RadioGroup)view.findViewById(R.id.createClockTypeRg);
		createClockTypeRg.setOnCheckedChangeListener(clockTypeCheckedListener);
		createAnalogRb = (RadioButton)view.findViewById(R.id.createAnalogRb);
		createAnalogRb.setTypeface(TextUtils.getTypeface(getAv(), getAv().getString(R.string.FONT_SAMSUNG_SANS_MEDUIM, 0)));
		createDigitalRb = (RadioButton)view.findViewById(R.id.createDigitalRb);
		createDigitalRb.setTypeface(TextUtils.getTypeface(getAv(), getAv().getString(R.string.FONT_SAMSUNG_SANS_MEDUIM, 0)));
		
		createThemeNameTv = (EFEditText)view.findViewById(R.id.createThemeNameTv);
		
		defaultName = TextUtils.getCurrentTime();
		createThemeNameTv.setHint(defaultName);
		createThemeNameTv.setHintTextColor(Color.LTGRAY);
		createThemeNameTv.setTextColor(Color.DKGRAY);
		createThemeNameTv.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Tests only the key code, so it fires on both the press and the release of Enter.
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// hide the soft keyboard on Enter
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(createThemeNameTv.getWindowToken(), 0);
				}
				
				// Returning false leaves the key for the EditText's own handling.
				return false;
			}
		});
		
		createThemeNameIv = view.findViewById(R.id.createThemeNameIv);
		createThemeNameIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// setChecked also fires orientationCheckedListener, which writes the same
				// HORIZONTAL value. A choice the user has already made is left untouched.
				if(selectedOrientation==-1){
					selectedOrientation=WT.HORIZONTAL;
					createHorizontalRb.setChecked(true);
					createHorizontalRb.callOnClick();
				}
				
				if(selectedType==-1){
					selectedType=WT.ANALOG;
					createAnalogRb.setChecked(true);
					createAnalogRb.callOnClick();
				}
				
				// Both values are set by this point, so the guard in showKeyboard always passes
				// from here.
				showKeyboard();
			}
		});
		
		
		/*탬프 타이틀 입력창 키보드 쓰고 있을때 키보드 닫히게 하는 핸들러! */
		new Handler().post(new Runnable() {

	        @Override
	        public void run() {
	        	// Runs after onCreateView has returned, because the post defers it to a later pass
	        	// of the main loop.
	        	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(createThemeNameTv.getWindowToken(), 0);
	        }
	    });
		
		view.findViewById(R.id.createCancelIb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		
		view.findViewById(R.id.createOKIb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// When both are unset, the last branch runs and shows the same first guide as a
				// missing orientation. A missing type alone shows the second guide.
				if(selectedOrientation==-1&&selectedType!=-1){
					getAv().showToast(getString(R.string.DFCREATE_THEME_NAME_GUIDE1));
				}else if(selectedOrientation!=-1&&selectedType==-1){
					getAv().showToast(getString(R.string.DFCREATE_THEME_NAME_GUIDE2));
				}else if((selectedOrientation!=-1&&selectedType!=-1)){		
					checkTheme();				
				}else{
					getAv().showToast(getString(R.string.DFCREATE_THEME_NAME_GUIDE1));
				}
			}
		});
		
		return view;
	}	
	
	private void showKeyboard(){
		// The field takes focus only once both choices exist.
		if(!(selectedOrientation==-1)&&!(selectedType==-1)){
			createThemeNameTv.setFocusable(true);
			createThemeNameTv.requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as the Enter
	        // handler does.
	        imm.showSoftInput(createThemeNameTv, InputMethodManager.SHOW_FORCED);
	        
		}
		
	}
	
	private void checkTheme(){
		
		// Trimmed, so a name made only of spaces counts as empty.
		String typedName = createThemeNameTv.getText().toString().trim();
		
		// A fresh getCurrentTime value is taken here rather than reusing defaultName.
		if(typedName.equalsIgnoreCase(defaultName)||TextUtils.isEmpty(typedName)){
			selectedName=TextUtils.getCurrentTime();
			goToThemeEditor();
		}else if(hasTitle(typedName)){
			createThemeNameTv.setText("");
			createThemeNameTv.setHint(R.string.DFCREATE_THEME_NAME_ALREADY);
			createThemeNameTv.setHintTextColor(getResources().getColor(R.color.df_hint));
		}else if(hasSymbol(typedName)){
			createThemeNameTv.setText("");
			createThemeNameTv.setHint(R.string.DFCREATE_THEME_NAME_GUIDE5);
			createThemeNameTv.setHintTextColor(getResources().getColor(R.color.df_hint));
		}else{
			selectedName=typedName;
			goToThemeEditor();
		}
	}
	
	private boolean hasSymbol(String str) {
		// Allows only ASCII digits and letters, Hangul compatibility jamo and Hangul syllables.
		// Anything else, including a space, counts as a symbol, so "My Theme" is rejected while
		// "MyTheme" passes. The empty string matches because of the star, but checkTheme handles
		// empty names before this.
		return !str.matches("[0-9a-zA-Z\u3131-\u314e\u314f-\u3163\uac00-\ud79d]*");
	}
	
	
	public boolean hasTitle(String title){
		// Looks the trimmed name up through the shared static dbProvider.
		return Av.dbProvider.hasWatchTheme(title);
	}


	private void goToThemeEditor() {	
		Bundle bundle=new Bundle();
		bundle.putInt(Av.GUIDE_KEY.CREATE_CLOCK_ORIENTATION, selectedOrientation);
		bundle.putInt(Av.GUIDE_KEY.CREATE_CLOCK_TYPE, selectedType);
		bundle.putString(Av.GUIDE_KEY.CREATE_CLOCK_NAME, selectedName);
		// CREATE_APPLEY is always true when coming from this dialog.
		bundle.putBoolean(Av.GUIDE_KEY.CREATE_APPLEY, true);		
		Intent intent=new Intent(getActivity(),AvThemeEditor.class);
		intent.putExtras(bundle);
		// NEW_TASK together with CLEAR_TASK removes the existing task's activities, so the editor
		// starts as the new root. The finish below also ends the hosting activity explicitly.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		getAv().finish();
		// Zero animation ids suppress the transition for the finish.
		getAv().overridePendingTransition(0, 0);
		// Uses the state-loss variant because the host is already finishing.
		dismissAllowingStateLoss();
	}
	

	RadioGroup.OnCheckedChangeListener orientationCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps each radio button id to its WT constant. Any other id leaves the previous value
			// in place.
			switch (checkedId) {
			case R.id.createHorizontalRb:
				// The same codes are passed in the bundle.
				selectedOrientation=WT.HORIZONTAL;
				break;
			case R.id.createVertcalRb:
				selectedOrientation=WT.VERTICAL;
				break;
			default:
				break;
			}
		}
	};
	
	RadioGroup.OnCheckedChangeListener clockTypeCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.createAnalogRb:
				// The same codes are passed in the bundle.
				selectedType=WT.ANALOG;
				break;
			case R.id.createDigitalRb:
				selectedType=WT.DIGITAL;
				break;
			default:
				break;
			}
		}
	};

}
