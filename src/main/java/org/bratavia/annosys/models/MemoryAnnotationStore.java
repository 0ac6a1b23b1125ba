/*
 * Annotation store held in a fresh in-memory Jena default model, with its base resource id taken
 * from configuration or from the GUID given.
 */
package org.bratavia.annosys.models;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryAnnotationStore extends AnnotationStoreBase {
	final static Logger logger = LoggerFactory.getLogger(MemoryAnnotationStore.class);

	public MemoryAnnotationStore() {
		Model model = ModelFactory.createDefaultModel();
		setModel(model);
		setBaseResourceId(Config.getInstance().getRepositoryModelBaseId());
	}

	public MemoryAnnotationStore(GUID baseResourceId) {
		Model model = ModelFactory.createDefaultModel();
		setModel(model);
		setBaseResourceId(baseResourceId);
	}
}
