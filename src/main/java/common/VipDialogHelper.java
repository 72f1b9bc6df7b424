/*
 * Opens the VIP purchase screen by starting VipPurchaseActivity with an explicit intent.
 */
package common;

import android.content.Context;
import android.content.Intent;

import com.renritia.coderead.ui.vip.VipPurchaseActivity;

/**
 * 开通VIP：打开VIP购买页面
 */
public class VipDialogHelper {

    public static void show(Context context) {
        context.startActivity(new Intent(context, VipPurchaseActivity.class));
    }
}
