/*
 * Parses the ABCD 2.06 schema once into the shared `abcd` field, then checks element lookups,
 * restrictions, documentation and namespace registration on that model, and diffs it against a
 * copy of the schema file with one element renamed. Both tests read the static schema, so they
 * rely on `setUp` having run first, and every schema path is resolved against the working
 * directory.
 */
package org.bratavia.annosys.xsd;

import static org.bratavia.annosys.xml.XMLDocumentTest.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.bratavia.annosys.models.XMLSelector;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local ABCD 2.06 schema: parse, value elements, restrictions, documentation, diff.
 */
public class XSDSchemaTest {

	/**
	 * Shared by both tests; set once by `setUp` before either runs.
	 */
	static XSDSchema abcd;

	@BeforeClass
	public static void setUp() throws Exception {
		// The relative path only resolves when the tests run from the project root; `parse()`
		// returns the schema so it can be stored directly.
		abcd = new XSDSchema(new File("home/schema/abcd/ABCD_2.06.xsd")).parse();
	}

	@Test
	public void valueElementsRestrictionsAndDocumentation() throws Exception {
		assertEquals("http://www.tdwg.org/schemas/abcd/2.06", abcd.getTargetNamespace().toString());
		assertTrue(abcd.isElement(unit("/abcd:UnitID")));
		assertTrue(abcd.isValueElement(unit("/abcd:UnitID")));
		// An empty suffix selects the unit element itself, which is declared as an element but is
		// not a value element.
		assertTrue(abcd.isElement(unit("")));
		assertFalse(abcd.isValueElement(unit("")));
		assertFalse(abcd.isElement(unit("/abcd:NoSuchElement")));

		assertTrue(abcd.getRestriction(unit("/abcd:RecordBasis")).getEnumeration().contains("PreservedSpecimen"));
		assertTrue(abcd.getDeclaration(unit("/abcd:UnitID")).getDocumentation()
				.startsWith("Identifier of the unit within its source"));
		// Parsing is expected to have registered the schema under its target namespace in the
		// singleton context.
		assertNotNull(XSDSchemaNamespaceContext.getInstance().getSchema("http://www.tdwg.org/schemas/abcd/2.06"));

		// a selector of the record tree keeps its position when its declaration is looked up
		XMLSelector second = unit("/abcd:Identifications/abcd:Identification[2]/abcd:Date");
		assertNotNull(abcd.getDeclaration(second));
		assertTrue(second.getSelectorExpression().endsWith("abcd:Identification[2]/abcd:Date"));

		// a declaration of another namespace than its parent's keeps its own prefix
		XSDSchema dwc = new XSDSchema(new File("home/schema/dwc/tdwg_dwc_simple.xsd")).parse();
		assertTrue(dwc.getAllElements().keySet().stream().anyMatch(
				selector -> selector.getSelectorExpression().equals("/sdwc:SimpleDarwinRecord/dwc:scientificName")));
	}

	@Test
	public void diff() throws Exception {
		Path changed = Files.createTempFile("annosys-abcd", ".xsd");
		String xsd = new String(Files.readAllBytes(Paths.get("home/schema/abcd/ABCD_2.06.xsd")), StandardCharsets.UTF_8);
		// Every occurrence of the `name` attribute is renamed, and the diff below expects exactly
		// one declaration to change: one element removed and one added.
		Files.write(changed, xsd.replace("name=\"KindOfUnit\"", "name=\"PartOfUnit\"").getBytes(StandardCharsets.UTF_8));
		XSDSchemaDiff diff = abcd.generateDiff(new XSDSchema(changed.toFile()).parse(), false);
		// The temporary copy is deleted as soon as it is parsed, so a failing assertion does not
		// leave it behind.
		Files.delete(changed);

		assertEquals(1, diff.getAddedElements().size());
		// The path forms of the two selectors are compared rather than the selector objects.
		assertEquals(unit("/abcd:PartOfUnit").getSelectorExpressionAsPath(false),
				diff.getAddedElements().get(0).getSelector().getSelectorExpressionAsPath(false));
		assertEquals(1, diff.getRemovedElements().size());
		assertEquals("KindOfUnit", diff.getRemovedElements().get(0).getLocalName());
	}
}
