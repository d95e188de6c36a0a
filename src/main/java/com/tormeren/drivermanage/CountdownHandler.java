package com.tormeren.drivermanage;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the main looper. what is the number of seconds left, sent by CountdownTask (8 down to
 * 0); it is shown in the dialog's timer text.
 */
class CountdownHandler extends Handler
{
  final MainActivity activity;
  
  CountdownHandler(MainActivity paramMainActivity)
  {
    activity = paramMainActivity;
  }
  
  public void handleMessage(Message msg)
  {
    // what carries the seconds themselves, so a count of 0 shows as "0".
    activity.setTimerText(String.valueOf(msg.what), true);
  }
}
