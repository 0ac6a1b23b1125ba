/*
 * Parses an XPointer-style fragment identifier made of "xmlns(prefix=uri)" and "xpointer(expr)"
 * parts into a namespace context and a selector expression, and rebuilds that text on request.
 * Both constructors end by dropping prefixed bindings that the expression does not use. The name,
 * prefix, parent and attribute queries all cut up the last path step of the stored expression, so
 * they expect it to be non-null. normalise strips predicates and renames the prefix to the
 * schema's own. equals and hashCode treat two selectors as alike when only their prefixes differ.
 */
package org.bratavia.annosys.models;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.bratavia.annosys.xml.XMLNamespaceContext;
import org.bratavia.annosys.xsd.XSDSchema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLSelector implements
		ElementSelector {
	final static Logger logger = LoggerFactory.getLogger(XMLSelector.class);

	/**
	 * Maps prefixes to namespace URIs for the expression; it can be null only when set through
	 * setNamespaceContext, and addPrefixMapping then creates one.
	 */
	private XMLNamespaceContext namespaceContext;
	/**
	 * The XPath-like expression held inside "xpointer(...)", e.g. "/x:a/x:b".
	 */
	private String selectorExpression;
	/**
	 * Reported by getConformity; isConformTo compares against its own literal rather than this
	 * field.
	 */
	private String conformity = "http://tools.ietf.org/rfc/rfc3023";

	/**
	 * Accepts a leading run of '#' characters before the xmlns and xpointer parts.
	 */
	public XMLSelector(String fragmentIdentifier) {
		this.setNamespaceContext(new XMLNamespaceContext());
		this.parseFragmentIdentifier(fragmentIdentifier);
		// Runs after parsing so the xmlns parts that the xpointer expression never names are
		// discarded.
		this.cleanUnusedNamespaces();
	}

	public XMLSelector(XMLNamespaceContext nsContext, String selectorExpression) {
		this.setNamespaceContext(new XMLNamespaceContext(nsContext));
		this.setSelectorExpression(selectorExpression);
		this.cleanUnusedNamespaces();
	}

	@Override
	public String getFragmentIdentifier() {
		String result = "";
		if (getNamespaceContext() != null) {
			// Each binding is written as "xmlns(prefix=uri)" ahead of the expression, e.g.
			// "xmlns(x=u)xpointer(/x:a)".
			for (String prefix : getNamespaceContext().listPrefixes()) {
				result += "xmlns(";
				result += prefix + "=" + getNamespaceContext().getNamespaceURI(prefix);
				result += ")";
			}
		}
		if (getSelectorExpression() != null) {
			result += "xpointer(";
			result += getSelectorExpression();
			result += ")";
		}
		return result;
	}

	protected void cleanUnusedNamespaces() {
		logger.debug("cleanUnusedNamespaces()");
		Set<URI> usedNamespaces = this.parseNamespacePrefixes(this.getSelectorExpression());
		logger.debug("cleanUnusedNamespaces().usedNamespaces={}", usedNamespaces);
		for (URI namespaceURI : this.getNamespaceContext().listNamespaceURIs()) {
			logger.debug("cleanUnusedNamespaces().namespaceURI={}", namespaceURI);
			// Bindings with an empty prefix are kept even when unused, so a default namespace
			// survives.
			if ((this.getNamespaceContext().getPrefix(namespaceURI).equals("") == false)
					&& (usedNamespaces.contains(namespaceURI) == false)) {
				logger.debug("cleanUnusedNamespaces().removeNamespace({})", namespaceURI);
				this.getNamespaceContext().removeNamespace(namespaceURI);
			}
		}

	}

	protected void parseFragmentIdentifier(String fragmentIdentifier) {
		int parseIndex = 0;
		// The identifier must hold at least one character, since the first character is read
		// before any length check.
		while (fragmentIdentifier.charAt(parseIndex) == '#') {
			parseIndex++;
		}
		while (parseIndex < fragmentIdentifier.length()) {
			// xmlns parts are searched before xpointer parts at every pass; if several xpointer
			// parts occur, the last one parsed wins.
			if (fragmentIdentifier.indexOf("xmlns(", parseIndex) != -1) {
				String xmlns = parseExpression(fragmentIdentifier.substring(fragmentIdentifier
						.indexOf("xmlns(", parseIndex)), "(", ")");
				this.getNamespaceContext().addNamespace(xmlns.split("=")[0],
						URI.create(xmlns.split("=")[1]));
				// Skips "xmlns(" and ")" (7 characters) plus the content: for
				// "#xmlns(a=u)xpointer(/a:b)" the index moves from 1 to 11, where "xpointer("
				// starts, and then by 10 + 4 to the end at 25.
				parseIndex += 7 + xmlns.length();
			} else if (fragmentIdentifier.indexOf("xpointer(", parseIndex) != -1) {
				String xpointer = parseExpression(fragmentIdentifier.substring(fragmentIdentifier
						.indexOf("xpointer(", parseIndex)), "(", ")");
				this.setSelectorExpression(xpointer);
				parseIndex += 10 + xpointer.length();
			} else {
				break;
			}
		}
	}

	// Returns the content between the first opening delimiter and its matching closing delimiter.
	protected String parseExpression(String expression, String openDelim, String closeDelim) {
		// Trace for "xpointer(/a[f(x)])": the chunks split on ')' are "/a[f(x" and "]"; the first
		// chunk raises the open count to 2 against 1 close, so ")" is appended; the second chunk
		// balances the counts at 2 and the result is "/a[f(x)]".
		String result = "";
		int numOpenDelims = 0;
		int numCloseDelims = 0;
		int indexFirstOpen = expression.indexOf(openDelim);

		if (indexFirstOpen != -1) {
			numOpenDelims++;
			String parseExpression = expression.substring(indexFirstOpen + 1);
			// The delimiters are used as single regex-escaped characters, so each must be one
			// character long.
			for (String closedChunk : parseExpression.split("\\" + closeDelim)) {
				numCloseDelims++;
				if (closedChunk.contains(openDelim)) {
					String openedChunks[] = closedChunk.split("\\" + openDelim, -1);
					if (openedChunks.length > 1) {
						numOpenDelims += openedChunks.length - 1;
					} else {
						// With the limit of -1 a chunk holding the open delimiter splits into at
						// least two elements, so this branch only counts it once as a guard.
						numOpenDelims++;
					}
				}
				result += closedChunk;
				if (numOpenDelims > numCloseDelims) {
					result += closeDelim;
				} else {
					break;
				}
			}
		}
		return result;
	}

	protected Set<URI> parseNamespacePrefixes(String selectorExpression) {
		logger.debug("parseNamespacePrefixes({})", selectorExpression);
		Set<URI> result = new HashSet<URI>();

		if (selectorExpression != null) {
			Set<String> prefixes = new HashSet<String>();
			// Each path step is examined. The text before the first ':' is taken as a prefix. For
			// later colons, the text after the first run of '[', '(' or '@' is taken as the prefix,
			// e.g. "a:b[c:d]" yields "a" and "c". A leading '@' of an attribute step is skipped.
			String splitPaths[] = selectorExpression.split("/");
			for (int i = 0; i < splitPaths.length; i++) {
				// A step with no colon yields one element, and its whole text is added as a
				// prefix.
				String splitPathPrefix[] = splitPaths[i].replaceFirst("^@", "").split(":", 2);
				if ((splitPathPrefix[0] != null) && (splitPathPrefix[0].isEmpty() == false)) {
					prefixes.add(splitPathPrefix[0]);
				}
				if (splitPathPrefix.length == 2) {
					String splitPrefixes[] = splitPathPrefix[1].split(":");
					for (int j = 0; j < splitPrefixes.length - 1; j++) {
						String splitPrefix[] = splitPrefixes[j].split("[\\[(@]+");
						// Skipped when the segment holds no '[', '(' or '@' before the colon,
						// because the split then yields one element.
						if ((splitPrefix.length > 1) && (splitPrefix[1] != null)
								&& (splitPrefix[1].isEmpty() == false)) {
							prefixes.add(splitPrefix[1]);
						}
					}
				}
			}
			for (String prefix : prefixes) {
				// The collected prefixes are turned into URIs through the current namespace
				// context, which is why cleanUnusedNamespaces compares URIs rather than prefixes.
				result.add(URI.create(this.getNamespaceContext().getNamespaceURI(prefix)));
			}
		}
		logger.debug("parseNamespacePrefixes().returns {}", result);
		return result;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public XMLSelector addPrefixMapping(String prefix, URI namespaceURI) {
		if (this.getNamespaceContext() == null) {
			this.setNamespaceContext(new XMLNamespaceContext());
		}
		this.getNamespaceContext().addNamespace(prefix, namespaceURI);
		return this;
	}

	public XMLSelector replacePrefixMapping(String prefix, URI namespaceURI) {
		if (this.getNamespaceContext() != null) {
			// Nothing changes when the URI has no prefix bound in this context.
			String namespacePrefix = this.getNamespaceContext().getPrefix(namespaceURI);
			if (namespacePrefix != null) {
				this.getNamespaceContext().removeNamespace(namespacePrefix);
				this.getNamespaceContext().addNamespace(prefix, namespaceURI);
				// The expression is rewritten by plain text replacement of "old:" with "new:".
				// The stored expression keeps its predicates.
				this.setSelectorExpression(this.getSelectorExpression().replace(
						namespacePrefix + ":", prefix + ":"));
			}
		}
		return this;
	}

	/**
	 * Returns a copy of this selector without predicates and with the schema's prefix, the form in
	 * which the schema keeps its declarations; this selector is left unchanged.
	 */
	public XMLSelector normalise(XSDSchema schema) {
		logger.debug("normalise({})", schema);
		// The path keeps its prefixes so the prefix rename below can find them.
		XMLSelector result = new XMLSelector(this.getNamespaceContext(), this.getSelectorExpressionAsPath(true));
		XMLNamespaceContext schemaNamespaceContext = XMLNamespaceContext.getInstance(schema
				.getTargetNamespace());
		logger.debug("normalise().schemaNamespaceContext={}", schemaNamespaceContext);
		// When no namespace context is registered for the schema's target namespace, the copy
		// keeps its own prefixes.
		if (schemaNamespaceContext != null) {
			result
					.replacePrefixMapping(schemaNamespaceContext.getPrefix(schema
							.getTargetNamespace()), schema.getTargetNamespace());
		}
		logger.debug("normalise().returns {}", result);
		return result;
	}

	/**
	 * @return the namespaceContext
	 */
	public XMLNamespaceContext getNamespaceContext() {
		return namespaceContext;
	}

	/**
	 * @param namespaceContext
	 *          the namespaceContext to set
	 */
	protected void setNamespaceContext(XMLNamespaceContext namespaceContext) {
		this.namespaceContext = namespaceContext;
	}

	public ElementSelector getParent() {
		// The expression must contain a '/', e.g. "/a/b" gives "/a".
		String resultExpression = this.getSelectorExpression().substring(0,
				this.getSelectorExpression().lastIndexOf("/"));
		// A top-level step such as "/a" leaves an empty string, which becomes the root "/".
		if (resultExpression.isEmpty()) {
			resultExpression = "/";
		}
		return new XMLSelector(this.getNamespaceContext(), resultExpression);
	}

	public String getName() {
		String result;
		if (this.isAttributeSelector()) {
			// "/a/@x:c" gives "x:c"; for elements, "/a/b:c" gives "b:c", including any trailing
			// predicate text.
			result = this.getSelectorExpression().substring(
					this.getSelectorExpression().lastIndexOf("@") + 1);
		} else {
			result = this.getSelectorExpression().substring(
					this.getSelectorExpression().lastIndexOf("/") + 1);

		}
		return result;
	}

	public String getLocalName() {
		String result = this.getName();
		if (result.contains(":")) {
			// "x:c" gives "c"; a name without a colon is returned whole.
			result = result.split(":")[1];
		}
		return result;
	}

	public String getPrefix() {
		String result = this.getName();
		if (result.contains(":")) {
			// "x:c" gives "x"; an unprefixed name gives the empty prefix.
			result = result.split(":")[0];
		} else {
			result = "";
		}
		return result;
	}

	public String getNamespaceURI() {
		// An unprefixed name looks up the empty prefix, i.e. the default namespace binding if one
		// exists.
		return this.getNamespaceContext().getNamespaceURI(getPrefix());
	}

	@Override
	public String getSelectorExpressionAsPath(boolean namespacePrefix) {
		String result = this.getSelectorExpression();
		logger.debug("getSelectorExpression()={}", result);
		// Removes bracketed predicates, e.g. "/x:a[@id='1']/x:b" becomes "/x:a/x:b"; the unescaped
		// hyphen makes "!-:" a character range inside the class.
		result = result.replaceAll("\\[[\\w\\d\\s\"'=()/!-:@]+\\]", "");

		logger.debug("result2={}", result);
		if (namespacePrefix == false) {
			// Replaces every "prefix:" together with its leading separators by "/", so "/x:a/x:b"
			// becomes "/a/b".
			result = result.replaceAll("[/:]*[\\w\\.]*:", "/");
		}
		logger.debug("result3={}", result);

		return result;
	}

	@Override
	public String getSelectorExpression() {
		return selectorExpression;
	}

	/**
	 * @param selectorExpression
	 *          the selectorExpression to set
	 */
	protected void setSelectorExpression(String selectorExpression) {
		this.selectorExpression = selectorExpression;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(ElementSelector o) {
		// Ordering is plain string order of the expressions; namespaces are ignored.
		if ((o == null) || (this.getSelectorExpression() == null)
				|| (o.getSelectorExpression() == null)) {
			throw new NullPointerException();
		}
		return this.getSelectorExpression().compareTo(o.getSelectorExpression());
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj == null) {
			// A null argument equals no selector.
			return false;
		} else if (obj instanceof XMLSelector) {
			XMLSelector other = (XMLSelector) obj;
			if ((getNamespaceContext() != null) && (other.getNamespaceContext() != null)) {
				// The two contexts must bind the same set of namespace URIs, whatever prefixes
				// they use.
				if ((getNamespaceContext().listNamespaceURIs().size() == other
						.getNamespaceContext().listNamespaceURIs().size())
						&& (getNamespaceContext().listNamespaceURIs().containsAll(other
								.getNamespaceContext().listNamespaceURIs()))
						&& (getSelectorExpression() != null)) {
					String otherSelectorExpression = other.getSelectorExpression();
					for (URI otherNamespaceURI : other.getNamespaceContext().listNamespaceURIs()) {
						String prefix = getNamespaceContext().getPrefix(otherNamespaceURI);
						String otherPrefix = other.getNamespaceContext().getPrefix(otherNamespaceURI);
						if ((prefix.isEmpty() == false) && (otherPrefix.isEmpty() == false)) {
							// Rewrites the other expression into this selector's prefixes, e.g.
							// "/q:a" with q bound to u becomes "/p:a" when this selector binds p
							// to u, so the two compare equal.
							otherSelectorExpression = otherSelectorExpression.replace(otherPrefix
									+ ":", prefix + ":");
						}
					}
					result = getSelectorExpression().equals(otherSelectorExpression);
				}
			} else if ((getNamespaceContext() == null) && (other.getNamespaceContext() == null)
					&& (getSelectorExpression() != null)) {
				// When exactly one side has a namespace context, result stays false.
				result = getSelectorExpression().equals(other.getSelectorExpression());
			}
		}

		logger.debug("equals({}).returns {}", obj, result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Based on the set of namespace URIs only, which equals() requires to match, so two
		// selectors that differ only in their prefixes hash alike.
		int result = 0;
		if (this.getNamespaceContext() != null) {
			result = new HashSet<URI>(this.getNamespaceContext().listNamespaceURIs()).hashCode();
		}
		logger.debug("hashCode().returns {}", result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String result = "";
		// The text is the same as getFragmentIdentifier, which builds it up from an empty string.
		if (this.getFragmentIdentifier() != null) {
			result += this.getFragmentIdentifier();
		}

		return result;
	}

	@Override
	public boolean isConformTo(String specificationURI) {
		// The argument must not be null, since equals is called on it.
		return specificationURI.equals("http://tools.ietf.org/rfc/rfc3023");
	}

	@Override
	public String getConformity() {
		return conformity;
	}

	/**
	 * @param conformity
	 *          the conformity to set
	 */
	protected void setConformity(String conformity) {
		this.conformity = conformity;
	}

	@Override
	public boolean isAttributeSelector() {
		boolean result = false;
		// True only when the last step after the final '/' starts with '@': "/a/@id" is an
		// attribute selector, while "/a/b[@id]" is not.
		if ((this.getSelectorExpression().contains("@"))
				&& (this.getSelectorExpression().substring(
						this.getSelectorExpression().lastIndexOf("/") + 1,
						this.getSelectorExpression().length() - 1).startsWith("@"))) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean isElementSelector() {
		// Any selector that is not an attribute selector counts as an element selector.
		return this.isAttributeSelector() == false;
	}

}
