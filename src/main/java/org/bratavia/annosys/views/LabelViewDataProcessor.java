/*
 * Builds the HTML-style text of a specimen label from the element values that one annotation
 * supplies. parse first resolves the annotation's record and the prefix for that record's
 * namespace URI, and stores both in fields. Every later selector lookup reads those fields, so
 * none of the private getters work before parse has set them. Each getter looks up selectors by
 * name plus that prefix, reads only values that the annotation itself holds, and combines related
 * elements or falls back between them. writeLine then writes a bold heading and an escaped value
 * for each non-empty field in a fixed order, and the annotation's triple URI comes last.
 */
package org.bratavia.annosys.views;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringEscapeUtils;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.ElementSelectors;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.Namespaces;
import org.bratavia.annosys.models.Record;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LabelViewDataProcessor {
	
	private static Logger logger = LoggerFactory.getLogger(LabelViewDataProcessor.class);

	private Annotation annotation;
	private Record record;
	/**
	 * Set by parse from the record's namespace URI and passed to every selector lookup, so it must
	 * be set before any getter runs.
	 */
	private String namespacePrefix;
	/**
	 * Shared registry that turns an element name plus a namespace prefix into the selector used to
	 * query the annotation.
	 */
	private ElementSelectors selectors;
	
	
	public LabelViewDataProcessor(Annotation annotation) {
		this.annotation = annotation;
		selectors = ElementSelectors.getInstance();
	}

	/**
	 * Returns the label markup, or only the escaped exception message when the record cannot be
	 * resolved. Headings come from Messages, and a null or empty value writes no line at all.
	 */
	public String parse() {
		try {
			record = annotation.getRecord();
			namespacePrefix = Namespaces.getInstance().getPrefix(record.getNamespaceURI());
		} catch (GUIDException e1) {
			logger.debug("unable to get record from annotation", e1);
			return StringEscapeUtils.escapeXml(e1.getMessage());
		}
		
		String type 					= getAnnotatedElementValue(selectors.getXMLSelector("TypeStatus", namespacePrefix));          
		String nomenclatur 				= getAnnotatedElementValue(selectors.getXMLSelector("NomenclaturalReferenceTitleCitation", namespacePrefix));  
		String name 					= getName();                                                                      
		String family 					= getFamily();                                                                    
		String collectorsNumber     	= getAnnotatedElementValue(selectors.getXMLSelector("CollectorsFieldNumber", namespacePrefix));    
		String locality         		= getLocality(); 
        String region                   = getRegion();                                                                   
        String country 					= getAnnotatedElementValue(selectors.getXMLSelector("GatheringCountryName", namespacePrefix));
        String coordinates 				= getCoordinates();                                                              
        String altitude 				= getAltitude();                                                                  
        String detRevConf 				= getAnnotatedElementValue(selectors.getXMLSelector("PreferredIdentifierRole", namespacePrefix));  
        String reference 				= getAnnotatedElementValue(selectors.getXMLSelector("NomenclaturalReferenceTitleCitation", namespacePrefix));    
        String gatheringDate 			= getGatheringDate();                                          
        String author 					= getAuthorTeam();                                     
        String annotator 				= annotation.getAnnotatedBy().getName();                                          
        Agent organisation 				= annotation.getAnnotatedBy().getOrganisation();
        // Left null when the annotator has no organisation, which makes writeLine skip the
        // institution line.
        String institution 			= organisation == null ? null : organisation.getName().toString();
        String date    					= null;
        
        try {
			// Formats as a four-digit year, a two-digit month and a two-digit day joined by
			// hyphens; with no annotation time the date stays null and its line is skipped.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			if (annotation.getAnnotatedAt() != null) {
				date = sdf.format(annotation.getAnnotatedAt().getTime());
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
        String notes = annotation.getGeneralComment();
        
        
		// The order of the writeLine calls below fixes the order of the lines in the label.
		StringBuilder sb = new StringBuilder();
		
		
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_type")						, type);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_nomenclatur")				, nomenclatur);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_name")						, name);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_family")					, family);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_collectorsnumber")			, collectorsNumber);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_locality")					, locality);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_region")					, region);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_coordinates")				, coordinates);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_gatheringDate")				, getGatheringDate());
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_country")					, country);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_altitude")					, altitude);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_biotope")					, getBiotope());
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_leg")						, getCollector());
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_drc")						, detRevConf);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_reference")					, reference );
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_annotator")					, annotator);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_instituition")			    , institution);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_notes")			            , notes);
		writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_date")				        , date);
		
		// If the GUID cannot be resolved, the id line is left out and the label built so far is
		// still returned.
		try {
			writeLine(sb, Messages.getString("LabelViewDataProcessorLabel_id")				        , annotation.getGUID().getTripleURI().toString());
		} catch (GUIDException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	private String getAuthorTeam() {
		// TODO how much of the author team should be displayed?
		return null;
	}
	
	/**
	 * Writes "<b>head:</b> value<br/>". Only the value is escaped, and the heading is appended as
	 * given.
	 */
	private void writeLine(StringBuilder builder, String head, String value){
		if (value != null && !value.isEmpty())
			builder.append("<b>").append(head).append(":</b> ").append(StringEscapeUtils.escapeXml(value)).append("<br/>");
	}
	
	/**
	 * Gives the free-text gathering locality element, or null when the annotation lacks it.
	 */
	private String getLocality() {
		String GatheringLocalityText = getAnnotatedElementValue(selectors.getXMLSelector("GatheringLocalityText", namespacePrefix));
		if (GatheringLocalityText != null) {
			return GatheringLocalityText;
		}

		return null;
	}
	
	/**
	 * Falls back to the near-named-place element when the area name is missing or empty; that
	 * fallback may itself be null.
	 */
	private String getRegion() {
		String GatheringAreaName = getAnnotatedElementValue(selectors.getXMLSelector("GatheringAreaName", namespacePrefix));
        
		if (GatheringAreaName != null && !GatheringAreaName.isEmpty()) {
			return GatheringAreaName;
		}
		return getAnnotatedElementValue(selectors.getXMLSelector("GatheringNearNamedPlaceRelationTo", namespacePrefix));
	}

	/**
	 * Both coordinates must be non-empty, or an empty string comes back, which writeLine skips.
	 * The error suffix only needs a non-null value. For example, latitude 52.45, longitude 13.3
	 * and error 50 give "52.45; 13.3 +/- 50".
	 */
	private String getCoordinates() {
		String GatheringLatitudeDecimal = getAnnotatedElementValue(selectors.getXMLSelector("GatheringLatitudeDecimal", namespacePrefix));
		String GatheringLongitudeDecimal = getAnnotatedElementValue(selectors.getXMLSelector("GatheringLongitudeDecimal", namespacePrefix));
		String GatheringCoordinateErrorDistanceInMeters = getAnnotatedElementValue(selectors.getXMLSelector("GatheringCoordinateErrorDistanceInMeters", namespacePrefix));
        
		String coordinates = "";
		if (GatheringLatitudeDecimal != null && GatheringLongitudeDecimal != null && !GatheringLatitudeDecimal.isEmpty() && !GatheringLongitudeDecimal.isEmpty()) {
			coordinates += GatheringLatitudeDecimal + "; " + GatheringLongitudeDecimal;
			if (GatheringCoordinateErrorDistanceInMeters != null) {
				coordinates += " +/- " + GatheringCoordinateErrorDistanceInMeters;
			}
		}
		return coordinates;
	}
	
	/**
	 * Needs text, lower and upper values all present, or null comes back. For example, text "1200
	 * m", lower 1100 and upper 1300 give "1200 m (1100-1300)".
	 */
	private String getAltitude() {
		String GatheringAltitudeLowerValue = getAnnotatedElementValue(selectors.getXMLSelector("GatheringAltitudeLowerValue", namespacePrefix));
		String GatheringAltitudeUpperValue = getAnnotatedElementValue(selectors.getXMLSelector("GatheringAltitudeUpperValue", namespacePrefix));
		String GatheringAltitudeText = getAnnotatedElementValue(selectors.getXMLSelector("GatheringAltitudeText", namespacePrefix));
        
		logger.debug("altitude: {}, high: {}, low: {}", new String[] { GatheringAltitudeText, GatheringAltitudeUpperValue, GatheringAltitudeLowerValue });
		if (GatheringAltitudeText != null && GatheringAltitudeUpperValue != null && GatheringAltitudeLowerValue != null) {
			String altitude = GatheringAltitudeText + " (";
			altitude += GatheringAltitudeLowerValue + "-";
			altitude += GatheringAltitudeUpperValue + ")";
			return altitude.trim();
		}
		return null;
	}

	
	/**
	 * Uses the biotope name when it is non-null, even if it is empty; otherwise it uses the
	 * biotope text element.
	 */
	private String getBiotope() {
		String GatheringBiotopeName = getAnnotatedElementValue(selectors.getXMLSelector("GatheringBiotopeName", namespacePrefix));
		
		if (GatheringBiotopeName != null) {
			return GatheringBiotopeName;
		}
		
		return getAnnotatedElementValue(selectors.getXMLSelector("GatheringBiotopeText", namespacePrefix));
	}
	

	private String getLeg() {
	    return getAnnotatedElementValue(selectors.getXMLSelector("GatheringAgentFullName", namespacePrefix));
	}
	
	/**
	 * Prefers the collector's full name and falls back to the agents text only when the full name
	 * is null.
	 */
	private String getCollector() {
	    String collector = getAnnotatedElementValue(selectors.getXMLSelector("GatheringAgentFullName", namespacePrefix));
		if (collector == null)
			return getAnnotatedElementValue(selectors.getXMLSelector("GatheringAgentsText", namespacePrefix));
		return collector;
	}


	/**
	 * The value returned is the free-text gathering date element, or null.
	 */
	private String getGatheringDate() {
		String dateText = getAnnotatedElementValue(selectors.getXMLSelector("GatheringDateText", namespacePrefix));
        
        String date = getGatheringDateAtomised();
        return dateText;
	}

    /**
     * Joins the ISO begin and end values with a single space.
     */
    private String getGatheringDateAtomised() {
        String GatheringISODateTimeBegin = getAnnotatedElementValue(selectors.getXMLSelector("GatheringISODateTimeBegin", namespacePrefix));
        String GatheringISODateTimeEnd = getAnnotatedElementValue(selectors.getXMLSelector("GatheringISODateTimeEnd", namespacePrefix));
        
        return GatheringISODateTimeBegin + " " + GatheringISODateTimeEnd;
    }

	/**
	 * Requires both name and rank. The name is then accepted if the rank is exactly "family" or
	 * the name ends in "ceae", so rank "order" with name "Rosaceae" still passes.
	 */
	private String getFamily() {
		String PreferredHigherTaxonName = getAnnotatedElementValue(selectors.getXMLSelector("PreferredHigherTaxonName", namespacePrefix));
		String PreferredHigherTaxonRank = getAnnotatedElementValue(selectors.getXMLSelector("PreferredHigherTaxonRank", namespacePrefix));
        
		if (PreferredHigherTaxonName != null && PreferredHigherTaxonRank != null && (PreferredHigherTaxonRank.equals("family") || PreferredHigherTaxonName.endsWith("ceae"))) {
			return PreferredHigherTaxonName;
		}
		return null;
	}


	/**
	 * Tries the full scientific name, then the botanical parts, then the zoological parts. The two
	 * builders return an empty string rather than null when they find nothing, which is why
	 * isEmpty is the test.
	 */
	private String getName() {
		
		String fullScientificName = getAnnotatedElementValue(selectors.getXMLSelector("FullScientificName", namespacePrefix));
		if (fullScientificName != null) {
			return fullScientificName;
		}
		
		String botanicalName = buildBotanicalName();
		if (!botanicalName.isEmpty()) {
			return botanicalName;
		}
		
		String zoologicalName = buildZoologicalName();
		if (!zoologicalName.isEmpty()) {
			return zoologicalName;
		}
		
		return null;
	}

	/**
	 * Joins genus, subgenus, species, subspecies, parenthesised author, original author,
	 * combination author and breed in that order, and skips absent parts. For example, genus
	 * "Apis", species "mellifera" and parenthesis author "X" give "Apis mellifera (X)".
	 */
	private String buildZoologicalName() {
		String genusOrMonomial 					= getAnnotatedElementValue(selectors.getXMLSelector("ZoologicalGenusOrMonomial", namespacePrefix)); 
		String subgenus 							= getAnnotatedElementValue(selectors.getXMLSelector("ZoologicalSubgenus", namespacePrefix)); 
		String speciesEpithet 						= getAnnotatedElementValue(selectors.getXMLSelector("ZoologicalSpeciesEpithet", namespacePrefix)); 
		String subspeciesEpithet						= getAnnotatedElementValue(selectors.getXMLSelector("ZoologicalSubspeciesEpithet", namespacePrefix)); 
		String authorTeam 							= getAnnotatedElementValue(selectors.getXMLSelector("ZoologicalAuthorTeamOriginalAndYear", namespacePrefix));
		String authorTeamParenthesis 				= getAnnotatedElementValue(selectors.getXMLSelector("ZoologicalAuthorTeamParenthesisAndYear", namespacePrefix));
		// Wraps the value only when it is present, so an absent author never leaves an empty "()"
		// in the name.
		if (authorTeamParenthesis != null){
			authorTeamParenthesis = new StringBuilder("(").append(authorTeamParenthesis).append(")").toString();
		}
		String combinationAuthorTeam 				= getAnnotatedElementValue(selectors.getXMLSelector("ZoologicalCombinationAuthorTeamAndYear", namespacePrefix));
		String breed 								= getAnnotatedElementValue(selectors.getXMLSelector("ZoologicalBreed", namespacePrefix));
        
		return concatenateIfNotNull(genusOrMonomial, subgenus, speciesEpithet, subspeciesEpithet, authorTeamParenthesis, authorTeam, combinationAuthorTeam, breed);

	}

	/**
	 * Joins genus with first epithet, then infraspecific epithet, parenthesised author and author
	 * team, and skips absent parts.
	 */
	private String buildBotanicalName() {
		String genusFirstEpithet					= getNameByGenusAndFirstEpithet();
		String infraspecificEpithet 				= getAnnotatedElementValue(selectors.getXMLSelector("PreferredBotanicalNameInfraspecificEpithet", namespacePrefix));
		String authorParenthesis 					= getAnnotatedElementValue(selectors.getXMLSelector("AuthorTeamParanthesis", namespacePrefix));
		if (authorParenthesis != null)
			authorParenthesis = new StringBuilder("(").append(authorParenthesis).append(")").toString();
		String authorTeam 							= getAnnotatedElementValue(selectors.getXMLSelector("AuthorTeam", namespacePrefix));
        
        return concatenateIfNotNull(genusFirstEpithet, infraspecificEpithet, authorParenthesis, authorTeam);
    }


	private String getNameByGenusAndFirstEpithet() {
		String genus 		= getAnnotatedElementValue(selectors.getXMLSelector("PreferredBotanicalNameGenusOrMonomial", namespacePrefix));
		String firstEpithet = getAnnotatedElementValue(selectors.getXMLSelector("PreferredBotanicalNameFirstEpithet", namespacePrefix));
		return concatenateIfNotNull(genus, firstEpithet);
	}
	
	/**
	 * Appends each non-null, non-empty argument followed by a space and trims the trailing space.
	 * With no usable argument the result is an empty string, never null; ("Rosa", null, "canina")
	 * gives "Rosa canina".
	 */
	private String concatenateIfNotNull(String... strings) {
		String concat = "";
		for (String string : strings) {
			if (string != null && !string.isEmpty()) {
				concat = new StringBuilder(concat).append(string).append(" ").toString();
			}
		}
		return concat.trim();
	}

	/**
	 * Reads only the annotation's value for the selector and never the record's own value, so an
	 * element that was not annotated comes out as null.
	 */
	private String getAnnotatedElementValue(ElementSelector selector) {
		if (annotation.hasAnnotatedElement(selector)) {
			return annotation.getAnnotatedElement(selector).getValue();
		}
		return null;
	}
	
}
