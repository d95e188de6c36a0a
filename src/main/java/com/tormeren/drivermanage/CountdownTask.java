/*
 * Counts MainActivity.countdown down once a second and posts each new value to countdownHandler.
 * It stops rescheduling itself once the count reaches zero.
 */
package com.tormeren.drivermanage;

class CountdownTask implements Runnable
{
  final MainActivity activity;
  
  CountdownTask(MainActivity paramMainActivity)
  {
    activity = paramMainActivity;
  }
  
  public void run()
  {
    if (activity.countdown > 0)
    {
      activity.countdown -= 1;
      activity.countdownHandler.sendEmptyMessage(activity.countdown);
      activity.uiHandler.postDelayed(this, 1000L);
    }
  }
}
