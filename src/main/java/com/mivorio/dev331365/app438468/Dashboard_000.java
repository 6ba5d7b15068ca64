/*
 * Shows the app's dashboard screen: a grid of buttons whose taps open other activities, named by
 * class in the string array at the same index as the tapped cell. onCreate sets up the action bar
 * and the grid, then registers with ActivityTracker and runs AppSetup. Each lifecycle callback
 * also notifies ActivityTracker. The grid adapter is kept in a field because onResume and
 * onDestroy call it. The options menu adds a share item ahead of the default items.
 */
package com.mivorio.dev331365.app438468;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class Dashboard_000 extends SherlockActivity implements AdapterView.OnItemClickListener, ClassNamesProvider {

	/**
	 * Static, so one instance is shared by every dashboard; only the non-simple action bar branch
	 * reads it, to look up the grid button drawable.
	 */
	private static ThemeHelper layoutSettings = new ThemeHelper();
	
	private boolean simpleActionBar = true;
	private ImageView backgroundImage;
	private boolean showRootView = true;
	private boolean showShareMenu = true;
	/**
	 * -1 means no theme has been resolved yet; onCreate fills it in on first use and onStart
	 * passes the stored value to updateActionBar.
	 */
	int navigationMode = -1;
	private GridAdapter gridAdapter = null;
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing dashboard in the task and
	 * returns to that dashboard rather than stacking a second one.
	 */
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, Dashboard_000.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public String[] getClassNamesArray(Context context)
	{
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	/**
	 * Gives the same array as getClassNamesArray, as a resource id for callers that resolve it
	 * themselves.
	 */
	public int getClassNamesArrayResId() 
	{
		return R.array.activity_000_classes;
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_000_layout);

		// On API level 10 and below, plays a slide transition when the screen opens.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

		ActionBar ab = getSupportActionBar();
		if(ab != null)
		{
	    	if(simpleActionBar)
	    	{
	    		ActionBarHelper.configureActionBar(ab, true, false);
				ActionBarHelper.setActionBarTitle(ab, getString(R.string.app_name));
				ab.setHomeButtonEnabled(false);
	    	}
	    	else
	    	{
	    		// The theme id is resolved once and kept for the life of this instance.
	    		if(navigationMode == -1)
	    			navigationMode = ActionBarHelper.getThemeId(this);
	    		ActionBarHelper.configure(ab, false, layoutSettings.getDrawable(this, "button_grid"));
	    		ActionBarHelper.applyTheme(this, ab, navigationMode);
	    	}
		}

		final GridView gridView = (GridView) findViewById(R.id.gridview);
		if(gridView != null)
		{
    		final Resources res = getResources();
    		// The column count normally comes from a resource integer; when there are no
    		// Resources, a layout listener works out the columns after the grid has been laid out.
    		if(res != null)
    		{
    			gridView.setNumColumns(res.getInteger(R.integer.dashboard_button_columns));
    			String message = "columns are " + res.getInteger(R.integer.dashboard_button_columns);
    		}
    		else
    		{
    			// Add a global layout listener to determine the number of columns.
    			gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnLayoutListener(this));
    		}
    		
			gridAdapter = new GridAdapter(this);
			gridView.setAdapter(gridAdapter);
			gridView.setOnItemClickListener(this);
		}

		// Registers with the tracker before the setup code below runs.
		if(showRootView)
			ActivityTracker.onCreate(this);

	    AppSetup.init(this);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg = null;
		
		// Dialog id 0 is built by DialogFactory; any other id falls back to the base class.
		switch(id)
		{
		case 0:
			dlg = DialogFactory.create(this);
			break;
			
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		
		return dlg;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		// The share menu is inflated first, so its items are added ahead of the default menu's
		// items.
		if(showShareMenu)
		{
			inflater.inflate(R.menu.dashboard_options_menu, menu);

			// Get the ShareActionProvider compatibility action provider
			MenuItem item = menu.findItem(R.id.share);
			if(item != null)
			{
				// The cast assumes the share item's action provider is this ShareActionProvider
				// type.
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				shareActionProvider.a("share_history.xml");
				shareActionProvider.a(ShareIntentFactory.a(this));
			}
		}

		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.default_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		gridAdapter.a();
		
		if(backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		String message = "onListItemClick: " + position;
		// Get the title and the corresponding class name.
		String[] titles = getResources().getStringArray(R.array.activity_000_titles);
		String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
		// The title is read before the bounds check, which guards only the class-name array; for
		// example, with 5 titles and 4 class names, position 4 gets a title but nothing is
		// launched.
		String title = titles[position];

	    if(position < classNames.length)
	    	ActivityLauncher.launch(this, classNames[position], title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    default:
	        // ActionBarHelper gets the first chance at every item, and the base class handles it
	        // only when the helper returns false.
	        return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	    }
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter is refreshed with this activity each time the screen returns to the
		// foreground, before the tracker is told.
		gridAdapter.a(this);

		ActivityTracker.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The action bar is re-themed on start only when the full action bar is in use.
		if(!simpleActionBar)
			ActionBarHelper.updateActionBar(getSupportActionBar(), navigationMode);
		ActivityTracker.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onStop(this);
	}
}
