/*
 * Confirm callback for the uninstall prompt. It posts state 22, which shows progress and sends
 * worker code 2.
 */
package com.tormeren.drivermanage;

import com.tormeren.common.baseactivity.DialogCallback;

class UninstallConfirmListener
  implements DialogCallback
{
  final DriverStateHandler stateHandler;
  
  UninstallConfirmListener(DriverStateHandler paramDriverStateHandler)
  {
    stateHandler = paramDriverStateHandler;
  }
  
  public void onConfirm()
  {
    stateHandler.activity.stateHandler.sendEmptyMessage(22);
  }
}
