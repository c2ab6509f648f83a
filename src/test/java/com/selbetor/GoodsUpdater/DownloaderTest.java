/*
 * Tests Downloader against the stub update server, which runs as a separate Java process on a free
 * loopback port. One test serves a random file, then checks both the downloaded bytes and that the
 * local MD5 equals the server's "ver" reply. The other test targets a port with no listener and
 * expects failure values.
 */
package com.selbetor.GoodsUpdater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Binding port 0 lets the system choose an unused port; the socket closes on return, so the
	 * stub can bind that number.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	//скачивание файла размером во весь буфер FILE_SIZE и проверка контрольной суммы через заглушку сервера, запущенную как в README
	@Test(timeout = 30000)
	public void downloadsServedFileWithMatchingMD5() throws Exception {
		byte[] served = new byte[Downloader.FILE_SIZE];
		// Seed 1 makes the served bytes identical on every run.
		new java.util.Random(1).nextBytes(served);
		File file = tmp.newFile("served.jar");
		Files.write(file.toPath(), served);
		int port = freePort();
		// Uses the running JVM's launcher in source-file mode with a relative path, so tests must
		// run from the project root.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/UpdateServer.java", String.valueOf(port), file.getPath()).redirectErrorStream(true).start();
		try {
			// The stub prints its first line only after binding, so this read delays downloading
			// until the port accepts connections.
			new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			String path = tmp.getRoot() + File.separator + "admgoods.jar";
			assertTrue(Downloader.getserverfile("127.0.0.1", port, path));
			assertArrayEquals(served, Files.readAllBytes(new File(path).toPath()));
			assertEquals(Downloader.getlocalMD5(path), Downloader.getserverstring("127.0.0.1", port, "ver").trim());
		} finally {
			// The stub loops forever, so it must be killed here.
			server.destroy();
		}
	}

	//сервер недоступен
	@Test
	public void unreachableServerGivesFailure() throws Exception {
		// Nothing listens on this just-released port, so connections are refused.
		int port = freePort();
		assertFalse(Downloader.getserverfile("127.0.0.1", port, tmp.getRoot() + File.separator + "admgoods.jar"));
		assertEquals("", Downloader.getserverstring("127.0.0.1", port, "ver"));
	}
}
