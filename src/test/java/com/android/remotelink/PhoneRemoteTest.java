/*
 * Tests the phone remote protocol on UDP port 9600 against a service started by MotionServiceRig.
 * setUp first stops receive threads and heartbeat timers left by services from earlier tests. It
 * then swaps UdpTransport.sendSocket for a socket whose send only records the payload in toPhone,
 * and tearDown restores the real socket. Each phone packet is 16 bytes whose first byte is its
 * type character. The tests check the query reply, connecting and disconnecting through
 * InputState.phoneHandleInserted and UdpTransport.connected, the forwarding of data as its first
 * eight bytes, and timeout through UdpTransport.timeoutCounter.
 */
package com.android.remotelink;

import static com.android.motionelf.MotionServiceRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.android.motionelf.FloatingWindow;
import com.android.motionelf.InputState;
import com.android.motionelf.MotionServiceRig;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.DriverPeer;

/**
 * A phone on UDP port 9600. The phone's own port 9600 is the service's on one machine, so
 * what the service sends the phone is taken at its send socket.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRemoteTest {
	/**
	 * Filled on the service's sending thread and drained here with timed polls, which is why it
	 * needs a thread-safe blocking queue.
	 */
	private final BlockingQueue<byte[]> toPhone = new LinkedBlockingQueue<byte[]>();
	private DatagramSocket sendSocket;
	private DatagramSocket phone;
	private DriverPeer driver;

	@Before
	public void setUp() throws Exception {
		// The flag is static, so it is cleared so that each test starts disconnected whatever an
		// earlier test left behind.
		UdpTransport.connected = false;
		driver = new MotionServiceRig().driver;
		endEarlierHosts();
		sendSocket = UdpTransport.sendSocket;
		// A null SocketAddress makes the socket unbound, so the replacement holds no port. Only
		// its overridden send is ever used.
		UdpTransport.sendSocket = new DatagramSocket((java.net.SocketAddress) null) {
			@Override
			public void send(DatagramPacket p) {
				// The bytes are copied, so what is recorded does not change if the sender later
				// reuses its buffer.
				toPhone.add(Arrays.copyOfRange(p.getData(), p.getOffset(), p.getLength()));
			}
		};
		// Port 0 takes any free port on loopback. The service answers through sendSocket, not back
		// to this socket.
		phone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
	}

	@After
	public void tearDown() {
		UdpTransport.sendSocket = sendSocket;
		phone.close();
	}

	@Test
	public void phoneQueriesConnectsSendsDataAndDisconnects() throws Exception {
		send('Q');
		byte[] info = toPhone.poll(5, TimeUnit.SECONDS);
		assertEquals(1, info[0]);
		// A query reply is type byte 1 followed by Build.MODEL as text.
		assertEquals(Build.MODEL, new String(info, 1, info.length - 1));

		send('R'); // connect
		waitFor(() -> InputState.phoneHandleInserted);
		assertTrue(ShadowToast.showedToast("插入手机手柄"));

		byte[] data = { 'S', 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		// Cleared just before sending, so the next written frame must come from this packet.
		driver.clearWritten();
		send(data);
		// The driver receives only the first eight bytes: 'S' and 1 to 7. A reply with first byte
		// 2 then acknowledges the packet.
		assertArrayEquals(Arrays.copyOf(data, 8), driver.nextWritten(5000));
		assertEquals(2, toPhone.poll(5, TimeUnit.SECONDS)[0]); // acknowledged

		send('T'); // disconnect
		waitFor(() -> !InputState.phoneHandleInserted);
		assertTrue(ShadowToast.showedToast("拔出手机手柄"));
		assertFalse(UdpTransport.connected);
	}

	@Test
	public void firstDataConnectsUnknownPacketsAreIgnoredSilenceTimesOut() throws Exception {
		byte[] data = { 'U', 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0 };
		driver.clearWritten();
		send('U'); // data before a connect only connects
		waitFor(() -> InputState.phoneHandleInserted);
		send('Z'); // unknown
		send(data);
		// The first frame written is the data packet's, which shows that neither the connecting
		// 'U' nor the unknown 'Z' reached the driver.
		assertArrayEquals(Arrays.copyOf(data, 8), driver.nextWritten(5000));
		// A short wait that returns nothing confirms no further frame followed.
		assertNull(driver.nextWritten(200));

		// Starting from 3, a heartbeat must raise the counter to at least 4. Forcing it back to 0
		// then stands for silence, and the service is expected to drop the connection.
		UdpTransport.timeoutCounter = 3;
		send('R'); // heartbeat
		waitFor(() -> UdpTransport.timeoutCounter >= 4);
		UdpTransport.timeoutCounter = 0; // the phone goes silent
		waitFor(() -> !InputState.phoneHandleInserted);
		assertFalse(UdpTransport.connected);
	}

	private void send(char type) throws Exception {
		// Pads the type character with fifteen zero bytes, giving the 16-byte packet the phone
		// sends.
		send(new byte[] { (byte) type, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
	}

	private void send(byte[] packet) throws Exception {
		phone.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), 9600));
	}

	/**
	 * Services started earlier in this JVM left their receive threads on the one UDP socket, and
	 * their heartbeat timers: stop them (each thread takes one more packet).
	 */
	private static void endEarlierHosts() throws Exception {
		Field running = ReceiveThread.class.getDeclaredField("running");
		running.setAccessible(true);
		List<Thread> earlier = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads owned by another host are stopped. The one belonging to the current
			// FloatingWindow.remoteHost keeps running.
			if (t instanceof ReceiveThread && ((ReceiveThread) t).owner != FloatingWindow.remoteHost) {
				running.setBoolean(t, false);
				if (((ReceiveThread) t).owner.heartbeatTimer != null)
					((ReceiveThread) t).owner.heartbeatTimer.cancel();
				earlier.add(t);
			}
		}
		// A stopped thread is blocked in receive and only sees running set to false after taking
		// one packet. So one-byte packets are sent every 10 ms, at most 100 times (about a
		// second), until no earlier thread is alive.
		try (DatagramSocket s = new DatagramSocket()) {
			for (int i = 0; i < 100 && earlier.stream().anyMatch(Thread::isAlive); i++) {
				s.send(new DatagramPacket(new byte[1], 1, InetAddress.getLoopbackAddress(), 9600));
				Thread.sleep(10);
			}
		}
	}
}
