/*
 * Supplies the grid of object types that can be added to a design screen. Each list item is an
 * Integer id, and getView maps that id to a localized label and a preview icon. Rows are inflated
 * from R.layout.grid_view only when no row is offered for reuse. Their two child views are cached
 * in a GridItemSpare stored as the row's tag. Icons come either from drawable resources or from
 * static drawing helpers of the view classes, called with fixed sizes, colours and sample values
 * each time a row is bound. Several previews are composited from separate layers onto one canvas.
 */
package modbus.tesla.scada;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import modbus.tesla.util.ColorUtils;
import modbus.tesla.view.AirBlowerObjectView;
import modbus.tesla.view.AnalogMeterObjectView;
import modbus.tesla.view.BarGraphObjectView;
import modbus.tesla.view.BarObjectView;
import modbus.tesla.view.CallPopupObjectView;
import modbus.tesla.view.CentrifugalPumpObjectView;
import modbus.tesla.view.ClickButtonObjectView;
import modbus.tesla.view.ContourObjectView;
import modbus.tesla.view.ConveyorObjectView;
import modbus.tesla.view.CounterObjectView;
import modbus.tesla.view.DigitalMeterObjectView;
import modbus.tesla.view.EditValueObjectView;
import modbus.tesla.view.FanObjectView;
import modbus.tesla.view.GroupObjectView;
import modbus.tesla.view.ImageButtonObjectView;
import modbus.tesla.view.IndicatorObjectView;
import modbus.tesla.view.JumpButtonObjectView;
import modbus.tesla.view.LightButtonObjectView;
import modbus.tesla.view.LightObjectView;
import modbus.tesla.view.LineObjectView;
import modbus.tesla.view.PipeObjectView;
import modbus.tesla.view.PressedButtonObjectView;
import modbus.tesla.view.PumpObjectView;
import modbus.tesla.view.SelectorObjectView;
import modbus.tesla.view.SliderObjectView;
import modbus.tesla.view.SwitchObjectView;
import modbus.tesla.view.TableObjectView;
import modbus.tesla.view.TankCylinderHorObjectView;
import modbus.tesla.view.TankCylinderVertObjectView;
import modbus.tesla.view.TankObjectView;
import modbus.tesla.view.ToggleButtonObjectView;
import modbus.tesla.view.TrendMeterObjectView;
import modbus.tesla.view.ValueStringObjectView;
import modbus.tesla.view.ValveObjectView;
import modbus.tesla.view.VenlouversObjectView;

/**
 * Raw ArrayAdapter whose list holds Integer object ids. The item count comes from the list handed
 * to the superclass.
 */
public final class AddObjectAdapter extends ArrayAdapter {
    /**
     * Used for the inflater service, for string lookups and for the image button preview.
     */
    private Context context;
    /**
     * The same list reference passed to super; getView reads ids from it by position.
     */
    private List items;
    
    /**
     * The layout id given to super matches the one getView inflates. getView never calls the
     * superclass version, so grid rows are built only here.
     */
    public AddObjectAdapter(Context context, ArrayList items) {
        super(context, R.layout.grid_view, items);
        // Logs a fixed debug message under the tag "info" each time an adapter is constructed.
        Log.d("info","AddObjectAdapter");
        this.items = items;
        this.context = context;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a row built earlier and offered for reuse, or null when the grid needs a
        // new one.
        View row = convertView;
        GridItemSpare spare;
        
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the grid supplies the row's layout parameters rather
            // than taking them from a parent here.
            row = inflater.inflate(R.layout.grid_view, (ViewGroup)null);
        	// Child views are looked up once per inflated row and kept in the tag, so recycled
        	// rows skip findViewById.
        	spare = new GridItemSpare();
            spare.label = ((TextView)row.findViewById(R.id.grid_item_text));
            spare.icon = ((ImageView)row.findViewById(R.id.grid_item_image));
            row.setTag(spare);
        } else {
            // A recycled row carries the holder set in the branch above, because every row this
            // method returns is created there.
            spare = (GridItemSpare)row.getTag();
        }
        
        // The cast requires each entry to be an Integer. The comparisons below unbox it, so a null
        // entry throws a NullPointerException.
        final Integer objectId = (Integer) items.get(position);
        
        // add text
        if (objectId == 1) {
            // Each id has its own if rather than an else-if, and the constants are distinct, so at
            // most one block runs. An id with no block leaves whatever label and icon the recycled
            // or freshly inflated row already holds.
            spare.label.setText(context.getString(R.string.design_contextmenu_text));
            // Static icons come from drawable resources; most other ids draw their preview bitmap
            // at bind time instead.
            spare.icon.setImageResource(R.drawable.text);
        }
        // add image
        if (objectId == 9) {
            spare.label.setText(context.getString(R.string.design_contextmenu_image));
            spare.icon.setImageResource(R.drawable.image_128);
        }
        // add web view
        if (objectId == 45) {
        	spare.label.setText(context.getString(R.string.design_contextmenu_webview));
        	spare.icon.setImageResource(R.drawable.z_file_html);
        }
        // add binary web view
        if (objectId == 46) {
        	spare.label.setText(context.getString(R.string.design_contextmenu_binarywebview));
        	spare.icon.setImageResource(R.drawable.binary_webview);
        }
        // add value
        if (objectId == 2) {
            spare.label.setText(context.getString(R.string.design_contextmenu_value));
            spare.icon.setImageResource(R.drawable.value);
        }
        // add valuestring
        if (objectId == 42) {
            spare.label.setText(context.getString(R.string.design_contextmenu_valuestring));
            // Generated previews are drawn anew every time the row is bound, including while
            // scrolling, because nothing here keeps the bitmaps.
            spare.icon.setImageBitmap(ValueStringObjectView.createRotatedTextBitmap(30, ColorUtils.parseArgb("255,0,0,255"), "String", 0));
        }
        // add button
        if (objectId == 4) {
            spare.label.setText(context.getString(R.string.design_contextmenu_clickbutton));
            spare.icon.setImageBitmap(ClickButtonObjectView.drawButton(120,60,ColorUtils.parseArgb("255,0,250,0"),ColorUtils.parseArgb("255,255,255,255"),"Start"));
        }
        // add pressbutton
        if (objectId == 5) {
            spare.label.setText(context.getString(R.string.design_contextmenu_pressbutton));
            spare.icon.setImageBitmap(PressedButtonObjectView.drawButtonBitmap(120,60,ColorUtils.parseArgb("255,0,0,250"),ColorUtils.parseArgb("255,255,255,255"),"Press"));
        }
        // add togglebutton
        if (objectId == 3) {
            spare.label.setText(context.getString(R.string.design_contextmenu_togglebutton));
            spare.icon.setImageBitmap(ToggleButtonObjectView.createToggleBitmap(120,60,ColorUtils.parseArgb("255,200,200,200"),ColorUtils.parseArgb("255,0,250,0"),"ON",true));
        }
        // add imagebutton
        if (objectId == 43) {
            spare.label.setText(context.getString(R.string.design_contextmenu_imagebutton));
            spare.icon.setImageBitmap(ImageButtonObjectView.createBulbBitmap(ColorUtils.parseArgb("255,200,200,200"),context));
        }
        // add editvalue
        if (objectId == 6) {
            spare.label.setText(context.getString(R.string.design_contextmenu_editvalue));
            // Edit value and edit string (id 40) share this helper and these colours and differ
            // only in the sample text drawn.
            spare.icon.setImageBitmap(EditValueObjectView.createLabelBitmap(ColorUtils.parseArgb("255,170,170,170"),ColorUtils.parseArgb("255,255,0,0"),"123"));
        }
        // add editstring
        if (objectId == 40) {
            spare.label.setText(context.getString(R.string.design_contextmenu_editstring));
            spare.icon.setImageBitmap(EditValueObjectView.createLabelBitmap(ColorUtils.parseArgb("255,170,170,170"),ColorUtils.parseArgb("255,255,0,0"),"STR"));
        }
        // add bittext
        if (objectId == 7) {
           spare.label.setText(context.getString(R.string.design_contextmenu_binarytext));
           spare.icon.setImageResource(R.drawable.bittext);
        }
        // add valuetext
        if (objectId == 39) {
           spare.label.setText(context.getString(R.string.design_contextmenu_valuetext));
           // Value text reuses the bittext drawable of binary text (id 7), so only the label tells
           // the two apart.
           spare.icon.setImageResource(R.drawable.bittext);
        }
        // add bitimage
        if (objectId == 8) {
           spare.label.setText(context.getString(R.string.design_contextmenu_binaryimage));
           spare.icon.setImageResource(R.drawable.images_128);
        }
        // add bar
        if (objectId == 10) {
           spare.label.setText(context.getString(R.string.design_contextmenu_bar));
           spare.icon.setImageBitmap(BarGraphObjectView.createBarBitmap(30, 75, ColorUtils.parseArgb("255,170,170,170"), ColorUtils.parseArgb("255,0,0,255"), 0, 100, 50, 0));
        }
        // add jumpbutton
        if (objectId == 11) {
           spare.label.setText(context.getString(R.string.design_contextmenu_jumpbutton));
           spare.icon.setImageBitmap(JumpButtonObjectView.createJumpBitmap(75, 75, ColorUtils.parseArgb("255,200,200,200"), ColorUtils.parseArgb("255,255,0,0"), "Screen", 0));
        }
        // add popup button
        if (objectId == 38) {
           spare.label.setText(context.getString(R.string.design_contextmenu_callpopup));
           spare.icon.setImageBitmap(CallPopupObjectView.drawPopupIcon(75, 75, ColorUtils.parseArgb("155,200,200,200"), ColorUtils.parseArgb("255,255,0,0"), "Popup"));
        }
        // add fan
        if (objectId == 12) {
           spare.label.setText(context.getString(R.string.design_contextmenu_fan));
           spare.icon.setImageBitmap(FanObjectView.createFanBitmap(ColorUtils.parseArgb("255,130,130,130"), 75, 75));
        }
        // add louvers
        if (objectId == 47) {
            spare.label.setText(context.getString(R.string.design_contextmenu_venlouvers));
            spare.icon.setImageBitmap(VenlouversObjectView.createLouversBitmap(ColorUtils.parseArgb("255,130,130,130"), 20, 80, 0));
         }
        // add valve
        if (objectId == 13) {
           spare.label.setText(context.getString(R.string.design_contextmenu_valve));
           spare.icon.setImageBitmap(ValveObjectView.createValveBitmap(ColorUtils.parseArgb("255,130,130,130"), 75, 75, 0));
        }
        // add tank
        if (objectId == 14) {
           spare.label.setText(context.getString(R.string.design_contextmenu_tank));
           spare.icon.setImageBitmap(TankObjectView.createTankBitmap(ColorUtils.parseArgb("255,130,130,130"), 75, 75));
        }
        // add tank cylinder vert
        if (objectId == 29) {
           spare.label.setText(context.getString(R.string.design_contextmenu_tankcylindervert));
           // The vertical cylinder has no single preview helper, so three layers are painted onto
           // a blank 75 by 75 ARGB bitmap. Each drawBitmap at (0, 0) paints over the one before,
           // so the order is body, then level, then the scale on top.
           Bitmap tankCyl = Bitmap.createBitmap(75, 75, Config.ARGB_8888);
           Canvas cv = new Canvas(tankCyl);
           cv.drawBitmap(TankCylinderVertObjectView.drawBody(75,75,ColorUtils.parseArgb("255,130,130,130"),"Volume"), 0, 0, null);
           int scaleColor = ColorUtils.parseArgb("255,130,130,130");
           cv.drawBitmap(TankCylinderVertObjectView.drawLevel(75,75,ColorUtils.parseArgb("255,0,0,255"),100,0,50), 0, 0, null);
           cv.drawBitmap(TankCylinderVertObjectView.drawScale(75,75,ColorUtils.parseArgb("255,130,130,130"), 100,0), 0, 0, null);
           spare.icon.setImageBitmap(tankCyl);
        }
        // add tank cylinder hor
        if (objectId == 30) {
           spare.label.setText(context.getString(R.string.design_contextmenu_tankcylinderhor));
           // Same three-layer composition as the vertical cylinder, using the horizontal view's
           // helpers in the same order.
           Bitmap tankCyl = Bitmap.createBitmap(75, 75, Config.ARGB_8888);
           Canvas cv = new Canvas(tankCyl);
           cv.drawBitmap(TankCylinderHorObjectView.drawBody(75,75,ColorUtils.parseArgb("255,130,130,130"),"Volume"), 0, 0, null);
           int scaleColor = ColorUtils.parseArgb("255,130,130,130");
           cv.drawBitmap(TankCylinderHorObjectView.drawLevel(75,75,ColorUtils.parseArgb("255,0,0,255"),100,0,50), 0, 0, null);
           cv.drawBitmap(TankCylinderHorObjectView.drawScale(75,75,ColorUtils.parseArgb("255,130,130,130"), 100,0), 0, 0, null);
           spare.icon.setImageBitmap(tankCyl);
        }
        // add pipe
        if (objectId == 15) {
           spare.label.setText(context.getString(R.string.design_contextmenu_pipe));
           spare.icon.setImageBitmap(PipeObjectView.createPipeBitmap(ColorUtils.parseArgb("255,130,130,130"), 75, 75, 3, 0));
        }
        // add center pump
        if (objectId == 25) {
           spare.label.setText(context.getString(R.string.design_contextmenu_centrifugalpump));
           // Centrifugal pump, pump and air blower previews get the same colour and the same 100,
           // 80, 0 arguments, each drawn by its own class's helper.
           spare.icon.setImageBitmap(CentrifugalPumpObjectView.drawPump(ColorUtils.parseArgb("255,170,170,170"), 100, 80, 0));
        }
        // add pump
        if (objectId == 16) {
           spare.label.setText(context.getString(R.string.design_contextmenu_pump));
           spare.icon.setImageBitmap(PumpObjectView.createPumpBitmap(ColorUtils.parseArgb("255,170,170,170"), 100, 80, 0));
        }
        // add conveyor
        if (objectId == 48) {
           spare.label.setText(context.getString(R.string.design_contextmenu_conveyor));
           spare.icon.setImageBitmap(ConveyorObjectView.createConveyorBitmap(ColorUtils.parseArgb("255,130,130,130"), 75, 75, 1, 1));
        }
        // add air blower
        if (objectId == 31) {
           spare.label.setText(context.getString(R.string.design_contextmenu_airblower));
           spare.icon.setImageBitmap(AirBlowerObjectView.drawBlower(ColorUtils.parseArgb("255,170,170,170"), 100, 80, 0));
        }
        // add light
        if (objectId == 17) {
           spare.label.setText(context.getString(R.string.design_contextmenu_light));
           spare.icon.setImageBitmap(LightObjectView.createShapeBitmap(ColorUtils.parseArgb("255,0,200,0"), 75, 75, 0, true));
        }
        // add light stack
        if (objectId == 18) {
           spare.label.setText(context.getString(R.string.design_contextmenu_lightstack));
           spare.icon.setImageBitmap(BarObjectView.createBarBitmap(ColorUtils.parseArgb("255,200,0,0"), 75, 75, true));
        }
        // add analog meter
        if (objectId == 19) {
            spare.label.setText(context.getString(R.string.design_contextmenu_analogmeter));
            // The meter is assembled on one 75 by 75 canvas from separate dial, needle and hub
            // bitmaps, drawn in that order so each later layer covers the earlier ones where they
            // overlap.
            Bitmap bmp = Bitmap.createBitmap(75, 75, Config.ARGB_8888);
            Canvas cv = new Canvas(bmp);
	         // Отрисовка шкалы
            int scaleColor = ColorUtils.parseArgb("255,130,130,130");
            int needleColor = ColorUtils.parseArgb("255,0,0,200");
            cv.drawBitmap(AnalogMeterObjectView.createDial(scaleColor, 75, 0, 100, "Label"), 0, 0, null);
            // Отрисовка стрелки
	         Bitmap needle = AnalogMeterObjectView.createNeedle(ColorUtils.parseArgb("255,0,0,200"), 75);
	         float angle = 0.0f; // угол поворота стрелки
	
	         Matrix matrix = new Matrix();
	         // setTranslate followed by preRotate first rotates the needle about (1, 22) in its
	         // own coordinates, then moves it so its origin lands at (36, 15) on the canvas. With
	         // angle 0 the rotation changes nothing and the needle is only translated.
	         matrix.setTranslate(36.0f, 15.0f);
	         matrix.preRotate(angle, 1.0f, 22.0f);
	         cv.drawBitmap(needle, matrix, null);
	         // Отрисовка центральной втулки
	         Bitmap hub = AnalogMeterObjectView.createHub(ColorUtils.parseArgb("255,130,130,130"), 75);
	         // Drawn last at (34, 34), so it covers whatever the dial and needle put at that spot.
	         cv.drawBitmap(hub, 34.0f, 34.0f, null);
	
	         spare.icon.setImageBitmap(bmp);
        }
        // add digital meter
        if (objectId == 20) {
           spare.label.setText(context.getString(R.string.design_contextmenu_digitalmeter));
           spare.icon.setImageBitmap(DigitalMeterObjectView.createDigitalMeterBitmap(ColorUtils.parseArgb("255,130,130,130"), 150, 70, "Label"));
        }
        // add multi trend
        if (objectId == 41) {
           spare.label.setText(context.getString(R.string.design_contextmenu_multitrend));
           // Multi trend and trend (id 37) get the same background preview with identical
           // arguments; only their labels differ.
           spare.icon.setImageBitmap(TrendMeterObjectView.createBackground(ColorUtils.parseArgb("255,130,130,130"), 210, 140));
        }
        // add slider meter
        if (objectId == 22) {
           spare.label.setText(context.getString(R.string.design_contextmenu_slider));
           // Slider preview: the scale bitmap is drawn first and the slider bitmap over it, both
           // at (0, 0), into a fresh 60 by 120 bitmap.
           Bitmap sliderBitmapBack = SliderObjectView.drawSliderScale(60, 120, ColorUtils.parseArgb("255,130,130,130"),100, 0);
           Bitmap sliderBitmap = SliderObjectView.drawSliderBitmap(60, 120, ColorUtils.parseArgb("255,130,130,130"),ColorUtils.parseArgb("255,0,0,255"),100, 0, 50);
           Bitmap spareBmp = Bitmap.createBitmap(60, 120, Config.ARGB_8888);
           Canvas canva = new Canvas(spareBmp);
           canva.drawBitmap(sliderBitmapBack, 0, 0, null);
           canva.drawBitmap(sliderBitmap, 0, 0, null);
           spare.icon.setImageBitmap(spareBmp);
        }
        // add counter meter
        if (objectId == 23) {
           spare.label.setText(context.getString(R.string.design_contextmenu_counter));
           spare.icon.setImageBitmap(CounterObjectView.createCounterBitmap(ColorUtils.parseArgb("255,130,130,130"), 150, 60));
        }
        // add selector
        if (objectId == 24) {
           spare.label.setText(context.getString(R.string.design_contextmenu_selector));
           spare.icon.setImageBitmap(SelectorObjectView.createSelectorBitmap(ColorUtils.parseArgb("255,130,130,130"), ColorUtils.parseArgb("255,255,0,0"), 150, 60, "A", "B",1));
        }
        // add warning label
        if (objectId == 26) {
           spare.label.setText(context.getString(R.string.design_contextmenu_warninglabel));
           spare.icon.setImageBitmap(GroupObjectView.createWarningBitmap(ColorUtils.parseArgb("255,255,255,0"),Color.BLACK,60,60,0,"!"));
        }
        // add light button
        if (objectId == 27) {
           spare.label.setText(context.getString(R.string.design_contextmenu_lightbutton));
           spare.icon.setImageBitmap(LightButtonObjectView.createLightBitmap(ColorUtils.parseArgb("255,0,0,255"), 120, 60,true,0));
        }
        // add indicator
        if (objectId == 28) {
           spare.label.setText(context.getString(R.string.design_contextmenu_indicator));
           spare.icon.setImageBitmap(IndicatorObjectView.drawIndicator(ColorUtils.parseArgb("255,255,0,0"),ColorUtils.parseArgb("255,0,255,0"), 120, 60,true,0));
        }
        // add voice input
        if (objectId == 33) {
           spare.label.setText(context.getString(R.string.design_contextmenu_voice_input));
           spare.icon.setImageBitmap(TableObjectView.createVoiceInputBitmap(120, 80, ColorUtils.parseArgb("255,200,200,200"), ColorUtils.parseArgb("255,90,90,90"), "Value"));
        }
        // add switch
        if (objectId == 34) {
           spare.label.setText(context.getString(R.string.design_contextmenu_switch));
           spare.icon.setImageBitmap(SwitchObjectView.createSwitchBitmap(ColorUtils.parseArgb("255,130,130,130"), 75, 75, 0));
        }
        // add line
        if (objectId == 35) {
           spare.label.setText(context.getString(R.string.design_contextmenu_line));
           spare.icon.setImageBitmap(LineObjectView.createLineBitmap(ColorUtils.parseArgb("255,130,130,130"), 75, 75, 0, 0));
        }
        // add contour
        if (objectId == 36) {
           spare.label.setText(context.getString(R.string.design_contextmenu_contour));
           spare.icon.setImageBitmap(ContourObjectView.drawContour(ColorUtils.parseArgb("255,130,130,130"), 75, 75, 1));
        }
        // add trend
  	   	if (objectId == 37) {
        	spare.label.setText(context.getString(R.string.design_contextmenu_trend2));
            spare.icon.setImageBitmap(TrendMeterObjectView.createBackground(ColorUtils.parseArgb("255,130,130,130"), 210, 140));
         
        }
  	 // add ip camera
 	   	if (objectId == 49) {
        	spare.label.setText(context.getString(R.string.design_contextmenu_ipcamera));
        	// The IP camera reuses the web view's drawable, so only the label distinguishes the
        	// two entries.
        	spare.icon.setImageResource(R.drawable.z_file_html);
         
        }
        // The row is returned whether or not any id block matched.
        return row;
    } // end of getView
}
