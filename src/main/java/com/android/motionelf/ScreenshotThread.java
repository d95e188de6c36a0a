package com.android.motionelf;

import android.util.Log;

import java.io.IOException;

/**
 * Captures over the loopback adb link on port 5555. Each command is waited on, and the status text
 * is posted only when the capture succeeded.
 */
class ScreenshotThread extends Thread
{
    final MotionClient client;
    private final String path;
    ScreenshotThread(MotionClient owner, String path)
    {
    	this.client = owner;
        this.path = path;
    }
    @Override
    public void run()
    {
        try {
        	String cmd = "adb connect 127.0.0.1\n";
        	Runtime.getRuntime().exec(cmd).waitFor();
        	cmd = "adb -s 127.0.0.1:5555 shell screencap -p " + path + "\n";
        	if (Runtime.getRuntime().exec(cmd).waitFor() == 0)
        		FloatingWindow.instance.postStatusText("had saved pic");
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
			Log.e("============Acme DBG============","save pic fail");

        }
    }
}
