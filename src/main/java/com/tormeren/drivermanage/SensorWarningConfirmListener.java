/*
 * Confirm callback for the sensor warning. It posts state 12 straight to the state handler,
 * skipping the remaining device check.
 */
package com.tormeren.drivermanage;

import com.tormeren.common.baseactivity.DialogCallback;

class SensorWarningConfirmListener
  implements DialogCallback
{
  final DriverStateHandler stateHandler;
  
  SensorWarningConfirmListener(DriverStateHandler paramDriverStateHandler)
  {
    stateHandler = paramDriverStateHandler;
  }
  
  public void onConfirm()
  {
    stateHandler.activity.stateHandler.sendEmptyMessage(12);
  }
}
