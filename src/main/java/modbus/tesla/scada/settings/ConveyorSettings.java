/*
 * Edits a conveyor's settings form by moving values between the widgets and the shared
 * scadaObject. fillForm loads the object into the fields, fillObject writes the fields back, and
 * the color and angle handlers update the object or the fields while the user works. Each color
 * button opens a ColorDialog and sets colorOnSelected, which onColorChanged reads to decide
 * whether the picked color goes to the fore or back color. The angle spinner reshapes width and
 * height when the angle moves between position 0 and any other position, with previousAngle
 * holding the last seen position. initViews must run before fillForm, because fillForm uses the
 * fields it assigns.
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

/**
 * Механизм конфигурирования транспортера
 */
public class ConveyorSettings extends ObjectTagSettings
        implements AdapterView.OnItemSelectedListener {

    /**
     * Идентификатор протокола вывода сообщений
     */
    private final String logPrefix = "ConveyorSettings:";

    /**
     * Последний указатель на угол
     */
    int previousAngle;
    /**
     * Кнопка для установления состояния цвета при включении
     */
    Button colorOnButton;
    /**
     * Кнопка для установления состояния цвета при отключении
     */
    Button colorOffButton;
    /**
     * Ширина транспортера
     */
    EditText widthField;
    /**
     * Высота транспортера
     */
    EditText heightField;
    /**
     * Выбор типа транспортера
     */
    Spinner typeSpinner;
    /**
     * Выбор угла транспортера
     */
    Spinner angleSpinner;
    /**
     * Производится ли настройка цвета при включении
     */
    boolean colorOnSelected;

    /**
     * Инициализация представиления
     */
    @Override
    protected final void initViews() {
        Log.v("TeslaModbusSCADA", logPrefix + "Init");
        // The layout is set first so that every findViewById call that follows finds its views in
        // it.
        setContentView(R.layout.conveyor_settings);
        super.initViews();
        // Set after super.initViews, so this value replaces any the base call assigns.
        objectType = 7L;

        colorOnButton = (Button) findViewById(R.id.coloron);
        colorOffButton = (Button) findViewById(R.id.coloroff);
        widthField = (EditText) findViewById(R.id.viewwidth);
        heightField = (EditText) findViewById(R.id.viewheight);
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        // Type entries come from the ConveyorType array resource; fillObject stores the selected
        // position, not the text.
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this,
                R.array.ConveyorType, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        // Angle positions are stored as indices in extraValue, and onItemSelected treats position
        // 0 differently from all others.
        angleSpinner = (Spinner) findViewById(R.id.spinner_angle);
        ArrayAdapter<CharSequence> angleAdapter = ArrayAdapter.createFromResource(this,
                R.array.ConveyorAngle, android.R.layout.simple_spinner_item);
        angleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        angleSpinner.setAdapter(angleAdapter);
        colorOnButton.setOnClickListener(this);
        colorOffButton.setOnClickListener(this);
        // Only the angle spinner gets a selection listener; the type spinner is read only when
        // fillObject runs.
        angleSpinner.setOnItemSelectedListener(this);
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
        // colorOnSelected was set by the last onClick, so the color goes either to the fore color
        // and the on button or to the back color and the off button. The object stores it as a
        // comma-separated a,r,g,b string such as 255,0,255,0.
        if (colorOnSelected) {
            scadaObject.setForeColor(a + "," + r + "," + g + "," + b);
            colorOnButton.setBackgroundColor(Color.argb(a, r, g, b));
        } else {
            scadaObject.setBackColor(a + "," + r + "," + g + "," + b);
            colorOffButton.setBackgroundColor(Color.argb(a, r, g, b));
        }
    }

    /**
     * Заполнение формы настроек значениями из объекта
     */
    @Override
    protected final void fillForm() {
        Log.v("TeslaModbusSCADA", logPrefix + "FillForm");
        super.fillForm();
        // An id of 0 marks a new object: it gets default sizes 180 by 60, and its colors are
        // written straight into the object, so the buttons below and later dialogs start from
        // them.
        if (scadaObject.getId() == 0L) {
            widthField.setText("180");
            heightField.setText("60");
            scadaObject.setBackColor("255,130,130,130");
            scadaObject.setForeColor("255,0,255,0");
            typeSpinner.setSelection(0);
            angleSpinner.setSelection(0);
        } else {
            widthField.setText(Long.toString(scadaObject.getWidth()));
            heightField.setText(Long.toString(scadaObject.getHeight()));
            try {
                // The type index is kept as text in parameter; text that is not an integer is
                // logged and falls back to the first type.
                typeSpinner.setSelection(Integer.parseInt(scadaObject.getParameter()));
            } catch (NumberFormatException e) {
                Log.e("TeslaModbusSCADA", logPrefix + e.toString());
                typeSpinner.setSelection(0);
            }
            try {
                // The angle index is kept in extraValue; any exception here resets the spinner to
                // position 0.
                angleSpinner.setSelection((int) scadaObject.getExtraValue());
            } catch (Exception e) {
                Log.e("TeslaModbusSCADA", logPrefix + e.toString());
                angleSpinner.setSelection(0);
            }
        }
        colorOffButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getBackColor()));
        colorOnButton.setBackgroundColor(ColorUtils.parseArgb(scadaObject.getForeColor()));
        // Recording the loaded angle means a later selection callback for the same position sees
        // no transition and leaves the sizes alone.
        previousAngle = angleSpinner.getSelectedItemPosition();
    }

    /**
     * Заполнение объекта значениями из формы настроек
     */
    @Override
    protected final void fillObject() {
        Log.v("TeslaModbusSCADA", logPrefix + "FillObject");
        super.fillObject();
        // Only an empty field falls back to 80; any other text goes straight to Integer.parseInt.
        // Widths above 1000 are cut to 1000, and smaller values pass unchanged.
        if (widthField.getText().toString().equals("")) {
            scadaObject.setWidth(80L);
        } else {
            scadaObject.setWidth(Integer.parseInt(widthField.getText().toString()));
        }
        if (scadaObject.getWidth() > 1000L) {
            scadaObject.setWidth(1000L);
        }
        if (heightField.getText().toString().equals("")) {
            scadaObject.setHeight(80L);
        } else {
            scadaObject.setHeight(Integer.parseInt(heightField.getText().toString()));
        }
        if (scadaObject.getHeight() > 1000L) {
            scadaObject.setHeight(1000L);
        }
        // Both spinners are saved by position: the type as a decimal string in parameter and the
        // angle as a number in extraValue, which is how fillForm reads them back.
        scadaObject.setParameter(Integer.toString(typeSpinner.getSelectedItemPosition()));
        scadaObject.setExtraValue(angleSpinner.getSelectedItemPosition());
    }

    /**
     * Обработчик нажатия на кнопку
     *
     * @param view Представление, нажатое пользователем
     */
    @Override
    public void onClick(View view) {
        // The base handler runs first for its own buttons; each check below matches the clicked
        // view by identity against this layout's button.
        super.onClick(view);
        if (view == this.findViewById(R.id.coloron)) {
            ColorDialog colorDialog = new ColorDialog(this, this, scadaObject.getForeColor());
            colorDialog.show();
            // The flag records which button opened the dialog, so the next onColorChanged sets the
            // matching color.
            colorOnSelected = true;
        }
        if (view == this.findViewById(R.id.coloroff)) {
            ColorDialog colorDialog = new ColorDialog(this, this, scadaObject.getBackColor());
            colorDialog.show();
            colorOnSelected = false;
        }
    }


    /**
     * Nothing happens when the selection clears; previousAngle keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Обработчик у спинера по выбору угла поворота транспортера
     *
     * @param parent   Спинер
     * @param view     Представление
     * @param position Выбранная позиция
     * @param id       Идентификатор выбранного элемента (не используется)
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        // The width comes from the field, not from the object, so unsaved edits are used.
        int conveyorWidth;
        try {
            conveyorWidth = Integer.parseInt(widthField.getText().toString());
        } catch (NumberFormatException e) {
            Log.e("TeslaModbusSCADA", logPrefix + e.toString());
            previousAngle = position;
            return;
        }
        // Moving from angle 0 to any other angle makes the view square at 0.7 of the width, and
        // the cast drops the fraction: width 100 gives 70 by 70.
        if (previousAngle == 0 && position > 0) {
            int height = (int) (conveyorWidth * 0.7);
            widthField.setText(Integer.toString(height));
            heightField.setText(Integer.toString(height));
        }
        // Moving back to angle 0 sets width to width / 0.7 and height to half the current width:
        // width 70 gives width 100 and height 35. Changes between two non-zero angles leave the
        // sizes as they are.
        if (previousAngle > 0 && position == 0) {
            int height = conveyorWidth / 2;
            widthField.setText(Integer.toString((int) (conveyorWidth / 0.7)));
            heightField.setText(Integer.toString(height));
        }
        // Stored last, so each transition is judged against the position that was selected before
        // this call.
        previousAngle = position;
    }
}
