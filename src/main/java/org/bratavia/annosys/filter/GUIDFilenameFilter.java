/*
 * Narrows the XML file name filter to names of the form objectid.version.suffix that carry a given
 * GUID's object id and version.
 */
package org.bratavia.annosys.filter;

import java.io.File;

import org.bratavia.annosys.models.GUID;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GUIDFilenameFilter extends XMLFilenameFilter {
	
	final static Logger logger = LoggerFactory.getLogger(GUIDFilenameFilter.class);
	/**
	 * Positions of the name parts after splitting on dots; for example, "abc.2.xml" gives abc, 2
	 * and xml.
	 */
	private static int indexObjectId = 0;
	private static int indexVersion = 1;
	private static int indexSuffix = 2;
	
	private GUID	guid;
	
	public GUIDFilenameFilter(GUID guid) {
		super();
		
		this.setGuid(guid);
	}

	public GUID getGuid() {
		return guid;
	}

	protected void setGuid(GUID guid) {
		this.guid = guid;
	}

	@Override
	public boolean accept(File dir, String name) {
		logger.debug("accept("+dir+", "+name+")");
		boolean result = false;
		
		if(super.accept(dir, name)) {
			logger.debug("accept("+dir+", "+name+").super() returns true");
			String[] splitName = name.split("\\.");
			// Names with fewer than three parts, such as "abc.xml", are rejected before indexing,
			// so the lookups below stay in bounds.
			if(splitName.length <= indexSuffix) {
				return result;
			}
			logger.debug("accept("+dir+", "+name+").splitName[indexObjectId]" + splitName[indexObjectId]);
			logger.debug("accept("+dir+", "+name+").splitName[indexVersion]" + splitName[indexVersion]);
			logger.debug("accept("+dir+", "+name+").splitName[indexSuffix]" + splitName[indexSuffix]);
			
			if(this.getGuid().getObjectid() != null) {
				logger.debug("accept("+dir+", "+name+").objectId="+this.getGuid().getObjectid());
				result = splitName[indexObjectId].equals(this.getGuid().getObjectid());
			} 
			// A null object id or version acts as a wildcard for that part, and with both null the
			// result stays false. For object id abc and version 2, "abc.2.xml" passes and
			// "abc.3.xml" fails.
			if(this.getGuid().getVersion() != null) {
				logger.debug("accept("+dir+", "+name+").version="+this.getGuid().getVersion());
				result = (this.getGuid().getObjectid() == null || result) && splitName[indexVersion].equals(this.getGuid().getVersion());			
			} 
		} 
		logger.debug("accept("+dir+", "+name+").returns "+result);
		return result;
	}


}
