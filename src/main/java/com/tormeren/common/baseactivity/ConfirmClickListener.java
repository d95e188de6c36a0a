package com.tormeren.common.baseactivity;

import android.view.View;

/**
 * The yes button: runs the callback given to setButtons.
 */
class ConfirmClickListener
  implements View.OnClickListener
{
  final HalfDialog0BaseActivity activity;
  
  ConfirmClickListener(HalfDialog0BaseActivity paramHalfDialog0BaseActivity)
  {
    activity = paramHalfDialog0BaseActivity;
  }
  
  public void onClick(View paramView)
  {
    // callback is read at click time, so setButtons must have run before the button can be
    // pressed.
    activity.callback.onConfirm();
  }
}
