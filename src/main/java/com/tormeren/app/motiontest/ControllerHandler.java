/*
 * Runs the test step given in arg1, records it in the controller's state, and reports through the
 * controller's outer handler. Step 1 starts the motion test and step 2 starts the touch test. Step
 * 0 sends the collected status as what 12. Step 3 stops both tests and sends what 10 for motion,
 * 11 for touch and 13 for the status text.
 */
package com.tormeren.app.motiontest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ellavan.DeviceProbe;

class ControllerHandler extends Handler {
	final TestController owner;

	ControllerHandler(TestController controller)
	{
		owner = controller;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Separate messages are needed because one Message cannot be queued twice.
		Message m1 =  new Message();
		Message m2 = new Message();
		Message m3 = new Message();
		if(msg.arg1 == 1)
		{
			owner.state = 1;
			owner.sensorTester.startTest();
		}			
		else if(msg.arg1 == 2)
		{
			owner.state = 2;
			owner.touchTester.startTest();
		}
		else if(msg.arg1 == 0)
		{
			owner.state = 0;
			Bundle bundle = owner.bundleBuilder.collectStatus();	
			owner.dispatchBundle(m1, 12, bundle);
		}
		else if(msg.arg1 == 3)
		{
			owner.state = 3;
			if(owner.sensorTester.stopTest())
			{
				DeviceProbe.motionPassed = true;
				owner.dispatchText(m1, 10, "MOTION_SUCESS");
			}
			else
			{
				DeviceProbe.motionPassed = false;
				owner.dispatchText(m1, 10, "MOTION_ERROR");
			}

			if(owner.touchTester.checkPassed())
			{
				DeviceProbe.touchPassed = true;
				owner.dispatchText(m2, 11, "TOUCH_SUCESS");
			}
			else
			{
				DeviceProbe.touchPassed = false;
				owner.dispatchText(m2, 11, "TOUCH_ERROR");
			}
			// owner.prober is the controller's own instance, not the collector's, so its rooted
			// and sensorName are that instance's own. Only the static driverVersion is shared.
			if(owner.prober.getStatusText(DeviceProbe.touchPassed, DeviceProbe.motionPassed) != null)
			{
				owner.dispatchText(m3, 13, owner.prober.getStatusText(DeviceProbe.touchPassed, DeviceProbe.motionPassed));
			}
			
		}
	}
}
