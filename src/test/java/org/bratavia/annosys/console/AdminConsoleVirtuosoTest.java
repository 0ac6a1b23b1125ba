package org.bratavia.annosys.console;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.Config;
import org.junit.Test;

/**
 * The console's store commands on virtuoso: URIs, against the local Virtuoso server that .ci/run
 * starts (README, "Virtuoso"). The console ends with System.exit, so it runs in its own JVM.
 */
public class AdminConsoleVirtuosoTest {

	static final String SERVER = "virtuoso:jdbc:virtuoso://127.0.0.1:11111/graph=urn:annosys:test:";

	static AnnotationStore store(String uri) {
		return AnnotationStoreFactory.newInstance(URI.create(uri), Config.getInstance().getRepositoryModelBaseId());
	}

	/** Runs the console with the arguments and returns what it printed. */
	static String console(String... args) throws Exception {
		String[] command = new String[args.length + 4];
		command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = AdminConsole.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		assertTrue(output, output.contains("AdminConsole Exit Status=0"));
		return output;
	}

	@Test
	public void addShowAndReset() throws Exception {
		String src = SERVER + "console-src?user=dba&password=dba";
		String dest = SERVER + "console-dest?user=dba&password=dba";
		Agent.newInstance(store(src).reset(), null, Agent.Person, "Tess Tester", null);
		store(dest).reset();

		console("add", src, dest);
		assertTrue(store(dest).hasAgent(Agent.Person, "Tess Tester", null));

		assertTrue(console("showstore", dest).contains("Tess Tester"));

		console("reset", dest);
		assertTrue(store(dest).isEmpty());
		assertFalse(store(src).isEmpty());
	}
}
