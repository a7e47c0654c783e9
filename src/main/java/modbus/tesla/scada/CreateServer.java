/*
 * Form for adding or editing one server record held by the content provider at
 * ServerColumns.CONTENT_URI. onCreate chooses the mode. If the launching intent has extras, it
 * loads the row with that id and unpacks it into the widgets. Otherwise it fills in defaults. On
 * the login button, onClick checks the input and packs the widgets into column values. It then
 * updates the same row in edit mode or inserts a new one, and closes. The encapsulation flag, the
 * function-6 flag and the query type are stored together in the single policy integer.
 */
package modbus.tesla.scada;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import modbus.tesla.provider.ServerColumns;
import modbus.tesla.util.UiEffects;

public class CreateServer extends Activity implements View.OnClickListener {
	EditText ipAddressEdit;
	EditText portEdit;
	Spinner protocolSpinner;
    Spinner queryTypeSpinner;
	CheckBox encapCheckBox;
	CheckBox function6CheckBox;
	EditText displayEdit;
	Button loginButton;
	Button cancelButton;
	private final String logTag="CreateServer:";
	/**
	 * Set only in onCreate, and it decides between update and insert in onClick.
	 */
	boolean editMode=false;
	
	public void onClick(View v) {
		UiEffects.playButtonPress();
		// findViewById returns the same view instances that were given this listener, so comparing
		// references identifies the button.
		if (v==findViewById(R.id.login)) {
			// Only empty fields are caught here. A non-numeric port passes this check and is
			// caught by the parse below.
			if (ipAddressEdit.getText().toString().equals("")||portEdit.getText().toString().equals("")) {
				Toast.makeText(this, R.string.network_invalid_IP_port, Toast.LENGTH_LONG).show();
			} else {
				Log.v("TeslaModbusSCADA", this.logTag+"FillResult");
				ContentValues values=new ContentValues();
				values.put("url", ipAddressEdit.getText().toString());
				values.put("display", displayEdit.getText().toString());
				// The "anonymous" column stores the protocol spinner's position, and onCreate
				// restores the spinner from it.
				values.put("anonymous", protocolSpinner.getSelectedItemPosition());
				try {
					// The port is stored in the "mode" column. Text such as "50a" fails to parse,
					// so the toast is shown and the method returns with nothing saved and the form
					// still open.
					values.put("mode", Integer.parseInt(portEdit.getText().toString()));
				} catch(NumberFormatException e) {
					Toast.makeText(this, R.string.network_invalid_port, Toast.LENGTH_LONG).show();
					return;
				}
				int encap=0, function6=0;
				if (encapCheckBox.isChecked()) encap=1;
				if (function6CheckBox.isChecked()) function6=2;
				// Example: encap checked, function6 unchecked and query type position 2 give
				// 1+0+(2<<2)=9. onCreate decodes 9 back to position 2, encap on and function6 off.
				int policy=(encap+function6)+(queryTypeSpinner.getSelectedItemPosition()<<2); // bit 0: encap, bit 1: function6, bits 2-3: query type
				values.put("policy", policy);
				if (editMode) {
					Bundle bundle=getIntent().getExtras();
					Log.d("info", "id="+bundle.getLong("id"));
					// Updates the row whose id came in the launching extras, the same row that
					// onCreate loaded.
					Uri uri=ContentUris.withAppendedId(ServerColumns.CONTENT_URI, bundle.getLong("id"));
					int num=getContentResolver().update(uri, values, null, null);
					Log.d("info", "update num="+num);
				} else {
					Uri uri=getContentResolver().insert(ServerColumns.CONTENT_URI, values);
					Log.d("info", "inserted uri="+uri);
				}
				// Reached only after a write, so a failed port parse keeps the activity open.
				finish();
			}
		}
		if (v==findViewById(R.id.cancel)) {
			finish();
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		Log.v("TeslaModbusSCADA", logTag+"onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_server);
		ipAddressEdit=(EditText)findViewById(R.id.ipaddress);
		portEdit=(EditText)findViewById(R.id.port);
		protocolSpinner=(Spinner)findViewById(R.id.protocoltype);
		ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(this, R.array.ProtocolType, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		protocolSpinner.setAdapter(adapter);
		
		queryTypeSpinner=(Spinner)findViewById(R.id.quierytype);
		ArrayAdapter<CharSequence> adapter1=ArrayAdapter.createFromResource(this, R.array.QuieryType, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		queryTypeSpinner.setAdapter(adapter1);
		
		encapCheckBox=(CheckBox)findViewById(R.id.encap);
		function6CheckBox=(CheckBox)findViewById(R.id.function6);
		displayEdit=(EditText)findViewById(R.id.display);
		loginButton=(Button)findViewById(R.id.login);
		cancelButton=(Button)findViewById(R.id.cancel);
		loginButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		Log.v("TeslaModbusSCADA", this.logTag+"FillForm");
		// Any extras at all switch to edit mode. An "id" key missing from them reads as 0, so a
		// new server must be opened with no extras.
		Bundle values=getIntent().getExtras();
		if (values!=null) {
			long id=values.getLong("id");
			Uri uri=ContentUris.withAppendedId(ServerColumns.CONTENT_URI, id);
			// Reads the single row for that id and fills each widget from its column.
			Cursor cursor=getContentResolver().query(uri, null, null, null, "display ASC");
			cursor.moveToFirst();
			ipAddressEdit.setText(cursor.getString(cursor.getColumnIndex("url")));
			displayEdit.setText(cursor.getString(cursor.getColumnIndex("display")));
			portEdit.setText(Integer.toString(cursor.getInt(cursor.getColumnIndex("mode"))));
			protocolSpinner.setSelection(cursor.getInt(cursor.getColumnIndex("anonymous")));
			// Masks bits 2-3 (4+8 = 12) and shifts them down to recover the query-type spinner
			// position. For example, policy 9 gives (9&12)>>2 = 2.
			queryTypeSpinner.setSelection((cursor.getInt(cursor.getColumnIndex("policy"))&(4+8))>>2);
			// Checkboxes are only ever checked here, never cleared, from bits 0 and 1 of policy.
			if ((cursor.getInt(cursor.getColumnIndex("policy"))&1)>0) encapCheckBox.setChecked(true);
			if ((cursor.getInt(cursor.getColumnIndex("policy"))&2)>0) function6CheckBox.setChecked(true);
			cursor.close();
			editMode=true;
		} else {
			// Starting values for a new server, with the protocol spinner at position 1.
			ipAddressEdit.setText("192.168.0.102");
			portEdit.setText("502");
			protocolSpinner.setSelection(1);
			displayEdit.setText("Server");
			editMode=false;
		}		
	}
}
