/*
 * Wraps a record history and an optional annotation as the input of an annotation editor. The
 * records list keeps the newest version at index 0, and getRecord always reads that head.
 * updateRecord loads the current version from RecordStore, pushes it to the front and clears the
 * annotation. While an annotation is set, getName, getToolTipText and getImageDescriptor describe
 * the annotation; otherwise they describe the head record. equals and hashCode compare the records
 * list by content and the annotation, so two inputs built from equal data count as the same input.
 */
package org.bratavia.annosys.views;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.GUID;
import org.bratavia.annosys.models.Namespaces;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class AnnotationEditorInput implements IEditorInput{

	final Logger logger = LoggerFactory.getLogger(AnnotationEditorInput.class);

	/**
	 * Am Anfang stehen die neusten Results
	 * Am Ende die ältesten.
	 */
	private List<Record> records;
	/**
	 * When non-null, the input stands for this annotation instead of the bare record, and name,
	 * tooltip and icon switch to the annotation branch.
	 */
	private Annotation annotation;
	
	/**
	 * A null list becomes an empty list so that exists and hasRecords see a list. A non-null list
	 * is stored by reference, so later changes the caller makes to it show up here.
	 */
	public  AnnotationEditorInput(List<Record> records) {
		super();
		if (records == null) {
			this.records = new ArrayList<Record>();
		} else {
			this.records = records;
		}
	}
	public AnnotationEditorInput(Record record) {
		super();
		setRecords(new ArrayList<Record>());
		getRecords().add(0, record);
	}


	@Override
	public boolean exists() {
		// True even for an empty list; only setRecords(null) can make it false.
		if (records != null) {
			return true;
		}
		return false;
	}
	public String getSchemaPrefix() {
		// Precondition: at least one record, because getRecord returns null on an empty list and
		// getNamespaceURI would then be called on null.
		return Namespaces.getInstance().getPrefix(getRecord().getNamespaceURI());
	}
	public boolean hasRecords() {
		if (records != null && !records.isEmpty()) {
			return true;
		}
		return false;
	}
	public List<Record> getRecords() {
		return records;
	}


	public void setRecords(List<Record> records) {
		this.records = records;
	}

	/**
	 * Returns the head, which is the newest version, or null when the list is null or empty.
	 */
	public Record getRecord() {
		Record result = null;
		if (hasRecords()){
			result = getRecords().get(0);
		}
		return result;
	}
	
	/**
	 * Sets a Record to the first place in the list of Records.
	 * The list is initialized if it has no records.
	 * @param record
	 */
	protected void setRecord(Record record) {
		// An empty shared list is replaced rather than filled. A non-empty list gets the record
		// inserted at the front, shifting older versions back: [v2, v1] becomes [v3, v2, v1].
		if (!hasRecords()) {
			setRecords(new ArrayList<Record>());
		}
		getRecords().add(0, record);
	}
	
	/**
	 * Reloads the most recent version of the record and puts it first in the list.
	 * Sets the annotation to null.
	 * @return the current version, or null if it could not be loaded
	 */
	public Record updateRecord(){
		Record result = null;
		try {
			// The current head is passed in to look up its newest version. If this throws, the
			// list and the annotation stay unchanged and null is returned.
			result = RecordStore.getInstance().getCurrentVersion(getRecord());
			setRecord(result); 
			// Clearing the annotation sends getName and getImageDescriptor back to the record
			// branch.
			setAnnotation(null);
		} catch (SAXException | IOException | ParserConfigurationException e1) {
			logger.error("updateRecord(): Could not get current version for {}.", this, e1);
		} 
		return result;
	}
	public boolean hasAnnotation(){
		if (annotation != null) {
			return true;
		}
		return false;
	}
	public Annotation getAnnotation() {
		return annotation;
	}
	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}
	public GUID getRecordGUID() {
		return getRecord().getRecordGUID();
	}


	@Override
	public String getName() {
		String result = "";
		// The annotation label wins over the record name. The record name is localised with the
		// RWT session locale, and the result is "" when there is neither an annotation nor a
		// record.
		if (getAnnotation() == null) {
			if (hasRecords()) {
				result = getRecord().getName(RWT.getLocale());
			}
		} else {
			result = AnnotationLabelProvider.getName(getAnnotation());
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		logger.debug("getImageDescriptor()");
		ImageDescriptor result = null;
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		URL url = null;
		try {
			// Both annotation branches load the same icon. The getAnnotatedAt test only matters
			// because it can throw ParseException, which is logged and leaves the result null.
			if (getAnnotation() == null) {
				url = FileLocator.find(bundle, new Path("icons/x-office-document.ico"), null);
				result = ImageDescriptor.createFromURL(url);
			} else if (getAnnotation().getAnnotatedAt() == null) {
				url = FileLocator.find(bundle, new Path("icons/A-16x16.png"), null);
				result = ImageDescriptor.createFromURL(url);
			} else if (getAnnotation().getAnnotatedAt() != null) {
				url = FileLocator.find(bundle, new Path("icons/A-16x16.png"), null);
				result = ImageDescriptor.createFromURL(url);
			}
		} catch (ParseException e) {
			logger.error("getImageDescriptor().Error parsing annotation date.", e);
		}

		

		logger.debug("getImageDescriptor().returns " + result);
		return result;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return getName();
	}

	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The list hash depends on its elements, so adding a version through setRecord or
		// updateRecord changes the hash of this input.
		result = prime * result + ((getAnnotation() == null) ? 0 : getAnnotation().hashCode());
		result = prime * result + ((records == null) ? 0 : records.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AnnotationEditorInput other = (AnnotationEditorInput) obj;
		// Lists are equal only with the same records in the same order, so inputs holding the same
		// versions in a different order differ.
		if (records == null) {
			if (other.records != null)
				return false;
		} else if (!records.equals(other.records))
			return false;
		if (getAnnotation() == null) {
			if (other.getAnnotation() != null)
				return false;
		} else if (!getAnnotation().equals(other.getAnnotation()))
			return false;
		return true;
	}
	@Override
	protected void finalize() throws Throwable {
		logger.debug("finalize()");
		super.finalize();
		// References are cleared after the superclass finalizer has run.
		records = null;
		annotation = null;
	}
	@Override
	public String toString() {
		// Prints the list size and every record, then the annotation with its runtime class.
		String result = "{ ";
		result += "class=" + getClass().getSimpleName();
		if (getRecords() != null) {
			result += ", records(" + getRecords().size() + ")=[";
			for (Record record : getRecords()) {
				result += " " + record;
			}
			result += "]";
		}
		if (getAnnotation() != null) {
			result += ", annotation=(" + getAnnotation().getClass() + ")" + getAnnotation();
		}
		result += "}";
		return result;
	}


	

}
