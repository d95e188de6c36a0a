package com.android.motionelf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide shared state and helpers. Every field is static and mutable unless final, so all
 * callers see and change the same values.
 */
public class MotionHelper {
   public static boolean mainEnabled = false, cap_m3 = false, floatingShown = true;
   public static boolean x9port = false, landMode = false, touchMode = false, vertMirror = false;
   public static String gamePackageName = "com.game.motionelf";
   public static float[] cap_suo={290f,305f,340f,45f};
   public static float[] cap_m3_m={290f,305f,340f,45f};
   public static float[] subsp_rect={585f,240f,155f,140f};
   public static int slotCount = 8;
   public static int EventBuffBlock = 32;
   public static int EventBuffSize = 128;
   public static int touchTestBuff = 20;
   /**
    * An entry of −1 marks a position with no mapping. Callers must check for it before using the
    * value as an index.
    */
   public static final int[] x9LabelIds = {4, 7, 6, 5, 13, 12, 15, 10, 11, 16, 1, 8, -1, 9, -1, -1, 3, 14};
   public static final int[] m3LabelIds = {-1, 4, 2, 7, -1, 3, -1, -1, 9, 6, 5, 1, -1, 8, -1, -1, -1, -1, -1};

    /**
     * Row i is 0..3 rotated left by i, so each row starts with i.
     */
    public static final int[][] rotationTable4 = {{0,1,2,3},{1,2,3,0},{2,3,0,1},{3,0,1,2}};
    /**
     * Rows alternate between identity order and order with the first two entries swapped.
     */
    public static final int[][] rotationTable3 = {{0,1,2},{1,0,2},{0,1,2},{1,0,2}};
    public static final int[][] buttonPoints = {{25,482},{322,482},{582,482},{890,63},{825,220},{873,253},{867,482}};
   /**
    * getFloatingImage addresses this array by fixed indices 0..6. Reordering it changes which
    * picture each type shows.
    */
   public static final String[] floatingPics = {"floating/m1_1.png","floating/m1_2.png",
           "floating/m2.png","floating/m3.png","floating/m3_2.png","floating/m5.png",
           "floating/m6.png"
   };
   public static int screenWidth =1280,screenHeight =720,viewHeight=720,scaleMode=1;
   public static float baseDensity = 160.0f, imageScale=1.0f, uiScale=1.0f;   //imageScale为图片缩放比例
   /*按键图片生成表*/
    public static final String[] m3KeyImages={
            "KeyPic/m3_ml.png","KeyPic/m3_enter.png","KeyPic/m3_up.png","KeyPic/m3_right.png","KeyPic/na.png",
            "KeyPic/m3_left.png","KeyPic/na.png","KeyPic/na.png",
            "KeyPic/m3_menu.png","KeyPic/m3_search.png",
            "KeyPic/m3_volp.png","KeyPic/m3_volm.png","KeyPic/na.png",
            "KeyPic/m3_down.png","KeyPic/m3_stick0.png"
    };
    /**
     * Offsets parallel m3KeyImages: all three arrays have 15 entries and must stay the same length.
     */
    public static final int[] m3ImageOffsetX={-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38};
    public static final int[] m3ImageOffsetY={-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36};
    public static final String[] x9KeyImages={
            "KeyPic/x9_up.png","KeyPic/x9_right.png","KeyPic/x9_down.png",
            "KeyPic/x9_left.png","KeyPic/x9_a.png","KeyPic/x9_b.png",
            "KeyPic/x9_select.png","KeyPic/x9_x.png","KeyPic/x9_y.png",
            "KeyPic/x9_start.png","KeyPic/x9_lb.png","KeyPic/x9_rb.png",
            "KeyPic/x9_lt.png","KeyPic/x9_rt.png",
            "KeyPic/x9_thl.png","KeyPic/x9_thr.png",
            "KeyPic/x9_js0.png","KeyPic/x9_js1.png","KeyPic/x9_ks.png",
            "KeyPic/x9_stick0.png"
    };
    /**
     * Offsets parallel x9KeyImages, with 20 entries each. Adding an image needs an x and y entry too.
     */
    public static final int[] x9ImageOffsetX={-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38,-38};
    public static final int[] x9ImageOffsetY={-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36,-36};
    public static boolean mIsRunning = false, isAutoMode = false, isManualMode = false;
    public static int onDownKey = -1;
    public static boolean paused = false;
   /**
    * Entry k holds the cosine of 180° − k·11.25°, for k from 0 to 31, so it pairs with SIN_TABLE.
    * For example, index 4 is 135°, giving cos −0.7071 and sin 0.7071. Index 16 is 0°, giving cos 1
    * and sin 0.
    */
   public final static double[] COS_TABLE = {-1.0,-0.98078528040323,-0.923879532511287,-0.831469612302545,
           -0.707106781186548,-0.555570233019602,-0.38268343236509,-0.195090322016128,0.0,
           0.195090322016128,0.38268343236509,0.555570233019602,0.707106781186548,
           0.831469612302545,0.923879532511287,0.98078528040323,1.0,
           0.98078528040323,0.923879532511287,0.831469612302546,0.707106781186548,
           0.555570233019602,0.38268343236509,0.195090322016129,0.0,-0.195090322016128,
           -0.38268343236509,-0.555570233019602,-0.707106781186547,-0.831469612302545,
           -0.923879532511287,-0.98078528040323};
   /**
    * Sine for the same angles as COS_TABLE. Index 8 is 90°, giving sin 1 and cos 0. Any index must
    * stay within 0..31.
    */
   public final static double[] SIN_TABLE = {0.0,0.195090322016128,0.38268343236509,0.555570233019602,
           0.707106781186548,0.831469612302545,0.923879532511287,0.98078528040323,1.0,
           0.98078528040323,0.923879532511287,0.831469612302545,0.707106781186548,
           0.555570233019602,0.38268343236509,0.195090322016129,0.0,-0.195090322016128,
           -0.38268343236509,-0.555570233019602,-0.707106781186548,
           -0.831469612302545,-0.923879532511287,-0.98078528040323,
           -1.0,-0.98078528040323,-0.923879532511287,-0.831469612302546,
           -0.707106781186548,-0.555570233019602,-0.38268343236509,
           -0.195090322016129};
   /**
    * Parallel to KEY_VALUES, with 16 entries each. Keep both in the same order.
    */
   public static final int[] KEY_RADIUS = {31,16,20,18,24,16,22,20,28,30,20,16,26,28,24,16};

    public static final String[] KEY_VALUES ={"x","H","E","上","右","x","左","x","x","M","S","V+","V-","x","下","x"};

   /**
    * 按类型和状态选取悬浮窗图片
    * @param type 悬浮窗图片类型
    * @param selected 选择同类型中的另一张图片
    * @return 图片路径，未知类型返回空串
    */
   public static String getFloatingImage(int type, boolean selected) {
        String pic;
        // Type 0 shows picture 1 when unselected and picture 2 when selected. Type 2 is the other
        // way round: unselected shows m3_2 and selected shows m3. Types 3 and 4 always show the
        // placeholder image.
        switch (type) {
            case 0:
                pic = !selected ? floatingPics[0] : floatingPics[1];
                break;
            case 1:
                pic = floatingPics[2];
                break;
            case 2:
                pic = !selected ? floatingPics[4] : floatingPics[3];
                break;
            case 3:
                pic = "KeyPic/na.png";
                break;
            case 4:
                pic = "KeyPic/na.png";
                break;
            case 5:
                pic = floatingPics[5];
                break;
            case 6:
                pic = floatingPics[6];
                break;
            default:
                pic = "";
                break;
        }
        return pic;
    }

   /**
    * 获取前台任务的包名
    * @param context context
    * @return 包名，无任务时返回空串
    */
   public static String getForegroundPackage(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested. Since Android 5.0 this call may return just the caller's
        // own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        return tasks.size() > 0 ? tasks.get(0).topActivity.getPackageName() : "";
    }

   public static void insertM3() {
        // A message is posted only when the state changes. Repeated calls just set the flag again.
        // FloatingWindow.instance is used without a null check.
        if (!InputState.m3Inserted) {
            FloatingWindow.instance.postStatusText("插入体感精灵M3");
        }
        InputState.m3Inserted = true;
    }

   /**
    * 设置图片
    * @param res res
    * @param draweeView draweeView
    * @param name name
    */
   static public void setImageFromAssets(Resources res, ImageView draweeView, String name) {
        try {
            //建立输入流对象
            InputStream is = res.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            int w=bitmap.getWidth(),h=bitmap.getHeight();
            Matrix scale = new Matrix();
            // Scales by imageScale. A 76×72 asset at 1.5 becomes 114×108. Filtering smooths the
            // resized pixels.
            scale.postScale(imageScale,imageScale);      //按比例缩放图片
            bitmap = Bitmap.createBitmap(bitmap,0,0,w,h, scale,true);
            draweeView.setImageBitmap(bitmap);
            is.close();
        } catch (IOException e) {
            Log.e("set image src error!", e.toString());
        }
    }

   /**
    * 设置图片
    * @param draweeView draweeView
    * @param name name
    */
   static public void setImageFromSdcard(ImageView draweeView, String name) {
        try {
            // The name is a file system path. If the file is missing or fails to decode, the view
            // keeps its current image.
            File file = new File(name);
            if(file.exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (null != bitmap) {
                    int w=bitmap.getWidth(),h=bitmap.getHeight();
                    Matrix scale = new Matrix();
                    scale.postScale(imageScale,imageScale);      //按比例缩放图片
                    bitmap = Bitmap.createBitmap(bitmap,0,0,w,h, scale,true);
                    draweeView.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            Log.e("set image from sdcard error!", e.toString());
        }
    }

   /**
    * 获取桌面launcher包名表
    * @param context context
    * @return 桌面launcher包名表
    */
   public static List getHomeLauncherPackages(Context context) {
        // Returns one entry per matching home activity. A package with several such activities
        // appears more than once. The list is empty if nothing matches.
        List<String> names = new ArrayList<>();
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            names.add(resolveInfo.activityInfo.packageName);
        }
        return names;
    }

   public static void removeM3(){
        if (InputState.m3Inserted) {
            FloatingWindow.instance.postStatusText("拔出体感精灵M3");
        }
        InputState.m3Inserted = false;
    }
   public static void insertX9(){
        if (!InputState.x9Inserted) {
            FloatingWindow.instance.postStatusText("插入体感精灵X9");
        }
        InputState.x9Inserted = true;
    }

   public static void removeX9(){
        if (InputState.x9Inserted) {
            FloatingWindow.instance.postStatusText("拔出体感精灵X9");
        }
        InputState.x9Inserted = false;
    }

   public static void insertGamepad(){
        if (!InputState.gamepadInserted) {
            FloatingWindow.instance.postStatusText("插入游戏手柄");
        }
        InputState.gamepadInserted = true;
    }

   public static void removeGamepad(){
        if (InputState.gamepadInserted) {
            FloatingWindow.instance.postStatusText("拔出游戏手柄");
        }
        InputState.gamepadInserted = false;
    }

   public static void insertPhoneHandle(){
        if (!InputState.phoneHandleInserted) {
            FloatingWindow.instance.postStatusText("插入手机手柄");
        }
        InputState.phoneHandleInserted = true;
    }

   public static void removePhoneHandle(){
        if (InputState.phoneHandleInserted) {
            FloatingWindow.instance.postStatusText("拔出手机手柄");
        }
        InputState.phoneHandleInserted = false;
    }

   static public boolean isM3Mode(){
        return InputState.controllerType == Mode.M3;
    }
   static public boolean isX9Mode(){
        return InputState.controllerType == Mode.X9;
    }
   static public boolean isGamepadMode(){
        return InputState.controllerType == Mode.GAMEPAD;
    }
   /**
    * True for any controller type other than OFF, not only the three named types.
    */
   static public boolean isControllerConnected(){
        return InputState.controllerType != Mode.OFF;
    }
   static public int getControllerType(){
        return InputState.controllerType;
    }
}
