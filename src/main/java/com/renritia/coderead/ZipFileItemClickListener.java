/*
 * Handles taps on the file list, using the tapped position as an index into currentFiles. A file
 * whose name ends in "zip" becomes currentPath and opens the project-name dialog; other files are
 * ignored. A readable directory is entered: its name is appended to currentPath and pathSegments,
 * the path bar is rebuilt, and its listing replaces currentFiles and the rows. An unreadable
 * directory, whose listFiles returns null, only shows a toast.
 */
package com.renritia.coderead;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import common.PathBarAdapter;
import com.renritia.coderead.widget.MyHorizontalScrollView;

import java.io.File;
import java.util.HashMap;

/**
 * 文件列表项点击监听器
 * 处理文件列表中item的点击事件，包括目录导航和ZIP文件选择
 *
 */
    public final class ZipFileItemClickListener implements AdapterView.OnItemClickListener {

        public final ZipActivity zipActivity;

        public ZipFileItemClickListener(ZipActivity zipActivity) {
            this.zipActivity = zipActivity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 验证当前文件数组
            if (zipActivity.currentFiles != null && position < zipActivity.currentFiles.length) {
                // 检查是否为目录
                File[] subFiles = zipActivity.currentFiles[position].listFiles();

                // listFiles was already called above the type check. For a plain file it returns
                // null, and the result goes unused.
                if (!zipActivity.currentFiles[position].isDirectory()) {
                    // 点击的是文件，检查是否为ZIP格式
                    System.out.println(zipActivity.currentFiles[position]);
                    String fileName = zipActivity.currentFiles[position].getName();

                    // A plain case-sensitive suffix match on the name, so "backup.7zip" qualifies
                    // while "A.ZIP" does not.
                    if (fileName.endsWith("zip")) {
                        // 更新当前路径为选中的ZIP文件路径
                        zipActivity.currentPath = zipActivity.currentFiles[position].getPath();

                        // 显示项目名称输入对话框
                        AlertDialog.Builder inputDialog = zipActivity.inputDialog;
                        if (inputDialog != null) {
                            inputDialog.show();
                        }
                    }
                } else {
                    // 点击的是目录，跳转到该目录
                    if (subFiles == null) {
                        System.out.println("\u8bbf\u95ee\u53d7\u9650");
                        Toast.makeText(zipActivity.self, "\u65e0\u6cd5\u8bbf\u95ee\u6b64\u76ee\u5f55", Toast.LENGTH_SHORT).show();
                    } else {

                        // Appending the name keeps currentPath equal to the storage root joined
                        // with segments 1 onward.
                        zipActivity.currentPath = zipActivity.currentPath + "/" + zipActivity.currentFiles[position].getName();

                        // 添加到路径段列表
                        HashMap hashMap = (HashMap) zipActivity.fileListView.getItemAtPosition(position);
                        // The segment comes from the tapped row's name key, which matches the
                        // file's name because rows follow the order of currentFiles.
                        zipActivity.pathSegments.add(hashMap.get("name").toString());

                        // 更新路径导航栏
                        zipActivity.adapter = new PathBarAdapter(zipActivity.self, zipActivity.pathSegments);
                        zipActivity.pathBar = zipActivity.findViewById(R.id.id_horizontalScrollView);
                        zipActivity.pathBar.initDatas(zipActivity.adapter);
                        zipActivity.pathBar.notifyCurrentImgChanged();

                        // 更新文件列表显示
                        File selectedDir = zipActivity.currentFiles[position];
                        // Replacing currentFiles keeps list positions aligned with the rows about
                        // to be shown.
                        zipActivity.currentFiles = subFiles;
                        zipActivity.updateListView(subFiles);
                    }
                }
            }
        }
    }
