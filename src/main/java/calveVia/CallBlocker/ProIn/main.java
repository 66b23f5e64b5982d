/*
 * Runs the app's main tabbed screen: three tabs (incoming blocked, outgoing blocked, never-block
 * lists), each backed by an intent from Utils, plus a toggle that switches blocking through
 * Data.SetBlocking. On creation it also shows dialogs gated by preference keys: the install date
 * is stored once, the updates notice appears once per version name, and the rating prompt appears
 * after enough blocked and unblocked calls. The options menu starts sub-activities with
 * startActivityForResult and Utils request codes, passing the menu title as "TITLE" and, for some
 * screens, settings as a "SETTINGS" string. Failures are handed to Utils.LogException instead of
 * being rethrown.
 */
package calveVia.CallBlocker.ProIn;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import calveVia.Libraries.Data;
import calveVia.Libraries.Utils;

import com.nullwire.trace.ExceptionHandler;

import java.util.Date;

public class main extends TabActivity {
	@Override
	protected void onStart() {
		super.onStart();
		Utils.context = this;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before the try block, so the exception handler library is installed before
		// any of the startup steps below run.
		ExceptionHandler.register(this);
		try {
			super.onCreate(savedInstanceState);
			// Utils is initialised before the layout and tabs because the tab specs below read its
			// intents and appResources().
			Utils.Init(this);
			setContentView(R.layout.main_tabs);
		
			Utils.preventMultipleInstances();
			Eula.show(this);
			Resources res = getResources(); // Resource object to get Drawables
			TabHost tabHost = getTabHost(); // The activity TabHost
			TabHost.TabSpec spec; // Resusable TabSpec for each tab

			// Each tab's content is an intent supplied by Utils; the tag given here ("blocked",
			// "blockedOut", "neverblock") is what setCurrentTabByTag matches.
			spec = tabHost
					.newTabSpec("blocked")
					.setIndicator(Utils.appResources().getString(R.string.tabIncomingCalls),
							res.getDrawable(R.drawable.main_blocked_list_tab_icons))
					.setContent(Utils.numbersBlockedIntent);
			tabHost.addTab(spec);

			// Do the same for the other tabs
			spec = tabHost
					.newTabSpec("blockedOut")
					.setIndicator(Utils.appResources().getString(R.string.tabOutgoingCalls),
							res.getDrawable(R.drawable.main_blocked_list_tab_icons))
					.setContent(Utils.outgoingBlockedIntent);
			tabHost.addTab(spec);

			spec = tabHost
					.newTabSpec("neverblock")
					.setIndicator(Utils.appResources().getString(R.string.tabNeverBlockCalls),
							res.getDrawable(R.drawable.main_never_blocked_tab_icons))
					.setContent(Utils.exceptionListIntent);
			tabHost.addTab(spec);

			// The screen opens on the incoming list regardless of which tab was shown last.
			tabHost.setCurrentTabByTag("blocked");

			// //////////////////////////////////
			// Create On/Off Call Blocked button

			final ToggleButton toggleButtonOnOffBlocking = (ToggleButton) findViewById(R.id.ToggleButtonOnOffBlocking);
			// The toggle starts from the stored setting. By the time onClick runs, ToggleButton
			// has already flipped its state, so isChecked() is the new value to store.
			boolean isEnabled = Data.IsBlockingEnabled(this);
			toggleButtonOnOffBlocking.setChecked(isEnabled);
			toggleButtonOnOffBlocking.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Perform action on clicks
					Data.SetBlocking(main.this, toggleButtonOnOffBlocking.isChecked());
				}
			});

			// ////////////////////////////////////////////////////////
			// This code snippet is to show a dialog with APP updates/changes

			PackageManager manager = this.getPackageManager();
			// Only versionName is used below, as a preference key.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

			// Record the install date the first time the app runs
			if (!Data.Settings.preferences.contains("dateInstalled")) {
				Date today = new Date();
				String dateInstalled = DateFormat.getDateFormat(this).format(today);
				dateInstalled += " " + DateFormat.getTimeFormat(this).format(today);
				Data.Settings.preferences.putString("dateInstalled", dateInstalled);
			}

			// Show dialog with updates
			if (!Data.Settings.preferences.contains(info.versionName)) {
				try {
					Data.Settings.preferences.putBoolean(info.versionName, true);
					displayAppUpdatesDialog();
				} finally {
					Data.Settings.preferences.putBoolean(info.versionName, true);
				}
			}

			// //////////////////////////////////
			// This is to show the rate dialogs
			if (!Data.Settings.preferences.contains("rated")) {
				
				int totalBlocked = Data.Settings.preferences.getInt("totalBlocked", 0);
				int totalNotBlocked = Data.Settings.preferences.getInt("totalNotBlocked", 0);

				if (totalBlocked >= 30 && totalNotBlocked >= 30)
					showRateDialogs();
			}

			// Check if need to go directly to the call log
			Bundle bundle = getIntent().getExtras();
			// A launching intent can carry START_INTENT set to CallLogList's class name. In that
			// case the call log opens at once, with an empty title.
			if (bundle != null) {
				String startName = bundle.getString("START_INTENT");
				if (startName != null && !startName.contentEquals("")
						&& startName.contentEquals(CallLogList.class.getName())) {
					// Call the call log
					Utils.callLogIntent.putExtra("TITLE", "");
					// The result comes back to this activity under the ACTIVITY_NUMBERS_CALLS_LOG
					// request code.
					startActivityForResult(Utils.callLogIntent, Utils.ACTIVITY_NUMBERS_CALLS_LOG);
				}
			}
			
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	/**
	 * Shows UpdatesText inside a ScrollView so long text can scroll. It is called both on first
	 * launch of a version and from the menuAboutLatest menu item. OK only dismisses the dialog.
	 */
	private void displayAppUpdatesDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// The dialog is created from an empty builder, and its view, title and button are set
			// on the AlertDialog itself.
			final AlertDialog dlg = builder.create();

			ScrollView view = new ScrollView(this);
			TextView txt = new TextView(this);
			view.addView(txt);
			dlg.setView(view);

			dlg.setTitle(R.string.UpdatesTitle);
			txt.setText(R.string.UpdatesText);
			
			dlg.setButton(DialogInterface.BUTTON_NEUTRAL, Utils.appResources().getString(R.string.buttonOk), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dlg.dismiss();
					}
			});
			
			
			dlg.show();
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	/**
	 * Inflates rate_screen through Utils.inflater, which Utils.Init must have set. The first
	 * rating change stores the rating, opens a follow-up dialog and cancels this one. A rating of
	 * 4 or more, such as 4.5, goes to the market prompt; 3.5 goes to the email prompt.
	 */
	private void showRateDialogs() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			View rateScreen = Utils.inflater.inflate(R.layout.rate_screen, null);
			final RatingBar ratingBar = (RatingBar) rateScreen.findViewById(R.id.RatingBar01);

			builder.setView(rateScreen);
			final AlertDialog dialog = builder.create();
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// Stored as text, for example "4.5". Any value, even 0, creates the key and
					// ends future prompts.
					Data.Settings.preferences.putString("rated", String.valueOf(rating));

					if (rating >= 4) {
						showRateDialogsFourStars();
					} else {
						showRateDialogsLessThanFourStars(rating);
					}
					dialog.cancel();
				}
			});

			dialog.show();
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	/**
	 * OK opens the market page for the namespace of the running edition; Cancel does nothing
	 * beyond closing the dialog.
	 */
	private void showRateDialogsFourStars() {
		try {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

			final AlertDialog dlg2 = builder2.create();

			dlg2.setMessage(Utils.appResources().getString(R.string.rateProductInMarket));
			dlg2.setButton(DialogInterface.BUTTON_POSITIVE, Utils.appResources().getString(R.string.buttonOk), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//Redirect to the app in the market
					Utils.openAppInAndroidMarket(Utils.AppNamespaces.GetCurrent());
				}
			});

			dlg2.setButton(DialogInterface.BUTTON_NEGATIVE, Utils.appResources().getString(R.string.buttonCancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancel
				}
			});

			dlg2.show();
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	/**
	 * The rating is captured as final so the email body can include it. Float concatenation
	 * renders 2 as "2.0", which gives "Your Rating: 2.0 Stars", followed by blank lines for
	 * comments and then diagnostic data.
	 */
	private void showRateDialogsLessThanFourStars(final float rating) {
		try {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

			final AlertDialog dlg2 = builder2.create();

			dlg2.setMessage(Utils.appResources().getString(R.string.rateProductEmailDev));
			dlg2.setButton(DialogInterface.BUTTON_POSITIVE, Utils.appResources().getString(R.string.buttonOk), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Email developer to allow user to write comments
					String body = "Your Rating: " + rating + " Stars\n" + "Your Comments:\n\n\n\n\n\n\n" + Utils.GetDiagnosticData();
					Utils.openEmailToDeveloper("developer@mail.example", Utils.appResources().getString(R.string.app_name), body);
				}
			});
			dlg2.setButton(DialogInterface.BUTTON_NEGATIVE, Utils.appResources().getString(R.string.buttonCancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancel
				}
			});

			dlg2.show();
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	/**
	 * Hides one of two items by edition: the lite version hides check-for-updates, and the full
	 * version hides upgrade-to-pro. It returns false, so no menu is shown, only when inflation or
	 * lookup throws.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
			getMenuInflater().inflate(R.menu.main_menu, menu);

			// Hide any unnecessay menu items
			MenuItem itemToHide = null;
			if (Data.isLiteVersion()) {
				itemToHide = menu.findItem(R.id.menuAboutCheckUpdates);
			} else {
				itemToHide = menu.findItem(R.id.menuAboutUpgradeToPro);
			}

			if (itemToHide != null)
				itemToHide.setVisible(false);

			return true;
        } catch (Exception e) {
        	Utils.LogException(e);
        }
        return false;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
	        // Utils.context is reset here because the helpers and shared intents used below depend
	        // on it.
	        Utils.context = this;
	
	        // Handle item selection
	        switch (item.getItemId()) {
	      
	        case R.id.menuContacts:
	    		Utils.contactsIntent.putExtra("TITLE", item.getTitle());
	            startActivityForResult(Utils.contactsIntent, Utils.ACTIVITY_CONTACTS);
	            return true;
	            
	        case R.id.menuCallLog:
	    		Utils.callLogIntent.putExtra("TITLE", item.getTitle());
	            startActivityForResult(Utils.callLogIntent, Utils.ACTIVITY_NUMBERS_CALLS_LOG);
	            return true;
	            
	        case R.id.menuDaysToBlock:
	            if (Data.isLiteVersion()) {
	                // In the lite version the days screen is replaced by a register prompt, but
	                // the item is still reported as handled.
	                Utils.ShowRegisterDialog(getBaseContext(), Utils.appResources().getString(R.string.liteVersionMsgDays));
	            } else {
					// The current day settings go along as a string.
					Utils.daysBlockedIntent.putExtra("SETTINGS", Data.Settings.daysBlocked.toString());
					Utils.daysBlockedIntent.putExtra("TITLE", item.getTitle());
					startActivityForResult(Utils.daysBlockedIntent, Utils.ACTIVITY_DAYS_BLOCKED);
	            }
				return true;
	            
	        case R.id.menuPreferences:
				// The whole preferences object is passed as its toString() text under "SETTINGS".
				Utils.preferencesIntent.putExtra("SETTINGS", Data.Settings.preferences.toString());
				Utils.preferencesIntent.putExtra("TITLE", item.getTitle());
				startActivityForResult(Utils.preferencesIntent, Utils.ACTIVITY_PREFERENCES);
	            return true;
	
	     	case R.id.itemDiscussionGroup:
	     		Utils.openWebPage("http://forum.example/group");
	            return true;
	
	        case R.id.menuAboutEmail:
    		     // Email the developer
		        String body = "\n\n\n\n\n\n\n" + Utils.GetDiagnosticData();
		        Utils.openEmailToDeveloper("developer@mail.example", Utils.appResources().getString(R.string.app_name), body);
	            return true;
	            	
	        // Both items open the PRO market page; only one of them is visible in each edition.
	        case R.id.menuAboutUpgradeToPro:
	        case R.id.menuAboutCheckUpdates:
	            Utils.openAppInAndroidMarket(Utils.AppNamespaces.PRO);
	            return true;
	            
	        case R.id.menuAboutLatest:
	            displayAppUpdatesDialog();
	            return true;
	            
	        // Unknown items are reported as handled and are not passed to the superclass.
	        default:
	            return true;
	        }
        } catch (Exception e) {
        	Utils.LogException(e);
        }
        // Reached only when handling an item threw.
        return false;
    }

}
