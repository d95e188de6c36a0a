/*
 * Confirm callback for the install prompt. It sends code 3 to the worker handler, which chooses
 * state 11, 16 or 12.
 */
package com.tormeren.drivermanage;

import com.tormeren.common.baseactivity.DialogCallback;

class InstallConfirmListener
  implements DialogCallback
{
  final DriverStateHandler stateHandler;
  
  InstallConfirmListener(DriverStateHandler paramDriverStateHandler)
  {
    stateHandler = paramDriverStateHandler;
  }
  
  public void onConfirm()
  {
    stateHandler.activity.workerHandler.sendEmptyMessage(3);
  }
}
