/*
 * Activity for building a screen's scripts. Its side drawer lists script types in an expandable
 * list, grouped by string arrays. Choosing a child opens the matching settings activity with a
 * type id and the screen id taken from this activity's "id" extra. onCreate sets the title from
 * the screen's name, fills MenuAdapterFactory's static fields before building the drawer adapter,
 * and adds ScriptDesignFragment as the main content. The drawer toggle is kept in step through
 * onPostCreate, onConfigurationChanged and onOptionsItemSelected.
 */
package modbus.tesla.scada;

import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import modbus.tesla.provider.ScreenColumns;
import modbus.tesla.scada.settings.scripts.IIOScriptSettings;
import modbus.tesla.scada.settings.scripts.IOScriptSettings;
import modbus.tesla.scada.settings.scripts.ReportScriptTabSettings;
import modbus.tesla.scada.settings.scripts.SwitchOnScheduleScriptSettings;

/**
 * 
 * Activity for script design of a screen.
 * 
 */
public class ScriptDesign extends ActionBarActivity implements ExpandableListView.OnChildClickListener {

    private DrawerLayout drawerLayout;
    private ExpandableListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
	
    /**
     * 
     * Opens the settings of the script type chosen in the drawer.
     * 
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
    	
    	// Maps the drawer group and child to a settings class and typeId; a child with no mapping
    	// keeps typeId 0. Example: group 1, child 3 opens IIOScriptSettings with 10006.
    	Intent i = null;
    	int typeId = 0;
    	if (groupPosition == 0) {
    		i = new Intent(this, IOScriptSettings.class);
    		if (childPosition == 0) {
    			typeId = 10001;
    		}
    	}
    	
    	if (groupPosition == 1) {
    		i = new Intent(this, IIOScriptSettings.class);
    		if (childPosition == 0) {
    			typeId = 10003;
    		}
    		if (childPosition == 1) {
    			typeId = 10004;
    		}
    		if (childPosition == 2) {
    			typeId = 10005;
    		}
    		if (childPosition == 3) {
    			typeId = 10006;
    		}
    		if (childPosition == 4) {
    			typeId = 10017;
    		}    		
    	}
    	
    	// In group 2 only child 0 uses IOScriptSettings, with 10002; children 1 to 4 use
    	// IIOScriptSettings. Example: child 3 gives 10009.
    	if (groupPosition == 2) {
    		
    		if (childPosition == 0) {
    			typeId = 10002;
        		i = new Intent(this, IOScriptSettings.class);
    		}
    		else {
        		i = new Intent(this, IIOScriptSettings.class);    			
    		}
    		
    		if (childPosition == 1) {
    			typeId = 10007;
    		}
    		if (childPosition == 2) {
    			typeId = 10008;
    		}
    		if (childPosition == 3) {
    			typeId = 10009;
    		}
    		if (childPosition == 4) {
    			typeId = 10016;
    		}    		
    		
    		
    	}
    	
    	if (groupPosition == 3) {
    		i = new Intent(this, IIOScriptSettings.class);
    		if (childPosition == 0) {
    			typeId = 10010;
    		}    	
    		if (childPosition == 1) {
    			typeId = 10011;
    		}
    		if (childPosition == 2) {
    			typeId = 10012;
    		}
    		if (childPosition == 3) {
    			typeId = 10013;
    		}    		
    		
    	}
    	
    	if (groupPosition == 4) {
    		i = new Intent(this, IIOScriptSettings.class);
    		if (childPosition == 0) {
    			typeId = 10014;
    		}    	
    		if (childPosition == 1) {
    			typeId = 10015;
    		}
    		
    	}
    	
    	if (groupPosition == 5) {
    		i = new Intent(this, SwitchOnScheduleScriptSettings.class);
    		if (childPosition == 0) {
    			typeId = 10018;
    		}    	
    	}
    	
    	if (groupPosition == 6) {
    		i = new Intent(this, ReportScriptTabSettings.class);
    		if (childPosition == 0) {
    			typeId = 10021;
    		}    	
    	}
    	
    	// id, left and top are always sent as 0. screenid is copied from this activity's own "id"
    	// extra, so the activity must be started with that extra.
    	Bundle scriptSettingsExtras = new Bundle();

    	scriptSettingsExtras.putLong("id", 0);
    	scriptSettingsExtras.putInt("left",0);
    	scriptSettingsExtras.putInt("top", 0);
    	scriptSettingsExtras.putLong("screenid", getIntent().getExtras().getLong("id"));
    	scriptSettingsExtras.putInt("typeid", typeId);
    	
	    i.putExtras(scriptSettingsExtras);
	    
        startActivity(i);
        
        // Closes the drawer that holds the clicked list; returning false reports the click as not
        // consumed.
        drawerLayout.closeDrawer(parent);
        return false;
		
    }	
	
	/**
	 * 
	 * Responds to any configuration changes.
	 * 
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes so its indicator is rebuilt for the new
        // configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }
	
	/**
	 * 
	 * Creates activity for script design.
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.script_design);		
		this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			long id = extras.getLong("id");
			// Looks up the screen row by id. If no row matches, the action bar title stays as it
			// is.
			Uri screenTableUri =ContentUris.withAppendedId(ScreenColumns.CONTENT_URI, id);
			Cursor screenTableCursor = this.getContentResolver().query(screenTableUri, null, null, null, "name ASC");
			if (screenTableCursor.moveToFirst()) {
				int screenName = screenTableCursor.getColumnIndex("name");		
				String title = screenTableCursor.getString(screenName);
				this.getSupportActionBar().setTitle(title);				
			}
			screenTableCursor.close();
		}
		
        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        // The same toggle is set as the drawer listener below and is also used by
        // onOptionsItemSelected, onPostCreate and onConfigurationChanged.
        drawerToggle = new ScriptDrawerToggle(this, this, drawerLayout);

        drawerList = (ExpandableListView) findViewById(R.id.left_drawer);

        drawerLayout.setDrawerListener(drawerToggle);
        
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);		
		
		// These static fields must be set before createAdapter is called. onChildClick reads
		// groupPosition 0 to 6 against the adapter this factory builds.
		MenuAdapterFactory.context = this;
		MenuAdapterFactory.groupNames = this.getResources().getStringArray(R.array.ScriptGroup);
		MenuAdapterFactory.elementNames1 = MenuAdapterFactory.context.getResources().getStringArray(R.array.UnaryScripts);
		MenuAdapterFactory.elementNames2 = MenuAdapterFactory.context.getResources().getStringArray(R.array.ArithmeticScripts);
		MenuAdapterFactory.elementNames3 = MenuAdapterFactory.context.getResources().getStringArray(R.array.LogicalScripts);
		MenuAdapterFactory.elementNames4 = MenuAdapterFactory.context.getResources().getStringArray(R.array.CompareScripts);
		MenuAdapterFactory.elementNames5 = MenuAdapterFactory.context.getResources().getStringArray(R.array.SelectScripts);
		MenuAdapterFactory.elementNames6 = MenuAdapterFactory.context.getResources().getStringArray(R.array.TimerScripts);
		MenuAdapterFactory.elementNames7 = MenuAdapterFactory.context.getResources().getStringArray(R.array.ReportScripts);
		
        drawerList.setAdapter(MenuAdapterFactory.createAdapter());
        drawerList.setOnChildClickListener(this);
		
	    ScriptDesignFragment frag = new ScriptDesignFragment();
	    
	    // The fragment is added to content_frame every time onCreate runs.
	    getSupportFragmentManager().beginTransaction().add(R.id.content_frame, frag).commit();	    

	  }
	
	/**
	 * 
	 * Handles click on menu button.
	 * 
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button first, opening or closing the drawer; other items go
        // to the superclass.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }	
    
    /**
     * 
     * Synchronizes the drawer toggle.
     * 
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the restored state is applied so the toggle indicator matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }	
	

}
