/*
 * Runs the unitloader request classes against a local BioCASe provider and a GreenMail SMTP
 * server, and checks the parsed responses and the result mails. `start` must run before any
 * request. It gives the library a temporary home with copies of the shipped settings, starts both
 * servers and publishes their addresses through system properties. All tests share this static
 * state, and `stop` restores or clears every property it set. Each test first empties the
 * mailboxes, so mail counts and indexes only ever see that test's messages.
 */
package org.bratavia.unitrequestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.bratavia.stubs.biocase.BioCaseProvider;
import org.bratavia.unitloader.Comp;
import org.bratavia.unitloader.ProtocolQuery;
import org.bratavia.unitloader.Provider;
import org.bratavia.unitloader.QBool;
import org.bratavia.unitloader.Response;
import org.bratavia.unitloader.StaticStuff;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The unitloader library against the BioCASe provider stand-in: capabilities, scan and search
 * requests, their responses as XmlExtractor reads them, and the result mail.
 */
public class BioCaseRequestTest {
	/**
	 * As a class rule, the folder exists before `start` and is deleted after the last test.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	static BioCaseProvider provider;
	static GreenMail greenMail;
	static String userHome;

	@BeforeClass
	public static void start() throws Exception {
		// the library reads ~/unitloader: a home of its own with the shipped settings
		File home = folder.newFolder("home");
		// The `log` directory is created up front because the copied settings are placed only
		// beside it.
		new File(home, "unitloader/log").mkdirs();
		for (String file : new String[] { "configuration.xml", "queryConcepts.xml", "operators.xml" }) {
			Files.copy(Paths.get("home/unitloader", file), home.toPath().resolve("unitloader/" + file));
		}
		// The original value is kept so that `stop` can restore it for later test classes.
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getPath());
		provider = new BioCaseProvider(new File("src/test/resources/biocase"), 0).start();
		System.setProperty("unitloader.provider.url", provider.getURL());
		// With `dynamicPort`, GreenMail binds a free port; the port actually chosen is read back
		// on the next lines and published as `mail.smtp.port`.
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		greenMail.start();
		System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
	}

	@AfterClass
	public static void stop() {
		// Also clears the properties set in `start`, so no later test class picks up these local
		// servers.
		greenMail.stop();
		provider.stop();
		System.setProperty("user.home", userHome);
		System.clearProperty("mail.smtp.port");
		System.clearProperty("unitloader.provider.url");
	}

	@Before
	public void clearMail() throws Exception {
		// Without purging, mail from an earlier test would be counted, and
		// `getReceivedMessages()[0]` could return the wrong message.
		greenMail.purgeEmailFromAllMailboxes();
	}

	/**
	 * Builds a new list on each call, with one provider at the local server's URL and the
	 * `/pywrapper.cgi` path.
	 */
	private static ArrayList<Provider> providers() {
		return new ArrayList<Provider>(Arrays.asList(new Provider(provider.getURL(), "/pywrapper.cgi")));
	}

	@Test
	public void capabilitiesAndScanThroughReqScanInterface() {
		// `getIntermediate` returns one entry per provider; with a single provider, entry 0 is its
		// `Response`.
		List<?> capabilities = new ReqScanInterface(providers(),
				new ProtocolQuery("capabilities").getProtocolRequestString(), 5000, 100).getIntermediate();
		Response response = (Response) capabilities.get(0);
		assertEquals("ok", response.getStatus());
		assertEquals("capabilities", response.getType());
		// The content keeps the provider's CRLF line breaks, so the expected text includes `\r\n`.
		assertTrue(response.getContent(), response.getContent().contains(
				"\r\n<capabilities><SupportedSchemas"));
		assertTrue(response.getContent().contains("<Concept>/DataSets/DataSet/Units/Unit/UnitID</Concept>"));
		// `response2HTML` escapes the angle brackets of the XML so it can be shown as text.
		assertTrue(response.response2HTML().contains("&lt;Concept&gt;/DataSets/DataSet/Units/Unit/UnitID&lt;/Concept&gt;"));

		ProtocolQuery scan = new ProtocolQuery("scan");
		scan.setScanFilter(StaticStuff.getQueryConcept("HigherTaxon"));
		response = (Response) new ReqScanInterface(providers(), scan.getProtocolRequestString(), 5000,
				100).getIntermediate().get(0);
		assertEquals("ok", response.getStatus());
		// Scan values are checked in the order the provider returns them, each followed by CRLF.
		assertTrue(response.getContent(), response.getContent().endsWith(
				"<scan><value>Fagaceae</value>\r\n<value>Pinaceae</value>\r\n</scan>\r\n"));
	}

	/** A provider address that is no URL gives a failed response instead of no answer. */
	@Test(timeout = 10000)
	public void malformedProviderURLGivesAFailedResponse() {
		// The `:x` path turns the joined address into an invalid URL; the timeout makes the test
		// fail rather than hang if no response arrives.
		List<?> result = new ReqScanInterface(new ArrayList<Provider>(Arrays.asList(new Provider(provider.getURL(), ":x"))),
				new ProtocolQuery("capabilities").getProtocolRequestString(), 5000, 100).getIntermediate();
		assertEquals("failed", ((Response) result.get(0)).getStatus());
	}

	@Test
	public void searchThroughReqSearchInterfaceMailsTheResult() throws Exception {
		ProtocolQuery search = new ProtocolQuery("search");
		Comp name = new Comp("like", StaticStuff.getQueryConcept("FullName"), "*sylv*", true);
		Comp country = new Comp("in", StaticStuff.getQueryConcept("ISOCountry"),
				new ArrayList<String>(Arrays.asList("DE", "AT")), true);
		search.setQuery(1, 5, new QBool("and", name, country), true);
		Response response = (Response) new ReqSearchInterface(providers(), "user@localhost",
				search.getProtocolRequestString(), 5000, 1000, 1).getIntermediate().get(0);
		assertEquals("ok", response.getStatus());
		// The provider reports 2 matching units in total, but the returned page holds only 1,
		// starting at record 1.
		assertEquals(2, response.getTotalSearchHits());
		assertEquals(1, response.getRecordCount());
		assertEquals(1, response.getRecordStart());
		assertTrue(response.getContent(), response.getContent().contains("<UnitID>TI-0003</UnitID>"));
		assertTrue(response.getContent().startsWith(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<DataSets xmlns=\"" + BioCaseProvider.ABCD_NS + "\">"));

		// The mail arrives after the response is returned, so the test waits up to 5 s for it.
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertEquals("user@localhost", mail.getAllRecipients()[0].toString());
		assertTrue(((String) mail.getContent()).contains("totalSearchHits: 2"));
	}

	@Test
	public void requestClassesAskTheStandInAndMailTheResults() throws Exception {
		// No recipient or provider list is passed in; both come from inside the library, and the
		// assertions below check the recipient.
		new ReqCapabilities().go();
		new ReqScan().go();
		new ReqSearch().go();
		// ReqScan asks 12 providers, the others 1 and 4, one mail each after the last response
		assertTrue(greenMail.waitForIncomingEmail(10000, 3));
		// The bodies are joined so the checks do not depend on which mail arrived first.
		String bodies = "";
		for (MimeMessage mail : greenMail.getReceivedMessages()) {
			assertEquals("recipient@provider.example", mail.getAllRecipients()[0].toString());
			bodies += mail.getContent();
		}
		assertTrue(bodies.contains("type: capabilities"));
		assertTrue(bodies.contains("<value>Pinaceae</value>"));
		assertTrue(bodies.contains("<UnitID>TI-0003</UnitID>"));
		// No mail body reports a failed request, so every provider these classes asked answered.
		assertTrue(!bodies.contains("status: failed"));
	}
}
