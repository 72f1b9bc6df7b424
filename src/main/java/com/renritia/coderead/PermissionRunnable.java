/*
 * Deferred action chosen by actionType. A value of 0 passes the activity to MainActivity's
 * rationale-accepted handler; any other value requests storage permission for the activity.
 */
package com.renritia.coderead;

import android.app.Activity;

import com.renritia.coderead.utils.PermissionHelper;

public final class PermissionRunnable implements Runnable {

        public final int actionType;
        public final Activity activity;

        /**
         * The argument order differs from the field order: the activity comes first, then the
         * action code.
         */
        public PermissionRunnable(Activity activity, int actionType) {
            this.actionType = actionType;
            this.activity = activity;
        }

        @Override
        public final void run() {
            switch (actionType) {
                case 0:
                    MainActivity.onPermissionRationaleAccepted(activity);
                    return;
                default:
                    String zipDir = ZipActivity.zipDir;
                    PermissionHelper.requestStoragePermission(activity);
                    return;
            }
        }
    }
