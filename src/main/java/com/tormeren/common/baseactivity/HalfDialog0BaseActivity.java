package com.tormeren.common.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.tormeren.common.TVButton;
import com.tormeren.common.TVImageView;
import com.tormeren.common.TVTextView;
import com.game.motionelf.R;

public class HalfDialog0BaseActivity extends Activity
{
  private Animation rotateAnimation;
  public DialogCallback callback;
  public TVButton yesButton;
  private Context context;
  public TVButton noButton;
  public TVTextView titleText;
  public TVTextView subtitleText;
  public TVTextView contentText;
  public TVTextView timerText;
  public TVImageView iconView;
  
  public void initAnimation()
  {
    // Full turn around the view's own center every 1.5 s. It repeats forever and restarts each
    // cycle at a linear rate, with no easing.
    rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    rotateAnimation.setDuration(1500L);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    rotateAnimation.setRepeatMode(Animation.RESTART);
    rotateAnimation.setFillAfter(false);
  }
  
  public void setIconResource(int paramInt)
  {
    iconView.setImageResource(paramInt);
  }
  
  /**
   * rotateAnimation is created in onCreate, so call this only after onCreate has run.
   */
  public void setIcon(int paramInt, boolean paramBoolean)
  {
    iconView.setImageResource(paramInt);
    if (paramBoolean) {
      iconView.startAnimation(rotateAnimation);
    } else if (!paramBoolean) {
      iconView.clearAnimation();
    }
  }
  
  public void setTitle(SpannableString paramSpannableString)
  {
    titleText.setText(paramSpannableString);
  }
  
  /**
   * A null label hides its button but keeps its space (INVISIBLE). A null callback leaves the
   * earlier callback in place.
   */
  public void setButtons(String yesText, String noText, DialogCallback paramDialogCallback)
  {
    if (yesText != null)
    {
      yesButton.setText(yesText);
      yesButton.setVisibility(View.VISIBLE);
    }
    else
    {
      yesButton.setText("");
      yesButton.setVisibility(View.INVISIBLE);
    }
    if (noText != null)
    {
      noButton.setText(noText);
      noButton.setVisibility(View.VISIBLE);
    }
    else
    {
      noButton.setText("");
      noButton.setVisibility(View.INVISIBLE);
    }
    if (paramDialogCallback != null) {
      callback = paramDialogCallback;
    }
  }
  
  /**
   * Hiding the timer keeps its old text. That text shows again on the next visible call unless
   * replaced.
   */
  public void setTimerText(String paramString, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      timerText.setVisibility(View.VISIBLE);
      timerText.setText(paramString);
    }
    else
    {
      timerText.setVisibility(View.INVISIBLE);
    }
  }
  
  // Gamepad buttons act as DPAD center; the back key is swallowed.
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    // The replacement event keeps only the action and the DPAD_CENTER code. Repeat count, source
    // and timing are dropped.
    if (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_A) {
      return super.dispatchKeyEvent(new KeyEvent(paramKeyEvent.getAction(), KeyEvent.KEYCODE_DPAD_CENTER));
    }
    if (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BUTTON_3) {
      return super.dispatchKeyEvent(new KeyEvent(paramKeyEvent.getAction(), KeyEvent.KEYCODE_DPAD_CENTER));
    }
    // Back is consumed on both down and up, so it never reaches the activity.
    if (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.dispatchKeyEvent(paramKeyEvent);
  }
  
  protected void onCreate(Bundle paramBundle)
  {
    // The window feature must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(paramBundle);
    setContentView(R.layout.dialog_half_0);
    // MATCH_PARENT for both sides. It is applied after the content is set.
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    initAnimation();
    context = this;
    
    titleText = ((TVTextView)findViewById(R.id.textView_dialog_half_0));
    subtitleText = ((TVTextView)findViewById(R.id.textView_dialog_half_1));
    contentText = ((TVTextView)findViewById(R.id.textView_dialog_half_2));
    timerText = ((TVTextView)findViewById(R.id.textView_dialog_half_0_timetrick));
    iconView = ((TVImageView)findViewById(R.id.imageView_dialog_half));
    yesButton = ((TVButton)findViewById(R.id.btn_dialog_half_yes));
    noButton = ((TVButton)findViewById(R.id.btn_dialog_half_no));
    
    // Focus starts on the yes button, so the first gamepad confirm press lands on it.
    yesButton.setFocusable(true);
    yesButton.setFocusableInTouchMode(true);
    yesButton.requestFocus();
    yesButton.requestFocusFromTouch();
        
    yesButton.setOnClickListener(new ConfirmClickListener(this));
    noButton.setOnClickListener(new CancelClickListener(this));
  }
}
