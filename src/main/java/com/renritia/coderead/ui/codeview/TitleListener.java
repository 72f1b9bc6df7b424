/*
 * Applies a named code-highlighting theme to a CodeView when clicked, then stores that name and
 * redraws the code. The name is upper-cased and matched against a fixed set of CodeTheme
 * constants, and each match calls setTheme followed by fillColor. A name with no match leaves the
 * theme as it was but is still saved. The redraw uses the static ViewActivity.code, so that field
 * must hold the parsed code before any click.
 */
package com.renritia.coderead.ui.codeview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.renritia.coderead.utils.SpUtils;

import thereisnospon.codeview.CodeView;

import theme.CodeTheme;

public class TitleListener implements View.OnClickListener {
    CodeView codeView;
    Activity activity;
    String themeName;
    /**
     * Starts at 1 and is set to 0 by a click when the stored vip state is "00". No shown code sets
     * it back to 1.
     */
    int vipRestricted = 1;//非vip时置为0

    public TitleListener(Activity activity, CodeView codeView, String themeName) {
        this.codeView = codeView;
        this.themeName = themeName;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Upper-casing makes the match ignore case; for example "dracula" becomes "DRACULA".
        // Because the field is reassigned, the stored name is also upper case.
        themeName = themeName.toUpperCase();


        //是否vip
        String vipState = SpUtils.getInstance(activity).getString("vip", "00");
        if (vipState.equals("00")) {
            vipRestricted = 0;//不是vip
        }

        switch (themeName) {
            case "TOMORROW_NIGHT_BLUE":
                codeView.setTheme(CodeTheme.TOMORROW_NIGHT_BLUE).fillColor();
                break;

            case "DRACULA":
                codeView.setTheme(CodeTheme.DRACULA).fillColor();
                break;

            case "ATELIER_SAVANNA_LIGHT":
                codeView.setTheme(CodeTheme.ATELIER_SAVANNA_LIGHT).fillColor();
                break;

            case "ANDROIDSTUDIO":
                codeView.setTheme(CodeTheme.ANDROIDSTUDIO).fillColor();
                break;

            case "ATELIER_PLATEAU_LIGHT":
                codeView.setTheme(CodeTheme.ATELIER_PLATEAU_LIGHT).fillColor();
                break;

            case "SUNBURST":
                codeView.setTheme(CodeTheme.SUNBURST).fillColor();
                break;

            case "ATELIER_SAVANNA_DARK":
                codeView.setTheme(CodeTheme.ATELIER_SAVANNA_DARK).fillColor();
                break;

            case "QTCREATOR_LIGHT":
                codeView.setTheme(CodeTheme.QTCREATOR_LIGHT).fillColor();
                break;

            case "QTCREATOR_DARK":
                codeView.setTheme(CodeTheme.QTCREATOR_DARK).fillColor();
                break;

            case "ATELIER_PLATEAU_DARK":
                codeView.setTheme(CodeTheme.ATELIER_PLATEAU_DARK).fillColor();
                break;

            case "FAR":
                codeView.setTheme(CodeTheme.FAR).fillColor();
                break;

            case "ARTA":
                codeView.setTheme(CodeTheme.ARTA).fillColor();
                break;

            case "DARK":
                codeView.setTheme(CodeTheme.DARK).fillColor();
                break;

            case "IDEA":
                codeView.setTheme(CodeTheme.IDEA).fillColor();
                break;

            case "XCODE":
                codeView.setTheme(CodeTheme.XCODE).fillColor();
                break;

            case "XT256":
                codeView.setTheme(CodeTheme.XT256).fillColor();
                break;

            case "IR_BLACK":
                codeView.setTheme(CodeTheme.IR_BLACK).fillColor();
                break;

            case "GRUVBOX_LIGHT":
                codeView.setTheme(CodeTheme.GRUVBOX_LIGHT).fillColor();
                break;

            case "PUREBASIC":
                codeView.setTheme(CodeTheme.PUREBASIC).fillColor();
                break;

            case "OBSIDIAN":
                codeView.setTheme(CodeTheme.OBSIDIAN).fillColor();
                break;

            case "RAINBOW":
                codeView.setTheme(CodeTheme.RAINBOW).fillColor();
                break;

            case "TOMORROW_NIGHT_EIGHTIES":
                codeView.setTheme(CodeTheme.TOMORROW_NIGHT_EIGHTIES).fillColor();
                break;

            case "GITHUB":
                codeView.setTheme(CodeTheme.GITHUB).fillColor();
                break;

            case "HYBRID":
                codeView.setTheme(CodeTheme.HYBRID).fillColor();
                break;

            // An unknown name changes nothing here, and the code below still saves and redraws.
            default:
                break;
        }

        //记录主题名称
        SharedPreferences spf = activity.getSharedPreferences("code", activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("title", themeName);
        editor.commit();


        //原样显示
        codeView.showCode(ViewActivity.code);//代码显示器加载解析好的代码
    }
}
