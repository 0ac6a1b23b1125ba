/*
 * Resolves schema element selectors to localized label and help strings that are held in public
 * String fields of a per-session message object. toPropertyName flattens an XMLSelector's path
 * expression into an identifier fragment. The getLabel and getHelp overloads then prepend a prefix
 * plus "Label" or "Help", and Java reflection reads the public field with exactly that name from
 * the instance that get() obtains through RWT.NLS. Restriction lookups also append an underscore
 * and the restriction value, with its dots turned into underscores. A field name, its bundle key
 * and the flattened path must agree character for character, because a mismatch shows up only as a
 * logged warning and a null result. Every lookup calls get() again, so this class caches no
 * message object.
 */
package org.bratavia.annosys.xsd;

import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.XMLSelector;
import org.eclipse.rap.rwt.RWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Label and help string fields for the Darwin record XPath elements, plus the helpers that turn
// an element selector into a property name and look up its label or help text by reflection.
public class Messages {

	/**
	 * Shared by the static lookup methods: getLabel logs each call and its result at debug level,
	 * and both lookup paths log at warn level when a computed field name does not resolve.
	 */
	static final Logger logger = LoggerFactory.getLogger(Messages.class);

	/**
	 * Blocks construction with new from other classes; the only instances come from get(), which
	 * has RWT.NLS create and fill the object.
	 */
	private Messages(){}

	/**
	 * Returns the message instance for the current session's locale. RWT.NLS fills each public
	 * String field whose name matches a key in the "org.bratavia.annosys.xsd.messages" bundle, so
	 * field names and bundle keys must stay identical.
	 */
	public static Messages get(){
		// The first argument is a bundle base name, not a file path. The UTF8 variant reads the
		// properties as UTF-8, so labels with non-ASCII characters can be written directly in the
		// bundle files.
		return RWT.NLS.getUTF8Encoded("org.bratavia.annosys.xsd.messages", Messages.class);
	}

	/**
	 * Produces the fragment that follows "XPathLabel", "XPathHelp", "XPathRestrictionLabel" or
	 * "XPathRestrictionHelp" in a field name. The fragment must therefore use only characters that
	 * are legal in a Java identifier once the three replacements have run. Only XMLSelector is
	 * supported.
	 */
	public static String toPropertyName(ElementSelector path) {
		String name;
		// Every other ElementSelector type goes to the else branch and is rejected. A null path
		// also fails this instanceof test, and the else branch then throws NullPointerException
		// from path.getClass() while building its message.
		if( path instanceof XMLSelector ){
			XMLSelector xPath = (XMLSelector) path;
			// The order of the replacements matters: "/@" must become "_" before single slashes
			// are replaced, otherwise an attribute step would leave "_@" behind, which is not
			// legal in a field name. Example: an expression "/A/B/@lang" becomes "_A_B_lang", and
			// "/A/x-y" becomes "_A_xy". A leading slash yields a leading underscore, which is why
			// every field name has an underscore right after its prefix. Other characters, such as
			// dots, pass through unchanged.
			name = xPath.getSelectorExpressionAsPath(false).replace("/@", "_").replace('/', '_').replace("-", "");
		} else {
			// The exception message names the unsupported runtime class so the offending selector
			// type shows up in the stack trace. getLabel and getHelp do not catch it, so it
			// reaches their callers.
			throw new IllegalArgumentException("toPropertyName("+path+").Error: called with unsupported ElementSelector type:"+path.getClass().getName()+".");
		}
		return name;
	}

	/**
	 * Builds the field name as prefix + "Label" + pathAsPropertyName and reads that public field
	 * from the current session's message object. Example: the prefix "XPath" with
	 * "_SimpleDarwinRecord_sex" looks up XPathLabel_SimpleDarwinRecord_sex. Class.getField only
	 * finds public fields, so every message field must stay public for this lookup to work.
	 */
	public static String getLabel(final String prefix, final String pathAsPropertyName) {
		// Logs the raw inputs before lookup, so a failing name can be traced even when the warning
		// below is emitted.
		logger.debug("getLabel("+prefix+", "+pathAsPropertyName+")");
		// Fetched on every call instead of being stored in a static, so the strings always come
		// from the locale of the session the call runs in.
		Messages msgs = Messages.get();
		String value = null;
		try {
			// Every public field declared on Messages is a String, so the cast holds for any name
			// that resolves. The value read is whatever RWT.NLS placed in that field.
			value = (String) msgs.getClass().getField(prefix+"Label"+pathAsPropertyName).get(msgs);
		} catch (IllegalArgumentException | IllegalAccessException
				| NoSuchFieldException | SecurityException e) {
			// If no field has the computed name, NoSuchFieldException lands here. The lookup then
			// degrades to a warning that includes the full computed field name, and value stays
			// null instead of an exception reaching the caller.
			logger.warn("Label for \""+prefix+"Label"+pathAsPropertyName+"\"could not be resolved.", e);
		}
		// Returns null when the field cannot be resolved or holds null, so callers must handle a
		// null label.
		return value;

	}

	/**
	 * Mirrors getLabel(String, String) with "Help" in place of "Label". Example: the prefix
	 * "XPath" with "_SimpleDarwinRecord_genus" reads XPathHelp_SimpleDarwinRecord_genus. Unlike
	 * getLabel, it writes no debug log before the lookup.
	 */
	public static String getHelp(final String prefix, final String pathAsPropertyName) {
		// As in getLabel, each call asks RWT.NLS again, so the help text follows the current
		// session's locale.
		Messages msgs = Messages.get();
		String value = null;
		try {
			// The name is assembled the same way as in getLabel. Any field whose name starts with
			// the prefix plus "Help" can be reached here, including the XPathRestrictionHelp
			// fields when the prefix is "XPathRestriction".
			value = (String) msgs.getClass().getField(prefix+"Help"+pathAsPropertyName).get(msgs);
		} catch (IllegalArgumentException | IllegalAccessException
				| NoSuchFieldException | SecurityException e) {
			// Same recovery as in getLabel: an unresolvable name is logged with its full computed
			// form, and null is returned.
			logger.warn("Help for \""+prefix+"Help"+pathAsPropertyName+"\"could not be resolved.", e);
		}
		return value;
	}

	/**
	 * Label lookup for a plain element or attribute path, using the fixed prefix "XPath". For
	 * example, a selector whose expression is "/SimpleDarwinRecord/county" resolves to the field
	 * XPathLabel_SimpleDarwinRecord_county.
	 */
	public static String getLabel(final ElementSelector path) {
		// The empty string is always overwritten on the next line, so this method returns null
		// whenever the two-argument getLabel does.
		String value = "";
		// toPropertyName runs before the try block inside getLabel, so an unsupported selector
		// type throws IllegalArgumentException to the caller instead of being logged as an
		// unresolved label.
		value = getLabel("XPath", toPropertyName(path));
		logger.debug("getLabel("+path+").returns "+value);
		return value;
	}

	/**
	 * Help counterpart of getLabel(ElementSelector), with the same "XPath" prefix and the same
	 * propagation of toPropertyName's exception. It returns null when no matching Help field
	 * resolves.
	 */
	public static String getHelp(final ElementSelector path) {
		return getHelp("XPath", toPropertyName(path));
	}

	/**
	 * Label for one allowed value of a restricted element. The flattened path gets "_" plus the
	 * value, with dots replaced, and the prefix "XPathRestriction" plus "Label" gives the field
	 * prefix "XPathRestrictionLabel". Example: for a selector flattening to "_X_Code" and the
	 * value "Botanical", the field looked up is XPathRestrictionLabel_X_Code_Botanical.
	 */
	public static String getRestrictionLabel(final ElementSelector path, final String fqcn) {
		String propertyName = toPropertyName(path);
		// Only dots are rewritten here, and the restriction value skips toPropertyName's slash and
		// hyphen handling. Example: "subgen." becomes "_subgen_" and "f.spec." becomes "_f_spec_".
		// The dot turns into the underscore that ends those field names.
		propertyName += "_"+fqcn.replace(".", "_");
		// Passing "XPathRestriction" as the prefix lets the shared getLabel add "Label", so
		// restriction fields use the same reflective lookup and the same null-on-failure behaviour
		// as plain labels.
		return getLabel("XPathRestriction", propertyName);
	}

	/**
	 * Help counterpart of getRestrictionLabel: the same property name is built, and getHelp turns
	 * the prefix into "XPathRestrictionHelp".
	 */
	public static String getRestrictionHelp(final ElementSelector path, final String fqcn) {
		String propertyName = toPropertyName(path);
		// The same dot-to-underscore rule as in getRestrictionLabel, so a label field and its help
		// field for one value differ only in the Label/Help part of the prefix.
		propertyName += "_"+fqcn.replace(".", "_");
		// A null result here means no XPathRestrictionHelp field exists for this path and value,
		// or the field was left unset.
		return getHelp("XPathRestriction", propertyName);
	}

	/**
	 * Every field from here on is a reflection target. The part after "XPathLabel" or "XPathHelp"
	 * must equal toPropertyName's output for the selector, leading underscore included, and the
	 * whole field name must equal a bundle key. Renaming a field breaks its lookup without any
	 * compile error, because only string concatenation refers to it.
	 */
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_bibliographicCitation;
	/**
	 * Fields under the SimpleDarwinRecordSet_SimpleDarwinRecord prefix serve selectors whose
	 * flattened path starts at the record set element. For example, a path
	 * "/SimpleDarwinRecordSet/SimpleDarwinRecord/references" flattens to
	 * "_SimpleDarwinRecordSet_SimpleDarwinRecord_references".
	 */
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_references;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_references;
	/**
	 * Fields without the SimpleDarwinRecordSet segment match selectors whose path starts at
	 * SimpleDarwinRecord. Because the lookup compares whole names, an element reachable through
	 * both paths needs two separate pairs; samplingEffort, for instance, also has a pair under the
	 * record set prefix further down.
	 */
	public String XPathLabel_SimpleDarwinRecord_samplingEffort;
	public String XPathHelp_SimpleDarwinRecord_samplingEffort;
	/**
	 * Traced example: a selector expression "/SimpleDarwinRecord/countryCode" becomes
	 * "_SimpleDarwinRecord_countryCode" in toPropertyName, and getLabel(path) then reads
	 * XPathLabel_SimpleDarwinRecord_countryCode.
	 */
	public String XPathLabel_SimpleDarwinRecord_countryCode;
	public String XPathHelp_SimpleDarwinRecord_countryCode;
	public String XPathLabel_SimpleDarwinRecord_coordinatePrecision;
	public String XPathHelp_SimpleDarwinRecord_coordinatePrecision;
	/**
	 * Declaration order has no effect on lookup, because getField searches by name. Label and help
	 * fields may therefore appear in any order, and the shuffled order of elements in this block
	 * is harmless.
	 */
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_verbatimSRS;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_verbatimSRS;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_earliestEpochOrLowestSeries;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_earliestEpochOrLowestSeries;
	/**
	 * Field names are case sensitive in getField. The camel case here must match the element name
	 * exactly as the selector expression spells it, because toPropertyName never changes letter
	 * case.
	 */
	public String XPathLabel_SimpleDarwinRecord_verbatimLatitude;
	public String XPathHelp_SimpleDarwinRecord_verbatimLatitude;
	/**
	 * Each label field normally comes with a help field of the same path. When one of the two is
	 * absent, only that lookup returns null and logs a warning; the other still works.
	 */
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_latestEonOrHighestEonothem;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_latestEonOrHighestEonothem;
	public String XPathLabel_SimpleDarwinRecord_specificEpithet;
	public String XPathHelp_SimpleDarwinRecord_specificEpithet;
	public String XPathLabel_SimpleDarwinRecord_group;
	public String XPathHelp_SimpleDarwinRecord_group;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_preparations;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_preparations;
	/**
	 * basisOfRecord, like every field here, stays null until RWT.NLS assigns it, so an absent
	 * bundle key makes getLabel or getHelp return null without any warning, because the field
	 * itself exists.
	 */
	public String XPathLabel_SimpleDarwinRecord_basisOfRecord;
	public String XPathHelp_SimpleDarwinRecord_basisOfRecord;
	public String XPathLabel_SimpleDarwinRecord_nomenclaturalCode;
	public String XPathHelp_SimpleDarwinRecord_nomenclaturalCode;
	public String XPathLabel_SimpleDarwinRecord_sex;
	public String XPathHelp_SimpleDarwinRecord_sex;
	public String XPathLabel_SimpleDarwinRecord_georeferenceSources;
	public String XPathHelp_SimpleDarwinRecord_georeferenceSources;
	/**
	 * The two-segment variant of language uses the same suffix as the one-segment form would; only
	 * the SimpleDarwinRecordSet segment separates them, so a selector rooted differently reaches a
	 * different field.
	 */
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
	/**
	 * Long element names such as coordinateUncertaintyInMeters pass through toPropertyName
	 * unchanged, because they contain no slash, "@" or hyphen. The field name is therefore just
	 * the path with underscores.
	 */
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
	/**
	 * This pair and the occurrenceRemarks pair without the record set segment are independent
	 * fields, so each needs its own bundle entries; filling one does not fill the other.
	 */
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
	/**
	 * If an element name contained a hyphen, toPropertyName would drop it. The matching field must
	 * then spell the name without the hyphen, since Java identifiers cannot contain one.
	 */
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_verbatimElevation;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_verbatimElevation;
	public String XPathLabel_SimpleDarwinRecord_pointRadiusSpatialFit;
	public String XPathHelp_SimpleDarwinRecord_pointRadiusSpatialFit;
	public String XPathLabel_SimpleDarwinRecordSet_SimpleDarwinRecord_datasetID;
	public String XPathHelp_SimpleDarwinRecordSet_SimpleDarwinRecord_datasetID;
	/**
	 * locationID exists both here and under the record set prefix further down; as with every such
	 * pair, the two entries are resolved separately.
	 */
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
	/**
	 * A field name may end in "_class" because "class" is reserved only as a whole identifier, not
	 * as part of a longer one. An element named class can therefore map to a field directly.
	 */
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
	/**
	 * The same element as the minimumDistanceAboveSurfaceInMeters pair declared earlier without
	 * the record set segment. The two pairs are resolved separately and can carry different texts.
	 */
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
	/**
	 * pointRadiusSpatialFit appears both here and without the record set segment. A selector
	 * resolves to whichever pair matches its own root, never to both.
	 */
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
	/**
	 * "type" is a legal identifier, so this element needs no renaming; only names with characters
	 * outside Java identifiers would need a different spelling here and in the bundle.
	 */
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
	/**
	 * establishmentMeans, like the other one-segment fields, matches only selectors whose
	 * flattened path is exactly "_SimpleDarwinRecord_establishmentMeans".
	 */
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
	/**
	 * Last field of the Darwin record block. Fields declared after it use the
	 * DataSets_DataSet_Units_Unit root, so their selectors must flatten to paths beginning with
	 * "_DataSets_DataSet_Units_Unit".
	 */
	public String XPathHelp_SimpleDarwinRecord_maximumElevationInMeters;

	/**
	 * Label and help texts for the identification source, identifier, person
	 * name, organisation, reference, result and taxon paths of the data set
	 * unit structure.
	 */
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_IdentificationSource_ReferenceGUID;
    /**
     * In this block the label fields come first and the help fields later, rather than in adjacent
     * pairs. getLabel and getHelp still pair them, because each builds its own full name.
     */
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_IdentificationSource_TitleCitation;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_IdentificationSource_URI;

    /**
     * A container element and each of its children get their own fields, so a form can label a
     * group node such as Identifier apart from its leaf values.
     */
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_Name;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_Name_Representation;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_Name_Representation_language;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_Name_Representation_Abbreviation;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_Name_Representation_Text;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_OrgUnits;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_OrgUnits_OrgUnit;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_OrgUnits_OrgUnit_language;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_OrganisationGUID;
    /**
     * The PersonName fields follow the same nesting as the path segments. Each deeper element adds
     * one "_Name" step, for example "_PersonName_AtomisedName_GivenNames".
     */
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_AtomisedName;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_AtomisedName_GivenNames;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_AtomisedName_InheritedName;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_AtomisedName_PreferredName;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_AtomisedName_Prefix;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_AtomisedName_Suffix;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_FullName;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_SortingName;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_IdentifierRole;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_IdentifiersText;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Method;
    /**
     * Method_language follows the same "/@" rule as the other "_language" names, so one field
     * covers the language attribute or a child element of that name under Method.
     */
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Method_language;

    /**
     * NonFlag and PreferredFlag sit directly under Identification, one segment shallower than the
     * Identifiers fields above, so they match shorter flattened paths.
     */
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_NonFlag;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Notes;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Notes_language;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_PreferredFlag;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_References;

    /**
     * References has a label for the container, for each Reference and for each leaf below it; a
     * selector at any of those depths finds its own field.
     */
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_References_Reference;

    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_References_Reference_CitationDetail;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_References_Reference_DOI;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_References_Reference_ReferenceGUID;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_References_Reference_TitleCitation;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_References_Reference_URI;
    /**
     * Result fields cover the identification outcome. The TaxonIdentified subtree below also
     * carries restriction fields for its enumerated values.
     */
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_Extension;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_MaterialIdentified;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_MaterialIdentified_language;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified;
    /**
     * The plain label for the Code element is read through getLabel(ElementSelector). The
     * XPathRestrictionLabel fields that follow are read only through getRestrictionLabel, with a
     * value appended.
     */
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code;
    /**
     * Traced example: getRestrictionLabel with a Code selector flattening to
     * "_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code"
     * and the value "Bacteriological" appends "_Bacteriological" and reads this field.
     */
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code_Bacteriological;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code_Botanical;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code_Viral;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code_Zoological;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code_Cultivated;
    /**
     * HigherTaxa and HigherTaxon are labelled separately from their Name and Rank children,
     * matching the one-field-per-depth rule used throughout.
     */
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonName;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank;
    /**
     * The rank values are lowercase. A restriction lookup with "Regnum" would build a different
     * name and return null, because getField is case sensitive and getRestrictionLabel changes
     * only dots.
     */
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_regnum;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_subregnum;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_superphylum;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_phylum;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_subphylum;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_superclassis;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_classis;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_subclassis;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_superordo;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_ordo;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_subordo;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_superfamilia;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_familia;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_subfamilia;
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_tribus;
    /**
     * A value such as genusgroup contains no dots, so getRestrictionLabel appends it unchanged;
     * only dotted values get underscores.
     */
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_genusgroup;
    /**
     * unranked is the last rank value with a label field. Any rank value not listed here resolves
     * to no field and yields null plus a warning.
     */
    public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_unranked;
    /**
     * InformalNameString and NameComments each have a "_language" variant, again covering a
     * language attribute or child through the "/@" rule.
     */
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_InformalNameString;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_InformalNameString_language;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_NameComments;
    public String XPathLabel_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_NameComments_language;

    /**
     * Help fields for the Identification subtree start here. They are read by getHelp, which
     * concatenates "XPath" + "Help" with the same flattened paths used for the labels above.
     */
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_IdentificationSource_DOI;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_IdentificationSource_ReferenceGUID;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_IdentificationSource_TitleCitation;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_IdentificationSource_URI;
    /**
     * A help field existing does not depend on its label field existing; each getHelp or getLabel
     * call resolves on its own.
     */
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_Name;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_Name_Representation;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_Name_Representation_language;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_Name_Representation_Abbreviation;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_Name_Representation_Text;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_OrgUnits;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_OrgUnits_OrgUnit;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_OrgUnits_OrgUnit_language;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_Organisation_OrganisationGUID;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_AtomisedName;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_AtomisedName_GivenNames;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_AtomisedName_InheritedName;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_AtomisedName_PreferredName;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_AtomisedName_Prefix;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_AtomisedName_Suffix;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_FullName;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_Identifier_PersonName_SortingName;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_IdentifierRole;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Identifiers_IdentifiersText;
    /**
     * The help entries for Method and Method_language mirror the label names exactly except for
     * Label versus Help, which is the only part that getLabel and getHelp build differently.
     */
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Method;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Method_language;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_NonFlag;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Notes;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Notes_language;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_PreferredFlag;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_References;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_References_Reference;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_References_Reference_CitationDetail;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_References_Reference_DOI;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_References_Reference_ReferenceGUID;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_References_Reference_TitleCitation;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_References_Reference_URI;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_Extension;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_MaterialIdentified;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_MaterialIdentified_language;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified;
    /**
     * Help for the Code element itself, reached through getHelp(ElementSelector) with no value
     * appended.
     */
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code;
    /**
     * Read through getRestrictionHelp: "XPathRestriction" + "Help" + the flattened Code path +
     * "_Bacteriological". The same suffix reaches the matching XPathRestrictionLabel field.
     */
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code_Bacteriological;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code_Botanical;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code_Viral;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code_Zoological;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_Code_Cultivated;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonName;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank;
    /**
     * Help texts for the rank values use the same lowercase suffixes as their labels, so a value
     * that finds its label also finds its help.
     */
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_regnum;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_subregnum;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_superphylum;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_phylum;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_subphylum;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_superclassis;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_classis;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_subclassis;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_superordo;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_ordo;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_subordo;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_superfamilia;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_familia;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_subfamilia;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_tribus;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_genusgroup;
    public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_HigherTaxa_HigherTaxon_HigherTaxonRank_unranked;
    /**
     * Help for InformalNameString and its language form. These and the NameComments entries close
     * the Identification help block.
     */
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_InformalNameString;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_InformalNameString_language;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_NameComments;
    public String XPathHelp_DataSets_DataSet_Units_Unit_Identifications_Identification_Result_TaxonIdentified_NameComments_language;


  
	/**
	 * The SpecimenUnit block puts each label field directly before its help field, separated by
	 * blank lines; this layout has no effect on lookup.
	 */
	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName;

	/**
	 * A leaf one segment below TypifiedName. Its flattened path is the TypifiedName path plus
	 * "_FullScientificNameString".
	 */
	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_FullScientificNameString;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_FullScientificNameString;

	/**
	 * NameAtomised is a container whose Bacterial, Botanical, Viral and Zoological branches each
	 * carry their own field sets below.
	 */
	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised;

	/**
	 * Fields of the Bacterial branch. A selector inside it must flatten with
	 * "_NameAtomised_Bacterial" in the middle to reach them.
	 */
	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_AuthorTeamAndYear;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_AuthorTeamAndYear;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_GenusOrMonomial;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_GenusOrMonomial;

	/**
	 * NameApprobation, like every leaf here, is matched by the full flattened path, so the same
	 * element name under another branch needs a separate field.
	 */
	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_NameApprobation;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_NameApprobation;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_ParentheticalAuthorTeamAndYear;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_ParentheticalAuthorTeamAndYear;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_SpeciesEpithet;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_SpeciesEpithet;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_Subgenus;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_Subgenus;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_SubgenusAuthorAndYear;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_SubgenusAuthorAndYear;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_SubspeciesEpithet;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Bacterial_SubspeciesEpithet;

	/**
	 * Fields of the Botanical branch, including the Rank element whose restriction values follow
	 * as XPathRestriction fields.
	 */
	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_AuthorTeam;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_AuthorTeam;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_AuthorTeamParenthesis;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_AuthorTeamParenthesis;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_CultivarGroupName;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_CultivarGroupName;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_CultivarName;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_CultivarName;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_FirstEpithet;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_FirstEpithet;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_GenusOrMonomial;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_GenusOrMonomial;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_HybridFlag;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_HybridFlag;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_HybridFlag_insertionpoint;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_HybridFlag_insertionpoint;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_InfraspecificEpithet;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_InfraspecificEpithet;

	/**
	 * Plain label and help for the Rank element. The restriction fields below are keyed by the
	 * Rank path plus the value with its dots replaced.
	 */
	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank;

	/**
	 * Traced example: getRestrictionLabel with the Rank selector and the value "subgen." replaces
	 * the dot, appends "_subgen_", and reads this field.
	 */
	public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_subgen_;

	public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_subgen_;

	public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_sect_;

	public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_sect_;

	public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_subsp_;

	public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_subsp_;

	public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_var_;

	public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_var_;

	public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_subvar_;

	public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_subvar_;

	/**
	 * forma and the dotted "f." further down are separate values with separate fields;
	 * getRestrictionLabel does not treat one spelling as another.
	 */
	public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_forma;

	public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_forma;

	/**
	 * The value "f." becomes "_f_" in getRestrictionLabel. The trailing underscore in the field
	 * name stands for the dot.
	 */
	public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_f_;

	public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_f_;

	public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_subforma;

	public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_subforma;

	public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_subf_;

	public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_subf_;

	/**
	 * "f.spec." becomes "_f_spec_": both dots turn into underscores. Only dots are rewritten, so a
	 * value with any other non-identifier character cannot reach a field.
	 */
	public String XPathRestrictionLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_f_spec_;

	public String XPathRestrictionHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_Rank_f_spec_;

	/**
	 * TradeDesignationNames and its TradeDesignationName child get separate fields, one per depth,
	 * like the other container and item pairs.
	 */
	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_TradeDesignationNames;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_TradeDesignationNames;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_TradeDesignationNames_TradeDesignationName;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Botanical_TradeDesignationNames_TradeDesignationName;

	/**
	 * Fields of the Viral branch. Its GenusOrMonomial shares a leaf name with the other branches
	 * but has its own field, because the flattened path includes "_Viral".
	 */
	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Viral;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Viral;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Viral_Acronym;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Viral_Acronym;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Viral_GenusOrMonomial;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Viral_GenusOrMonomial;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Viral_ViralSpeciesDesignation;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Viral_ViralSpeciesDesignation;

	/**
	 * Fields of the Zoological branch, each matched by a path containing
	 * "_NameAtomised_Zoological".
	 */
	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_AuthorTeamOriginalAndYear;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_AuthorTeamOriginalAndYear;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_AuthorTeamParenthesisAndYear;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_AuthorTeamParenthesisAndYear;

	/**
	 * Breed exists only under the Zoological branch here, so a Breed selector under any other
	 * branch resolves to no field and returns null.
	 */
	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_Breed;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_Breed;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_CombinationAuthorTeamAndYear;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_CombinationAuthorTeamAndYear;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_GenusOrMonomial;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_GenusOrMonomial;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_NamedIndividual;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_NamedIndividual;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_SpeciesEpithet;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_SpeciesEpithet;

	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_Subgenus;

	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypifiedName_NameAtomised_Zoological_Subgenus;

	/**
	 * TypeStatus sits directly under NomenclaturalTypeDesignation, next to TypifiedName, so its
	 * flattened path ends "_NomenclaturalTypeDesignation_TypeStatus".
	 */
	public String XPathLabel_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypeStatus;

	/**
	 * Last message field. A new element needs a field whose name follows the same prefix and
	 * flattened-path rule, plus a bundle key spelled the same way, before getLabel or getHelp can
	 * return a text for it.
	 */
	public String XPathHelp_DataSets_DataSet_Units_Unit_SpecimenUnit_NomenclaturalTypeDesignations_NomenclaturalTypeDesignation_TypeStatus;

 
}
