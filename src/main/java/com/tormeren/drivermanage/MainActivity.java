/*
 * Dialog activity that installs and uninstalls the driver through three handlers. stateHandler
 * updates the dialog on the main thread, workerHandler runs blocking steps on a HandlerThread, and
 * countdownHandler receives countdown ticks. onCreate must start the worker before handleIntent
 * posts the first state, because states 12, 22 and 1 send to workerHandler.
 */
package com.tormeren.drivermanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Menu;

import com.tormeren.common.baseactivity.HalfDialog0BaseActivity;

public class MainActivity extends HalfDialog0BaseActivity
{
  Context context;
  private HandlerThread workerThread = null;
  Handler workerHandler = null;
  /**
   * Seconds left before the reboot. Worker code 5 resets it to 9 and countdownTask decrements it.
   */
  int countdown = 9;
  public Handler uiHandler = new Handler();
  public Runnable countdownTask = new CountdownTask(this);
  public Handler countdownHandler = new CountdownHandler(this);
  public Handler stateHandler = new DriverStateHandler(this);
  
  public void handleIntent(Intent paramIntent)
  {
    // A missing or unknown type posts nothing, so no state is ever shown.
    String type = paramIntent.getStringExtra("type");
    if (type != null)
    {
      if (type.equals("install")) {
        stateHandler.sendEmptyMessage(10);
      } else if (type.equals("uninstall")) {
        stateHandler.sendEmptyMessage(20);
      } else if (type.equals("oldservice")) {
        stateHandler.sendEmptyMessage(1);
      }
    }
  }
  
  public void installDriver()
  {
    int result = RootDriverInstaller.installDriver(this);
    // Result 0 is a failure (13), 3 gives 16, 2 gives 14 with a reboot, and any other value gives
    // 15.
    if (result == 0)
    {
      this.stateHandler.sendEmptyMessage(13);
    }
    else if (result == 3)
    {
      this.stateHandler.sendEmptyMessage(16);
    }
    else
    {
      if (result == 2) {
        this.stateHandler.sendEmptyMessage(14);
      } else {
        this.stateHandler.sendEmptyMessage(15);
      }
    }
  }
  
  public void uninstallDriver()
  {
    if (RootDriverInstaller.uninstallDriver(this) == 2) {
      stateHandler.sendEmptyMessage(24);
    } else {
      stateHandler.sendEmptyMessage(25);
    }
  }
  
  public void startWorkerThread()
  {
    if (this.workerThread != null)
    {
      this.workerThread.stop();
      this.workerThread = null;
    }
    this.workerThread = new HandlerThread("FDProcessThd");
    this.workerThread.start();
    // getLooper waits until the started thread has prepared its looper, so the handler gets a live
    // looper.
    this.workerHandler = new DriverWorkerHandler(this, this.workerThread.getLooper());
  }
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.context = this;
    
    startWorkerThread();
    
    handleIntent(getIntent());
  }
  
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return true;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (this.workerThread != null) {
      // quit discards any pending worker messages, so steps still queued are not run once the
      // activity is destroyed.
      this.workerThread.quit();
    }
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
}
