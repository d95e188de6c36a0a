/*
 * Wires the two testers and the status collector together. startSequence runs SequenceRunner on a
 * new thread, which posts step numbers to uiHandler. ControllerHandler then runs each step on the
 * looper of the thread that built this controller and reports through handler. setHandler must be
 * called before startSequence, because the dispatch methods send through handler directly.
 */
package com.tormeren.app.motiontest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellavan.DeviceProbe;

public class TestController {

	private Context context;

	RelativeLayout overlay;
	ImageView cursorView;
	DeviceProbe prober;
	MotionSensorTester sensorTester;
	TouchTester touchTester;
	StatusCollector bundleBuilder;
	/**
	 * Created with the object, so it binds to the constructing thread's looper, and that thread
	 * must have one.
	 */
	public Handler uiHandler = new ControllerHandler(this);
	public int state;
	Handler handler;
	
	public TestController(Context ctx, RelativeLayout relativeLayout, ImageView view)
	{
		context = ctx;
		prober = new DeviceProbe(context);
		overlay = relativeLayout;
		cursorView = view;
		sensorTester = new MotionSensorTester(context);
		touchTester = new TouchTester(context, overlay, cursorView);
		bundleBuilder = new StatusCollector(context);
	}
	
	final void dispatch(Message msg, int what)
	{
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	void dispatchBundle(Message msg, int what, Bundle data)
	{
		msg.what = what;
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	void dispatchText(Message msg, int what, String text)
	{
		msg.what = what;
		msg.obj = text;
		handler.sendMessage(msg);
	}
	
	public void startSequence()
	{
		new Thread(new SequenceRunner(this)).start();
	}
	
	public void sendStep(int step)
	{
		Message msg = new Message();
		msg.arg1 = step;
		uiHandler.sendMessage(msg);
	}
	
	public void setHandler(Handler handle)
	{
		handler = handle;
	}
}
