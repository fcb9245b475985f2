/*
 * Reports runtime lifecycle, limit, error, warning and info notifications by printing them to
 * standard output, and keeps no state. The start callbacks print a fixed heading and then each
 * warning or error on its own line; a null array prints only the heading.
 */
package com.ibm.amit.adapter.sample;

import com.ibm.amit.adapter.AbstractSystemListener;

import java.util.Properties;

public class ThreadSystemListener extends AbstractSystemListener {
    
    public ThreadSystemListener(){
    }

    public void init(Properties prop) {
    }

    public void onRuntimeCyclesLimitReached(String msg){
        System.out.println(msg);
    }
    
    public void onAmitStarted(String[] warnings){
        System.out.println("Amit Started");
        if (warnings == null) return;
        for(int i=0;i<warnings.length;i++) System.out.println(warnings[i]);
    }
    
    public void onAmitStartFailed(String[] errors){
        System.out.println("Amit Start failed");
        if (errors == null) return;
        for(int i=0;i<errors.length;i++) System.out.println(errors[i]);
    }
    
    public void onRuntimeError(String error){
        System.out.println(error);
    }
    
    public void onRuntimeWarning(String warning){
        System.out.println(warning);
    }
    
    public void onRuntimeInfo(String info){
        System.out.println(info);
    }
    
    public void onSituationAborted(String message){
    	System.out.println(message);
    }

    public void onRuntimeException(Throwable t, String type, String desc, String triggeringInstanceID){
        // Prints "type For external event id - desc" and then the stack trace, so t must be
        // non-null; String.valueOf renders a null type as "null".
        System.out.println(new StringBuffer(String.valueOf(type)).append(" For external event ").append(triggeringInstanceID).append(" - ").append(desc).toString());
        t.printStackTrace();
    }

    public void cleanup() {
    }

}
