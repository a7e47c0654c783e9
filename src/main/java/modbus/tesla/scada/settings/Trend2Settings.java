/*
 * Settings screen for a trend-chart object, following the same initViews, fillForm, fillObject
 * flow as the other object settings. It hides the decimal-places controls inherited from the
 * scaled base. The plot colour is kept as the object's fore colour and the chart background as its
 * back colour, with pickingPlot routing each dialog result. On every save the tag's subscription
 * id is forced to 1.
 */
package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class Trend2Settings extends ObjectTagScaledSettings{
	EditText viewWidth, viewHeight;
	Button backColorButton ,plotColorButton ;
	/**
	 * True while the plot-colour dialog is the one open; onColorChanged uses it to choose between
	 * fore and back colour.
	 */
	boolean pickingPlot;
	private final String tagPrefix="Trend2Settings:";
	@Override
	protected final void initViews(){
			Log.v("TeslaModbusSCADA", tagPrefix+"Init");
			setContentView(R.layout.trend2_settings);
			super.initViews();
			objectType=3;//trend chart 2
			plotColorButton =(Button)findViewById(R.id.selectplotcolor);
			backColorButton =(Button)findViewById(R.id.selectbackcolor);
			viewWidth=(EditText)findViewById(R.id.viewwidth);
			viewHeight=(EditText)findViewById(R.id.viewheight);
			plotColorButton .setOnClickListener(this);
			backColorButton .setOnClickListener(this);
			// Hides the base class's decimal-places field and its label on this screen only.
			decimalPlacesLabel.setVisibility(View.GONE);
			decimalPlaces.setVisibility(View.GONE);
	}
	@Override
	public final void onColorChanged(int red0, int red, int green, int blue){ 
		if(pickingPlot){
			scadaObject.setForeColor(red0+","+red+","+green+","+blue);
			plotColorButton .setBackgroundColor(Color.argb(red0,red, green, blue));
		}else{
			scadaObject.setBackColor(red0+","+red+","+green+","+blue);
			backColorButton .setBackgroundColor(Color.argb(red0,red, green, blue));
		}
    }
	@Override
	protected final void fillForm(){
		Log.v("TeslaModbusSCADA", tagPrefix+"FillForm");
		super.fillForm();
		// A new object starts the form at 150x70, but fillObject's fallbacks for empty fields are
		// 75x35, so clearing a field saves the smaller size.
		if(scadaObject.getId() == 0){
			viewWidth.setText("150");
			viewHeight.setText("70");
			scadaObject.setBackColor("255,130,130,130");
			scadaObject.setForeColor("255,0,255,0");
		}else{	
			viewWidth.setText(Long.toString(scadaObject.getWidth()));
			viewHeight.setText(Long.toString(scadaObject.getHeight()));
		}
		backColorButton .setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
		plotColorButton .setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));		
	}

	@Override
	protected final void fillObject(){
		Log.v("TeslaModbusSCADA", tagPrefix+"FillObject");
		super.fillObject();
		// Empty width saves 75, and text that is not a number makes parseInt throw; values are
		// capped at 1000 above only, e.g. "2000" becomes 1000.
		if(viewWidth.getText().toString().equals("")==true){
			scadaObject.setWidth(75);
		}else{
			scadaObject.setWidth(Integer.parseInt(viewWidth.getText().toString()));	
		}
		if(scadaObject.getWidth()>1000){
			scadaObject.setWidth(1000);
		}
		if(viewHeight.getText().toString().equals("")==true){
			scadaObject.setHeight(35);
		}else{
			scadaObject.setHeight(Integer.parseInt(viewHeight.getText().toString()));
		}
		if(scadaObject.getHeight()>1000){
			scadaObject.setHeight(1000);
		}
		// Subscription 1 marks the tag for sampling (the trend history), on every save alike.
		tag.setSubscriptionId(1);
	}
	@Override
	public void onClick(View view){
		super.onClick(view);
		// The dialog opens seeded with the current colour string, and the flag is set before any
		// callback can arrive.
		if(view==findViewById(R.id.selectplotcolor)){
			new ColorDialog(this, this, scadaObject.getForeColor()).show();
			pickingPlot=true;
		}
		if(view==findViewById(R.id.selectbackcolor)){
			new ColorDialog(this, this, scadaObject.getBackColor()).show();
			pickingPlot =false;
		}
	}

}
