/*
 * Holds one event instance at runtime: its external attribute map, a fixed set of built-in numeric
 * attributes, a creation type and the key expressions of its event. The constructors that take a
 * SituationData or an IEvent fill the built-ins through one defaulting routine and the keys
 * through buildKeysMap from event metadata; the numeric constructor takes the built-ins directly.
 * getData resolves a name first against the built-ins, then against the external map, following
 * bracketed indexes such as a[1][0] into nested ArrayLists through getArrayEntry. The id and the
 * threshold operand number start at -1 until their setters are called.
 */
package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.IKey;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.situationManager.ICommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class Instance
    implements Serializable
{
    public static final long serialVersionUID = 0L;
    private long id = -1;
    /**
     * Sentinel -1, used as the starting value of firstPassingThresholdOpNum.
     */
    public final static int NO_INSTANCE = -1;
    private String eventName;
    /**
     * External attribute values by name; when null, getData returns null for every name that is
     * not built in.
     */
    private Map data;
    private long detectionTime;
    private double count;
    
    private double sum;
    private double max;
    private double min;
    private double average;
    private double percentage;
    private int eventType = 0;
    private double certainty;
    /**
     * Maps a key description to its EepExpression, rebuilt by buildKeysMap.
     */
    private HashMap keys;
    private int firstPassingThresholdOpNum = NO_INSTANCE;
    /**
     * Builds a nameless instance straight from aggregate values, with creation type 6 and
     * certainty 1; data and keys are left unset, so getData resolves only built-in names here.
     */
    public Instance(double count, double sum, double min, double max, double average, double percentage) {
        eventName = null;
        detectionTime = System.currentTimeMillis();
        this.count = count;
        this.sum = sum;
        this.min = min;
        this.max = max;
        this.average = average;
        this.percentage = percentage;
        eventType = 6;
        certainty = 1;
    }
    public Instance(SituationData situationData, ICommonUtils sitManager)
    {
        eventName = situationData.getEventDesc();
        // A failed metadata lookup is passed to the error handler and construction goes on, so
        // data, type and built-ins are still set.
        try {
            IEvent event = sitManager.getMetaData().getEvent(eventName);
            buildKeysMap(event);
        } catch (NoSuchElementException e) {
        	e.printStackTrace();
        	sitManager.getErrorHandler().handleException(e,4,this,"Instance","","RuntimeException");
        }
        data = situationData.getExterAttrValues();
        eventType = situationData.getOperator();
        extractBuiltInAttributes(situationData.getBltInAttrValues());
    }

    /**
     * The same map serves both as the external data and as the source of the built-in values.
     */
    public Instance(IEvent event, Map externalData)
    {
        eventName = event.getDesc();
        buildKeysMap(event);
        data = externalData;
        extractBuiltInAttributes(externalData);
    }

    /**
     * A null map gives the same defaults as a map that lacks every key: count 0, detection time
     * now, certainty 1, and NaN for sum, min, max, average and percentage. Numeric values must be
     * Numbers and detectionTime a Date, or the casts throw.
     */
    private void extractBuiltInAttributes(Map attrValues) {
        if (attrValues == null) {
            count = 0;
            detectionTime = System.currentTimeMillis();
            certainty = 1;
            sum = Double.NaN;
            min = Double.NaN;
            max = Double.NaN;
            average = Double.NaN;
            percentage = Double.NaN;
            return;
        }
        Object attrVal;
        if ((attrVal = attrValues.get("count")) != null)
            count = ((Number)attrVal).doubleValue();
        else {
        	count = 0;
        }
        if ((attrVal = attrValues.get("detectionTime")) != null) 
            detectionTime = ((Date)attrVal).getTime();
        else 
        	detectionTime = System.currentTimeMillis();
        
        if ((attrVal = attrValues.get("certainty")) != null) 
            certainty = ((Number)attrVal).doubleValue();
        else 
        	certainty = 1;
        
        if ((attrVal = attrValues.get("sum")) != null) 
            sum = ((Number)attrVal).doubleValue();
        else {
        	sum = Double.NaN;
        }
        if ((attrVal = attrValues.get("min")) != null)
            min = ((Number)attrVal).doubleValue();
        else {
        	min = Double.NaN;
        }
        if ((attrVal = attrValues.get("max")) != null) 
            max = ((Number)attrVal).doubleValue();
        else {
        	max = Double.NaN;
        }
        if ((attrVal = attrValues.get("average")) != null) 
            average = ((Number)attrVal).doubleValue();
        else {
        	average = Double.NaN;
        }
        if ((attrVal = attrValues.get("percentage")) != null)
            percentage = ((Number)attrVal).doubleValue();
        else {
        	percentage = Double.NaN;
        }
    }

    private void buildKeysMap(IEvent event)
    {
        // A fresh map replaces any earlier one, so keys from a previous event do not survive
        // setEvent; a repeated description keeps its last expression.
        keys = new HashMap();
        if (event.hasKeys()) {
            for (Iterator keysIter = event.getKeysIterator(); keysIter.hasNext();) {
                IKey key = (IKey)keysIter.next();
                keys.put(key.getDesc(), key.getKeyExpression());
            }

        }
    }

    public EepExpression getKey(String desc)
        throws NoSuchElementException
    {
        // An unknown description throws instead of returning null.
        if (!keys.containsKey(desc))
            throw new NoSuchElementException(desc);
        else
            return (EepExpression)keys.get(desc);
    }

    public String getEventDesc()
    {
		return eventName;
	}

	public Object getData(String desc)
        throws InvalidDataException
    {
        // Built-in names are checked first and shadow any external attribute of the same name;
        // numeric ones, including the detection time in milliseconds, come back as Double.
        if (desc.equals("detectionTime"))
            return new Double(detectionTime);
        if (desc.equals("count"))
            return new Double(count);
        if (desc.equals("sum"))
            return new Double(sum);
        if (desc.equals("min"))
            return new Double(min);
        if (desc.equals("max")) 
            return new Double(max);
        if (desc.equals("average"))
            return new Double(average);
        if (desc.equals("percentage"))
            return new Double(percentage);
        if (desc.equals("creationType"))
            return getCreationTypeString();
        if (desc.equals("certainty"))
            return new Double(certainty);
        if (data == null)
            return null;
       
        
        // The attribute name is everything before the first bracket, so for arr[2][0] the map is
        // read at arr.
        int separatorIx = desc.indexOf(".");
        int openBracketIx = desc.indexOf('[');
        String attributeName = desc;
        if (openBracketIx != -1)
            attributeName = attributeName.substring(0, openBracketIx);
        Object value = null;
        // A dotted name is read only when the map holds it as a whole key; otherwise value stays
        // null, which getArrayEntry rejects if indexes follow.
        if (separatorIx == -1 || data.containsKey(attributeName))
            value = data.get(attributeName);
         
        if (openBracketIx == -1)
            return value;
        value = getArrayEntry(desc, value);
        return value;
    }
    
    /**
     * Walks the bracket pairs left to right, going down one ArrayList level per pair. With m =
     * [[a,b],[c,d]] and m[1][0], the first pass takes index 1 to [c,d], the next opening bracket
     * is searched after the first closing one, and the second pass takes index 0 to c.
     */
    private Object getArrayEntry(String desc, Object arrayData)
        throws InvalidDataException
    {
        Object value = arrayData;
        int openBracketIx = desc.indexOf('[');
        // the first closing bracket is searched from the start of the description
        int currIx = 0;
        while (openBracketIx != -1)
        {
            int closeBracketIx = desc.indexOf(']', currIx);
            // Rejects a missing closing bracket (index -1), a closing bracket before its opening
            // one, and empty brackets such as m[].
            if (openBracketIx >= closeBracketIx || openBracketIx == -1 && closeBracketIx != -1 || openBracketIx + 1 == closeBracketIx)
                throw new InvalidDataException((new StringBuffer("Attribute ")).append(desc).append(" has illegal dimension format.").toString());
            String ixStr = desc.substring(openBracketIx + 1, closeBracketIx);
            int ix;
            try {
                // A non-integer index such as m[x] becomes an InvalidDataException; an index
                // outside the list is left to ArrayList.get.
                ix = (new Integer(ixStr)).intValue();
            }
            catch (NumberFormatException numFormatEx) {
                throw new InvalidDataException((new StringBuffer("Attribute ")).append(desc).append(" has illegal dimension format.").toString());
            }
            if (!(value instanceof ArrayList))
                throw new InvalidDataException((new StringBuffer("Invalid data for instance attribute ")).append(desc).toString());
            value = ((ArrayList)value).get(ix);
            // A null element is reported as missing data rather than returned.
            if (value == null)
                throw new InvalidDataException((new StringBuffer("Missing data for instance attribute ")).append(desc).toString());
            openBracketIx = desc.indexOf('[', closeBracketIx + 1);
            // The search for the next closing bracket starts from the next opening bracket.
            currIx = openBracketIx;
        }

        return value;
    }

    public Map getData()
    {
        return data;
    }

    public int getType()
    {
        return eventType;
    }

    public long getDetectionTime()
    {
        return detectionTime;
    }

    private String getCreationTypeString()
    {
        // This string is what getData returns for creationType.
        return MetaDataUtil.getTypeStr(eventType);
    }

    public void setType(int type)
    {
        eventType = type;
    }

    public void setData(Map data)
    {
        this.data = data;
    }

    public void setEvent(IEvent event)
    {
        // A null event is ignored, leaving the name and keys as they were.
        if (event != null) {
            eventName = event.getDesc();
            buildKeysMap(event);
        }
    }

    public void setDetectionTime(long time)
    {
        detectionTime = time;
    }

     public long getId() {
         return id;
     }

     public void setId(long id) {
         this.id = id;
     }

     public int getFirstPassingThresholdOpNum() {
         return firstPassingThresholdOpNum;
     }

     public void setFirstPassingThresholdOpNum(int firstPassingThresholdOpNum) {
         this.firstPassingThresholdOpNum = firstPassingThresholdOpNum;
     }

	/**
	 * @return the count
	 */
	public double getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(double count) {
		this.count = count;
	}
}
