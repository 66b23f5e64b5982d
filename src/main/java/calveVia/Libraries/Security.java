/*
 * Guards setting changes behind a password dialog and lets the user set that password.
 * isPasswordProtected is the check: it returns false while the static flag is set, and false for
 * preferences keys other than "blockSms". Otherwise it reads a protected marker from
 * outgoingBlocked, and if the marker is anything but -1 it shows promptPassword and returns true.
 * promptPassword compares the entry with the stored "password" preference, and on a match writes
 * -1 to the marker. editPassword saves a new password when both fields agree. Every dialog exit
 * refreshes outgoingBlockedDataAdapter when it is not null.
 */
package calveVia.Libraries;

import static calveVia.Libraries.Data.outgoingBlockedDataAdapter;
import static calveVia.Libraries.Data.Settings.preferences;
import static calveVia.Libraries.Utils.LogException;
import static calveVia.Libraries.Utils.appResources;
import static calveVia.Libraries.Utils.context;
import static calveVia.Libraries.Utils.showToast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import calveVia.CallBlocker.ProIn.R;
import calveVia.Libraries.Data.Settings;
import calveVia.Libraries.Data.SettingsPreferenceKeys;

public class Security {
	/**
	 * Set to true only around the marker write in promptPassword's OK handler, and reset in its
	 * finally block; while true, isPasswordProtected answers false.
	 */
	private static boolean modyfyingPasswordEnabled = false;
	
	/**
	 * A result of true means the caller should not apply the change, and any exception also yields
	 * true. Example: preferences with key "theme" gives false without reading the marker, while
	 * key "blockSms" goes on to read it.
	 */
	public static boolean isPasswordProtected(Settings settings, String key) {
		boolean result = false;
		try {
			if (modyfyingPasswordEnabled) {
				return false;
			}
			if (settings == Settings.preferences && !key.contentEquals("blockSms")) {
				return false;
			}
			// -1 is the default for a missing key, so an unset marker counts as unprotected, while
			// any stored value such as 0 triggers the prompt.
			int passwordProtected = Settings.outgoingBlocked.getInt(SettingsPreferenceKeys.PreferencePasswordProtected.key(), -1);
			if (passwordProtected != -1){
				// The dialog is only shown here, and the method returns true before the user
				// answers it.
				promptPassword();
				return true;
			}
		} catch (Exception e) {
			LogException(e);
			return true;
		}
		return result;
	}

	public static void promptPassword() {
		try {
			final Dialog dlg = new Dialog(context);
			dlg.setContentView(R.layout.password_dialog);
			dlg.setTitle(appResources().getString(R.string.textPasswordTitle));

			TextView textViewPasswordHelp = (TextView) dlg.findViewById(R.id.TextViewPasswordHelp);
			final EditText editTextPassword01 = (EditText) dlg.findViewById(R.id.EditTextPassword01);
			final EditText editTextPassword02 = (EditText) dlg.findViewById(R.id.EditTextPassword02);
			Button buttonPasswordOk = (Button) dlg.findViewById(R.id.ButtonPasswordOk);
			Button buttonPasswordCancel = (Button) dlg.findViewById(R.id.ButtonPasswordCancel);

			// Checking needs just one field, so the confirm field and help text from the shared
			// layout are hidden.
			editTextPassword02.setVisibility(View.GONE);
			textViewPasswordHelp.setVisibility(View.GONE);

			// Dismissing with the back key refreshes the adapter the same way the Cancel button
			// does.
			dlg.setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
					if (outgoingBlockedDataAdapter != null) {
						outgoingBlockedDataAdapter.notifyDataSetChanged();
					}
				}
			});
			
			buttonPasswordCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (outgoingBlockedDataAdapter != null) {
						outgoingBlockedDataAdapter.notifyDataSetChanged();
					}
					dlg.dismiss();
				}
			});

			buttonPasswordOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With no stored password the default is "", so an empty entry matches after
					// trimming.
					String password = preferences.getString("password", "");
					String pass1 = editTextPassword01.getText().toString().trim();

					try {
						if (!pass1.contentEquals(password)) {
							showToast(appResources().getString(R.string.textWrongPassword));
						} else {
							modyfyingPasswordEnabled = true;
							Settings.outgoingBlocked.putInt(SettingsPreferenceKeys.PreferencePasswordProtected.key(), -1);
						}
					}
					finally {
						// Runs whether the entry matched or not, so the flag is cleared and the
						// list refreshed before the dialog closes.
						modyfyingPasswordEnabled = false;
						if (outgoingBlockedDataAdapter != null) {
							outgoingBlockedDataAdapter.notifyDataSetChanged();
						}
					}

					dlg.dismiss();
				}
			});
			dlg.show();
		} catch (Exception e) {
			LogException(e);
		}
	}

	public static void editPassword() {
		try {
			final Dialog dlg = new Dialog(context);
			dlg.setContentView(R.layout.password_dialog);
			dlg.setTitle(appResources().getString(R.string.textPasswordTitle));

			final EditText editTextPassword01 = (EditText) dlg.findViewById(R.id.EditTextPassword01);
			final EditText editTextPassword02 = (EditText) dlg.findViewById(R.id.EditTextPassword02);
			Button buttonPasswordOk = (Button) dlg.findViewById(R.id.ButtonPasswordOk);
			Button buttonPasswordCancel = (Button) dlg.findViewById(R.id.ButtonPasswordCancel);

			// Both fields start filled with the current password, so pressing OK without edits
			// stores the same value again.
			String password = preferences.getString("password", "");
			editTextPassword01.setText(password);
			editTextPassword02.setText(password);

			buttonPasswordCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (outgoingBlockedDataAdapter != null) {
						outgoingBlockedDataAdapter.notifyDataSetChanged();
					}
					dlg.dismiss();
				}
			});

			buttonPasswordOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						String pass1 = editTextPassword01.getText().toString().trim();
						String pass2 = editTextPassword02.getText().toString().trim();

						// Empty or differing entries return without dismissing, so the dialog
						// stays open; the finally block still refreshes the adapter. For example,
						// "abc" against "abd" saves nothing.
						if (pass1.contentEquals("")) {
							return;
						}
						if (!pass1.contentEquals(pass2)) {
							return;
						}
						preferences.putString("password", pass1);
						dlg.dismiss();
					}
					finally {
						if (outgoingBlockedDataAdapter != null) {
							outgoingBlockedDataAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			dlg.show();
		} catch (Exception e) {
			LogException(e);
		}
	}
}
