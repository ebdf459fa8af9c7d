package com.car.slave;

import com.car.slave.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Base of the tests that run the app against the server replacement: fresh data on a free port
 * for each test, with Constant.host() pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
	protected StubServer server;

	@Before
	public void startServer() throws IOException {
		server = StubServer.start(0);
		System.setProperty("car.http.port", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		System.clearProperty("car.http.port");
	}
}
