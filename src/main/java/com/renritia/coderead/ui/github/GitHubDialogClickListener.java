package com.renritia.coderead.ui.github;

import android.content.DialogInterface;

/**
 * 按mode分发的Dialog按钮点击监听器
 */
public final class GitHubDialogClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * 0 selects the settings-confirmation handler. Any other value goes to onSecondaryDialogClick.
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
				GitHubActivity.onSettingsConfirmed(activity, dialog, which);
				break;
			default:
				GitHubActivity.onSecondaryDialogClick(activity, dialog, which);
				break;
		}
	}
}
