/*
 * Shows a login form in an alert dialog and signs the user in on a worker thread. When the dialog
 * appears, a remembered username is filled in and the positive button's click is rebound to
 * performLogin, so a tap keeps the dialog open while the login runs. The worker checks the fields,
 * calls the login service, decodes the reply into a TUser, stores it and logs the user in, then
 * posts to a handler made on the calling thread. That handler toasts any failure, or on success
 * notifies the setDismissHandler handler and closes the dialog.
 */
package com.rendadex.dialogfragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import androidx.fragment.app.DialogFragment;

import com.rendadex.clikmobile.R;
import com.rendadex.gcm_Stuff.GCMRegistration;
import com.zalvodex.WebService.LoginService;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TUser;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class LoginDialog extends DialogFragment{
	
	private DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			//Handled by the click listener bound in onShowListener.
		}		
	};
	
	
	/**
	 * Set through setDismissHandler; a successful login sends it an empty message with code 0
	 * before the dialog closes, so it must be set by then or that send fails.
	 */
	private Handler dismissHandler;
	
	private DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener(){
		public void onShow(DialogInterface dialog) {
			//Get the ok button from the alert dialog.
			Button okButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE); //Note we can cast getDialog because we know it is an alert dialog.
			final EditText usernameEditText = (EditText)getDialog().findViewById(R.id.usernameEditText);
			final EditText passwordEditText = (EditText)getDialog().findViewById(R.id.passwordEditText);
			final CheckBox rememerMeCheckbox = (CheckBox)getDialog().findViewById(R.id.rememberMeCheckbox);
			
			Preferences preferences = new Preferences();
			// When remember-me was saved as on, the box starts ticked and the saved username is
			// filled in, falling back to an empty string.
			if(preferences.getBoolean(getActivity(), "REMEMBER_ME")){
				rememerMeCheckbox.setChecked(true);
				usernameEditText.setText(preferences.getString(getActivity(), "REMEMBERED_USERNAME", ""));
			}
			
			if(okButton == null)
				return;
			
			okButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					performLogin();					
				}
			});
		}

	};

	public void performLogin(){
		
		final EditText usernameEditText = (EditText)getDialog().findViewById(R.id.usernameEditText);
		final EditText passwordEditText = (EditText)getDialog().findViewById(R.id.passwordEditText);
		final CheckBox rememerMeCheckbox = (CheckBox)getDialog().findViewById(R.id.rememberMeCheckbox);
		final ProgressBar bar = (ProgressBar)getDialog().findViewById(R.id.progressBar);
		ViewSwitcher switcher = (ViewSwitcher)getDialog().findViewById(R.id.viewSwitcher);		
		// Switches to child 0 and makes the bar indeterminate before the worker starts; failures
		// turn the bar back to determinate.
		switcher.setDisplayedChild(0);
		bar.setIndeterminate(true);
		
		
		final Dialog dlg = getDialog();
		final ViewSwitcher f = switcher;
		
		
		// Created on the thread calling performLogin, the main thread when reached from the button
		// click, so its messages run there. Code 53 means success, 42 switches to child 1, 991
		// only makes the bar determinate, and any other code, including the default 0 that the
		// worker's failure messages carry, toasts the failed text.
		final Handler h = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 53){
					dismissHandler.sendEmptyMessage(0);	
					dismiss();
				}else if(msg.what == 42){
					f.setDisplayedChild(1);
				}
				else if(msg.what == 991){
					bar.setIndeterminate(false);
				}
				else{				
					Toaster.makeToast(getActivity(), msg.getData().getString("failed"));
					bar.setIndeterminate(false);
				}

			}
		};
		
		Thread t = new Thread(){
				public void run() {
					String username = usernameEditText.getText().toString();
					String password = passwordEditText.getText().toString();
					
					Message msg = new Message();
					Bundle b = new Bundle();
					
					// Each early exit sends a message with what left at 0, which the handler
					// treats as a failure and toasts.
					if(username == null || username.isEmpty()){
						b.putString("failed", "Username cannot be empty.");
						msg.setData(b);
						h.sendMessage(msg);
						return;
					}
					
					if(password == null || password.isEmpty()){
						b.putString("failed", "Password cannot be empty.");
						msg.setData(b);
						h.sendMessage(msg);
						return;
					}
					
					LoginService service = new LoginService();
					service.setContext(getActivity());
					String jsonToParse = service.doCall(username, password, "/authenticateUser");
					
					// An empty body, an empty JSON string or an empty array counts as a rejected
					// login.
					if(jsonToParse.equals("\"\"") || jsonToParse.equals("") || jsonToParse.equals("[]")){
						b.putString("failed", "Incorrect login");
						msg.setData(b);
						h.sendMessage(msg);
						return;
					}
					
					TUser user;
					// The reply is Base64 text wrapping JSON; a RuntimeException from either
					// decoding step is treated like a null user.
					try{
						byte[] data = Base64.decode(jsonToParse, Base64.DEFAULT);
						String text = new String(data);
						
						user = Util.getInitialisedGson().fromJson(text, TUser.class);
					}catch(RuntimeException e){
						user = null;
					}
					
					if(user == null){
						b.putString("failed", "Incorrect login or server error, please try again");
						msg.setData(b);
						h.sendMessage(msg);
						return;
					}
					
					GCMRegistration g = new GCMRegistration();
					g.renewRegistrationWithSkynet(dlg.getContext());
					
					try{
						// Clearing the table before create leaves the new user as the only stored
						// TUser row; a database error is only printed and the login still goes
						// ahead.
						TableUtils.clearTable( DatabaseSingleton.getHelper(dlg.getContext()).getConnectionSource(), TUser.class);
						TUser.getREDao(dlg.getContext()).create(user);
					}catch(SQLException e){
						e.printStackTrace();						
					}
					
					Long waitingForBreak = 999999999l;

					CurrentUser.login(dlg.getContext(), username, password, waitingForBreak, rememerMeCheckbox.isChecked(), user.getForeignID(), user.getServerID(), user.getSKYNETClientID());
					
					h.sendEmptyMessage(53);
				}
			
		};
		t.start();
				
	}
	
	private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which) {
			dismiss();					
		}		
	};
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_login, null);
		
		String message = "Your login details are invalid, please re-enter your password. If you do not know your password please contact your office administrator.";
		String title = "Re-enter you password";
		
		AlertDialog.Builder builder = Util.createDialog(getActivity(), message, title, dialogView);
		builder
		.setPositiveButton("Log in", okClickListener)
		.setNegativeButton("Cancel", cancelClickListener);
		
		//Get the dialog from the builder.
		Dialog dialog = builder.create();
		
		//Bind the login click when the dialog is shown so the positive button does not dismiss the dialog automatically.
		dialog.setOnShowListener(onShowListener);
		
		return dialog;
	}
	
	public void setDismissHandler(Handler h){		
		this.dismissHandler = h;
	}
}
