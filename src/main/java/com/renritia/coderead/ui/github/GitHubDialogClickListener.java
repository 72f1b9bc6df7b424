/*
 * Passes a dialog button press to one of two static handlers on GitHubActivity, chosen by the mode
 * fixed at construction. The activity, dialog and button index go through unchanged, so one
 * listener class serves both dialogs.
 */
package com.renritia.coderead.ui.github;

import android.content.DialogInterface;

/**
 * 按mode分发的Dialog按钮点击监听器
 */
public final class GitHubDialogClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * 0 goes to requestStorageClick. Any other value goes to openAppSettingsClick.
	 */
	public final int mode;
	public final GitHubActivity activity;
	
	public GitHubDialogClickListener(GitHubActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (mode) {
			case 0:
				GitHubActivity.requestStorageClick(activity, dialog, which);
				break;
			default:
				GitHubActivity.openAppSettingsClick(activity, dialog, which);
				break;
		}
	}
}
