/*
 * First-run consent screen. Each of its four views gets an AgreementClickListener with its own
 * index, 0 to 3. The static methods take the activity as an argument and do the work. They show
 * the privacy or user text read from assets, store consent and open MainActivity, or ask again
 * before closing.
 */
package com.renritia.coderead.ui.settings;

import dialog.AlertDialogHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.renritia.coderead.MainActivity;
import com.renritia.coderead.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * 用户协议与隐私政策页：同意后写入 "code" 中的 "ys"、"yh" 并进入主界面
 */
public class AgreementActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        // By the view each is attached to: 0 is the privacy text, 1 the user agreement, 2 agree
        // and 3 disagree.
        findViewById(R.id.tv_privacy_policy).setOnClickListener(new AgreementClickListener(this, 0));
        findViewById(R.id.tv_user_agreement).setOnClickListener(new AgreementClickListener(this, 1));
        findViewById(R.id.btn_agree).setOnClickListener(new AgreementClickListener(this, 2));
        findViewById(R.id.btn_disagree).setOnClickListener(new AgreementClickListener(this, 3));
    }

    /**
     * If reading fails, the dialog still opens with whatever text was read, possibly none.
     */
    private void showAsset(String title, String asset) {
        AlertDialogHelper.builder(this)
                .setTitle(title)
                .setMessage(readAsset(asset))
                .setIcon(R.mipmap.coderead)
                .setPositiveButton(getString(R.string.agreement_known), null)
                .show();
    }

    private String readAsset(String name) {
        StringBuilder sb = new StringBuilder();
        // UTF-8 is named explicitly, so the assets decode the same whatever the platform default.
        // try-with-resources closes the stream even when reading fails.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(getAssets().open(name), Charset.forName("UTF-8")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings and each line gets "\n" back. The result always
                // ends with a newline, and an empty file gives "".
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            // The error is only printed; the text gathered so far is still returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static void onPrivacyPolicyClick(AgreementActivity activity, View view) {
        activity.showAsset(activity.getString(R.string.agreement_privacy), "ys.txt");
    }

    public static void onUserAgreementClick(AgreementActivity activity, View view) {
        activity.showAsset(activity.getString(R.string.agreement_user), "yh.txt");
    }

    public static void onAgreeClick(AgreementActivity activity, View view) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("code", MODE_PRIVATE).edit();
        editor.putBoolean("ys", true);
        editor.putBoolean("yh", true);
        // commit, unlike apply, writes to disk before returning, so the consent is stored before
        // MainActivity starts.
        editor.commit();
        activity.startActivity(new Intent(activity, MainActivity.class));
        // finish removes this screen, so Back from the main screen does not return to it.
        activity.finish();
    }

    public static void onDisagreeButtonClick(AgreementActivity activity, View view) {
        // setCancelable(false) means the dialog can be left only through one of its two buttons,
        // not with Back or a tap outside.
        AlertDialogHelper.builder(activity)
                .setTitle(activity.getString(R.string.agreement_disagree_title))
                .setMessage(activity.getString(R.string.agreement_disagree_message))
                .setIcon(R.mipmap.coderead)
                .setPositiveButton(activity.getString(R.string.agreement_exit), new SettingsDialogClickListener(1, activity))
                .setNegativeButton(activity.getString(R.string.agreement_back), new AgreementConfirmListener())
                .setCancelable(false)
                .show();
    }

    // 不同意：退出应用
    public static void onDisagreeDialogConfirm(AgreementActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

    // 返回协议页
    public static void onDialogDismiss(DialogInterface dialog, int which) {
        // Only the dialog closes; the agreement page stays open for another choice.
        dialog.dismiss();
    }
}
