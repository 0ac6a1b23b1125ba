/*
 * Turns a stored annotation and the message that announced it into a mail body by filling a model
 * map and rendering a Jade template. Ordinary annotations list their own annotated elements.
 * Curation annotations list the curated annotation's elements with the curator's decisions and add
 * a "curated" map. Mass annotations also split their records into subscribed and remaining lists
 * and always use one fixed template. AnnotationProcessor calls render with the evaluated message
 * type header as template name.
 */
package org.bratavia.annosys.message;

import de.neuland.jade4j.Jade4J;
import de.neuland.jade4j.template.JadeTemplate;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.CuratedElement;
import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.MassAnnotation;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.bratavia.annosys.xsd.Messages;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Render a Message (a serialized Annotation) with a Jade Template 
 * 
 */
public class JadeAnnotationRenderer {

	/**
	 * Logger
	 */
	static final Logger log = LoggerFactory.getLogger( JadeAnnotationRenderer.class );

	/**
	 * Exceptions from the store, XML navigation, date parsing or template loading are not caught
	 * here and reach the caller.
	 */
	static public String render( Annotation annotation,
			AnnotationMessage origMessage, Locale locale, String templateName )
			throws XMLNavigatorException, GUIDException, IOException, ParseException {

		// prepare model
		Map<String, Object> model = new HashMap<String, Object>();
		
		String annotator = annotation.getAnnotatedBy().getName();
		Calendar annotatedDate = annotation.getAnnotatedAt();
		// Formats only the date, in the long style of the given locale; the time of day is
		// dropped.
		String annotatedAt = DateFormat.getDateInstance(DateFormat.FULL, locale).format(annotatedDate.getTime());
		String motivation = annotation.getMotivation();
		String generalComment = annotation.getGeneralComment();
		
		JadeAnnotation jadeAnnotation;
		// Mass and curation annotations get null record name and GUID; both branches link to the
		// servlet with the annotation URI as the repositoryURI parameter.
		if (annotation instanceof MassAnnotation || annotation instanceof CurationAnnotation)
			jadeAnnotation = new JadeAnnotation(null, null, annotator, annotatedAt, motivation, generalComment, "",
						Config.getInstance().getAnnoSysServletPathURI().toString() + "?repositoryURI=" + annotation.getURI());
		else {
			jadeAnnotation = new JadeAnnotation(annotation.getRecord().getScientificName(),
					annotation.getRecord().getRecordGUID().getTriple(), annotator, annotatedAt,
					motivation, generalComment, "",
					Config.getInstance().getAnnoSysServletPathURI().toString() + "?repositoryURI=" + annotation.getURI());
		}
		
		// Ordinary and mass annotations both take this branch.
		if (!(annotation instanceof CurationAnnotation)) {
			
			List<AnnotatedElement> annotatedElements = annotation.listAnnotatedElements();
			log.debug("annotatedElements.size() = {}", annotatedElements.size());
			for ( AnnotatedElement element : annotatedElements ) {
				// If we have a whole record annotation (selector "/") this is by convention
				// the general comment for the annotation.
				if ( "/".equals( element.getSelector()
						.getSelectorExpression() ) ) {
					jadeAnnotation.setComment(element.getComment());
					continue;
				}
	
				// load the localized string from the bundle
				ResourceBundle bundle = ResourceBundle.getBundle(
						"org.bratavia.annosys.xsd.messages", locale );
				// The label key is "XPathLabel" plus this suffix; ResourceBundle.getString throws
				// MissingResourceException if the bundle has no such key.
				String propertyName = Messages.toPropertyName( element
						.getSelector() );
				// The old value is read from the record's document at the selector, with "" as
				// second argument; the new value, expected fragment and comment come from the
				// element.
				jadeAnnotation.addAnnotationElement(bundle.getString( "XPathLabel"+ propertyName ), 
						element.getSelector().getSelectorExpressionAsPath( false ), annotation.getRecord().getDocument().getValue(element.getSelector(), ""),
						element.getValue(), element.getExpectation().getFragment(), element.getComment());
			}
			
		} else {
			
			// Here the header fields describe the curation, while the "curated" map describes the
			// annotation under review.
			CurationAnnotation curationAnnotation = (CurationAnnotation)annotation;
			Annotation curatedAnnotation = curationAnnotation.getCuratedAnnotation();
			Map<String, Object> curationMap = new HashMap<String, Object>();
			curationMap.put("recordName", curatedAnnotation.getRecord().getScientificName());
			curationMap.put("recordGuid", curatedAnnotation.getRecord().getRecordGUID().getTriple());
			// Formats the date of the curation annotation itself, not that of the curated
			// annotation.
			String curatedAnnotatedAt = DateFormat.getDateInstance(DateFormat.FULL, locale).
					format(curationAnnotation.getAnnotatedAt().getTime());
			curationMap.put("annotatedAt", curatedAnnotatedAt);
			curationMap.put("annotatedBy", curatedAnnotation.getAnnotatedBy().getName());
			curationMap.put("type", curatedAnnotation.getMotivation());
			curationMap.put("comment", curatedAnnotation.getGeneralComment());
			
			model.put("curated", curationMap);
			
			// Walks the curated annotation's elements and fetches the curator's verdict for each
			// before the root-selector check.
			for (AnnotatedElement element : curatedAnnotation.listAnnotatedElements()) {
				CuratedElement curatedElement = curationAnnotation.getCuratedElement(element);
				// load the localized string from the bundle
				ResourceBundle bundle = ResourceBundle.getBundle(
						"org.bratavia.annosys.xsd.messages", locale );
				
				// A root selector "/" sets the comment to the curation's general comment instead
				// of adding a row.
				if ( "/".equals( element.getSelector()
						.getSelectorExpression() ) ) {
					jadeAnnotation.setComment(curationAnnotation.getGeneralComment());
					continue;
				}
	
				String propertyName = Messages.toPropertyName( element
						.getSelector() );
				// The old value is read from the curation annotation's record, and the decision
				// URI is turned into display text by motivationURIToString.
				jadeAnnotation.addAnnotationElement(bundle.getString( "XPathLabel"+ propertyName ), 
						element.getSelector().getSelectorExpressionAsPath( false ), annotation.getRecord().getDocument().getValue(element.getSelector(), ""),
						element.getValue(), element.getExpectation().getFragment(), element.getComment(),
						CurationAnnotation.motivationURIToString(curatedElement.getDecision().toString()), curatedElement.getComment());
			}
		}
		
		model.put("annotation", jadeAnnotation);
		// May be null; the template receives whatever the message carries.
		model.put("privateComment", origMessage.getPrivateComment());

		// create the java template object
		String templatePath;
		//MassAnnotation specific lines
		if (annotation instanceof MassAnnotation) {
			// Collects the record of every bundled annotation, then subtracts those behind the
			// message's URIs. For example, five bundled records with two subscribed leave three,
			// as long as Record equality matches them.
			MassAnnotation massAnnotation = (MassAnnotation)annotation;
			List<Record> records = new LinkedList<Record>();
			for (Annotation a : massAnnotation.getAnnotations()) {
				records.add(a.getRecord());
			}
			
			// Must not be null for mass annotations, or the loop throws; each URI is loaded from
			// the store again.
			List<String> annotationUris = origMessage.getAnnotationUris();	
			List<Record> subscribedRecords = new LinkedList<Record>();
			for (String annotationUri : annotationUris) {
				Annotation subscribedAnnotation = Annotation.getInstance(AnnotationStoreFactory.getInstance(), annotationUri);
				subscribedRecords.add(subscribedAnnotation.getRecord());
			}
			
			//remove subscribed records from MassAnnotation 
			records.removeAll(subscribedRecords);
			
			// Both record lists reach the template as maps with the keys "name" and "triple".
			List<Map<String, Object>> jadeSubscribedRecords = new LinkedList<Map<String, Object>>();
			for (Record record : subscribedRecords) {
				String triple = record.getRecordGUID().getTriple();
				String scientificName = record.getScientificName();
				Map<String, Object> nameAndTriple = new HashMap<String, Object>();
				nameAndTriple.put("name", scientificName);
				nameAndTriple.put("triple", triple);
				jadeSubscribedRecords.add(nameAndTriple);
			}
			
			model.put("subscribed_records", jadeSubscribedRecords);
			
			List<Map<String, Object>> jadeRemainingRecords = new LinkedList<Map<String, Object>>();
			for (Record record : records) {
				String triple = record.getRecordGUID().getTriple();
				String scientificName = record.getScientificName();
				Map<String, Object> nameAndTriple = new HashMap<String, Object>();
				nameAndTriple.put("name", scientificName);
				nameAndTriple.put("triple", triple);
				jadeRemainingRecords.add(nameAndTriple);
			}
			
			model.put("remaining_records", jadeRemainingRecords);
			
			
			// the mass annotation template does not use templateName
			templatePath = Config.getInstance().getMessageTemplatesPath()
					.resolve("massannotation/massannotation.jade").toString();
		} else {
			// For example, templateName "notify" with a German locale resolves to
			// notify/notify-de.jade under the configured templates path.
			templatePath = Config.getInstance().getMessageTemplatesPath()
					.resolve(templateName + '/'+ templateName + "-" + locale.getLanguage() + ".jade").toString();
		}
		log.debug("templatePath: {}", templatePath);
		JadeTemplate jadeTemplate = Jade4J.getTemplate(templatePath);

		// The third argument asks Jade4J for pretty-printed output.
		return Jade4J.render(jadeTemplate, model, true);
	}
}
