/*
 * Edits the settings of a string input field. fillForm loads width, font size, character count,
 * the 8-bit flag and both colors from scadaObject into the form, and fillObject writes them back.
 * Before saving, fillObject checks the 8-bit box against the tag address through loadServers and
 * clears it, with a toast, when the address does not qualify. The color buttons open a ColorDialog
 * and set backSelected, which onColorChanged reads to choose between the back and fore color.
 */
package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import modbus.tesla.client.TagData;
import modbus.tesla.client.protocol.DataPointer;
import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

/**
 * Установки для поля ввода строкового значения
 */
public class EditStringSettings extends ObjectTagSettings {

    /**
     * Идентификатор протокола вывода сообщений
     */
    private final String logPrefix = "EditStringSettings:";

    /**
     * Кнопка для настройки цвета фона
     */
    Button backColorButton;
    /**
     * Кнопка для установки цвета шрифта
     */
    Button textColorButton;
    /**
     * Ввод ширины поля строкового ввода
     */
    EditText widthField;
    /**
     * Ввод размера шрифта поля строкового ввода
     */
    EditText fontSizeField;
    /**
     * Ввод числа символов, которые могут быть введены в поле ввода
     */
    EditText charCountField;
    /**
     * Признак 8-битового режима строки
     */
    CheckBox eightBitsCheck;
    /**
     * Флаг того, что сейчас выбирается цвет фона
     */
    boolean backSelected;

    /**
     * Проверка, допускает ли адрес тега 8-битовый режим
     *
     * @return Флаг того, что адрес тега разобран и имеет тип данных 2
     */
    private boolean loadServers() {
        // Reads the address from nodeIdField inherited from the base class; an empty field returns
        // false without parsing.
        String nodeIdString = nodeIdField.getText().toString();
        if (nodeIdString != null && !nodeIdString.equals("")) {
            DataPointer tagInfo;
            try {
                // Only a parsed, non-null pointer with data type 2 returns true; a null result or
                // any other type falls through to false.
                tagInfo = TagData.parseAddress(nodeIdString);
                if (tagInfo != null && tagInfo.getDataType() == 2) {
                    return true;
                }
            } catch (Exception e) {
                // A parse exception is logged and treated as not allowing 8-bit mode.
                Log.e("TeslaModbusSCADA", logPrefix + "Couldn't decode " + nodeIdString);
            }
        }
        return false;
    }

    /**
     * Инициализация визуального представления и связывание его с объектом
     */
    @Override
    protected final void initViews() {
        Log.v("TeslaModbusSCADA", logPrefix + "Init");
        // The layout comes first so the lookups below find this screen's views; the type code is
        // set after super.initViews so that this value is the final one.
        setContentView(R.layout.editstring_settings);
        super.initViews();
        objectType = 4L;

        backColorButton = (Button) findViewById(R.id.selectbackcolor);
        textColorButton = (Button) findViewById(R.id.selecttextcolor);
        widthField = (EditText) findViewById(R.id.viewwidth);
        fontSizeField = (EditText) findViewById(R.id.textfontsize);
        charCountField = (EditText) findViewById(R.id.numlet);
        eightBitsCheck = (CheckBox) findViewById(R.id.eightbits);
        backColorButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
    }

    /**
     * Действие при выборе цвета шрифта или фона
     */
    @Override
    public final void onColorChanged(int a, int r, int g, int b) {
        // backSelected was set by the last color button pressed; the chosen color is stored as an
        // a,r,g,b string and shown on that button.
        if (backSelected) {
            scadaObject.setBackColor(a + "," + r + "," + g + "," + b);
            backColorButton.setBackgroundColor(Color.argb(a, r, g, b));
        } else {
            scadaObject.setForeColor(a + "," + r + "," + g + "," + b);
            textColorButton.setBackgroundColor(Color.argb(a, r, g, b));
        }
    }

    /**
     * Заполнение формы значениями соответственно настройкам
     */
    @Override
    protected final void fillForm() {
        Log.v("TeslaModbusSCADA", logPrefix + "FillForm");
        super.fillForm();
        // For a new object (id 0), defaults go into the fields and the colors go into the object;
        // the 8-bit box is left as it is.
        if (scadaObject.getId() == 0L) {
            widthField.setText("120");
            fontSizeField.setText("30");
            charCountField.setText("10");
            scadaObject.setBackColor("255,200,200,200");
            scadaObject.setForeColor("255,255,0,0");
        } else {
            widthField.setText(Long.toString(scadaObject.getWidth()));
            // Font size is kept in extraValue, and the character count is kept as text in
            // parameter.
            fontSizeField.setText(Long.toString(scadaObject.getExtraValue()));
            charCountField.setText(scadaObject.getParameter());
            // Only the flag "1" checks the box; any other flag leaves it unchanged.
            if (scadaObject.getFlag().equals("1")) {
                eightBitsCheck.setChecked(true);
            }
        }
        backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
        textColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
    }

    /**
     * Заполнение настроек соответственно заполненной форме
     */
    @Override
    protected final void fillObject() {
        Log.v("TeslaModbusSCADA", logPrefix + "FillObject");
        super.fillObject();
        // A checked box is kept only if loadServers accepts the current address. Otherwise it is
        // cleared and the user is told why, so the flag saved below becomes 0.
        if (eightBitsCheck.isChecked() && !loadServers()) {
            eightBitsCheck.setChecked(false);
            Toast.makeText(this, getString(R.string.eightbits_rule),
                    Toast.LENGTH_LONG).show();
        }
        if (widthField.getText().toString().equals("")) {
            scadaObject.setWidth(120L);
        } else {
            scadaObject.setWidth(Integer.parseInt(widthField.getText().toString()));
        }
        if (scadaObject.getWidth() > 1000L) {
            scadaObject.setWidth(1000L);
        }
        // An empty font size falls back to 20, lower than the 30 shown for a new object; other
        // text goes to Integer.parseInt and is capped at 1000.
        if (fontSizeField.getText().toString().equals("")) {
            scadaObject.setExtraValue(20L);
        } else {
            scadaObject.setExtraValue(Integer.parseInt(fontSizeField.getText().toString()));
        }
        if (scadaObject.getExtraValue() > 1000L) {
            scadaObject.setExtraValue(1000L);
        }
        // The character count is stored as typed, without parsing; only an empty field becomes
        // "1".
        if (charCountField.getText().toString().equals("")) {
            scadaObject.setParameter("1");
        } else {
            scadaObject.setParameter(charCountField.getText().toString());
        }
        // The flag is saved as "1" or "0", the value fillForm checks for.
        scadaObject.setFlag(Integer.toString(eightBitsCheck.isChecked() ? 1 : 0));
    }

    /**
     * Обработчик за нажатием на кнопки
     *
     * @param view Представление с кнопкой, которая нажата пользователем
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == this.findViewById(R.id.selectbackcolor)) {
            ColorDialog colorDialog = new ColorDialog(this, this, scadaObject.getBackColor());
            colorDialog.show();
            backSelected = true;
        }
        if (view == this.findViewById(R.id.selecttextcolor)) {
            ColorDialog colorDialog = new ColorDialog(this, this, scadaObject.getForeColor());
            colorDialog.show();
            backSelected = false;
        }
    }

}
