/*
 * Forwards a dialog button press to one of three static handlers, picked by the type code given at
 * construction, and passes the activity, dialog and button index through unchanged.
 */
package com.renritia.coderead.ui.github;

import android.app.Activity;
import android.content.DialogInterface;

import com.renritia.coderead.utils.VipExpirationHelper;

/** 对话框按钮点击处理器 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
	private final Activity activity;
	private final int type;

	public DialogActionListener(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// type 选择要转发的处理方法
		switch (type) {
			case 0:
				GitHubItemClickListener.onSettingsDialogClick(activity, dialog, which);
				break;
			case 1:
				VipExpirationHelper.onExpiredClick(activity, dialog, which);
				break;
			// Any type other than 0 or 1 ends up here, so out-of-range codes are not rejected.
			default:
				VipExpirationHelper.onExpirationClick(activity, dialog, which);
				break;
		}
	}
}
