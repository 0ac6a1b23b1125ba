/*
 * Holds one namespace binding (a prefix and a namespace URI) and optionally a specification
 * described by a type, a local path and a remote URI. It can be built from explicit values or from
 * a configuration string array read through the static index constants. The specification is not
 * parsed on construction: getSpecification parses it on demand through parseSpecification and
 * keeps the result. Specification types are stored upper-cased. equals and hashCode look at
 * prefix, namespace URI, path, specification URI and default flag only.
 */
package org.bratavia.annosys.models;

import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import org.bratavia.annosys.xsd.XSDSchema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class Namespace {
	static final Logger logger = LoggerFactory.getLogger(Namespace.class);
	/**
	 * Compared against the upper-cased type, so a configured "xsd" or "Xsd" also selects XSD
	 * parsing.
	 */
	static final String specType_XSD = "XSD";
	
	private String prefix;
	private URI namespaceURI;
	private String specificationType;
	private Specification specification;
	private Path specificationPath;
	private URI specificationURI;
	private boolean namespaceDefault;
	
	/**
	 * Positions in the configuration array of the array constructor, in the order namespace URI,
	 * specification type, path, specification URI, default flag.
	 */
	private static int indexNamespaceURI = 0;
	private static int indexSpecificationType = 1;
	private static int indexSpecificationPath = 2;
	private static int indexSpecificationURI = 3;
	private static int indexNamespaceDefault = 4;
	
	public Namespace(String prefix, URI namespaceURI, String specificationType, 
			Specification specification, Path specificationPath, URI specificationURI,
			boolean namespaceDefault) {
		
		setPrefix(prefix);
		setNamespaceURI(namespaceURI);
		setSpecificationType(specificationType);
		setSpecification(specification);
		setSpecificationPath(specificationPath);
		setSpecificationURI(specificationURI);
		setNamespaceDefault(namespaceDefault);
	}
	
	/**
	 * Constructs a Namespace from definition w/ prefix and following array of fields.
	 * Each field is described by its index constant, its relation to other fields and its type.
	 * 
	 * Fields: 
	 *   - indexNamespaceURI:
	 *     1st element. Mandatory, 
	 *     See also meaning of indexSpecificationType
	 *     Type: URI
	 *   - indexSpecificationType:
	 *     see indexNamespaceURI
	 *     Type: String with value
	 *      - "XSD"
	 *   - indexSpecificationPath:
	 *     see indexNamespaceURI
	 *     Type: Path
	 *   - indexSpecificationURI:
	 *     see indexNamespaceURI
	 *     Type URI
	 *   - indexNamespaceDefault:
	 *     see indexNamespaceURI
	 *     Type: boolean
	 * 
	 * @param prefix
	 * @param configuration
	 */
	public Namespace(String prefix, String[] configuration) {
		// Whenever the namespace URI is present, index 4 is always read, so the array needs at
		// least five elements. A missing or non-"true" flag parses to false. The specification
		// stays null here until getSpecification is called.
		setPrefix(prefix);
		
		// if there is a namespace uri, we take it 
		if (configuration[indexNamespaceURI] != null) {
			// parse uri
			setNamespaceURI(URI.create(configuration[indexNamespaceURI]));
			// if there is a specification type, we set this and get path and uri
			if (configuration[indexSpecificationType] != null) {
				setSpecificationType(configuration[indexSpecificationType]);
				// When a type is given, path and specification URI must both be non-null strings,
				// because getPath and URI.create reject null.
				setSpecificationPath(FileSystems.getDefault().getPath(configuration[indexSpecificationPath]));
				setSpecificationURI(URI.create(configuration[indexSpecificationURI]));
			}
			// parse flag
			setNamespaceDefault(Boolean.parseBoolean(configuration[indexNamespaceDefault]));
		} else 
			throw new IllegalArgumentException("Namespace(" + prefix + "," + configuration + ").Namespace must have namespaceURI.");
	}
	
	/**
	 * Returns null when the type is null, when no source is usable, or when the type is anything
	 * but XSD.
	 */
	protected Specification parseSpecification(String specificationType, Path specificationPath, URI specificationURI) {
		logger.debug("parseSpecification(" + specificationType + ", " + specificationPath + ", " + specificationURI + ")");
		Specification specification = null;
		if (specificationType != null) {
			try {
				// A local file that exists is preferred. The remote URI is tried only when the
				// path is null or its file is missing, so a present file shadows the URI.
				if (specificationPath != null && specificationPath.toFile().exists()) {
					if (specType_XSD.equals(specificationType))
						specification = (new XSDSchema(specificationPath.toFile())).parse();
				} else if (specificationURI != null) {
					if (specType_XSD.equals(specificationType)) {
						specification = (new XSDSchema(specificationURI.toURL())).parse();
					}
				} 
			} catch (SAXException | IOException e) {
				// Parse and I/O failures, including a malformed URL from toURL, are logged and
				// swallowed, so callers see a null specification instead of an exception.
				logger.error("parseSpecification(" + specificationType + ", " + specificationPath + ", " + specificationURI + ")" 
						+ ".Error parsing specification document.", e);
			}
		}
		return specification;
	}
	
	public String getPrefix() {
		return prefix;
	}
	protected void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public URI getNamespaceURI() {
		return namespaceURI;
	}
	protected void setNamespaceURI(URI namespace) {
		this.namespaceURI = namespace;
	}
	
	public Path getSpecificationPath() {
		return specificationPath;
	}
	protected void setSpecificationPath(Path specificationPath) {
		this.specificationPath = specificationPath;
	}
	
	/**
	 * Specification as in a remote location.
	 * @return
	 */
	public URI getSpecificationURI() {
		return specificationURI;
	}
	protected void setSpecificationURI(URI specificationURI) {
		this.specificationURI = specificationURI;
	}

	public boolean isNamespaceDefault() {
		return namespaceDefault;
	}
	protected void setNamespaceDefault(boolean namespaceDefault) {
		this.namespaceDefault = namespaceDefault;
	}
	/* 
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String s = "(";

		s = s + "prefix=" + getPrefix();
		s = s + ", namespaceURI=" + getNamespaceURI(); 
		s = s + ", specificationType=" + getSpecificationType();
		s = s + ", specificationPath=" + getSpecificationPath();
		s = s + ", specificationURI=" + getSpecificationURI();
		s = s + ", namespaceDefault=" + isNamespaceDefault();
		// Reads the field directly rather than calling the getter, so toString never triggers a
		// parse; an unparsed specification prints as null.
		s = s + ", specification=" + (specification == null ? null : getSpecification().toString());
		s = s + ")";
		
		return s;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false. The fields mixed
		// in match those compared in equals. Specification type and parsed specification are left
		// out, so instances differing only in those stay equal and hash alike.
		result = prime * result + (namespaceDefault ? 1231 : 1237);
		result = prime * result
				+ ((namespaceURI == null) ? 0 : namespaceURI.hashCode());
		result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
		result = prime
				* result
				+ ((specificationPath == null) ? 0 : specificationPath
						.hashCode());
		result = prime
				* result
				+ ((specificationURI == null) ? 0 : specificationURI.hashCode());
		return result;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Namespace other = (Namespace) obj;
		if (namespaceDefault != other.namespaceDefault)
			return false;
		if (namespaceURI == null) {
			if (other.namespaceURI != null)
				return false;
		} else if (!namespaceURI.equals(other.namespaceURI))
			return false;
		if (prefix == null) {
			if (other.prefix != null)
				return false;
		} else if (!prefix.equals(other.prefix))
			return false;
		if (specificationPath == null) {
			if (other.specificationPath != null)
				return false;
		} else if (!specificationPath.equals(other.specificationPath))
			return false;
		if (specificationURI == null) {
			if (other.specificationURI != null)
				return false;
		} else if (!specificationURI.equals(other.specificationURI))
			return false;
		return true;
	}
	public String getSpecificationType() {
		// The setter already upper-cases, so this second conversion leaves the stored value
		// unchanged. Both use the default locale.
		return specificationType == null ? null : specificationType.toUpperCase();
	}
	protected void setSpecificationType(String specificationType) {
		this.specificationType = specificationType == null ? null : specificationType.toUpperCase();
	}
	public Specification getSpecification() {
		// Only a non-null result is cached. If parsing fails or yields nothing, each later call
		// parses again. With both path and URI null, nothing is attempted and null is returned.
		if (specification == null) { 
			if (getSpecificationPath() != null || getSpecificationURI() != null) {
				// get specification if there is one
				setSpecification(parseSpecification(getSpecificationType(), getSpecificationPath(), getSpecificationURI()));
			}
		}
		return specification;
	}
	protected void setSpecification(Specification specification) {
		this.specification = specification;
	}
}
