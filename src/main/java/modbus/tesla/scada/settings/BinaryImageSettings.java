/*
 * Settings screen for a two-state image object: one picture path for the true state, one for the
 * false state, and a width and height. fillForm loads the paths from the "false" and "true" tag
 * values of the object's "value" tag. fillObject queues two TagValueRecord entries with the same
 * keys on pointerList. The browse buttons start FileSelectActivity with request code 1 for the on
 * image and 2 for the off image, and onActivityResult uses that code to put the chosen file into
 * the matching field.
 */
package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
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

public class BinaryImageSettings extends ObjectTagSettings{

	private final String logPrefix="BinaryImageSettings:";
	EditText onImagePath,offImagePath,viewWidth,viewHeight;
	Button onImageButton,offImageButton;
	//init all views and listeners
	@Override
	protected final void initViews() {
		Log.v("TeslaModbusSCADA",logPrefix+"Init");
		setContentView(R.layout.binary_image_settings);
		super.initViews();
		objectType=7L;
		onImagePath=(EditText) findViewById(R.id.onimage);
		offImagePath=(EditText) findViewById(R.id.offimage);
		onImageButton=(Button) findViewById(R.id.image_on_btn);
		offImageButton=(Button) findViewById(R.id.image_off_btn);
		viewWidth=(EditText) findViewById(R.id.viewwidth);
		viewHeight=(EditText) findViewById(R.id.viewheight);
		onImageButton.setOnClickListener(this);
		offImageButton.setOnClickListener(this);
	}

	//Fill form with Object and Tag data
	@Override
	protected final void fillForm(){
		Log.v("TeslaModbusSCADA",logPrefix+"FillForm");
		super.fillForm();
		// A new object (id 0) only gets a 75 by 75 size; both path fields stay empty.
		if(scadaObject.getId() == 0) {
			viewWidth.setText("75");
			viewHeight.setText("75");
		}else{
			viewWidth.setText(Long.toString(scadaObject.getWidth()));
			viewHeight.setText(Long.toString(scadaObject.getHeight()));

			Cursor TagCursor=TagHelper.getCursorByObjectIdAndTagName(BinaryImageSettings.this, scadaObject.getId(), "value");
			// The "value" tag row is only checked for existence; the image texts are looked up by
			// tag.getId().
			if(TagCursor.moveToFirst()){
				//если тег существует грузим значения и текст
				Cursor valCursor=TagValueHelper.getCursorByTagIdAndValue(BinaryImageSettings.this, tag.getId(),"false");
				// Each state's path is the valuetext of the tag value row whose value is "false"
				// or "true". A missing row leaves that field empty.
				if(valCursor.moveToFirst()){
					offImagePath.setText(valCursor.getString(valCursor.getColumnIndex("valuetext")));
				}
				valCursor.close();
				valCursor=TagValueHelper.getCursorByTagIdAndValue(BinaryImageSettings.this, tag.getId(), "true");
				if(valCursor.moveToFirst()){
					onImagePath.setText(valCursor.getString(valCursor.getColumnIndex("valuetext")));
				}
				valCursor.close();
			}
			TagCursor.close();
		}
	}

	//fill Object and Tag data with form
	@Override
	protected final void fillObject(){
		Log.v("TeslaModbusSCADA",logPrefix + "FillObject");
		TagValueRecord record;
		super.fillObject();
		// An empty size field falls back to 75, and anything above 1000 is clamped, for width and
		// height alike.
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

		// Both states are queued on every save, even with empty paths. The "false"/"true" keys
		// must match what fillForm queries.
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
		String filename;
		if (resultCode == Activity.RESULT_OK) {
	    	switch (requestCode) {
			case 1:
				filename=data.getExtras().getString("filename");
				// The first picturesDir.length() characters are dropped, so a file picked under
				// that root is stored relative to it, e.g. picturesDir followed by lamp.png
				// becomes lamp.png.
				filename=filename.substring(StoragePaths.picturesDir.length(), filename.length());
				onImagePath.setText(filename );
				break;
			case 2:
				filename=data.getExtras().getString("filename");
				filename=filename.substring(StoragePaths.picturesDir.length(), filename.length());
				offImagePath.setText(filename) ;
				break;
			default:
				break;
			}
	    }
	}

		//onClick listener
	@Override
	public void onClick(View v){
		super.onClick(v);
		if(v == findViewById(R.id.image_off_btn)){
			Intent intent = new Intent(BinaryImageSettings.this, FileSelectActivity.class);
			intent.putExtra("root", StoragePaths.picturesDir);
			// Request code 2 marks the off image and must match case 2 in onActivityResult.
			startActivityForResult(intent,2);
		}
		if(v == findViewById(R.id.image_on_btn)){
			Intent intent = new Intent(BinaryImageSettings.this, FileSelectActivity.class);
			intent.putExtra("root", StoragePaths.picturesDir);
			// Request code 1 marks the on image, matching case 1 in onActivityResult.
			startActivityForResult(intent,1);
		}
	}
}
