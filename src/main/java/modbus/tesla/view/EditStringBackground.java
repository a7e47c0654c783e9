/*
 * Rounded background for the string edit field: a dark fill with a gradient border drawn over it.
 */
package modbus.tesla.view;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import modbus.tesla.util.ColorUtils;

public final class EditStringBackground extends ShapeDrawable
{
	
	final EditStringObjectView owner;
	/**
	 * Copied from the drawable's own paint so the fill keeps its base settings while getting its
	 * own colour.
	 */
	private final Paint fillPaint = new Paint(getPaint());
	private final Paint strokePaint;
	
	public EditStringBackground(EditStringObjectView owner, Shape s, int baseColor, int strokeWidth, int height)
	{
		super(s);
		this.owner = owner;
		
		fillPaint.setColor(ColorUtils.scaleBrightness(baseColor, 0.1f));
		
		strokePaint = new Paint(fillPaint);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		// Gradient runs from the darkened colour at y = height up to white at y = 0, so the border
		// is lightest at the top.
		strokePaint.setShader(new LinearGradient(0,height,0,0, ColorUtils.scaleBrightness(baseColor, 0.25f), 0xffffffff, Shader.TileMode.CLAMP));
		strokePaint.setColor(baseColor);
	}
	
	@Override
	protected final void onDraw(Shape shape, Canvas canvas, Paint paint)
	{
		// The passed paint is ignored; fill is drawn first so the border stroke sits on top of it.
		shape.draw(canvas, fillPaint);
		shape.draw(canvas, strokePaint);
	}
}
