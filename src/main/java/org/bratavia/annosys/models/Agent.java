package org.bratavia.annosys.models;

import com.hp.hpl.jena.query.ReadWrite;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.bratavia.annosys.rdf.openannotation.OAAgent;
import org.bratavia.annosys.rdf.openannotation.OAAnnotation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Agent {

    /**
	 * logger to log debug information
	 */
	static final Logger logger = LoggerFactory.getLogger(Agent.class);


	public static final String SoftwareAgent = "SoftwareAgent";
	public static final String Group = "Group";
	public static final String Person = "Person";
	public static final String Organisation = "Organisation";

	private OAAgent agent = null;
	private AnnotationStore annotationStore = null;
	
	protected Agent(AnnotationStore annStore, OAAgent agent) {
		setAnnotationStore(annStore);
		setAgent(agent);
	}

	/**
	 * Returns null if anything fails, including a null agentClass. The exception is logged, not
	 * rethrown, and the transaction is still ended.
	 */
	public static Agent newInstance(AnnotationStore annStore, URI agentURI, String agentClass, String agentName, Agent agentOrganisation) {
		logger.debug("newInstance({}, {})",annStore,agentURI + ", " + agentClass + ", " + agentName + ", " + agentOrganisation);
		Agent result = null;
		logger.debug("newInstance().annstore.getBaseResourceId={}",annStore.getBaseResourceId());
		// The flag returned here goes back to endTransaction, so each end pairs with this call's
		// begin.
		boolean transactionInitiated = annStore.beginTransaction(ReadWrite.WRITE);
		try {
			String newAgentURI = null;
			if (agentURI == null) {
				GUID agentGUID = annStore.generateResourceIdAsGUID();
				logger.debug("newInstance().agentGUID={}",agentGUID);
				// A timestamp version makes each generated URI a distinct versioned resource.
				agentGUID.setVersion(Timestamp.asString());
				logger.debug("newInstance().agentGUIDVersion={}",agentGUID);
				newAgentURI = agentGUID.getURI().toString();
			} else {
				newAgentURI = agentURI.toString();
			}
			logger.debug("newInstance().newAgentURI={}",newAgentURI);
			OAAgent agent = OAAgent.newInstance(annStore, newAgentURI, toClassURI(agentClass));
			logger.debug("newInstance().agent={}",agent);
		    if (agent != null) {
		    	// Organisations also get the Group class so that addMember and listMember, which
		    	// check only for Group, accept them.
		    	if (agentClass.equals(Agent.Organisation)) {
		    		agent.addClass(toClassURI(Agent.Group));
		    	}
		    	if (agentName != null) {	    
		    		agent.setName(agentName);
		    	}
		    	if (agentOrganisation != null) {
		    		// Membership is recorded on the organisation's side, so the new agent is a
		    		// member of it.
		    		agentOrganisation.getAgent().addMember(agent);
		    	}
		    	result = new Agent(annStore, agent);
		    }
		} catch (Exception e) {
			logger.error("newInstance({},...).ERROR creating Agent instance.",agentURI,e);
		} finally {
			annStore.endTransaction(transactionInitiated);
		}
		logger.info("newInstance():Agent created={} Id={}",result,result != null ? result.getId() : null);
	    return result;
	}

	/**
	 * Constructs the {@link Agent} object for the {@link OAAgent} with the given id.
	 * 
	 * @param agentId
	 * @return the {@link Agent}
	 */
	public static Agent getInstance(AnnotationStore annStore, String agentId) {
		Agent result = null;
		OAAgent agent = OAAgent.getInstanceFromStore(annStore,agentId);
		if (agent != null) result = new Agent(annStore,agent);
		return result;
	}

	/**
	 * Constructs the {@link Agent} object from the given {@link Agent} model.
	 * 
	 * @param src
	 * @return the {@link Agent}
	 */
	public static Agent copyInstance(AnnotationStore annStore, Agent src) {
		logger.debug("copyInstance({},{})",annStore,src);
		Agent result = null;
		 boolean transactionInitiated = annStore.beginTransaction(ReadWrite.WRITE);
		try {
		    // set up the destination agent
		    OAAgent destAgent = OAAgent.copyInstance(annStore,src.getAgent());
			logger.debug("copyInstance().destAgent.Id={}",destAgent.getId());
		    if (destAgent != null)  result = new Agent(annStore,destAgent);
		} catch (Exception e) {
			logger.error("copyInstance().ERROR copying Agent instance {}.", src, e);
		} finally {
			annStore.endTransaction(transactionInitiated);
		}
		return result;
	}
	
	/**
	 * Maps a class URI to its short name, for example the FOAF Organization URI to "Organisation".
	 * An unknown URI is logged and gives "", and a null argument throws in the switch.
	 */
	public static String classURIToString(String agentClassURI) {
		String result = "";
		switch (agentClassURI) {
		case "http://www.w3.org/ns/prov#SoftwareAgent": result = SoftwareAgent; break;
		case "http://xmlns.com/foaf/0.1/Organization": result = Organisation; break;
		case "http://xmlns.com/foaf/0.1/Group": result = Group; break;
		case "http://xmlns.com/foaf/0.1/Person": result = Person; break;
		default:
			logger.error("Unsupported Agent type: " + agentClassURI);
		}
		return result;
	}

	/**
	 * Inverse of classURIToString. An unknown name is logged and gives "", which is then passed on
	 * as the class URI.
	 */
	public static String toClassURI(String agentClass) {
		String result = "";
		switch (agentClass) {
		case SoftwareAgent: result = "http://www.w3.org/ns/prov#SoftwareAgent"; break;
		case Organisation: result = "http://xmlns.com/foaf/0.1/Organization"; break;
		case Group: result = "http://xmlns.com/foaf/0.1/Group"; break;
		case Person: result = "http://xmlns.com/foaf/0.1/Person"; break;
		default:
			logger.error("Unsupported Agent type: " + agentClass);
		}
		return result;
	}

	/**
	 * Removes this {@link Agent} from all its groups and from the annotation store.
	 */
	public void remove() {
		 // Group links are removed before the agent itself. Failures are only logged, so callers
		 // cannot tell whether removal happened.
		 boolean transactionInitiated = getAnnotationStore().beginTransaction(ReadWrite.WRITE);
		try {
			// remove agent from enclosing group
			removeFromGroups();
			// and remove the agent
			getAgent().remove();
		} catch (Exception e) {
			logger.error("remove().ERROR removing Agent instance {}.",this,e);
		} finally {
			getAnnotationStore().endTransaction(transactionInitiated);
		}
	}

	/**
	 *  Updates this {@link Agent} instance.
	 * @throws GUIDException 
	 */
	public Agent update(String agentClass, String agentName, Agent agentOrganisation) throws GUIDException {
		logger.debug("update({},{})",agentClass,agentName + ", " + agentOrganisation);
		boolean transactionInitiated = getAnnotationStore().beginTransaction(ReadWrite.WRITE);
		Agent result = null;
		try {
			// create the new version of this Agent
			result = Agent.newInstance(getAnnotationStore(),getGUID().setVersion(Timestamp.asString()).getURI(),agentClass,agentName,agentOrganisation);
		} catch (Exception e) {
			logger.error("remove().ERROR updating Agent instance {}.",this,e);
		} finally {
			getAnnotationStore().endTransaction(transactionInitiated);
		}
		logger.debug("update().returns {}",result);
		return result;
	}
	
	/**
	 * Equality and hash both delegate to the wrapped OAAgent, so two wrappers of the same agent
	 * are equal.
	 */
	@Override
	public int hashCode() {
		return getAgent().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Agent other = (Agent) obj;
		if (getAgent().equals(other.getAgent()))
			return true;
		return false;
	}

	public String getName() {
		return getAgent().getName();
	}
	
	public List<String> listMailboxes() {
		return getAgent().listMailboxes();
	}

	public boolean hasMailbox() {
		return getAgent().hasMailbox();
	}

	public boolean hasMailbox(String mailbox) {
		return getAgent().hasMailbox(mailbox);
	}

	public String getMailbox() {
		String result = null;
		// First mailbox, or null when there is none.
		if (hasMailbox()) result = listMailboxes().get(0);
		return result;
	}

	public List<Agent> listOrganisations() {
		List<Agent> result = new ArrayList<>();
		for (OAAgent agent : getAgent().listGroups()) {
			// Only groups typed as FOAF Organization count here. Plain groups are skipped.
			if (agent.hasClass("http://xmlns.com/foaf/0.1/Organization")) {
				result.add(getInstance(getAnnotationStore(),agent.getId()));
			}
		}
		logger.debug("listOrganisations().returns {}",result);
		return result;
	}

	public boolean hasOrganisation() {
		return hasOrganisation(null);
	}
	
	public boolean hasOrganisation(String organisation) {
		boolean result = false;
		List<Agent> organisations = listOrganisations();
		if (!organisations.isEmpty()) {
			if (organisation != null) {
				// check for specific organisation 
				for (Agent agent : organisations){
					if (agent.getName().equals(organisation)) { 
						result = true;
						break;
					}
				}
			} else {
				// check for any organisation
				result = true;
			}
		}
		return result;
	}

	public Agent getOrganisation() {
		Agent result = null;
		if (hasOrganisation()) result = listOrganisations().get(0);
		return result;
	}

	public boolean hasAgentClass(String agentClass) {
		boolean result = false;
		List<String> agentClasses = listAgentClasses();
		// A null class means "has any class at all".
		if (agentClass == null) {
			result = !agentClasses.isEmpty();
		} else {
			result = agentClasses.contains(agentClass);
		}
		return result;
	}
	
	public List<String> listAgentClasses() {
		List<String> result = new ArrayList<>();
		for (String type : getAgent().listClasses()) {
			// Unsupported class URIs show up as empty strings in this list.
			result.add(classURIToString(type));
		}
		return result;
	}
	
	public String getAgentClass() {
		// Throws IndexOutOfBoundsException when the agent has no class.
		return listAgentClasses().get(0);
	}
	
	public String getId() {
		return getAgent().getId();
	}
	
	public GUID getGUID() throws GUIDException {
		logger.debug("getGUID().getAgent().getId()={}",getAgent().getId());
		// The GUID combines the store's base URI and base LSID with this agent's id.
		return new GUID(getAnnotationStore().getBaseResourceId().getBaseURI(),getAnnotationStore().getBaseResourceId().getBaseLSID(),getAgent().getId());
	}

	/**
	 * Check if this {@link Agent} is a private taxonomist (single person with no group).
	 * 
	 * @return true if this {@link Agent} belongs to no group
	 */
	public boolean isPrivateTaxonomist() {
		// True only when the agent is in no group of any kind, not only no organisation.
		return !agent.hasGroup();
	}
	
	/**
	 * Add {@link Agent} <i>agent</i> as a member to this {@link Agent} <i>group</i> object.
	 * 
	 * @param agent the {@link Agent} to add as a member
	 * @return this {@link Agent}
	 */
	public Agent addMember(Agent agent) {
		// Agents without the Group class silently accept no members. An agent that is already a
		// member is not added twice.
		if (hasAgentClass(Group) && !agent.isMemberOf(this)) {
			getAgent().addMember(agent.getAgent());
		}
		return this;
	}
	
	/**
	 * Removes {@link Agent} <i>agent</i> as a member from this {@link Agent} <i>group</i> object.
	 * 
	 * @param agent the {@link Agent} to remove
	 * @return this {@link Agent}
	 */
	public Agent removeMember(Agent agent) {
		if (hasAgentClass(Group)) {
			getAgent().removeMember(agent.getAgent());
		}
		return this;
	}

	/**
	 * @return true if this {@link Agent} has any member
	 */
	public boolean hasMember() {
		return getAgent().hasMember();
	}

	public boolean hasMember(Agent agent) {
		return listMember().contains(agent);
	}

	/**
	 * Non-groups always yield an empty list. For groups, the store is asked for the agents whose
	 * group is this one.
	 */
	public List<Agent> listMember() {
		List<Agent> result = new ArrayList<>();
		if (hasAgentClass(Group)) {
			result = getAnnotationStore().listAgents(null, null, this);
		}
		return result;
	}

	/**
	 * Check if this {@link Agent} is a member of the given {@link Agent} (group) <i>organisation</i>.
	 * 
	 * @param organisation the {@link Agent} (group) to check
	 * 
	 * @return true if the given {@link Agent} (group) object has this {@link Agent} as member
	 */
	public boolean isMemberOf(Agent organisation) {
		return getAnnotationStore().listAgents(null, null, organisation).contains(this);
	}

	/**
	 * Add {@link Agent} <i>group</i> as an organisation into this {@link Agent} object.
	 * 
	 * @param group the {@link Agent} to add as organisation
	 * @return this {@link Agent}
	 */
	public Agent addToGroup(Agent group) {
		getAgent().addToGroup(group.getAgent());
		return this;
	}

	/**
	 * Removes {@link Agent} <i>group</i> as an organisation from this {@link Agent} object.
	 * 
	 * @param group the {@link Agent} to remove as organisation
	 * @return this {@link Agent}
	 */
	public Agent removeFromGroup(Agent group) {
		getAgent().removeFromGroup(group.getAgent());
		return this;
	}

	/**
	 * Removes all {@link Agent} organisations of this {@link Agent}.
	 * 
	 * @return this {@link Agent}
	 */
	public Agent removeFromGroups() {
		getAgent().removeFromGroups();
		return this;
	}

	@Override
	public String toString() {
		// Each call queries the store for classes, organisations and members. Example: "Agent[
		// class=Person, name=X, organisation=none, member=none, id]". An empty class list still
		// prints "class=, ".
		String result = "Agent[ ";
		List<String> agentClasses = listAgentClasses();
		String agentName = getName();
		List<Agent> agentOrganisations = listOrganisations();
		List<Agent> agentMembers = listMember();
		if (agentClasses != null) {
			if (agentClasses.size() > 1) {
				result += "classes(" + agentClasses.size() + ")=(";
			} else {
				result += "class=";
			}
			for (int i = 0; i < agentClasses.size(); i++) {
				result += agentClasses.get(i);
				if (i < (agentClasses.size() -1)) result += ",";
			}
			if (agentClasses.size() > 1) {
				result += ")";
			}
			result += ", ";
		}
		if (agentName != null) {
			result += "name=" + getName() + ", ";
		}
		if (!agentOrganisations.isEmpty()) {
			if (agentOrganisations.size() > 1) {
				result += "organisations(" + agentOrganisations.size() + ")=(";
			} else {
				result += "organisation=";
			}
			for (int i = 0; i < agentOrganisations.size(); i++) {
				result += agentOrganisations.get(i).getName();
				if (i < (agentOrganisations.size() -1)) result += ",";
			}
			if (agentOrganisations.size() > 1) {
				result += ")";
			}
			result += ", ";
		} else {
			result += "organisation=none, ";
		}
		if (!agentMembers.isEmpty()) {
			if (agentMembers.size() > 1) {
				result += "members(" + agentMembers.size() + ")=(";
			} else {
				result += "member=";
			}
			for (int i = 0; i < agentMembers.size(); i++) {
				result += agentMembers.get(i).getName();
				if (i < (agentMembers.size() -1)) result += ",";
			}
			if (agentMembers.size() > 1) {
				result += ")";
			}
		} else {
			result += "member=none";
		}
		if (getId() != null) {
			result += ", " + getId();
		}
		result += "]";
		return result;
	}

	/**
	 * Returns true, if any resources has a link to this {@link Agent}. 
	 */
	public boolean hasReferences() {
		// A null property means a link through any predicate counts.
		return getAgent().hasReferences((String) null);
	}

	/**
	 * Returns true, if any {@link OAAnnotation}'s has links to this {@link Agent}. 
	 */
	public boolean hasAnnotationReferences() {
		return getAgent().hasReferences(OAAnnotation.annotatedByIRI);
	}

	protected OAAgent getAgent() {
		return agent;
	}

	protected Agent setAgent(OAAgent agent) {
		this.agent = agent;
		return this;
	}

	public AnnotationStore getAnnotationStore() {
		return annotationStore;
	}

	protected Agent setAnnotationStore(AnnotationStore annotationStore) {
		this.annotationStore = annotationStore;
		return this;
	}
	
}
