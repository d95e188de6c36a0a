package com.tormeren.common.baseactivity;

/**
 * What the yes button of HalfDialog0BaseActivity does; set with setButtons.
 */
public interface DialogCallback
{
  /**
   * Called from the yes button's click on the main thread. The dialog stays open unless this
   * closes it.
   */
  public void onConfirm();
}
