/*
 * Rounded background for the numeric edit field: a fill at a quarter of the base brightness with a
 * gradient border drawn over it.
 */
package modbus.tesla.view;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import modbus.tesla.util.ColorUtils;

public final class EditValueBackground extends ShapeDrawable
{
	final EditValueObjectView owner;
	private final Paint fillPaint = new Paint(getPaint());
	private final Paint strokePaint;
	
	public EditValueBackground(EditValueObjectView owner, Shape s, int baseColor, int strokeWidth, int height)
	{
		super(s);
		this.owner = owner;
		
		// Brighter than the string editor's fill, which uses 0.1 with a 0.25 gradient start.
		fillPaint.setColor(ColorUtils.scaleBrightness(baseColor, 0.25f));
		
		strokePaint = new Paint(fillPaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		// Border fades from half brightness at y = height to white at y = 0.
		strokePaint.setShader(new LinearGradient(0,height,0,0, ColorUtils.scaleBrightness(baseColor, 0.5f), 0xffffffff, Shader.TileMode.CLAMP));
		strokePaint.setColor(baseColor);
	}
	
	@Override
	protected final void onDraw(Shape shape, Canvas canvas, Paint paint)
	{
		// Fill before stroke so the border stays visible; the paint argument is not used.
		shape.draw(canvas, fillPaint);
		shape.draw(canvas, strokePaint);
	}
}
