/*
 * Drives extraction on the thread whose looper it was created with. Message 1 starts an
 * UnzipRunnable on a new thread, and message 2, sent back by that runnable, records the result. On
 * message 2, an empty extractedPath means failure: it shows a toast and closes the activity.
 * Otherwise it appends a project record to the JSON list stored under listStr in the code
 * preferences, shows a toast and closes. Other message codes are ignored.
 */
package com.renritia.coderead;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.widget.Toast;

import com.renritia.coderead.model.Github;
import com.renritia.coderead.utils.SpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

    public final class ZipCreateHandler extends Handler {

        public final ZipActivity zipActivity;

        public ZipCreateHandler(ZipActivity zipActivity) {
            this.zipActivity = zipActivity;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // 启动解压线程
                    new Thread(new UnzipRunnable(zipActivity)).start();
                    break;
                case 2:
                    // 解压完成，保存项目信息
                    if (zipActivity.extractedPath.equals("")) {
                        Toast.makeText(zipActivity.getApplicationContext(), "\u521b\u5efa\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        zipActivity.finish();
                        return;
                    }

                    // 读取现有项目列表
                    SharedPreferences sharedPreferences = zipActivity.self.getSharedPreferences("code", Context.MODE_PRIVATE);
                    String projectListStr = sharedPreferences.getString("listStr", "");
                    Gson gson = new Gson();

                    // 生成创建时间
                    Time time = new Time();
                    time.setToNow();
                    // Month is zero-based in Time, hence the +1. Fields are not zero-padded, so
                    // month index 4, day 3 and 9:05:03 give "-5-3-9:5:3" after the year.
                    zipActivity.createTime = time.year + "-" + (time.month + 1) + "-" + time.monthDay + "-" + time.hour + ":" + time.minute + ":" + time.second;

                    // An empty stored string starts a new one-item list. Otherwise the stored JSON
                    // is parsed with ResponseTypeToken's type and the project is appended. Either
                    // way the whole list is written back with commit, which writes synchronously.
                    if (projectListStr.length() > 0) {
                        // 已有项目列表，添加新项目
                        List list = gson.fromJson(projectListStr, new ResponseTypeToken().getType());
                        // The project name fills both the first and the last field of the record.
                        Github project = new Github(zipActivity.projectName, zipActivity.createTime, zipActivity.sourceTag, zipActivity.extractedPath, zipActivity.projectName);
                        list.add(project);
                        String updatedListStr = gson.toJson(list);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("listStr", updatedListStr);
                        editor.commit();
                    } else {
                        // 创建新项目列表
                        Github project = new Github(zipActivity.projectName, zipActivity.createTime, zipActivity.sourceTag, zipActivity.extractedPath, zipActivity.projectName);
                        ArrayList projectList = new ArrayList();
                        projectList.add(project);
                        String newListStr = gson.toJson(projectList);
                        System.out.println(newListStr);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("listStr", newListStr);
                        editor.commit();
                    }

                    Toast.makeText(zipActivity.getApplicationContext(), "\u521b\u5efa\u5b8c\u6210", Toast.LENGTH_SHORT).show();

                    // 检查VIP状态
                    String vipStatus = SpUtils.getInstance(zipActivity.self).getString("vip", "00");
                    // Only when the vip preference is missing or "00" is usecount2 set to -1, with
                    // a third argument of 32400 (90 * 60 * 6).
                    if (vipStatus.equals("00")) {
                        SpUtils.getInstance(zipActivity.self).setInt("usecount2", -1, 90 * 60 * 6);
                    }

                    zipActivity.finish();
                    break;
            }
        }
    }
