/*
 * Base of every element placed on a SCADA screen. It keeps the element's database row id, a view
 * that subclasses create, and a dirty flag that subclasses set and update clears. createElement
 * picks the concrete subclass from the row's typeid. The static Paint and scratch objects are
 * shared by all elements, so drawing code that uses them must not run concurrently and must read
 * each scratch result before the next call.
 */
package modbus.tesla.scada.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

public class ElementView
{
	View view;

	/**
	 * Reads only the _id column, so the cursor must already be on the element's row.
	 */
	public ElementView(Cursor cursor)
	{

		rowId = cursor.getInt(cursor.getColumnIndex("_id"));

	}

	public boolean dirty = false;
	int rowId;
	/**
	 * Shared by all elements, so any attribute one drawing sets is still set for the next.
	 */
	static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static int[] scratchInts = new int[4];
	static float[] scratchFloats = new float[4];

	static RectF scratchRect = new RectF();
	static Path scratchPath = new Path();
	static Rect scratchBounds = new Rect();

	// Fills the shared rectangle; the result is only valid until the next call
	static RectF rectF(float l, float t, float r, float b)
	{
		scratchRect.left = l;
		scratchRect.top = t;
		scratchRect.right = r;
		scratchRect.bottom = b;
		return scratchRect;
	}

	// Creates the view matching the element's stored type id, or null for unknown types
	public static ElementView createElement(Context context, Cursor cursor)
	{
		ElementView newView = null;
		// Codes 10019 and 10020, like any other code without a case, fall through and give null.
		int typeid = cursor.getInt(cursor.getColumnIndex("typeid"));
		switch (typeid)
		{
		case 10001:
			newView = new EqualScript(context, cursor);
			break;

		case 10002:
			newView = new NotScript(context, cursor);
			break;
		case 10003:
			newView = new AdditionScript(context, cursor);
			break;
		case 10004:
			newView = new SubtractionView(context, cursor);
			break;
		case 10005:
			newView = new MultiplicationScript(context, cursor);
			break;
		case 10006:
			newView = new DividerScript(context, cursor);
			break;
		case 10007:
			newView = new AndScript(context, cursor);
			break;
		case 10008:
			newView = new OrScript(context, cursor);
			break;
		case 10009:
			newView = new XorScript(context, cursor);
			break;
		case 10010:
			newView = new CompareEqualScript(context, cursor);
			break;
		case 10011:
			newView = new NotEqualScript(context, cursor);
			break;
		case 10012:
			newView = new LessScript(context, cursor);
			break;
		case 10013:
			newView = new GreaterScript(context, cursor);
			break;
		case 10014:
			newView = new SelectableEnableView(context, cursor);
			break;
		case 10015:
			newView = new SelectableNegateView(context, cursor);
			break;
		case 10016:
			newView = new MvmScript(context, cursor);
			break;
		case 10017:
			newView = new ModuloScript(context, cursor);
			break;
		case 10018:
			newView = new ScheduleSwitchView(context, cursor);
			break;
		case 10021:
			newView = new ReportView(context, cursor);
			break;

		}
		return newView;
	}

	/**
	 * view must already be non-null: subclasses create it before calling this method. posx and
	 * posy are scaled into margins; for example, posx 50 at scale 1.5 gives leftMargin 75.
	 */
	public void createView(Context context, Cursor cursor, float mMaxScaleX, float mMaxScaleY)
	{
		RelativeLayout.LayoutParams param = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.leftMargin = (int) (cursor.getInt(cursor.getColumnIndex("posx")) * mMaxScaleX);
		param.topMargin = (int) (cursor.getInt(cursor.getColumnIndex("posy")) * mMaxScaleY);

		// The database row id is reused as the Android view id.
		view.setId(rowId);
		view.setLayoutParams(param);
	}

	public void update()
	{
		// Subclasses call this at the end of their own update, after any tag writes.
		dirty = false;
	}

	/**
	 * Does nothing here; subclasses with tags override it to add their listeners.
	 */
	public void registerTags()
	{

	}

	public final View getView()
	{
		return view;
	}
}
