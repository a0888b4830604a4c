/*
 * Settings screen that edits saved defaults and runs related chores. It covers the default
 * currency, the reminder offset, the PIN lock and its timeout, the home-screen widget, a paid
 * upgrade, and database export and import. onCreate loads the saved defaults into fields and
 * onCreateView shows them. The spinners only change those fields; nothing is written back until
 * the accept menu item is chosen. Dialogs, PIN screens, the file picker and billing all report
 * back through onActivityResult, which branches on request codes. In free builds an in-app billing
 * helper is started, and the inventory it returns decides whether upgrade-only features stay
 * enabled.
 */
package com.torrinor.pdm;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torrinor.pdm.database.DebtBaseHelper;
import com.torrinor.pdm.dialogs.AlertDialogFragment;
import com.torrinor.pdm.dialogs.TitledAlertDialogFragment;
import app.dialog.MessageDialogFragment;
import com.torrinor.pdm.util.IabHelper;
import com.torrinor.pdm.util.IabResult;
import com.torrinor.pdm.util.Inventory;
import com.torrinor.pdm.util.Purchase;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Hosts every control of the settings layout and keeps the pending values in fields until the user
 * accepts or cancels from the options menu.
 */
public class SettingsFragment extends Fragment {

    public final static String SETTINGS_NAME = "MySettingsFile";

	private static final String TAG = "SettingsFragment";

    private static final String DIALOG_PURCHASE = "purchaseUpgradeDialog";
    private static final String DIALOG_BILLING_ERROR = "billingErrorDialog";
    private static final String DIALOG_PIN_ENABLED = "PinEnabledDialog";

    /**
     * Each code names one kind of result that onActivityResult branches on, so the values must
     * differ from each other and from RC_REQUEST.
     */
    private static final int REQUEST_PURCHASE = 1003;
    private static final int REQUEST_ENABLE_PIN = 1004;
    private static final int REQUEST_DISABLE_PIN = 1005;
    private static final int REQUEST_CHANGE_PIN = 1006;
    private static final int REQUEST_PIN_ENABLED = 1007;
    private static final int REQUEST_CHOOSE_FOLDER = 1008;
    private static final int REQUEST_CHOOSE_FILE = 1009;
    private static final int REQUEST_WRITE_STORAGE = 1002;


	/**
	 * Passed to launchPurchaseFlow; results with this code are meant to be consumed by
	 * mHelper.handleActivityResult before the other request-code checks run.
	 */
	private static final int RC_REQUEST = 1001;

	/**
	 * The two arrays are parallel: the spinner shows mCurrencyCodesSymbols, and the chosen
	 * position is mapped back to a code through mCurrencyCodes.
	 */
	private String[] mCurrencyCodes, mCurrencyCodesSymbols;
	private String mSelectedCurrency;

	private static int mDefaultReminderValue;
    /**
     * This is a spinner position, not a duration; it indexes R.array.pin_timeout_array when the
     * timeout is applied.
     */
    private int mPinTimeoutIndex;
    private int[]  mReminderValueArray;

    /**
     * Mirrors whether the lock library has a passcode set; the PIN results in onActivityResult
     * update it so the button states stay in step.
     */
    private boolean mIsAppLockEnabled;

    private DefaultsSingleton mDefaults;
	private IabHelper mHelper;

    private Button mEnablePinButton;
    private Button mDisablePinButton;

	private CheckBox mEnableWidget;
	private Button mProUpgradeButton;
    private Spinner mPinTimeoutSpinner;

    /**
     * Set from the inventory query or a finished purchase and also written into mDefaults, which
     * the PIN and widget handlers read.
     */
    private boolean mIsProVersion;
    /**
     * Becomes true only after a successful inventory query, and a purchase flow is launched only
     * while it is true.
     */
    private boolean mIsIABSetup;

	private static final String SKU_FULL = "full";
    /**
     * Sent with every purchase flow and compared against the payload a returned purchase carries.
     */
    private static final String PURCHASE_PAYLOAD = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";

    /**
     * Loads all saved defaults before onCreateView runs, because the view code uses these fields
     * to set its initial selections.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, and the accept and cancel
        // items that save or discard settings would not appear.
        setHasOptionsMenu(true);

		mDefaults = DefaultsSingleton.getInstance(getActivity());

		// These are the stored reminder values; settings_reminder_array holds the matching labels,
		// so both arrays must share length and order.
		mReminderValueArray = getResources().getIntArray(R.array.calendar_reminder_array);
        mSelectedCurrency = mDefaults.getDefaultCurrency();
		mDefaultReminderValue = mDefaults.getDefaultReminderValue();
        mPinTimeoutIndex = mDefaults.getPinTimeoutIndex();

		mCurrencyCodes = CurrencySingleton.get().getCurrencyCodes();
		mCurrencyCodesSymbols = CurrencySingleton.get().getCurrencyCodesSymbolsName();

        // The lock library is the source of truth for whether a PIN exists, not a saved
        // preference.
        mIsAppLockEnabled = LockManager.getInstance().getAppLock().isPasscodeSet();

		// Only free builds talk to billing; other builds never create mHelper, so its null checks
		// below skip the billing paths.
		if (Constants.type == Constants.Type.FREE) {
			startIABHelper();
            Log.d(TAG, "startIABHelper");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_settings, container, false);

		// Currency
		Spinner spinner = (Spinner) v.findViewById(R.id.currencies_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_item, mCurrencyCodesSymbols);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// Maps the saved currency code to its index in the code array, which is also the row in
		// the symbols adapter.
		int index = Arrays.asList(mCurrencyCodes).indexOf(mSelectedCurrency);
		spinner.setSelection(index);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
				// Only the pending field changes here; the choice is saved in
				// onOptionsItemSelected.
				mSelectedCurrency = mCurrencyCodes[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		//Reminders
		Spinner reminderSpinner = (Spinner) v.findViewById(R.id.settings_reminderSpinner);
		ArrayAdapter<CharSequence> remindAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.settings_reminder_array, android.R.layout.simple_spinner_item);

		remindAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reminderSpinner.setAdapter(remindAdapter);

        // Linear search for the first position whose stored value equals the saved reminder; for
        // the values {0, 15, 60} and a saved 15 the loop stops with position 1.
        int position = 0;

        for (int value : mReminderValueArray) {
            if (value == mDefaultReminderValue) break;
            position++;
        }

		reminderSpinner.setSelection(position);
		reminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
				// The position indexes the value array, not the label array, so the saved value is
				// the number behind the label.
				mDefaultReminderValue = mReminderValueArray[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

        // PIN
        mEnablePinButton = (Button) v.findViewById(R.id.enable_pin_button);
        mEnablePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free builds without the upgrade get the purchase prompt instead; an OK there
                // comes back as REQUEST_PURCHASE.
                if ((Constants.type == Constants.Type.FREE) && !mDefaults.isProVersion()) {
                    android.support.v4.app.DialogFragment newFragment = AlertDialogFragment.newInstance(null, null,
                            R.string.upgrade_message);
                    newFragment.setTargetFragment(SettingsFragment.this, REQUEST_PURCHASE);
                    newFragment.show(getActivity().getSupportFragmentManager(), DIALOG_PURCHASE);

                } else {

                    Intent intent = new Intent(getActivity(), CustomPinActivity.class);

                    // Both modes use REQUEST_ENABLE_PIN, so a successful change also goes through
                    // the enable branch of onActivityResult and shows the backup prompt.
                    if (mIsAppLockEnabled)  {
                        intent.putExtra("type", AppLock.CHANGE_PIN); //Change PIN
                        startActivityForResult(intent, REQUEST_ENABLE_PIN);
                    }
                    else {
                        intent.putExtra("type", AppLock.ENABLE_PINLOCK); //Set New PIN
                        startActivityForResult(intent, REQUEST_ENABLE_PIN);
                    }
                }
            }
        });

        mDisablePinButton = (Button) v.findViewById(R.id.disable_pin_button);
        mDisablePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PIN screen handles confirming the current PIN; only a RESULT_OK marks the
                // lock as disabled here.
                Intent intent = new Intent(getActivity(), CustomPinActivity.class);
                intent.putExtra("type", AppLock.DISABLE_PINLOCK);
                startActivityForResult(intent, REQUEST_DISABLE_PIN);

            }
        });

        mPinTimeoutSpinner = (Spinner) v.findViewById(R.id.pin_timeout_spinner);
        ArrayAdapter<CharSequence> pinTimeoutAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.settings_pin_timeout_array, android.R.layout.simple_spinner_item);

        pinTimeoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPinTimeoutSpinner.setAdapter(pinTimeoutAdapter);
        // The saved index is used directly as the position, so it must be valid for
        // settings_pin_timeout_array.
        mPinTimeoutSpinner.setSelection(mPinTimeoutIndex);

        mPinTimeoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saved only on accept; onActivityResult also reads it when a new PIN is set, so a
                // timeout picked before setting the PIN is applied right away.
                mPinTimeoutIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Sets the initial enabled states from the lock state found in onCreate; a later inventory
        // query may override this in free builds.
        togglePinButtons(mIsAppLockEnabled);


		mEnableWidget = (CheckBox) v.findViewById(R.id.enable_Widget_CheckBox);
		// Non-free builds always have the widget, so the box is shown checked and locked.
		if (Constants.type != Constants.Type.FREE){
			mEnableWidget.setChecked(true);
			mEnableWidget.setEnabled(false);
		}else {
			mEnableWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {

						// Calling setChecked(false) fires this listener again with isChecked
						// false, which falls through and does nothing. Unchecking leaves the
						// widget component as it is.
						if ((Constants.type == Constants.Type.FREE) && !mDefaults.isProVersion()) {
							mEnableWidget.setChecked(false);
							android.support.v4.app.DialogFragment newFragment = AlertDialogFragment.newInstance(null, null,
                                    R.string.upgrade_message);
							newFragment.setTargetFragment(SettingsFragment.this, REQUEST_PURCHASE);
							newFragment.show(getActivity().getSupportFragmentManager(), DIALOG_PURCHASE);

						} else {

							// Turns the widget receiver on at runtime without killing the app
							// process, so the widget becomes available to add.
							Context context = getContext().getApplicationContext();
							PackageManager pm = context.getPackageManager();
							pm.setComponentEnabledSetting(
									new ComponentName(getContext(), DebtManagerWidget.class),
									PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
									PackageManager.DONT_KILL_APP);

						}
					}
				}
			});
		}

		Button rateApp = (Button) v.findViewById(R.id.rate_app_button);
    	rateApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		// The market resource is tried first as a store-app link; if no activity can open
        		// it, the same package name is appended to the web URL instead.
        		String market = getResources().getString(R.string.market);
        		String url = getResources().getString(R.string.google_play_url);
            
        		try {
        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market + getContext().getPackageName())));
                
        		} catch (ActivityNotFoundException anfe) {
        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + getContext().getPackageName())));
        		}
			}
		});
        
    	Button shareApp = (Button) v.findViewById(R.id.share_app_button);
    	shareApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		// The chooser lets the user pick any app that accepts plain text; the share text
        		// is formatted from the store URL and this package's name.
        		try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            getResources().getString(R.string.main_intent_text,
                            getResources().getString(R.string.google_play_url),
                            getContext().getPackageName()));
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.main_intent_subject));
                    sendIntent.setType("text/plain");
                    sendIntent = Intent.createChooser(sendIntent, getString(R.string.main_intent_chooser_title));
                    startActivity(sendIntent);

                } catch (ActivityNotFoundException anfe) {}
			}
		});

        mProUpgradeButton = (Button) v.findViewById(R.id.upgrade_button);
		// Paid builds hide the upgrade button; in free builds the inventory query later disables
		// it once the upgrade is owned.
		if (Constants.type != Constants.Type.FREE) {
            mProUpgradeButton.setVisibility(View.GONE);
		}else{

			mProUpgradeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // The dialog targets this fragment with REQUEST_PURCHASE, so its OK button
                    // leads to the purchase flow in onActivityResult.
                    android.support.v4.app.DialogFragment newFragment = AlertDialogFragment.newInstance(null, null,
                            R.string.settings_dialog_upgrade_message);
					newFragment.setTargetFragment(SettingsFragment.this, REQUEST_PURCHASE);
					newFragment.show(getActivity().getSupportFragmentManager(), DIALOG_PURCHASE);
				}
			});
		}

        Button exportDBButton = (Button) v.findViewById(R.id.export_db_button);
        exportDBButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When permission still has to be asked for, no picker opens on this tap; the user
                // must tap again after granting it.
                if(requestStoragePermission()){
                    Intent i = new Intent(getContext(), FilteredFilePickerActivity.class);

                    // Pick a directory
                    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    // These extras configure the picker library: single selection, new folders
                    // allowed, directory mode, starting at the root of external storage.
                    i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
                    i.putExtra("nononsense.intent.MODE", AbstractFilePickerActivity.MODE_DIR);

                    i.putExtra("nononsense.intent.START_PATH",
                            Environment.getExternalStorageDirectory().getPath());

                    startActivityForResult(i, REQUEST_CHOOSE_FOLDER);
                }
            }
        });

        Button importDBButton = (Button) v.findViewById(R.id.import_db_button);
        importDBButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(requestStoragePermission()){

                    Intent i = new Intent(getContext(), FilteredFilePickerActivity.class);

                    // Pick a file
                    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                    // Import picks one existing file, so folder creation is turned off and file
                    // mode is used.
                    i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                    i.putExtra("nononsense.intent.MODE", AbstractFilePickerActivity.MODE_FILE);

                    i.putExtra("nononsense.intent.START_PATH",
                            Environment.getExternalStorageDirectory().getPath());

                    startActivityForResult(i, REQUEST_CHOOSE_FILE);
                }
            }
        });

        TextView versionNumber = (TextView) v.findViewById(R.id.settings_fragment_version_number);
        String versionCode = getResources().getString(R.string.settings_app_version) + "3.8.28-play-paid (186)";
        versionNumber.setText(versionCode);

		return v;
	}

    /**
     * Returns true only when the storage write permission is already held, or when the platform
     * predates runtime permissions. Otherwise it starts the system request and returns false.
     */
    private boolean requestStoragePermission(){
        boolean permission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        }else{
            permission = true;
        }
        return permission;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Supplies the accept and cancel items handled in onOptionsItemSelected.
		inflater.inflate(R.menu.fragment_settings_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Accept writes every pending field to the defaults and also applies the timeout to the
		// lock. The index selects the millisecond value from pin_timeout_array.
		case R.id.menu_item_accept_settings:

			mDefaults.setDefaultCurrency(mSelectedCurrency);
			mDefaults.setDefaultReminderValue(mDefaultReminderValue);
            mDefaults.setPinTimeoutIndex(mPinTimeoutIndex);
            LockManager.getInstance().getAppLock().setTimeout(
                    getResources().getIntArray(R.array.pin_timeout_array) [mPinTimeoutIndex]);

			// The hosting activity finishes with RESULT_OK so its caller can tell the settings
			// were saved.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();

			break;
		// Cancel saves nothing, so every spinner change made on this screen is discarded.
		case R.id.menu_item_cancel_settings:

			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();

			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Reads the developer payload of a purchase and accepts the purchase only
	 * if it matches the payload sent with the purchase flow.
	 */
    boolean verifyDeveloperPayload(Purchase p) {
        // A null purchase or a null payload gives false, since the constant is the receiver of
        // equals.
        return p != null && PURCHASE_PAYLOAD.equals(p.getDeveloperPayload());
    }

	// IAB

	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener =
            new IabHelper.QueryInventoryFinishedListener() {
		// Runs once the inventory query started in startIABHelper ends, and decides whether
		// upgrade-only features stay enabled.
		@Override
		public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

			Log.d(TAG, "Query inventory finished. Result: " + result);

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				// onDestroy sets mHelper to null, so a callback arriving after the fragment is
				// gone returns without touching views.
				Log.d(TAG, "mHelper is null.");
				return;
			}

			// Is it a failure?
			if (result.isFailure()) {

				// On failure the pro state is left unchanged and mIsIABSetup stays false, so a
				// later purchase request shows the billing error dialog.
				Log.d(TAG, "Failed to query inventory. Result: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Is Pro Version?
            Purchase proPurchase = inventory.getPurchase(SKU_FULL);

            // The upgrade counts only if a purchase for the full SKU exists and carries the
            // expected payload.
            if ((proPurchase != null) && verifyDeveloperPayload(proPurchase)) {
                mIsProVersion = true;
            } else {
                mIsProVersion = false;
            }

            Log.d(TAG, "SetProVersion: " + mIsProVersion);

            // Set Default
            mDefaults.setProVersion(mIsProVersion);
            // After this the view reflects the query: the upgrade button is enabled only when not
            // owned, the widget box is checked only when owned, a free user's PIN configuration is
            // removed, and the PIN buttons are enabled only for an owned upgrade with a PIN set.
            mProUpgradeButton.setEnabled(!mIsProVersion);

            // Restore the widget setting
            mEnableWidget.setChecked(mIsProVersion);

            //Remove PIN if free version
            if (!mIsProVersion) LockManager.getInstance().getAppLock().disableAndRemoveConfiguration();

            // Restore the PIN buttons
            togglePinButtons((mIsProVersion && mIsAppLockEnabled));

            // Set last, after the views have been updated, so the purchase path opens only after a
            // complete successful query.
            mIsIABSetup = true;

			Log.d(TAG, "Initial inventory query finished.");

		}
	};

	/**
	 * Receives the outcome of launchPurchaseFlow; each check returns early, so the pro state
	 * changes only for a successful, matching purchase of the full SKU.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            Log.d(TAG, "Purchase finished: " + result + ", purchase: "
                    + purchase);

            // Have we been disposed of in the meantime?
            if (mHelper == null){
                Log.d( TAG , "Purchasedfinished - mHelper null ");
                return;
            }

            // A failed or cancelled purchase leaves every setting untouched.
            if (result.isFailure()) {
                Log.d(TAG, "Purchasedfinished - Error purchasing: "+ result);
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG,"Purchasedfinished - Error purchasing. Authenticity verification failed.");
                return;
            }

            // Only the full SKU unlocks the upgrade; the payload is compared again before the
            // state changes.
            if (purchase.getSku().equals(SKU_FULL)){

                //Check Developer Payload if it's been manipulated
                if (purchase.getDeveloperPayload().equals(PURCHASE_PAYLOAD)) {

                    // The widget box and PIN buttons are not updated here; the PIN and widget
                    // handlers read mDefaults.isProVersion, which is now true.
                    mIsProVersion = true;
                    mDefaults.setProVersion(true);
                    mProUpgradeButton.setEnabled(false);

                    Log.d(TAG, "Upgraded App Purchased.");
                }
            }
        }
	};

	// We're being destroyed. It's important to dispose of the helper
	// here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The helper exists only in free builds and only when setup was started.
		if (mHelper != null) {

			try {
                Log.d(TAG, "Destroying helper.");
                // disposeWhenFinished lets a running async operation complete before release;
                // nulling the field then makes the billing callbacks return early.
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
            catch (Exception e) {
            }
		}

        // Cleared so that no purchase flow is launched with a disposed helper.
        mIsIABSetup = false;

	}

	/**
	 * Single entry point for every result this fragment asked for: billing, the upgrade dialog,
	 * the PIN screens, the backup prompt and both file pickers.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, " OnActivityResult called");

        // Pass on the activity result to the helper for handling
        if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {

            // Billing results the helper recognizes stop here; all other results fall through to
            // the request-code checks.
            Log.d(TAG, "Handled by mHelper");

        } else {

            // IAB
            if ((requestCode == REQUEST_PURCHASE) && (resultCode == Activity.RESULT_OK)) {
                // A purchase can start only when billing setup and the inventory query both
                // succeeded; otherwise an error dialog is shown instead.
                if ((mHelper != null) && mIsIABSetup) {
                    try {
                        // Only one async billing operation may run at a time; if another is in
                        // progress the exception is caught and no flow starts.
                        mHelper.launchPurchaseFlow(getActivity(), SKU_FULL, RC_REQUEST,
                                mPurchaseFinishedListener, PURCHASE_PAYLOAD);

                    } catch (IabHelper.IabAsyncInProgressException e) {}

                } else {
                    // Shown when the helper is missing or setup did not finish; the dialog has no
                    // target fragment, so it sends no result back.
                    DialogFragment newFragment = MessageDialogFragment.newInstance(R.string.ok, null,
                            R.string.dialog_google_payments_error, null, null);
                    newFragment.show(getActivity().getSupportFragmentManager(), DIALOG_BILLING_ERROR);

                }
            }

            // Set PIN
            if (requestCode == REQUEST_ENABLE_PIN && resultCode == Activity.RESULT_OK) {
                // Both setting and changing a PIN arrive here, because the enable button uses this
                // code for both modes.
                mIsAppLockEnabled = true;
                togglePinButtons(mIsAppLockEnabled);
                LockManager.getInstance().getAppLock().setTimeout(
                        getResources().getIntArray(R.array.pin_timeout_array)[mPinTimeoutIndex]);

                pinBackupDialog();

            }

            // Disable PIN
            if (requestCode == REQUEST_DISABLE_PIN && resultCode == Activity.RESULT_OK) {
                // Only the local flag and buttons change; the PIN screen itself is left to clear
                // the lock.
                Toast.makeText(getActivity(), R.string.pin_toast_disabled, Toast.LENGTH_SHORT).show();
                mIsAppLockEnabled = false;
                togglePinButtons(mIsAppLockEnabled);
            }

            // Change PIN
            if (requestCode == REQUEST_CHANGE_PIN && resultCode == Activity.RESULT_OK) {
                // No launcher in this class uses this code; a change made through the enable
                // button goes through the enable branch above.
                pinBackupDialog();
            }

            //PIN enabled, prompt for backup
            if (requestCode == REQUEST_PIN_ENABLED && resultCode == Activity.RESULT_OK) {
                // Reached when the user confirms the backup prompt from pinBackupDialog; opens a
                // share chooser with a text to keep as a PIN backup.
                String extraSubject;
                String extraText;

                extraText = getString(R.string.settings_intent_text);
                extraSubject = getString(R.string.settings_intent_subject);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
                sendIntent.setType("text/plain");
                sendIntent = Intent.createChooser(sendIntent, getString(R.string.settings_intent_chooser_title));
                startActivity(sendIntent);
            }

            // Export copies the live database file into the chosen folder under a new,
            // time-stamped name.
            if (requestCode == REQUEST_CHOOSE_FOLDER && resultCode == Activity.RESULT_OK)
            {

                // The stamp runs from year down to second, so backups made in separate seconds get
                // separate names and sort by time.
                String timeStamp = new SimpleDateFormat("yy-MM-dd_HH-mm-ss").format(new Date());
                String backupDBFile = "DebtManager_" + timeStamp + ".db";

                // Use the provided utility method to parse the result
                File backupPath = Utils.getFileForUri(data.getData());
                // The database file name comes from DebtBaseHelper, so export and import always
                // target the same file the app opens.
                File currentDB = getActivity().getDatabasePath(DebtBaseHelper.getDBName());

                Log.d(TAG, backupDBFile);

                // Both checks are needed: a folder that cannot be written or a database that was
                // never created would make the copy fail.
                if (backupPath.canWrite() && currentDB.exists()) {

                    Log.d(TAG, "SD can write & current DB exists");

                    // A new file inside the chosen folder; an existing file with the same name
                    // would be overwritten.
                    File backupDB = new File(backupPath, backupDBFile);

                    // Try-with-resources closes both channels even when the copy throws.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {

                        // Copies the whole source, from position 0 for src.size() bytes, into the
                        // new file.
                        dst.transferFrom(src, 0, src.size());
                        toast(R.string.saved);

                    } catch (Exception e) {
                        toast(R.string.failed);
                    }

                } else {

                    toast(R.string.failed);
                }

            }

            // Import replaces the app's database file with the picked file, but only after the
            // user confirms in a warning dialog.
            if (requestCode == REQUEST_CHOOSE_FILE && resultCode == Activity.RESULT_OK)
            {
                // Use the provided utility method to parse the result
                final File newDb;
                // The two files are final so the dialog's click listener can use them after this
                // method has returned.
                newDb = Utils.getFileForUri(data.getData());
                final File currentDb = getActivity().getDatabasePath(DebtBaseHelper.getDBName());

                // Cancelling the dialog, by back press or the negative button, leaves the current
                // database untouched.
                new AlertDialog.Builder(getContext())
                        .setCancelable(true)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.settings_dialog_import_database)
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                try {
                                    // If the picked file no longer exists, nothing is copied and
                                    // the dialog just closes.
                                    if (newDb.exists()) {
                                        Log.d(TAG, "writing to DB");
                                        // Overwrites the current database file in place, byte for
                                        // byte, with the picked file.
                                        try (FileChannel src = new FileInputStream(newDb).getChannel();
                                             FileChannel dst = new FileOutputStream(currentDb).getChannel()) {
                                            dst.transferFrom(src, 0, src.size());
                                        }
                                    }
                                    // Reached only when the copy succeeded or was skipped; on an
                                    // exception the failed toast is shown instead.
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    toast(R.string.failed);
                                }

                            }
                        })
                        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }

	}

    /**
     * With a lock, the disable button and timeout spinner are enabled and the main button offers a
     * change; without one, both are disabled and it offers to set a PIN.
     */
    private void togglePinButtons(boolean lockEnabled) {
        mDisablePinButton.setEnabled(lockEnabled);
        mPinTimeoutSpinner.setEnabled(lockEnabled);
        mEnablePinButton.setText(lockEnabled ? R.string.settings_change_pin_button : R.string.settings_set_pin_button);
    }

    /**
     * Prompts the user to keep a backup of the new PIN; an OK returns as REQUEST_PIN_ENABLED and
     * opens the share chooser.
     */
    private void pinBackupDialog() {
        DialogFragment newFragment = TitledAlertDialogFragment.newInstance(null, null ,
                R.string.settings_dialog_set_pin_message, R.string.settings_dialog_set_pin_title,
                android.R.drawable.ic_dialog_alert);
        newFragment.setTargetFragment(SettingsFragment.this, REQUEST_PIN_ENABLED);
        newFragment.show(getActivity().getSupportFragmentManager(), DIALOG_PIN_ENABLED);
    }

	/**
	 * Billing runs in two async steps: setup, then an inventory query whose result goes to
	 * mQueryFinishedListener.
	 */
	private void startIABHelper(){

        try {
            // The key passed to the helper is read from the saved defaults.
            mHelper = new IabHelper(getActivity(), mDefaults.getEPK());
        } catch (IllegalStateException e){
            Log.d( TAG , "IABhelper setup failed");
        }

		// The setup callback arrives later, so it checks mHelper again in case the fragment was
		// destroyed meanwhile.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
                Log.d( TAG , "Setup finished: " + result);
				// A failed setup stops here, so mIsIABSetup stays false and purchases are refused
				// with the error dialog.
				if (!(result.isSuccess())) {
                    Log.d( TAG , "Problem setting up in-app Billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					Log.d(TAG, "Setup failed - mHelper is null.");
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				List<String> skulist = new ArrayList<>();
				// Only the full SKU is queried, because that is the only product this screen
				// checks or sells.
				skulist.add(SKU_FULL);

				try {
					// The true flag asks for item details as well as owned purchases.
					mHelper.queryInventoryAsync(true, skulist, null,
                            mQueryFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d(TAG, "Error querying inventory. Another async operation in progress.");
				}
			}
		});
	}

	/**
	 * Short message centred on screen, used for the export and import results.
	 */
	private void toast(int message) {
		Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
