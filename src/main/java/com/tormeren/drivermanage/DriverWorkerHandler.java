/*
 * Runs the blocking driver steps on MainActivity's HandlerThread and reports each outcome as a
 * state code to stateHandler. Code 4 removes the old package and code 3 chooses the install path.
 * Codes 1 and 2 run install and uninstall, and code 5 starts the reboot countdown.
 */
package com.tormeren.drivermanage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tormeren.app.util.AppUtils;

class DriverWorkerHandler extends Handler
{
  final MainActivity activity;
  
  DriverWorkerHandler(MainActivity paramMainActivity, Looper paramLooper)
  {
    super(paramLooper);
    activity = paramMainActivity;
  }
  
  public void handleMessage(Message msg)
  {
    if (msg.what == 4)
    {
      // A system copy is removed through RootDriverInstaller. Otherwise the package goes through
      // the normal uninstall loop below.
      if (RootDriverInstaller.hasSystemApk())
      {
        if (RootDriverInstaller.removeSystemApk())
        {
          Log.e("==========", "system motionelf remove");
          activity.stateHandler.sendEmptyMessage(3);
        }
        else
        {
          Log.e("==========", "system motionelf error");
          activity.stateHandler.sendEmptyMessage(2);
        }
      }
      else
      {
        // Asks the system to uninstall the old package; if it is still there afterwards, the
        // removal failed (state 2).
        while (true) if (AppUtils.hasPackage(activity.context, "com.android.motionelf"))
        {
          AppUtils.uninstallApp(activity.context, "com.android.motionelf", true);
          Log.e("==========", "uninstallApk motionelf 2");
          if (AppUtils.hasPackage(activity.context, "com.android.motionelf"))
          {
            activity.stateHandler.sendEmptyMessage(2);
            break;
          }
        }
        else
        {
          Log.e("==========", "starting internal motionelf after old remove");
          // Reached at once when the package is absent, or on the next pass of the loop after an
          // uninstall succeeds.
          activity.stateHandler.sendEmptyMessage(3);
          break;
        }
      }
    }
    else if (msg.what == 3)
    {
      // The sensor check comes first and is skipped on two device types. Its state 11 asks for
      // confirmation before moving on to 12.
      if ((!AppUtils.isYunOs()) && (!AppUtils.isMiBox()) && (AppUtils.hasNonTormerenSensor(activity.context))) {
        activity.stateHandler.sendEmptyMessage(11);
      } else if (AppUtils.isMagicBox()) {
        activity.stateHandler.sendEmptyMessage(16);
      } else {
        activity.stateHandler.sendEmptyMessage(12);
      }
    }
    else if (msg.what == 1)
    {
      activity.installDriver();
    }
    else if (msg.what == 5)
    {
      activity.countdown = 9;
      // uiHandler was created on the main thread, so countdown ticks run there.
      activity.uiHandler.postDelayed(activity.countdownTask, 1000L);
      // A no-argument Handler built here binds to the worker thread's looper, so the reboot runs
      // on the worker three seconds later, before the countdown reaches zero.
      new Handler().postDelayed(new DelayedRebootTask(this), 3000L);
    }
    else if (msg.what == 2)
    {
      activity.uninstallDriver();
    }
  }
}
