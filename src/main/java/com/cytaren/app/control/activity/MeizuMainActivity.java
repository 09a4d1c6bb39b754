/*
 * Adapts the main screen for Meizu devices. It collapses the action bar through reflection and
 * hides the operate bar, so navigation moves into the options menu. The home, mine and message
 * menu items act as tabs: their icons show which of replaceMain's pages 0–2 is active. It also
 * offers a "more" page (3) and exit.
 */
package com.cytaren.app.control.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.cytaren.app.R;

import java.lang.reflect.Method;

// 魅族定制
@SuppressLint("NewApi") 
public class MeizuMainActivity 
	extends MainActivity 
{
	/**
	 * Set in onCreateOptionsMenu; onOptionsItemSelected relies on that having run first.
	 */
	private MenuItem itemHome;
	private MenuItem itemMine;
	private MenuItem itemMessage;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 设置魅族特性
		setActionBarViewCollapsable(getActionBar(), true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		
		itemHome = menu.findItem(R.id.action_home);
		itemMine = menu.findItem(R.id.action_mine);
		itemMessage = menu.findItem(R.id.action_message);
		
		// Home starts highlighted, matching the page MainActivity is assumed to show first.
		itemHome.setIcon(R.drawable.meizu_home_on);
		itemMine.setIcon(R.drawable.meizu_mine);
		itemMessage.setIcon(R.drawable.meizu_message);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// All three icons are reset to their plain state first, so at most one stays highlighted
		// after the switch below.
		itemHome.setIcon(R.drawable.meizu_home);
		itemMine.setIcon(R.drawable.meizu_mine);
		itemMessage.setIcon(R.drawable.meizu_message);
		
		switch (item.getItemId())
		{
		case R.id.action_home:
			itemHome.setIcon(R.drawable.meizu_home_on);
			
			replaceMain(0);
			break;
			
		case R.id.action_mine:
			itemMine.setIcon(R.drawable.meizu_mine_on);
			
			replaceMain(1);
			break;
			
		case R.id.action_message:
			itemMessage.setIcon(R.drawable.meizu_message_on);
			
			replaceMain(2);
			break;
			
		case R.id.action_more:
			// The "more" page and exit highlight none of the three icons, so after "more" all
			// three show plain.
			replaceMain(3);
			break;
			
		case R.id.action_exit:
			showExit();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	// 设置是否折叠ActionBar
    private void setActionBarViewCollapsable(ActionBar actionbar, boolean flag)
    {
    	try
    	{
    		Class<?> actionbarClass = Class.forName("android.app.ActionBar");
    		Method setActionBarViewCollapsable = actionbarClass.getMethod("setActionBarViewCollapsable", boolean.class);
    		setActionBarViewCollapsable.invoke(actionbar, flag);
    		
    		// Hiding main_linear_operate only happens when the reflective call succeeds. If it
    		// throws, the catch skips this, and the bar stays visible as a fallback.
    		getActionBar().setDisplayOptions(0);
    		
    		((LinearLayout) findViewById(R.id.main_linear_operate)).setVisibility(View.GONE);
    	}
    	catch (Exception e)
    	{
    		
    	}
    }
}
