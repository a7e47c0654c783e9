/*
 * Edits a digital meter's settings. fillForm copies scadaObject into the width, height and label
 * fields and into the two color buttons, and fillObject writes the fields back into the same
 * object. Each color button opens a ColorDialog seeded with the current color and sets
 * fillSelected, which onColorChanged then uses to send the chosen color to the fore or back color.
 */
package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

/**
 * Установки для цифрового индикатора данных
 */
public class DigitalMeterSettings extends ObjectTagScaledSettings {

    /**
     * Идентификатор протокола вывода сообщений
     */
    private final String logPrefix = "DigitalMeterSettings:";

    /**
     * Кнопка для настройки цвета заливки
     */
    Button fillColorButton;
    /**
     * Кнопка для настройки цвета фона
     */
    Button backColorButton;
    /**
     * Ввод ширины цифрового индикатора данных
     */
    EditText widthField;
    /**
     * Ввод высоты цифрового индикатора данных
     */
    EditText heightField;
    /**
     * Ввод текста метки для цифрового индикатора данных
     */
    EditText labelField;
    /**
     * Выбирается ли сейчас цвет для заливки
     */
    boolean fillSelected;

    /**
     * Sets the layout before any findViewById call, then assigns the type code after
     * super.initViews so that this value is the final one.
     */
    @Override
    protected final void initViews() {
        Log.v("TeslaModbusSCADA", logPrefix + "Init");
        setContentView(R.layout.digitalmeter_settings);
        super.initViews();
        objectType = 6L;

        fillColorButton = (Button) findViewById(R.id.fillcolor);
        backColorButton = (Button) findViewById(R.id.backcolor);
        widthField = (EditText) findViewById(R.id.viewwidth);
        heightField = (EditText) findViewById(R.id.viewheight);
        labelField = (EditText) findViewById(R.id.textlabel);
        fillColorButton.setOnClickListener(this);
        backColorButton.setOnClickListener(this);
    }

    /**
     * Действие при выборе цвета заливки или фона
     */
    @Override
    public final void onColorChanged(int a, int r, int g, int b) {
        // fillSelected comes from the last color button pressed: the fill button sets the fore
        // color and the back button sets the back color, each as an a,r,g,b string.
        if (fillSelected) {
            scadaObject.setForeColor(a + "," + r + "," + g + "," + b);
            fillColorButton.setBackgroundColor(Color.argb(a, r, g, b));
        } else {
            scadaObject.setBackColor(a + "," + r + "," + g + "," + b);
            backColorButton.setBackgroundColor(Color.argb(a, r, g, b));
        }
    }

    /**
     * Заполнение формы значениями соответственно настройкам
     */
    @Override
    protected final void fillForm() {
        Log.v("TeslaModbusSCADA", logPrefix + "FillForm");
        super.fillForm();
        // A zero id means a new meter, so defaults go into the form and the colors go straight
        // into the object; the buttons below then show them.
        if (scadaObject.getId() == 0L) {
            widthField.setText("150");
            heightField.setText("70");
            labelField.setText("Label");
            scadaObject.setBackColor("255,130,130,130");
            scadaObject.setForeColor("255,0,255,0");
        } else {
            widthField.setText(Long.toString(scadaObject.getWidth()));
            heightField.setText(Long.toString(scadaObject.getHeight()));
            // The label text is kept in the object's parameter field.
            labelField.setText(scadaObject.getParameter());
        }
        backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
        fillColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
    }

    /**
     * Заполнение настроек соответственно заполненной форме
     */
    @Override
    protected final void fillObject() {
        Log.v("TeslaModbusSCADA", logPrefix + "FillObject");
        super.fillObject();
        // An empty field falls back to 75 for width and 35 for height, not to the 150 by 70
        // defaults of a new meter. Any other text is parsed with Integer.parseInt and capped at
        // 1000.
        if (widthField.getText().toString().equals("")) {
            scadaObject.setWidth(75L);
        } else {
            scadaObject.setWidth(Integer.parseInt(widthField.getText().toString()));
        }
        if (scadaObject.getWidth() > 1000L) {
            scadaObject.setWidth(1000L);
        }
        if (heightField.getText().toString().equals("")) {
            scadaObject.setHeight(35L);
        } else {
            scadaObject.setHeight(Integer.parseInt(heightField.getText().toString()));
        }
        if (scadaObject.getHeight() > 1000L) {
            scadaObject.setHeight(1000L);
        }
        // The label is saved exactly as typed, empty text included.
        scadaObject.setParameter(labelField.getText().toString());
    }

    /**
     * Обработчик за нажатием на кнопки
     *
     * @param view Представление с кнопкой, которая нажата пользователем
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == this.findViewById(R.id.fillcolor)) {
            ColorDialog colorDialog = new ColorDialog(this, this, scadaObject.getForeColor());
            colorDialog.show();
            // Setting the flag here makes the next onColorChanged apply to the fill color.
            fillSelected = true;
        }
        if (view == this.findViewById(R.id.backcolor)) {
            ColorDialog colorDialog = new ColorDialog(this, this, scadaObject.getBackColor());
            colorDialog.show();
            fillSelected = false;
        }
    }

}
