/*
 * Edits a button that opens a popup screen. initViews fills one spinner with the names of all
 * popups and another with popup types. fillForm loads defaults or stored values, and fillObject
 * writes the name, selected popup, type and size back into scadaObject. The selected popup is
 * stored as its position in the name list from ScreenHelper.getAllPopup, so that list's order
 * links saved buttons to popups. Choosing a type calls loadServers to show or hide the node id and
 * server controls, and colours use the same "a,r,g,b" path through onClick, ColorDialog and
 * onColorChanged.
 */
package modbus.tesla.scada.settings;

import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

/**
 * An Activity for customizing a button that calls a popup
 * 
 */
public class CallPopupSettings extends ObjectTagSettings implements AdapterView.OnItemSelectedListener {

	private final String logTag17="CallPopupSettings:"; 
	//GUI
	EditText buttonText;
	TextView nodeIdText;
	Button nodeIdButton2;
	Spinner actionSpinner;
	Spinner typeSpinner;
	Button backColorButton, textColorButton;
	EditText widthEdit, heightEdit;
	/**
	 * Chooses which colour onColorChanged stores: true for the background, false for the text.
	 */
	boolean pickingBackColor;
	
	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA",logTag17+"Init");
		setContentView(R.layout.call_popup_button_settings);		
		super.initViews();	
		//GUI-----------------------------------------------------------
		buttonText = (EditText) findViewById(R.id.button_text);
		actionSpinner = (Spinner) findViewById(R.id.spinner_action);
		// The adapter starts empty and is filled from the cursor below. With no popups the loop
		// body never runs and the spinner has no entries.
		ArrayAdapter<String> adapterSens = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
	    adapterSens.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		actionSpinner.setAdapter(adapterSens);
	    Cursor cursor = ScreenHelper.getAllPopup(this);
	    for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
	   	     adapterSens.add(cursor.getString(cursor.getColumnIndex("name")));		
	    cursor.close();
	    //Type
		typeSpinner = (Spinner) findViewById(R.id.spinner_type);		
		ArrayAdapter<CharSequence> typeSens = ArrayAdapter.createFromResource(this, R.array.PopupType, android.R.layout.simple_spinner_item);
		typeSens.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeSens);

		backColorButton = (Button) findViewById(R.id.selectbackcolor);
		textColorButton = (Button) findViewById(R.id.selecttextcolor);
		widthEdit = (EditText) findViewById(R.id.viewwidth);
		heightEdit = (EditText) findViewById(R.id.viewheight);
		nodeIdText = (TextView) findViewById(R.id.textnodeid);
		nodeIdButton2 = (Button) findViewById(R.id.nodeid_btn);
		
		//LISTEN-----------------------------------------------------------
		backColorButton.setOnClickListener(this);
		textColorButton.setOnClickListener(this);
		// Type changes reach onItemSelected, which re-evaluates which controls are visible.
		typeSpinner.setOnItemSelectedListener(this);
	}

	//UTILITY METHODS----------------------------------------------------

	@Override
	public final void onColorChanged(int a, int r, int g, int b) {
		if(pickingBackColor){
			// For example the new-button default a=150, r=200, g=200, b=200 is stored as
			// "150,200,200,200".
			scadaObject.setBackColor(a+","+r+","+g+","+b);
			backColorButton.setBackgroundColor(Color.argb(a, r, g, b));;
		}			
		else{
			scadaObject.setForeColor(a+","+r+","+g+","+b);			
			textColorButton.setBackgroundColor(Color.argb(a, r, g, b));;
		}			
	}
	
	@Override
	protected final void fillForm() {
		Log.v("TeslaModbusSCADA",logTag17+"FillForm");
		super.fillForm();
		// Id 0 means a new button: an empty caption, the first popup and type, a partly
		// transparent grey background and red text.
		if(scadaObject.getId()==0){				
			widthEdit.setText("80");
			heightEdit.setText("80");
			buttonText.setText("");
			actionSpinner.setSelection(0);
			typeSpinner.setSelection(0);
			scadaObject.setBackColor("150,200,200,200");
			scadaObject.setForeColor("255,255,0,0");
		}else{
			buttonText.setText(scadaObject.getName());
			// The stored option is parsed back into a position in the popup list, and the subtype
			// into a type position.
			actionSpinner.setSelection(Integer.parseInt(scadaObject.getOption()));
			typeSpinner.setSelection((int) scadaObject.getSubType());
			widthEdit.setText(Long.toString(scadaObject.getWidth()));
			heightEdit.setText(Long.toString(scadaObject.getHeight()));
		}
		backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
		textColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));

		// This runs after the type spinner is restored, so visibility matches the saved type
		// before any selection callback arrives.
		loadServers();
	}

	// The node id and server controls are shown only for the third popup type
	private void loadServers(){
		// Hidden controls use GONE, so they take no layout space; serverSpinner and nodeIdField
		// come from the base class.
		if(typeSpinner.getSelectedItemPosition() != 2 ) {
			nodeIdText.setVisibility(View.GONE);
			nodeIdButton2.setVisibility(View.GONE);
			serverSpinner.setVisibility(View.GONE);
			nodeIdField.setVisibility(View.GONE);
		}else {
			nodeIdText.setVisibility(View.VISIBLE);
			nodeIdButton2.setVisibility(View.VISIBLE);
			serverSpinner.setVisibility(View.VISIBLE);
			nodeIdField.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final void fillObject() {
		Log.v("TeslaModbusSCADA",logTag17+"FillObject");
		super.fillObject();
		scadaObject.setName( buttonText.getText().toString());
		scadaObject.setOption(Integer.toString(actionSpinner.getSelectedItemPosition()));
		// The size rules match the other editors: an empty field becomes 80 and, for example, 2000
		// becomes 1000. Here the values are parsed as long.
		scadaObject.setSubType(typeSpinner.getSelectedItemPosition());
		//SIZE
		if(widthEdit.getText().toString().equals(""))
			scadaObject.setWidth(80);
		else
			scadaObject.setWidth(Long.parseLong(widthEdit.getText().toString()));
		if(scadaObject.getWidth()>1000)				
			scadaObject.setWidth(1000);
		if(heightEdit.getText().toString().equals(""))
			scadaObject.setHeight(80);
		else
			scadaObject.setHeight(Long.parseLong(heightEdit.getText().toString()));			
		if(scadaObject.getHeight()>1000)
			scadaObject.setHeight(1000);			

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The clicked view is compared by identity with each colour button. The flag is set
		// alongside the dialog so the later callback knows where to store the colour.
		if(v == findViewById(R.id.selectbackcolor)){
			ColorDialog cp = new ColorDialog(this, this, scadaObject.getBackColor());
			cp.show();
			pickingBackColor=true;
		}
		if(v == findViewById(R.id.selecttextcolor)){
			ColorDialog cp = new ColorDialog(this, this, scadaObject.getForeColor());
			cp.show();
			pickingBackColor=false;
		}	
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Fires for the type spinner, the only view given this listener here.
		loadServers();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
}
