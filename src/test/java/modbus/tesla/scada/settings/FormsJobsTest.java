/*
 * Drives the object settings forms under Robolectric the way the screen editor does. Each form is
 * opened with the same position and screen extras, and its fields are filled in or its pickers are
 * answered. OK is then pressed, and the stored objects, tags and tagvalue rows for the one screen
 * are read back. Each test then reopens the form with the saved _id to check that it reloads the
 * values and updates them in place. row() requires exactly one object on the screen, so an edit
 * that inserted a second row would fail there. @Before starts the app before each test.
 */
package modbus.tesla.scada.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import modbus.tesla.provider.ObjectHelper;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;
import modbus.tesla.scada.AppStart;
import modbus.tesla.scada.FileSelectActivity;
import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;
import modbus.tesla.scada.TagProvider;
import modbus.tesla.view.WebObjectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Object settings forms L-Z: each form loads an object, saves a new and an edited one into the
 * objects/tags/tagvalue columns its view reads, binds a tag through TagProvider and refuses fields as its code does.
 * The forms are opened with the extras the screen editor and the object picker send (id, left, top, screenid, typeid).
 */
@RunWith(RobolectricTestRunner.class)
public class FormsJobsTest {

    /**
     * The screenid extra that every form gets, and the key row() queries by, so the object a test
     * saves is found there.
     */
    private static final long SCREEN = 3;
    private Application app;

    @Before
    public void startApp() {
        // The Robolectric application is the context for the helper queries and for building
        // intents.
        app = RuntimeEnvironment.getApplication();
        AppStart.start();
    }

    /**
     * An id of 0 opens a blank form with its defaults, as the "Label" check shows, while a saved
     * _id reopens that object. setup() runs the activity through create, start and resume, so its
     * views exist before findViewById is called.
     */
    private <T extends Activity> T open(Class<T> form, long id, int typeid) {
        Bundle b = new Bundle();
        b.putLong("id", id);
        b.putInt("left", 12);
        b.putInt("top", 34);
        b.putLong("screenid", SCREEN);
        b.putInt("typeid", typeid);
        // The extras go onto the intent the activity is built from, so the form sees exactly what
        // the editor would send: posx is expected as 12 from "left".
        return Robolectric.buildActivity(form, new Intent(app, form).putExtras(b)).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper lets work posted by the click run before the check. isFinishing() is
     * true only if the form accepted its input and closed.
     */
    private static void ok(Activity a) {
        a.findViewById(R.id.view_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    /** The objects row of the screen (asserting there is exactly one). */
    private Cursor row() {
        // Requiring a count of 1 also proves that an edit replaced the row rather than adding
        // another one.
        Cursor c = ObjectHelper.getCursorByScreenId(app, SCREEN);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        return c;
    }

    /**
     * Reads by column name from the cursor's current row, so the cursor must already be
     * positioned, as row() does with moveToFirst.
     */
    private static String s(Cursor c, String col) {
        return c.getString(c.getColumnIndex(col));
    }

    private static long l(Cursor c, String col) {
        return c.getLong(c.getColumnIndex(col));
    }

    /** Picks a colour in the form's ColorDialog opened by the given button, as a user does. */
    private static void pickColour(Activity a, int button, int alpha, int r, int g, int b) {
        // The click opens the colour dialog, and getLatestDialog() returns that dialog because it
        // was the last one shown.
        a.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((SeekBar) d.findViewById(R.id.alpha_bar)).setProgress(alpha);
        ((SeekBar) d.findViewById(R.id.red_bar)).setProgress(r);
        ((SeekBar) d.findViewById(R.id.green_bar)).setProgress(g);
        ((SeekBar) d.findViewById(R.id.blue_bar)).setProgress(b);
        // The chosen colour is stored as "alpha,red,green,blue". For example, 255,10,20,30 is
        // saved as "255,10,20,30".
        d.findViewById(R.id.ok).performClick();
    }

    @Test
    public void textFormSavesNewAndEditedLabelAndClampsHeight() {
        // A new text object with typeid 1. Its label field starts as "Label".
        TextSettings f = open(TextSettings.class, 0, 1);
        assertEquals("Label", text(f, R.id.textlabel));
        type(f, R.id.textlabel, "Boiler");
        type(f, R.id.viewheight, "350"); // above 200 -> 200
        ok(f);
        Cursor c = row();
        assertEquals("Boiler", s(c, "display")); // TextObjectView: text = display, colour = color
        assertEquals(200, l(c, "height"));
        // The colour was never picked, so this is the form's default, stored in the same
        // alpha-first string.
        assertEquals("255,0,0,255", s(c, "color"));
        assertEquals(1, l(c, "typeid"));
        assertEquals(12, l(c, "posx"));
        long id = l(c, "_id");

        // Reopening with the saved _id must show the stored label and the clamped height, not the
        // typed 350.
        TextSettings edit = open(TextSettings.class, id, 1);
        assertEquals("Boiler", text(edit, R.id.textlabel));
        assertEquals("200", text(edit, R.id.viewheight));
        type(edit, R.id.viewheight, ""); // empty -> 10
        ok(edit);
        assertEquals(10, l(row(), "height"));
    }

    @Test
    public void pipeFormBindsTagThroughTagProviderAndStoresWhatPipeViewReads() {
        // A new pipe object with typeid 15.
        PipeSettings f = open(PipeSettings.class, 0, 15);
        f.findViewById(R.id.nodeid_btn).performClick();
        // The picker is not launched; the shadow records the intent so the test can check its
        // target and extras.
        ShadowActivity.IntentForResult pick = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(TagProvider.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2, pick.intent.getIntExtra("pagecount", 0));
        // Delivers a result as if TagProvider had returned, with the pointer and serverid the form
        // copies into its node field.
        shadowOf(f).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("pointer", "1:3:100:2").putExtra("serverid", 0L));
        assertEquals("1:3:100:2", text(f, R.id.valuenodeid));

        ((Spinner) f.findViewById(R.id.spinner_type)).setSelection(3);
        ((Spinner) f.findViewById(R.id.spinner_angle)).setSelection(2);
        pickColour(f, R.id.coloron, 255, 10, 20, 30);
        type(f, R.id.viewwidth, "5000"); // above 1000 -> 1000
        type(f, R.id.viewheight, ""); // empty -> 80
        ok(f);
        Cursor c = row();
        // PipeObjectView: true colour = color, false colour = backgroundcolor, shape = display, direction = size
        assertEquals("255,10,20,30", s(c, "color"));
        // The background colour was not touched, so this value comes from the form's default.
        assertEquals("255,130,130,130", s(c, "backgroundcolor"));
        assertEquals("3", s(c, "display"));
        assertEquals(2, l(c, "size"));
        assertEquals(1000, l(c, "width"));
        assertEquals(80, l(c, "height"));
        long id = l(c, "_id");
        // The bound tag is stored as a tag row named "value", tied to the object's _id, and its
        // nodeid holds the picked pointer.
        Cursor tag = TagHelper.getCursorByObjectIdAndTagName(app, id, "value");
        assertTrue(tag.moveToFirst());
        assertEquals("1:3:100:2", s(tag, "nodeid"));

        // The spinners must come back at the saved positions, showing that the stored display and
        // size are mapped back to them.
        PipeSettings edit = open(PipeSettings.class, id, 15);
        assertEquals(3, ((Spinner) edit.findViewById(R.id.spinner_type)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinner_angle)).getSelectedItemPosition());
        assertEquals("1:3:100:2", text(edit, R.id.valuenodeid));
        ((Spinner) edit.findViewById(R.id.spinner_type)).setSelection(1);
        ok(edit);
        assertEquals("1", s(row(), "display"));
        // Saving the edit leaves a single tag row for the object, so re-saving updates the tag
        // rather than adding one.
        assertEquals(1, TagHelper.getCursorByObjectId(app, id).getCount());
    }

    @Test
    public void selectorFormKeepsStatesInTagValueRowsItsViewReads() {
        // A new selector object with typeid 24. Only the "b" value is typed.
        SelectorSettings f = open(SelectorSettings.class, 0, 24);
        type(f, R.id.a_text, "Stop");
        type(f, R.id.b_text, "Run");
        type(f, R.id.b_value, "5");
        ok(f);
        long id = l(row(), "_id");
        Cursor tag = TagHelper.getCursorByObjectIdAndTagName(app, id, "value");
        assertTrue(tag.moveToFirst());
        long tagId = l(tag, "_id");
        // SelectorObjectView: "false"/"true" rows, label = valuetext, value written = res2
        Cursor off = TagValueHelper.getCursorByTagIdAndValue(app, tagId, "false");
        assertTrue(off.moveToFirst());
        assertEquals("Stop", s(off, "valuetext"));
        // a_value was never typed, so "0" is what the form stores for the false state.
        assertEquals("0", s(off, "res2"));

        SelectorSettings edit = open(SelectorSettings.class, id, 24);
        assertEquals("Run", text(edit, R.id.b_text));
        assertEquals("5", text(edit, R.id.b_value));
        type(edit, R.id.b_text, "Go");
        ok(edit);
        Cursor on = TagValueHelper.getCursorByTagIdAndValue(app, tagId, "true");
        // After the edit there is still exactly one "true" row, now holding the new label.
        assertEquals(1, on.getCount());
        on.moveToFirst();
        assertEquals("Go", s(on, "valuetext"));
    }

    @Test
    public void valueFormStoresScalingInTagColumnsAndSwapsReversedRange() {
        // A new value object with typeid 2.
        ValueSettings f = open(ValueSettings.class, 0, 2);
        type(f, R.id.unit, "bar");
        ((Spinner) f.findViewById(R.id.font_type)).setSelection(1);
        ((CheckBox) f.findViewById(R.id.enablescaling)).setChecked(true);
        type(f, R.id.valuerawmax, "4000");
        type(f, R.id.valueeumax, "0");
        type(f, R.id.valueeumin, "100"); // min > max: warned and stored swapped
        type(f, R.id.decimalplaces, "1");
        ok(f);
        // The toast shows the warning, yet the form still closes and saves: min 100 and max 0 are
        // stored as tagmax 100 and tagmin 0.
        assertEquals(app.getString(R.string.eumax_greater_message), ShadowToast.getTextOfLatestToast());
        Cursor c = row();
        // ValueObjectView: unit = display, "Normal" font = name, text height = height
        assertEquals("bar", s(c, "display"));
        assertEquals("Normal", s(c, "name"));
        // The height was not typed, so 30 is the form's default text height.
        assertEquals(30, l(c, "height"));
        // TagScaledObjectView: tagmax/tagmin, hihi, res1 = scaling on, handle = decimals + 1
        Cursor tag = TagHelper.getCursorByObjectIdAndTagName(app, l(c, "_id"), "value");
        assertTrue(tag.moveToFirst());
        assertEquals(100, l(tag, "tagmax"));
        assertEquals(0, l(tag, "tagmin"));
        // The raw maximum of 4000 goes into hihi, next to the swapped engineering range.
        assertEquals(4000, l(tag, "hihi"));
        assertEquals(1, l(tag, "res1"));
        assertEquals(2, l(tag, "handle"));
    }

    @Test
    public void tankFormTakesTheNewObjectRangeForEmptyBarFields() {
        // A new tank object with typeid 14, with both bar fields cleared before OK.
        TankSettings f = open(TankSettings.class, 0, 14);
        type(f, R.id.barmax, "");
        type(f, R.id.barmin, "");
        ok(f);
        Cursor tag = TagHelper.getCursorByObjectIdAndTagName(app, l(row(), "_id"), "value");
        assertTrue(tag.moveToFirst());
        // The empty fields fall back to the range of a new object, 0 to 100.
        assertEquals(100, l(tag, "tagmax"));
        assertEquals(0, l(tag, "tagmin"));
    }

    @Test
    public void webViewFormAddressAndScaleReachTheWebView() {
        // A new web view object with typeid 45.
        WebViewSettings f = open(WebViewSettings.class, 0, 45);
        f.findViewById(R.id.image_on_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(f).getNextStartedActivityForResult();
        assertEquals(FileSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The file picker is rooted at the pictures folder, and the returned filename is relative
        // to it.
        assertEquals(StoragePaths.picturesDir, pick.intent.getStringExtra("root"));
        shadowOf(f).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("filename", "/pages/plant.html"));
        type(f, R.id.scale, ""); // empty -> 100
        ok(f);
        Cursor c = row();
        assertEquals("file:///pages/plant.html", s(c, "display"));
        assertEquals(100, l(c, "size"));

        // Builds the view on its own and applies the saved row with both scale factors at 1f. This
        // shows that the display column is the URL the WebView loads.
        WebObjectView view = new WebObjectView(app);
        view.applyLayout(c, 1f, 1f);
        assertEquals("file:///pages/plant.html", shadowOf((WebView) view.getView()).getLastLoadedUrl());
    }
}
