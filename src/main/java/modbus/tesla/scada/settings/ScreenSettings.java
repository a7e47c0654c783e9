/*
 * Creates or edits one screen record: its name, orientation, background color and background image
 * path. onCreate binds the form and, when the starting intent carries extras, loads the row with
 * that id through ScreenHelper and marks the form as editing. The background color lives in the
 * backgroundColor string, which onColorChanged sets from a ColorDialog. The image path returns
 * from a FileSelectActivity in onActivityResult. OK either updates the loaded row or inserts a new
 * one and closes, and Cancel closes without saving.
 */
package modbus.tesla.scada.settings;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import modbus.tesla.provider.ScreenHelper;
import modbus.tesla.scada.FileSelectActivity;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

public class ScreenSettings extends Activity implements View.OnClickListener,
        ColorChangeListener {

    private static final String TAG = "TeslaModbusSCADA";

    private final String tagName = "ScreenSettings";

    EditText pageNameField;
    Button backgroundColorButton;
    EditText backgroundImageField;
    Button selectImageButton;
    Button okButton;
    Button cancelButton;
    Spinner typeSpinner;

    /**
     * ARGB color as "alpha,red,green,blue" text. This default is used for a new screen, and a
     * color picked in the dialog replaces it only in memory until OK.
     */
    String backgroundColor = "255,220,220,220";
    /**
     * True only when the id in the extras matched a stored row. It makes OK update that row
     * instead of inserting a new one.
     */
    boolean isEditing;

    @Override
    public final void onColorChanged(int a, int r, int g, int b) {
        backgroundColor = String.valueOf(a) + "," + String.valueOf(r) + ","
                + String.valueOf(g) + "," + String.valueOf(b);
        backgroundColorButton.setBackgroundColor(Color.argb(a, r, g, b));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, since the image picker is the only activity started for
        // a result here.
        switch (resultCode) {
        case Activity.RESULT_OK:
            Bundle extras = data.getExtras();
            String filename = extras.getString("filename");
            // The picker is rooted at picturesDir, so the returned path is taken to start with it.
            // Cutting off that many characters leaves a path relative to the pictures folder, so
            // picturesDir + "a/b.png" gives "a/b.png".
            String picturesPath = filename.substring(
                    StoragePaths.picturesDir.length(), filename.length());
            backgroundImageField.setText(picturesPath);

            break;
        default:
            break;

        }
    }

    @Override
    public void onClick(View v) {
        UiEffects.playButtonPress();
        // The dialog opens on the current color and reports the pick through onColorChanged.
        if (v == findViewById(R.id.selectbackroundcolor))
            new ColorDialog(this, this, backgroundColor).show();
        if (v == findViewById(R.id.image_btn)) {
            Intent i = new Intent(this, FileSelectActivity.class);
            i.putExtra("root", StoragePaths.picturesDir);
            startActivityForResult(i, 0);
        }
        if (v == findViewById(R.id.view_ok)) {
            Log.v(TAG, tagName + "FillResult");
            String name = pageNameField.getText().toString();
            String bColor = backgroundColor;
            String bImage = backgroundImageField.getText().toString();
            // The orientation is saved as the spinner position, which onCreate later passes back
            // to setSelection.
            long orientation = typeSpinner.getSelectedItemPosition();

            if (isEditing) {
                // The id comes from the same extras that onCreate used to load the row.
                Bundle extras = getIntent().getExtras();
                Log.d(TAG, tagName + "id=" + extras.getLong("id"));
                int num;
                num = ScreenHelper.updateScreen(this,
                        extras.getLong("id"), name, orientation,
                        bColor, bImage);
                Log.d(TAG, tagName + "update num=" + num);
            } else {
                // insert new screen
                Uri newScreenUri;
                newScreenUri = ScreenHelper.insertScreen(this, name,
                        orientation, bColor, bImage);
                Log.d(TAG, tagName + "inserted uri=" + newScreenUri);
            }
            finish();
        }
        // Cancel closes the activity and leaves the color and image choices unsaved.
        if (v == findViewById(R.id.view_cancel))
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, tagName + "onCreate");
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.page_settings);

        pageNameField = (EditText) findViewById(R.id.pagename);
        backgroundColorButton = (Button) findViewById(R.id.selectbackroundcolor);
        backgroundImageField = (EditText) findViewById(R.id.backgroundimage);
        selectImageButton = (Button) findViewById(R.id.image_btn);
        okButton = (Button) findViewById(R.id.view_ok);
        cancelButton = (Button) findViewById(R.id.view_cancel);
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
                .createFromResource(this, R.array.ScreenType,
                        android.R.layout.simple_spinner_item);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(spinnerAdapter);

        backgroundColorButton.setOnClickListener(this);
        selectImageButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        Log.v(TAG, tagName + "FillForm");
        Cursor cursor;
        Bundle extras = getIntent().getExtras();
        // With extras but no matching row, isEditing stays false and OK inserts a new screen.
        if (extras != null) {
            cursor = ScreenHelper.getScreenCursor(this,
                    extras.getLong("id"));
            if (cursor.moveToFirst()) {
                pageNameField.setText(cursor.getString(cursor
                        .getColumnIndex("name")));
                // The stored orientation is a spinner position, matching what OK saves.
                typeSpinner.setSelection(cursor.getInt(cursor
                        .getColumnIndex("orientation")));
                backgroundColor = cursor.getString(cursor
                        .getColumnIndex("backgroundcolor"));
                backgroundImageField.setText(cursor.getString(cursor
                        .getColumnIndex("backgroundimage")));
                isEditing = true;
            }
            cursor.close();
        } else {
            isEditing = false;
        }
        // Runs for both new and edited screens, so the button shows either the default color or
        // the loaded one.
        backgroundColorButton.setBackgroundColor(ColorUtils.parseArgb(backgroundColor));
    }

}
