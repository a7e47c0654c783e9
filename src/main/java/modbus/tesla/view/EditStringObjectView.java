/*
 * Edit field that lets the user type a string and writes it to the bound tag when editing ends.
 * applyLayout sizes and styles the EditText from the object's row and shows its stored value or
 * N/A, and setFunctions then hooks the focus and editor-action callbacks. Pressing Done clears
 * focus. Losing focus with a tag bound triggers the write through TagManager.writeString, with a
 * toast on failure.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import modbus.tesla.client.TagManager;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.scada.R;
import modbus.tesla.util.ColorUtils;

public final class EditStringObjectView extends TagObjectView
    implements View.OnFocusChangeListener, TextView.OnEditorActionListener
{

	private final String logPrefix = "EditStringObjectView:";

	private Context context;
	/**
	 * display is the maximum string length and nameValue a number read from the name column; both
	 * stay 0 if parsing fails, and a display of 0 cuts every non-empty entry to an empty string.
	 */
	private int display, nameValue;


	public EditStringObjectView(Context appContext)
	{
		view = new EditText(appContext);		
		this.context = appContext;
	}


	@Override
	public final void applyLayout(Cursor objectCursor, float xScale, float yScale)
	{
		Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
		super.applyLayout(objectCursor, xScale, yScale);

		EditText editText = (EditText) view;

		int size = objectCursor.getInt(objectCursor.getColumnIndex("size"));
		int width = (int) (objectCursor.getInt(objectCursor.getColumnIndex("width")) * xScale);
		try
		{
			display = Integer.parseInt(objectCursor.getString(objectCursor.getColumnIndex("display")));
			nameValue = Integer.parseInt(objectCursor.getString(objectCursor.getColumnIndex("name")));
		}
		catch(NumberFormatException ex)
		{Log.e("TeslaModbusSCADA",logPrefix + ex.toString());}

		editText.setTextSize(size);
		// Padding is a tenth of the scaled width on every side, e.g. width 200 at xScale 1.5 gives
		// 300 px and 30 px padding.
		editText.setPadding(width / 10, width / 10, width / 10, width / 10);
		editText.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff000000);		
		editText.setTextColor(ColorUtils.parseArgb(objectCursor.getString(objectCursor.getColumnIndex("color"))));

		int backgroundColor = ColorUtils.parseArgb(objectCursor.getString(objectCursor.getColumnIndex("backgroundcolor")));
		RoundRectShape shape = new RoundRectShape(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null);
		// The border gradient spans three times the text size, and its stroke width matches the
		// padding.
		EditStringBackground background = new EditStringBackground(EditStringObjectView.this, shape, backgroundColor, width / 10, size * 3);
		if (Build.VERSION.SDK_INT < 16)
			editText.setBackgroundDrawable(background);
		else
			editText.setBackground(background);				
		editText.setWidth(width);
		editText.setSingleLine();
		editText.setGravity(Gravity.RIGHT);
		
		// Initial text comes from the provider by the view's id, not from the live tag.
		Cursor valueCursor = TagHelper.getCursorByObjectIdAndTagName(context, view.getId(), "value");
		if(valueCursor.moveToFirst())
			editText.setText(valueCursor.getString(valueCursor.getColumnIndex("value")));
		else
			editText.setText("N/A");			
		valueCursor.close();

	}


	@Override
	public final void setFunctions()
	{
		Log.v("TeslaModbusSCADA", logPrefix + "SetFunctions");
		view.setOnFocusChangeListener(this);
		((EditText) view).setOnEditorActionListener(this);
	}

	
	@Override
	public final void updateView()
	{
		Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
		super.updateView();
		if (null == tag)
			return;

	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Clearing focus on Done fires onFocusChange with hasFocus false, which performs the
		// write; returning false lets the default action handling continue.
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			EditText view = (EditText) this.view;
            view.clearFocus();
            
        }
		return false;
	}	

	@Override
	public final void onFocusChange(View caller, boolean hasFocus)
	{
		Log.v("TeslaModbusSCADA", logPrefix + "onFocusChange");
		if ((null != tag) && (!hasFocus))
		{
			EditText editText = (EditText) view;
			String text = editText.getText().toString();
			// Cut the text to the configured string length
			if (text.length() > display)
				text = text.substring(0,display);
			
			// writeString receives the cut text plus display and nameValue, e.g. display 8 turns
			// TEMPERATURE into TEMPERAT; on false only a toast is shown and the field keeps the
			// typed text.
			if (!TagManager.writeString(tag, text, display, nameValue))
				Toast.makeText(context, R.string.cannot_write_string, Toast.LENGTH_LONG).show();

		}
	}

}
