package modbus.tesla.scada.settings;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.scada.FileSelectActivity;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;

/**
 * Settings form for a web view. The imageEdit text is kept in the parameter and the scale in the
 * extra value.
 */
public class WebViewSettings extends ObjectSettings {

	private final String tag = "WebViewSettings:";

	EditText imageEdit;
	Button imageButton;	
	EditText widthEdit;
	EditText heightEdit;
	EditText scaleEdit;

	@Override
	protected final void initViews(){
		// Init Views
		Log.v("TeslaModbusSCADA", tag + "Init");
		
		setContentView(R.layout.webview_settings);
		
		super.initViews();
   	 	
   	 	imageEdit = (EditText) findViewById(R.id.onimage);
   	 	imageButton = (Button) findViewById(R.id.image_on_btn);	   	 	
   	 	widthEdit = (EditText) findViewById(R.id.viewwidth);
   	 	heightEdit = (EditText) findViewById(R.id.viewheight);
   	 	scaleEdit = (EditText) findViewById(R.id.scale);
   	 		   	 	
   	 	imageButton.setOnClickListener(this);

	}

	@Override
	protected final void fillForm() {
		// Fill the form with stored values
		Log.v("TeslaModbusSCADA", tag + "FillForm");
		super.fillForm();
		
		// If we are dealing with a new object, fill in default values and return
		if (scadaObject.getId() == 0) {
			widthEdit.setText("75");
		    heightEdit.setText("75");
		    scaleEdit.setText("100");
		    
		    // New objects return here, so the address field stays empty.
		    return;
		}
		
	    widthEdit.setText(Long.toString(scadaObject.getWidth()));
	    heightEdit.setText(Long.toString(scadaObject.getHeight()));
	    
	    // The extra value (size column) holds the scale, which is 100 by default.
	    scaleEdit.setText(Long.toString(scadaObject.getExtraValue()));
	    imageEdit.setText(scadaObject.getParameter());
	}
	
	@Override
	protected final void fillObject() {
		// Copy the form values into the object, limiting the size to 1000
		Log.v("TeslaModbusSCADA", tag + "FillObject");

		super.fillObject();
		
		if (widthEdit.getText().toString().equals(""))
			scadaObject.setWidth(75L);
		else
			scadaObject.setWidth(Long.parseLong(widthEdit.getText().toString()));
		
		if (scadaObject.getWidth() > 1000L)
			scadaObject.setWidth(1000L); 
		
		if (heightEdit.getText().toString().equals(""))
			scadaObject.setHeight(75L);
		else
			scadaObject.setHeight(Long.parseLong(heightEdit.getText().toString()));
		
		if (scadaObject.getHeight() > 1000L)
			scadaObject.setHeight(1000L); 
		
		// An empty scale falls back to 100. Unlike width and height, it has no upper limit.
		if (scaleEdit.getText().toString().equals(""))
			scadaObject.setExtraValue(100L);
		else
			scadaObject.setExtraValue(Long.parseLong(scaleEdit.getText().toString()));
		
		scadaObject.setParameter(imageEdit.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (resultCode) {
		    case RESULT_OK:
			    // Request code 1 is the one used when onClick launches FileSelectActivity.
			    switch (requestCode){
				    case 1:
				    	String fileNameString = data.getExtras().getString("filename");
				    	imageEdit.setText("file://"+fileNameString);
				    	break;
			    } break;
	    }
	}
	
	@Override
	public void onClick(View view) {
		// Handle all the click events
		super.onClick(view);
		
		// Launch the file selector if the image button is clicked
		if (view == findViewById(R.id.image_on_btn)) {
			
			Intent k = new Intent(this, FileSelectActivity.class);
            // The file selector starts in the pictures directory.
            k.putExtra("root", StoragePaths.picturesDir);
            startActivityForResult(k, 1);
		    
		}
	}
}
