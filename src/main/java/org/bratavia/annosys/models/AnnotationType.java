/*
 * Reads annotation types and their element selectors from Config keys under
 * AnnotationType.<schemaPrefix>., and turns them into selector lists or display labels.
 */
package org.bratavia.annosys.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bratavia.annosys.views.Messages;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Annotationstypen und ihre Elemente aus der Konfiguration.
 */
public class AnnotationType {

	final static Logger logger = LoggerFactory.getLogger(AnnotationType.class);

	public final static String prefix = "AnnotationType";

	private AnnotationType() {

	}

	public static List<ElementSelector> getTypeElements(String schemaPrefix, String annotationType) {
		List<ElementSelector> result = new ArrayList<ElementSelector>();
		// Each configured entry becomes one XMLSelector.
		String typeElements[] = Config.getInstance().getAnnotationTypes(schemaPrefix, annotationType);

		// a single empty entry means the type has no elements
		if (!((typeElements.length == 1) && (typeElements[0].isEmpty()))) {
			for (int i = 0; i < typeElements.length; i++) {
				result.add(new XMLSelector(typeElements[i]));
			}
		}
		return result;
	}

	public static List<String> getTypes(String schemaPrefix) {
		List<String> types = new ArrayList<String>();
		Iterator<String> typeIt = Config.getInstance()
				.getKeys(AnnotationType.prefix + "." + schemaPrefix + ".");
		while (typeIt.hasNext()) {
			// Strips the prefix, two dots and the schema prefix: for key "AnnotationType.xy.Foo"
			// it cuts 14+2+2 = 18 characters and keeps "Foo".
			types.add(
					typeIt.next().substring(AnnotationType.prefix.length() + schemaPrefix.length() + 2));
		}
		return types;
	}

	public static List<String> getTypesAsLabel(String schemaPrefix) {
		List<String> types = getTypes(schemaPrefix);
		List<String> result = new ArrayList<String>();
		Iterator<String> typeIt = types.iterator();
		while (typeIt.hasNext()) {
			// Labels keep the order of getTypes.
			result.add(Messages.getLabel(AnnotationType.prefix, typeIt.next()));
		}

		return result;
	}

	/**
	 * The declared reflection exceptions are not caught here and reach the caller unchanged.
	 */
	public static List<String> getTypeElementsAsLabel(String schemaPrefix, String annotationType)
			throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
		List<ElementSelector> typeElements = getTypeElements(schemaPrefix, annotationType);
		List<String> result = new ArrayList<String>();
		Iterator<ElementSelector> typeElementsIt = typeElements.iterator();
		while (typeElementsIt.hasNext()) {
			result.add(org.bratavia.annosys.xsd.Messages.getLabel(typeElementsIt.next()));
		}

		return result;
	}

}
