/*
 * Starts the BioCASe provider over home/samples, imports one unit from it by institution code,
 * collection and unit ID through the pywrapper.cgi path, and checks the record's GUID parts and
 * its stored unit ID. A request for a unit ID that the samples lack returns an empty list and
 * leaves the store with one record. The provider is stopped in finally, even when an assertion
 * fails.
 */
package org.bratavia.annosys.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.bratavia.stubs.biocase.BioCaseProvider;
import org.junit.Test;

/**
 * Imports a record from the BioCASe provider stand-in, serving the samples, into a record store in a
 * temporary folder.
 */
public class RecordStoreProviderTest {

	@Test
	public void importRecordFromProvider() throws Exception {
		RecordStore recordStore = RecordStoreTest.newRecordStore(Files.createTempDirectory("annosys-provider"));
		BioCaseProvider provider = new BioCaseProvider(new File("home/samples"), 0).start();
		try {
			URL url = new URL(provider.getURL() + "/biocase/pywrapper.cgi");
			List<Record> imported = recordStore.importRecord(url, BioCaseProvider.PROTOCOL_NS,
					BioCaseProvider.ABCD_NS, "NHMA", "Herbarium", "NHMA-H-000123");
			assertEquals(1, imported.size());
			GUID guid = imported.get(0).getRecordGUID();
			assertEquals("NHMA", guid.getAuthority());
			assertEquals("Herbarium", guid.getNamespace());
			assertEquals("NHMA-H-000123", recordStore.parseRecord(guid).getUnitID());

			// An unknown unit ID yields an empty list rather than an exception, and the count
			// below shows that nothing was added.
			assertTrue(recordStore.importRecord(url, BioCaseProvider.PROTOCOL_NS, BioCaseProvider.ABCD_NS,
					"NHMA", "Herbarium", "NHMA-H-999999").isEmpty());
			assertEquals(1, recordStore.listRecordGUIDs(true, true).size());
		} finally {
			provider.stop();
		}
	}
}
