/*
 * Keeps MotionClient connected to the local socket. Every 5 seconds, if retryCount is 0, it
 * connects, publishes the streams, runs readLoop on this thread until it returns, then clears the
 * streams and closes the socket. It first creates sensorState and sets retryCount to 0, so the
 * first pass connects at once.
 */
package com.android.motionelf;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.IOException;

class SocketConnectThread extends Thread {
	final MotionClient client;
	SocketConnectThread(MotionClient owner) {
		this.client = owner;
	}
	@Override
	public void run() {
		LocalSocketAddress address = new LocalSocketAddress("socket_remotesensor2");
		client.sensorState = new SensorState(client);
		client.retryCount = 0;
        while(true)
        {
        	if (this.client.retryCount == 0) {
                LocalSocket socket=new LocalSocket();
                try {
                    socket.connect(address);
                    FloatingWindow.instance.postStatusText("建立手柄助手驱动");
                    this.client.connectPending = false;
                    // Ten starts readLoop's short-read countdown full; the countdown or a read
                    // error brings it back to 0 for the next attempt.
                    this.client.retryCount = 10;
                    this.client.socketOut = socket.getOutputStream();                    
                    Log.i("============Acme DBG============","m_ReceOut");
                    this.client.socketIn = socket.getInputStream();
                    Log.i("============Acme DBG============","m_ReceIn");
                    // Blocks here for the whole session.
                    this.client.readLoop();
                    this.client.socketOut = null;
                    this.client.socketIn = null;
                    socket.close();
                    Log.e("============Acme DBG============","client fail:" + socket);
                    FloatingWindow.instance.postStatusText("丢失手柄助手驱动");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // Clearing the streams after a failed connect makes writeFrame skip writes
                    // until the next connect succeeds.
                    this.client.socketOut = null;
                    this.client.socketIn = null;
                    try {
                        socket.close();
                    } catch (IOException closeEx) {
                    }
                    // A failed connect posts driverStartHandler and is retried after the 5 s wait.
                    FloatingWindow.instance.driverStartHandler.sendEmptyMessage(0);
                }
            }

			try {
				Thread.sleep(5000L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
}
