package modbus.tesla.scada;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

public class Design extends ActionBarActivity implements android.support.v4.view.bn, android.support.v7.app.d {
	ViewPager pager;
	ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.design);

		actionBar=f();
		actionBar.b();
		
		actionBar.a(new ColorDrawable(0));
		actionBar.c(2);
		
		pager=(ViewPager)findViewById(R.id.pager);
		DesignPagerAdapter mAdapter=new DesignPagerAdapter(this, e());
		pager.a(mAdapter);

		// Three tabs are added in the order pages, events, script, each with this activity passed
		// to them.
		android.support.v7.app.c actionTab=actionBar.f();
		actionTab.a(getString(R.string.pages_title));
		actionTab.a(this);
		actionBar.a(actionTab);

		actionTab=actionBar.f();
		actionTab.a(getString(R.string.events_title));
		actionTab.a(this);
		actionBar.a(actionTab);
		
		actionTab=actionBar.f();
		actionTab.a(getString(R.string.script_title));
		actionTab.a(this);
		actionBar.a(actionTab);
		
		// The activity is also passed to the pager, so it is connected to both the tabs and the
		// pager.
		pager.a(this);
	}
	
	@Override
	public final void a(android.support.v7.app.c tab) {
		pager.a(tab.a());
		// Cases 0-2 follow the order the tabs are added in onCreate, and use the same three string
		// resources.
		switch(tab.a()) {
			case 0: actionBar.b(R.string.pages_title); break;
			case 1: actionBar.b(R.string.events_title); break;
			case 2: actionBar.b(R.string.script_title); break;
		}
	}

	@Override
	public final void a(int tab) {
		Log.d("Design", "onPageSelected, position = " + tab);
		actionBar.a(tab);
	}
}
