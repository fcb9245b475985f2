/*
 * Holds two strings for a timed initiator in a template, a correlation type and an initiation
 * time, both kept as unparsed text. The copy constructor copies both, and the no-argument
 * constructor leaves them null until they are set.
 */
package com.ibm.amit.metadata.templateManager;

import java.io.Serializable;

public class TimedInitiatorTemplate implements Serializable {
    public static final long serialVersionUID = 0L;

    private String correlationTypeStr;
    
    private String initTimeStr;

    public TimedInitiatorTemplate(){
    }//ctor

    public TimedInitiatorTemplate(TimedInitiatorTemplate oldInitiator) {
        correlationTypeStr = oldInitiator.correlationTypeStr;
        initTimeStr = oldInitiator.initTimeStr;
    }//copy ctor

    public String getCorrelationTypeStr() {
        return correlationTypeStr;
    }

    public void setCorrelationTypeStr(String correlationTypeStr) {
        this.correlationTypeStr = correlationTypeStr;
    }

    public String getInitTimeStr() {
        return initTimeStr;
    }

    public void setInitTimeStr(String initTimeStr) {
        this.initTimeStr = initTimeStr;
    }
}
