package com.android.remotelink;

/**
 * One UDP datagram: its bytes and the phone's address (an InetAddress).
 */
public class Packet {
	public byte data[];
	public Object address;

	/**
	 * Both references are stored as given; the array is not copied here.
	 */
	public static Packet create(Object address, byte data[]) {
		Packet p = new Packet();
		p.address = address;
		p.data = data;
		return p;
	}
}
