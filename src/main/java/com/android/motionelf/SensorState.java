/*
 * Holds the swing-detection state that MotionClient.updateSensors reads and updates on each input
 * frame.
 */
package com.android.motionelf;

public class SensorState {
	public SensorState(MotionClient client) {
		owner = client;
	}
	final MotionClient owner;
	boolean swingArmed = false;
    int cooldownFrames = 0;
    int frameCount = 0;
    double peakMagnitude = 0.0;
    double peakAngle = 0.0;
    double currentX = 0.0;
    double currentY = 0.0;
    double currentMagnitude = 0.0;
}
