package com.ibm.amit.metadata.templateManager;

import com.ibm.amit.metadata.InfluenceDependencies;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Holds all the dependencies between different templates, events and keys.
 */
public class TemplateMgrDependencies implements Serializable {
    /**
     * The serialized form is tied to this fixed value, so changing it makes previously serialized
     * instances unreadable.
     */
    public static final long serialVersionUID = 0L;

	/**
	 * The dependencies between events and lifespan templates.
	 */
	private InfluenceDependencies eventOnLifespanTemplatesDeps;
	
	/**
	 * The dependencies between events and situation templates.
	 */
	private InfluenceDependencies eventOnSituationTemplatesDeps;
	
	/**
	 * The dependencies between keys and lifespan templates.
	 */
	private InfluenceDependencies keyOnLifespanTemplatesDeps;

	/**
	 * The dependencies between keys and situation templates.
	 */
	private InfluenceDependencies keyOnSituationTemplatesDeps;

	/**
	 * The dependencies between lifespans and situattion templates.
	 */
	private InfluenceDependencies lifespanOnSituationTemplatesDeps;

	/**
	 * Constructor.
	 */
	public TemplateMgrDependencies() {
		// Five separate dependency tables. A name added to one table does not appear in any other.
		super();
		eventOnLifespanTemplatesDeps = new InfluenceDependencies();
		eventOnSituationTemplatesDeps = new InfluenceDependencies();
		keyOnLifespanTemplatesDeps = new InfluenceDependencies();
		keyOnSituationTemplatesDeps = new InfluenceDependencies();
		lifespanOnSituationTemplatesDeps = new InfluenceDependencies();
	}
	
	/**
	 * Copy Constructor.
	 * @param otherDependencies
	 */
	public TemplateMgrDependencies(TemplateMgrDependencies otherDependencies) {
		// Each table is rebuilt through the InfluenceDependencies copy constructor rather than
		// shared. Throws NullPointerException if otherDependencies is null.
		super();
		eventOnLifespanTemplatesDeps = new InfluenceDependencies(otherDependencies.getEventOnLifespanTemplatesDeps());
		eventOnSituationTemplatesDeps = new InfluenceDependencies(otherDependencies.getEventOnSituationTemplatesDeps());
		keyOnLifespanTemplatesDeps = new InfluenceDependencies(otherDependencies.getKeyOnLifespanTemplatesDeps());
		keyOnSituationTemplatesDeps = new InfluenceDependencies(otherDependencies.getKeyOnSituationTemplatesDeps());
		lifespanOnSituationTemplatesDeps = new InfluenceDependencies(otherDependencies.getLifespanOnSituationTemplatesDeps());
		
	}
	
	/**
	 * Returns the dependencies between events and lifespan templates.
	 * @return InfluenceDependencies
	 */
	public InfluenceDependencies getEventOnLifespanTemplatesDeps() {
		return eventOnLifespanTemplatesDeps;
	}
	
	/**
	 * Returns the dependencies between events and situation templates.
	 * @return InfluenceDependencies
	 */
	public InfluenceDependencies getEventOnSituationTemplatesDeps() {
		return eventOnSituationTemplatesDeps;
	}
	
	/**
	 * Returns the dependencies between keys and lifespan templates.
	 * @return InfluenceDependencies
	 */
	public InfluenceDependencies getKeyOnLifespanTemplatesDeps() {
		return keyOnLifespanTemplatesDeps;
	}
	
	/**
	 * Returns the dependencies between keys and situation templates.
	 * @return InfluenceDependencies
	 */
	public InfluenceDependencies getKeyOnSituationTemplatesDeps() {
		return keyOnSituationTemplatesDeps;
	}
	
	/**
	 * Returns the dependencies between lifespans and situation templates.
	 * @return InfluenceDependencies
	 */
	public InfluenceDependencies getLifespanOnSituationTemplatesDeps() {
		return lifespanOnSituationTemplatesDeps;
	}
	
	/**
	 * Added event dependencies between the specified event name and the specified lifespan template name.
	 * @param eventName the event influencing the specified lifespan template.
	 * @param lifespanTemplateName the lifespan template influenced by the specified event.
	 */
	public void addEventInfluenceOnLifespanTemplate (String eventName, String lifespanTemplateName){
		// Argument order matters: the event is the influencer and the lifespan template is the
		// dependent. getLifespanTemplatesInfluencedByEvent looks up by the event name.
		eventOnLifespanTemplatesDeps.addInfluenceOn(eventName, lifespanTemplateName);
	}

	/**
	 * Added event dependencies between the specified event name and the specified situation template name.
	 * @param eventName the event influencing the specified situation template.
	 * @param situationTemplateName the situation template influenced by the specified event.
	 */
	public void addEventInfluenceOnSituationTemplate (String eventName, String situationTemplateName){
		// The event is the influencer and the situation template is the dependent.
		eventOnSituationTemplatesDeps.addInfluenceOn(eventName, situationTemplateName);
	}
	
	/**
	 * Added key dependencies between the specified key name and the specified lifespan template name.
	 * @param keyName the key influencing the specified lifespan template.
	 * @param lifespanTemplateName the lifespan template influenced by the specified key.
	 */
	public void addKeyInfluenceOnLifespanTemplate (String keyName, String lifespanTemplateName){
		// The key is the influencer and the lifespan template is the dependent.
		keyOnLifespanTemplatesDeps.addInfluenceOn(keyName, lifespanTemplateName);
	}

	/**
	 * Added key dependencies between the specified key name and the specified situation template name.
	 * @param keyName the key influencing the specified situation template.
	 * @param situationTemplateName the situation template influenced by the specified key.
	 */
	public void addKeyInfluenceOnSituationTemplate (String keyName, String situationTemplateName){
		keyOnSituationTemplatesDeps.addInfluenceOn(keyName, situationTemplateName);
	}

	/**
	 * Added lifespan dependencies between the specified lifespan template name and the specified situation template name.
	 * @param lifespanTemplateName the lifespan template influencing the specified situation template.
	 * @param situationTemplateName the situation template influenced by the specified lifespan template.
	 */
	public void addLifespanInfluenceOnSituationTemplate (String lifespanTemplateName, String situationTemplateName){
		// The lifespan name comes first as the influencer, and the situation template is the
		// dependent.
		lifespanOnSituationTemplatesDeps.addInfluenceOn(lifespanTemplateName, situationTemplateName);
	}
	
	/**
	 * Returns the lifespan templates influenced by the specified event name.
	 * @param eventName the event influencing the lifespan templates to return.
	 * @return HashSet the lifespan templates influenced by the specified event.
	 */
	public HashSet getLifespanTemplatesInfluencedByEvent(String eventName){
		// The result, including what comes back for an event with no recorded influence, is
		// whatever InfluenceDependencies.getInfluencedBy returns.
		return eventOnLifespanTemplatesDeps.getInfluencedBy(eventName);
	}
	
	/**
	 * Returns the situation templates influenced by the specified event name.
	 * @param eventName the event influencing the situation templates to return.
	 * @return HashSet the situation templates influenced by the specified event.
	 */
	public HashSet getSituationTemplatesInfluencedByEvent(String eventName){
		return eventOnSituationTemplatesDeps.getInfluencedBy(eventName);
	}
	
	/**
	 * Returns the lifespan templates influenced by the specified key name.
	 * @param keyName the key influencing the lifespan templates to return.
	 * @return HashSet the lifespan templates influenced by the specified key.
	 */
	public HashSet getLifespanTemplatesInfluencedByKey(String keyName){
		return keyOnLifespanTemplatesDeps.getInfluencedBy(keyName);
	}
	
	/**
	 * Returns the situation templates influenced by the specified key name.
	 * @param keyName the key influencing the situation templates to return.
	 * @return HashSet the situation templates influenced by the specified key.
	 */
	public HashSet getSituationTemplatesInfluencedByKey(String keyName){
		return keyOnSituationTemplatesDeps.getInfluencedBy(keyName);
	}
	
	/**
	 * Returns the situation templates influenced by the specified lifespenen name.
	 * @param lifespenName the lifespen influencing the situation templates to return.
	 * @return HashSet the situation templates influenced by the specified lifespen.
	 */
	public HashSet getSituationTemplatesInfluencedByLifespan(String lifespenName){
		// Looks up lifespans only in their influencer role. Their dependent role lives in the
		// event and key tables.
		return lifespanOnSituationTemplatesDeps.getInfluencedBy(lifespenName);
	}

	/**
	 * Remove the specified lifespen template as dependent.
	 * @param lifespanTemplateName the lifespan template to remove.
	 */
	public void removeDependentLifespanTemplate (String lifespanTemplateName){
		// Lifespan templates are dependents only in the event and key tables. Their influence on
		// situation templates stays until removeLifespanInfluencer is also called.
		eventOnLifespanTemplatesDeps.removeDependent(lifespanTemplateName);
		keyOnLifespanTemplatesDeps.removeDependent(lifespanTemplateName);
	}

	/**
	 * Remove the specified situation template as dependent.
	 * @param situationTemplateName the situation template to remove.
	 */
	public void removeDependentSituationTemplate (String situationTemplateName){
		// Situation templates are dependents in all three tables that point at them, so all three
		// are cleared.
		eventOnSituationTemplatesDeps.removeDependent(situationTemplateName);
		keyOnSituationTemplatesDeps.removeDependent(situationTemplateName);
		lifespanOnSituationTemplatesDeps.removeDependent(situationTemplateName);
	}

	/**
	 * Removes events influence from dependencies (both influence on situations and on lifespans).
	 * @param eventName the event to remove.
	 */
	public void removeEventInfluencer (String eventName){
		// Events influence both lifespans and situations, so both tables are cleared to leave no
		// stale entry.
		eventOnLifespanTemplatesDeps.removeInfluencer(eventName);
		eventOnSituationTemplatesDeps.removeInfluencer(eventName);
	}
	
	/**
	 * Removes keys influence from dependencies (both influence on situations and on lifespans).
	 * @param keyName the key to remove.
	 */
	public void removeKeyInfluencer (String keyName){
		// Keys influence both lifespans and situations, so both tables are cleared.
		keyOnLifespanTemplatesDeps.removeInfluencer(keyName);
		keyOnSituationTemplatesDeps.removeInfluencer(keyName);
	}

	/**
	 * Removes lifespan influence on situation templates from dependencies.
	 * @param lifespanName the lifespan to remove.
	 */
	public void removeLifespanInfluencer (String lifespanName){
		// Only this table holds lifespans as influencers. Their dependent entries are removed by
		// removeDependentLifespanTemplate.
		lifespanOnSituationTemplatesDeps.removeInfluencer(lifespanName);
	}
	
}
