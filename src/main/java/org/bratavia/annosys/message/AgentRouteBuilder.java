package org.bratavia.annosys.message;

import org.apache.camel.Endpoint;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.mail.MailEndpoint;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.GUIDException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one Camel route per Agent; each instance serves only the Agent given to its constructor.
 */
public class AgentRouteBuilder extends RouteBuilder {

	final static Logger logger = LoggerFactory
			.getLogger( AgentRouteBuilder.class );

	private final Agent user;

	public AgentRouteBuilder( Agent user ) {
		this.user = user;
	}

	/**
	 * Read AnnotationMessage from the JMS queue amq:queue:GUID:URN, copy it to
	 * the queue amq:queue:GUID:URN.msgbox, transform it with
	 * AnnotationProcessor and forward it to the agent per email
	 */
	@Override
	public void configure() {
		try {
			// The inbound queue name is the Agent's URN, so two builders for the same Agent would
			// read the same queue.
			String routeURI = "amq:queue:" + user.getGUID().getURN().toString();

			MailEndpoint agentMailEndpoint = createAgentMailEndpoint();

			logger.debug( "agentEndpoint: {}", agentMailEndpoint );
			logger.debug( "message type : {}", header( "messagetype" ) );

			// The message is copied to the msgbox queue before processing, so the stored copy
			// keeps the original AnnotationMessage body rather than the rendered mail text.
			from( routeURI ).to( routeURI + ".msgbox" )
					.process( new AnnotationProcessor( user,
							header( "messagetype" ) ) ).to(
							agentMailEndpoint );
		} catch ( GUIDException e ) {
			// On a GUIDException no route is defined and configure() returns normally.
			e.printStackTrace();
		}
	}

	/**
	 * Create the msgbox queue Endpoint for that Agent.
	 * 
	 * @return the queue Endpoint
	 */
	@SuppressWarnings ( {
			"unused", "unchecked"
	} )
	protected Endpoint createAgentQueueEndpoint() {
		// Stays null if the Agent's URN cannot be read.
		Endpoint result = null;
		try {
			String agentQueueEndpointURI = "amq:queue:"
					+ user.getGUID().getURN().toString() + ".msgbox";
			result = getContext().getEndpoint(
					agentQueueEndpointURI );

		} catch ( GUIDException e ) {
			e.printStackTrace();
		}
		logger.debug( "createAgentQueueEndpoint().returns " + result );
		return result;
	}

	/**
	 * Create a MailEndpoint for the user.
	 */
	protected MailEndpoint createAgentMailEndpoint() {
		MailEndpoint result = null;

		// Port, username and password are appended in that order; the password is only added when
		// a username is present, since it is joined with "&" after "?username=".
		String mailEndpointURI = "mail://" + Config.getInstance().getSMTPHost();

		// add port setting
		if ( Config.getInstance().getSMTPPort() > 0 ) {
			// A port of zero or below leaves the URI without a port.
			mailEndpointURI += ( ":" + Config.getInstance().getSMTPPort() );
		}

		// add user authentication
		if ( Config.getInstance().getSmtpUsername() != null
				&& !Config.getInstance().getSmtpUsername().isEmpty() ) {
			mailEndpointURI += ( "?username=" + Config.getInstance()
					.getSmtpUsername() );
			if ( Config.getInstance().getSmtpPassword() != null
					&& !Config.getInstance().getSmtpPassword().isEmpty() ) {
				mailEndpointURI += ( "&password=" + Config.getInstance()
						.getSmtpPassword() );

			}
		}

		result = (MailEndpoint) getContext().getEndpoint(
				mailEndpointURI );

		// the smtp protocol is taken from the configuration
		result.getConfiguration().setProtocol(
				Config.getInstance().getSMTPProtocol() );
		// the sender of an annosys message is always the same
		result.getConfiguration()
				.setFrom( Config.getInstance().getMailFrom() );
		// If the auth store fails, the endpoint is still returned without a recipient set.
		try {
			// read the agents mailbox from the Agent or, if its empty, from the
			// AuthStore
			if ( user.getMailbox() != null && !user.getMailbox().isEmpty() ) {
				result.getConfiguration().setTo( user.getMailbox() );
			} else {
				result.getConfiguration().setTo(
						AuthStore.getInstance().getSubject( user )
								.getMailbox() );
			}
		} catch ( AuthStoreException e ) {
			logger.error( "createAgentMailEndpoint().Error accessing auth store.",
					e );
		}
		logger.debug( "createAgentMailEndpoint().returns " + result );
		return result;
	}

}
