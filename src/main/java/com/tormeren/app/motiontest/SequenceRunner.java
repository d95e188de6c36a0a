/*
 * Drives one test run on a background thread. It sends steps 1, 2, 0 and 3, each both as what to
 * the outer handler and as arg1 to the step handler. Three-second pauses between steps give the
 * motion test about nine seconds and the touch test about six before step 3 evaluates them.
 */
package com.tormeren.app.motiontest;

import android.os.Message;

class SequenceRunner implements Runnable {
	final TestController owner;

	SequenceRunner(TestController controller)
	{
		owner = controller;
	}

	@Override
	public void run() {
		Message m1 =  new Message();
		Message m2 = new Message();
		Message m3 = new Message();
		Message m4 = new Message();
		
		owner.dispatch(m1, 1);
		owner.sendStep(1);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) { 
			e.printStackTrace();
		}

		owner.dispatch(m2, 2);
		owner.sendStep(2);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) { 
			e.printStackTrace();
		}

		owner.dispatch(m3, 0);
		owner.sendStep(0);					
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) { 
			e.printStackTrace();
		}

		owner.dispatch(m4, 3);
		owner.sendStep(3);
	}
}
