/*
 * Turns message codes into dialog states on the main thread. Each case sets MainActivity's title
 * with colour or size spans, plus its icon and buttons. Codes 10, 20 and 1 come from the launching
 * intent, and the confirm listeners send 3, 12 or 22. The worker replies with 11 to 16, 24, 25, 2
 * or 3. Loading states hide both buttons and hand the work to workerHandler, and end states show
 * only the second button. Any code without a case finishes the activity.
 */
package com.tormeren.drivermanage;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.android.motionelf.TormerenAppActivity;
import com.tormeren.app.util.AppUtils;
import com.game.motionelf.R;

class DriverStateHandler extends Handler
{
  /**
   * Each case that uses this field overwrites it before building its span, so no earlier text
   * carries over into a new state.
   */
  String pendingMessage;
  final MainActivity activity;
  
  DriverStateHandler(MainActivity paramMainActivity)
  {
    activity = paramMainActivity;
  }
  
  /**
   * setButtons keeps the previous callback when given null, so states that pass null leave the
   * last confirm listener attached.
   */
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 10: 
      SpannableString installTitle = new SpannableString(activity.getResources().getString(R.string.str_halfdialog_installdriver));
      // Span bounds are char offsets into the text. The resource string must be at least 20
      // chars, or setSpan throws.
      installTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Span ends are exclusive, so 12 to 20 colours chars 12 through 19. Char 11, between the two
      // spans, keeps the default colour.
      installTitle.setSpan(new ForegroundColorSpan(-9048015), 12, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(installTitle);
      // Confirming sends worker code 3, which picks the next state from the device and sensor
      // checks.
      activity.setButtons("安装", "取消", new InstallConfirmListener(this));
      
      break;
    case 11: 
      // Reached when worker code 3 finds a hasNonTormerenSensor match. Confirming jumps straight
      // to state 12.
      SpannableString sensorWarningTitle = new SpannableString("请勿在手机或平板上安装该驱动,可能会导致机器自身的\n重力感应失效");
      sensorWarningTitle.setSpan(new ForegroundColorSpan(-905170), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      sensorWarningTitle.setSpan(new ForegroundColorSpan(-905170), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(sensorWarningTitle);
      activity.setIconResource(R.drawable.icon_installerror);
      activity.setButtons("继续安装", "取消安装", new SensorWarningConfirmListener(this));
      break;
    case 12: 
      // The leading newline sits at index 0, so the span from 3 to 13 starts at the third visible
      // char.
      SpannableString installingTitle = new SpannableString("\n正在安装云翼手柄助手驱动");
      installingTitle.setSpan(new ForegroundColorSpan(-8921278), 3, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(installingTitle);
      // Passing true starts the endless rotation on the loading icon. Later states pass false,
      // which clears it.
      activity.setIcon(R.drawable.loading_2, true);
      activity.setButtons(null, null, null);
      // Worker code 1 runs installDriver off the UI thread. Its result comes back as 13, 14, 15
      // or 16.
      activity.workerHandler.sendEmptyMessage(1);
      
      break;
    case 13: 
      // Result 0 from installDriver lands here, and a device check picks which failure text to
      // show.
      if (AppUtils.isMiBox())
      {
        SpannableString miBoxFailTitle = new SpannableString("安装失败，请确保系统空间剩余大于300M，并且通用设置\n中的应用模式安装到SD卡为关闭。");
        miBoxFailTitle.setSpan(new ForegroundColorSpan(-905170), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        miBoxFailTitle.setSpan(new ForegroundColorSpan(-905170), 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        miBoxFailTitle.setSpan(new ForegroundColorSpan(-905170), 34, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        activity.setTitle(miBoxFailTitle);
        activity.setButtons(null, "返回", null);
        activity.setIcon(R.drawable.icon_installerror, false);
      }
      else
      {
        String failText = "手柄助手驱动安装失败，可尝试ROOT后重新尝试安装";
        // The combined text is 45 chars long, so the 0.72 size span from 28 to 45 runs to its end.
        // It shrinks the appended second line except its first two chars.
        failText = new StringBuilder(String.valueOf(failText)).append("\n").append("- 加入云翼QQ群，123456789").toString();
        
        SpannableString failTitle = new SpannableString(failText);
        failTitle.setSpan(new ForegroundColorSpan(-2019276), 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        failTitle.setSpan(new ForegroundColorSpan(-2019276), 11, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        failTitle.setSpan(new RelativeSizeSpan(0.72F), 28, 45, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        activity.setTitle(failTitle);
        activity.setButtons(null, "返回", null);
        activity.setIcon(R.drawable.icon_installerror, false);
      }
      break;
    case 16: 
      this.pendingMessage = "安装手柄助手驱动失败,暂未天猫魔盒";
      this.pendingMessage = (this.pendingMessage + "\n登入云翼官网了解最新动态 www.pad.example");
      
      SpannableString magicBoxTitle = new SpannableString(this.pendingMessage);
      magicBoxTitle.setSpan(new ForegroundColorSpan(-9048015), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      magicBoxTitle.setSpan(new ForegroundColorSpan(-9048015), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      // Both tail spans run from offset 20 to the current length, so they stay attached to the end
      // whatever its length.
      magicBoxTitle.setSpan(new RelativeSizeSpan(0.7F), 20, this.pendingMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      magicBoxTitle.setSpan(new ForegroundColorSpan(-113082), 20, this.pendingMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(magicBoxTitle);
      activity.setIcon(R.drawable.icon_installerror, false);
      activity.setButtons(null, "返回", null);
      
      break;
    // Result 2 from installDriver. This is the only state that leads to a reboot.
    case 14: 
      this.pendingMessage = "安装手柄助手驱动成功,等待机器重启";
      SpannableString rebootTitle = new SpannableString(this.pendingMessage);
      rebootTitle.setSpan(new ForegroundColorSpan(-9048015), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(rebootTitle);
      activity.setIcon(R.drawable.timetrick, false);
      activity.setButtons(null, "返回", null);
      // Worker code 5 resets the countdown to 9 and schedules the reboot three seconds later.
      activity.workerHandler.sendEmptyMessage(5);
      
      break;
    // Any installDriver result other than 0, 2 or 3 ends here.
    case 15: 
      this.pendingMessage = "安装手柄助手驱动成功,按返回键继续";
      SpannableString installOkTitle = new SpannableString(this.pendingMessage);
      installOkTitle.setSpan(new ForegroundColorSpan(-9048015), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(installOkTitle);
      activity.setIcon(R.drawable.icon_installok, false);
      activity.setButtons(null, "返回", null);
      
      break;
    case 20: 
      // Offsets 3 to 13 require the resource string to be at least 13 chars long, or setSpan
      // throws.
      SpannableString uninstallTitle = new SpannableString(activity.getResources().getString(R.string.str_halfdialog_uninstalldriver));
      uninstallTitle.setSpan(new ForegroundColorSpan(-905170), 3, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(uninstallTitle);
      // Unlike the install prompt, confirming posts 22 back to this handler rather than to the
      // worker.
      activity.setButtons("卸载", "取消", new UninstallConfirmListener(this));
      
      break;
    case 22: 
      this.pendingMessage = "\n正在卸载云翼手柄助手驱动";
      
      SpannableString uninstallingTitle = new SpannableString(this.pendingMessage);
      uninstallingTitle.setSpan(new ForegroundColorSpan(-2019276), 3, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(uninstallingTitle);
      activity.setIcon(R.drawable.loading_2, true);
      activity.setButtons(null, null, null);
      // Worker code 2 runs uninstallDriver, which answers with state 24 or 25.
      activity.workerHandler.sendEmptyMessage(2);
      
      break;
    // Result 2 from uninstallDriver. Any other result shows state 25.
    case 24: 
      this.pendingMessage = "手柄助手驱动卸载成功,需要手动重启机器生效";
      
      SpannableString uninstallRebootTitle = new SpannableString(this.pendingMessage);
      uninstallRebootTitle.setSpan(new ForegroundColorSpan(-9048015), 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      uninstallRebootTitle.setSpan(new ForegroundColorSpan(-9048015), 13, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(uninstallRebootTitle);
      activity.setIcon(R.drawable.half_dialog_right_imoko, false);
      activity.setButtons(null, "返回", null);
      
      break;
    case 25: 
      this.pendingMessage = "卸载手柄助手驱动成功,按返回键继续";
      
      SpannableString uninstallOkTitle = new SpannableString(this.pendingMessage);
      uninstallOkTitle.setSpan(new ForegroundColorSpan(-9048015), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(uninstallOkTitle);
      activity.setIcon(R.drawable.half_dialog_right_imoko, false);
      activity.setButtons(null, "返回", null);
      
      break;
    
    case 1: 
      // Intent type oldservice starts here. Worker code 4 removes the old package and answers with
      // 2 or 3.
      this.pendingMessage = "\n云翼游戏厅最新版已内置手柄助手，正在清除旧版手柄助手";
      
      SpannableString oldServiceTitle = new SpannableString(this.pendingMessage);
      oldServiceTitle.setSpan(new ForegroundColorSpan(-9048015), 10, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      oldServiceTitle.setSpan(new ForegroundColorSpan(-9048015), 19, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(oldServiceTitle);
      activity.setIcon(R.drawable.loading_2, true);
      activity.setButtons(null, null, null);
      activity.workerHandler.sendEmptyMessage(4);
      
      break;
    case 2: 
      this.pendingMessage = "清除旧版助手失败，可以重启机器后重新尝试，\n现在将继续使用旧版助手";
      SpannableString oldRemoveFailTitle = new SpannableString(this.pendingMessage);
      oldRemoveFailTitle.setSpan(new ForegroundColorSpan(-2019276), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      oldRemoveFailTitle.setSpan(new ForegroundColorSpan(-2019276), 11, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(oldRemoveFailTitle);
      activity.setIcon(R.drawable.icon_installerror, false);
      activity.setButtons(null, "返回", null);
      try
      {
        // On failure, the old package's service is started again by explicit component, with the
        // same ComponentName passed under two extras.
        Intent serviceIntent = new Intent();
        ComponentName serviceComponent = new ComponentName("com.android.motionelf", "com.android.motionelf.FloatingWindow");
        serviceIntent.putExtra("notifylocsms", serviceComponent);
        serviceIntent.putExtra("locsms", serviceComponent);
        serviceIntent.setComponent(serviceComponent);
        activity.startService(serviceIntent);
      }
      catch (Exception e)
      {
        // A failure to start is only printed, and the dialog stays on this state.
        e.printStackTrace();
      }
      
      break;
    case 3: 
      this.pendingMessage = "清除旧版助手成功，即将启动新版助手，如果有问\n题请尝试重新启动盒子";
      SpannableString oldRemoveOkTitle = new SpannableString(this.pendingMessage);
      oldRemoveOkTitle.setSpan(new ForegroundColorSpan(-9048015), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      activity.setTitle(oldRemoveOkTitle);
      activity.setIcon(R.drawable.icon_installok, false);
      activity.setButtons(null, "返回", null);
      try
      {
        // activity.context is set in MainActivity.onCreate, before any state message is handled.
        activity.startActivity(new Intent(activity.context, TormerenAppActivity.class));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      
      break;
    default: 
      // This branch runs for every code without a case, so a new state needs its own case or the
      // dialog closes.
      activity.finish();
    }
  }
}
