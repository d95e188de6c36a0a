/*
 * Renames one path to another on whichever thread runs it, logging both paths in debug mode.
 */
package com.tormeren.app.util;

import android.util.Log;

import java.io.File;

/**
 * 文件移动任务，用于异步调用文件的移动操作
 */
class FileMoveTask implements Runnable {

    private final String sourcePath;
    private final String targetPath;

    FileMoveTask(String sourcePath, String targetPath) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    @Override
    public void run() {
        // renameTo reports failure through a false return, which is ignored; only thrown
        // exceptions reach the log.
        try {
            if (com.app.runtime.RuntimeState.debug) {
                Log.i("motionelf_src", sourcePath);
                Log.i("motionelf_des", targetPath);
            }

            /** 文件重命名 */
            new File(sourcePath).renameTo(new File(targetPath));
        } catch (Exception e) {
            Log.e("moveFileError", e.toString());
        }
    }

}
