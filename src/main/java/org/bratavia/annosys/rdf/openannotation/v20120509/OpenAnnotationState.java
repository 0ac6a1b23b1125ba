/*
 * Wraps an oa:State that records oa:when timestamps and oa:cachedSource strings, and copies such
 * states between models. Timestamps are written and parsed with a W3C date format from
 * OpenAnnotation.newW3cDateFormat, so reading them can fail with ParseException.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.NoSuchElementException;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenAnnotationState extends OpenAnnotationResourceBase {
	final static Logger logger = LoggerFactory.getLogger(OpenAnnotationState.class);

	public OpenAnnotationState(Model model, String resourceURI) {
		super(model, resourceURI, OpenAnnotationCore.State);
	}

	/**
	 * After the base copies URI and type, the whens and cached sources are copied. listWhens
	 * parses the whole list before the loop, so one unparsable timestamp prints the exception and
	 * none of the timestamps are copied, while cached sources still are.
	 */
	public OpenAnnotationState(Model model, OpenAnnotationState state) {
		super(model, state);

        try {
            List<Calendar> whens = state.listWhens();
            for(Calendar when : whens)
                addWhen(when);
        } catch (NoSuchElementException | ParseException e) {
            e.printStackTrace();
        }
	
        List<String> cachedSources = state.listCachedSources();
        for(String cachedSource : cachedSources)
            addCachedSource(cachedSource);
	}

	/**
	 * A state of another type than State is copied all the same, with a warning, as selectors are.
	 */
	public static OpenAnnotationState newInstance(Model model, OpenAnnotationResourceBase state) {
		// Both branches cast to OpenAnnotationState, so a wrapper of another class throws
		// ClassCastException whatever its type.
		if(state.getType().equals(OpenAnnotationCore.State)) 
			return new OpenAnnotationState(model, (OpenAnnotationState) state);
		else {
			logger.warn("getInstance(): Unspecific Resource type :" + state.getType().getURI());
			return new OpenAnnotationState(model, (OpenAnnotationState) state);
		}
	}

	public OpenAnnotationState(Model model, Resource resource) {
		super(model, resource);
	}

	
	public List<Calendar> listWhens() throws NoSuchElementException, ParseException {
        return RDFUtil.listPropertyLiteralsAsCalendar(getModel(), getResource(), OpenAnnotationCore.when, OpenAnnotation.newW3cDateFormat());
    }

    public Model addWhen(Calendar timestamp) {
        return RDFUtil.addProperty(getModel(), getResource(),  OpenAnnotationCore.when, timestamp, OpenAnnotation.newW3cDateFormat());
    }
    
    public List<String> listCachedSources() {
            return RDFUtil.listPropertyLiteralsAsString(getModel(), getResource(), OpenAnnotationCore.cachedSource);
    }

    public Model addCachedSource(String sourceURI) {
        return RDFUtil.addProperty(getModel(), getResource(),  OpenAnnotationCore.cachedSource, sourceURI);
    }
 }
