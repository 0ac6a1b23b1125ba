/*
 * Builds an Apache Camel route that forwards everything arriving at a given endpoint to a mail
 * endpoint addressed to one recipient. The constructor resolves the mail endpoint at once from the
 * SMTP settings in the Config singleton. Camel later calls configure, which stores the resulting
 * route definition for callers to read back.
 */
package org.bratavia.annosys.message;

import org.apache.camel.Endpoint;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.mail.MailEndpoint;
import org.apache.camel.model.RouteDefinition;
import org.bratavia.annosys.models.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailRouteBuilder extends RouteBuilder {

	public static final Logger logger = LoggerFactory
			.getLogger(MailRouteBuilder.class);

	/**
	 * Source endpoint of the route, as passed in by the caller.
	 */
	private Endpoint endpoint;
	private Endpoint mailEndpoint;
	/**
	 * Stays null until configure has run.
	 */
	private RouteDefinition definition;
	
	public MailRouteBuilder(Endpoint endpoint, String mailAddress){
		this.endpoint = endpoint;
		this.mailEndpoint = this.createMailEndpoint(mailAddress);
	}

	private Endpoint createMailEndpoint(String mailAddress) {
		MailEndpoint result = null;
		String mailEndpointURI = Config.getInstance().getSMTPProtocol() + "://" + Config.getInstance().getSMTPHost();
				
		
		// Zero or a negative port leaves the port out, so the component's default applies.
		if(Config.getInstance().getSMTPPort() > 0)
			mailEndpointURI += ":" + Config.getInstance().getSMTPPort();
		if(Config.getInstance().getSmtpUsername() != null && !Config.getInstance().getSmtpUsername().isEmpty()){
			mailEndpointURI += "?username=" + Config.getInstance().getSmtpUsername();
			// A password is only appended when a username is present, so a password without a
			// username is ignored.
			if(Config.getInstance().getSmtpPassword() != null && !Config.getInstance().getSmtpPassword().isEmpty())
				mailEndpointURI += "&password=" + Config.getInstance().getSmtpPassword();
		}
		// The cast assumes the scheme resolves to Camel's mail component.
		result = (MailEndpoint) this.getContext().getEndpoint(mailEndpointURI);
		
		result.getConfiguration().setProtocol(Config.getInstance().getSMTPProtocol());
		result.getConfiguration().setFrom(Config.getInstance().getMailFrom());
		result.getConfiguration().setTo(mailAddress);
		return result;
	}

	@Override
	public void configure() throws Exception {
		this.setRouteDefinition(from(this.endpoint).to(this.mailEndpoint));
	}

	public RouteDefinition getRouteDefinition() {
		return this.definition;
	}

	public void setRouteDefinition(RouteDefinition definition) {
		this.definition = definition;
	}

}
