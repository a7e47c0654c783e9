/*
 * Edits the settings of a numeric input field. fillForm loads width, font size and the back and
 * fore colors from scadaObject into the form, and fillObject writes width and font size back. The
 * color buttons open a ColorDialog seeded with the current color and set backSelected, which
 * onColorChanged reads to decide which color receives the choice.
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
 * Установки для поля ввода числового значения
 */
public class EditValueSettings extends ObjectTagScaledSettings {

    /**
     * Идентификатор протокола вывода сообщений
     */
    private final String logPrefix = "EditValueSettings:";

    /**
     * Кнопка для настройки цвета фона
     */
    Button backColorButton;
    /**
     * Кнопка для настройки цвета шрифта
     */
    Button textColorButton;
    /**
     * Ввод ширины поля ввода цифрового значения
     */
    EditText widthField;
    /**
     * Ввод размера шрифта для поля ввода цифрового значения
     */
    EditText fontSizeField;
    /**
     * Флаг того, что сейчас выбирается цвет фона
     */
    boolean backSelected;

    /**
     * Инициализация визуального представления
     */
    @Override
    protected final void initViews() {
        Log.v("TeslaModbusSCADA", logPrefix + "Init");
        // The layout is set before the lookups below; the type code follows super.initViews so
        // that this value is the final one.
        setContentView(R.layout.editvalue_settings);
        super.initViews();
        objectType = 4L;

        backColorButton = (Button) findViewById(R.id.selectbackcolor);
        textColorButton = (Button) findViewById(R.id.selecttextcolor);
        widthField = (EditText) findViewById(R.id.viewwidth);
        fontSizeField = (EditText) findViewById(R.id.textfontsize);
        backColorButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
    }

    /**
     * Действие при выборе цвета шрифта или фона
     */
    @Override
    public final void onColorChanged(int a, int r, int g, int b) {
        // True after the back color button was last pressed; the color is stored in the object as
        // an a,r,g,b string and shown on that button.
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
        // A zero id marks a new field, which gets default values in the form and its colors
        // directly in the object.
        if (scadaObject.getId() == 0L) {
            widthField.setText("120");
            fontSizeField.setText("30");
            scadaObject.setBackColor("255,200,200,200");
            scadaObject.setForeColor("255,255,0,0");
        } else {
            widthField.setText(Long.toString(scadaObject.getWidth()));
            // Font size is read from extraValue, where fillObject stores it.
            fontSizeField.setText(Long.toString(scadaObject.getExtraValue()));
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
        // An empty width falls back to 120, the same as the new-field default; other text goes to
        // Integer.parseInt and is capped at 1000.
        if (widthField.getText().toString().equals("")) {
            scadaObject.setWidth(120L);
        } else {
            scadaObject.setWidth(Integer.parseInt(widthField.getText().toString()));
        }
        if (scadaObject.getWidth() > 1000L) {
            scadaObject.setWidth(1000L);
        }
        // An empty font size becomes 20, while a new field shows 30; entered values are capped at
        // 1000.
        if (fontSizeField.getText().toString().equals("")) {
            scadaObject.setExtraValue(20L);
        } else {
            scadaObject.setExtraValue(Integer.parseInt(fontSizeField.getText().toString()));
        }
        if (scadaObject.getExtraValue() > 1000L) {
            scadaObject.setExtraValue(1000L);
        }
    }

    /**
     * Обработчик за нажатием на кнопки
     *
     * @param view Представление с кнопкой, которая нажата пользователем
     */
    @Override
    public void onClick(View view) {
        // The base handler runs first; each color button is matched by identity against the view
        // found in the layout.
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
