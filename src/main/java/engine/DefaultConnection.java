/*
 * Wraps one stream connection to the top-score list, opened as soon as the object is made, and
 * passes every stream request and the close straight through to it, so callers read the list
 * through the usual StreamConnection calls.
 */
package engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the score server's list of the top 10 scores, one "score name" line each,
 * highest first.
 */
public class DefaultConnection implements StreamConnection {

	/** The list, beside the score submission URL. */
	public static final String URL = "http://www.scores.example/backend/topscores.asp";

	private final StreamConnection connection;

	public DefaultConnection() throws IOException {
		// Opening in the constructor means a connection that cannot be made shows up as an
		// IOException from new, before any stream is asked for.
		connection = (StreamConnection) Connector.open(URL);
	}

	public InputStream openInputStream() throws IOException {
		return connection.openInputStream();
	}

	public DataInputStream openDataInputStream() throws IOException {
		return connection.openDataInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		return connection.openOutputStream();
	}

	public DataOutputStream openDataOutputStream() throws IOException {
		return connection.openDataOutputStream();
	}

	public void close() throws IOException {
		connection.close();
	}
}
