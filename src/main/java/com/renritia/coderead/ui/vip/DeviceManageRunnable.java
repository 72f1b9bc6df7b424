/*
 * Wraps one of two static result handlers on UnbindDeviceCallback, plus a stored string, in a
 * Runnable so it can be posted or run later. The integer given at construction chooses which
 * handler runs.
 */
package com.renritia.coderead.ui.vip;

public final class DeviceManageRunnable implements Runnable {
    public final int branch;
    public final UnbindDeviceCallback owner;
    /**
     * Passed unchanged as the second argument to whichever handler runs.
     */
    public final String label;

    public DeviceManageRunnable(UnbindDeviceCallback callback, String str, int i) {
        this.branch = i;
        this.owner = callback;
        this.label = str;
    }

    // Branch 0 reports an unbind error, any other value handles a successful unbind
    @Override
    public final void run() {
        switch (this.branch) {
            case 0:
                UnbindDeviceCallback.showUnbindError(this.owner, this.label);
                return;
            default:
                UnbindDeviceCallback.handleUnbindSuccess(this.owner, this.label);
                return;
        }
    }
}
