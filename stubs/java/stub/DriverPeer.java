package stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the motion driver (the device service com.android.motionelfdriver that listens on
 * the local socket "socket_remotesensor2" and speaks to MotionClient).
 *
 * A DriverPeer registers itself under its socket name; a LocalSocket that connects to that name
 * gets one connection (accept) whose streams carry whole frames: each send(...) here is returned
 * by exactly one read on the client side, and each write of the client is kept as one frame here.
 * Frames sent to the client are FRAME_SIZE bytes; frames written by the client are kept as
 * written (MotionHelper.slotCount bytes).
 *
 * Frames the driver sends (byte 0: low nibble = type, high nibble = subtype):
 *   type 4 devices:   byte 3 bits 0/1/2 = M3 / X9 / gamepad present, byte 4 = controller type
 *   type 3 version:   byte 1 = driver version (80..127 means new engine)
 *   type 6 button:    byte 1 = pad button index
 *   type 5 mouse:     byte 1 = group (1 mouse mode, 3 pointer, 4 icon), byte 2 = state
 *   0x12 control:     byte 8 = 16 (menu / icon tap), 17 (show or hide icon), 18 (screenshot)
 *   type 1 report:    bytes 1-2 button bits (little-endian), byte 3 device bits, bytes 4..9 raw
 *                     accelerometer and gravity, bytes 10..12 the swing position (two 12-bit
 *                     signed values)
 */
public class DriverPeer {
	public static final String SOCKET_NAME = "socket_remotesensor2";
	public static final int FRAME_SIZE = 16;

	private static final Map<String, DriverPeer> peers = new HashMap<String, DriverPeer>();
	private static final byte[] END = new byte[0];

	private final String name;
	private Connection client;
	private final List<byte[]> history = new ArrayList<byte[]>();
	private final BlockingQueue<byte[]> unread = new LinkedBlockingQueue<byte[]>();
	private int connections = 0;

	public DriverPeer() {
		this(SOCKET_NAME);
	}

	public DriverPeer(String name) {
		this.name = name;
		synchronized (peers) {
			peers.put(name, this);
		}
	}

	/** The driver listening on this socket name, or null (the connect is refused). */
	public static DriverPeer find(String name) {
		synchronized (peers) {
			return peers.get(name);
		}
	}

	/** The driver goes away: its name is freed and the connected client sees end of stream. */
	public void stop() {
		synchronized (peers) {
			if (peers.get(name) == this) {
				peers.remove(name);
			}
		}
		dropClient();
	}

	/** Called by the socket stand-in when a client connects: a fresh pair of frame streams. */
	public synchronized Connection accept() {
		client = new Connection();
		connections++;
		notifyAll();
		return client;
	}

	/** Waits until a client is connected; false on timeout. */
	public synchronized boolean awaitClient(long timeoutMs) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!isClientConnected()) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}

	public synchronized boolean isClientConnected() {
		return client != null && !client.closed;
	}

	/** How many times a client has connected. */
	public synchronized int connectionCount() {
		return connections;
	}

	/** Ends the current connection from the driver side: the client's reads return -1. */
	public synchronized void dropClient() {
		if (client != null) {
			client.toClient.add(END);
			client.closed = true;
			client = null;
		}
	}

	/** Sends one raw frame to the connected client. */
	public void send(byte[] frame) throws IOException {
		Connection c;
		synchronized (this) {
			c = client;
		}
		if (c == null || c.closed) {
			throw new IOException("no client connected to " + name);
		}
		c.toClient.add(frame.clone());
	}

	private static byte[] frame(int header) {
		byte[] f = new byte[FRAME_SIZE];
		f[0] = (byte) header;
		return f;
	}

	/** Type 4: devices present (bit 0 M3, bit 1 X9, bit 2 gamepad) and the controller type. */
	public void sendDevices(int deviceBits, int controllerType) throws IOException {
		byte[] f = frame(4);
		f[3] = (byte) deviceBits;
		f[4] = (byte) controllerType;
		send(f);
	}

	/** Type 3: the driver version (mode change answer). */
	public void sendModeChange(int driverVersion) throws IOException {
		byte[] f = frame(3);
		f[1] = (byte) driverVersion;
		send(f);
	}

	/** Type 6: a pad button. */
	public void sendButton(int button) throws IOException {
		byte[] f = frame(6);
		f[1] = (byte) button;
		send(f);
	}

	/** Type 5: mouse mode and pointer events (group 1: 1 on, 0 off, 3/2 texts; group 3: 1 centre, 0 click; group 4: icon). */
	public void sendMouseMode(int group, int state) throws IOException {
		byte[] f = frame(5);
		f[1] = (byte) group;
		f[2] = (byte) state;
		send(f);
	}

	/** Header 0x12 with byte 8 = code: 16 menu, 17 icon shown/hidden, 18 screenshot. */
	public void sendControl(int code) throws IOException {
		byte[] f = frame(0x12);
		f[8] = (byte) code;
		send(f);
	}

	public void sendScreenshotRequest() throws IOException {
		sendControl(18);
	}

	/**
	 * Type 1, subtype 0: an input report. buttons are the 16 button bits, deviceBits as in
	 * sendDevices, raw4..raw9 the raw sensor bytes 4..9 (the client reads accelX = -raw4,
	 * accelY = raw5, accelZ = -raw6, gravityY = -raw7, gravityZ = raw8, gravityX = -raw9), posX and
	 * posY the swing position (-2048..2047 each).
	 */
	public void sendInputReport(int buttons, int deviceBits, int raw4, int raw5, int raw6, int raw7,
			int raw8, int raw9, int posX, int posY) throws IOException {
		byte[] f = frame(1);
		f[1] = (byte) buttons;
		f[2] = (byte) (buttons >> 8);
		f[3] = (byte) deviceBits;
		f[4] = (byte) raw4;
		f[5] = (byte) raw5;
		f[6] = (byte) raw6;
		f[7] = (byte) raw7;
		f[8] = (byte) raw8;
		f[9] = (byte) raw9;
		f[10] = (byte) posX;
		f[11] = (byte) (((posX >> 8) & 0x0F) | ((posY << 4) & 0xF0));
		f[12] = (byte) (posY >> 4);
		send(f);
	}

	/** The next frame the client wrote that was not read yet, or null after timeoutMs. */
	public byte[] nextWritten(long timeoutMs) throws InterruptedException {
		return unread.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	/** Every frame the client wrote since this driver started (or since clearWritten). */
	public List<byte[]> written() {
		synchronized (history) {
			return new ArrayList<byte[]>(history);
		}
	}

	public void clearWritten() {
		synchronized (history) {
			history.clear();
		}
		unread.clear();
	}

	private void keep(byte[] frame) {
		synchronized (history) {
			history.add(frame);
		}
		unread.add(frame);
	}

	/** One client connection: the two streams the client's socket hands out. */
	public class Connection {
		final BlockingQueue<byte[]> toClient = new LinkedBlockingQueue<byte[]>();
		volatile boolean closed = false;
		public final InputStream in = new FrameInputStream(this);
		public final OutputStream out = new FrameOutputStream(this);

		/** The client closed its socket. */
		public void close() {
			closed = true;
			toClient.add(END);
			synchronized (DriverPeer.this) {
				if (client == this) {
					client = null;
				}
			}
		}
	}

	/** Driver to client: one frame per read, -1 once the connection ended. */
	class FrameInputStream extends InputStream {
		final Connection conn;

		FrameInputStream(Connection conn) {
			this.conn = conn;
		}

		@Override
		public int read() throws IOException {
			// A one-byte read takes a whole frame and drops the rest, unlike a stream socket,
			// which keeps it for the next read.
			byte[] one = new byte[1];
			int n = read(one, 0, 1);
			return n <= 0 ? -1 : (one[0] & 0xFF);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			byte[] f;
			try {
				f = conn.toClient.take();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			if (f == END) {
				conn.toClient.add(END);
				return -1;
			}
			// A read returns at most one frame and drops bytes past len; a local stream socket has
			// no frame boundaries and keeps unread bytes.
			int n = Math.min(len, f.length);
			System.arraycopy(f, 0, b, off, n);
			return n;
		}
	}

	/** Client to driver: each write is kept as one frame. */
	class FrameOutputStream extends OutputStream {
		final Connection conn;

		FrameOutputStream(Connection conn) {
			this.conn = conn;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (conn.closed) {
				throw new IOException("Broken pipe");
			}
			// Each write stays one frame here, while a stream socket may split or join writes on
			// the reading side.
			byte[] f = new byte[len];
			System.arraycopy(b, off, f, 0, len);
			keep(f);
		}
	}
}
