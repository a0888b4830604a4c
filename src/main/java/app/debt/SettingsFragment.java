/*
 * Shows the settings screen. It copies the currency, reminder and PIN-timeout values from
 * AppSettings into fields that the spinner and button listeners change. Those fields are written
 * to the settings object and shared preferences only when the accept menu item is chosen; cancel
 * discards them. The fragment also starts PIN setup, database export and import, sharing and the
 * upgrade screen, each with a request code handled in onActivityResult. Storage actions first
 * check the runtime permission. If the permission must be requested, the picker is launched later
 * from onRequestPermissionsResult. Static accessors give the listener classes access to the
 * fragment's fields and methods.
 */
package app.debt;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.data.DebtOpenHelper;
import app.dialog.MessageDialogFragment;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.nononsenseapps.filepicker.Utils;
import com.torrinor.pdm.FilteredFilePickerActivity;
import com.torrinor.pdm.paid.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SettingsFragment extends Fragment {
    public AppSettings settings;
    public String[] currencyCodes;
    public String[] currencyNames;
    /**
     * Minute values that match the reminder spinner entries by index.
     */
    public int[] reminderValues;
	/**
	 * Static, so every instance shares it. onCreate sets it from the saved settings.
	 */
	public static int reminderMinutes;
    public boolean pinEnabled;
    /**
     * Spinner position that also indexes pin_timeout_array, so the label array and the minutes
     * array must list entries in the same order.
     */
    public int pinTimeoutIndex;
    public Button enablePinButton;
    public Button disablePinButton;
    public Spinner pinTimeoutSpinner;
	/**
	 * Pending currency code, saved only when settings are accepted.
	 */
	public String currency;

	/**
	 * The request codes must stay distinct because onActivityResult and onRequestPermissionsResult
	 * pick their branch by this number alone.
	 */
	private static final int PIN_GET_CREATE = 1004;
	private static final int VERIFY_GET_REMOVE = 1005;
	private static final int VERIFY_GET_CHANGE = 1006;

	private static final int IMPORT_DB = 1009;
	private static final int EXPORT_DB = 1008;
	
	private static final int UPGRADE = 1003;
    private static final int RESTART_APP_DIALOG = 1010;

    private static final int SHARE_APP = 1007;
	
	private static final int READ_DATABASE_PERMISSIONS = 1001;
	private static final int WRITE_DATABASE_PERMISSIONS = 1002;
	public Button upgradeButton;

    @Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment survives configuration changes, so pending edits held in these
		// fields are kept across a rotation.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		settings = AppSettings.getInstance(getActivity());
        reminderValues = getResources().getIntArray(R.array.calendar_reminder_array);
		// The working copies keep edits away from AppSettings until the accept menu item writes
		// them back.
		currency = settings.currency;
		reminderMinutes = settings.reminderMinutes;
		pinTimeoutIndex = settings.pinTimeoutIndex;

		currencyCodes = CurrencyCatalog.getInstance().currencyCodes;
		currencyNames = CurrencyCatalog.getInstance().displayNames;

		// PIN state comes from whether LockManager has a passcode, not from saved preferences.
		pinEnabled = LockManager.getInstance().getAppLock().isPasscodeSet();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, parent, false);
		
		Spinner spinner = (Spinner)view.findViewById(R.id.currencies_spinner);
		ArrayAdapter<CharSequence> adapterCurrencies = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, currencyNames);
		adapterCurrencies.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapterCurrencies);
		List<String> list = Arrays.asList(currencyCodes);
		// The name and code arrays are matched by position. For example, with codes {"EUR","USD"}
		// and currency "USD", indexOf gives 1 and the second name is selected.
		int selected = list.indexOf(currency);
		spinner.setSelection(selected);
		spinner.setOnItemSelectedListener(new CurrencySpinnerListener(this));

		// populate reminderSpinner
		Spinner reminderSpinner = (Spinner) view.findViewById(R.id.settings_reminderSpinner);
		ArrayAdapter<CharSequence> reminderSpAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.settings_reminder_array,
				android.R.layout.simple_spinner_item);
		reminderSpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		reminderSpinner.setAdapter(reminderSpAdapter);
		// Select notification time interval option in view
		for (selected = 0; selected < reminderValues.length; selected++) {
			if (reminderValues[selected] == reminderMinutes) {
				break;
			}
		}
		reminderSpinner.setSelection(selected);
		reminderSpinner.setOnItemSelectedListener(new ReminderSpinnerListener(this));

		enablePinButton = (Button) view.findViewById(R.id.enable_pin_button);
		enablePinButton.setOnClickListener(new PinToggleClickListener(this));

		disablePinButton = (Button) view.findViewById(R.id.disable_pin_button);
		disablePinButton.setOnClickListener(new DisablePinClickListener(this));

		pinTimeoutSpinner = (Spinner) view.findViewById(R.id.pin_timeout_spinner);
		ArrayAdapter<CharSequence> pinTimeoutAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.settings_pin_timeout_array,
				android.R.layout.simple_spinner_item);
		pinTimeoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pinTimeoutSpinner.setAdapter(pinTimeoutAdapter);
		// The saved index is used directly as the spinner position.
		pinTimeoutSpinner.setSelection(pinTimeoutIndex);
		pinTimeoutSpinner.setOnItemSelectedListener(new PinTimeoutSpinnerListener(this));

		// This must run after the pin buttons and spinner are looked up, because updatePinButtons
		// uses those views.
		updatePinButtons(pinEnabled);
		
		Button rateAppButton = (Button) view.findViewById(R.id.rate_app_button);
		// The rate button is hidden for three store types. Other stores get the URL-opening
		// listener.
		if(AppEdition.STORE == AppEdition.StoreType.INDUS
                || AppEdition.STORE == AppEdition.StoreType.AMAZON
                || AppEdition.STORE == AppEdition.StoreType.HUAWEI) {
			rateAppButton.setVisibility(View.GONE);
		} else {
			rateAppButton.setOnClickListener(new OpenUrlClickListener(this));
		}
		
		Button shareAppButton = (Button) view.findViewById(R.id.share_app_button);
		shareAppButton.setOnClickListener(new ShareClickListener(this));
		
		upgradeButton = (Button) view.findViewById(R.id.upgrade_button);
		// The paid license needs no upgrade, so the button is removed from the layout.
		if(AppEdition.LICENSE == AppEdition.LicenseType.PAID) {
			upgradeButton.setVisibility(View.GONE);
		} else {
			upgradeButton.setOnClickListener(new TriggerClickListener(this));
			// The upgrade button stays visible but is disabled once adsEnabled is true.
			upgradeButton.setEnabled(!settings.adsEnabled);
		}
		
		Button exportDB = (Button) view.findViewById(R.id.export_db_button);
		exportDB.setOnClickListener(new ExportDatabaseClickListener(this));
		
		Button importDB = (Button) view.findViewById(R.id.import_db_button);
		importDB.setOnClickListener(new ImportDatabaseClickListener(this));

		TextView installedVersion = (TextView) view.findViewById(R.id.settings_fragment_version_number);
		installedVersion.setText(getResources().getString(R.string.settings_app_version) + "3.9.40-play-paid (226)");

		return view;		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_settings_menu, menu);		

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
			case R.id.menu_item_accept_settings:
				// Accept settings
				// Currency
				settings.currency = currency;
				// Each setting updates the in-memory settings object and then stores it under its
				// key ("currency", "reminder", "pin"). apply writes the preference asynchronously.
				SharedPreferences.Editor currencyEditor = settings.preferences.edit();
				currencyEditor.putString("currency", currency);
				currencyEditor.apply();
				// Reminder
				settings.reminderMinutes = reminderMinutes;
				SharedPreferences.Editor reminderEditor = settings.preferences.edit();
				reminderEditor.putInt("reminder", reminderMinutes);
				reminderEditor.apply();
				// PIN timeout
				settings.pinTimeoutIndex = pinTimeoutIndex;
				SharedPreferences.Editor pinEditor = settings.preferences.edit();
				pinEditor.putInt("pin", pinTimeoutIndex);
				pinEditor.apply();
				// The saved index selects the minute value. For example, index 2 gives the third
				// entry of pin_timeout_array, which becomes the lock timeout.
				int minutes = getResources().getIntArray(R.array.pin_timeout_array)[pinTimeoutIndex];
				LockManager.getInstance().getAppLock().setTimeout(minutes);
				
				// Send the result back
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				return true;
			// Nothing has been written yet, so finishing here drops every pending edit.
			case R.id.menu_item_cancel_settings:
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
				return true;
			default:
				return false;
		}	
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
			case READ_DATABASE_PERMISSIONS: {
				// Only a single granted result resumes the picker launch. A denial returns without
				// any message.
				if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchImportPicker();
				}
			} break;
			case WRITE_DATABASE_PERMISSIONS: {
				if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchExportPicker();
				}				
			} break;
		}
	}
	
	/**
	 * Handles results from started activities and from dialogs targeting this fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
			// After a successful upgrade, the button is disabled and a restart dialog is shown
			// with this fragment as its target.
			case UPGRADE: {
				if (resultCode == Activity.RESULT_OK) {
					upgradeButton.setEnabled(false);
                    MessageDialogFragment fragment = MessageDialogFragment.newInstance(R.string.ok, null,
                            R.string.dialog_restart_app, null, null);
                    fragment.setTargetFragment(this, RESTART_APP_DIALOG);
                    fragment.show(getFragmentManager(), "RestartAppDialog");
				}
			} break;
			// After a passcode is created, the buttons are updated and the currently selected
			// timeout is applied to the lock straight away.
			case PIN_GET_CREATE: {
				if (resultCode == Activity.RESULT_OK) {
					pinEnabled = true;
					updatePinButtons(true);
					LockManager.getInstance().getAppLock().setTimeout(getResources().getIntArray(R.array.pin_timeout_array)[pinTimeoutIndex]);
					showPinEnabledDialog();
				}
			} break;
			// After the passcode is verified for removal, the fragment's PIN state is turned off
			// and the buttons are updated to match.
			case VERIFY_GET_REMOVE: {
				if (resultCode == Activity.RESULT_OK) {
					Toast.makeText(getActivity(), R.string.pin_toast_disabled, Toast.LENGTH_SHORT).show();
					pinEnabled = false;
					updatePinButtons(false);
				}
			} break;
			case VERIFY_GET_CHANGE: {
				if (resultCode == Activity.RESULT_OK) {
					showPinEnabledDialog();
				}
			} break;
			// Builds a plain-text send intent with a subject and shows it through a chooser.
			case SHARE_APP: {
				if (resultCode == Activity.RESULT_OK) { // the user clicked OK
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_intent_text));
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_intent_subject));
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, getString(R.string.settings_intent_chooser_title)));
				}
			} break;

			case EXPORT_DB:
				if (resultCode == Activity.RESULT_OK) {
					// For example, with database version 5 the name becomes "DebtDB-v5--" followed
					// by the yy-MM-dd_HH-mm-ss timestamp and ".db".
					SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd_HH-mm-ss");
					String currentDateTimeString = sdf.format(new Date());
					int dbVersion = DebtOpenHelper.getVersion();
					String fileName = "DebtDB-v" + dbVersion + "--" + currentDateTimeString + ".db";

					// Setup the existing database and the new database path
					File actualFile = getActivity().getDatabasePath(DebtOpenHelper.getDatabaseFileName());
					// The picker returns a URI, which Utils maps back to a File for the chosen
					// directory.
					File exportDir = Utils.getFileForUri(intent.getData());
					// The copy runs only when the chosen directory is writable and the database
					// file exists. Otherwise, or when the copy fails, the failure toast is shown.
					if (exportDir.canWrite() && actualFile.exists()) {
						File exportedFile = new File(exportDir, fileName);
						int message = R.string.saved;
						// The try-with-resources block closes both channels. transferFrom copies
						// src.size() bytes into the new file starting at position 0.
						try (FileChannel src = new FileInputStream(actualFile).getChannel();
							 FileChannel dst = new FileOutputStream(exportedFile).getChannel()) {
							dst.transferFrom(src, 0, src.size());
						} catch (Exception e) {
							message = R.string.failed;
						}
						Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Toast toast = Toast.makeText(getActivity(), R.string.failed, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			break;

			case IMPORT_DB:
				// Import asks for confirmation first. The OK button hands the picked file and the
				// database path to CopyDatabaseListener, and cancel goes to DismissDialogListener.
				if (resultCode == Activity.RESULT_OK) {
					File source = Utils.getFileForUri(intent.getData());
					File desiredPath = getActivity().getDatabasePath(DebtOpenHelper.getDatabaseFileName());
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setCancelable(true);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(R.string.warning);
					builder.setMessage(R.string.settings_dialog_import_database);
					builder.setPositiveButton(R.string.ok, new CopyDatabaseListener(this, source, desiredPath));
					builder.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
					builder.create().show();
				}
			break;
		}
	}

	/**
	 * Shows a yes/no alert dialog with this fragment set as its target.
	 */
	public final void showPinEnabledDialog() {
		MessageDialogFragment fragment = MessageDialogFragment.newInstance(R.string.yes, R.string.no,
				R.string.settings_dialog_set_pin_message, R.string.settings_dialog_set_pin_title, android.R.drawable.ic_dialog_alert);
		fragment.setTargetFragment(this, SHARE_APP);
		fragment.show(getFragmentManager(), "PinEnabledDialog");		
	}	
	
	/**
	 * The disable button and the timeout spinner are enabled only while a PIN is set. The enable
	 * button's label switches between set and change. This needs the views from onCreateView.
	 */
	public final void updatePinButtons(boolean pinEnabled) {
		disablePinButton.setEnabled(pinEnabled);
		pinTimeoutSpinner.setEnabled(pinEnabled);
		enablePinButton.setText(pinEnabled ? R.string.settings_change_pin_button : R.string.settings_set_pin_button);
	}

	/**
	 * Below API 23 this always returns true. Otherwise, when the permission is missing, it
	 * requests READ_EXTERNAL_STORAGE and returns false, leaving the import picker to
	 * onRequestPermissionsResult.
	 */
	public final boolean checkReadStoragePermission() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_DATABASE_PERMISSIONS);
			return false;
		}
		return true;
	}

	/**
	 * Returns true when writing is allowed. Otherwise it requests WRITE_EXTERNAL_STORAGE and
	 * returns false, leaving the export picker to onRequestPermissionsResult.
	 */
	public final boolean checkWriteStoragePermission() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_DATABASE_PERMISSIONS);
			return false;
		}
		return true;		
	}
	
	/**
	 * The result arrives in the UPGRADE branch of onActivityResult.
	 */
	public final void launchUpgrade() {
		Intent intent = new Intent(getActivity(), UpgradeActivity.class);
		startActivityForResult(intent, UPGRADE);
	}
	
	/**
	 * Opens a single-selection directory picker that can create folders and starts at the external
	 * storage root. The chosen directory arrives under EXPORT_DB.
	 */
	public final void launchExportPicker() {
		Intent i = new Intent(getActivity(), FilteredFilePickerActivity.class);
		i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
		i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
		// Pick a directory
		i.putExtra("nononsense.intent.MODE", 1);
		i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
		startActivityForResult(i, EXPORT_DB);
	}
	
	/**
	 * Opens a single-file picker that cannot create folders and starts at the external storage
	 * root. The chosen file arrives under IMPORT_DB.
	 */
	public final void launchImportPicker() {
		Intent i = new Intent(getActivity(), FilteredFilePickerActivity.class);
		i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
		i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
		// Pick a file
		i.putExtra("nononsense.intent.MODE", 0);
		i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
		startActivityForResult(i, IMPORT_DB);
	}

	// Static accessors for the top-level listeners.
	public static boolean checkWriteStorageFor(SettingsFragment fragment) {
		return fragment.checkWriteStoragePermission();
	}

	public static void launchExportPickerFor(SettingsFragment fragment) {
		fragment.launchExportPicker();
	}

	public static boolean checkReadStorageFor(SettingsFragment fragment) {
		return fragment.checkReadStoragePermission();
	}

	public static void launchImportPickerFor(SettingsFragment fragment) {
		fragment.launchImportPicker();
	}

	public static void setCurrency(SettingsFragment fragment, String currency) {
		fragment.currency = currency;
	}

	public static String[] getCurrencyCodes(SettingsFragment fragment) {
		return fragment.currencyCodes;
	}

	public static int[] getReminderValues(SettingsFragment fragment) {
		return fragment.reminderValues;
	}

	public static void setPinTimeoutIndex(SettingsFragment fragment, int pinTimeoutIndex) {
		fragment.pinTimeoutIndex = pinTimeoutIndex;
	}

	public static AppSettings getSettings(SettingsFragment fragment) {
		return fragment.settings;
	}

	public static boolean isPinEnabled(SettingsFragment fragment) {
		return fragment.pinEnabled;
	}

	/**
	 * Starts the upgrade activity through launchUpgrade.
	 */
	public static void runRestoreActivity(SettingsFragment fragment) {
		fragment.launchUpgrade();
	}

}
