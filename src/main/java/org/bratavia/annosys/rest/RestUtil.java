/*
 * Turns annotations into an in-memory RDF store and writes such stores out as text.
 * annotations2Model types each annotation's GUID URI as an OpenAnnotation Annotation in a fresh
 * MemoryAnnotationStore; model2String serializes the store's model, by default as RDF/XML.
 */
package org.bratavia.annosys.rest;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.StringWriter;
import java.util.List;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.MemoryAnnotationStore;
import org.bratavia.annosys.rdf.openannotation.OAAnnotation;

public class RestUtil {

	/**
	 * If an annotation's GUID throws GUIDException, it is skipped after its stack trace is
	 * printed, so the store can hold fewer subjects than the list has entries; an empty list
	 * yields an empty store.
	 */
	static AnnotationStore annotations2Model(List<Annotation> annotations) {
		AnnotationStore memAnnStore = new MemoryAnnotationStore();
		for (Annotation ann : annotations) {
			try {
				ann.getGUID();

				//TODO: add rest of triples
				Resource annotationClass = ResourceFactory
						.createResource(OAAnnotation.AnnotationIRI);
				Resource uri = ResourceFactory.createResource(ann.getGUID()
						.getURI().toString());
				memAnnStore.getModel().add(uri, RDF.type, annotationClass);
			} catch (GUIDException e) {
				e.printStackTrace();
			}
		}
		return memAnnStore;
	}

	static String model2String(AnnotationStore annStore) {
		return model2String(annStore, "RDF/XML");
	}

	static String model2String(AnnotationStore annStore, String lang) {
		StringWriter writer = new StringWriter();
		// lang is passed straight to Jena's Model.write, so it must be a syntax name Jena knows,
		// such as "TURTLE".
		annStore.getModel().write(writer, lang);
		return writer.toString();
	}

}
