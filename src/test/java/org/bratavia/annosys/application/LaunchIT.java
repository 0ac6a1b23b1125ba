package org.bratavia.annosys.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * Starts the assembled program (target/run) as the README does, fetches the RAP entry page and
 * GET /services/records, and stops it. Failsafe runs it after the package phase has built the folder.
 */
public class LaunchIT {

    @Test
    public void servesTheEntryPageAndTheRecords() throws Exception {
	File run = new File(System.getProperty("annosys.run.dir", "target/run"));
	File[] framework = new File(run, "plugins").listFiles((dir, name) -> name.startsWith("org.eclipse.osgi-"));
	assertEquals("one framework jar in " + run, 1, framework.length);
	int port;
	try (ServerSocket socket = new ServerSocket(0)) {
	    port = socket.getLocalPort();
	}
	Process program = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
		"-Dorg.eclipse.equinox.http.jetty.http.port=" + port, "-Dorg.osgi.service.http.port=" + port,
		"-jar", "plugins/" + framework[0].getName(), "-configuration", "configuration", "-data", "workspace", "-consoleLog")
		.directory(run).redirectErrorStream(true).redirectOutput(new File(run, "launch-test.log")).start();
	try {
	    String base = "http://127.0.0.1:" + port;
	    String page = get(base + "/annosys", "text/html");
	    assertTrue(page, page.contains("rwt.remote.MessageProcessor"));
	    String records = get(base + "/services/records", "application/json");
	    assertTrue(records, records.startsWith("{") && records.contains("\"records\""));
	} finally {
	    program.destroy();
	    program.waitFor();
	}
    }

    /** GETs the URL until it answers 200 (the program is still starting until then), at most a minute. */
    private static String get(String url, String accept) throws Exception {
	long end = System.currentTimeMillis() + 60_000;
	while (true) {
	    try {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Accept", accept);
		if (connection.getResponseCode() == 200) {
		    try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		    }
		}
	    } catch (IOException e) {
		// not listening yet
	    }
	    if (System.currentTimeMillis() > end) {
		throw new AssertionError("no 200 from " + url + " within a minute; see launch-test.log");
	    }
	    Thread.sleep(500);
	}
    }
}
