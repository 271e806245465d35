/*
 * A full-screen translucent dialog with a dimmed background that shows a title and a message and
 * passes clicks on its left and right buttons to handlers supplied by the caller. The constructor
 * only stores these values in fields. onCreate later inflates the layout, finds the views and
 * applies the stored text and handlers, because the views do not exist until setContentView has
 * run.
 */
package com.quasara.point.permissiondialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quasara.point.R;

public final class PermissionDialog extends Dialog {

	private TextView mLeftButton;
	private TextView mRightButton;
	private TextView mContentView;
	private TextView mTitleView;

	private View.OnClickListener leftClickListener;
	private View.OnClickListener rightClickListener;

	private String mTitle;
	private String message;

	public PermissionDialog(Context context,
							String title,
							String message,
							View.OnClickListener leftClickListener,
							View.OnClickListener rightClickListener
							) {
		// The translucent no-title theme gives the dialog a full-window, see-through base, and
		// onCreate dims the content behind it.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		this.mTitle = title;
		this.message = message;

		this.leftClickListener = leftClickListener;
		this.rightClickListener = rightClickListener;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = getWindow().getAttributes();

		lpWindow.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// 0.8 dims the content behind the dialog heavily. The dim only takes effect because
		// FLAG_DIM_BEHIND is set on the line above.
		lpWindow.dimAmount = 0.8f;

		// getAttributes returns the window's parameter object, so it has to be written back with
		// setAttributes for the change to apply.
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.permission_dialog);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mContentView = (TextView) findViewById(R.id.tv_content);
		mLeftButton = (TextView) findViewById(R.id.bt_left);
		mRightButton = (TextView) findViewById(R.id.bt_right);

		mTitleView.setText(mTitle);
		mContentView.setText(message);

		// The right handler is only attached when a left handler is also given. With a null left
		// handler, neither button gets a handler, even if a right one was passed.
		if (leftClickListener != null && rightClickListener != null) {
			mLeftButton.setOnClickListener(leftClickListener);
			mRightButton.setOnClickListener(rightClickListener);
		} else if (leftClickListener != null && rightClickListener == null) {
			mLeftButton.setOnClickListener(leftClickListener);
		}

	}
}
