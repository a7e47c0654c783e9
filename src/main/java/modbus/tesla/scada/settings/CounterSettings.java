package modbus.tesla.scada.settings;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

/**
 * Установки для счетчика
 */
public class CounterSettings extends ObjectTagScaledSettings {

    /**
     * Идентификатор протокола вывода сообщений
     */
    private final String logPrefix = "CounterSettings:";

    /**
     * Кнопка для установки цвета шрифта
     */
    Button textColorButton;
    /**
     * Кнопка для установки цвета фона
     */
    Button backColorButton;
    /**
     * Ввод ширины счетчика
     */
    EditText widthField;
    /**
     * Ввод высоты счетчика
     */
    EditText heightField;
    /**
     * Ввод числа изменения слагаемого для счетчика
     */
    EditText amountField;
    /**
     * Флаг того, что устанавливается цвет шрифта
     */
    boolean fillSelected;

    /**
     * Инициализация визуального представления и связывание его с объектом
     */
    @Override
    protected final void initViews() {
        Log.v("TeslaModbusSCADA", logPrefix + "Init");
        // The layout must be set before super.initViews and the findViewById calls below.
        setContentView(R.layout.counter_settings);
        super.initViews();
        // Assigned after super.initViews, so this value wins over anything set there.
        objectType = 4L;

        textColorButton = (Button) findViewById(R.id.selecttextcolor);
        backColorButton = (Button) findViewById(R.id.selectbackcolor);
        widthField = (EditText) findViewById(R.id.viewwidth);
        heightField = (EditText) findViewById(R.id.viewheight);
        amountField = (EditText) findViewById(R.id.changeamount);
        textColorButton.setOnClickListener(this);
        backColorButton.setOnClickListener(this);
    }

    /**
     * Действия при изменении цвета
     *
     * @param a Прозрачность цвета
     * @param r Красная компонента цвета
     * @param g Зеленая компонента цвета
     * @param b Синяя компонента цвета
     */
    @Override
    public final void onColorChanged(int a, int r, int g, int b) {
        // fillSelected true means the text colour is being chosen, which goes to ForeColor.
        // Otherwise the choice goes to BackColor.
        if (fillSelected) {
            scadaObject.setForeColor(a + "," + r + "," + g + "," + b);
            textColorButton.setBackgroundColor(Color.argb(a, r, g, b));
        } else {
            scadaObject.setBackColor(a + "," + r + "," + g + "," + b);
            backColorButton.setBackgroundColor(Color.argb(a, r, g, b));
        }
    }

    /**
     * Заполнение формы настроек значениями из объекта
     */
    @Override
    protected final void fillForm() {
        Log.v("TeslaModbusSCADA", logPrefix + "FillForm");
        super.fillForm();
        // An id of 0 is treated as a new object: default sizes, step 1, and default colours
        // written into the object so the buttons can show them.
        if (scadaObject.getId() == 0L) {
            widthField.setText("150");
            heightField.setText("40");
            amountField.setText("1");
            scadaObject.setBackColor("255,130,130,130");
            scadaObject.setForeColor("255,0,255,0");
        } else {
            widthField.setText(Long.toString(scadaObject.getWidth()));
            heightField.setText(Long.toString(scadaObject.getHeight()));
            // parameter holds the change amount as raw text.
            amountField.setText(scadaObject.getParameter());
        }
        backColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
        textColorButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
    }

    /**
     * Заполнение объекта значениями из формы настроек
     */
    @Override
    protected final void fillObject() {
        Log.v("TeslaModbusSCADA", logPrefix + "FillObject");
        super.fillObject();
        // An empty width becomes 75 and an empty height 35, not the 150 x 40 a new object starts
        // with. Both are clamped to at most 1000.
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
        // The amount is saved unchecked, so an empty field stores an empty string.
        scadaObject.setParameter(amountField.getText().toString());
    }

    /**
     * Обработчик для кнопок установки цвета
     *
     * @param view Нажатое представление
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each button opens the dialog on its own current colour and sets which colour the result
        // is written to.
        if (view == this.findViewById(R.id.selecttextcolor)) {
            ColorDialog colorDialog = new ColorDialog(this, this, scadaObject.getForeColor());
            colorDialog.show();
            fillSelected = true;
        }
        if (view == this.findViewById(R.id.selectbackcolor)) {
            ColorDialog colorDialog = new ColorDialog(this, this, scadaObject.getBackColor());
            colorDialog.show();
            fillSelected = false;
        }
    }

}
