/*
 * Serves as the base Activity for script object settings. onCreate builds an empty DeviceConfig,
 * then calls setLayout, initViews and fillForm, which are hooks that subclasses override and chain
 * to super. OK runs fillObject and saveForm and then closes; Cancel closes without saving. The
 * fields settings and existing are package-private and shared with subclasses, which read the
 * object id from settings after their super calls.
 */
package modbus.tesla.scada.settings.scripts;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import modbus.tesla.provider.DeviceConfig;
import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.scada.R;
import modbus.tesla.util.UiEffects;

public class ScriptSettings extends Activity implements View.OnClickListener {
    private final String logTag = "ScriptSettings:";
    /**
     * Filled from the launching intent; its id stays 0 until the object is stored.
     */
    DeviceConfig settings;
    /**
     * True when the intent gave a non-zero id and the row was loaded. Subclasses use it to choose
     * between update and insert for their tag rows.
     */
    boolean existing;
    Button okButton;
    Button cancelButton;
    TextView titleView;


    /**
     * Empty hook; subclasses call setContentView here, before initViews looks up the views.
     */
    protected void setLayout() {

    }

    protected void initViews() {
        Log.v("TeslaModbusSCADA", logTag + "Init");
        okButton = (Button) findViewById(R.id.view_ok);
        cancelButton = (Button) findViewById(R.id.view_cancel);
        titleView = (TextView) findViewById(R.id.script_title);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    protected void fillForm() {
        Log.v("TeslaModbusSCADA", logTag + "FillForm");
        Bundle bundle = getIntent().getExtras();
        // Without extras, the config keeps its defaults, existing stays false, and no title or
        // message is shown.
        if (bundle != null) {
            // The extras are copied as follows: left into mode, top into policy, screenid into
            // server id, and typeid into timeout. The timeout then serves as the script type
            // below.
            settings.setId(bundle.getLong("id"));
            settings.setMode(bundle.getInt("left"));
            settings.setPolicy(bundle.getInt("top"));
            settings.setServerId(bundle.getLong("screenid"));
            settings.setTimeout((long) bundle.getInt("typeid"));
            // Id 0 means a new object; otherwise the stored row is loaded into settings.
            if (settings.getId() == 0) {
                existing = false;
            } else {
                ObjectHelper.loadObjectRow(this, settings);
                existing = true;
            }
            // The type code picks one pair of title and message resources. The checks are
            // independent, but each compares a distinct value, so at most one matches. For a code
            // not listed, the title view keeps its layout text and the toast shows empty text.
            long settingType = settings.getTimeout();
            String title = "";
            if (settingType == 10001) {
                titleView.setText(R.string.equal_settings_title);
                title = getString(R.string.equal_settings_message);
            }
            if (settingType == 10002) {
                titleView.setText(R.string.not_settings_title);
                title = getString(R.string.not_settings_message);
            }
            if (settingType == 10003) {
                titleView.setText(R.string.addition_settings_title);
                title = getString(R.string.addition_settings_message);
            }
            if (settingType == 10004) {
                titleView.setText(R.string.subtraction_settings_title);
                title = getString(R.string.subtraction_settings_message);
            }
            if (settingType == 10005) {
                titleView.setText(R.string.multiplication_settings_title);
                title = getString(R.string.multiplication_settings_message);
            }
            if (settingType == 10006) {
                titleView.setText(R.string.division_settings_title);
                title = getString(R.string.division_settings_message);
            }
            if (settingType == 10017) {
                titleView.setText(R.string.modulo_settings_title);
                title = getString(R.string.modulo_settings_message);
            }
            if (settingType == 10007) {
                titleView.setText(R.string.and_settings_title);
                title = getString(R.string.and_settings_message);
            }
            if (settingType == 10008) {
                titleView.setText(R.string.or_settings_title);
                title = getString(R.string.or_settings_message);
            }
            if (settingType == 10009) {
                titleView.setText(R.string.xor_settings_title);
                title = getString(R.string.xor_settings_message);
            }
            if (settingType == 10016) {
                titleView.setText(R.string.mvm_settings_title);
                title = getString(R.string.mvm_settings_message);
            }
            if (settingType == 10010) {
                titleView.setText(R.string.compareequal_settings_title);
                title = getString(R.string.compareequal_settings_message);
            }
            if (settingType == 10011) {
                titleView.setText(R.string.notequal_settings_title);
                title = getString(R.string.notequal_settings_message);
            }
            if (settingType == 10012) {
                titleView.setText(R.string.less_settings_title);
                title = getString(R.string.less_settings_message);
            }
            if (settingType == 10013) {
                titleView.setText(R.string.greater_settings_title);
                title = getString(R.string.greater_settings_message);
            }
            if (settingType == 10014) {
                titleView.setText(R.string.selen_settings_title);
                title = getString(R.string.selen_settings_message);
            }
            if (settingType == 10015) {
                titleView.setText(R.string.selneg_settings_title);
                title = getString(R.string.selneg_settings_message);
            }
            if (settingType == 10018) {
                titleView.setText(R.string.switch_on_schedule_title);
                title = getString(R.string.switch_on_schedule_message);
            }
            Toast message = Toast.makeText(this, title, Toast.LENGTH_LONG);
            message.show();
        }
    }

    protected void saveForm() {
        Log.v("TeslaModbusSCADA", logTag + "FillResult");
        // A new object takes its id from the second path segment of the URI returned by the
        // insert, so a path of /x/42 gives 42. Subclasses read that id right after calling this
        // method.
        if (existing) {
            Log.v("TeslaModbusSCADA", logTag + "update " + settings.getId());
            ObjectHelper.updateObjectRow(this, settings);
        } else {
            Log.v("TeslaModbusSCADA", logTag + "insert");
            Uri uri = ObjectHelper.insertObject(this, settings);
            settings.setId(Long.parseLong(uri.getPathSegments().get(1)));
        }
    }

    /**
     * Empty hook that runs before saveForm when OK is pressed.
     */
    protected void fillObject() {
        Log.v("TeslaModbusSCADA", logTag + "FillObject");

    }

    /**
     * Handle click events
     *
     * @param view View that was clicked
     */
    @Override
    public void onClick(View view) {
        UiEffects.playButtonPress();

        // Views are matched by identity with findViewById. OK saves and finishes, while Cancel
        // finishes with nothing written.
        if (view == this.findViewById(R.id.view_ok)) {
            fillObject();
            saveForm();
            this.finish();
        }
        if (view == this.findViewById(R.id.view_cancel)) {
            this.finish();
        }

    }


    /**
     * Create the Activity and init Controls
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("TeslaModbusSCADA", logTag + "onCreate");
        super.onCreate(savedInstanceState);
        // This must run before setLayout sets the content view, because Android rejects window
        // features requested after that point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created before the hooks so that fillForm has an object to fill.
        settings = new DeviceConfig();
        setLayout();
        initViews();
        fillForm();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        android.view.MenuInflater inflater = getMenuInflater();
        // Returning true lets the inflated menu be shown.
        inflater.inflate(R.layout.menu_object, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        UiEffects.playButtonPress();

        switch (item.getItemId()) {
            case R.id.copyobject:
                // Passes the current object id and server id. Returning true marks the item as
                // handled; other items fall through with false.
                ObjectHelper.pasteObject(this, settings.getId(), settings.getServerId());
                return true;
            default:
                return false;
        }

    }
}
