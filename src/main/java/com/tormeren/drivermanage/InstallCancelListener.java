package com.tormeren.drivermanage;

import com.tormeren.common.baseactivity.DialogCallback;

class InstallCancelListener
  implements DialogCallback
{
  final DriverStateHandler stateHandler;
  
  InstallCancelListener(DriverStateHandler paramDriverStateHandler)
  {
    stateHandler = paramDriverStateHandler;
  }
  
  /**
   * Confirming the sensor warning moves on to state 12, which begins the install.
   */
  public void onConfirm()
  {
    stateHandler.activity.stateHandler.sendEmptyMessage(12);
  }
}
