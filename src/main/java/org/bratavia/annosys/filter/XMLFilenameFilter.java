/*
 * Accepts file names ending in ".xml". The directory is ignored and the match is case-sensitive,
 * so "A.XML" is rejected.
 */
package org.bratavia.annosys.filter;

import java.io.File;
import java.io.FilenameFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLFilenameFilter implements FilenameFilter {
	final static Logger logger = LoggerFactory.getLogger(XMLFilenameFilter.class);
	
	@Override
	public boolean accept(File dir, String name) {
		boolean result = name.endsWith(".xml");
		logger.debug("accept("+dir+", "+name+").returns "+result);
		return result;
	}


}
