package modbus.tesla.scada;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

/**
 * Keeps the ScriptDesign it was built for; c and d are overridden with empty bodies.
 */
final class ScriptDrawerToggle extends android.support.v4.app.a_2
{
	final ScriptDesign design;

	ScriptDrawerToggle(ScriptDesign design, Activity activity, DrawerLayout layout)
	{
		super(activity, layout);

		this.design = design;
	}

	@Override
	public final void c()
	{
	}

	@Override
	public final void d()
	{
	}
}
