package org.bratavia.annosys.xsd;

import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.XMLSelector;
import org.eclipse.rap.rwt.RWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Label and help string fields for the Darwin record XPath elements, plus the helpers that turn
// an element selector into a property name and look up its label or help text by reflection.
public class Messages {

	static final Logger logger = LoggerFactory.getLogger(Messages.class);

	/**
	 * Instances are meant to come only from get(), so the public fields hold values loaded from
	 * the bundle.
	 */
	private Messages(){}

	/**
	 * Returns the message instance for the current session's locale. RWT.NLS fills each public
	 * String field whose name matches a key in the "org.bratavia.annosys.xsd.messages" bundle, so
	 * field names and bundle keys must stay identical.
	 */
	public static Messages get(){
		return (Messages) RWT.NLS.getUTF8Encoded("org.bratavia.annosys.xsd.messages", Messages.class);
	}

	public static String toPropertyName(ElementSelector path) {
		String name;
		if( path instanceof XMLSelector ){
			XMLSelector xPath = (XMLSelector) path;
			// "/@" must be replaced before '/' so that an attribute step collapses to a single
			// underscore instead of leaving "_@", which no field name can hold. Hyphens are
			// dropped because they cannot appear in a Java identifier. Any other character that
			// survives, such as a colon, simply matches no field, and the lookup returns null.
			name = xPath.getSelectorExpressionAsPath(false).replace("/@", "_").replace('/', '_').replace("-", "");
		} else {
			throw new IllegalArgumentException("toPropertyName("+path+").Error: called with unsupported ElementSelector type:"+path.getClass().getName()+".");
		}
		return name;
	}

	/**
	 * Reads the public field named prefix + "Label" + pathAsPropertyName, for example "XPath" +
	 * "Label" + "_SimpleDarwinRecord_sex" gives XPathLabel_SimpleDarwinRecord_sex. getField only
	 * finds public fields, so the fields below must stay public.
	 */
	public static String getLabel(final String prefix, final String pathAsPropertyName) {
		logger.debug("getLabel("+prefix+", "+pathAsPropertyName+")");
		Messages msgs = Messages.get();
		String value = null;
		try {
			// A missing field is not an error for the caller: it is logged and null is returned.
			// The cast assumes every matching field is a String; a field of another type would
			// throw ClassCastException, which this catch does not cover.
			value = (String) msgs.getClass().getField(prefix+"Label"+pathAsPropertyName).get(msgs);
		} catch (IllegalArgumentException | IllegalAccessException
				| NoSuchFieldException | SecurityException e) {
			logger.warn("Label for \""+prefix+"Label"+pathAsPropertyName+"\"could not be resolved.", e);
		}
		return value;

	}

	/**
	 * Same lookup as getLabel(String, String), but with "Help" between prefix and suffix, e.g.
	 * XPathHelp_SimpleDarwinRecord_sex. It returns null and logs a warning when no such public
	 * field exists.
	 */
	public static String getHelp(final String prefix, final String pathAsPropertyName) {
		Messages msgs = Messages.get();
		String value = null;
		try {
			value = (String) msgs.getClass().getField(prefix+"Help"+pathAsPropertyName).get(msgs);
		} catch (IllegalArgumentException | IllegalAccessException
				| NoSuchFieldException | SecurityException e) {
			logger.warn("Help for \""+prefix+"Help"+pathAsPropertyName+"\"could not be resolved.", e);
		}
		return value;
	}

	/**
	 * Label for a selector, or null when no matching field exists. An unsupported selector type
	 * throws IllegalArgumentException from toPropertyName.
	 */
	public static String getLabel(final ElementSelector path) {
		String value = "";
		String propertyName = toPropertyName(path);
		value = getLabel("XPath", propertyName);
		logger.debug("getLabel("+path+").returns "+value);
		return value;
	}

	/**
	 * Help text for a selector, or null when no matching field exists. It uses the same key rule
	 * as getLabel(ElementSelector).
	 */
	public static String getHelp(final ElementSelector path) {
		String propertyName = toPropertyName(path);
		return getHelp("XPath", propertyName);
	}

	/**
	 * Label for a restriction class attached to an element. The class name's dots become
	 * underscores to form an identifier, so path "_SimpleDarwinRecord_sex" with "java.lang.String"
	 * looks up XPathRestrictionLabel_SimpleDarwinRecord_sex_java_lang_String. A null fqcn throws
	 * NullPointerException at replace.
	 */
	public static String getRestrictionLabel(final ElementSelector path, final String fqcn) {
		String propertyName = toPropertyName(path);
		propertyName += "_"+fqcn.replace(".", "_");
		return getLabel("XPathRestriction", propertyName);
	}

	/**
	 * Help counterpart of getRestrictionLabel, with the same key rule and "Help" in place of
	 * "Label". It returns null with a warning when the field is absent.
	 */
	public static String getRestrictionhHelp(final ElementSelector path, final String fqcn) {
		String propertyName = toPropertyName(path);
		propertyName += "_"+fqcn.replace(".", "_");
		return getHelp("XPathRestriction", propertyName);
	}

	/**
	 * One field per lookup key, named "XPath" + "Label" or "Help" + the result of toPropertyName.
	 * Because the key holds the whole path, the same element has separate fields under the
	 * SimpleDarwinRecordSet_SimpleDarwinRecord and the SimpleDarwinRecord roots. Renaming a field
	 * breaks both the bundle binding and the reflective lookup, and nothing fails at compile time.
	 */
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_bibliographicCitation;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_references;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_references;
	public String XPathLabel_SimpleDarwinRecord_samplingEffort;
	public String XPathHelp_SimpleDarwinRecord_samplingEffort;
	public String XPathLabel_SimpleDarwinRecord_countryCode;
	public String XPathHelp_SimpleDarwinRecord_countryCode;
	public String XPathLabel_SimpleDarwinRecord_coordinatePrecision;
	public String XPathHelp_SimpleDarwinRecord_coordinatePrecision;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_verbatimSRS;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_verbatimSRS;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_earliestEpochOrLowestSeries;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_earliestEpochOrLowestSeries;
	public String XPathLabel_SimpleDarwinRecord_verbatimLatitude;
	public String XPathHelp_SimpleDarwinRecord_verbatimLatitude;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_latestEonOrHighestEonothem;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_latestEonOrHighestEonothem;
	public String XPathLabel_SimpleDarwinRecord_specificEpithet;
	public String XPathHelp_SimpleDarwinRecord_specificEpithet;
	public String XPathLabel_SimpleDarwinRecord_group;
	public String XPathHelp_SimpleDarwinRecord_group;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_preparations;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_preparations;
	public String XPathLabel_SimpleDarwinRecord_basisOfRecord;
	public String XPathHelp_SimpleDarwinRecord_basisOfRecord;
	public String XPathLabel_SimpleDarwinRecord_nomenclaturalCode;
	public String XPathHelp_SimpleDarwinRecord_nomenclaturalCode;
	public String XPathLabel_SimpleDarwinRecord_sex;
	public String XPathHelp_SimpleDarwinRecord_sex;
	public String XPathLabel_SimpleDarwinRecord_georeferenceSources;
	public String XPathHelp_SimpleDarwinRecord_georeferenceSources;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_language;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_language;
	public String XPathLabel_SimpleDarwinRecord_originalNameUsage;
	public String XPathHelp_SimpleDarwinRecord_originalNameUsage;
	public String XPathLabel_SimpleDarwinRecord_verbatimEventDate;
	public String XPathHelp_SimpleDarwinRecord_verbatimEventDate;
	public String XPathLabel_SimpleDarwinRecord_associatedMedia;
	public String XPathHelp_SimpleDarwinRecord_associatedMedia;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_continent;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_continent;
	public String XPathLabel_SimpleDarwinRecord_recordedBy;
	public String XPathHelp_SimpleDarwinRecord_recordedBy;
	public String XPathLabel_SimpleDarwinRecord_dataGeneralizations;
	public String XPathHelp_SimpleDarwinRecord_dataGeneralizations;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_coordinateUncertaintyInMeters;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_coordinateUncertaintyInMeters;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_locality;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_locality;
	public String XPathLabel_SimpleDarwinRecord_latestAgeOrHighestStage;
	public String XPathHelp_SimpleDarwinRecord_latestAgeOrHighestStage;
	public String XPathLabel_SimpleDarwinRecord_occurrenceRemarks;
	public String XPathHelp_SimpleDarwinRecord_occurrenceRemarks;
	public String XPathLabel_SimpleDarwinRecord_nameAccordingTo;
	public String XPathHelp_SimpleDarwinRecord_nameAccordingTo;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_collectionID;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_collectionID;
	public String XPathLabel_SimpleDarwinRecord_datasetName;
	public String XPathHelp_SimpleDarwinRecord_datasetName;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_occurrenceRemarks;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_occurrenceRemarks;
	public String XPathLabel_SimpleDarwinRecord_latestPeriodOrHighestSystem;
	public String XPathHelp_SimpleDarwinRecord_latestPeriodOrHighestSystem;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_previousIdentifications;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_previousIdentifications;
	public String XPathLabel_SimpleDarwinRecord_locationAccordingTo;
	public String XPathHelp_SimpleDarwinRecord_locationAccordingTo;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_geodeticDatum;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_geodeticDatum;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_nameAccordingToID;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_nameAccordingToID;
	public String XPathLabel_SimpleDarwinRecord_occurrenceID;
	public String XPathHelp_SimpleDarwinRecord_occurrenceID;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_higherGeographyID;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_higherGeographyID;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_verbatimElevation;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_verbatimElevation;
	public String XPathLabel_SimpleDarwinRecord_pointRadiusSpatialFit;
	public String XPathHelp_SimpleDarwinRecord_pointRadiusSpatialFit;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_datasetID;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_datasetID;
	public String XPathLabel_SimpleDarwinRecord_locationID;
	public String XPathHelp_SimpleDarwinRecord_locationID;
	public String XPathLabel_SimpleDarwinRecord_acceptedNameUsageID;
	public String XPathHelp_SimpleDarwinRecord_acceptedNameUsageID;
	public String XPathLabel_SimpleDarwinRecord_recordNumber;
	public String XPathHelp_SimpleDarwinRecord_recordNumber;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_maximumElevationInMeters;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_maximumElevationInMeters;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_member;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_member;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_behavior;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_behavior;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_verbatimLatitude;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_verbatimLatitude;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_latestAgeOrHighestStage;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_latestAgeOrHighestStage;
	public String XPathLabel_SimpleDarwinRecord_previousIdentifications;
	public String XPathHelp_SimpleDarwinRecord_previousIdentifications;
	public String XPathLabel_SimpleDarwinRecord_lifeStage;
	public String XPathHelp_SimpleDarwinRecord_lifeStage;
	public String XPathLabel_SimpleDarwinRecord_county;
	public String XPathHelp_SimpleDarwinRecord_county;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_specificEpithet;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_specificEpithet;
	public String XPathLabel_SimpleDarwinRecord_verbatimLocality;
	public String XPathHelp_SimpleDarwinRecord_verbatimLocality;
	public String XPathLabel_SimpleDarwinRecord_earliestPeriodOrLowestSystem;
	public String XPathHelp_SimpleDarwinRecord_earliestPeriodOrLowestSystem;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_eventID;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_eventID;
	public String XPathLabel_SimpleDarwinRecord_collectionCode;
	public String XPathHelp_SimpleDarwinRecord_collectionCode;
	public String XPathLabel_SimpleDarwinRecord_municipality;
	public String XPathHelp_SimpleDarwinRecord_municipality;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_originalNameUsageID;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_originalNameUsageID;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_georeferencedBy;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_georeferencedBy;
	public String XPathLabel_SimpleDarwinRecord_genus;
	public String XPathHelp_SimpleDarwinRecord_genus;
	public String XPathLabel_SimpleDarwinRecord_minimumDistanceAboveSurfaceInMeters;
	public String XPathHelp_SimpleDarwinRecord_minimumDistanceAboveSurfaceInMeters;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_scientificNameAuthorship;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_scientificNameAuthorship;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_class;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_class;
	public String XPathLabel_SimpleDarwinRecord_associatedReferences;
	public String XPathHelp_SimpleDarwinRecord_associatedReferences;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_namePublishedInYear;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_namePublishedInYear;
	public String XPathLabel_SimpleDarwinRecord_datasetID;
	public String XPathHelp_SimpleDarwinRecord_datasetID;
	public String XPathLabel_SimpleDarwinRecord_identifiedBy;
	public String XPathHelp_SimpleDarwinRecord_identifiedBy;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_minimumDistanceAboveSurfaceInMeters;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_minimumDistanceAboveSurfaceInMeters;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_namePublishedIn;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_namePublishedIn;
	public String XPathLabel_SimpleDarwinRecord_parentNameUsage;
	public String XPathHelp_SimpleDarwinRecord_parentNameUsage;
	public String XPathLabel_SimpleDarwinRecord_identificationQualifier;
	public String XPathHelp_SimpleDarwinRecord_identificationQualifier;
	public String XPathLabel_SimpleDarwinRecord_verbatimCoordinates;
	public String XPathHelp_SimpleDarwinRecord_verbatimCoordinates;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_datasetName;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_datasetName;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_earliestAgeOrLowestStage;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_earliestAgeOrLowestStage;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_habitat;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_habitat;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_group;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_group;
	public String XPathLabel_SimpleDarwinRecord_verbatimDepth;
	public String XPathHelp_SimpleDarwinRecord_verbatimDepth;
	public String XPathLabel_SimpleDarwinRecord_family;
	public String XPathHelp_SimpleDarwinRecord_family;
	public String XPathLabel_SimpleDarwinRecord_verbatimLongitude;
	public String XPathHelp_SimpleDarwinRecord_verbatimLongitude;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_pointRadiusSpatialFit;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_pointRadiusSpatialFit;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_accessRights;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_accessRights;
	public String XPathLabel_SimpleDarwinRecord_namePublishedInYear;
	public String XPathHelp_SimpleDarwinRecord_namePublishedInYear;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_rights;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_rights;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_samplingEffort;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_samplingEffort;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_footprintSpatialFit;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_footprintSpatialFit;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_sex;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_sex;
	public String XPathLabel_SimpleDarwinRecord_preparations;
	public String XPathHelp_SimpleDarwinRecord_preparations;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_country;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_country;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_locationID;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_locationID;
	public String XPathLabel_SimpleDarwinRecord_type;
	public String XPathHelp_SimpleDarwinRecord_type;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_associatedOccurrences;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_associatedOccurrences;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_formation;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_formation;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_taxonomicStatus;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_taxonomicStatus;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_stateProvince;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_stateProvince;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_infraspecificEpithet;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_infraspecificEpithet;
	public String XPathLabel_SimpleDarwinRecord_georeferenceRemarks;
	public String XPathHelp_SimpleDarwinRecord_georeferenceRemarks;
	public String XPathLabel_SimpleDarwinRecord_startDayOfYear;
	public String XPathHelp_SimpleDarwinRecord_startDayOfYear;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_latestPeriodOrHighestSystem;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_latestPeriodOrHighestSystem;
	public String XPathLabel_SimpleDarwinRecord_identificationRemarks;
	public String XPathHelp_SimpleDarwinRecord_identificationRemarks;
	public String XPathLabel_SimpleDarwinRecord_establishmentMeans;
	public String XPathHelp_SimpleDarwinRecord_establishmentMeans;
	public String XPathLabel_SimpleDarwinRecord_taxonID;
	public String XPathHelp_SimpleDarwinRecord_taxonID;
	public String XPathLabel_SimpleDarwinRecord_maximumDistanceAboveSurfaceInMeters;
	public String XPathHelp_SimpleDarwinRecord_maximumDistanceAboveSurfaceInMeters;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_informationWithheld;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_informationWithheld;
	public String XPathLabel_SimpleDarwinRecord_higherGeography;
	public String XPathHelp_SimpleDarwinRecord_higherGeography;
	public String XPathLabel_SimpleDarwinRecord_maximumElevationInMeters;
	public String XPathHelp_SimpleDarwinRecord_maximumElevationInMeters;
}
