package com.tormeren.common.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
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
    // Full turn around the view's own center (type 1 is RELATIVE_TO_SELF) every 1.5 s. It repeats
    // forever (-1) and restarts each cycle (1) at a linear rate, with no easing.
    rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
    rotateAnimation.setDuration(1500L);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    rotateAnimation.setRepeatCount(-1);
    rotateAnimation.setRepeatMode(1);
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
   * A null label hides its button but keeps its space (4 is INVISIBLE). A null callback leaves the
   * earlier callback in place.
   */
  public void setButtons(String paramString1, String paramString2, DialogCallback paramDialogCallback)
  {
    if (paramString1 != null)
    {
      yesButton.setText(paramString1);
      yesButton.setVisibility(0);
    }
    else
    {
      yesButton.setText("");
      yesButton.setVisibility(4);
    }
    if (paramString2 != null)
    {
      noButton.setText(paramString2);
      noButton.setVisibility(0);
    }
    else
    {
      noButton.setText("");
      noButton.setVisibility(4);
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
    // The replacement event keeps only the action and code 23 (DPAD_CENTER). Repeat count, source
    // and timing are dropped.
    if (paramKeyEvent.getKeyCode() == 96) {
      return super.dispatchKeyEvent(new KeyEvent(paramKeyEvent.getAction(), 23));
    }
    if (paramKeyEvent.getKeyCode() == 190) {
      return super.dispatchKeyEvent(new KeyEvent(paramKeyEvent.getAction(), 23));
    }
    // Back (4) is consumed on both down and up, so it never reaches the activity.
    if (paramKeyEvent.getKeyCode() == 4) {
      return true;
    }
    return super.dispatchKeyEvent(paramKeyEvent);
  }
  
  protected void onCreate(Bundle paramBundle)
  {
    // The window feature (1 is FEATURE_NO_TITLE) must be requested before setContentView. 1024 is
    // FLAG_FULLSCREEN.
    requestWindowFeature(1);
    getWindow().setFlags(1024, 1024);
    super.onCreate(paramBundle);
    setContentView(R.layout.dialog_half_0);
    // -1 is MATCH_PARENT for both sides. It is applied after the content is set.
    getWindow().setLayout(-1, -1);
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
