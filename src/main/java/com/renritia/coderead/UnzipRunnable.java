package com.renritia.coderead;

import java.io.File;
import java.io.IOException;

public final class UnzipRunnable implements Runnable {

        public final ZipActivity zipActivity;

        public UnzipRunnable(ZipActivity zipActivity) {
            this.zipActivity = zipActivity;
        }

        @Override
        public void run() {
            try {
                // 创建解压目录
                String sourcePath = com.renritia.coderead.ZipActivity.zipDir;
                File dir = new File(sourcePath);
                // The base zip directory is created first; the project subfolder is created by
                // unZipFile as entries are written.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // 执行解压
                com.renritia.coderead.ZipActivity.unZipFile(zipActivity.currentPath, com.renritia.coderead.ZipActivity.zipDir + zipActivity.projectName);
                // archiveRootName is static and set during unZipFile, so it reflects the archive
                // just extracted only while one extraction runs at a time.
                zipActivity.extractedPath = com.renritia.coderead.ZipActivity.zipDir + zipActivity.projectName + "/" + ZipActivity.archiveRootName;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // 发送完成消息
            zipActivity.handler.sendEmptyMessage(2);
        }
    }
