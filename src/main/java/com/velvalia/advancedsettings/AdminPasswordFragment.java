/*
 * Collects an old password, a new one and a confirmation, posts them on the EventBus as a request,
 * and shows a waiting dialog until a reply event arrives. The "eventType" argument picks the
 * flavour. It sets the title, it is the type of the posted request, and that value plus one is the
 * reply number the subscriber accepts. Replies are only received between onResume and onPause,
 * while the fragment is registered.
 */
package com.velvalia.advancedsettings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bluguard.ximpleeye1.gcm.R;
import com.velvalia.device.data.PasswordChangeRequest;
import com.velvalia.events.EventMessage;
import com.velvalia.main.ToastHelper;
import com.velvalia.ui.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdminPasswordFragment extends Fragment
{
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private LoadingDialog waitingDialog;
	/**
	 * Defaults to event type 1, the admin password.
	 */
	public static AdminPasswordFragment newInstance()
	{
		return newInstance(1);
	}

	/**
	 * eventType 1 changes the admin password, 3 the device (view) password.
	 */
	public static AdminPasswordFragment newInstance(int eventType)
	{
		AdminPasswordFragment fragment = new AdminPasswordFragment();
		// The type is kept in the arguments bundle rather than a field, so it is still there when
		// the framework recreates the fragment.
		Bundle args = new Bundle();
		args.putInt("eventType", eventType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_sc_advanced_setting_admin_and_security_code, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with the unregister in onPause, so a reply that arrives while paused never
		// reaches this fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceEvent(com.velvalia.event.EventMessage msg)
	{
		// Event 2 is the result of the admin password change, 4 of the device password change.
		if (msg.getWhat() != getArguments().getInt("eventType") + 1) return;
		// The dialog is null if no save has happened yet in this instance.
		if (waitingDialog != null) waitingDialog.dismiss();
		// The reply's arg1 picks the text: 0 is success and -5 is a mismatched new password. Any
		// other value is a failure whose text depends on what. For example, what 4 with arg1 -1
		// shows tips_fail_set_password.
		ToastHelper.showToast(getActivity(), getString(msg.getArg1() == 0 ? R.string.tips_save7 : msg.getArg1() == -5 ? R.string.tips_new_passwords_do_not_match : msg.getWhat() == 2 ? R.string.tips_fail_set_admin_password : R.string.tips_fail_set_password));
	}

	private void initViews(View view)
	{
		TextView title = (TextView) view.findViewById(R.id.textViewTitle);
		// Any type other than 1 gets the device password title.
		title.setText(getArguments().getInt("eventType") == 1 ? R.string.txtAdminPasswd : R.string.txtDevPasswd);
		this.oldPasswordInput = (EditText) view.findViewById(R.id.editTextOldPassword);
		this.newPasswordInput = (EditText) view.findViewById(R.id.editTextNewPassword);
		this.confirmPasswordInput = (EditText) view.findViewById(R.id.editTextConfirmPassword);
		Button btnSave = (Button) view.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(saveClickListener);
	}

	private View.OnClickListener saveClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The fields are read as plain strings with no local check; a mismatch between the new
			// password and the confirmation comes back in the reply as arg1 -5.
			PasswordChangeRequest request = new PasswordChangeRequest(oldPasswordInput.getText().toString(),
					newPasswordInput.getText().toString(),
					confirmPasswordInput.getText().toString());
			// The event (1 admin, 3 device password) carries the PasswordChangeRequest; the waiting dialog opens after it is
			// posted.
			postEvent(getArguments().getInt("eventType"), request);
			// Each click creates a new dialog and overwrites the field, so the reply dismisses
			// only the latest one.
			waitingDialog = new LoadingDialog(getActivity(), getText(R.string.tips_waiting).toString());
			waitingDialog.show();
		}
	};

	/**
	 * Posts a com.velvalia.events.EventMessage, while the subscriber above receives
	 * com.velvalia.event.EventMessage, a different class.
	 */
	private void postEvent(int eventType, Object obj)
	{
		EventMessage eventMessage = new EventMessage();
		eventMessage.setType(eventType);
		eventMessage.setData(obj);
		EventBus.getDefault().post(eventMessage);
	}
}
