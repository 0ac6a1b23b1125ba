package org.bratavia.annosys.rest;

import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.Encoded;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.GUID;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

@Path("/records")
@Encoded
public class RecordsPath {

	static final Logger logger = LoggerFactory.getLogger(RecordsPath.class);
	private Gson gson = new Gson();

	public RecordsPath() {
	}

	/**
	 * Returns a JSON reresentation of all records available in this annosys
	 * instance.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response allRecords() {
		// Initial value only; every path below overwrites it. Even when the store throws, the
		// method answers 200 with an empty list.
		Response result = Response.status(Response.Status.NOT_FOUND).build();
		logger.debug("allRecords()");
		//find all records
		LinkedList<String> recordUris = new LinkedList<String>();
		try {
			List<Record> records = RecordStore.getInstance().listRecords(true, true);
			logger.debug("allRecords().records=" + records);
			for (Record record : records) {
				logger.debug("allRecords().add"
						+ record.getRecordGUID().getURI());
				recordUris.add(record.getRecordGUID().getURI().toString());
			}
		} catch (SAXException | IOException | ParserConfigurationException e) {
			e.printStackTrace();
		}

		// The count equals the URI list length, so on a store failure both are empty and zero.
		RecordsJsonObject jsonObject = new RecordsJsonObject(recordUris,
				recordUris.size());
		result = Response.ok().entity(gson.toJson(jsonObject)).build();
		return result;
	}

	/**
	 * Returns a JSON representation of all records available for an object.
	 * 
	 * @param authority
	 *            The authority uri encoded (see also
	 *            {@link java.net.URLEncoder})
	 * @param namespace
	 *            The namespace uri encoded (see also
	 *            {@link java.net.URLEncoder})
	 * @param objectid
	 *            The objectid uri encoded (see also {@link java.net.URLEncoder}
	 *            )
	 */
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("/{authority}/{namespace}/{objectid}")
	public Response getRecordByAuthorityNamespaceObjectid(
			@PathParam("authority") String authority,
			@PathParam("namespace") String namespace,
			@PathParam("objectid") String objectid) {
		// Overwritten by the 200 below in every case, including store failures.
		Response result = Response.status(Response.Status.NOT_FOUND).build();
		List<Record> records = new LinkedList<Record>();
		List<String> recordUris = new ArrayList<String>();
		try {
			records = RecordStore.getInstance().listRecords(
					URLDecoder.decode(authority, "utf-8"),
					URLDecoder.decode(namespace, "utf-8"),
					URLDecoder.decode(objectid, "utf-8"), true, true);
			// Sized to the result so the count passed below matches the URI list length.
			recordUris = new ArrayList<String>(records.size());
			for (Record record : records) {
				recordUris.add(record.getRecordGUID().getURI().toString());
			}

		} catch (SAXException | IOException | ParserConfigurationException e) {
			e.printStackTrace();
		}
		// The count comes from records while the list comes from recordUris. If the store throws,
		// records keeps its empty initial list, so both still read as empty and zero.
		RecordsJsonObject jsonObject = new RecordsJsonObject(recordUris,
				records.size());
		result = Response.ok().entity(gson.toJson(jsonObject)).build();
		return result;
	}

	/**
	 * Returns a JSON representation of all annotations attached to a specific
	 * object.
	 * <p>
	 * The hasAnnotation field of the returned JSON object indicates whether any
	 * annotations exists for the given object.
	 * </p>
	 * <p>
	 * The currentRecord holds the information of the most recent record
	 * available for the given object. Any new annotations created for this
	 * object will be attached to this record.
	 * </p>
	 * <p>
	 * The records field of the returned JSON object holds an array of JSON
	 * objects representing all annotations found for this object.
	 * </p>
	 * 
	 * @param authority
	 * @param namespace
	 * @param objectid
	 * @return Response with an JSON represenation of the records.
	 */
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("/{authority}/{namespace}/{objectid}/annotations")
	public Response getAnnotationsByAuthorityNamespaceObjectid(
			@PathParam("authority") String authority,
			@PathParam("namespace") String namespace,
			@PathParam("objectid") String objectid) {
		// Placeholder body with null record, no annotations and a null count; it is never returned
		// on the shown paths, since every branch below replaces it or returns another response.
		RecordsJsonObject jsonObject = new RecordsJsonObject(null, false, null, null);
		try {
			List<GUID> recordGUIDs = RecordStore.getInstance().listRecordGUIDs(
					URLDecoder.decode(authority, "UTF-8"),
					URLDecoder.decode(namespace, "UTF-8"),
					URLDecoder.decode(objectid, "UTF-8"), true, true);

			List<AnnotationJsonObject> jsonAnnotations = new LinkedList<AnnotationJsonObject>();
			URI currentRecordGUID = null;
			logger.debug("getAnnotationsByAuthorityNamespaceObjectid().records="
					+ recordGUIDs);
			for (GUID recordGUID : recordGUIDs) {
				//find current record
				if (RecordStore.getInstance().isCurrentVersion(recordGUID)) {
					currentRecordGUID = recordGUID.getURI();
				}

				//find annotations;
				List<Annotation> annotations = AnnotationStoreFactory.getInstance().findAnnotations(recordGUID);
				logger.debug(
						"getAnnotationsByAuthorityNamespaceObjectid().annotations={}",
						annotations);
				for (Annotation annotation : annotations) {
					// A single annotation whose GUID or date cannot be read is skipped, so the
					// rest of the list is still returned.
					try {
						jsonAnnotations.add(new AnnotationJsonObject(
								annotation.getGUID().getURI(), annotation
										.getAnnotatedBy().getName(), annotation
										.getAnnotatedAt().getTimeInMillis(),
								annotation.getMotivation()));
					} catch (GUIDException | ParseException e) {
						e.printStackTrace();
					}
				}
			}
			logger.debug(
					"getAnnotationsByAuthorityNamespaceObjectid().jsonAnnotations={}",
					jsonAnnotations);
			// Annotations are gathered record by record, so without this sort the order would
			// follow the store's record order; AnnotationJsonObjectComparator sets the order
			// clients see.
			Collections.sort(jsonAnnotations, new AnnotationJsonObjectComparator());
			logger.debug(
					"getAnnotationsByAuthorityNamespaceObjectid().jsonAnnotations.sorted={}",
					jsonAnnotations);
			//build json object

			if (currentRecordGUID == null) {
				return Response.status(Response.Status.NOT_FOUND).build();
			}
			boolean hasAnnotation = !jsonAnnotations.isEmpty();
			logger.debug(
					"getAnnotationsByAuthorityNamespaceObjectid().hasAnnotation={}",
					hasAnnotation);
			jsonObject = new RecordsJsonObject(currentRecordGUID.toString(),
					hasAnnotation, jsonAnnotations, jsonAnnotations.size());
			logger.debug(
					"getAnnotationsByAuthorityNamespaceObjectid().jsonObject={}",
					jsonObject);
			logger.debug("getAnnotationsByAuthorityNamespaceObjectid().jsonObject={}", jsonObject);
			return Response.ok().entity(gson.toJson(jsonObject)).build();

		} catch (SAXException | IOException | ParserConfigurationException e) {
			// Store and XML failures here produce a 500. The other JSON endpoints swallow the same
			// exceptions and answer 200 with whatever was collected.
			return Response.serverError().build();
		}

	}

	/**
	 * Returns the record for an object.
	 * 
	 * @param authority
	 *            The authority uri encoded (see also
	 *            {@link java.net.URLEncoder})
	 * @param namespace
	 *            The namespace uri encoded (see also
	 *            {@link java.net.URLEncoder})
	 * @param objectid
	 *            The objectid uri encoded (see also {@link java.net.URLEncoder}
	 *            )
	 * @param version
	 *            The version uri encoded (see also {@link java.net.URLEncoder})
	 * @param schema
	 *            The schema uri encoded (see also {@link java.net.URLEncoder})
	 * @return The record.
	 */
	@GET
	@Produces(MediaType.APPLICATION_XML)
	@Path("/{authority}/{namespace}/{objectid}/{version}/{schema}")
	public Response getRecordByAuthorityNamespaceObjectidVersionSchema(
			@PathParam("authority") String authority,
			@PathParam("namespace") String namespace,
			@PathParam("objectid") String objectid,
			@PathParam("version") String version,
			@PathParam("schema") String schema) {
		logger.debug("getRecordByAuthorityNamespaceObjectidVersionSchema(" + authority + ", " + namespace + ", " + objectid + ", " + version + ", " + schema + ")");
		Response result = Response.status(Response.Status.NOT_FOUND).build();
		String recordAsString = null;
		try {
			// The GUID is built from the configured repository URI and LSID URN plus the five
			// decoded path segments. Any of these differing from what the store was written with
			// leads to another file and a 404.
			GUID guid = new GUID(Config.getInstance()
					.getRepositoryRecordURI(), Config.getInstance()
					.getAnnoSysLSIDURN(),
					URLDecoder.decode(authority, "utf-8"),
					URLDecoder.decode(namespace, "utf-8"),
					URLDecoder.decode(objectid, "utf-8"),
					URLDecoder.decode(version, "utf-8"),
					URLDecoder.decode(schema, "utf-8"));
			logger.debug("getRecordByAuthorityNamespaceObjectidVersionSchema() guid=" + guid);
			java.nio.file.Path file = RecordStore.getInstance().getRecordFile(guid);
			logger.debug("getRecordByAuthorityNamespaceObjectidVersionSchema() file=" + file);
			// FileReader uses the platform default charset, so the returned XML text depends on
			// the JVM encoding. The reader is closed by try-with-resources even if reading fails.
			try (FileReader reader = new FileReader(file.toFile())) {
				recordAsString = IOUtils.toString(reader);
			}
			logger.debug("getRecordByAuthorityNamespaceObjectidVersionSchema() recordAsString=" + recordAsString);
			result = Response.ok().entity(recordAsString).build();

		} catch (FileNotFoundException e) {
			logger.error("getRecordByAuthorityNamespaceObjectidVersionSchema(" + authority + ", " + namespace + ", " + objectid + ", " + version + ", " + schema + ").Error file not found:", e);
		} catch (IOException e) {
			logger.error("getRecordByAuthorityNamespaceObjectidVersionSchema(" + authority + ", " + namespace + ", " + objectid + ", " + version + ", " + schema + ").Error reading file:", e);
			result = Response.serverError().build();
		}

		return result;
	}

	/**
	 * Gets all annotations added to the given record
	 * 
	 * @param authority
	 *            The authority of the objectid
	 * @param namespace
	 *            The namespace of the objectid
	 * @param objectid
	 *            The objectid of the record
	 * @param version
	 *            The version of the objectid
	 * @param schema
	 *            The schema used
	 * @throws UnsupportedEncodingException
	 */
	@GET
	@Produces({ MediaType.APPLICATION_JSON })
	@Path("/{authority}/{namespace}/{objectid}/{version}/{schema}/annotations")
	public Response getAnnotationsByAuthorityNamespaceObjectidVersionSchema(
			@PathParam("authority") String authority,
			@PathParam("namespace") String namespace,
			@PathParam("objectid") String objectid,
			@PathParam("version") String version,
			@PathParam("schema") String schema)
			throws UnsupportedEncodingException {
		//TODO: refactor getAnnotationsByAuthorityNamespaceObjectid and getAnnotationsByAuthorityNamespaceObjectidVersionSchema
		RecordsJsonObject jsonObject = new RecordsJsonObject(null, false, null, null);
		// Default answer is 200 with the empty placeholder, not 404, when the record file does not
		// exist.
		Response result = Response.ok().entity(gson.toJson(jsonObject)).build();
		GUID recordGuid = new GUID(Config.getInstance()
				.getRepositoryRecordURI(), Config.getInstance()
				.getAnnoSysLSIDURN(),
				URLDecoder.decode(authority, "utf-8"),
				URLDecoder.decode(namespace, "utf-8"),
				URLDecoder.decode(objectid, "utf-8"),
				URLDecoder.decode(version, "utf-8"),
				URLDecoder.decode(schema, "utf-8"));
		java.nio.file.Path recordFile = RecordStore.getInstance().getRecordFile(
				recordGuid);
		// Annotations are looked up only when the record file exists on disk. A known GUID without
		// a file therefore reports no annotations.
		if (Files.exists(recordFile)) {
			List<Annotation> annotations = AnnotationStoreFactory.getInstance().findAnnotations(recordGuid);
			List<AnnotationJsonObject> jsonAnnotations = new LinkedList<AnnotationJsonObject>();
			for (Annotation annotation : annotations) {
				try {
					jsonAnnotations.add(new AnnotationJsonObject(
							annotation.getGUID().getURI(), annotation
									.getAnnotatedBy().getName(), annotation
									.getAnnotatedAt().getTimeInMillis(),
							annotation.getMotivation()));
				} catch (GUIDException | ParseException e) {
					e.printStackTrace();
				}
			}
			// hasAnnotation and the count come from the raw annotation list, so they can exceed
			// jsonAnnotations when some entries were skipped above.
			boolean hasAnnotation = !annotations.isEmpty();
			jsonObject = new RecordsJsonObject(recordGuid.getURI().toString(),
					hasAnnotation, jsonAnnotations, annotations.size());

			result = Response.ok().entity(gson.toJson(jsonObject)).build();
		}
		return result;
	}
}
