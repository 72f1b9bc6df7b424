/*
 * Handles taps on the path bar by cutting the browsed path back to the tapped segment. It rebuilds
 * currentPath from the storage root plus segments 1 through position, swaps in the trimmed segment
 * list, rebuilds the bar and relists that directory. Segment 0 is the root label and never adds
 * text to the path. Without storage permission it only shows a toast and returns.
 */
package com.renritia.coderead;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import common.HorizontalItemClickListener;
import common.PathBarAdapter;
import com.renritia.coderead.utils.PermissionHelper;
import com.renritia.coderead.widget.MyHorizontalScrollView;

import java.io.File;
import java.util.ArrayList;

/**
 * 路径导航点击监听器
 * 处理路径导航栏item点击事件
 */
    public final class PathItemClickListener implements HorizontalItemClickListener {

        public final ZipActivity zipActivity;

        public PathItemClickListener(ZipActivity zipActivity) {
            this.zipActivity = zipActivity;
        }

        @Override
        public void onClick(View view, int position) {
            // 检查存储权限
            if (!PermissionHelper.hasStoragePermission(zipActivity.self)) {
                Toast.makeText(zipActivity.self, "\u6ca1\u6709\u5b58\u50a8\u6743\u9650", Toast.LENGTH_SHORT).show();
                return;
            }

            // 根据点击的位置更新路径
            zipActivity.currentPath = Environment.getExternalStorageDirectory().toString();
            // Example: segments [root, DCIM, Camera] with position 1 copy root and DCIM, giving
            // the root + "/DCIM" and a two-item list; position 0 leaves only the root.
            // tempPathSegments must be empty on entry, because items are appended to it.
            for (int i = 0; i <= position; i++) {
                zipActivity.tempPathSegments.add(zipActivity.pathSegments.get(i));
                if (i > 0) {
                    zipActivity.currentPath += "/" + zipActivity.pathSegments.get(i);
                }
            }
            zipActivity.pathSegments = zipActivity.tempPathSegments;
            // A fresh list replaces the scratch one, so the next trim does not append to the list
            // that pathSegments now holds.
            zipActivity.tempPathSegments = new ArrayList();

            // 更新路径导航栏
            zipActivity.adapter = new PathBarAdapter(zipActivity.self, zipActivity.pathSegments);
            zipActivity.pathBar = zipActivity.findViewById(com.renritia.coderead.R.id.id_horizontalScrollView);
            zipActivity.pathBar.initDatas(zipActivity.adapter);
            zipActivity.pathBar.notifyCurrentImgChanged();

            // 更新文件列表
            try {
                zipActivity.currentDir = new File(zipActivity.currentPath);
                zipActivity.currentFiles = zipActivity.currentDir.listFiles();

                // listFiles returns null when the path is not a readable directory. The old rows
                // then stay on screen, although the path bar already shows the new path.
                if (zipActivity.currentFiles != null) {
                    // 更新列表视图
                    zipActivity.updateListView(zipActivity.currentFiles);
                } else {
                    Toast.makeText(zipActivity.self, "\u65e0\u6cd5\u8bfb\u53d6\u76ee\u5f55", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(zipActivity.self, "\u8bfb\u53d6\u76ee\u5f55\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        }
    }
