/*
 * Screen for listing, adding, editing and deleting one device's schedules. It picks the device
 * from ActivityMain.devices by the index passed in the intent, creates a ScheduleHelper and
 * requests every schedule while a wait dialog is up. Dismissing that dialog, through the helper's
 * callback or a 5 second timer, shows the list fragment. state records which fragment is on screen
 * and mode whether the list is in normal or delete mode. The list and item fragments report back
 * through the listener methods, which switch between them.
 */
package com.velvalia.schedule;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.P2PDev;
import com.jsw.sdk.p2p.device.extend.schedule.ScheduleHelper;
import com.velvalia.main.ActivityMain;

public class ActivitySchedule extends FragmentActivity implements ScheduleHelper.OnScheduleHelperListener, ScheduleItemFragment.ScheduleItemListener, ScheduleListFragment.ScheduleListListener{	
	private P2PDev device;
	private ScheduleHelper scheduleHelper;
	/**
	 * One enum serves two fields: state uses SCHEDULE_MAIN, SCHEDULE_LIST and
	 * SCHEDULE_ITEM_SETTING, and mode uses the two SCHEDULE_LIST_ values.
	 */
	public static enum ScheduleState { SCHEDULE_MAIN, SCHEDULE_LIST, SCHEDULE_ITEM_SETTING, SCHEDULE_LIST_NORMAL, SCHEDULE_LIST_DELETE};
	private ScheduleState state = ScheduleState.SCHEDULE_MAIN;
	public ScheduleState mode = ScheduleState.SCHEDULE_LIST_NORMAL;
	private ProgressDialog progressDialog;
	private CountDownTimer timeoutTimer = null;
	private int scheduleCount;
	private int curIndex;
	
	// share activity
	private CheckBox deleteAllCheckBox;
	private ImageButton backButton;
	private ImageButton moreInfoButton;
	private TextView deleteText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadDevice creates the helper, so it must run before the helper is asked to read the
		// schedules.
		loadDevice();
		scheduleHelper.readAllSchedulesStatus();
		ActivitySchedule.this.setContentView(R.layout.schedule_main);
		// share activity
		bindViews();
		// The list is shown when this dialog is dismissed, not here.
		showWaitDialog(false, true);
	}
	
	/**
	 * Returns early while a dialog is showing, so repeated requests do not stack dialogs or
	 * timers. The single 5000 ms timer dismisses the dialog if nothing else has. Either way the
	 * dismiss listener calls showList with the flags captured here, so the list appears even if
	 * the helper never answers.
	 */
	private void showWaitDialog(final boolean deleteAll, final boolean showSwitchEnable) {
		if (progressDialog != null && progressDialog.isShowing())
			return;		
		timeoutTimer = new CountDownTimer(5000, 5000) {
			@Override
			public void onTick(long arg0) { }
			@Override
			public void onFinish() {
				if (progressDialog != null && progressDialog.isShowing()) { 
					progressDialog.dismiss();
				}
			}
		}.start();	
		progressDialog = ProgressDialog.show(ActivitySchedule.this, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true, false);
		progressDialog
				.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						ActivitySchedule.this.showList(deleteAll, showSwitchEnable);
					}
				});
		progressDialog.show();
	}

	@Override	
	protected void onDestroy() {
		// The dismiss listener is cleared first so dismissing here does not call showList.
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.setOnDismissListener(null);
			progressDialog.dismiss();		
		}	
		// Cancelling the timer stops its onFinish from running after the activity is gone.
		if (timeoutTimer != null) timeoutTimer.cancel();
		scheduleHelper.stopScheduleHelper();
		super.onDestroy();
	}

	@Override
	protected void onResume() {		
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes only from the normal list. From item setting it pops the item-setting
			// transaction and shows the list again.
			if (state == ScheduleState.SCHEDULE_LIST && mode == ScheduleState.SCHEDULE_LIST_NORMAL) finish();
			else if (state == ScheduleState.SCHEDULE_ITEM_SETTING) {
				mode = ScheduleState.SCHEDULE_LIST_NORMAL;
				getFragmentManager().popBackStack();
				showList(false, true);
				return true;
			}
			break;
		}
		// Back from the list in delete mode falls through to the superclass here.
		return super.onKeyDown(keyCode, event);
	} 
	
	/**
	 * Delete mode shows the delete-all checkbox and the delete text and hides the back and
	 * more-info buttons. Normal mode does the reverse. The flags reach the new
	 * ScheduleListFragment as arguments. The list replaces the container without a back-stack
	 * entry.
	 */
	private void showList(boolean isDeleteAll, boolean showSwitchEnable) {
		state = ScheduleState.SCHEDULE_LIST;

		boolean isDeleteMode = false;
		if(mode == ScheduleState.SCHEDULE_LIST_NORMAL){
			isDeleteMode = false;
			deleteAllCheckBox.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.VISIBLE);
			moreInfoButton.setVisibility(View.VISIBLE);
			deleteText.setVisibility(View.INVISIBLE);
		} else if(mode == ScheduleState.SCHEDULE_LIST_DELETE) {
			isDeleteMode = true;
			deleteAllCheckBox.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			moreInfoButton.setVisibility(View.INVISIBLE);
			deleteText.setVisibility(View.VISIBLE);
		}

		ScheduleListFragment fragment = new ScheduleListFragment();
		Bundle args = new Bundle();
		args.putBoolean("isDeleteMode", isDeleteMode);
		args.putBoolean("isDeleteAll", isDeleteAll);
		args.putBoolean("showSwitchEnable", showSwitchEnable);
		fragment.setArguments(args);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Replace whatever is in the fragment_container view with this fragment
		transaction.replace(R.id.fragment_container, fragment);
		// Commit the transaction
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * The item fragment gets its position as "ScheduleItemPos". It is added to the back stack so
	 * that the back key can pop it in onKeyDown.
	 */
	private void showItemSetting (int pos) { 
		state = ScheduleState.SCHEDULE_ITEM_SETTING;
		deleteAllCheckBox.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		moreInfoButton.setVisibility(View.INVISIBLE);
		deleteText.setVisibility(View.INVISIBLE);

		ScheduleItemFragment fragment = new ScheduleItemFragment();
		Bundle args = new Bundle();
		args.putInt("ScheduleItemPos", pos);
		fragment.setArguments(args);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}
	
	private void loadDevice() {
		// A missing "m_curIndex" extra gives -1, which returns before device and scheduleHelper
		// are set.
		curIndex = getIntent().getIntExtra("m_curIndex", -1);
		if (curIndex<0) return;
		device = ActivityMain.devices.get(curIndex);
		scheduleHelper = new ScheduleHelper(ActivitySchedule.this, device);
	}	

	public ScheduleHelper getScheduleHelper() {
		return scheduleHelper;
	}
	
	private void bindViews() {
		deleteAllCheckBox = (CheckBox) findViewById(R.id.ckb_delete_all);
		backButton = (ImageButton) findViewById(R.id.imgb_back);
		moreInfoButton = (ImageButton) findViewById(R.id.imgb_more_info);
		deleteText = (TextView) findViewById(R.id.txv_delete);

		backButton.setOnClickListener(clickListener);
		moreInfoButton.setOnClickListener(clickListener);
		deleteText.setOnClickListener(clickListener);
		deleteAllCheckBox.setOnClickListener(clickListener);

	}

	/**
	 * The listener is a field, so it exists before bindViews attaches it to the four views.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {					
				// Switches to delete mode only from the list. showList gets false, false, so
				// nothing is preselected and the switches are disabled.
				case R.id.imgb_more_info:
					if(ActivitySchedule.this.state == ScheduleState.SCHEDULE_LIST) {
						mode = ScheduleState.SCHEDULE_LIST_DELETE;
						showList(false, false);
					}
					break;
				// From the list this closes the screen. From item setting it shows the list again
				// in normal mode.
				case R.id.imgb_back:
					mode = ScheduleState.SCHEDULE_LIST_NORMAL;
					if(ActivitySchedule.this.state.equals(ScheduleState.SCHEDULE_LIST)) {
						finish();
					} else if(ActivitySchedule.this.state.equals(ScheduleState.SCHEDULE_ITEM_SETTING)) {
						showList(false, true);
					} 
					break;
				// If any schedule is marked, the helper deletes the marked ones, the checkbox is
				// cleared, and the wait dialog holds the list back until the helper reports.
				// Otherwise the normal list returns at once.
				case R.id.txv_delete:
					mode = ScheduleState.SCHEDULE_LIST_NORMAL;
					if(scheduleHelper.getScheduleItemSize() != 0 && scheduleHelper.isAnyDeletedSchedule()){
						scheduleHelper.deleteSchedule();
						deleteAllCheckBox.setChecked(false);
						showWaitDialog(false, true);
					} else {
						showList(false, true);
					} 
					break;
				// Rebuilds the delete-mode list with isDeleteAll following the checkbox.
				case R.id.ckb_delete_all:
					if (ActivitySchedule.this.state == ScheduleState.SCHEDULE_LIST) {
						mode = ScheduleState.SCHEDULE_LIST_DELETE;
						if(deleteAllCheckBox.isChecked()) {
							showList(true, false);
						} else showList(false, false);
					}
					break;
			}
		}
	};
		
	@Override
	public void onNewItemRequested() {
		mode = ScheduleState.SCHEDULE_LIST_NORMAL;
		scheduleCount = scheduleHelper.getScheduleItemSize();
		// A new item gets the position one past the last one, which is the current size.
		// onScheduleSaved uses that to tell a new item from an edit.
		showItemSetting(scheduleHelper.getScheduleItemSize());
	}

	@Override
	public void onItemEditRequested(int pos) {
		mode = ScheduleState.SCHEDULE_LIST_NORMAL;
		scheduleCount = pos;
		showItemSetting(pos);
	}

	@Override
	public void onDeleteItemToggled(int pos, boolean isChecked) {
		mode = ScheduleState.SCHEDULE_LIST_NORMAL;
		scheduleHelper.setDeleteScheduleList(pos, isChecked);
	}

	@Override
	public void onScheduleSaved(int pos, int flag, int startTime, String title, int weekday, int enable) {
		mode = ScheduleState.SCHEDULE_LIST_NORMAL;
		// With 3 schedules, pos 3 creates a new one and waits for the helper, while pos 0 to 2
		// updates in place and shows the list at once. A larger pos does nothing.
		if (pos == scheduleHelper.getScheduleItemSize()) { // for new item
			scheduleHelper.createSchedule(flag, startTime, title, weekday, 1, enable);
			showWaitDialog(false, true);
		} else if (pos < scheduleHelper.getScheduleItemSize()) {
			// The helper's stored enable value for the item is passed alongside the new enable
			// value.
			scheduleHelper.updateSchedule(pos, flag, startTime, title, weekday, scheduleHelper.getEnable(pos), enable);
			showList(false, true);
		}
	}

	@Override
	public void onReturnToList() {
		mode = ScheduleState.SCHEDULE_LIST_NORMAL;
		showList(false, true);
	}
	
	@Override
	public void OnScheduleHelper_DismissWaitDialogListener() {
		mode = ScheduleState.SCHEDULE_LIST_NORMAL;
		if (progressDialog != null && progressDialog.isShowing()) 
			progressDialog.dismiss();
		if (timeoutTimer != null) timeoutTimer.cancel();
	}
	
	@Override
	public void OnScheduleHelper_DisconnectListener() {
		finish();
	}
}
