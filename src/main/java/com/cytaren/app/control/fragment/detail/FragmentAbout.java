/*
 * Shows a static about screen from the detail_about layout and, when hosted by DetailActivity,
 * sets that activity's title text; every other lifecycle and data hook is left empty.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cytaren.app.R;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;

/**
 * FragmentAbout
 * <关于界面>
 */

public class FragmentAbout extends BaseFragment {
	
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_about, null);
	}

	@Override
	public void viewBindId(View parent) {}

	@Override
	public void viewBindListener() {}

	@Override
	public void resourcesInit(Bundle extra) {}

	@Override
	public void viewInit(LayoutInflater inflater) {
		// The instanceof check keeps the cast from failing when the fragment sits in any other
		// activity, in which case the title is simply left unchanged.
		if(getActivity() instanceof DetailActivity){
			((DetailActivity)getActivity()).textTitle.setText("关于");
		}
	}

	@Override
	public void resourcesRecycle() {}

	@Override
	public void obtainRefresh(int state, Bundle extra) {}

	@Override
	public void obtainStart(int action) {}

	@Override
	public void obtainData(int action) {}

	@Override
	public void obtainEnd(int action) {}

}
