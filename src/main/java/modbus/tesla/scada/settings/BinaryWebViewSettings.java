package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.provider.TagValueRecord;
import modbus.tesla.scada.FileSelectActivity;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;

public class BinaryWebViewSettings extends ObjectTagSettings{

	private final String logPrefix="BinaryWebViewSettings:";
	EditText onImagePath,offImagePath,viewWidth,viewHeight,scale;
	Button onImageButton,offImageButton;
	
	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA",logPrefix+"Init");
		setContentView(R.layout.binary_web_settings);
		super.initViews();
		objectType=7L;
		onImagePath=(EditText) findViewById(R.id.onimage);
		offImagePath=(EditText) findViewById(R.id.offimage);
		onImageButton=(Button) findViewById(R.id.image_on_btn);
		offImageButton=(Button) findViewById(R.id.image_off_btn);
		viewWidth=(EditText) findViewById(R.id.viewwidth);
		viewHeight=(EditText) findViewById(R.id.viewheight);
		scale=(EditText) findViewById(R.id.scale);
		onImageButton.setOnClickListener(this);
		offImageButton.setOnClickListener(this);
	}

	@Override
	protected final void fillForm(){
		Log.v("TeslaModbusSCADA", logPrefix + "FillForm");
		super.fillForm();
		// New objects get a 75 by 75 size and a scale of 100; existing ones take their scale from
		// the extra value.
		if (scadaObject.getId() == 0) {
			viewWidth.setText("75");
			viewHeight.setText("75");
			scale.setText("100");
		} else {
			viewWidth.setText(Long.toString(scadaObject.getWidth()));
			viewHeight.setText(Long.toString(scadaObject.getHeight()));
			scale.setText(Long.toString(scadaObject.getExtraValue()));
			Cursor TagCursor = TagHelper.getCursorByObjectIdAndTagName(
					BinaryWebViewSettings.this, scadaObject.getId(), "value");
			if (TagCursor.moveToFirst()) {
				// Paths are the valuetext of the "false" and "true" tag values for tag.getId().
				// Missing rows leave the fields empty.
				Cursor valCursor = TagValueHelper.getCursorByTagIdAndValue(
						BinaryWebViewSettings.this, tag.getId(),"false");
				if (valCursor.moveToFirst()) {
					offImagePath.setText(valCursor.getString(valCursor.getColumnIndex("valuetext")));
				}
				valCursor.close();
				valCursor = TagValueHelper.getCursorByTagIdAndValue(
						BinaryWebViewSettings.this, tag.getId(),"true");
				if (valCursor.moveToFirst()) {
					onImagePath.setText(valCursor.getString(valCursor.getColumnIndex("valuetext")));
				}
				valCursor.close();
			}
			TagCursor.close();
		}
	}
	
	@Override
	protected final void fillObject(){
		Log.v("TeslaModbusSCADA",logPrefix + "FillObject");
		TagValueRecord record;
		super.fillObject();
		// An empty width or height falls back to 75, and values above 1000 are clamped to 1000.
		if(viewWidth.getText().toString().equals("")){
			scadaObject.setWidth(75);
		}
		else{
			scadaObject.setWidth(Integer.parseInt(viewWidth.getText().toString()));
		}
		
		if(scadaObject.getWidth()>1000){
			scadaObject.setWidth(1000);
		}
		if(viewHeight.getText().toString().equals("")){
			scadaObject.setHeight(75);
		}
		else{
			scadaObject.setHeight(Integer.parseInt(viewHeight.getText().toString()));
		}
		
		if(scadaObject.getHeight()>1000){
			scadaObject.setHeight(1000);
		}
		// An empty scale saves 100. Any other value is stored as typed, with no clamp.
		if(scale.getText().toString().equals("")){
			scadaObject.setExtraValue(100);
		}
		else{
			scadaObject.setExtraValue(Integer.parseInt(scale.getText().toString()));
		}
		// Both states are queued on every save, under the same keys that fillForm reads.
		record=new TagValueRecord();
		record.setTagValue("false");
		record.setValueText(offImagePath.getText().toString());
		pointerList.add(record);
		record=new TagValueRecord();
		record.setTagValue("true");
		record.setValueText(onImagePath.getText().toString());
		pointerList.add(record);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		String filename;
	    if (resultCode == Activity.RESULT_OK) {
	    	switch(requestCode){
		    	case 1:bundle = data.getExtras();
						filename=bundle.getString("filename");
						onImagePath.setText("file://"+filename );
				break;
				case 2:bundle = data.getExtras();
						filename=bundle.getString("filename");
						offImagePath.setText("file://"+filename) ;
				break;
	    	}
	    }
	}
		
	@Override
	public void onClick(View v){
		super.onClick(v);
		if(v == findViewById(R.id.image_off_btn)){	
			Intent intent = new Intent(BinaryWebViewSettings.this, FileSelectActivity.class);
			intent.putExtra("root", StoragePaths.picturesDir);
			// Request code 2 fills the off path and 1 fills the on path, matching the cases in
			// onActivityResult.
			startActivityForResult(intent,2);
		}
		if(v == findViewById(R.id.image_on_btn)){
			Intent intent = new Intent(BinaryWebViewSettings.this, FileSelectActivity.class);
			intent.putExtra("root", StoragePaths.picturesDir);
			startActivityForResult(intent,1);
		}
	}
}
