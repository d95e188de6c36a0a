package com.tormeren.drivermanage;

class DelayedCheckTask implements Runnable
{
  final DriverWorkerHandler worker;
  
  DelayedCheckTask(DriverWorkerHandler paramDriverWorkerHandler)
  {
    worker = paramDriverWorkerHandler;
  }
  
  /**
   * Reboots the device, 3 s after the post-install countdown starts.
   */
  public void run()
  {
    RootDriverInstaller.reboot();
  }
}
