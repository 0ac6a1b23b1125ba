/*
 * Holds the process-wide current and backup stores in static fields and builds new stores from a
 * URI whose scheme chooses the type. The "tdb" scheme passes its scheme-specific part to
 * TDBAnnotationStore. The "virtuoso" scheme splits that part into a database URL and user and
 * password parameters.
 */
package org.bratavia.annosys.models;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erzeugt eine AnnotationStore-Instanz
 */
public class AnnotationStoreFactory {
	static final Logger logger = LoggerFactory.getLogger(AnnotationStoreFactory.class);

	public final static String STORETYPE_TDB = "tdb";
	public final static String STORETYPE_VIRTUOSO = "virtuoso";

	/**
	 * aktuelle Instanz
	 */
	private static AnnotationStore annotationStore;

	/**
	 * Separate from the main instance; set and read only through the backup accessors.
	 */
	private static AnnotationStore annotationBackupStore;

	public static void setInstance(AnnotationStore a_annotationStore) {
		annotationStore = a_annotationStore;
	}

	public static void setBackupInstance(AnnotationStore a_annotationBackupStore) {
		annotationBackupStore = a_annotationBackupStore;
	}

	public static AnnotationStore getInstance() {
		return annotationStore;
	}

	public static AnnotationStore getBackupInstance() {
		return annotationBackupStore;
	}

	/**
	 * The scheme is matched case-insensitively; an unknown scheme is printed to standard error and
	 * null is returned.
	 */
	public static AnnotationStore newInstance(URI storeURI, GUID a_baseResourceId) {
		AnnotationStore result = null;

		switch (storeURI.getScheme().toLowerCase()) {
		case STORETYPE_TDB:
			result = new TDBAnnotationStore(storeURI.getSchemeSpecificPart(), a_baseResourceId);
			break;
		case STORETYPE_VIRTUOSO:
			// Keeps the part before the first "?", so for a scheme-specific part
			// X?user=u&password=p the database URL is X.
			URI modelDBURL = URI.create(
					storeURI.getSchemeSpecificPart().substring(0, storeURI.getSchemeSpecificPart().indexOf("?")));
			logger.debug("modelDBURL={}", modelDBURL.toString());

			// the query part carries user and password
			String query = storeURI.toString().substring(storeURI.toString().indexOf("?") + 1);
			String queryParameter[] = query.split("&");
			String user = "";
			String password = "";
			// Parameter names match case-insensitively, values are kept as given, a missing
			// parameter stays empty, and a later duplicate overrides an earlier one.
			for (String parameter : queryParameter) {
				if (parameter.toLowerCase().startsWith("user=")) {
					user = parameter.substring(parameter.indexOf("=") + 1);
				}

				if (parameter.toLowerCase().startsWith("password=")) {
					password = parameter.substring(parameter.indexOf("=") + 1);
				}
			}
			logger.debug("user={}", user);

			result = new VirtuosoAnnotationStore(modelDBURL.toString(), user, password, a_baseResourceId);
			break;
		default:
			System.err.println("Unknown store type: " + storeURI.getScheme());
			break;
		}

		return result;
	}

}
