/*
 * Adapts the detail screen for Meizu devices. After the base screen is created, it asks the action
 * bar through reflection to collapse, and it swaps the play menu icon for a Meizu drawable.
 * Choosing play calls MediaManage.play(), except when no item is loaded or MediaManage.playstate
 * is 2.
 */
package com.cytaren.app.control.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.control.service.MediaManage;

import java.lang.reflect.Method;

// 魅族定制
@SuppressLint("NewApi") 
public class MeizuDetailActivity 
	extends DetailActivity 
{
	public MenuItem itemPlay;
	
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
		getMenuInflater().inflate(R.menu.player_menu, menu);
		
		itemPlay = menu.findItem(R.id.action_play);
		itemPlay.setIcon(R.drawable.meizu_play);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_play:
			// No current item means there is nothing to play, so only a toast is shown.
			if (MediaManage.playItem == null)
			{
				Toast.makeText(this, "暂无歌曲!", Toast.LENGTH_SHORT).show();
				
				break;	
			}
			
			// 2: 正在加载
			if (MediaManage.playstate == 2)
			{
				Toast.makeText(this, "歌曲正在加载!", Toast.LENGTH_SHORT).show();
				
				break;
			}
			
			MediaManage.play();			
			break;
		}
		
		// Every selection, including play, is still passed to DetailActivity.
		return super.onOptionsItemSelected(item);
	}
	
	// 设置是否折叠ActionBar
    private void setActionBarViewCollapsable(ActionBar actionbar, boolean flag)
    {
    	try
    	{
    		Class<?> actionbarClass = Class.forName("android.app.ActionBar");
    		// Reflection lets this compile against the stock ActionBar. Any failure is swallowed,
    		// which also skips setDisplayOptions(0).
    		Method setActionBarViewCollapsable = actionbarClass.getMethod("setActionBarViewCollapsable", boolean.class);
    		setActionBarViewCollapsable.invoke(actionbar, flag);
    		
    		getActionBar().setDisplayOptions(0);
    	}
    	catch (Exception e)
    	{
    		
    	}
    }
}
