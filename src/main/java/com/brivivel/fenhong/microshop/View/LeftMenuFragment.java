/*
 * Hosts the side menu in a support Fragment and forwards header and red-dot updates to it. The
 * menu is built in onCreate, so setRedDot and setViewContent must not be called before then.
 */
package com.brivivel.fenhong.microshop.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivivel.fenhong.microshop.Model.User;

public class LeftMenuFragment extends Fragment {

	private LeftMenu leftmenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Built from the host activity, which LeftMenu requires to be an Activity.
		leftmenu = new LeftMenu(getActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns the same menu view each time, not a newly inflated one.
		return leftmenu.getView();

	}

	public void setRedDot(int which) {
		leftmenu.setRedDot(which);
	}

	public void setViewContent( User user) {
		leftmenu.setViewContent( user);
	}

}
