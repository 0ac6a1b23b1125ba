/*
 * Tests the admin console by running each command in a separate JVM over TDB stores, SQLite user
 * stores, an embedded Fuseki endpoint and settings files, all built in the temporary folder, then
 * opening the results directly to check them. The helpers load the sample Turtle into a TDB store,
 * read a store back into memory, collect annotation URIs and build a user store in the older
 * layout from an SQL script. The tests chain commands on the same stores, so each assertion
 * depends on the steps before it. The Virtuoso test reuses the static console helper.
 */
package org.bratavia.annosys.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.jena.fuseki.EmbeddedFusekiServer;
import org.apache.jena.riot.RDFDataMgr;
import org.bratavia.annosys.message.AnnotationMessage;
import org.bratavia.annosys.message.MessageSystem;
import org.bratavia.annosys.message.Subscription;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.TDBAnnotationStore;
import org.bratavia.annosys.rdf.openannotation.OAAnnotation;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.DatasetGraphFactory;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.vocabulary.RDF;

/**
 * Runs AdminConsole.main on stores, user stores and settings in a temporary folder, each time in
 * a JVM of its own because the console ends with System.exit.
 */
public class AdminConsoleTest {

	/**
	 * OLD is the base address in the sample data and NEW the base that the URI commands and clone
	 * rewrite it to; the expected URIs below are built by replacing OLD with NEW.
	 */
	static final String SAMPLE = "home/samples/annotations.ttl";
	static final String OLD = "http://127.0.0.1:18080", NEW = "http://127.0.0.1:18081";
	static final String ANNOTATION = OLD + "/services/annotations/annosys/annotation/";
	static final String PAULA = ANNOTATION + "1004/1409565600000", CARL = ANNOTATION + "1005/1409565600000";
	static final String RECORD = OLD + "/services/records/NHMA/Herbarium/NHMA-H-000123/1409565600000/abcd2.06b";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the console with these arguments, checks its exit status and returns what it printed. */
	String console(int exitStatus, String... args) throws Exception {
		// The test's temporary root holds the default user store, so commands given no user store
		// write only there.
		return console(tmp.getRoot().toPath(), exitStatus, args);
	}

	/**
	 * Runs the console with these arguments, its default user store in the folder, checks its exit
	 * status and returns what it printed.
	 */
	static String console(Path folder, int exitStatus, String... args) throws Exception {
		// The child JVM uses this JVM's java binary and class path, and AnnoSys.authDB points it
		// at default-auth.db in the folder.
		List<String> command = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-DAnnoSys.authDB=jdbc:sqlite:" + folder.resolve("default-auth.db"),
				"-cp", System.getProperty("java.class.path"), AdminConsole.class.getName()));
		command.addAll(Arrays.asList(args));
		// Error output is merged into the returned text, so a failing command's messages appear in
		// the assertion message.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Reading to the end of the stream before waitFor stops the child from blocking on a full
		// output pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The printed text is the failure message if the exit status differs.
		assertEquals(output, exitStatus, process.waitFor());
		return output;
	}

	/** A TDB store in the folder with the sample annotations, released for the console's JVM. */
	static void load(Path folder) {
		// The write transaction is committed before release, so the console's JVM sees the loaded
		// triples.
		Dataset dataset = TDBFactory.createDataset(folder.toString());
		dataset.begin(ReadWrite.WRITE);
		RDFDataMgr.read(dataset.getDefaultModel(), SAMPLE);
		dataset.commit();
		dataset.end();
		TDBFactory.release(dataset);
	}

	/** The triples of the TDB store in the folder. */
	static Model read(Path folder) {
		Dataset dataset = TDBFactory.createDataset(folder.toString());
		dataset.begin(ReadWrite.READ);
		// The triples are copied into a memory model inside the read transaction, so the result
		// stays usable after end and release.
		Model result = ModelFactory.createDefaultModel().add(dataset.getDefaultModel());
		dataset.end();
		TDBFactory.release(dataset);
		return result;
	}

	static Set<String> annotations(Model model) {
		Set<String> result = new HashSet<String>();
		// Only subjects typed as an Open Annotation count; toList takes every subject from the
		// iterator before the loop.
		for (Resource annotation : model.listSubjectsWithProperty(RDF.type, model.createResource(OAAnnotation.AnnotationIRI)).toList()) {
			result.add(annotation.getURI());
		}
		return result;
	}

	/** A user store in the layout of release 2014.05.07, from the sample. */
	static String oldUserStore(Path file) throws Exception {
		String url = "jdbc:sqlite:" + file;
		try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
			// The script is split at a semicolon followed by a newline, and blank pieces such as
			// the text after the last statement are skipped.
			for (String sql : new String(Files.readAllBytes(Paths.get("home/samples/auth-2014.05.07.sql")), StandardCharsets.UTF_8).split(";\n")) {
				if (!sql.isBlank()) {
					statement.execute(sql);
				}
			}
		}
		return url;
	}

	@Test
	public void storeCommands() throws Exception {
		// model is the source store; copy is first made by the add command.
		Path model = tmp.getRoot().toPath().resolve("model"), copy = tmp.getRoot().toPath().resolve("copy");
		load(model);
		String store = "tdb:" + model, copyStore = "tdb:" + copy;
		assertTrue(console(0, "showstore", store).contains(ANNOTATION + "1010"));
		assertTrue(console(0, "listagents", store).contains("member:Agent[ class=Person, name=Carl Curt, organisation=Natural History Museum A"));

		console(0, "add", store, copyStore);
		console(0, "updateresourceuris", copyStore, OLD, NEW);
		String newAnnotation = ANNOTATION.replace(OLD, NEW);
		// After the rewrite both sample annotations, 1001 and 1010, carry the NEW base.
		assertEquals(new HashSet<String>(Arrays.asList(newAnnotation + "1001", newAnnotation + "1010")), annotations(read(copy)));
		assertTrue(read(copy).containsResource(ResourceFactory.createResource(PAULA.replace(OLD, NEW))));

		Resource specificResource = ResourceFactory.createResource(OAAnnotation.SpecificResourceIRI);
		// The sample holds two specific resources as blank nodes; the command gives each of them
		// an HTTP URI, leaving none anonymous.
		assertEquals(2, read(model).listSubjectsWithProperty(RDF.type, specificResource).toList().stream().filter(Resource::isAnon).count());
		console(0, "updateannotatedelementstohttpresourceuris", store);
		assertEquals(0, read(model).listSubjectsWithProperty(RDF.type, specificResource).toList().stream().filter(Resource::isAnon).count());

		// Removing 1001 from model leaves 1010, while removing the unpublished ones from copy
		// leaves 1001, so the sample counts 1001 as published and 1010 as not.
		console(0, "removeannotation", store, ANNOTATION + "1001");
		assertEquals(new HashSet<String>(Arrays.asList(ANNOTATION + "1010")), annotations(read(model)));
		console(0, "removeunpublishedannotations", copyStore);
		assertEquals(new HashSet<String>(Arrays.asList(newAnnotation + "1001")), annotations(read(copy)));
		console(0, "reset", copyStore);
		assertTrue(read(copy).isEmpty());
	}

	@Test
	public void userStoreCommands() throws Exception {
		String url = oldUserStore(tmp.getRoot().toPath().resolve("auth.db"));
		// The store is first migrated from the old layout, then its resource URIs are moved from
		// OLD to NEW.
		console(0, "updateauthstore", url);
		console(0, "updateauthstoreresourceuris", url, OLD, NEW);
		// showusers prints one space-separated line per user; paula's line must carry her resource
		// URI under NEW.
		assertTrue(console(0, "showusers", url).contains("paula Paula Prim Natural History Museum A paula@localhost Person "
				+ PAULA.replace(OLD, NEW) + " {SHA}hvfkN/qlp/zhXR3cuerq6jd2Z7g= 1"));
	}

	@Test
	public void listAnnotationsOfSparqlEndpoint() throws Exception {
		DatasetGraph dataset = DatasetGraphFactory.createMem();
		RDFDataMgr.read(dataset, SAMPLE);
		int port;
		// Port 0 lets the system pick a free port; the socket is closed so Fuseki can bind it.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		EmbeddedFusekiServer fuseki = EmbeddedFusekiServer.create(port, dataset, "/annosys");
		fuseki.start();
		try {
			// The query endpoint path is built from the dataset name given to Fuseki.
			String output = console(0, "listannotations", "http://127.0.0.1:" + port + "/annosys/query");
			assertTrue(output.contains("<" + ANNOTATION + "1001>"));
			assertTrue(output.contains("<" + ANNOTATION + "1010>"));
		} finally {
			fuseki.stop();
		}
	}

	/** The settings of an installation in the folder home, served at base. */
	static Path settings(Path home, String base) throws Exception {
		Path result = Files.createDirectories(home).resolve("annosys.properties");
		// The base identifier setting is a comma-separated list that begins with the annotation
		// service address under the given base.
		Files.write(result, String.join("\n",
				"AnnoSys.home.dir = " + home, "AnnoSys.repository.uri = " + base, "AnnoSys.servlet.context =",
				"AnnoSys.repository.model = " + home.resolve("model"), "AnnoSys.repository.model.type = tdb",
				"AnnoSys.repository.model.baseId = " + base + "/services/annotations, urn:lsid:annosys.local, annosys, annotation, , , ",
				"AnnoSys.repository.model.backup = " + home.resolve("backup"), "AnnoSys.repository.model.backup.type = tdb",
				"AnnoSys.authDB = jdbc:sqlite:" + home.resolve("auth.db"), "AnnoSys.repository.record = " + home.resolve("record"),
				"AnnoSys.repository.agent = " + home.resolve("agent"), "AnnoSys.repository.message = " + home.resolve("message"),
				"AnnoSys.message.subscription.db = jdbc:sqlite:" + home.resolve("subscription.db"),
				"AnnoSys.message.broker.name = annosys", "AnnoSys.message.broker.url = vm://annosys?create=false").getBytes(StandardCharsets.UTF_8));
		return result;
	}

	static MessageSystem messageSystem(Path home, TDBAnnotationStore store) throws Exception {
		// The message system uses the home's message folder, subscription database and record
		// folder, with the vm broker named annosys.
		return MessageSystem.getInstance(home.resolve("message").toString(), "annosys", URI.create("vm://annosys?create=false"),
				"jdbc:sqlite:" + home.resolve("subscription.db"), home.resolve("record"), store).start();
	}

	/**
	 * clone copies the stores and folders to an installation with another base URI and a home folder
	 * still to be made, then moves paula's message box and subscription; carl's box stays his own.
	 */
	@Test
	public void cloneAndUpdateMessageSystem() throws Exception {
		Path src = tmp.getRoot().toPath().resolve("src"), dest = tmp.getRoot().toPath().resolve("dest");
		Path srcSettings = settings(src, OLD), destSettings = settings(dest, NEW);
		// the destination's home folder does not exist yet
		Files.write(destSettings, Files.readString(destSettings).replace("AnnoSys.home.dir = " + dest,
				"AnnoSys.home.dir = " + dest.resolve("home")).getBytes(StandardCharsets.UTF_8));
		// A marker file in each of these folders shows whether clone copied it into the
		// destination's home.
		String[] homeFolders = { "resources", "samples", "schema" };
		for (String folder : homeFolders) {
			Files.write(Files.createDirectories(src.resolve(folder)).resolve("file"), folder.getBytes(StandardCharsets.UTF_8));
		}
		load(src.resolve("model"));
		oldUserStore(src.resolve("auth.db"));
		Files.createDirectories(src.resolve("record"));
		Files.copy(Paths.get("home/samples/NHMA-H-000123.xml"), src.resolve("record/NHMA-H-000123.xml"));
		Files.createDirectories(src.resolve("agent/paula"));
		// paula's open editor points at a record address under OLD, which clone has to rewrite to
		// NEW.
		Files.write(src.resolve("agent/paula/user.properties"), ("openEditors = " + RECORD).getBytes(StandardCharsets.UTF_8));
		TDBAnnotationStore store = new TDBAnnotationStore(src.resolve("model").toString(), Config.getInstance().getRepositoryModelBaseId());
		MessageSystem messaging = messageSystem(src, store);
		Agent paula = Agent.getInstance(store, PAULA);
		// paula's queue gets one message naming annotation 1001 under OLD.
		messaging.getCamelContext().createProducerTemplate().sendBody(messaging.getMessageQueue(paula),
				new AnnotationMessage(PAULA, PAULA, "Identification", "", ANNOTATION + "1001"));
		Subscription subscription = new Subscription(false);
		subscription.setSubscriberId(PAULA);
		subscription.add("subs_institute", "NHMA");
		messaging.subscribe(subscription);
		// Stopping the message system and releasing the TDB store leave the folders free for the
		// console's JVM.
		messaging.stop();
		TDBFactory.release(store.getDataset());

		console(0, "clone", srcSettings.toString(), destSettings.toString());

		Model model = read(dest.resolve("model"));
		assertTrue(annotations(model).contains(ANNOTATION.replace(OLD, NEW) + "1001"));
		// clone fills the backup store with the same triples as the model.
		assertTrue(read(dest.resolve("backup")).isIsomorphicWith(model));
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + dest.resolve("auth.db"))) {
			PreparedStatement query = connection.prepareStatement("SELECT resourceId FROM subjects WHERE uid = ?");
			query.setString(1, "paula");
			assertEquals(PAULA.replace(OLD, NEW), query.executeQuery().getString(1));
		}
		assertEquals(RECORD.replace(OLD, NEW), new PropertiesConfiguration(dest.resolve("agent/paula/user.properties").toFile()).getString("openEditors"));
		assertTrue(Files.exists(dest.resolve("record/NHMA-H-000123.xml")));
		for (String folder : homeFolders) {
			assertTrue(folder, Files.exists(dest.resolve("home").resolve(folder).resolve("file")));
		}
		// The store is reopened with the NEW annotation base, as the clone's settings give it.
		store = new TDBAnnotationStore(dest.resolve("model").toString(),
				Config.getInstance().getRepositoryModelBaseId().setBaseURI(URI.create(NEW + "/services/annotations")));
		// the vocabulary is no address of the program, so the cloned store still finds annotations by type
		assertEquals(Arrays.asList(ANNOTATION.replace(OLD, NEW) + "1001"),
				store.listAnnotationsByType("Identification").stream().map(Annotation::getURI).collect(Collectors.toList()));
		messaging = messageSystem(dest, store);
		paula = Agent.getInstance(store, PAULA.replace(OLD, NEW));
		// The moved message names annotation 1001 under the NEW base.
		assertEquals(ANNOTATION.replace(OLD, NEW) + "1001", messaging.listMessages(paula).get(0).getAnnotationUri());
		assertEquals(1, messaging.getSubscriptions(paula).size());
		// carl had no messages before the clone, and none are added to his box.
		assertTrue(messaging.listMessages(Agent.getInstance(store, CARL.replace(OLD, NEW))).isEmpty());
		messaging.stop();
	}

	@Test
	public void unknownCommandExitsWith1() throws Exception {
		assertTrue(console(1, "nosuchcommand").contains("Unknown command: nosuchcommand"));
	}
}
