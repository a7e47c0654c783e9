/*
 * Settings screen for a scada object of type 7, built on ObjectTagSettings. initViews loads the
 * layout and wires the widgets. fillForm copies scadaObject into them, with defaults when the id
 * is 0, and fillObject writes them back with size limits. The colour buttons open a ColorDialog,
 * and the colorOnSelected flag decides which colour onColorChanged stores. Moves on the rotation
 * spinner are tracked in lastAngle so a quarter turn swaps the width and height fields.
 */
package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public class AirBlowerSettings extends ObjectTagSettings implements AdapterView.OnItemSelectedListener
{

    Button coloronButton;
    Button coloroffButton;
    boolean colorOnSelected;
    EditText widthEdit;
    EditText heightEdit;
    Spinner actionSpinner;
    Spinner angleSpinner;
    int lastAngle;
    private final String logTag = "AirBlowerSettings:";

    public AirBlowerSettings()
    {
    }

    @Override
    protected final void initViews()
    {
        Log.v("TeslaModbusSCADA", "AirBlowerSettings:Init");
        // The layout is set first so every findViewById call below searches this layout.
        setContentView(R.layout.airblower_settings);
        super.initViews();
        objectType = 7L;
        coloronButton = (Button)findViewById(R.id.coloron);
        coloroffButton = (Button)findViewById(R.id.coloroff);
        widthEdit = (EditText)findViewById(R.id.viewwidth);
        heightEdit = (EditText)findViewById(R.id.viewheight);
        actionSpinner = (Spinner)findViewById(R.id.spinner_action);
        ArrayAdapter arrayadapter = ArrayAdapter.createFromResource(this, R.array.ButtonAction, 0x1090008);
        arrayadapter.setDropDownViewResource(0x1090009);
        actionSpinner.setAdapter(arrayadapter);
        angleSpinner = (Spinner)findViewById(R.id.spinner_angle);
        ArrayAdapter arrayadapter1 = ArrayAdapter.createFromResource(this, R.array.RotationAngle, 0x1090008);
        arrayadapter1.setDropDownViewResource(0x1090009);
        angleSpinner.setAdapter(arrayadapter1);
        coloronButton.setOnClickListener(this);
        coloroffButton.setOnClickListener(this);
        // Only the angle spinner is watched; changes to the action spinner are read just in
        // fillObject.
        angleSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Stores the four channels as an "a,r,g,b" string, for example (255, 0, 255, 0) gives
     * "255,0,255,0", and paints the button that opened the dialog, as recorded in colorOnSelected.
     */
    @Override
    public final void onColorChanged(int i, int j, int k, int l)
    {
        if(colorOnSelected)
        {
            scadaObject.setColorOn(i + "," + j + "," + k + "," + l);
            coloronButton.setBackgroundColor(Color.argb(i, j, k, l));
        } else
        {
            scadaObject.setColorOff(i + "," + j + "," + k + "," + l);
            coloroffButton.setBackgroundColor(Color.argb(i, j, k, l));
        }
    }

    @Override
    protected final void fillForm()
    {
        Log.v("TeslaModbusSCADA", "AirBlowerSettings:FillForm");
        super.fillForm();
        // Id 0 means a new object, so it gets a fixed size, grey as the off colour, green as the
        // on colour and the first action and angle.
        if(scadaObject.getId() == 0L)
        {
            widthEdit.setText("110");
            heightEdit.setText("66");
            scadaObject.setColorOff("255,170,170,170");
            scadaObject.setColorOn("255,0,255,0");
            actionSpinner.setSelection(0);
            angleSpinner.setSelection(0);
        } else
        {
            widthEdit.setText(Long.toString(scadaObject.getWidth()));
            heightEdit.setText(Long.toString(scadaObject.getHeight()));
            try
            {
                // The action is stored as a spinner position string, so text that is not a number
                // falls back to the first entry.
                actionSpinner.setSelection(Integer.parseInt(scadaObject.getAction()));
            }
            catch(NumberFormatException numberformatexception)
            {
                Log.e("TeslaModbusSCADA", "AirBlowerSettings:" + numberformatexception.toString());
                actionSpinner.setSelection(0);
            }
            try
            {
                angleSpinner.setSelection((int)scadaObject.getAngle());
            }
            catch(Exception exception)
            {
                Log.e("TeslaModbusSCADA", "AirBlowerSettings:" + exception.toString());
                angleSpinner.setSelection(0);
            }
        }
        // Both buttons show the stored colour strings, including the defaults set just above for a
        // new object.
        coloroffButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getColorOff()));
        coloronButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getColorOn()));
        // Records the loaded angle so the first rotation change compares against it instead of
        // against 0.
        lastAngle = angleSpinner.getSelectedItemPosition();
    }

    @Override
    protected final void fillObject()
    {
        Log.v("TeslaModbusSCADA", "AirBlowerSettings:FillObject");
        super.fillObject();
        // An empty field gives 80, and values above 1000 are cut to 1000; for example "1500" is
        // saved as 1000.
        if(widthEdit.getText().toString().equals(""))
            scadaObject.setWidth(80L);
        else
            scadaObject.setWidth(Integer.parseInt(widthEdit.getText().toString()));
        if(scadaObject.getWidth() > 1000L)
            scadaObject.setWidth(1000L);
        if(heightEdit.getText().toString().equals(""))
            scadaObject.setHeight(80L);
        else
            scadaObject.setHeight(Integer.parseInt(heightEdit.getText().toString()));
        if(scadaObject.getHeight() > 1000L)
            scadaObject.setHeight(1000L);
        // Saved as the position string that fillForm parses back.
        scadaObject.setAction(Integer.toString(actionSpinner.getSelectedItemPosition()));
        scadaObject.setAngle(angleSpinner.getSelectedItemPosition());
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        // The flag records which button opened the dialog, so a later onColorChanged updates that
        // colour.
        if(view == findViewById(R.id.coloron))
        {
            (new ColorDialog(this, this, scadaObject.getColorOn())).show();
            colorOnSelected = true;
        }
        if(view == findViewById(R.id.coloroff))
        {
            (new ColorDialog(this, this, scadaObject.getColorOff())).show();
            colorOnSelected = false;
        }
    }

    // Swaps width and height when the rotation changes by 90 or 270 degrees
    @Override
    public void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        // Positions are steps of the RotationAngle list. From 0 to 1 the difference is 1, so the
        // fields swap; from 0 to 2 it is 2, so nothing changes; from 3 to 0 it is 3, so they swap.
        int j = Math.abs(lastAngle - i);
        if(j == 1 || j == 3)
        {
            String width = widthEdit.getText().toString();
            String height = heightEdit.getText().toString();
            widthEdit.setText(height);
            heightEdit.setText(width);
        }
        // Updated on every selection, so each comparison is against the previous choice.
        lastAngle = i;
    }

    @Override
    public void onNothingSelected(AdapterView adapterview)
    {
    }
}
