/*
 * Builds XML-style monitoring records, through the SDO output model, of what the situation manager
 * did for each processed event or timer notification, and hands them to a subclass's
 * flushMonitoringData. While an event is processed, accumulateEventElement stores one node per
 * lifespan the event touched in the shared eventElements map. The flush methods then turn each
 * detected SituationData into a node in the situations map, write the event or timer node, write
 * each situation node in key order, and clear that state for the next call. Each node is turned
 * into an SDO tree for the output; if the data logger's level 1 is on, the serialized XML is also
 * gathered into one "DEBUG_DATA: " log entry.
 */
package com.ibm.amit.situationManager.monitoring;

import com.ibm.amit.api.output.sdo.DetectionModeType;
import com.ibm.amit.api.output.sdo.DocumentRoot;
import com.ibm.amit.api.output.sdo.EmptyElementType;
import com.ibm.amit.api.output.sdo.EventInstanceType;
import com.ibm.amit.api.output.sdo.InitiatorType;
import com.ibm.amit.api.output.sdo.InstanceType;
import com.ibm.amit.api.output.sdo.LifespanIdentifier;
import com.ibm.amit.api.output.sdo.LifespanType;
import com.ibm.amit.api.output.sdo.OperatorAttr;
import com.ibm.amit.api.output.sdo.OperatorBasicAttr;
import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.api.output.sdo.PropertyType;
import com.ibm.amit.api.output.sdo.SdoFactory;
import com.ibm.amit.api.output.sdo.SituationType;
import com.ibm.amit.api.output.sdo.TerminatorType;
import com.ibm.amit.api.output.sdo.TimerElementType;
import com.ibm.amit.api.output.sdo.util.SdoResourceUtil;
import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.errorHandler.IErrorHandler;
import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISitMgrMetaData;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.ILifespan;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.amit.situationManager.runtimeData.MultipleKeyValue;
import com.ibm.amit.situationManager.runtimeData.SituationData;
import com.ibm.amit.utils.AmitUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class AbstractMonitor implements IMonitor {
    /**
     * Tags for the three timer kinds, chosen in addTimerData from the notification type and
     * matched again in TimerDataNode.createTimerNode.
     */
    private static final String TIME_TIMER_ELEMENT = "time"; //$NON-NLS-1$
    private static final String INTERVAL_TIMER_ELEMENT = "interval"; //$NON-NLS-1$
    private static final String TEMPORAL_TIMER_ELEMENT = "temporal"; //$NON-NLS-1$

    /**
     * Counter shared by every node of every monitor in the process; each node constructor takes
     * the current value as its id and increments it, so ids follow creation order and act as the
     * final tie-breaker in the tree keys.
     */
    private static long elementID = 0;

    /**
     * Situation nodes for the flush in progress, keyed by SituationsTreeKey so they are written
     * grouped by name and key values, then in creation order; emptied at the end of every flush.
     */
    private TreeMap situations;
    protected IErrorHandler errorHandler;
    protected ISitMgrMetaData metadata;
    protected IAmitLogger datalogger;
    /**
     * Event element nodes gathered by accumulateEventElement since the last event flush, keyed by
     * EventElementsTreeKey; EventDataNode reads this same map, and addEventData clears it after
     * writing.
     */
    private TreeMap eventElements = new TreeMap();

    public AbstractMonitor(IErrorHandler errorHandler, ISitMgrMetaData metadata, 
            IAmitLogger datalogger) {
        super();
        situations = new TreeMap();
        this.errorHandler = errorHandler;
        this.metadata = metadata;
        this.datalogger = datalogger;
    }
    
    /**
     * Data for one output record. Subclasses fill only the fields they need, and the create
     * methods here read those fields to build SDO nodes.
     */
    class DataNode {
        ISituation situation = null;
        String situDesc = null;
        String type = null;
        String lsDesc = null;
        String detectedSitDesc = null;
        String globalKeyValue = null;
		String localKeyValue = null;
		String detectionMode = null;
        long id = 0;
        Boolean internal = null;
        int operator = -1;
        
        ILifespan lifespan = null;
        long relativeDetectionTime;
        
        TreeMap attributes = null; 
        TreeMap instances = null;
        
        /**
         * Multi-line debug text for a situation node. It reads attributes, lifespan and instances
         * without null checks, so only a node whose constructor filled all three, such as a
         * complete SitDataNode, can be printed.
         */
        public String toString() {
            
            String string = "-----------------------------------------"; //$NON-NLS-1$
            string += "\nSituation - " + situDesc; //$NON-NLS-1$
            string += "\nType - " + type; //$NON-NLS-1$
            string += "\nInternal - " + internal; //$NON-NLS-1$
            string += "\nRelative detectionTime - " + relativeDetectionTime; //$NON-NLS-1$
            
            string += "\nAttributes - "; //$NON-NLS-1$
            // Keys come out in TreeMap order, so attributes are listed sorted by name.
            Iterator keyItr = attributes.keySet().iterator();

            while (keyItr.hasNext()) {
                String attName = keyItr.next().toString();
                string += attName + ":" +
                        attributes.get(attName) + ' ';
            }

            string += "\nInitiator - "; //$NON-NLS-1$
            // A lifespan with no initiator instance is shown as started at startup, the same rule
            // createInitiatorNode uses for its output.
            if (lifespan.getInitiator() == null) {
                string += " startup"; //$NON-NLS-1$
            } else  {
                string += "\n" + toString(lifespan.getInitiator()); //$NON-NLS-1$
            }
            
            string += "\nTerminator - "; //$NON-NLS-1$
            if (lifespan.getTerminator() == null) {
                string += " no terminator"; //$NON-NLS-1$
            } else {
                string += "\n" + toString(lifespan.getTerminator()); //$NON-NLS-1$
            }
            
            string += "\nInstances - "; //$NON-NLS-1$
            Iterator valItr = instances.values().iterator();
            // An empty instance map prints " unavailable" in place of the list.
            if (!valItr.hasNext()) {
                string += " unavailable"; //$NON-NLS-1$
            }
            while (valItr.hasNext()) {
                string += "\n" + toString((Instance) valItr.next()); //$NON-NLS-1$
            }
            
            return string;
        }

        /**
         * Text for one instance: its event name, its operator type looked up in metadata, and its
         * data sorted by attribute name.
         */
        private String toString(Instance instance) {
            
            String string = new StringBuffer("\tName - ").append(instance.getEventDesc()).toString(); //$NON-NLS-1$
            try {
                // The event found under the instance's name is cast to ISituation to read its
                // operator. If the lookup fails, the error goes to the error handler and the text
                // simply has no Type line.
                string += "\n\tType - " + MetaDataUtil.getTypeStr(((ISituation) metadata.getEvent( //$NON-NLS-1$
                        instance.getEventDesc())).getOperator()); 
            } catch (NoSuchElementException e) {
                e.printStackTrace();
                errorHandler.handleException(
                        e, 4, this, "toString", "", "RuntimeException"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            string += "\n\tAttributes - "; //$NON-NLS-1$
            
            // Copying the data into a TreeMap sorts the attributes by name, whatever map type
            // getData returns.
            TreeMap attr = new TreeMap(instance.getData());
            Iterator keyItr = attr.keySet().iterator();

            while (keyItr.hasNext()) {
                String attName = keyItr.next().toString();
                string += attName + ":" +
                        attr.get(attName) + ' ';
            }
            return string;
        }
        
        /**
         * Builds the SDO situation element: header fields from this node, one property per
         * external attribute, the lifespan with its initiator and terminator, then one child per
         * contributing instance.
         */
        private SituationType createSituationNode() {

            SituationType sit = null;
            sit = SdoFactory.eINSTANCE.createSituationType();
            sit.setInternal(internal);
            sit.setOperator(OperatorAttr.get(type));
            sit.setId(String.valueOf(id));
            sit.setName(situDesc);
            sit.setDetectionTime(String.valueOf(relativeDetectionTime));
            sit.setDetectionMode(DetectionModeType.get(detectionMode));
            sit.setGlobalKeyValue(globalKeyValue);
            sit.setLocalKeyValue(localKeyValue);
  
            Iterator keyItr = attributes.keySet().iterator();
            while (keyItr.hasNext()) {
                String attName = keyItr.next().toString();
        		Object attValue = attributes.get(attName);
        		String attStrVal;
        		
        		// Dates are written with the pattern day/month/year-hour:minute:second; a null
        		// value becomes the text "null", so every attribute still yields a property.
        		if (attValue != null && attValue instanceof java.util.Date) {
        			attStrVal = AmitUtils.formatDate((java.util.Date)attValue,"dd/MM/yyyy-HH:mm:ss"); //$NON-NLS-1$
        		}
        		else{
        			attStrVal = attValue == null ? "null" : attValue.toString(); //$NON-NLS-1$
        		}
                sit.getAttribute().add(createAttributeNode(attName, attStrVal));
            }
            // The lifespan node depends on lifespan and situation, both filled only by
            // SitDataNode.
            sit.setLifespan(createLifespanNode());

            // Instances come out in InstancesTreeKey order, by event name then instance id, each
            // tagged with this situation's operator.
            Iterator valItr = instances.values().iterator();
            while (valItr.hasNext()) {
                sit.getInstance().add(createInstanceNode((Instance) 
                        valItr.next(), true));
            }
            
            return sit;
        }

        private LifespanType createLifespanNode() {

            LifespanType ls = null;
            ls = SdoFactory.eINSTANCE.createLifespanType();
            ls.setName(lsDesc);
            ls.setInitiator(createInitiatorNode());
            ls.setTerminator(createTerminatorNode());
            return ls;
        }
        
        private PropertyType createAttributeNode(String attName, String value) {
            PropertyType attr = null;
            attr = SdoFactory.eINSTANCE.createPropertyType();
            attr.setName(attName);
            attr.setValue(value);
            return attr;
        }
        
        /**
         * Converts one event instance to an SDO instance element with its id, name, detection time
         * and attributes sorted by name. The inSituation flag is true only when the instance is
         * listed as an operand of a situation.
         */
        private InstanceType createInstanceNode(Instance instance, 
                boolean inSituation) {

            InstanceType inst = SdoFactory.eINSTANCE.createInstanceType();
            // The operator is this node's own operator field, not the instance's. Its type string
            // is lowercased before the enum lookup, as the constructor also does for type.
            if (inSituation) {
                inst.setOperator(OperatorBasicAttr.get(MetaDataUtil.getTypeStr(
                        operator).toLowerCase()));
            }
            inst.setId(String.valueOf(instance.getId()));
            inst.setName(instance.getEventDesc());
            inst.setDetectionTime(String.valueOf(
                    instance.getDetectionTime()));
            TreeMap attr = new TreeMap(instance.getData());
            Iterator keyItr = attr.keySet().iterator();
            while (keyItr.hasNext()) {
                String attName = keyItr.next().toString();
                Object attValue = attr.get(attName);
                String attStrVal;
                if (attValue != null && attValue instanceof java.util.Date) {
                	attStrVal = AmitUtils.formatDate((java.util.Date)attValue,"dd/MM/yyyy-HH:mm:ss"); //$NON-NLS-1$
                }
                else{
                	attStrVal = attValue == null ? "null" : attValue.toString(); //$NON-NLS-1$
                }
                inst.getAttribute().add(createAttributeNode(attName, 
                        attStrVal));
            }
            return inst;
        }
        
        /**
         * A null initiator means the lifespan began at startup, shown as an empty startup element;
         * otherwise the initiating instance is written without an operator.
         */
        private InitiatorType createInitiatorNode() {

            InitiatorType init = null;
            init = SdoFactory.eINSTANCE.createInitiatorType();
            if (lifespan.getInitiator() == null) {
                EmptyElementType strtp = 
                    SdoFactory.eINSTANCE.createEmptyElementType();
                init.setStartup(strtp);
            } else {
                init.setInstance(createInstanceNode(lifespan.getInitiator(), false));
            }
            return init;
        }

        /**
         * Same initiator rule, but it fills an existing LifespanIdentifier in place; any other
         * kind of object is left untouched.
         */
        private void createInitiatorNode(Object obj) {
        	if (obj instanceof LifespanIdentifier){
	            if (lifespan.getInitiator() == null) {
	                EmptyElementType strtp = 
	                    SdoFactory.eINSTANCE.createEmptyElementType();
	                ((LifespanIdentifier)obj).setStartup(strtp);
	            } else {
	            	((LifespanIdentifier)obj).setInstance(createInstanceNode(lifespan.getInitiator(), false));
	            }
        	}
        }
        
        /**
         * Picks one terminator form. A terminating instance wins. Without one, an abnormal end is
         * checked first, then whether the situation's metadata has an expiration interval or time,
         * and otherwise the lifespan is marked as having no terminator.
         */
        private TerminatorType createTerminatorNode() {

            TerminatorType term = SdoFactory.eINSTANCE.createTerminatorType();
            if (lifespan.getTerminator() == null) {
                if (lifespan.isTerminatedAbnormally()) {
                    EmptyElementType abnTerm = 
                        SdoFactory.eINSTANCE.createEmptyElementType();
                    term.setAbnormalTermination(abnTerm);
                } else if (situation.hasExpirationInterval() || 
                        situation.hasExpirationTime()) {
                    EmptyElementType expTime = 
                        SdoFactory.eINSTANCE.createEmptyElementType();
                    term.setExpirationTime(expTime);
                } else {
                    EmptyElementType noterm = 
                        SdoFactory.eINSTANCE.createEmptyElementType();
                    term.setNoTerminator(noterm);
                }
            } else {
                term.setInstance(createInstanceNode(lifespan.getTerminator(), false));
            }
            return term;
        }
        
        /**
		 * @return Returns the lsDesc.
		 */
		public String getLsDesc() {
		    return lsDesc;
		}
		
		/**
		 * @return Returns the lifespan.
		 */
		public ILifespan getLifespan() {
		    return lifespan;
		}
		
		/**
		 * @return Returns the situDesc.
		 */
		public String getSituDesc() {
		    return situDesc;
		}
    }
    
    /**
     * Node for one detected situation. It copies the runtime SituationData and adds the
     * situation's definition from metadata.
     */
    class SitDataNode extends DataNode {
        SitDataNode(SituationData data) {

            // The id is taken before the metadata lookup, so even a node whose lookup fails uses
            // up an id.
            long elemId = elementID;
            elementID++;
            id = elemId;
            
            Instance instance = null;

            this.situDesc = data.getSituationDesc();
            // If the situation is not in metadata, the error is reported and the constructor stops
            // early, leaving the remaining fields at their defaults.
            try {    
                this.situation = metadata.getSituation(situDesc);
            } catch (NoSuchElementException e) {
                errorHandler.handleException(
                        e, 4, this, "SitDataNode", "", "RuntimeException"); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            this.operator = data.getOperator();
            this.situDesc = data.getSituationDesc();
            this.type = MetaDataUtil.getTypeStr(data.getOperator()).
                    toLowerCase();
            this.internal = situation.getInternal();
            
            this.lsDesc = situation.getLifespanDesc();
            this.detectionMode = MetaDataUtil.getDetectionModeDesc(
				situation.getDetectionMode());
            this.lifespan = data.getLifespan();
    
            // The detection time recorded is the wall-clock milliseconds when this node is built,
            // not a time taken from the SituationData.
            this.relativeDetectionTime = System.currentTimeMillis();
            // The external attributes are copied into a TreeMap so they are output sorted by name.
            this.attributes = new TreeMap(data.getExterAttrValues());
            this.instances = new TreeMap();
            // A null array yields an empty instance map, and null entries are skipped.
            if (data.getInstances() != null) {
                for (int i = 0; i < data.getInstances().length; i++) {
                    instance = data.getInstances()[i];
                    if (instance != null) {
                        // Keyed by event name and instance id; two entries with equal name and id
                        // keep only the later one.
                        instances.put(new InstancesTreeKey(
                                instance.getEventDesc(), instance.getId()),
                                    instance);
                    }
                }
            }
            
            // Key values are stored as their toString text, and stay null when absent.
            if (data.getGlobalKeyValue() != null) {
            	globalKeyValue = data.getGlobalKeyValue().toString();
            }
            if (data.getLocalKeyValue() != null) {
            	localKeyValue = data.getLocalKeyValue().toString();
            }
            
        }
    }

    /**
     * Node for the event instance that was processed. It also carries the lifespans the event
     * initiated, terminated or joined as a candidate.
     */
    class EventDataNode extends DataNode {
        Instance instance = null;
        private	TreeMap instanceEventElements = null;
        EventDataNode(Instance inst, TreeMap instanceEventElements) {
            instance = inst;
            // This is the monitor's own eventElements map, not a copy, so createEventNode must run
            // before addEventData clears it.
            this.instanceEventElements = instanceEventElements;
            if (instance != null) {
            	this.situDesc = instance.getEventDesc();
            }

            long elemId = elementID;
            elementID++;
            id = elemId;
        }
        
		/**
		 * Builds the SDO event element. A non-null instance supplies id, name, detection time and
		 * typed attributes; then every accumulated event element is attached under the list its
		 * role selects.
		 */
		protected EventInstanceType createEventNode() {
            EventInstanceType eventInst = 
                SdoFactory.eINSTANCE.createEventInstanceType();
            
            if (instance != null) {
                IEvent eventDef = null;
                
                try {
                    eventDef = metadata.getEvent(instance.getEventDesc());
                } catch (NoSuchElementException e) {
                    errorHandler.handleException(
                            e, 4, this, "SitDataNode", "", "RuntimeException"); //$NON-NLS-1$ //$NON-NLS-2$
                    // When the event is not in metadata, the element is returned with no
                    // attributes and no lifespan references.
                    return eventInst;
                }
                eventInst.setId(String.valueOf(instance.getId()));
                eventInst.setName(instance.getEventDesc());
                eventInst.setDetectionTime(String.valueOf(
                        instance.getDetectionTime()));
                TreeMap attr = new TreeMap(instance.getData());
                Iterator keyItr = attr.keySet().iterator();
                while (keyItr.hasNext()) {
                    String attName = keyItr.next().toString();
                    Object attValue = attr.get(attName);
                    
                    // Default type used when the event definition has no such attribute. The
                    // exception is ignored and the value is then written through the plain
                    // toString branch.
                    int attType = 7;
                    try {
                    	attType = eventDef.getAttribute(attName).getType();
                    }
                    catch (NoSuchElementException e){}
                    
                    String attStrVal;
            		if (attValue != null && attValue instanceof java.util.Date) {
            			attStrVal = AmitUtils.formatDate((java.util.Date)attValue, 
            				"dd/MM/yyyy-HH:mm:ss"); //$NON-NLS-1$
            		}
            		else if (attValue != null && attType == 3) {
            			// timestamp attribute held as text or as milliseconds
            			if (attValue instanceof String) {
            				attStrVal = (String)attValue;
            			}
            			else {
            				// A timestamp attribute held as a number is read as epoch milliseconds
            				// and formatted like a Date. Text values pass through unchanged.
            				java.util.Date dateVal = new java.util.Date(((Number)attValue).longValue());
                			attStrVal = AmitUtils.formatDate(dateVal, 
                				"dd/MM/yyyy-HH:mm:ss"); //$NON-NLS-1$
            			}
            		}
            		else{
            			attStrVal = attValue == null ? "null" : attValue.toString(); //$NON-NLS-1$
            		}
            		PropertyType attrNode = super.createAttributeNode(attName, 
                            attStrVal);
                    eventInst.getAttribute().add(attrNode);
                }
            }
            
            // Each accumulated element becomes a LifespanIdentifier naming its lifespan and its
            // situation, with the lifespan's initiator or startup marker filled in.
            Iterator eventElemIter = instanceEventElements.values().iterator();
            while (eventElemIter.hasNext()){
            	EventElemDataNode eventElemNode = (EventElemDataNode)eventElemIter.next();
            	LifespanIdentifier eventElement = SdoFactory.eINSTANCE.createLifespanIdentifier();
            	eventElement.setLifespan(eventElemNode.getLsDesc());
            	eventElement.setSituation(eventElemNode.getLifespan().getSituation().getDesc());
            	
            	((DataNode)eventElemNode).createInitiatorNode(eventElement);

            	// The role string chooses the list: "terminator" goes to inTerminator, "operand"
            	// to asCandidate, and any other value, including null-free unknown roles, to
            	// inInitiator.
            	if (eventElemNode.getInstanceType().equals("terminator")){ //$NON-NLS-1$
            		eventInst.getInTerminator().add(eventElement);
            	} else if (eventElemNode.getInstanceType().equals("operand")){ //$NON-NLS-1$
            		eventInst.getAsCandidate().add(eventElement);
            	}
            	else{
            		eventInst.getInInitiator().add(eventElement);
            	}
            }
            	
            return eventInst;
        }
    }
    
    /**
     * Records that the current event played a role, named by instanceType, in one lifespan. The
     * lifespan's situation supplies the lifespan name and the detected situation name.
     */
    class EventElemDataNode extends DataNode {
        Instance instance = null;
        String instanceType = null;
        Instance initiator = null;
        
        EventElemDataNode(ILifespan ls, Instance inst, String type) {
        	lifespan = ls;
            instance = inst;
            instanceType = type;
            if (instance != null) {
            	this.situDesc = instance.getEventDesc();
            }
            // lsDesc and detectedSitDesc come from the lifespan's situation, while situDesc is the
            // event's name, or null when no instance is given.
            lsDesc = ls.getSituation().getLifespanDesc();
			detectedSitDesc = ls.getSituation().getDesc();
            long elemId = elementID;
            elementID++;
            id = elemId;
            
        }
        

		public String getInstanceType() {
			return instanceType;
		}
    }
    
    /**
     * Node for a timer notification tied to one lifespan. It names the lifespan's situation and
     * lifespan and records when the node was built.
     */
    class TimerDataNode extends DataNode {
        Instance instance = null;
        String timerType = null;
        
        TimerDataNode(ILifespan ls, String type) {
        	lifespan = ls;
        	timerType = type;
        	this.situDesc = ls.getSituation().getDesc();
        	lsDesc = ls.getSituation().getLifespanDesc();
        	// This value becomes the timer element's time attribute in createTimerNode.
        	this.relativeDetectionTime = System.currentTimeMillis();
            long elemId = elementID;
            elementID++;
            id = elemId;
        }
        
        /**
         * Wraps a LifespanIdentifier under one of three elements chosen by timerType; the "time"
         * tag and any other value fall to the expiration-time element.
         */
        protected TimerElementType createTimerNode() {
            TimerElementType timerElement = 
                SdoFactory.eINSTANCE.createTimerElementType();
            timerElement.setTime(String.valueOf(this.relativeDetectionTime));
            if (timerType.equals(TEMPORAL_TIMER_ELEMENT)){
            	timerElement.setTemporalSituation(createTemporalNode());
            } else if (timerType.equals(INTERVAL_TIMER_ELEMENT)){
            	timerElement.setIsExpirationInterval(createIntervalNode());
            } else{
            	timerElement.setIsExpirationTime(createExpirationNode());
            }
            return timerElement;
        }

		/**
		 * The three builders that follow fill a LifespanIdentifier the same way: situation and
		 * lifespan names, plus the initiator instance or a startup marker when there is none. They
		 * differ only in which timer element receives the result.
		 */
		private LifespanIdentifier createTemporalNode() {
			LifespanIdentifier timerElement = 
                SdoFactory.eINSTANCE.createLifespanIdentifier();
			timerElement.setSituation(getSituDesc());
			timerElement.setLifespan(getLsDesc());
			if (lifespan.getInitiator() == null) {
                EmptyElementType strtp = 
                    SdoFactory.eINSTANCE.createEmptyElementType();
                timerElement.setStartup(strtp);
            } else {
                timerElement.setInstance(super.createInstanceNode(lifespan.getInitiator(), false));
            }
            return timerElement;
		}
		
		private LifespanIdentifier createIntervalNode() {
			LifespanIdentifier timerElement = 
                SdoFactory.eINSTANCE.createLifespanIdentifier();
            timerElement.setLifespan(getLsDesc());
			timerElement.setSituation(getSituDesc());
			if (lifespan.getInitiator() == null) {
                EmptyElementType strtp = 
                    SdoFactory.eINSTANCE.createEmptyElementType();
                timerElement.setStartup(strtp);
            } else {
                timerElement.setInstance(super.createInstanceNode(lifespan.getInitiator(), false));
            }
            return timerElement;
		}
		
		private LifespanIdentifier createExpirationNode() {
			LifespanIdentifier timerElement = 
                SdoFactory.eINSTANCE.createLifespanIdentifier();
			timerElement.setLifespan(getLsDesc());
			timerElement.setSituation(getSituDesc());
			if (lifespan.getInitiator() == null) {
                EmptyElementType strtp = 
                    SdoFactory.eINSTANCE.createEmptyElementType();
                timerElement.setStartup(strtp);
            } else {
                timerElement.setInstance(super.createInstanceNode(lifespan.getInitiator(), false));
            }
            return timerElement;
		}
        
    }
    
    /**
     * Adds one detected situation to the situations map for the current flush.
     */
    private void addSituationData(SituationData data) {

        DataNode currNode = null;
    
        currNode = new SitDataNode(data);
        // The id in the key keeps two situations with the same name and key values as separate
        // entries.
        situations.put(new SituationsTreeKey(currNode.situDesc, 
        		data.getGlobalKeyValue(), data.getLocalKeyValue(), currNode.id), currNode);
    }
    
    /**
     * Writes every pending situation node in key order, sending each to flushMonitoringData. It
     * returns their serialized XML joined together, which is empty when logging is off.
     */
    private String printSituations(boolean generateLog)
    		throws ProcessingException {
        String logString = ""; //$NON-NLS-1$
    
        Iterator sitIter = situations.entrySet().iterator();
        while (sitIter.hasNext()) {
            Map.Entry entry = (Map.Entry)sitIter.next();
            DataNode sitNode = (DataNode)entry.getValue();
            logString += writeData(sitNode, generateLog);
        }
        return logString;

    }
    
    /**
     * Writes the event node with the accumulated event elements, then clears them so the next
     * event starts with none.
     */
    private String addEventData(Instance instance, boolean generateLog)
    		throws ProcessingException {
        
		DataNode currNode = new EventDataNode(instance, eventElements);
		String logString = writeData(currNode, generateLog);
		// Clearing after writeData matters: the node shares this map, so clearing first would drop
		// all lifespan references from the output.
		eventElements.clear();
		return logString;
        
    }

    /**
     * Maps the notification type to a timer tag and writes one timer node. Example: type 2 gives
     * "interval", which createTimerNode puts under isExpirationInterval. Types other than 1, 2 and
     * 3 throw IrrecoverableProcessingException before any node is built.
     */
    private String addTimerData(ILifespan ls, ITimerNotification notification, boolean generateLog) 
			throws ProcessingException {
		String timerTypeStr = null;
		int timerType = notification.getType();
		if (timerType == 3) {
			timerTypeStr = TEMPORAL_TIMER_ELEMENT;
        } else if (timerType == 2){
            timerTypeStr = INTERVAL_TIMER_ELEMENT;
        } else if (timerType == 1) {
            timerTypeStr = TIME_TIMER_ELEMENT;
        } else {
        	throw new IrrecoverableProcessingException("Wrong Notification Type"); //$NON-NLS-1$
        }
		DataNode currNode = new TimerDataNode(ls, timerTypeStr);
		return writeData(currNode, generateLog);
	}

	private void addEventElemData(ILifespan ls, Instance instance, String type) {
    }
    
	/**
	 * Builds an OutputType holding the node's SDO element and passes it to flushMonitoringData.
	 * When generateLog is true, it also serializes a separate copy wrapped in a DocumentRoot and
	 * returns that text; otherwise it returns an empty string.
	 */
	protected String writeData(DataNode currNode, boolean generateLog) 
			throws ProcessingException {
    	String logString = "";
        OutputType out = SdoFactory.eINSTANCE.createOutputType();
        try {
            ByteArrayOutputStream baos = null;
            
            // The stream exists only when logging, and every save call is guarded by the same
            // flag, so the null stream is never written.
            if (generateLog) {
                baos = new ByteArrayOutputStream();
            }
            if (currNode instanceof SitDataNode){
            	// A second, separate element is built for the DocumentRoot, so out and the log
            	// document each hold their own tree.
            	SituationType sit = currNode.createSituationNode();
                out.getSituation().add(sit);
                
                sit = currNode.createSituationNode();
                DocumentRoot dr = SdoFactory.eINSTANCE.createDocumentRoot();
                dr.setSituation(sit);
                if (generateLog) {
                	SdoResourceUtil.getInstance().save(dr, baos);
                	logString += baos.toString();
                }
            }
            else if (currNode instanceof EventDataNode){
                EventInstanceType eventInst= ((EventDataNode)currNode).createEventNode();
                out.getEventInstance().add(eventInst);
                
                eventInst = ((EventDataNode)currNode).createEventNode();
                DocumentRoot dr = SdoFactory.eINSTANCE.createDocumentRoot();
                dr.setEventInstance((eventInst));
                // An event node without an instance is still sent to the output, but adds nothing
                // to the log text.
                if (generateLog && ((EventDataNode)currNode).instance != null) {
                	SdoResourceUtil.getInstance().save(dr, baos);
                	logString += baos.toString();
                }
            }
            else {
            	// Any node that is neither a situation nor an event node is cast to TimerDataNode
            	// here.
            	TimerElementType timerElem = ((TimerDataNode)currNode).createTimerNode();
            	out.getTimerElement().add(timerElem);
                
            	timerElem = ((TimerDataNode)currNode).createTimerNode();
                DocumentRoot dr = SdoFactory.eINSTANCE.createDocumentRoot();
                dr.setTimerElement(timerElem);
                if (generateLog) {
                	SdoResourceUtil.getInstance().save(dr, baos);
                	logString += baos.toString();
                }
            }
            
            // Reached only if serialization did not throw; an IOException during save skips the
            // flush for this node.
            flushMonitoringData(out);

        } catch (IOException e1) {
            // Serialization failures are passed to the error handler and not rethrown; the method
            // then returns whatever log text was gathered.
            errorHandler.handleException(
                    e1, 4, this, "singleContentToFile", //$NON-NLS-1$
                    "Exception during SDO creation", "RuntimeException") ; //$NON-NLS-1$ //$NON-NLS-2$

        }
        return logString;
    }
    
    /**
     * @param out The data to output.
     * @throws ProcessingException if there was an error while generating the
     * output.
     */
    protected abstract void flushMonitoringData(OutputType out) 
    		throws ProcessingException;

    private void clearSituations() {
        situations.clear();
    }
    
    private boolean hasEventElements() {
    	return (!eventElements.isEmpty());
    }
    
    /**
     * Called during event processing for each lifespan the event affects; the entries stay until
     * the next flushEventProcessingData writes and clears them.
     */
    public void accumulateEventElement(ILifespan ls, Instance instance, String type) {
    	DataNode currNode = new EventElemDataNode(ls, instance, type);
        eventElements.put(new EventElementsTreeKey(currNode.situDesc, currNode.detectedSitDesc, type, 
        	ls.getGlobalKeyValue(), currNode.id), currNode);
    }
    
    /**
     * Finishes monitoring for one processed event: it collects the detected situations, writes the
     * event node and then every situation node, and logs the combined XML once.
     */
    public void flushEventProcessingData(Instance instance,
            	List detectedSituations) {
    	
    	// With no accumulated event elements, nothing is written, not even the detected situations
    	// passed in, and the situations map is left as it was.
    	if (!hasEventElements()){
    		return;
    	}
    	
        StringBuffer logString = new StringBuffer();
        // The serialized XML is built only when the data logger has level 1 enabled; the output to
        // flushMonitoringData happens either way.
        boolean genDataLog = datalogger.isLevelLogging(1);
	        
        if (detectedSituations != null) {
            Iterator iter = detectedSituations.iterator();
            while (iter.hasNext()) {
                SituationData sitData = (SituationData)iter.next();
                addSituationData(sitData);
            }
        }
        
        // The event record is written before the situations. A ProcessingException stops the
        // remaining writes and is only printed.
        try {
            logString.append(addEventData(instance, genDataLog));
            logString.append(printSituations(genDataLog));
        } catch (ProcessingException e) {
            e.printStackTrace();
        }
        // Runs even after a failure, so situations from this call are never written again by a
        // later flush.
        clearSituations();
        
        // An entry is logged only when at least one node produced XML, prefixed with "DEBUG_DATA:
        // ".
        if (logString.length() > 0) {
            logString.insert(0, "DEBUG_DATA: "); //$NON-NLS-1$
            datalogger.log(1, this, 
                    "addInstance", logString.toString()); //$NON-NLS-1$
        }
    }

	/**
	 * Timer counterpart of flushEventProcessingData. It does not check for event elements, and
	 * detectedSituations must not be null, since it is iterated directly.
	 */
	public void flushTimerProcessingData(ILifespan ls, 
			ITimerNotification notification, List detectedSituations) {
		StringBuffer logString = new StringBuffer();
        boolean genDataLog = datalogger.isLevelLogging(1);

		Iterator iter = detectedSituations.iterator();
		while (iter.hasNext()) {
			SituationData sitData = (SituationData)iter.next();
			addSituationData(sitData);
		}
        try {
            logString.append(addTimerData(ls, notification, genDataLog));
            logString.append(printSituations(genDataLog));
        } catch (ProcessingException e) {
            e.printStackTrace();
        }
        clearSituations();
        
        if (logString.length() > 0) {
            logString.insert(0, "DEBUG_DATA: "); //$NON-NLS-1$
            datalogger.log(1, this, 
                    "handleTimerNotifcation", logString.toString()); //$NON-NLS-1$
        }
	}
	
    /**
     * Replaces the metadata that later node constructors and createEventNode use for their
     * lookups.
     */
    public void setMetadata(ISitMgrMetaData metadata) {
        this.metadata = metadata;
    }

    /**
     * Orders situations by the text of their name and key values joined together, then by node id,
     * so entries that tie on text stay distinct.
     */
    private class SituationsTreeKey implements Comparable {
        
        private String sitName;
        private MultipleKeyValue globalKeyVal;
        private MultipleKeyValue localKeyVal;
        private long id;
        
        public SituationsTreeKey(String sitName, MultipleKeyValue globalKeyVal, 
        		MultipleKeyValue localKeyVal, long id) {
            this.sitName = sitName;
            this.globalKeyVal = globalKeyVal;
            this.localKeyVal = localKeyVal;
            this.id = id;
        }
        
        public int compareTo(Object o) {
            SituationsTreeKey otherKey = (SituationsTreeKey)o;
            // String concatenation turns a null key value into "null". Example: name "S" with no
            // key values gives "Snullnull", which sorts after "Sk1null" because 'n' comes after
            // 'k'.
            String currMainKey = sitName + globalKeyVal + localKeyVal;
            String otherMainKey = otherKey.sitName + otherKey.globalKeyVal +
            		otherKey.localKeyVal;
            int compareResult = currMainKey.compareTo(otherMainKey);
            
            if (compareResult != 0) {
                return compareResult;
            }
            
            // Ids break ties between equal texts. Keys with ids 4 and 7 compare as -1, so the
            // earlier node comes first, and 0 results only when the ids also match.
            if (id < otherKey.id) {
                return -1;
            } else if (id > otherKey.id) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Orders event elements by event name, detected situation name, role and global key value
     * joined as one string, then by id, keeping every accumulated element as a separate entry.
     */
    protected class EventElementsTreeKey implements Comparable {
        
        private String sitName;
        private String detectedSitName;
        private String type; 
		private MultipleKeyValue globalKeyVal;
        private long id;
        
        public EventElementsTreeKey(String sitName, String detectedSitName, String type, MultipleKeyValue globalKeyVal, long id) {
            this.sitName = sitName;
            this.detectedSitName = detectedSitName;
            this.type = type;
            this.globalKeyVal = globalKeyVal;
            this.id = id;
        }
        
        public int compareTo(Object o) {
            EventElementsTreeKey otherKey = (EventElementsTreeKey)o;
            // Because the parts are joined with no separator, different splits such as "ab"+"c"
            // and "a"+"bc" give equal text and are then ordered only by id.
            String currMainKey = sitName + detectedSitName + type + globalKeyVal;
            String otherMainKey = 
            	otherKey.sitName + otherKey.detectedSitName + otherKey.type + otherKey.globalKeyVal;
            int compareResult = currMainKey.compareTo(otherMainKey);
            
            if (compareResult != 0) {
                return compareResult;
            }
            
            if (id < otherKey.id) {
                return -1;
            } else if (id > otherKey.id) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Orders a situation's instances by event name, then by instance id, which is the order they
     * appear in the output.
     */
    private class InstancesTreeKey implements Comparable {
        
        private String eventName;
        private long id;
        
        public InstancesTreeKey(String eventName, long id) {
            this.eventName = eventName;
            this.id = id;
        }
        
        public int compareTo(Object o) {
            InstancesTreeKey otherKey = (InstancesTreeKey)o;
            // Event names are compared directly, so neither key may have a null name.
            int compareResult = eventName.compareTo(otherKey.eventName);
            
            if (compareResult != 0) {
                return compareResult;
            }
            
            if (id < otherKey.id) {
                return -1;
            } else if (id > otherKey.id) {
                return 1;
            } else {
                return 0;
            }
        }
    }
    
}
