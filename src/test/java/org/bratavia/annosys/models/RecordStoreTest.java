package org.bratavia.annosys.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Imports records from the samples into a record store and a TDB store in a temporary folder.
 */
public class RecordStoreTest {

	static RecordStore recordStore;

	@BeforeClass
	public static void setUp() throws Exception {
		recordStore = newRecordStore(Files.createTempDirectory("annosys-records"));
	}

	/**
	 * The record store of a test in the folder (record/, imports through temp/) over a TDB store
	 * (model/) that is also the factory's. Call it before the settings are first read.
	 */
	public static RecordStore newRecordStore(Path tmp) {
		System.setProperty("AnnoSys.repository.record.temp", tmp.resolve("temp").toString());
		AnnotationStoreFactory.setInstance(new TDBAnnotationStore(tmp.resolve("model").toString(),
				Config.getInstance().getRepositoryModelBaseId()));
		return RecordStore.getInstance(AnnotationStoreFactory.getInstance(), tmp.resolve("record"));
	}

	/** Imports the records of a file in home/samples. */
	public static List<Record> importSample(RecordStore recordStore, String sample) throws Exception {
		try (InputStream in = new FileInputStream("home/samples/" + sample)) {
			return recordStore.importRecord(in);
		}
	}

	static TreeSet<String> unitIDs(List<Record> records) {
		TreeSet<String> result = new TreeSet<String>();
		for (Record record : records) {
			result.add(record.getRecordGUID().getObjectid());
		}
		return result;
	}

	/** A single record: listed, read back by GUID; an unchanged re-import keeps it, a changed one is the new current version. */
	@Test
	public void importRecordFile() throws Exception {
		List<Record> imported = importSample(recordStore, "BGW0045678.xml");
		assertEquals(1, imported.size());
		GUID guid = imported.get(0).getRecordGUID();
		assertEquals("BGW", guid.getAuthority());
		assertEquals("Herbarium", guid.getNamespace());
		assertTrue(recordStore.listRecordGUIDs(true, true).contains(guid));
		Record stored = recordStore.parseRecord(guid);
		assertEquals("BGW0045678", stored.getUnitID());
		assertEquals(guid, stored.getRecordGUID());

		assertEquals(guid, importSample(recordStore, "BGW0045678.xml").get(0).getRecordGUID());
		assertEquals(1, recordStore.listRecordGUIDs(guid, true, true).size());

		String changed = new String(Files.readAllBytes(Paths.get("home/samples/BGW0045678.xml")), StandardCharsets.UTF_8)
				.replace("</abcd:UnitID>", "</abcd:UnitID><abcd:UnitIDNumeric>45678</abcd:UnitIDNumeric>");
		GUID newGuid = recordStore.importRecord(new ByteArrayInputStream(changed.getBytes(StandardCharsets.UTF_8)))
				.get(0).getRecordGUID();
		assertFalse(newGuid.equals(guid));
		assertEquals(newGuid, recordStore.getCurrentVersion(guid).getRecordGUID());
		assertTrue(recordStore.isCurrentVersion(newGuid));
		assertFalse(recordStore.isCurrentVersion(guid));
		assertEquals(guid, recordStore.listRecordGUIDs(guid, false, true).get(0));
		// with two versions the record is listed once among current and once among history versions
		assertEquals(1, recordStore.listRecordGUIDs(true, false).stream().filter(g -> g.getObjectid().equals("BGW0045678")).count());
		assertEquals(1, recordStore.listRecordGUIDs(false, true).stream().filter(g -> g.getObjectid().equals("BGW0045678")).count());
	}

	/** A URI with more parts than a GUID has is read; the extra parts are ignored. */
	@Test(timeout = 10000)
	public void guidFromLongURI() throws Exception {
		GUID guid = new GUID(URI.create("http://other.example/"), null,
				"http://other.example/BGW/Herbarium/BGW0045678/1/abcd2.06b/extra");
		assertEquals("BGW", guid.getAuthority());
		assertEquals("BGW0045678", guid.getObjectid());
	}

	/** The GUID of an ABCD document names its unit; a document without a namespace has no schema. */
	@Test
	public void guidFromDocument() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		GUID guid = new GUID(factory.newDocumentBuilder().parse(new File("home/samples/NHMA-H-000123.xml")), null);
		assertEquals("NHMA", guid.getAuthority());
		assertEquals("NHMA-H-000123", guid.getObjectid());
		assertNull(new GUID(factory.newDocumentBuilder().parse(new ByteArrayInputStream("<DataSets/>".getBytes(StandardCharsets.UTF_8))), null)
				.getAuthority());
	}

	@Test
	public void importZip() throws Exception {
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("NHMA-H-000124", "NHMA-H-000125")),
				unitIDs(importSample(recordStore, "records.zip")));
	}

	/** The response holds two units: each becomes a record of its own. */
	@Test
	public void importBioCASEResponse() throws Exception {
		List<Record> imported = importSample(recordStore, "biocase-response.xml");
		assertEquals(new TreeSet<String>(java.util.Arrays.asList("NHMA-H-000210", "NHMA-H-000211")), unitIDs(imported));
		for (Record record : imported) {
			Record stored = recordStore.parseRecord(record.getRecordGUID());
			assertEquals(record.getRecordGUID().getObjectid(), stored.getUnitID());
			assertEquals(1, stored.getDocument().listNodes(
					ElementSelectors.getInstance().getXMLSelector("Unit", "abcd2.06b")).size());
		}
	}
}
