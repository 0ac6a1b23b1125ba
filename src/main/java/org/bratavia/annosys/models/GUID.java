/*
 * Models an identifier built from authority, namespace and object id, with an optional version and
 * schema, and converts it between a slash-separated URI under a base URI and a colon-separated URN
 * under a base LSID. Constructors fill the fields from explicit values, another GUID, a
 * seven-element string array, an XML document, a Record or a string; the string constructors hand
 * off to parse, which picks parseURN or parseURI by the prefix the string starts with. The
 * overloaded schema setters keep prefix and schema URI in step through the Namespaces lookup. Base
 * URI and base LSID fall back to values read from Config when unset. equals and hashCode compare
 * only authority, namespace, objectid, version and schemaURI.
 */
package org.bratavia.annosys.models;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import javax.xml.xpath.XPathExpressionException;

import org.bratavia.annosys.xml.XMLUtils;
import org.bratavia.annosys.xsd.XSDSchemaNamespaceContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class GUID {

	static final Logger logger = LoggerFactory.getLogger(GUID.class);

	/**
	 * Read once when the class loads; getBaseURI and getBaseLSID return these whenever the
	 * instance fields are null.
	 */
	static final URI defaultBaseURI = Config.getInstance().getAnnoSysServletContextURI();
	static final URI defaultBaseLSID = Config.getInstance().getAnnoSysLSIDURN();

	/**
	 * Positions in the array read by GUID(String[]); that constructor reads all seven, so the
	 * array needs at least seven non-null entries.
	 */
	static final int indexBaseURI = 0;
	static final int indexBaseLSID = 1;
	static final int indexAuthority = 2;
	static final int indexNamespace = 3;
	static final int indexObjectId = 4;
	static final int indexVersion = 5;
	static final int indexSchema = 6;

	// THE real globally unique id
	private String authority; // => SourceInstitutionID
	private String namespace; // => SourceID
	private String objectid; // => UnitID
	private String version; // GUID at which time?
	private URI schemaURI; // format => XSD Schema URI

	// How to display the triple GUID:Schema:Version

	private String schemaPrefix; // => prefix (ex: dwc) for display (ex:
									// UnitGUID:dwc:timestamp)

	private URI baseURI;
	private URI baseLSID;

	/**
	 * The schema URI is looked up from the prefix, so an unknown prefix leaves schemaURI null.
	 */
	public GUID(final URI baseURI, final URI baseLSID, final String authority, final String namespace, final String objectid, final String version,
			final String schemaPrefix) {
		setBaseURI(baseURI);
		setBaseLSID(baseLSID);
		setAuthority(authority);
		setNamespace(namespace);
		setObjectid(objectid);
		setVersion(version);
		setSchemaPrefix(schemaPrefix);
		setSchemaURI(schemaPrefix);
	}

	/**
	 * Here the prefix is derived from the URI instead; a URI unknown to Namespaces leaves
	 * schemaPrefix null.
	 */
	public GUID(final URI baseURI, final URI baseLSID, final String authority, final String namespace, final String objectid, final String version,
			final URI namespaceURI) {
		setBaseURI(baseURI);
		setBaseLSID(baseLSID);
		setAuthority(authority);
		setNamespace(namespace);
		setObjectid(objectid);
		setVersion(version);
		setSchemaURI(namespaceURI);
		setSchemaPrefix(namespaceURI);
	}

	/**
	 * Copies through the getters, so null bases in the source arrive as the defaults; schemaPrefix
	 * is not set, so getURN leaves out the schema segment for the copy.
	 */
	public GUID(final GUID guid) {
		setBaseURI(guid.getBaseURI());
		setBaseLSID(guid.getBaseLSID());
		setAuthority(guid.getAuthority());
		setNamespace(guid.getNamespace());
		setObjectid(guid.getObjectid());
		setVersion(guid.getVersion());
		setSchemaURI(guid.getSchemaURI());
	}

	/**
	 * Empty entries leave their field null. A schema entry starting with "http" is taken as a
	 * namespace URI and the prefix is derived from it; any other value is taken as a prefix, e.g.
	 * "dwc", and the URI is looked up from it.
	 */
	public GUID(final String[] guidArray) {
		if (!guidArray[indexBaseURI].isEmpty())
			setBaseURI(URI.create(guidArray[indexBaseURI]));
		if (!guidArray[indexBaseLSID].isEmpty())
			setBaseLSID(URI.create(guidArray[indexBaseLSID]));
		if (!guidArray[indexAuthority].isEmpty())
			setAuthority(guidArray[indexAuthority]);
		if (!guidArray[indexNamespace].isEmpty())
			setNamespace(guidArray[indexNamespace]);
		if (!guidArray[indexObjectId].isEmpty())
			setObjectid(guidArray[indexObjectId]);
		if (!guidArray[indexVersion].isEmpty())
			setVersion(guidArray[indexVersion]);
		if (!guidArray[indexSchema].isEmpty()) {
			final String schema = guidArray[indexSchema];
			if (schema.startsWith("http")) {
				setSchemaURI(URI.create(schema));
				setSchemaPrefix(getSchemaURI());
			} else {
				setSchemaPrefix(schema);
				setSchemaURI(getSchemaPrefix());
			}
		}
	}

	/**
	 * Authority, namespace and objectid are read only when the document's namespace is the
	 * "abcd2.06" one; other documents get just schemaURI and version. A null version becomes
	 * Timestamp.asString(). On an XPath error the fields set so far are kept and the failure is
	 * only logged.
	 */
	public GUID(final Document document, final String version) {
		try {
			/* A document without a namespace URI keeps no schema URI */
			final String namespaceURI = XMLUtils.getNamespaceURI(document);
			if (namespaceURI != null)
				setSchemaURI(URI.create(namespaceURI));

			if (version != null)
				setVersion(version);
			else
				setVersion(Timestamp.asString());

			if (URI.create(XSDSchemaNamespaceContext.getInstance().getNamespaceURI("abcd2.06")).equals(schemaURI)) {
				authority = XMLUtils.getXPathValue(document, "/DataSets/DataSet/Units/Unit/SourceInstitutionID");
				namespace = XMLUtils.getXPathValue(document, "/DataSets/DataSet/Units/Unit/SourceID");
				objectid = XMLUtils.getXPathValue(document, "/DataSets/DataSet/Units/Unit/UnitID");
			}
		} catch (final XPathExpressionException e) {
			logger.error("Invalid XPath expression: " + e.getMessage());
		}
	}

	/**
	 * The prefix must resolve from the record's namespace URI; otherwise a GUIDException is thrown
	 * and no identity fields are read.
	 */
	public GUID(final URI baseURI, final URI baseLSID, final Record record, final String version) throws GUIDException {
		setBaseURI(baseURI);
		setBaseLSID(baseLSID);
		setSchemaURI(record.getNamespaceURI());
		setSchemaPrefix(getSchemaURI());
		if (version != null)
			setVersion(version);
		else
			setVersion(Timestamp.asString());
		if (getSchemaPrefix() != null) {
			setAuthority(record.getSourceInstitutionID());
			setNamespace(record.getSourceID());
			setObjectid(record.getUnitID());
		} else
			throw new GUIDException(
					"GUID(" + record + ", " + version + ").Unsupported NamespaceURI: " + record.getNamespaceURI());
	}

	/**
	 * Sets the base from the configured prefix the string starts with; the record check runs after
	 * the model check, so if both prefixes match, the record URI wins. parse then splits the rest.
	 */
	public GUID(final String uri) throws GUIDException {
		if (uri != null) {
			if (uri.startsWith(Config.getInstance().getAnnoSysLSIDURN().toString()))
				setBaseLSID(Config.getInstance().getAnnoSysLSIDURN());
			if (uri.startsWith(Config.getInstance().getRepositoryModelURI().toString()))
				setBaseURI(Config.getInstance().getRepositoryModelURI());
			if (uri.startsWith(Config.getInstance().getRepositoryRecordURI().toString()))
				setBaseURI(Config.getInstance().getRepositoryRecordURI());
		}
		parse(uri);
	}

	public GUID(final URI baseURI, final URI baseLSID, final String uri) throws GUIDException {
		setBaseLSID(baseLSID);
		setBaseURI(baseURI);
		parse(uri);
	}

	/**
	 * Lists non-null fields in a fixed order as "name=value;" inside braces; because the getters
	 * fall back to the defaults, baseURI and baseLSID appear even when unset.
	 */
	@Override
	public String toString() {
		String result = "{";
		if (getBaseURI() != null)
			result += "baseURI=" + getBaseURI() + ";";
		if (getBaseLSID() != null)
			result += "baseLSID=" + getBaseLSID() + ";";
		if (getAuthority() != null)
			result += "authority=" + getAuthority() + ";";
		if (getNamespace() != null)
			result += "namespace=" + getNamespace() + ";";
		if (getObjectid() != null)
			result += "objectId=" + getObjectid() + ";";
		if (getVersion() != null)
			result += "version=" + getVersion() + ";";
		if (getSchemaPrefix() != null)
			result += "schemaPrefix=" + getSchemaPrefix() + ";";
		if (getSchemaURI() != null)
			result += "schemaURI=" + getSchemaURI() + ";";
		result += "}";
		return result;
	}

	protected void parse(final String uri) throws GUIDException {
		if (getBaseLSID() != null && uri.startsWith(getBaseLSID().toString())) {
			parseURN(uri);
		} else if (getBaseURI() != null && uri.startsWith(getBaseURI().toString())) {
			parseURI(uri);
		} else {
			try {
				final URI uriScheme = URI.create(uri);
				// URI.create throws IllegalArgumentException on bad syntax, which is rethrown as
				// GUIDException.
				setBaseURI(URI.create(uriScheme.getScheme() + "://" + uriScheme.getAuthority() + "/"));
			} catch (final IllegalArgumentException e) {
				throw new GUIDException("GUID(" + uri + ").Error parsing URI.", e);
			}
			parseURI(uri);
		}
	}

	protected void parseURN(final String urn) throws GUIDException {
		try {
			if (urn.startsWith(getBaseLSID().toString())) {
				// Splits what follows the base on ':'. StringTokenizer skips empty tokens, so the
				// colon right after the base is dropped: "B:A:N:O:V:dwc" with base "B" gives A, N,
				// O, V and prefix dwc. An empty field also vanishes, shifting the later fields one
				// slot left.
				final StringTokenizer urnTokens = new StringTokenizer(urn.substring(getBaseLSID().toString().length()), ":");
				int i = 0;
				while (urnTokens.hasMoreTokens()) {
					switch (i) {
					case 0: // Authority
						setAuthority(URLDecoder.decode(urnTokens.nextToken(), "UTF-8"));
						break;
					case 1: // Domain
						setNamespace(URLDecoder.decode(urnTokens.nextToken(), "UTF-8"));
						break;
					case 2: // Object id
						setObjectid(URLDecoder.decode(urnTokens.nextToken(), "UTF-8"));
						break;
					case 3: // Version
						setVersion(URLDecoder.decode(urnTokens.nextToken(), "UTF-8"));
						break;
					// Tokens beyond the fifth are read by the default case and ignored, so the
					// loop ends once hasMoreTokens drops.
					case 4: // Schema
						// The schema URI is set only when Namespaces knows the prefix; otherwise
						// the earlier schemaURI is kept.
						setSchemaPrefix(URLDecoder.decode(urnTokens.nextToken(), "UTF-8"));
						if (getSchemaPrefix() != null)
							setSchemaURI(getSchemaPrefix());
						break;
					default:
						urnTokens.nextToken();
						break;
					}
					i++;
				}
			} else
				throw new GUIDException("Unsupported URN:" + urn + ".");
		} catch (final UnsupportedEncodingException e) {
			logger.error("UTF-8 unsupported encoding ???:\n" + e.getMessage());
		}
	}

	protected void parseURI(final String uri) throws GUIDException {
		logger.debug("parseURI( " + uri + " ) this=" + toString());
		try {
			if (uri.startsWith(getBaseURI().toString())) {
				// Same token order as parseURN, split on '/'. URLDecoder turns "+" back into a
				// space and "%2F" into '/', undoing the encoding done by getURI.
				final StringTokenizer urnTokens = new StringTokenizer(uri.substring(getBaseURI().toString().length()), "/");
				int i = 0;
				while (urnTokens.hasMoreTokens()) {
					switch (i) {
					case 0: // Authority
						setAuthority(URLDecoder.decode(urnTokens.nextToken(), "UTF-8"));
						break;
					case 1: // Domain
						setNamespace(URLDecoder.decode(urnTokens.nextToken(), "UTF-8"));
						break;
					case 2: // Object id
						setObjectid(URLDecoder.decode(urnTokens.nextToken(), "UTF-8"));
						break;
					case 3: // Version
						setVersion(URLDecoder.decode(urnTokens.nextToken(), "UTF-8"));
						break;
					case 4: // Schema
						setSchemaPrefix(URLDecoder.decode(urnTokens.nextToken(), "UTF-8"));
						logger.debug("parseURI().getSchemaPrefix()={}", getSchemaPrefix());
						if (getSchemaPrefix() != null)
							setSchemaURI(getSchemaPrefix());
						break;
					default:
						urnTokens.nextToken();
						break;
					}
					i++;
				}
			} else
				throw new GUIDException("Unsupported URI:" + uri + ".");
		} catch (final UnsupportedEncodingException e) {
			logger.error("UTF-8 unsupported encoding ???:\n" + e.getMessage());
		}
	}

	public URI getURI() {
		// A null base cannot reach getURI(URI) through here, because getBaseURI already falls back
		// to the default.
		return getURI((getBaseURI() == null ? defaultBaseURI : getBaseURI()));
	}

	/**
	 * Authority and namespace must be non-null, since URLEncoder.encode throws on null; later
	 * parts are added only when set. Each part is URL-encoded, so a '/' inside a field becomes %2F
	 * and survives parseURI. A base already ending in '/' gives a doubled slash, which parseURI
	 * tolerates because empty tokens are skipped.
	 */
	public URI getURI(final URI baseURI) {
		String result = baseURI.toString();
		try {
			result += "/" + URLEncoder.encode(getAuthority(), "UTF-8");
			result += "/" + URLEncoder.encode(getNamespace(), "UTF-8");

			if (getObjectid() != null)
				result += "/" + URLEncoder.encode(getObjectid(), "UTF-8");

			if (getVersion() != null)
				result += "/" + URLEncoder.encode(getVersion(), "UTF-8");

			if (getSchemaPrefix() != null)
				result += "/" + URLEncoder.encode(getSchemaPrefix(), "UTF-8");

		} catch (final UnsupportedEncodingException e) {
			logger.error("UTF-8 unsupported encoding ???:\n" + e.getMessage());
		}
		return URI.create(result);
	}

	public URI getURN() {
		return getURN((getBaseLSID() == null ? defaultBaseLSID : getBaseLSID()));
	}

	/**
	 * Objectid is required here as well. The schema segment is added only when both the schema URI
	 * and the prefix are known, so parseURN can read it back as the fifth token.
	 */
	public URI getURN(final URI baseLSID) {
		String result = baseLSID.toString();
		try {
			result += ":" + URLEncoder.encode(getAuthority(), "UTF-8");
			result += ":" + URLEncoder.encode(getNamespace(), "UTF-8");
			result += ":" + URLEncoder.encode(getObjectid(), "UTF-8");
			if (getVersion() != null)
				result += ":" + URLEncoder.encode(getVersion(), "UTF-8");
			if (getSchemaURI() != null && getSchemaPrefix() != null)
				result += ":" + URLEncoder.encode(getSchemaPrefix(), "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			logger.error("UTF-8 unsupported encoding ???:\n" + e.getMessage());
		}
		return URI.create(result);
	}

	/**
	 * Not encoded; a null part is printed as the text "null".
	 */
	public String getTriple() {
		return getAuthority() + ":" + getNamespace() + ":" + getObjectid();
	}

	/**
	 * Leaves out version and schema, so every version of one object shares this URN.
	 */
	public URI getTripleURN() {
		String result = getBaseLSID().toString();
		try {
			result += ":" + URLEncoder.encode(getAuthority(), "UTF-8");
			result += ":" + URLEncoder.encode(getNamespace(), "UTF-8");
			result += ":" + URLEncoder.encode(getObjectid(), "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			logger.error("UTF-8 unsupported encoding ???:\n" + e.getMessage());
		}
		return URI.create(result);
	}

	public URI getTripleURI() {
		String result = getBaseURI().toString();
		try {
			result += "/" + URLEncoder.encode(getAuthority(), "UTF-8");
			result += "/" + URLEncoder.encode(getNamespace(), "UTF-8");
			result += "/" + URLEncoder.encode(getObjectid(), "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			logger.error("UTF-8 unsupported encoding ???:\n" + e.getMessage());
		}
		return URI.create(result);
	}

	public String getAuthority() {
		return authority;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getObjectid() {
		return objectid;
	}

	/**
	 * Reads objectid as epoch milliseconds; Long.parseLong throws NumberFormatException when it is
	 * null or not numeric.
	 */
	public Calendar getObjectidAsCalendar() {
		final GregorianCalendar result = new GregorianCalendar();
		result.setTimeInMillis(Long.parseLong(getObjectid()));
		return result;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Same conversion for version, with the same NumberFormatException on null or non-numeric
	 * text.
	 */
	public Calendar getVersionAsCalendar() {
		final GregorianCalendar result = new GregorianCalendar();
		result.setTimeInMillis(Long.parseLong(getVersion()));
		return result;
	}

	public URI getSchemaURI() {
		return schemaURI;
	}

	/**
	 * Uses the same five fields as equals, so GUIDs that differ only in base or prefix hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((authority == null) ? 0 : authority.hashCode());
		result = prime * result + ((namespace == null) ? 0 : namespace.hashCode());
		result = prime * result + ((objectid == null) ? 0 : objectid.hashCode());
		result = prime * result + ((version == null) ? 0 : version.hashCode());
		result = prime * result + ((schemaURI == null) ? 0 : schemaURI.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		// Base URI, base LSID and schema prefix are not compared, so the same identity under
		// different bases counts as equal.
		logger.debug(this + ".equals(" + obj + ")");
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final GUID other = (GUID) obj;
		if (authority == null) {
			if (other.authority != null)
				return false;
		} else if (!authority.equals(other.authority))
			return false;
		if (namespace == null) {
			if (other.namespace != null)
				return false;
		} else if (!namespace.equals(other.namespace))
			return false;
		if (objectid == null) {
			if (other.objectid != null)
				return false;
		} else if (!objectid.equals(other.objectid))
			return false;
		if (version == null) {
			if (other.version != null)
				return false;
		} else if (!version.equals(other.version))
			return false;
		if (schemaURI == null) {
			if (other.schemaURI != null)
				return false;
		} else if (!schemaURI.equals(other.schemaURI))
			return false;
		return true;
	}

	protected GUID setAuthority(final String authority) {
		this.authority = authority;
		return this;
	}

	protected GUID setNamespace(final String namespace) {
		this.namespace = namespace;
		return this;
	}

	protected GUID setObjectid(final String objectid) {
		this.objectid = objectid;
		return this;
	}

	protected GUID setVersion(final String version) {
		this.version = version;
		return this;
	}

	protected GUID setSchemaURI(final URI schemaURI) {
		this.schemaURI = schemaURI;
		return this;
	}

	/**
	 * A null or unknown prefix leaves the current schemaURI unchanged rather than clearing it.
	 */
	protected GUID setSchemaURI(final String schemaPrefix) {
		if (schemaPrefix != null) {
			final String schemaURI = Namespaces.getInstance().getNamespaceURI(schemaPrefix);
			if (schemaURI != null)
				setSchemaURI(URI.create(schemaURI));
		}
		return this;
	}

	public String getSchemaPrefix() {
		return schemaPrefix;
	}

	public GUID setSchemaPrefix(final String schemaPrefix) {
		this.schemaPrefix = schemaPrefix;
		return this;
	}

	/**
	 * A null or unknown URI leaves the current prefix unchanged.
	 */
	public GUID setSchemaPrefix(final URI schemaURI) {
		if (schemaURI != null) {
			final String schemaPrefix = Namespaces.getInstance().getPrefix(schemaURI);
			if (schemaPrefix != null)
				setSchemaPrefix(schemaPrefix);
		}
		return this;
	}

	public URI getBaseURI() {
		return (baseURI == null ? defaultBaseURI : baseURI);
	}

	public GUID setBaseURI(final URI baseURI) {
		this.baseURI = baseURI;
		return this;
	}

	public URI getBaseLSID() {
		return (baseLSID == null ? defaultBaseLSID : baseLSID);
	}

	public GUID setBaseLSID(final URI baseLSID) {
		this.baseLSID = baseLSID;
		return this;
	}

}
