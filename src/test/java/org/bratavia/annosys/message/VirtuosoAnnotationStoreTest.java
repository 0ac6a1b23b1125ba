/*
 * Configures both the main annotation store and its backup as Virtuoso graphs under one server
 * URL, resets them and installs them in the factory. It then builds a draft annotation in a third
 * graph opened from a URI. The draft is reopened from that URI and each field is read back.
 * Publishing then puts a copy into both the main store and the backup, each holding exactly one
 * annotation for the record, and the draft graph no longer returns it.
 */
package org.bratavia.annosys.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AnnotationType;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.VirtuosoAnnotationStore;
import org.junit.Test;

/**
 * The annotation store and its backup as "virtuoso", on the local Virtuoso server that .ci/run
 * starts (README, "Virtuoso"): annotate a record, read the annotation back, publish it.
 */
public class VirtuosoAnnotationStoreTest {

	/**
	 * JDBC URL of the local Virtuoso server; the tests append a suffix to form each graph name:
	 * model, backup or draft.
	 */
	static final String SERVER = "jdbc:virtuoso://127.0.0.1:11111/graph=urn:annosys:test:";

	@Test
	public void annotateReadBackAndPublish() throws Exception {
		MessageTestSupport.start();
		Config config = Config.getInstance();
		// Type and location are set as properties before the stores are built, because each
		// VirtuosoAnnotationStore is given the config; the second constructor argument is true for
		// the backup.
		config.setStringProperty("AnnoSys.repository.model.type", "virtuoso");
		config.setStringProperty("AnnoSys.repository.model", SERVER + "model");
		config.setStringProperty("AnnoSys.repository.model.backup.type", "virtuoso");
		config.setStringProperty("AnnoSys.repository.model.backup", SERVER + "backup");
		// Both key prefixes get the same credentials, which gives the keys model.user,
		// model.password, backup.user and backup.password.
		for (String key : new String[] { "AnnoSys.repository.model.", "AnnoSys.repository.model.backup." }) {
			config.setStringProperty(key + "user", "dba");
			config.setStringProperty(key + "password", "dba");
		}
		// reset() is called on each store before use; the counts of exactly one annotation below
		// depend on the graphs holding no earlier annotations for the record.
		AnnotationStore store = new VirtuosoAnnotationStore(config, false).reset();
		AnnotationStore backup = new VirtuosoAnnotationStore(config, true).reset();
		AnnotationStoreFactory.setInstance(store);
		AnnotationStoreFactory.setBackupInstance(backup);
		Record record = MessageTestSupport.importRecord("NHMA-H-000123.xml");
		MessageTestSupport.register("anna", null);
		MessageTestSupport.startMessageSystem();
		MessageTestSupport.login("anna");

		// The draft store is opened from a URI of scheme virtuoso whose remainder is the JDBC URL
		// plus "draft", with the credentials as query parameters.
		URI draftURI = URI.create("virtuoso:" + SERVER + "draft?user=dba&password=dba");
		AnnotationStore draft = AnnotationStoreFactory.newInstance(draftURI, config.getRepositoryModelBaseId()).reset();
		Agent agent = Agent.newInstance(draft, null, Agent.Person, "Tess Tester", null);
		ElementSelector selector = AnnotationType.getTypeElements("abcd2.06b", "Identification").get(0);
		Annotation created = Annotation.newInstance(draft, "Identification", agent, record);
		created.addAnnotatedElement(AnnotatedElement.newInstance(draft, created).setSelector(selector)
				.setValue("Campanula persicifolia L.").setExpectation(AnnotatedElement.EXPECTATIONURI_UPDATE));
		created.setGeneralComment("checked");

		// read back over a new connection
		draft = AnnotationStoreFactory.newInstance(draftURI, config.getRepositoryModelBaseId());
		Annotation ann = Annotation.getInstance(draft, created.getURI());
		assertEquals("Identification", ann.getMotivation());
		assertEquals("Tess Tester", ann.getAnnotatedBy().getName());
		assertEquals(record.getRecordGUID(), ann.getRecord().getRecordGUID());
		// Only one element was added explicitly; the second, null entry shows that
		// setGeneralComment also stored an element.
		assertEquals("[Campanula persicifolia L., null]", values(ann));
		assertEquals("checked", ann.getGeneralComment());
		assertEquals(1, draft.findAnnotations(record.getRecordGUID()).size());

		// Publishing goes through the main store, and the loop checks that the copy, its values
		// and its comment reach the backup too.
		Annotation published = store.publish(ann, "Please check the leaves.");
		for (AnnotationStore target : new AnnotationStore[] { store, backup }) {
			Annotation copy = Annotation.getInstance(target, published.getURI());
			assertNotNull(copy);
			assertEquals("[Campanula persicifolia L., null]", values(copy));
			assertEquals("checked", copy.getGeneralComment());
			assertEquals(1, target.findAnnotations(record.getRecordGUID()).size());
		}
		// After publishing, the draft graph no longer finds the annotation under the draft's URI.
		assertNull(Annotation.getInstance(draft, created.getURI()));
	}

	/** The values of the elements (the general comment's is null), sorted. */
	static String values(Annotation annotation) {
		List<String> result = new ArrayList<String>();
		for (AnnotatedElement element : annotation.listAnnotatedElements()) {
			result.add(element.getValue());
		}
		// nullsLast keeps the natural-order sort from failing on the null value and moves it to
		// the end, so [null, Campanula persicifolia L.] becomes [Campanula persicifolia L., null].
		result.sort(Comparator.nullsLast(Comparator.naturalOrder()));
		return result.toString();
	}
}
