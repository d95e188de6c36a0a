package stub;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for the device's local (AF_UNIX) sockets under Robolectric, where LocalSocket cannot
 * create a socket ("socket not created"): connect reaches the DriverPeer registered under the
 * address name, or is refused as on a device with no driver. Tests and the start example enable it
 * through robolectric.properties (shadows=stub.ShadowLocalSocket).
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	private DriverPeer.Connection connection;

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		DriverPeer peer = DriverPeer.find(endpoint.getName());
		if (peer == null) {
			throw new IOException("Connection refused: " + endpoint.getName());
		}
		connection = peer.accept();
	}

	@Implementation
	protected void connect(LocalSocketAddress endpoint, int timeout) throws IOException {
		// The timeout is ignored and this connects; Android's LocalSocket throws
		// UnsupportedOperationException for this overload.
		connect(endpoint);
	}

	@Implementation
	protected InputStream getInputStream() throws IOException {
		if (connection == null) {
			throw new IOException("not connected");
		}
		return connection.in;
	}

	@Implementation
	protected OutputStream getOutputStream() throws IOException {
		if (connection == null) {
			throw new IOException("not connected");
		}
		return connection.out;
	}

	@Implementation
	protected boolean isConnected() {
		return connection != null && !connection.closed;
	}

	@Implementation
	protected void close() throws IOException {
		if (connection != null) {
			connection.close();
		}
	}
}
