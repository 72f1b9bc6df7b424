package com.renritia.coderead.ui.vip;

public final class DeviceManageRunnable implements Runnable {
    public final int branch;
    public final DeviceManageActivity$1 owner;
    public final String label;

    public DeviceManageRunnable(DeviceManageActivity$1 deviceManageActivity$1, String str, int i) {
        this.branch = i;
        this.owner = deviceManageActivity$1;
        this.label = str;
    }

    // Branch 0 reports an unbind error, any other value handles a successful unbind
    @Override
    public final void run() {
        switch (this.branch) {
            case 0:
                DeviceManageActivity$1.handleUnbindError(this.owner, this.label);
                return;
            default:
                DeviceManageActivity$1.handleUnbindSuccess(this.owner, this.label);
                return;
        }
    }
}
