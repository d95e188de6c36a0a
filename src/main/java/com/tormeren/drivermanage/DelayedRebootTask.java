/*
 * Runnable that calls RootDriverInstaller.reboot. Worker code 5 schedules it three seconds after a
 * successful install.
 */
package com.tormeren.drivermanage;

class DelayedRebootTask implements Runnable
{
  final DriverWorkerHandler worker;
  
  DelayedRebootTask(DriverWorkerHandler paramDriverWorkerHandler)
  {
    worker = paramDriverWorkerHandler;
  }
  
  public void run()
  {
    RootDriverInstaller.reboot();
  }
}
