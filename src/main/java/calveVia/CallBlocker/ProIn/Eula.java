/*
 * Checks a stored acceptance flag and, while it is unset, shows the EULA asset text in a modal
 * dialog whose buttons and cancel decide what happens next. readEula loads the whole asset as one
 * string. Any failure while reading or building the dialog is only logged, and the activity then
 * goes on without the prompt.
 */
package calveVia.CallBlocker.ProIn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import calveVia.Libraries.Data;
import calveVia.Libraries.Utils;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows the licence agreement until it is accepted. Accepting records it in the app's
 * preferences; refusing, or backing out, finishes the activity.
 */
class Eula {
	private static final String PREFERENCE_EULA_ACCEPTED = "eulaAccepted";
	private static final String ASSET_EULA = "EULA";

	static void show(final Activity activity) {
		// The flag defaults to false, so the dialog appears on first run. The tests set the same
		// key to true so that this returns at once.
		if (Data.Settings.preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false))
			return;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.eula_title);
			builder.setMessage(readEula(activity));
			builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Data.Settings.preferences.putBoolean(PREFERENCE_EULA_ACCEPTED, true);
				}
			});
			builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});
			builder.create().show();
		} catch (Exception ex) {
			Utils.LogException(ex);
		}
	}

	private static String readEula(Activity activity) throws java.io.IOException {
		try (InputStream in = activity.getAssets().open(ASSET_EULA); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// stream as one token. An empty asset makes next() throw NoSuchElementException, which
			// show catches.
			return scanner.useDelimiter("\\A").next();
		}
	}
}
