package org.bratavia.annosys.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.bratavia.stubs.biocase.BioCaseProvider;
import org.junit.Test;

/**
 * Starts the assembled program (target/run) as the README does, fetches the RAP entry page and
 * GET /services/records, then opens a session as a browser does at the start URL
 * ?provider=..&institution=..&source=..&unitID=.. (RAP's JSON protocol: the client sends the query
 * string as the startup parameters) with the BioCASe provider stand-in serving home/samples, and finds
 * the unit's record in the annotation editor of the answered widget tree and its curator role in the
 * user store. Failsafe runs it after the package phase has built the folder.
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
	BioCaseProvider provider = new BioCaseProvider(new File("home/samples"), 0).start();
	Process program = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
		"-Dorg.eclipse.equinox.http.jetty.http.port=" + port, "-Dorg.osgi.service.http.port=" + port,
		"-DProvider.urls=" + provider.getURL() + "/biocase/pywrapper.cgi",
		"-jar", "plugins/" + framework[0].getName(), "-configuration", "configuration", "-data", "workspace", "-consoleLog")
		.directory(run).redirectErrorStream(true).redirectOutput(new File(run, "launch-test.log")).start();
	try {
	    String base = "http://127.0.0.1:" + port;
	    String page = get(base + "/annosys", "text/html");
	    assertTrue(page, page.contains("rwt.remote.MessageProcessor"));
	    String records = get(base + "/services/records", "application/json");
	    assertTrue(records, records.startsWith("{") && records.contains("\"records\""));
	    // a provider that is not in the setting Provider.urls is not asked
	    String tree = openUnit(base, provider.getURL() + "/mirror");
	    assertTrue(tree, !tree.contains("\"text\":\"NHMA-H-000123\""));
	    tree = openUnit(base, provider.getURL());
	    assertTrue(tree, tree.contains("\"text\":\"Campanula rotundifolia L.\"") && tree.contains("\"text\":\"NHMA-H-000123\""));
	    try (Connection users = DriverManager.getConnection("jdbc:sqlite:" + new File(run, "home/repository/auth.db"));
		    PreparedStatement query = users.prepareStatement("SELECT COUNT(*) FROM rolePermissions WHERE role = ? AND permission = ?")) {
		query.setString(1, "curator:NHMA:Herbarium");
		query.setString(2, "curate:NHMA:Herbarium:NHMA-H-000123");
		assertEquals("the imported unit's curator role and permission", 1, query.executeQuery().getInt(1));
	    }
	} finally {
	    provider.stop();
	    program.destroy();
	    program.waitFor();
	}
    }

    /** Opens the start URL of the provider's unit NHMA-H-000123 in a new UI session and returns the answer. */
    private static String openUnit(String base, String providerURL) throws IOException {
	return post(base + "/annosys", "{\"head\":{\"rwt_initialize\":true,\"requestCounter\":0},\"operations\":"
		+ "[[\"set\",\"rwt.client.StartupParameters\",{\"parameters\":{\"provider\":[\"" + providerURL
		+ "/biocase/pywrapper.cgi\"],\"institution\":[\"NHMA\"],\"source\":[\"Herbarium\"],\"unitID\":[\"NHMA-H-000123\"]}}]]}");
    }

    /** POSTs the JSON message to the URL and returns the answer. */
    private static String post(String url, String json) throws IOException {
	HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
	connection.setDoOutput(true);
	connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
	try (OutputStream out = connection.getOutputStream()) {
	    out.write(json.getBytes(StandardCharsets.UTF_8));
	}
	try (InputStream in = connection.getInputStream()) {
	    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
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
