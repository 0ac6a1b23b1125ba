package org.bratavia.annosys.message;

import java.util.Locale;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.builder.ValueBuilder;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.UserProfile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generate Mail body for AnnotationMessages.
 * 
 * The Processor
 * <ul>
 * <li> reads the AnnotationMessage from the incoming Message
 * <li> loads the annotation from the annotationUri of the message
 * <li> inserts the rendered information into the body of an outgoing String Message.
 * </ul>
 */
public class AnnotationProcessor implements Processor {

	/**
	 * Logger
	 */
	public Logger logger = LoggerFactory
			.getLogger( AnnotationProcessor.class );

	/**
	 * The recipient Agent; its profile decides the locale of the rendered mail.
	 */
	private Agent user;
	private ValueBuilder messageTypeEvaluator;

	public AnnotationProcessor( Agent user, ValueBuilder valueBuilder ) {
		this.user = user;
		this.messageTypeEvaluator = valueBuilder;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.camel.Processor#process(org.apache.camel.Exchange)
	 */
	@Override
	public void process( Exchange exchange ) throws Exception {
		// Runs after the copy to the msgbox queue and replaces the exchange body with mail text.
		logger.debug( "process(" + exchange.getIn().getHeaders() + ")" );

		// the body of the mail
		String mailbody;

		// the payload of the JMS message
		Object body = exchange.getIn().getBody();

		// get the locale preference of the user
		UserProfile userProfile = UserProfile.getInstance( user );
		// An unknown or empty locale tag yields an undefined locale, whose empty language would
		// then be used in the template file name.
		Locale locale = Locale.forLanguageTag( userProfile
				.getLocalePreference() );
		logger.debug( "UserProfile: {}, locale: {}",
				userProfile, locale );

		// dispatch according to the body type
		if ( body instanceof AnnotationMessage ) {
			// The body is a serialized AnnotationMessage, so we now create the
			// body string from it

			// load the AnnotationMessage from the exchange body
			AnnotationMessage msg = exchange.getIn().getBody(
					AnnotationMessage.class );

			// load the associated annotation
			// TODO: implement locking and callback stuff
			Annotation annotation = Annotation.getInstance(
					AnnotationStoreFactory.getInstance(),
					msg.getAnnotationUri() );

			// create body string according to the message type
			String messageType = messageTypeEvaluator.evaluate( exchange,
					String.class );
			// The evaluated header value is used as the template directory and file name prefix.
			logger.debug( "evaluate: " + messageType );
			// we create messages with JADE
			mailbody = JadeAnnotationRenderer.render( annotation, msg, locale,
					messageType );
		} else {
			// create a default erratum message
			mailbody = "Hello there,\n\n" + exchange.getIn().getBody()
					+ "\n" + "Sorry, but something went wrong with your mail. "
					+ "\n\nYour AnnoSys-Team";
		}

		// set exchange parameters

		// set MIMEType for the ouput string as text/html, because we make html
		// output, and we should behave mime-conform :-)
		exchange.getIn().setHeader( "Content-Type",
				"text/html; charset=UTF-8" );

		// forward the processed body to the exchange
		exchange.getIn().setBody( mailbody, String.class );

		// set the mail subject
		exchange.getIn().setHeader( "Subject", "AnnoSys Annotation" );
		logger.debug( "process(" + exchange + ")" );
	}
}
