/*
 * An AlertDialog whose content is a view supplied by the caller. setCustomeView must be called
 * before the dialog is first shown, because the view is installed only in onCreate.
 */
package com.brivivel.fenhong.microshop.View.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class CustomeDialog extends AlertDialog
{
	private View view = null;

	public CustomeDialog(Context context)
	{
		super(context);

	}

	public CustomeDialog setCustomeView(View v)
	{
		view = v;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Clearing this flag lets editable fields inside the custom view bring up the soft
		// keyboard.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		if (view != null)
			setContentView(view);
	}
}
