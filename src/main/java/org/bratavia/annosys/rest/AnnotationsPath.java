/*
 * Serves annotations over REST under /annotations: a JSON listing of the store's annotations, and
 * RDF/XML for a single annotation addressed by authority, namespace and object id. Every method
 * reads through AnnotationStoreFactory.getInstance() or builds redirects from Config's repository
 * model URI. The single-annotation path answers with a 303 redirect or a serialized copy of one
 * annotation, and otherwise with a 404.
 */
package org.bratavia.annosys.rest;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.GUID;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.MemoryAnnotationStore;
import org.bratavia.annosys.rdf.openannotation.OAAnnotation;
import org.bratavia.annosys.rdf.openannotation.OASpecificResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/annotations")
public class AnnotationsPath {

	static final Logger logger = LoggerFactory.getLogger(AnnotationsPath.class);

    /**
     * Gson fills in AnnotationsJsonObject's private fields by reflection, since that class has no
     * getters.
     */
    Gson gson = new Gson();
    
	@GET
    @Produces("application/json")
    public Response getAnnotationsAsJSON() {
		// This 404 is always replaced below, so the listing answers 200 even for an empty store,
		// with size 0 and an empty list.
		Response result = Response.status(Response.Status.NOT_FOUND).build();
		List<Annotation> annotations = AnnotationStoreFactory.getInstance().listAnnotations();
		List<AnnotationJsonObject> jsonAnnotations = new LinkedList<AnnotationJsonObject>();
		for(Annotation annotation: annotations){
			try {
				// An annotation whose GUID or date cannot be read is skipped after its trace is
				// printed, so size counts only converted entries; time is epoch milliseconds taken
				// from the calendar.
				jsonAnnotations.add(new AnnotationJsonObject(annotation.getGUID().getURI(), annotation.getAnnotatedBy().getName(), annotation.getAnnotatedAt().getTimeInMillis(), annotation.getMotivation()));
			} catch (GUIDException | ParseException e) {
				e.printStackTrace();
			}
		}
		AnnotationsJsonObject jsonObject = new AnnotationsJsonObject(jsonAnnotations, jsonAnnotations.size());
		result = Response.ok().entity(gson.toJson(jsonObject)).build();
		
		return result;
	}
	
	
	@GET
	@Produces("application/rdf+xml")
	@Path("/{authority}/{namespace}/{objectid}")
	public Response getAnnotationsByIdForRdf(
	@PathParam("authority") String authority,
	@PathParam("namespace") String namespace,
	@PathParam("objectid") String objectid
	) {
		logger.debug(new StringBuilder()
				.append("getAnnotationsByIdForRdf(")
				.append(authority)
				.append(", ")
				.append(namespace)
				.append(", ")
				.append(objectid)
				.append(")")
				.toString());
		
		// Answers 303 See Other toward the .rdf path; for example, authority a, namespace b and
		// objectid c give the repository model URI followed by /a/b/c.rdf.
		return Response.seeOther(URI.create(Config.getInstance().getRepositoryModelURI() + "/" + authority + "/" + namespace + "/" + objectid + ".rdf"))
						.build();
	}
	
	/**
	 * Path Method that returns the annotation of the given resource as RDF.
	 * If the resource is a SpecificResource, redirects to its annotation.
	 * @param authority
	 * @param namespace
	 * @param objectid
	 * @return
	 */
	@GET
	@Produces("application/rdf+xml")
	@Path("/{authority}/{namespace}/{objectid}.rdf")
	public Response getAnnotationsByIdAsRdf(
	@PathParam("authority") String authority,
	@PathParam("namespace") String namespace,
	@PathParam("objectid") String objectid
	) {
		logger.debug(	"getAnnotationsByIdAsRdf({}, {})",
						authority,
						new StringBuilder().append(namespace).append(", ").append(objectid).toString());
		Response result = Response.status(Response.Status.NOT_FOUND).build();
		try {
			AnnotationStore annStore = AnnotationStoreFactory.getInstance();
			// Only objectid, URL-decoded as UTF-8 and appended to the store's base resource id,
			// goes into the lookup id; authority and namespace appear only in the log line.
			String resourceId = annStore.getBaseResourceId().getURI() + "/" + URLDecoder.decode(objectid, "utf-8");
			// look for SpecificResource first
			OASpecificResource spResource = OASpecificResource.getInstance(annStore, resourceId);
			Annotation annotation = null;
			// A SpecificResource redirects to the path built from its annotation's GUID; if no
			// annotation is found for it, the response stays 404.
			if(spResource != null && spResource.hasClass(OAAnnotation.SpecificResourceIRI)) {
				annotation = annStore.findAnnotation(spResource);
				if(annotation != null) {
					GUID annotationGUID = annotation.getGUID();
					result = Response.seeOther(URI.create(Config.getInstance().getRepositoryModelURI() + "/" + annotationGUID.getAuthority() + "/" + annotationGUID.getNamespace() + "/" + annotationGUID.getObjectid())).build();
				}
			} else {
				annotation = annStore.findAnnotation(resourceId);
				if(annotation != null) {
					// The annotation is copied into a new in-memory store, and that store, not the
					// shared one, is what RestUtil.model2String serializes as the body.
					AnnotationStore memAnnStore = new MemoryAnnotationStore();
					Annotation.copyInstance(memAnnStore, annotation);
					result = Response.ok().entity(RestUtil.model2String(memAnnStore)).build();
				}
			}
		} catch (ParseException e) {
			// Each caught error is logged, and the 404 set at the start is returned.
			logger.error(new StringBuilder().append("getAnnotationsByIdAsRdf(").append(objectid).append("): Error copying annotation to memory model.").toString(), e);
		} catch (UnsupportedEncodingException e) {
			logger.error(new StringBuilder().append("getAnnotationsByIdAsRdf(").append(objectid).append("): Error URLdecoding parameters.").toString(), e);
		} catch (GUIDException e) {
			logger.error(new StringBuilder().append("getAnnotationsByIdAsRdf(").append(objectid).append("): Error getting GUID from annotation.").toString(), e);
		}
		return result;
	}
	
}
