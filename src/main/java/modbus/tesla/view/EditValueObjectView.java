/*
 * Numeric edit field for a scaled tag value, plus a static helper that renders a small label
 * bitmap. applyLayout styles the EditText with a digital font and loads the stored value, and
 * updateView later replaces it with the live tag value run through formatScaled. When focus is
 * lost, the typed text is converted with formatUnscaled and written through TagManager.writeValue.
 * A rejected write puts the scaled tag value back.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import modbus.tesla.client.TagManager;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.util.ColorUtils;

public final class EditValueObjectView extends TagScaledObjectView
	implements View.OnFocusChangeListener, TextView.OnEditorActionListener
{
	private final String logPrefix = "EditValueObjectView:";
	private Typeface font;

	public EditValueObjectView(Context context) 
	{		
		view = new EditText(context);
		// Font is loaded once per view from the app assets and applied in applyLayout.
		font = Typeface.createFromAsset(context.getAssets(), "fonts/DS-DIGIB.TTF");
	}


	/**
	 * Draws a fixed 120 by 60 label: dark rounded fill, a 12 px gradient border, then
	 * right-aligned text. Because paint is reached from a static method it is shared between
	 * calls, so shadow and shader left from earlier drawing are cleared first.
	 */
	public static Bitmap createLabelBitmap(int color, int backgroundColor, String text)
	{
		Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);					
		Canvas canvas = new Canvas(bitmap);								

		paint.clearShadowLayer();						
		paint.setShader(null);
		paint.setColor(ColorUtils.scaleBrightness(color, 0.25f));					
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rectOf(0, 0, 120, 60), 5, 5, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(12);
		paint.setShader(new LinearGradient(0,60,0,0,ColorUtils.scaleBrightness(color, 0.5f), 0xffffffff, Shader.TileMode.CLAMP));
		paint.setColor(color);
		canvas.drawRoundRect(rectOf(0, 0, 120, 60), 5, 5, paint);

		paint.setTextSize(30);
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		paint.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff000000);
		// The text is drawn in backgroundColor while the box uses color.
		paint.setColor(backgroundColor);
		paint.setTypeface(Typeface.SERIF);
		paint.getTextBounds(text, 0, text.length(), tempRect);
		// x keeps a 12 px right margin and y centres the text height on 30; e.g. text 40 px wide
		// and 20 px high starts at x = 68 with its baseline at y = 40.
		canvas.drawText(text, 120 - 12 - tempRect.width(), 30 + tempRect.height() / 2, paint);
		
		return bitmap;	
	}


	@Override
	public final void applyLayout(Cursor objectCursor, float xScale, float yScale) 
	{
		Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
		super.applyLayout(objectCursor, xScale, yScale);

		EditText editText = (EditText) view;

		int size = objectCursor.getInt(objectCursor.getColumnIndex("size"));
		int width = (int) (objectCursor.getInt(objectCursor.getColumnIndex("width")) * xScale);

		editText.setTextSize(size);
		editText.setTypeface(font);
		editText.setPadding(width / 10, width / 10, width / 10, width / 10);
		editText.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff000000);		
		editText.setTextColor(ColorUtils.parseArgb(objectCursor.getString(objectCursor.getColumnIndex("color"))));

		int backgroundColor = ColorUtils.parseArgb(objectCursor.getString(objectCursor.getColumnIndex("backgroundcolor")));
		RoundRectShape shape = new RoundRectShape(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 }, null, null);
		// Stroke width equals the padding, a tenth of the scaled width; the border gradient spans
		// three times the text size.
		EditValueBackground background = new EditValueBackground(this, shape, backgroundColor, width / 10, size * 3);
		if (Build.VERSION.SDK_INT < 16)
			editText.setBackgroundDrawable(background);
		else
			editText.setBackground(background);
		editText.setWidth(width);
		editText.setSingleLine();
		editText.setGravity(Gravity.RIGHT);

		// Until updateView runs with a bound tag, the field shows the stored value or N/A.
		Cursor valueCursor = TagHelper.getCursorByObjectIdAndTagName(appContext, view.getId(), "value");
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
       
		 EditText editText = (EditText) view;
		 String value = tag.getValue();
		 // A null tag value leaves the previous text on screen.
		 if (value != null)
		 {
			 editText.setText(formatScaled(value));
		 }
		
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Done clears focus, which fires onFocusChange with hasFocus false and so starts the
		// write; returning false keeps the default handling.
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
            // formatUnscaled turns the displayed number back into the raw tag value before
            // writing.
            String text = formatUnscaled(editText.getText().toString());
                
            // Restore the current tag value when the write is rejected
            if (!TagManager.writeValue(tag, text))
            	editText.setText(formatScaled(tag.getValue()));
		}
	}

}
