/*
 * Runs the console's add, showstore and reset commands on two graphs of the Virtuoso server,
 * checking the graphs before and after through stores opened in this JVM.
 */
package org.bratavia.annosys.console;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.Config;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console's store commands on virtuoso: URIs, against the local Virtuoso server that .ci/run
 * starts (README, "Virtuoso"). The console ends with System.exit, so it runs in its own JVM.
 */
public class AdminConsoleVirtuosoTest {

	/**
	 * A graph name is appended to this prefix, then the connection's query string.
	 */
	static final String SERVER = "virtuoso:jdbc:virtuoso://127.0.0.1:11111/graph=urn:annosys:test:";

	static AnnotationStore store(String uri) {
		return AnnotationStoreFactory.newInstance(URI.create(uri), Config.getInstance().getRepositoryModelBaseId());
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String console(String... args) throws Exception {
		return AdminConsoleTest.console(tmp.getRoot().toPath(), 0, args);
	}

	@Test
	public void addShowAndReset() throws Exception {
		String src = SERVER + "console-src?user=dba&password=dba";
		String dest = SERVER + "console-dest?user=dba&password=dba";
		// reset returns the store, so the agent lands in an emptied source graph.
		Agent.newInstance(store(src).reset(), null, Agent.Person, "Tess Tester", null);
		// The destination starts empty, so content from earlier runs cannot satisfy the
		// assertions.
		store(dest).reset();

		console("add", src, dest);
		assertTrue(store(dest).hasAgent(Agent.Person, "Tess Tester", null));

		assertTrue(console("showstore", dest).contains("Tess Tester"));

		console("reset", dest);
		assertTrue(store(dest).isEmpty());
		// Resetting the destination leaves the source untouched.
		assertFalse(store(src).isEmpty());
	}
}
