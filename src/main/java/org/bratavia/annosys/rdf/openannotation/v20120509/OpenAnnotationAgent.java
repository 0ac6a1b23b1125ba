/*
 * Wraps a FOAF agent node in a Jena Model and stores its name, mailboxes and OpenIDs as literals
 * on that node. Organisation membership is stored the other way round, as organisation foaf:member
 * agent, so listOrganisations searches subjects and addOrganisation writes with the organisation
 * as subject. The copy constructor rebuilds an agent under the same URI in another model and
 * copies its organisations recursively. getType accepts only the five agent classes defined here.
 */
package org.bratavia.annosys.rdf.openannotation.v20120509;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.vocabulary.FOAF;
import com.hp.hpl.jena.vocabulary.DCTypes;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.ArrayList;
import java.util.List;

import org.bratavia.annosys.rdf.v20120509.RDFUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An OpenAnnotationAgent represents an Agent referenced by a specific Annotation
 * according to the FOAF standard
 */
public class OpenAnnotationAgent extends OpenAnnotationResourceBase{
	
	static final Logger logger = LoggerFactory.getLogger(OpenAnnotationAgent.class);
	
	/**
	 * Aliases of the FOAF and DCMI type terms; getType matches rdf:type values against exactly
	 * these five.
	 */
	public static final Resource Agent = FOAF.Agent;
	public static final Resource Person = FOAF.Person;
	public static final Resource Group = FOAF.Group;
	public static final Resource Organisation = FOAF.Organization;
	public static final Resource Software = DCTypes.Software;
	
	

	public OpenAnnotationAgent(Model model, String resourceURI, Resource type) {
		super(model, resourceURI, type);
	}

	
	
	public OpenAnnotationAgent(Model model, OpenAnnotationAgent agent){
		// Creates the node in the target model with the source's URI and type, so the copy names
		// the same node as the source.
		super(model, agent.getResource().getURI(), agent.getType());
		this.setName(agent.getName());
		List<String> mailboxes = agent.listMailboxes();
		for (String mailbox : mailboxes){
			this.addMailbox(mailbox);
		}
		List<OpenAnnotationAgent> organisations = agent.listOrganisations();
		for (OpenAnnotationAgent organisation : organisations){
			// Each organisation is itself copied with this constructor, so the organisations it
			// belongs to are copied too.
			this.addOrganisation(new OpenAnnotationAgent(model,organisation));
		}
		List<String> openIds = agent.listOpenIds();
		for (String openId : openIds){
			this.addOpenId(openId);
		}
	}



	/**
	 * Empty super constructor
	 * @param model
	 * @param resource
	 */
	public OpenAnnotationAgent(Model model, Resource resource) {
		super(model, resource);
	}


	/**
	 * Empty super constructor
	 * @param model
	 * @param resourceURI
	 */
	public OpenAnnotationAgent(Model model, String resourceURI) {
		super(model, resourceURI);
	}



	@Override
	public Resource getType() {
		// Caches the first rdf:type equal to one of the five agent classes; if none matches, null
		// is returned and the lookup repeats on the next call.
		if (type==null) {
			List<Resource> types = RDFUtil.listPropertyObjects(getModel(), getResource(), RDF.type);
			for (Resource type : types){
				if (type.equals(Agent) || type.equals(Person) ||
					type.equals(Group) || type.equals(Organisation) ||
					type.equals(Software)) {
					this.type = type;
					break;
				}
			}
		}
		return type;
	}



	/********************* Agent specific methods *****************/
	
	
	public String getName(){
		return RDFUtil.getRequiredPropertyLiteralAsString(getModel(), getResource(), FOAF.name);
	}
	
	public Model setName(String name){
		// Existing names are removed first so the node keeps a single foaf:name, while mailboxes
		// and OpenIDs are only ever added.
		getResource().removeAll(FOAF.name);
		return RDFUtil.addProperty(getModel(), getResource(), FOAF.name, name);
	}
	
	public List<String> listMailboxes(){
		return RDFUtil.listPropertyLiteralsAsString(getModel(), this.getResource(), FOAF.mbox);
	}
	
	public Model addMailbox(String mailbox){
		return RDFUtil.addProperty(getModel(), getResource(), FOAF.mbox, mailbox);
	}
	
	
	public List<OpenAnnotationAgent> listOrganisations(){
		List<OpenAnnotationAgent> result = new ArrayList<OpenAnnotationAgent>();
		List<Resource> organisations = RDFUtil.listSubjectsWithProperty(this.getModel(), FOAF.member, this.getResource());
		for (int i=0; i<organisations.size(); i++){
			result.add(new OpenAnnotationAgent(this.getModel(),organisations.get(i)));
		}
		return result;
	}
	
	public Model addOrganisation(OpenAnnotationAgent organisation){
		return RDFUtil.addProperty(getModel(), organisation.getResource(), FOAF.member, this.getResource());
	}
	
	public List<String> listOpenIds(){
		return RDFUtil.listPropertyLiteralsAsString(getModel(), getResource(), FOAF.openid);
	}
	
	public Model addOpenId(String openid){
		return RDFUtil.addProperty(getModel(), getResource(), FOAF.openid, openid);
	}
	
	/**
	 * Returns true exactly when some node lists this agent as a foaf:member.
	 */
	public boolean isPrivateTaxonomist(){
		//TODO This isn't a good practice to check if this agent is a private taxonomist yet!
		if (this.listOrganisations().size()>0) return true;
		return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two agents are equal when they wrap the same RDF resource, whatever model each belongs
		// to.
		if (obj instanceof OpenAnnotationAgent){
			return getResource().equals(((OpenAnnotationAgent)obj).getResource());
		}
		return false;
	}
	
	

}
