/*
 * Edits project-wide settings kept in ProjectSettings and AppPreferences, such as the start
 * screen, orientation, screen dimensions, event display, time interval, scale, certificate, debug,
 * sound, runtime and an optional admin password. onCreate builds the spinners, fills the form
 * through fillForm and then sets whether the password fields are enabled. onClick handles every
 * button. OK requires both password fields to match, writes each widget back through the setters
 * and then calls SettingsHelper.updateSettings. The same handler confirms clearing the project,
 * starts a DownloadTask for a pictures archive and confirms a demo import, and the network actions
 * need a live connection.
 */
package modbus.tesla.scada.settings;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.provider.SettingsHelper;
import modbus.tesla.scada.AppPreferences;
import modbus.tesla.scada.ProjectSettings;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;
import modbus.tesla.util.UiEffects;

public class Settings extends ActionBarActivity implements View.OnClickListener {

    private static final String TAG = "TeslaModbusSCADA";

    EditText adminPasswordField;
    EditText confirmPasswordField;
    CheckBox authorizationCheck;
    CheckBox soundOffCheck;
    CheckBox runtimeCheck;
    CheckBox debugCheck;

    Button clearProjectButton;

    /**
     * Kept in a field so the activity still holds the running download after onClick returns.
     */
    DownloadTask downloadTask;

    Spinner startScreenSpinner;
    Spinner orientationSpinner;
    Spinner designDimSpinner;
    Spinner displayDimSpinner;
    Spinner showEventsSpinner;

    EditText certificateField;
    EditText timeIntervalField;
    EditText offScreenField;

    Button okButton;
    Button cancelButton;

    Button downloadButton;
    Button downloadDemoButton;

    /**
     * Spinners are restored from stored positions, so each array resource must keep its item
     * order.
     */
    final void fillForm() {
        Log.v(TAG, "SettingsFillForm");

        // The start screen is a position in the list of screen names that onCreate loads, so it
        // depends on that list's order.
        startScreenSpinner.setSelection(ProjectSettings.getStartScreen());
        orientationSpinner.setSelection(ProjectSettings.getOrientation());
        designDimSpinner.setSelection(ProjectSettings.getPortraitSizeIndex());
        displayDimSpinner.setSelection(ProjectSettings.getLandscapeSizeIndex());
        showEventsSpinner.setSelection(AppPreferences.getShowEvents());
        timeIntervalField.setText(Integer.toString(ProjectSettings
                .getTimeInterval()));
        offScreenField.setText(Integer.toString(ProjectSettings
                .getScalePercent()));
        certificateField.setText(ProjectSettings.getCertificate());

        // The stored password fills both fields, so an unchanged form passes the match check on
        // OK.
        adminPasswordField.setText(ProjectSettings.getAdminPass());
        confirmPasswordField.setText(ProjectSettings.getAdminPass());

        // A stored value above 0 checks the box. fillForm never unchecks it.
        if (ProjectSettings.getDebug() > 0)
            debugCheck.setChecked(true);

        if (ProjectSettings.getReserved1() > 0)
            authorizationCheck.setChecked(true);

        soundOffCheck.setChecked(AppPreferences.isSoundOff());
        runtimeCheck.setChecked(AppPreferences.isRuntime());
    }

    /**
     * Disabling the fields does not clear their text, and OK saves the admin password whatever the
     * checkbox state.
     */
    private void updateAuthFields() {
        if (!authorizationCheck.isChecked()) {
            adminPasswordField.setEnabled(false);
            adminPasswordField
                    .setBackgroundResource(android.R.drawable.editbox_dropdown_dark_frame);
            confirmPasswordField.setEnabled(false);
            confirmPasswordField
                    .setBackgroundResource(android.R.drawable.editbox_dropdown_dark_frame);
        } else {
            confirmPasswordField.setEnabled(true);
            confirmPasswordField
                    .setBackgroundResource(android.R.drawable.editbox_background);
            adminPasswordField.setEnabled(true);
            adminPasswordField
                    .setBackgroundResource(android.R.drawable.editbox_background);
        }
    }

    @Override
    public void onClick(View v) {
        UiEffects.playButtonPress();

        // Each branch compares the clicked view with a layout view by identity, so only the branch
        // for that view acts.
        if (v == findViewById(R.id.authorization))
            updateAuthFields();

        // With no braces, this if governs the whole if-else below. Mismatched passwords show a
        // toast and keep the activity open with nothing saved.
        if (v == findViewById(R.id.view_ok))
            if ((adminPasswordField.getText().toString()).equals(confirmPasswordField
                    .getText().toString())) {
                Log.v(TAG, "SettingsFillResult");
                ProjectSettings
                        .setStartScreen(startScreenSpinner
                                .getSelectedItemPosition());
                ProjectSettings
                        .setOrientation((int) orientationSpinner
                                .getSelectedItemPosition());
                ProjectSettings.setPortraitSize((int) designDimSpinner
                        .getSelectedItemPosition());
                ProjectSettings.setLandscapeSize((int) displayDimSpinner
                        .getSelectedItemPosition());
                AppPreferences.setShowEvents((int) showEventsSpinner
                        .getSelectedItemPosition());
                ProjectSettings.setCertificate(certificateField.getText()
                        .toString());
                // Text that is not a number stores a scale of 1.
                try {
                    ProjectSettings.setScalePercent(Integer
                            .parseInt(offScreenField.getText().toString()));
                } catch (NumberFormatException ex) {
                    Log.e(TAG, "Settings" + ex.getMessage());
                    ProjectSettings.setScalePercent(1);
                }
                try {
                    // When setTimeInterval returns false, a warning is shown. Text that is not a
                    // number also shows the warning and stores 1000 instead.
                    if (!ProjectSettings.setTimeInterval(Integer
                            .parseInt(timeIntervalField.getText().toString())))
                        Toast.makeText(this,
                                getString(R.string.timeinterval_warning),
                                Toast.LENGTH_LONG).show();
                } catch (NumberFormatException ex) {
                    Log.e(TAG, "Settings" + ex.getMessage());
                    Toast.makeText(this,
                            getString(R.string.timeinterval_warning),
                            Toast.LENGTH_LONG).show();
                    ProjectSettings.setTimeInterval(1000);
                }
                // Checkboxes are stored as 1 or 0, which fillForm tests with > 0.
                ProjectSettings.setDebug(debugCheck.isChecked() ? 1 : 0);
                ProjectSettings
                        .setReserved1(authorizationCheck.isChecked() ? 1 : 0);
                ProjectSettings.setAdminPass(adminPasswordField.getText()
                        .toString());
                AppPreferences.setSoundOff(soundOffCheck.isChecked());
                AppPreferences.setRuntime(runtimeCheck.isChecked());

                // Called after every setter, so it sees all the new values before the activity
                // closes.
                SettingsHelper.updateSettings(this);
                finish();
            } else {
                Toast.makeText(
                        this,
                        getString(R.string.password_confirmation_error_toast_message),
                        Toast.LENGTH_LONG).show();
            }
        if (v == findViewById(R.id.view_cancel))
            finish();

        // Clearing happens only if the user confirms in the dialog, whose OK button gets a
        // ClearDataListener bound to this activity.
        if (v == findViewById(R.id.clearproject)) {
            Log.v(TAG, "SettingsClearProject");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.clear_title);
            builder.setMessage(R.string.clear_message);

            builder.setPositiveButton(R.string.okbtn, new ClearDataListener(
                    this));

            builder.setNegativeButton(R.string.cancelbtn,
                    new CancelPromptListener(this));
            builder.show();
        }

        if (v == findViewById(R.id.download)) {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo() returns null when no network is active, so null is checked
            // before isConnectedOrConnecting().
            if ((connMgr.getActiveNetworkInfo() != null)
                    && connMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
                // keep the current orientation while downloading
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                else
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                // The archive is written to picturesZipPath. Its URL comes from the system
                // property scada.pictures.url, with a built-in default when the property is unset.
                // attach(this) is called before execute.
                downloadTask = new DownloadTask(StoragePaths.picturesZipPath);
                downloadTask.attach(this);
                downloadTask
                        .execute(new String[] {System.getProperty("scada.pictures.url", "https://scada-downloads.example/downloads/pictures.zip")});
            } else {
                Toast.makeText(
                        this,
                        getString(R.string.internet_not_access_toast_message),
                        Toast.LENGTH_LONG).show();
            }
        }
        // Uses the same connection check as the download, and the import starts only from the
        // dialog's OK.
        if (v == findViewById(R.id.download_demo)) {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if ((connMgr.getActiveNetworkInfo() != null)
                    && connMgr.getActiveNetworkInfo().isConnectedOrConnecting()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.import_warning_title);
                builder.setMessage(R.string.import_warning_message);

                builder.setPositiveButton(R.string.okbtn,
                        new DemoProjectListener(this));

                builder.setNegativeButton(R.string.cancelbtn,
                        new CancelDialogListener(this));
                builder.show();
            } else {
                Toast.makeText(
                        this,
                        getString(R.string.internet_not_access_toast_message),
                        Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "SettingsonCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_settings);
        getSupportActionBar().setTitle(R.string.project_settings_title);

        startScreenSpinner = (Spinner) findViewById(R.id.spinner_startscreen);
        ArrayAdapter<String> startScreenSpinnerAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item);
        startScreenSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startScreenSpinner.setAdapter(startScreenSpinnerAdapter);
        // Names are added in cursor order, which fixes the positions stored as the start screen.
        // An empty cursor leaves the list empty, because isAfterLast() is true at once.
        Cursor screenCursor = ScreenHelper.getAllGeneral(this);
        screenCursor.moveToFirst();
        while (!screenCursor.isAfterLast()) {
            startScreenSpinnerAdapter.add(screenCursor.getString(screenCursor
                    .getColumnIndex("name")));
            screenCursor.moveToNext();
        }
        screenCursor.close();

        orientationSpinner = (Spinner) findViewById(R.id.spinner_orientation);
        ArrayAdapter<CharSequence> orientationSpinnerAdapter = ArrayAdapter
                .createFromResource(this, R.array.PageOrientation,
                        android.R.layout.simple_spinner_item);
        orientationSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orientationSpinner.setAdapter(orientationSpinnerAdapter);

        // Both dimension spinners share the ScreenDimension list. This one maps to the portrait
        // size index and the next to the landscape index.
        designDimSpinner = (Spinner) findViewById(R.id.spinner_designdim);
        ArrayAdapter<CharSequence> designDimSpinnerAdapter = ArrayAdapter
                .createFromResource(this, R.array.ScreenDimension,
                        android.R.layout.simple_spinner_item);
        designDimSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        designDimSpinner.setAdapter(designDimSpinnerAdapter);

        displayDimSpinner = (Spinner) findViewById(R.id.spinner_displaydim);
        ArrayAdapter<CharSequence> displayDimSpinnerAdapter = ArrayAdapter
                .createFromResource(this, R.array.ScreenDimension,
                        android.R.layout.simple_spinner_item);
        displayDimSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        displayDimSpinner.setAdapter(displayDimSpinnerAdapter);

        showEventsSpinner = (Spinner) findViewById(R.id.spinner_showevents);
        ArrayAdapter<CharSequence> showEventsSpinnerAdapter = ArrayAdapter
                .createFromResource(this, R.array.ShowEventsTypes,
                        android.R.layout.simple_spinner_item);
        showEventsSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        showEventsSpinner.setAdapter(showEventsSpinnerAdapter);

        certificateField = (EditText) findViewById(R.id.certificate);
        timeIntervalField = (EditText) findViewById(R.id.timeinterval);
        offScreenField = (EditText) findViewById(R.id.offscreen);
        debugCheck = (CheckBox) findViewById(R.id.debug);
        okButton = (Button) findViewById(R.id.view_ok);
        cancelButton = (Button) findViewById(R.id.view_cancel);
        downloadButton = (Button) findViewById(R.id.download);
        clearProjectButton = (Button) findViewById(R.id.clearproject);
        downloadDemoButton = (Button) findViewById(R.id.download_demo);

        adminPasswordField = (EditText) findViewById(R.id.adminpassword);
        confirmPasswordField = (EditText) findViewById(R.id.confirmadminpassword);
        authorizationCheck = (CheckBox) findViewById(R.id.authorization);
        soundOffCheck = (CheckBox) findViewById(R.id.soundoff);
        runtimeCheck = (CheckBox) findViewById(R.id.runtime);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        downloadDemoButton.setOnClickListener(this);
        clearProjectButton.setOnClickListener(this);
        authorizationCheck.setOnClickListener(this);
        // fillForm runs first, so updateAuthFields sees the loaded authorization state.
        fillForm();
        updateAuthFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        // Clearing first keeps items from being added twice when the menu is rebuilt.
        menu.clear();
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.layout.settings_menu, menu);
        // Deactivation is enabled only with a valid key. Otherwise the item keeps the state the
        // menu layout gives it.
        if (AppPreferences.isKeyValid()) {
            menu.findItem(R.id.menu_deactivate).setEnabled(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_deactivate:
            Log.v(TAG, "SettingsDeactivate");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.deactivate_string);
            builder.setMessage(R.string.deactivate_message);

            builder.setPositiveButton(R.string.okbtn,
                    new DeactivationCodeListener(this));

            builder.setNegativeButton(R.string.cancelbtn, new CancelListener(
                    this));
            builder.show();
            break;
        }
        // Returns true for every item, marking it handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns to sensor-driven orientation on each resume, replacing any orientation lock set
        // for a download.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
