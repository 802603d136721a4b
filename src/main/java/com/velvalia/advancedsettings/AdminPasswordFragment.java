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
import com.velvalia.ui.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Form to change the admin password. It sends the three fields as an event and does no checking
 * itself.
 */
public class AdminPasswordFragment extends Fragment
{
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private LoadingDialog waitingDialog;
	public static AdminPasswordFragment newInstance()
	{
		return new AdminPasswordFragment();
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
		// Registered only while resumed, paired with the unregister in onPause.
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
		// Event 2 is the result of the admin password change.
		if (msg.getWhat() == 2 && waitingDialog != null) waitingDialog.dismiss();
	}

	private void initViews(View view)
	{
		TextView title = (TextView) view.findViewById(R.id.textViewTitle);
		title.setText(R.string.txtAdminPasswd);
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
			// Fields are sent exactly as entered, with no local comparison of the new and confirm
			// values.
			PasswordChangeRequest request = new PasswordChangeRequest(oldPasswordInput.getText().toString(),
					newPasswordInput.getText().toString(),
					confirmPasswordInput.getText().toString());
			// Event type 1 carries the PasswordChangeRequest; the waiting dialog opens after it is
			// posted.
			postEvent(1, request);
			waitingDialog = new LoadingDialog(getActivity(), getText(R.string.tips_waiting).toString());
			waitingDialog.show();
		}
	};

	private void postEvent(int eventType, Object obj)
	{
		EventMessage eventMessage = new EventMessage();
		eventMessage.setType(eventType);
		eventMessage.setData(obj);
		EventBus.getDefault().post(eventMessage);
	}
}
