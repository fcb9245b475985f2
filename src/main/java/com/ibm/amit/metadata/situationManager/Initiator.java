/*
 * Holds the metadata for one situation initiator: a back reference to its situation, the event
 * that starts it, and an ordered list of per-slot records. Callers first call addData to append an
 * empty record, then fill it through the index-based setters; the getters read it back by the same
 * index. copy duplicates every record and shares the situation and event references. basicCopy
 * duplicates the records without their compiled conditions and leaves the situation and event
 * unset. compareTo orders initiators by delegating to their situations.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;

import java.io.Serializable;
import java.util.ArrayList;

public final class Initiator implements Serializable ,IInitiator{
    
    /**
     * One slot of initiator data. Its fields start as null or 0 and are filled only through the
     * outer class's setters, which address the slot by its index in data.
     */
    private final class InitiatorData implements Serializable
    {
            public static final long serialVersionUID =0;
            
            private String desc;
            private String clusterDesc;
            private int initiatorsCounter;
            private EepExpression condition;
            private String conditionStr;
            private int correlate;
            
            InitiatorData(){

                }
            
            /**
             * Field-by-field copy into a new record: the two ints are copied by value, while the
             * strings and the condition object are shared by reference with the source record.
             */
            private InitiatorData copy(){
                InitiatorData cloneInitiatorData = new InitiatorData();
                cloneInitiatorData.desc = this.desc;
                cloneInitiatorData.clusterDesc = this.clusterDesc;
                cloneInitiatorData.initiatorsCounter = this.initiatorsCounter;
                cloneInitiatorData.condition = this.condition;
                cloneInitiatorData.conditionStr = this.conditionStr;
                cloneInitiatorData.correlate = this.correlate;
                return cloneInitiatorData;	
            }
            
            // Same as copy() but without the compiled condition expression
            private InitiatorData basicCopy(){
                // Because condition is never assigned here, it stays null, so hasCondition returns
                // false for every slot of the copy until setCondition is called, even when
                // conditionStr is set.
                InitiatorData cloneInitiatorData = new InitiatorData();
	            cloneInitiatorData.desc = this.desc;
	            cloneInitiatorData.clusterDesc = this.clusterDesc;
	            cloneInitiatorData.initiatorsCounter = this.initiatorsCounter;
	            cloneInitiatorData.conditionStr = this.conditionStr;
	            cloneInitiatorData.correlate = this.correlate;
	            return cloneInitiatorData;	
            }
    }
    
    public static final long serialVersionUID =0;
    
    private Situation situation;
    /**
     * Raw list of InitiatorData records, indexed from 0 in the order addData appended them. Every
     * index-based accessor casts the element to InitiatorData, so any list passed to setData must
     * hold only such records.
     */
    private ArrayList data = new ArrayList();
    private IEvent initiatorEvent;
     
    public Initiator(){}
    
    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#getSituation()
     */
    public ISituation getSituation()
    {
        return this.situation;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#getInitiatorEvent()
     */
    public IEvent getInitiatorEvent()
    {
        return this.initiatorEvent;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#getDataSize()
     */
    public int getDataSize(){
        return this.data.size();
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#getDesc(int)
     */
    public String getDesc(int index){	
        // Like every index-based accessor, this throws IndexOutOfBoundsException unless 0 <= index
        // < getDataSize().
        return ((InitiatorData)data.get(index)).desc;
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#getClusterDesc(int)
     */
    public String getClusterDesc(int index){
        return ((InitiatorData)data.get(index)).clusterDesc;	
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#getCondition(int)
     */
    public EepExpression getCondition(int index){
        return ((InitiatorData)data.get(index)).condition;
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#getConditionStr(int)
     */
    public String getConditionStr(int index){
        return ((InitiatorData)data.get(index)).conditionStr;
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#getCorrelate(int)
     */
    public int getCorrelate(int index){
        return ((InitiatorData)data.get(index)).correlate;
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#getInitiatorsCounter(int)
     */
    public int getInitiatorsCounter(int index)
    {
        return ((InitiatorData)data.get(index)).initiatorsCounter;
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#setSituation(com.ibm.amit.metadata.situationManager.Situation)
     */
    public void setSituation(Situation situation){
        this.situation=situation;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#setInitiatorEvent(com.ibm.amit.metadata.situationManager.IEvent)
     */
    public void setInitiatorEvent(IEvent initiatorEvent){
        this.initiatorEvent=initiatorEvent;
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#addData()
     */
    public void addData(){
        // Appends a blank record at index getDataSize()-1. For example, on an empty initiator the
        // first call creates slot 0, which setDesc(0, ...) and the other setters can then fill.
        // Setters called before the matching addData fail on the index.
        data.add(new InitiatorData());
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#setDesc(int, java.lang.String)
     */
    public void setDesc(int index, String desc){	
        ((InitiatorData)data.get(index)).desc=desc;
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#setClusterDesc(int, java.lang.String)
     */
    public void setClusterDesc(int index, String clusterDesc){	
       ((InitiatorData)data.get(index)).clusterDesc=clusterDesc;
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#setCondition(int, com.ibm.amit.api.EepExpression)
     */
    public void setCondition(int index, EepExpression condition)
    {
       ((InitiatorData)data.get(index)).condition=condition;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#setConditionStr(int, java.lang.String)
     */
    public void setConditionStr(int index, String conditionStr){	
        ((InitiatorData)data.get(index)).conditionStr=conditionStr;
       }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#setCorrelate(int, int)
     */
    public void setCorrelate(int index, int correlate){	
         ((InitiatorData)data.get(index)).correlate=correlate;
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#setInitiatorsCounter(int, int)
     */
    public void setInitiatorsCounter(int index, int initiatorsCounter)
    {
        ((InitiatorData)data.get(index)).initiatorsCounter=initiatorsCounter;
     }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#hasCondition(int)
     */
    public boolean hasCondition(int index)
    {
      // Checks the compiled EepExpression, not conditionStr, so a slot that has only a condition
      // string reports false.
      return ((InitiatorData)data.get(index)).condition != null;
    }

    /* (non-Javadoc)
     * @see com.ibm.amit.metadata.situationManager.IInitiator#copy()
     */
    public Initiator copy()
    {
        // The new initiator receives its own record objects, so later setX(index, ...) calls on
        // either initiator do not affect the other. The situation and initiator event are shared
        // references.
        Initiator init= new Initiator();
        int size = this.data.size();
        for(int i=0;i<size;i++)
        {
            InitiatorData initData = ((InitiatorData)this.data.get(i)).copy();
            // Since i rises from 0 and the target list starts empty, add(i, ...) appends each
            // record and keeps the original order.
            init.data.add(i,initData);
        }
        
        init.situation= this.situation;
        init.initiatorEvent=this.initiatorEvent;
        return init;
    }
    
    public Initiator basicCopy()
    {
        // Only the records are copied. The copy's situation and initiatorEvent stay null until
        // setSituation and setInitiatorEvent are called.
        Initiator init= new Initiator();
        int size = this.data.size();
        for(int i=0;i<size;i++)
           {
            InitiatorData initData = ((InitiatorData)this.data.get(i)).basicCopy();
            init.data.add(i,initData);
           }
        return init;
    }
    /**
     * @return Returns the data.
     */
    public ArrayList getData() {
        // Returns the live list rather than a copy, so adding or removing elements changes this
        // initiator's slots and indices.
        return data;
    }
    /**
     * @param data The data to set.
     */
    public void setData(ArrayList data) {
        this.data = data;
    }   
    
    /**
     * Throws ClassCastException for any argument that is not an Initiator. If this initiator has
     * no situation set, the call to compareTo on the null situation throws NullPointerException.
     */
    public int compareTo(Object o) {
		if (o instanceof Initiator)
		    return this.getSituation().compareTo(((Initiator)o).getSituation());
		else
			throw new ClassCastException( "Can't compare these objects");           
	}
    
}
