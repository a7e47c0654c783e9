package modbus.tesla.scada;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Keeps the ScriptDesign it was built for; onDrawerClosed and onDrawerOpened are overridden with empty bodies.
 */
final class ScriptDrawerToggle extends android.support.v4.app.ActionBarDrawerToggle
{
	final ScriptDesign design;

	ScriptDrawerToggle(ScriptDesign design, Activity activity, DrawerLayout layout)
	{
		super(activity, layout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);

		this.design = design;
	}

	@Override
	public final void onDrawerClosed(View view)
	{
	}

	@Override
	public final void onDrawerOpened(View view)
	{
	}
}
