package org.bratavia.annosys.models;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.configuration.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry of the XML element selectors read from the configuration.
 */
public class ElementSelectors {

	// ********************************************************************************************
	//
	// Class variables
	//
	// ********************************************************************************************

	@SuppressWarnings("javadoc")
	final static Logger logger = LoggerFactory.getLogger(ElementSelectors.class);

	/**
	 * The subset strips this prefix and its dot, so "ElementSelector.xpointer.X" is stored under
	 * "xpointer.X".
	 */
	private static final String configPrefix = "ElementSelector";

	/**
	 * Selector type of XPointer selectors in the configuration keys.
	 */
	private static final String selectorType_XPOINTER = "xpointer";

	/**
	 * The configured XML selector for the GeneralComment element
	 */
	public static final ElementSelector selectorGeneralComment = 
			getInstance().getSelector(selectorType_XPOINTER + ".GeneralComment");
	
	/**
	 * The constructor reads these while selectorGeneralComment is being initialized, before their
	 * own initializers run. That first load therefore sees the default 0 for each.
	 */
	private static int indexSelectorKey_Type = 0;
	private static int indexSelectorKey_Name = 1;
	private static int indexSelectorKey_NSPrefix = 2;

	/** Index of the fragment identifier in the configured selector values */
	private static int indexSelector_FragmentIdentifier = 0;
	
	/**
	 * Has no initializer, so the instance created while selectorGeneralComment is initialized is
	 * kept. An explicit "= null" here would discard it after that point.
	 */
	private static ElementSelectors instance;

	// ********************************************************************************************
	//
	// Instance variables
	//
	// ********************************************************************************************

	private final HashMap<String, ElementSelector> selectors;

	// ********************************************************************************************
	//
	// Constructors
	//
	// ********************************************************************************************

	private ElementSelectors() {
		this.selectors = new HashMap<>();

		Configuration selectorConfig = Config.getInstance().subset(configPrefix + ".");

		Iterator<String> selectorIt = selectorConfig.getKeys();
		while (selectorIt.hasNext()) {
			String selectorKey = selectorIt.next();

			// split selector properties key first to read the element selector
			String[] selectorId = selectorKey.split("\\.");
			// Only xpointer keys are stored, so every map value is an XMLSelector and the cast in
			// getXMLSelector holds.
			if (selectorId[indexSelectorKey_Type].equals(selectorType_XPOINTER)) {
				getSelectors().put(selectorKey,
						new XMLSelector(selectorConfig.getStringArray(selectorKey)[indexSelector_FragmentIdentifier]));
				logger.debug("Selector added \"" + selectorKey + "\"= " + getSelector(selectorKey));
			}
		}
	}

	// ********************************************************************************************
	//
	// Methods
	//
	// ********************************************************************************************

	/**
	 * Singleton pattern.
	 * 
	 * @return the instance
	 */
	public static ElementSelectors getInstance() {
		if (instance == null)
			instance = new ElementSelectors();
		return instance;
	}

	/**
	 * Gets element selector for the specified name
	 * 
	 * @param selectorName
	 * @return
	 */
	public ElementSelector getSelector(String selectorName) {
		return getSelectors().get(selectorName); 
	}

	/**
	 * Gets XML element selector for the specified name and namespace prefix
	 * 
	 * @param name
	 * @param nsPrefix
	 * @return
	 */
	public XMLSelector getXMLSelector(String name, String nsPrefix) {
		XMLSelector result =  null;
		// Returns null if either argument is null or if no key "xpointer.<name>.<nsPrefix>" was
		// configured.
		if (name != null && nsPrefix != null)
			result = (XMLSelector) getSelectors().get(selectorType_XPOINTER + "." + name + "." + nsPrefix); 
		return result;
	}

	// ********************************************************************************************
	//
	// program flow
	//
	// ********************************************************************************************

	/**
	 * @return the selectors
	 */
	protected HashMap<String, ElementSelector> getSelectors() {
		return selectors;
	}
}
