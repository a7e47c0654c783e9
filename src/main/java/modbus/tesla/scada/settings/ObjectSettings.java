/*
 * Edits the basic object fields, left and top, and saves them through ObjectHelper. onCreate
 * builds an empty DeviceConfig, binds the widgets and fills them from the launching intent. On OK,
 * fillObject copies the fields back, saveResult updates the stored row or inserts a new one, and
 * then the activity finishes.
 */
package modbus.tesla.scada.settings;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.provider.DeviceConfig;
import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.scada.R;
import modbus.tesla.util.UiEffects;

public class ObjectSettings extends Activity
		implements View.OnClickListener, ColorChangeListener {
	EditText leftInput;
	EditText topInput;
	Button okButton;
	Button cancelButton;
	DeviceConfig scadaObject;
	/**
	 * Set by fillForm to true when the intent names a stored object; it decides update versus
	 * insert in saveResult.
	 */
	boolean isUpdate;
	private final String logTag = "ObjectSettings:";

	protected void initViews() {
		Log.v("TeslaModbusSCADA", logTag + "Init");
		leftInput = (EditText) findViewById(R.id.viewleft);
		topInput = (EditText) findViewById(R.id.viewtop);
		okButton = (Button) findViewById(R.id.view_ok);
		cancelButton = (Button) findViewById(R.id.view_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onColorChanged(int a, int r, int g, int b) {
	}

	protected void fillForm() {
		Log.v("TeslaModbusSCADA", logTag + "FillForm");
		// Without extras nothing is loaded; a zero id shows the passed left and top, while a
		// nonzero id first loads the stored row over them.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			scadaObject.setId(extras.getLong("id"));
			scadaObject.setMode(extras.getInt("left"));
			scadaObject.setPolicy(extras.getInt("top"));
			scadaObject.setServerId(extras.getLong("screenid"));
			scadaObject
					.setTimeout(new Long(extras.getInt("typeid")));
			if (scadaObject.getId() == 0) {
				leftInput.setText(Integer.toString(scadaObject.getMode()));
				topInput.setText(Integer.toString(scadaObject.getPolicy()));
				isUpdate = false;
			} else {
				ObjectHelper.loadObjectRow(this, scadaObject);
				leftInput.setText(Integer.toString(scadaObject.getMode()));
				topInput.setText(Integer.toString(scadaObject.getPolicy()));
				isUpdate = true;
			}
		}
	}

	protected void fillObject() {
		Log.v("TeslaModbusSCADA", logTag + "FillObject");
		// An empty field stands for 0; any other text goes through Integer.parseInt, which throws
		// on non-numeric input.
		if (leftInput.getText().toString().equals(""))
			scadaObject.setMode(0);
		else
			scadaObject.setMode(
					Integer.parseInt(leftInput.getText().toString()));
		if (topInput.getText().toString().equals(""))
			scadaObject.setPolicy(0);
		else
			scadaObject.setPolicy(
					Integer.parseInt(topInput.getText().toString()));
	}

	protected void saveResult() {
		Log.v("TeslaModbusSCADA", logTag + "FillResult");
		if (this.isUpdate) {
			Log.v("TeslaModbusSCADA", logTag + "update " + scadaObject.getId());
			ObjectHelper.updateObjectRow(this, scadaObject);
		} else {
			Log.v("TeslaModbusSCADA", logTag + "insert");
			Uri uri_object;
			uri_object = ObjectHelper.insertObject(this, scadaObject);
			// The inserted row's id is read from the second path segment of the returned URI and
			// kept in scadaObject.
			String segment = uri_object.getPathSegments().get(1);
			scadaObject.setId(Long.parseLong(segment));
		}
	}

	@Override
	public void onClick(View v) {
		UiEffects.playButtonPress();
		// OK saves in order: the fields into the object, then the object into storage, then the
		// activity closes; cancel closes without saving.
		if (v == findViewById(R.id.view_ok)) {
			fillObject();
			saveResult();
			finish();
		}
		if (v == findViewById(R.id.view_cancel)) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v("TeslaModbusSCADA", logTag + "onCreate");
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The object is created before the widgets are filled, since fillForm writes into it.
		scadaObject = new DeviceConfig();
		initViews();
		fillForm();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.layout.menu_object, menu);

		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
    	UiEffects.playButtonPress();
        switch (item.getItemId()) {
            // Copy hands this object's id and server id to ObjectHelper.pasteObject; any other
            // item returns false.
            case R.id.copyobject:
            	ObjectHelper.pasteObject(this, scadaObject.getId(),
            		scadaObject.getServerId());
            	retval = true;
                break;
        }
        return retval;
    }
}
