/*
 * Keeps a link to a driver over a local socket and turns its frames into handler messages and
 * outgoing command frames. SocketConnectThread opens the socket and runs readLoop, which sorts
 * each frame by the low nibble of byte 0 and passes it to FloatingWindow handlers, MotionHelper
 * insert and remove calls, updateButtons or updateSensors. Button edges, swings and tilts reach
 * dispatchKeyBinding or handleButtonEvent, which match ConfigManager entries and send frames
 * through sendCommand and writeFrame. retryCount is shared with the connect thread and the post
 * methods as the liveness signal, and static fields are shared with FloatingWindow and
 * MouseHandler.
 */
package com.android.motionelf;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MotionClient {
	/**
	 * The latest client constructed, the running service's, is stored here.
	 */
	public static MotionClient instance = null;

	/**
	 * Posts to the mode change handler only when the reported type differs from
	 * InputState.controllerType, so repeated identical status frames post nothing.
	 */
	private void notifyStateChange(int controllerStatus) {
		if (InputState.controllerType != controllerStatus) {
			Message message = new Message();
			message.arg1 = controllerStatus;
			FloatingWindow.instance.modeChangeHandler.sendMessage(message);
		}
	}

	/**
	 * Scans every ConfigManager entry of kind M3 whose slot matches keyEvent and acts on fixed
	 * keyCode and event pairs: 15 on event 1 ends centring and returns true at once; 20 and 1 on
	 * event 18 send commands 2 and 1 at the binding's relX and relY; 12 on 16 and 14 on 17 send
	 * command 2 with byte 4 of -20 or 20; 24 moves AnalogAxis on any event. Other matches continue
	 * the scan, so one event can fire several bindings, and the result is otherwise false.
	 */
	private boolean dispatchKeyBinding(int keyEvent) {
		for (int entryIndex = 0; entryIndex < ConfigManager.instance.entries
				.size(); entryIndex++) {
			KeyItem binding = ConfigManager.instance.entries.get(entryIndex);
			int bindingType = binding.kind;
			// Only the low six bits of slot name the event, so slot 0x41 matches event 1; values
			// of 19 and up never match here.
			int bindingIndex = binding.slot & 0x3F;
			if ((bindingType == EventKind.M3) && (bindingIndex < 19)
					&& (bindingIndex == keyEvent)) {
				if ((binding.keyCode == 15) && (1 == keyEvent)) {
					mouseCentering = false;
					FloatingWindow.instance.touchLayerHandler.sendEmptyMessage(0);
					sendCommand((short) 9, (byte) 1, (byte) 0,
							(byte) 0, (byte) 0, (byte) 15, (byte) -1);
					return true;
				}
				if ((binding.keyCode == 20) && (18 == keyEvent)) {
					// relX and relY are scaled by 256 into a byte, so 0.25 sends 64 and 0.5 gives
					// 128, which the byte cast stores as -128; swingX and swingY hold the last
					// swing direction set by updateSensors.
					sendCommand((short) 2, (byte) (int) (binding.relX * 256.0F),
							(byte) (int) (binding.relY * 256.0F), (byte) swingX, (byte) swingY, (byte) 10, (byte) -1);
					continue;
				}
				if ((binding.keyCode == 1) && (18 == keyEvent)) {
					sendCommand((short) 1, (byte) (int) (binding.relX * 256.0F),
							(byte) (int) (binding.relY * 256.0F),
							(byte) 0, (byte) 0, (byte) 3, (byte) -1);
					continue;
				}
				if ((binding.keyCode == 12) && (16 == keyEvent)) {
					sendCommand((short) 2, (byte) -128, (byte) -128, (byte) 0,
							(byte) -20, (byte) 10, (byte) -1);
					continue;
				}
				if ((binding.keyCode == 14) && (17 == keyEvent)) {
					sendCommand((short) 2, (byte) -128, (byte) -128,
							(byte) 0, (byte) 20, (byte) 10, (byte) -1);
					continue;
				}
				// Sends command 2 with the axis position as a 0..255 fraction of screenWidth and
				// viewHeight and a delta of step/10, then moves AnalogAxis.current half a step
				// toward min (direction 0) or max (direction 1); e.g. step 40 sends -4 and lowers
				// current by 20. At the limit nothing is sent, but keyHandler is posted either
				// way.
				if (binding.keyCode == 24) {
					if (binding.direction == 0) {
						if (AnalogAxis.current > AnalogAxis.min) {
							sendCommand(
									(short) 2,
									(byte) (AnalogAxis.x * 256 / MotionHelper.screenWidth),
									(byte) (AnalogAxis.current * 256 / MotionHelper.viewHeight),
									(byte) 0,
									(byte) (-AnalogAxis.step / 10),
									(byte) 10,
									(byte) keyEvent);
							AnalogAxis.current -= AnalogAxis.step / 2;
						}
					} else if (binding.direction == 1) {
						if (AnalogAxis.current < AnalogAxis.max) {
							sendCommand(
									(short) 2,
									(byte) (AnalogAxis.x * 256 / MotionHelper.screenWidth),
									(byte) (AnalogAxis.current * 256 / MotionHelper.viewHeight),
									(byte) 0,
									(byte) (AnalogAxis.step / 10),
									(byte) 10,
									(byte) keyEvent);
							AnalogAxis.current += AnalogAxis.step / 2;
						}
					}
					FloatingWindow.instance.keyHandler.sendEmptyMessage(0);
				}
			}
		}
		return false;
	}

	/**
	 * Both handlers bind to the Looper of the thread that runs the constructor.
	 */
	public Handler mouseHandler = null;
	public Handler writeHandler = null;
	/**
	 * Static, so each new client replaces it.
	 */
	static Context appContext;
	/**
	 * Reused for every read, so bytes past the count just read keep their earlier contents.
	 */
	byte[] readBuffer = new byte[256];
	byte[] sendBuffer = new byte[MotionHelper.slotCount];
	private FloatingWindow floatingWindow = null;
	/**
	 * Assigned by SocketConnectThread on connect and nulled when readLoop returns; writeFrame
	 * skips writing while socketOut is null.
	 */
	InputStream socketIn;
	OutputStream socketOut;
	/**
	 * readLoop checks it before each read; leaving the loop this way does not change retryCount.
	 */
	boolean stopped = false;
	boolean connected = false;
	boolean connectPending = false;
	/**
	 * Liveness counter. It is set to 10 on connect and on each frame of 7 or more bytes, lowered on
	 * short reads and set to 0 by a read error. readLoop returns at 0, the connect thread reconnects
	 * only at 0, and the post methods send only above 0.
	 */
	int retryCount = 10;
	/**
	 * Button bits from the previous input frame; the edge tests compare against it, and
	 * updateButtons replaces it last.
	 */
	int buttonMask = 0;
	/**
	 * posX and posY are 12-bit signed motion values and the accel and gravity fields are
	 * sign-adjusted raw bytes, all set by updateSensors.
	 */
	int posX;
	int posY;
	double accelY;
	int peakPosY;
	int peakPosX;
	double accelX;
	double accelZ;
	SensorState sensorState;
	double gravityY;
	double gravityZ;
	double gravityX;
	/**
	 * Radians derived from gravity; roll is recomputed only while pitch is within ±0.6, and
	 * rollDelta is its change since the previous frame.
	 */
	double pitch;
	double roll;
	double lastRoll;
	double rollDelta;
	double horizontalMagnitude;
	/**
	 * Tilt state: a Latched flag stays true after its tilt fires until pitch returns inside ±0.25,
	 * and a Held flag shows whether pitch is beyond ±0.6 on the current frame.
	 */
	boolean rightLatched;
	boolean rightHeld;
	boolean leftLatched;
	boolean leftHeld;
	boolean spareFlagW;
	boolean spareFlagX;
	int spareIntJ;
	int spareIntK;
	int spareIntL;
	int spareIntM;
	int spareIntN;
	int spareIntO;
	int spareIntP;
	int spareIntQ;
	/**
	 * Mouse pixel coordinates, sent as fractions of 256 over screenWidth and viewHeight; e.g. x
	 * 540 on a 1080-wide screen sends 128, stored as byte -128.
	 */
	public static float mouseX;
	public static float mouseY;
	public static int lastMouseX;
	public static int lastMouseY;
	/**
	 * Direction of the latest swing, each in -20..20, written by updateSensors just before it
	 * dispatches event 18.
	 */
	public static int swingX;
	public static int swingY;
	/**
	 * While mouseCentering is true and mouseCenterFrames is positive, each input frame lowers
	 * mouseCenterFrames by one; at zero, updateButtons sends command 3 at lastMouseX and
	 * lastMouseY.
	 */
	public static boolean mouseCentering = false;
	public static int mouseCenterFrames = 0;

	/**
	 * Resets state, creates both handlers, publishes this object as instance and starts
	 * SocketConnectThread. It must run on a thread with a Looper because the handlers use the
	 * default Handler constructor. sensorState stays null until that thread creates it.
	 */
	public MotionClient(Context context) {
		this.rightLatched = false;
		this.rightHeld = false;
		this.leftLatched = false;
		this.leftHeld = false;
		this.spareFlagW = false;
		this.spareFlagX = false;
		this.spareIntJ = 0;
		this.spareIntK = 0;
		this.spareIntL = 0;
		this.spareIntM = 0;
		this.spareIntN = 0;
		this.spareIntO = 0;
		this.spareIntP = 0;
		this.spareIntQ = 0;
		this.mouseHandler = new MouseHandler(this);
		this.writeHandler = new SocketWriteHandler(this);
		this.buttonMask = 0;
		this.stopped = false;
		this.connected = false;
		this.connectPending = false;
		this.retryCount = 10;
		this.readBuffer = new byte[256];
		this.sendBuffer = new byte[MotionHelper.slotCount];
		appContext = context;
		instance = this;
		new SocketConnectThread(this).start();
	}

	/**
	 * Drops sign extension, so byte -1 reads as 255.
	 */
	public int toUnsigned(byte value) {
		return value & 0xFF;
	}

	/**
	 * Runs on the connect thread until the link ends. Reads of 7 or more bytes refresh retryCount
	 * and are routed by type. At end of stream read returns -1, so, like any other short read, ten
	 * such reads in a row end the loop. The caller closes the socket after it returns.
	 */
	public void readLoop() {
		// The urgent-audio priority level schedules this thread ahead of normal threads.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		try {
			while (!stopped) {
				int bytesRead = socketIn.read(readBuffer);
				if (bytesRead >= 7) {
					retryCount = 10;
					// Byte 0 must be exactly 0x12, low nibble 2 and high nibble 1, for byte 8 to
					// pick the menu, icon toggle or screenshot; this test stands apart from the
					// type chain below.
					if (((readBuffer[0] & 0xF) == 2)
							&& ((readBuffer[0] & 0xFFFFFFF0) == 16)) {
						if (readBuffer[8] == 16) {
							FloatingWindow.instance.menuHandler.sendEmptyMessage(0);
						} else if (readBuffer[8] == 17) {
							FloatingWindow.instance.iconToggleHandler
									.sendEmptyMessage(0);
						} else if (readBuffer[8] == 18) {
							saveScreenshot();
						}
					}
					if ((readBuffer[0] & 0xF) == 3) {
						// driverVersion is a signed byte, so raw values 0x80 and up are negative and
						// fall below 80. Only 80..127 set engineVersion to 86, which ends the wait in
						// SocketWriteHandler.
						InputState.driverVersion = readBuffer[1];
						if (InputState.driverVersion < 80) {
							InputState.engineVersion = -1;
						} else {
							InputState.engineVersion = 86;
						}
						FloatingWindow.instance.saveSettingsHandler.sendEmptyMessage(0);

					} else if ((this.readBuffer[0] & 0xF) == 6) {
						// Type 6: bindings are handled first. The menu command handler is skipped
						// while FloatingWindow.modeActive is set.
						handleButtonEvent(readBuffer[1]);
						if (FloatingWindow.modeActive) {
							continue;
						}
						Message message = new Message();
						message.arg1 = readBuffer[1];
						FloatingWindow.instance.menuCommandHandler
								.sendMessage(message);

					} else if ((readBuffer[0] & 0xF) == 5) {
						// Type 5: byte 1 selects mouse mode (1), centring (3) or icon toggle (4),
						// and byte 2 the action; any other pair is ignored until the next read.
						if (readBuffer[1] == 1) {
							if (readBuffer[2] == 1) {
								FloatingWindow.instance.mouseEnableHandler
										.sendEmptyMessage(0);
								continue;
							}

							if (readBuffer[2] == 0) {
								FloatingWindow.instance.mouseDisableHandler
										.sendEmptyMessage(0);
								continue;
							}
							if (readBuffer[2] == 3) {
								FloatingWindow.instance.postStatusText("开启鼠标模式");
								continue;
							}
							if (readBuffer[2] != 2)
								continue;
							FloatingWindow.instance.postStatusText("关闭鼠标模式");
							continue;
						}
						// Action 1 ends centring the same way keyCode 15 does in
						// dispatchKeyBinding; action 0 sends command 3 at the current mouse
						// position.
						if (readBuffer[1] == 3) {
							if (readBuffer[2] == 1) {
								mouseCentering = false;
								FloatingWindow.instance.touchLayerHandler.sendEmptyMessage(0);
								sendCommand((short) 9, (byte) 1, (byte) 0,
										(byte) 0, (byte) 0, (byte) 15,
										(byte) -1);
								continue;
							}
							if (readBuffer[2] != 0)
								continue;
							sendCommand((short) 3,
									(byte) (int) (mouseX * 256.0F / MotionHelper.screenWidth),
									(byte) (int) (mouseY * 256.0F / MotionHelper.viewHeight), (byte) 0, (byte) 4, (byte) 5, (byte) 12);
							continue;
						}
						if (readBuffer[1] == 4) {
							FloatingWindow.instance.iconToggleHandler
									.sendEmptyMessage(0);
							continue;
						}

					} else if ((readBuffer[0] & 0xF) == 4) {
						// Type 4: bits 0, 1 and 2 of byte 3 report M3, X9 and gamepad presence;
						// byte 4 gives the controller type and is used only while one of them is
						// present, otherwise NONE is reported.
						if ((readBuffer[3] & 0x1) != 0)
							MotionHelper.insertM3();
						else {
							MotionHelper.removeM3();
						}
						if ((readBuffer[3] & 0x2) != 0)
							MotionHelper.insertX9();
						else {
							MotionHelper.removeX9();
						}
						if ((readBuffer[3] & 0x4) != 0)
							MotionHelper.insertGamepad();
						else {
							MotionHelper.removeGamepad();
						}
						if ((InputState.x9Inserted)
								|| (InputState.gamepadInserted)
								|| (InputState.m3Inserted)) {
							notifyStateChange(readBuffer[4]);
						} else {
							notifyStateChange(ConnectionState.NONE);
						}
					} else if ((readBuffer[0] & 0xF) == 1) {
						// Byte 0 equal to exactly 0x01 is an input frame: ACTIVE is reported and
						// buttons are processed, then sensors when swing or tilt is on. The
						// presence bits below are refreshed for every type-1 frame.
						if ((readBuffer[0] & 0xFFFFFFF0) == 0) {
							notifyStateChange(ConnectionState.ACTIVE);
							updateButtons();
							if ((RuntimeFlags.swingEnabled)
									|| (RuntimeFlags.tiltEnabled)) {
								updateSensors();
							}
						}
						if ((readBuffer[3] & 0x1) != 0) {
							MotionHelper.insertM3();
						} else {
							MotionHelper.removeM3();
						}
						if ((readBuffer[3] & 0x2) != 0) {
							MotionHelper.insertX9();
						} else {
							MotionHelper.removeX9();
						}
						if ((readBuffer[3] & 0x4) != 0) {
							MotionHelper.insertGamepad();
						} else {
							MotionHelper.removeGamepad();
						}
					}

				} else {
					// Short reads count retryCount down; at 0 the loop returns and
					// SocketConnectThread reconnects.
					if (this.retryCount > 0) {
						this.retryCount -= 1;
					}
					if (this.retryCount == 0)
						return;
					Log.e("============Acme DBG============","Recin local_receive fail");
				}
			}
			Log.i("KillReceive", "Yes");
		} catch (IOException ex) {
			ex.printStackTrace();
			Log.e("============Acme DBG============","local_receive fail");
			// The link is lost, so the connect thread reconnects.
			retryCount = 0;
		}
	}

	/**
	 * For an index below 4, sends header 16 with the rotation-table entry for the current
	 * scaleMode, adding 4 when state is positive (entry 2 becomes 6); other indexes send nothing.
	 */
	public void sendAxisEvent(byte index, byte state) {
		if (index < 4) {
			if (state > 0) {
				sendPacket3((byte) 16,

						(byte) (MotionHelper.rotationTable4
								[MotionHelper.scaleMode]
								[index] + 4),

								(byte) 0);

			} else {

				sendPacket3((byte) 16,

						(byte) MotionHelper.rotationTable4
						[MotionHelper.scaleMode]
						[index],

						(byte) 0);

			}
		}

	}

	/**
	 * Each call builds a new array, so frames composed on different threads do not overwrite one
	 * another; bytes 3 to 7 are zero.
	 */
	public void sendPacket3(byte cmd, byte arg1, byte arg2) {
		byte[] frame = new byte[MotionHelper.slotCount];
		frame[0] = cmd;
		frame[1] = arg1;
		frame[2] = arg2;
		frame[3] = 0;
		frame[4] = 0;
		frame[5] = 0;
		frame[6] = 0;
		frame[7] = 0;
		writeFrame(frame);
	}

	/**
	 * Same as sendPacket3 with three more argument bytes; bytes 6 and 7 are zero.
	 */
	public void sendPacket6(byte cmd, byte arg1, byte arg2,
			byte arg3, byte arg4, byte arg5) {
		byte[] frame = new byte[MotionHelper.slotCount];
		frame[0] = cmd;
		frame[1] = arg1;
		frame[2] = arg2;
		frame[3] = arg3;
		frame[4] = arg4;
		frame[5] = arg5;
		frame[6] = 0;
		frame[7] = 0;
		writeFrame(frame);
	}

	/**
	 * Runs the button bindings unless the button is 12 and either touchMode is set or the
	 * controller is MOUSE. In that case it centres the mouse instead.
	 */
	public void handleButtonEvent(int buttonIndex) {
		if (((!RuntimeFlags.touchMode)
				&& (MotionHelper.getControllerType() != ConnectionState.MOUSE))
				|| (12 != buttonIndex))
			for (int i = 0;; i++) {
				// The loop leaves only through this return, so the centring code after it runs
				// only when the guard fails: button 12 with touchMode on or a MOUSE controller.
				if (i >= ConfigManager.instance.entries.size())
					return;
				KeyItem binding = ConfigManager.instance.entries.get(i);
				int bindingType = binding.kind;
				int bindingIndex = 63 & binding.slot;
				// Only X9 entries below 20 whose slot matches the button and whose keyCode is 24
				// act, and each moves AnalogAxis the same way as in dispatchKeyBinding.
				if ((bindingType != EventKind.X9) || (bindingIndex >= 20)
						|| (bindingIndex != buttonIndex)) {
					continue;
				}
				if (binding.keyCode != 24)
					continue;
				if (binding.direction == 0) {
					if (AnalogAxis.current > AnalogAxis.min) {
						sendCommand(
								(short) 2,
								(byte) (256 * AnalogAxis.x / MotionHelper.screenWidth),
								(byte) (256 * AnalogAxis.current / MotionHelper.viewHeight),
								(byte) 0,
								(byte) (-AnalogAxis.step / 10),
								(byte) 10,
								(byte) buttonIndex);
						AnalogAxis.current -= AnalogAxis.step / 2;
					}
				} else if (binding.direction == 1) {
					if (AnalogAxis.current < AnalogAxis.max) {
						sendCommand(
								(short) 2,
								(byte) (256 * AnalogAxis.x / MotionHelper.screenWidth),
								(byte) (256 * AnalogAxis.current / MotionHelper.viewHeight),
								(byte) 0,
								(byte) (AnalogAxis.step / 10),
								(byte) 10,
								(byte) buttonIndex);
						AnalogAxis.current += AnalogAxis.step / 2;
					}
				}
				FloatingWindow.instance.keyHandler.sendEmptyMessage(0);
			}
		mouseCentering = false;
		FloatingWindow.instance.touchLayerHandler.sendEmptyMessage(0);
		sendCommand((short) 9, (byte) 1, (byte) 0, (byte) 0, (byte) 0,
				(byte) 15, (byte) -1);
	}

	/**
	 * Byte 0 is 0xB0 with the command in its low nibble, so command 9 gives 0xB9; only the low
	 * four bits of command are kept.
	 */
	public void sendCommand(short command, byte arg1, byte arg2,
			byte arg3, byte arg4, byte arg5, byte arg6) {
		byte[] frame = new byte[MotionHelper.slotCount];
		frame[0] = (byte) (0xB0 | command & 0xF);//协议头，命令帧
		frame[1] = arg1;//x坐标
		frame[2] = arg2;//y坐标
		frame[3] = arg3;//扳机或其他
		frame[4] = arg4;//时间
		frame[5] = arg5;//映射方式
		frame[6] = arg6;//按键值
		frame[7] = 0;
		writeFrame(frame);
	}

	/**
	 * Header 0x90 clears the driver's touch data, lifting every touch it holds.
	 */
	public void releaseAll() {
		sendPacket3((byte) 0x90, (byte) 0, (byte) 0);
	}

	/**
	 * Writes exactly MotionHelper.slotCount bytes. A failed write is only logged; finding a dead
	 * link is left to readLoop.
	 */
	public void writeFrame(byte[] frame) {
		if (socketOut != null)
			try {
				socketOut.write(frame, 0, MotionHelper.slotCount);
				socketOut.flush();
			} catch (IOException ex) {
				ex.printStackTrace();
				Log.e("============Acme DBG============","local_send fail");
			}
	}

	/**
	 * Rising edge: the bit is set now and was clear last frame; e.g. state 0x02 with buttonMask 0
	 * is true for bit 1, and false on the next frame while the button is held.
	 */
	public boolean isNewlyPressed(int state, int bit) {
		return ((1 << bit & state) != 0)
				&& ((buttonMask & 1 << bit) == 0);
	}

	/**
	 * True when both bits are down and at least one was up last frame, so holding the pair fires
	 * once.
	 */
	public boolean isChordPressed(int state, int firstBit, int secondBit) {
		return ((1 << firstBit & state) != 0)
				&& ((1 << secondBit & state) != 0)
				&& (((buttonMask & 1 << firstBit) == 0) || ((buttonMask & 1 << secondBit) == 0));
	}

	public void updateButtons() {
		// Bytes 1 and 2 form a little-endian 16-bit button state; only bits 1, 10 and 11 dispatch,
		// and 10 and 11 together post the menu.
		short state = (short) (toUnsigned(readBuffer[1]) | toUnsigned(readBuffer[2]) << 8);
		if (isNewlyPressed(state, 1)) {
			dispatchKeyBinding(1);
		}
		if (isNewlyPressed(state, 10)) {
			dispatchKeyBinding(10);
		}
		if (isNewlyPressed(state, 11)) {
			dispatchKeyBinding(11);
		}
		if (isChordPressed(state, 10, 11)) {
			FloatingWindow.instance.menuHandler.sendEmptyMessage(0);
		}
		if (mouseCentering && mouseCenterFrames > 0) {
			mouseCenterFrames--;
			if (mouseCenterFrames == 0) {
				sendCommand((short) 3, (byte) (lastMouseX * 256 / MotionHelper.screenWidth), (byte) (lastMouseY * 256 / MotionHelper.viewHeight),
						(byte) 0, (byte) 64, (byte) 5, (byte) 1);
				mouseCentering = false;
			}
		}
		// Stored last so that every edge test above compares against the previous frame.
		buttonMask = state;
	}

	/**
	 * Decodes the accel, gravity and motion values in bytes 4 to 12, then derives pitch and roll
	 * and runs swing and tilt detection. A frame whose three accel values are all 0 stops after
	 * decoding and keeps the previous pitch and roll.
	 */
	void updateSensors() {
		accelX = (-readBuffer[4]);
		accelY = readBuffer[5];
		accelZ = (-readBuffer[6]);
		gravityY = (-readBuffer[7]);
		gravityZ = readBuffer[8];
		gravityX = (-readBuffer[9]);
		// Byte 10 and the low nibble of byte 11 form 12 bits; shifting them left 4 into a short
		// and dividing by 16 sign-extends them, so raw 0xFFF gives -1.
		posX = ((short) ((toUnsigned(readBuffer[10]) | toUnsigned(readBuffer[11]) << 8) << 4));
		posX /= 16;
		// Byte 12 and the high nibble of byte 11 already fill the top 12 bits, so one division by
		// 16 sign-extends; e.g. bytes 0x80 and 0x00 give -32768/16 = -2048.
		posY = (short) (toUnsigned(readBuffer[12]) << 8 | toUnsigned(readBuffer[11]) & 0xF0);
		posY /= 16;
		if ((accelX == 0.0) && (accelY == 0.0) && (accelZ == 0.0))
			return;
		horizontalMagnitude = Math.sqrt(gravityZ * gravityZ + gravityX
				* gravityX);
		// atan2 with a non-negative second argument keeps pitch within -π/2..π/2.
		pitch = Math.atan2(-gravityY, horizontalMagnitude);
		if ((pitch < 0.6) && (pitch > -0.6))
			roll = Math.atan2(-gravityZ, gravityX);
		rollDelta = (this.roll - this.lastRoll);
		lastRoll = roll;
		// A new peak also records its angle, and a peak over 350 arms a swing when cooldownFrames
		// is 0. Once magnitude drops below a third of the peak or under 70, an armed swing fires
		// event 18; e.g. peak 400 then 120 fires, since 120 is below 133.3.
		if (RuntimeFlags.swingEnabled) {
			sensorState.frameCount += 1;
			sensorState.currentX = posX;
			sensorState.currentY = posY;
			sensorState.currentMagnitude = Math.sqrt(sensorState.currentX
					* sensorState.currentX + sensorState.currentY
					* sensorState.currentY);
			if (sensorState.peakMagnitude < sensorState.currentMagnitude) {
				sensorState.peakMagnitude = sensorState.currentMagnitude;
				sensorState.peakAngle = Math.atan2(sensorState.currentX,
						sensorState.currentY);
				peakPosX = posX;
				peakPosY = posY;
				if ((!sensorState.swingArmed)
						&& (sensorState.peakMagnitude > 350.0)
						&& (sensorState.cooldownFrames == 0))
					sensorState.swingArmed = true;
			}
			// the swing ends once the magnitude falls well below its peak
			if ((sensorState.currentMagnitude < sensorState.peakMagnitude / 3.0)
					|| (sensorState.currentMagnitude < 70.0)) {
				if (sensorState.swingArmed) {
					swingX = (int) (Math.sin(sensorState.peakAngle) * 20.0);
					swingY = (int) (Math.cos(sensorState.peakAngle) * 20.0);
					dispatchKeyBinding(18);
					// cooldownFrames is then reduced by the frames counted since the previous
					// drop, so re-arming waits until about 10 frames have passed.
					sensorState.cooldownFrames = 10;
					sensorState.frameCount = 0;
				}
				if (sensorState.cooldownFrames > sensorState.frameCount) {
					sensorState.cooldownFrames -= sensorState.frameCount;
				} else {
					sensorState.cooldownFrames = 0;
				}
				sensorState.peakMagnitude = 0.0;
				sensorState.frameCount = 0;
				sensorState.swingArmed = false;
			}
		}

		// Event 16 fires once as pitch rises past 0.6 and event 17 once as it falls past -0.6; a
		// latch clears only inside ±0.25, so jitter around 0.6 does not fire again.
		if (RuntimeFlags.tiltEnabled) {
			if (pitch > 0.6) {
				rightHeld = true;
				if (!rightLatched) {
					dispatchKeyBinding(16);
				}
				rightLatched = true;
			} else {
				rightHeld = false;
			}
			if (pitch < 0.25)
				rightLatched = false;
			if (pitch < -0.6) {
				leftHeld = true;
				if (!leftLatched) {
					dispatchKeyBinding(17);
				}
				leftLatched = true;
			} else {
				leftHeld = false;
			}
			if (pitch > -0.25)
				leftLatched = false;
		}
	}

	/**
	 * Queues arg1 0 to SocketWriteHandler only while retryCount is above 0; the sleeps and writes
	 * then run on that handler's thread, not the caller's.
	 */
	public void postDoubleTapAction() {
		if (retryCount > 0) {
			Message message = new Message();
			message.arg1 = 0;
			this.writeHandler.sendMessage(message);
		}
	}

	/**
	 * Same gate as postDoubleTapAction, with arg1 1.
	 */
	public void postShakeAction() {
		if (retryCount > 0) {
			Message message = new Message();
			message.arg1 = 1;
			this.writeHandler.sendMessage(message);
		}
	}

	/**
	 * Same gate as postDoubleTapAction, with arg1 2.
	 */
	public void postRepeatAction() {
		if (retryCount > 0) {
			Message message = new Message();
			message.arg1 = 2;
			this.writeHandler.sendMessage(message);
		}
	}
	
    /**
     * Called from readLoop on a type-2 frame; it builds the path and leaves the capture to a
     * ScreenshotThread so reading is not blocked.
     */
    public void saveScreenshot()
    {
    	// Time.month is 0-based and no field is zero-padded, so the file name joins the raw
    	// numbers.
    	Time t=new Time("GMT+8");
        t.setToNow();
        int year=t.year;
        int month=t.month;
        int day=t.monthDay;
        int hour = t.hour;    // 0-23
        int min = t.minute;
        int sec = t.second;
    	String path = String.valueOf(Environment.getExternalStorageDirectory()) + "/Android/data/com.android.motionelf/piccap/";
    	File mWorkingPath=new File(path);
        if(!mWorkingPath.exists()) {
        	Log.i("SetScreenShotPath: ", "create dir:" + mWorkingPath);
            // If the directory cannot be created, the screenshot is skipped.
            if(!mWorkingPath.mkdirs()) {
            	Log.e("SetScreenShotPath: ", "mWorkingPath.mkdirs");
            	return;
            }
        }

    	path += "screenshot" + year + month + day + hour + min + sec +".png";
    	new ScreenshotThread(this, path).start();
    }

}
