/*
 * Lets the user pick the kind of object to add to a screen, then opens the settings activity for
 * that kind. onCreate fills the shared items list with numeric type ids, and their order is the
 * grid order. onItemClick reads the id at the tapped position and picks the settings class for it.
 * It passes that id with a zero object id, a zero left/top position and the screenid received by
 * this activity. The picker then finishes, so it does not stay on the back stack.
 */
package modbus.tesla.scada;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import modbus.tesla.scada.settings.AirBlowerSettings;
import modbus.tesla.scada.settings.AnalogMeterSettings;
import modbus.tesla.scada.settings.BarSettings;
import modbus.tesla.scada.settings.BinaryImageSettings;
import modbus.tesla.scada.settings.BinaryTextSettings;
import modbus.tesla.scada.settings.BinaryWebViewSettings;
import modbus.tesla.scada.settings.ButtonSettings;
import modbus.tesla.scada.settings.CallPopupSettings;
import modbus.tesla.scada.settings.CentrifugalPumpSettings;
import modbus.tesla.scada.settings.ContourSettings;
import modbus.tesla.scada.settings.ConveyorSettings;
import modbus.tesla.scada.settings.CounterSettings;
import modbus.tesla.scada.settings.DigitalMeterSettings;
import modbus.tesla.scada.settings.EditStringSettings;
import modbus.tesla.scada.settings.EditValueSettings;
import modbus.tesla.scada.settings.FanSettings;
import modbus.tesla.scada.settings.IPCameraSettings;
import modbus.tesla.scada.settings.ImageButtonSettings;
import modbus.tesla.scada.settings.ImageSettings;
import modbus.tesla.scada.settings.IndicatorSettings;
import modbus.tesla.scada.settings.JumpButtonSettings;
import modbus.tesla.scada.settings.LightButtonSettings;
import modbus.tesla.scada.settings.LightSettings;
import modbus.tesla.scada.settings.LineSettings;
import modbus.tesla.scada.settings.MultiTagSettingsTab;
import modbus.tesla.scada.settings.PipeSettings;
import modbus.tesla.scada.settings.PumpSettings;
import modbus.tesla.scada.settings.SelectorSettings;
import modbus.tesla.scada.settings.SliderSettings;
import modbus.tesla.scada.settings.SwitchSettings;
import modbus.tesla.scada.settings.TankCylinderHorSettings;
import modbus.tesla.scada.settings.TankCylinderVertSettings;
import modbus.tesla.scada.settings.TankSettings;
import modbus.tesla.scada.settings.TextSettings;
import modbus.tesla.scada.settings.ToggleButtonSettings;
import modbus.tesla.scada.settings.Trend2Settings;
import modbus.tesla.scada.settings.ValueSettings;
import modbus.tesla.scada.settings.ValueStringSettings;
import modbus.tesla.scada.settings.ValueTextSettings;
import modbus.tesla.scada.settings.ValveSettings;
import modbus.tesla.scada.settings.VenlouversSettings;
import modbus.tesla.scada.settings.VoiceInputSettings;
import modbus.tesla.scada.settings.WarningLabelSettings;
import modbus.tesla.scada.settings.WebViewSettings;
import modbus.tesla.util.UiEffects;

/**
 * Acts as its own grid click listener, so each tap goes to onItemClick below.
 */
public class AddObjectActivity extends Activity implements android.widget.AdapterView.OnItemClickListener {
	TextView titleText;
	Button addButton;
    AddObjectAdapter adapter;
    GridView gridView;
    /**
     * Raw list of Integer type ids shared by the adapter and onItemClick. Grid position n shows
     * and opens items.get(n). It is static but replaced in every onCreate, so it holds the list of
     * the latest instance.
     */
    static ArrayList items;
    
    private final String logTag="AddObjectActivity:";
    
    public void onCreate(Bundle savedInstanceState) {
    	Log.v("TeslaModbusSCADA", logTag+"onCreate");
    	
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grid);
        titleText=(TextView)findViewById(R.id.title_text);
        addButton=(Button)findViewById(R.id.add);
        // The shared grid layout has an add button, but here a choice is made only by tapping a
        // cell, so the button is hidden.
        addButton.setVisibility(Button.INVISIBLE);
        titleText.setText(getString(R.string.select_object_title));
        // A fresh list each time, so ids are not appended twice when the activity is created
        // again.
        items=new ArrayList();
        
        // The adapter is given the list while it is still empty. The ids added below reach the
        // grid through the notifyDataSetChanged call at the end.
        adapter=new AddObjectAdapter(this, items);
        gridView = (GridView)findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        
        // Insertion order is display order, not id order. For example, position 0 holds 1 and
        // position 2 holds 2, while id 9 sits at position 1. Some numbers, such as 21, 32 and 44,
        // are never added.
        items.add(new Integer(1));  //Text
        items.add(new Integer(9));  //Image
        items.add(new Integer(2));  //Value
        items.add(new Integer(42));  //String
        items.add(new Integer(4));  //Button
        // Id 5 opens the same ButtonSettings class as id 4, so the typeid extra is all that tells
        // the two apart downstream.
        items.add(new Integer(5));
        items.add(new Integer(3));  //ToggleButton
        items.add(new Integer(43));  //Image button
        items.add(new Integer(27));  //Light button
        items.add(new Integer(6));  //ValueEdit
        items.add(new Integer(40));  //StringEdit
        items.add(new Integer(7));  //BinaryText
        items.add(new Integer(39));  //ValueText
        items.add(new Integer(8));  //BinaryImage
        items.add(new Integer(10));  //Bar
        items.add(new Integer(11));  //Jump button
        items.add(new Integer(38));  //Popup Link
        items.add(new Integer(12));  //Fan
        items.add(new Integer(47));  //Air Louvers
        items.add(new Integer(13));  //Valve
        items.add(new Integer(15));  //Pipe
        items.add(new Integer(14));  //Tank
        items.add(new Integer(29));  //Tank Cylinder Vert
        items.add(new Integer(30));  //Tank Cylinder Hor
        items.add(new Integer(16));  //Pump
        items.add(new Integer(25));  //CentrifugalPump
        items.add(new Integer(31));  //Blower
        items.add(new Integer(48));  //Conveyor
        items.add(new Integer(17));  //Light
        // Id 18 shares LightSettings with id 17, and the typeid extra tells them apart.
        items.add(new Integer(18));
        items.add(new Integer(19));  //AnalogMeter
        items.add(new Integer(20));  //DigitalMeter
        items.add(new Integer(22));  //Slider
        items.add(new Integer(23));  //Counter
        items.add(new Integer(24));  //Selector
        items.add(new Integer(26));  //WarningLabel
        items.add(new Integer(28));  //Indicator
        items.add(new Integer(33));  //Voice input
        items.add(new Integer(34));  //Switch
        items.add(new Integer(35));  //Line
        items.add(new Integer(36));  //Contour
        items.add(new Integer(37));  //Trend
        items.add(new Integer(41));  //MultiTag
        items.add(new Integer(45));  //WebView
        items.add(new Integer(46));  //Binary WebView
        items.add(new Integer(49));  //IP camera
        
        // Redraws the grid now that the list holds all the ids.
        adapter.notifyDataSetChanged();
    }

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		UiEffects.playButtonPress();
		
		// Stays null unless a branch below matches. Every id added in onCreate has a branch, so
		// adding an id there without one here leaves intent null when putExtras is called.
		Intent intent=null;
        // Maps the tapped cell back to its type id. For example, position 4 holds 4, which opens
        // ButtonSettings.
        int typeid=((Integer)items.get(position)).intValue();
		// These are separate ifs, not else-ifs, but each tests a different value, so at most one
		// assigns intent.
		if (typeid==1) intent=new Intent(this, TextSettings.class);
        if (typeid==9) intent=new Intent(this, ImageSettings.class);
        if (typeid==45) intent=new Intent(this, WebViewSettings.class);
    	if (typeid==46) intent=new Intent(this, BinaryWebViewSettings.class);
        if (typeid==2) intent=new Intent(this, ValueSettings.class);
        if (typeid==42) intent=new Intent(this, ValueStringSettings.class);
        if (typeid==4) intent=new Intent(this, ButtonSettings.class);
        if (typeid==5) intent=new Intent(this, ButtonSettings.class);
        if (typeid==3) intent=new Intent(this, ToggleButtonSettings.class);
        if (typeid==43) intent=new Intent(this, ImageButtonSettings.class);
        if (typeid==6) intent=new Intent(this, EditValueSettings.class);
        if (typeid==40) intent=new Intent(this, EditStringSettings.class);
        if (typeid==7) intent=new Intent(this, BinaryTextSettings.class);
        if (typeid==39) intent=new Intent(this, ValueTextSettings.class);
        if (typeid==8) intent=new Intent(this, BinaryImageSettings.class);
        if (typeid==10) intent=new Intent(this, BarSettings.class);
        if (typeid==11) intent=new Intent(this, JumpButtonSettings.class);
        if (typeid==38) intent=new Intent(this, CallPopupSettings.class);
        if (typeid==12) intent=new Intent(this, FanSettings.class);
        if (typeid==47) intent=new Intent(this, VenlouversSettings.class);
        if (typeid==13) intent=new Intent(this, ValveSettings.class);
        if (typeid==14) intent=new Intent(this, TankSettings.class);
        if (typeid==15) intent=new Intent(this, PipeSettings.class);
        if (typeid==16) intent=new Intent(this, PumpSettings.class);
        if (typeid==48) intent=new Intent(this, ConveyorSettings.class);
        if (typeid==25) intent=new Intent(this, CentrifugalPumpSettings.class);
        if (typeid==17) intent=new Intent(this, LightSettings.class);
        if (typeid==18) intent=new Intent(this, LightSettings.class);
        if (typeid==19) intent=new Intent(this, AnalogMeterSettings.class);
        if (typeid==20) intent=new Intent(this, DigitalMeterSettings.class);
        if (typeid==22) intent=new Intent(this, SliderSettings.class);
        if (typeid==23) intent=new Intent(this, CounterSettings.class);
        if (typeid==24) intent=new Intent(this, SelectorSettings.class);
        if (typeid==26) intent=new Intent(this, WarningLabelSettings.class);
        if (typeid==27) intent=new Intent(this, LightButtonSettings.class);
        if (typeid==28) intent=new Intent(this, IndicatorSettings.class);
        if (typeid==29) intent=new Intent(this, TankCylinderVertSettings.class);
        if (typeid==30) intent=new Intent(this, TankCylinderHorSettings.class);
        if (typeid==31) intent=new Intent(this, AirBlowerSettings.class);
        if (typeid==33) intent=new Intent(this, VoiceInputSettings.class);
        if (typeid==34) intent=new Intent(this, SwitchSettings.class);
        if (typeid==35) intent=new Intent(this, LineSettings.class);
        if (typeid==36) intent=new Intent(this, ContourSettings.class);
        if (typeid==37) intent=new Intent(this, Trend2Settings.class);
        if (typeid==41) intent=new Intent(this, MultiTagSettingsTab.class);
        
        // Placed apart from the other branches; the mapping rule is the same.
        if (typeid==49) intent=new Intent(this, IPCameraSettings.class);
        // The settings screen gets id 0 and position 0,0 for a new object.
        Bundle bundle=new Bundle();
        bundle.putLong("id", 0);
        bundle.putInt("left", 0);
        bundle.putInt("top", 0);
        // Copies the target screen from the launching intent, so this activity must be started
        // with extras. If it is not, getExtras() returns null here.
        bundle.putLong("screenid", getIntent().getExtras().getLong("screenid"));
        // The chosen id goes along so that classes shared by several ids, such as ButtonSettings
        // for 4 and 5, can tell which kind to create.
        bundle.putInt("typeid",  typeid);
        intent.putExtras(bundle);
        startActivity(intent);
        // Closes the picker, so going back from the settings screen skips it.
        finish();
	}
}
