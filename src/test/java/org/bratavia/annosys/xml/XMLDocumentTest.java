/*
 * Reads a sample ABCD record, adds and removes one element there, and then removes an attribute
 * from a two-element document to see which emptied elements go with it.
 */
package org.bratavia.annosys.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.bratavia.annosys.models.XMLSelector;
import org.junit.Test;

/**
 * Navigation in a record document: read a value, insert and remove an element.
 */
public class XMLDocumentTest {

	/** The selector of a path below the unit of an ABCD 2.06 record. */
	public static XMLSelector unit(String path) {
		// The xmlns() part binds the abcd prefix that the xpointer() path uses.
		return new XMLSelector("xmlns(abcd=http://www.tdwg.org/schemas/abcd/2.06)"
				+ "xpointer(/abcd:DataSets/abcd:DataSet/abcd:Units/abcd:Unit" + path + ")");
	}

	@Test
	public void insertAndRemoveElement() throws Exception {
		XMLDocument doc = new XMLDocument(new File("home/samples/BGW0045678.xml"));
		assertEquals("http://www.tdwg.org/schemas/abcd/2.06", doc.getNamespaceURI().toString());
		assertEquals("BGW0045678", doc.getValue(unit("/abcd:UnitID"), "none"));

		XMLSelector added = unit("/abcd:SpecimenUnit/abcd:Preparations/abcd:Preparation/abcd:PreparationDate");
		// The preparation date is not in the sample record, so the insert below is what creates
		// it.
		assertNull(doc.getNode(added));
		doc.getNavigator().insertElement(added, true);
		assertEquals("abcd:PreparationDate", doc.getNode(added).getName());
		// The new element has no text, so getValue gives the fallback "none".
		assertEquals("none", doc.getValue(added, "none"));
		// The insert leaves the unit's other values as they were.
		assertEquals("BGW0045678", doc.getValue(unit("/abcd:UnitID"), "none"));

		doc.getNavigator().removeElement(added, true);
		assertNull(doc.getNode(added));
		assertNotNull(doc.getNode(unit("/abcd:UnitID")));

		// emptied parents are removed up to, not including, the root
		File small = File.createTempFile("annosys-record", ".xml");
		small.deleteOnExit();
		java.nio.file.Files.write(small.toPath(), "<a><b x=\"1\"/></a>".getBytes("UTF-8"));
		doc = new XMLDocument(small);
		// Removing b's only attribute leaves b empty, so b is removed with it, while the root a
		// stays.
		doc.getNavigator().removeElement(new XMLSelector("xpointer(/a/b/@x)"), true);
		assertNull(doc.getNode(new XMLSelector("xpointer(/a/b)")));
		assertNotNull(doc.getNode(new XMLSelector("xpointer(/a)")));
	}
}
