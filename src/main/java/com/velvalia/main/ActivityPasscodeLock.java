/*
 * Sets up or checks a four-digit PIN through one hidden input field, and shows each typed
 * character as a masked mark in four boxes. A text watcher counts the characters. At four, it
 * sends the current nextStep to stepHandler after 200 ms. The handler then verifies the saved PIN,
 * stores a first entry or compares the confirmation, and moves nextStep along. With a saved PIN
 * the flow is verify, enter new, confirm; without one it starts at enter new. The delete key, the
 * watcher and clearPinInput share pinIndex and ignoreTextChange to keep the boxes in step with the
 * hidden field.
 */
package com.velvalia.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.general.PinCodeManager;

public class ActivityPasscodeLock extends Activity 
{
	private TextView	tipsText;
	private Button		backButton;
	private CheckBox	lockCheckBox;
	
	private final int	stepStart		= 1;
	/**
	 * Each of these values is also the what code sent to stepHandler, so the switch there picks
	 * its branch from them.
	 */
	private final int	stepVerify		= 2;
	private final int	stepEnterNew	= 3;
	private final int	stepConfirmNew	= 4;
	
	private EditText	pinInput;
	/**
	 * These boxes are for display only: each holds "0" for a typed character or is empty, and the
	 * digits themselves live only in pinInput.
	 */
	private EditText	pinBoxes[] 			= new EditText[4];
	
	/**
	 * Count of filled boxes, from 0 to 4; the delete key uses it to find the box to clear.
	 */
	private int			pinIndex			= 0;
	/**
	 * Step sent to stepHandler when the fourth character arrives; initLockState sets the first one
	 * and each handler branch sets the next.
	 */
	private int			nextStep			= stepEnterNew;
	/**
	 * First entry of a new PIN, kept until the stepConfirmNew branch compares the confirmation
	 * with it.
	 */
	private String		firstPin			= "";
	/**
	 * Set by the delete key so the watcher skips the text change that the deletion makes, since
	 * the key handler has already cleared the box.
	 */
	private boolean		ignoreTextChange	= false;
	
	private PinCodeManager pinCodeManager 	= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The screen stays on and the keyboard is asked to stay visible while the PIN is typed.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
		this.setContentView(R.layout.passcodelock);
		
		// Bind view.
		bindViews();
		
		// Set listener.
		setListeners();
		
		// Init PIN manager.
		pinCodeManager = new PinCodeManager();
		
		// Init whether need to lock pin.
		initLockState();
	}
	
	/**
	 * Init whether need to lock pin.
	 */
	private void initLockState()
	{
		// A saved PIN must be verified before a new one may be entered; until then the checkbox
		// stays hidden but holds the saved lock-when-starting state.
		if (!pinCodeManager.isPinCodeNull(this))
		{
			nextStep = stepVerify;
			tipsText.setText(getText(R.string.pin_lock_verify));
			lockCheckBox.setVisibility(View.GONE);
			// The checked-change listener is already attached, and with a PIN saved it writes this
			// same value back.
			lockCheckBox.setChecked(pinCodeManager.isLockWhenStarting(this));
		}
		else
		{
			nextStep = stepEnterNew;
			// With no PIN saved the listener ignores this change, and the choice is saved only
			// with the new PIN in stepConfirmNew.
			lockCheckBox.setChecked(false);
		}
	}
	
	/**
	 * Bind view.
	 */
	private void bindViews()
	{
		lockCheckBox	= (CheckBox) findViewById(R.id.passlock_chk);
		tipsText 		= (TextView) findViewById(R.id.passlock_tips);
		
		pinBoxes[0] 	= (EditText) findViewById(R.id.passlock_editText1);
		pinBoxes[1] 	= (EditText) findViewById(R.id.passlock_editText2);
		pinBoxes[2] 	= (EditText) findViewById(R.id.passlock_editText3);
		pinBoxes[3] 	= (EditText) findViewById(R.id.passlock_editText4);
		
		pinInput 		= (EditText) findViewById(R.id.passlock_editTextHide);
		backButton 		= (Button) findViewById(R.id.passlock_back);
	}
	
	/**
	 * Set listeners.
	 */
	private void setListeners()
	{
		// back button click.
		backButton.setOnClickListener(backClickListener);
		// lock when starting check box button.
		lockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Before any PIN is saved the choice stays on the checkbox only; after that each
				// toggle is saved at once.
				if (pinCodeManager.isPinCodeNull(ActivityPasscodeLock.this))
				{
					return;
				}
				pinCodeManager.setLockWhenStarting(ActivityPasscodeLock.this, isChecked);
			}
		});
		// PIN input edit text change.
		pinInput.addTextChangedListener(new PinTextWatcher());
		pinInput.setOnKeyListener(new View.OnKeyListener() 
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down of delete acts, and returning false lets the field still
				// delete its character.
				if ((keyCode == KeyEvent.KEYCODE_DEL) 
				&&  (event.getAction() == KeyEvent.ACTION_DOWN))
				{
					// Example: with three boxes filled, pinIndex becomes 2 and box 2 is cleared;
					// below zero the index is held at 0.
					pinIndex--;
					if (pinIndex < 0)
					{
						ignoreTextChange	= false;
						pinIndex 			= 0;
					}
					else
					{
						pinBoxes[pinIndex].setText("");
						// The box was cleared here, so the watcher skips the change that the
						// deletion makes to pinInput.
						ignoreTextChange 	= true;
					}
				}
				return false;
			}
		});
		// PIN input edit text focus.
		for (int i = 0; i < 4; i++)
		{
			pinBoxes[i].setOnTouchListener(new View.OnTouchListener() 
			{
				@Override
				public boolean onTouch(View view, MotionEvent event) 
				{
					// Touching any box moves focus to the hidden field and forces the keyboard up,
					// since only that field takes input.
					pinInput.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(pinInput.findFocus(), InputMethodManager.SHOW_FORCED);
					return false;
				}
			});
		}
	}
	
	/**
	 * Back clicked.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			closeScreen();
		}
	};
	
	/**
	 * Close screen.
	 */
	private void closeScreen()
	{
		// The keyboard is hidden and the window set to keep it hidden before finishing, because
		// onCreate asked for it to stay visible.
		if (pinInput != null)
		{
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(pinInput.getWindowToken(), 0);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back closes the screen, and returning true for every key, Back or not, marks each one as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			closeScreen();
		}
		return true;
	}
	
	private void clearPinInput()
	{
		// Resets the count and empties every box; emptying pinInput makes the watcher see length
		// 0, which clears ignoreTextChange.
		pinIndex = 0;
		for (int i = 0; i < 4; i++)
		{
			pinBoxes[i].setText("");
		}
		pinInput.setText("");
	}
	
	/**
	 * Holds the error dialog on show; a new error dismisses the old dialog first.
	 */
	private DialogBuilder messageDialog = null;
	private Handler stepHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case stepVerify:
				// pinInput still holds the four typed characters here, because clearPinInput runs
				// only after this read.
				String pinCodeInput = pinInput.getText().toString();
				// verify pin code.
				boolean bVerify = pinCodeManager.equalsPinCode(ActivityPasscodeLock.this, pinCodeInput);
				if (!bVerify)
				{
					clearPinInput();
					
					if (messageDialog != null && messageDialog.isShowing())
					{ 
						messageDialog.dismiss(); 
					}
					messageDialog = new DialogBuilder(ActivityPasscodeLock.this)
					.setTitle(getText(R.string.tips))
					.setContent(getText(R.string.pin_lock_wrong_pin))
					.setTitleIcon(android.R.drawable.ic_dialog_alert)
					.setLeftButton(getText(R.string.btn_ok), new View.OnClickListener()
					{
						@Override
						public void onClick(View view) 
						{
							messageDialog.dismiss();
						}
					})
					.show();
				}
				else
				{
					// Correct PIN: the user may now change the lock-when-starting choice and enter
					// a new PIN.
					tipsText.setText(getText(R.string.pin_lock_enter1));
					lockCheckBox.setVisibility(View.VISIBLE);
					clearPinInput();
					nextStep = stepEnterNew;
				}
				break;
				
			case stepEnterNew:
				tipsText.setText(getText(R.string.pin_lock_enter2));
				// Keeps the first entry and waits for the same four characters again.
				firstPin = pinInput.getText().toString();
				System.out.println(" m_strPinCodeFirst entered");
				clearPinInput();
				nextStep = stepConfirmNew;
				break;
				
			case stepConfirmNew:
				String pinCode2 = pinInput.getText().toString();
				// Example: first 1234 and second 1234 save the PIN and close the screen; first
				// 1234 and second 1243 start again from the first entry.
				if (pinCode2.equals(firstPin))
				{
					// Save lock when starting state.
					pinCodeManager.setLockWhenStarting(ActivityPasscodeLock.this, lockCheckBox.isChecked());
					// Save PIN code.
					pinCodeManager.setPinCode(ActivityPasscodeLock.this, firstPin);
					System.out.println("Twice PIN code is OK");
					closeScreen();
				}
				else
				{
					clearPinInput();
					tipsText.setText(getText(R.string.pin_lock_enter1));
					nextStep = stepEnterNew;
					if (messageDialog != null && messageDialog.isShowing())
					{ 
						messageDialog.dismiss(); 
					}
					messageDialog = new DialogBuilder(ActivityPasscodeLock.this)
					.setContent(getText(R.string.pin_lock_dont_match))
					.setLeftButton(getText(R.string.btn_ok), new View.OnClickListener()
					{
						@Override
						public void onClick(View view) 
						{
							messageDialog.dismiss();
						}
					})
					.show();
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * PIN code text watcher.
	 */
	public class PinTextWatcher implements TextWatcher
	{
		/**
		 * Created in setListeners, after bindViews has set pinInput, so focus goes to the hidden
		 * field at once.
		 */
		public PinTextWatcher()
		{
			pinInput.requestFocus();
		}
		
		@Override
		public void afterTextChanged(Editable editable) 
		{
			// Empty text comes from clearPinInput or from deleting the last character, and it only
			// clears the skip flag.
			if (editable.length() == 0)
			{
				ignoreTextChange	= false;
				return;
			}
			if (ignoreTextChange)
			{
				ignoreTextChange	= false;
				return;
			}
			
			// Each change up to length 4 masks one box per typed character with "0" rather than the
			// digit, and clears the rest. Typing "1234" fills boxes 0 to 3 and leaves pinIndex at 4.
			// Characters past the fourth fill nothing and send nothing.
			int length = editable.toString().length();
			if (length <= 4)
			{
				for (int i = 0; i < 4; i++)
				{
					pinBoxes[i].setText(i < length ? "0" : "");
				}
				pinIndex = length;
			}
			if (length == 4)
			{
				// The step runs 200 ms later on stepHandler, and the message carries nextStep as
				// it stands when sent.
				stepHandler.sendEmptyMessageDelayed(nextStep, 200);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence text, int start, int count, int after) 
		{
		}
		
		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) 
		{
		}
	}
}
