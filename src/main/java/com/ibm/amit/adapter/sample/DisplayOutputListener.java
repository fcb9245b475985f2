/*
 * Shows the situation manager's output in a Swing window with two side-by-side text areas: event
 * instances and timer elements on the left, situations on the right. The framework calls init,
 * which reads the display options and builds the window, then onSituationManagerOutput for each
 * output, which hands every item to the window's add methods. Each add method writes its text into
 * one area and a blank line into the other, so both areas grow by one row and stay aligned. A
 * static row counter shared by all instances decides when the view should start following the
 * newest rows.
 */
package com.ibm.amit.adapter.sample;

import com.ibm.amit.adapter.AbstractOutputListener;
import com.ibm.amit.adapter.exceptions.AdapterInitializationException;
import com.ibm.amit.adapter.exceptions.WrongPropertiesForAdapterException;
import com.ibm.amit.api.output.sdo.InstanceType;
import com.ibm.amit.api.output.sdo.LifespanIdentifier;
import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.api.output.sdo.PropertyType;
import com.ibm.amit.api.output.sdo.SituationType;
import com.ibm.amit.api.output.sdo.TimerElementType;
import com.ibm.amit.utils.AmitUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

public class DisplayOutputListener extends AbstractOutputListener {
    String logoFile;
    /**
     * Set only by init; when false, timer elements in an output are not shown at all.
     */
    boolean displayTimerElements = false;
    /**
     * Set only by init; when false, event instances whose creationType attribute reads
     * "SituationEvent" are left out of the event pane.
     */
    boolean displaySituationEvents = false;
    /**
     * Stays null until init runs, so init must come before any output callback and before cleanup.
     */
    AmitGUI gui = null;
    /**
     * Static, so every instance of this listener and its window increments the same count of rows
     * written.
     */
    static int rowCount = 0;

    /**
     * A simple window for displaying the output instances:
     * - logo of AMIT
     * - two panes for output instances
     */
    static class AmitGUI extends JFrame
    {
            
        JScrollPane textScrollPane;
        JTextArea eventTextArea;
        JTextArea situationTextArea;
        /**
         * Only this frame's content pane is used, as the panel that holds both text areas inside
         * the scroll pane.
         */
        JFrame textFrame;
        final DisplayOutputListener owner;

            
        AmitGUI(DisplayOutputListener listener, String logoFile)
        {
            super("AMIT: Active Middleware Technology" +
                  "      HRL - Haifa Research Lab");
            owner = listener;
            
            Container contentPane = getContentPane();
            ImageIcon amitIcon = new ImageIcon(logoFile);
            JLabel amitLabel = new JLabel(amitIcon);
            contentPane.setBackground(Color.white);
            ///////////////////////////////////
            eventTextArea = new JTextArea(30, 33);
            situationTextArea = new JTextArea(30, 43);
            textFrame = new JFrame();
            Container textPane = textFrame.getContentPane();
            textPane.add(eventTextArea, BorderLayout.WEST);
            textPane.add(situationTextArea, BorderLayout.CENTER);
            // The scroll pane wraps the panel holding both areas, so the two panes scroll together
            // and their rows stay lined up.
            textScrollPane = new JScrollPane(textPane);
            
            ///////////////////////////////////
            contentPane.add(amitLabel, BorderLayout.NORTH);
            contentPane.add(textScrollPane, BorderLayout.CENTER);
            eventTextArea.setEditable(false);
            situationTextArea.setEditable(false);

        }

        
        /**
         * Adds an event to the event pane (left pane)
         */
        void addEvent(InstanceType instance, int rowCount)
        {
            String eventData = getEventInstanceData(instance);
            // The marker can only come from a null name, since a named instance always ends in a
            // trailing space after its name.
            if (eventData.equals("_NoInstanceName_"))
                return;
            
            // Situation events are shown only when the DisplaySituationEvents property was "true".
            if (isSituationEvent(instance) && (!owner.displaySituationEvents))
                return;
            
            eventTextArea.append(" " + eventData + "\n");
            // The blank line in the other area keeps each event row opposite an empty situation
            // row.
            situationTextArea.append("\n");
            
            // The row number is taken from the shared counter after incrementing it, so the first
            // row written is 1.
            rowCount = ++DisplayOutputListener.rowCount;
            if (rowCount > 30)
            {            
                Point p;
                try {
                    p = new Point(0, eventTextArea.getLineEndOffset(rowCount));
                }
                catch (BadLocationException e) {
                    // If that line does not exist in the event area, the row is kept but the view
                    // is not moved.
                    return;
                }
                textScrollPane.getViewport().setViewPosition(p);
            }
        }
        
        /**
         * Adds a situation to the situation pane (right pane)
         */
        void addSituation(SituationType instance, int rowCount)
        {
            String situationData = getSituationData(instance);
            
            // Mirrors addEvent with the sides swapped: the event area gets the blank line so the
            // situation lands on its own row.
            eventTextArea.append("\n");
            situationTextArea.append(" " + situationData + "\n");
            
            rowCount = ++DisplayOutputListener.rowCount;
            if (rowCount > 30)
            {            
                Point p;
                try {
                    p = new Point(0, eventTextArea.getLineEndOffset(rowCount));
                }
                catch (BadLocationException e) {
                    return;
                }
                textScrollPane.getViewport().setViewPosition(p);
            }
        }

        /**
         * Adds a timer element to the event pane (left pane)
         */
        void addTimerElement(TimerElementType instance, int rowCount)
        {
            String timerData = getTimerElementData(instance);
            
            // Timer rows go in the event pane; unlike addEvent there is no check for an empty or
            // filtered entry.
            eventTextArea.append(" " + timerData + "\n");
            situationTextArea.append("\n");
            
            rowCount = ++DisplayOutputListener.rowCount;
            if (rowCount > 30)
            {            
                Point p;
                try {
                    p = new Point(0, eventTextArea.getLineEndOffset(rowCount));
                }
                catch (BadLocationException e) {
                    return;
                }
                textScrollPane.getViewport().setViewPosition(p);
            }
        }

        /**
         * Returns the string to be presented in the GUI event pane
         * for an output event instance
         */
        private String getEventInstanceData(InstanceType instance)
        {
            StringBuffer strBuf = new StringBuffer("");
            
            if (instance.getName() == null)
            {
                strBuf.append("_NoInstanceName_");
                return strBuf.toString();
            }
            
            // The name is followed by a single space, then each visible attribute as "name =
            // value; ".
            strBuf.append(instance.getName() + " ");
                    
            List list = instance.getAttribute();
            for (Iterator itr = list.iterator(); itr.hasNext();)
            {
                PropertyType attr = (PropertyType) itr.next();
                String attrName = attr.getName();
                // Built-in attributes are skipped; e.g. an event Order with amount 5 and certainty
                // 1 gives "Order amount = 5; ".
                if (!isBuiltInAttr(attrName))
                {
                    Object attrValue = attr.getValue();
                    String attrStringValue;
                    // Dates are formatted day first with a dash before the time, as
                    // 25/12/2020-14:30:00; other values use toString, and null becomes the text
                    // "null".
                    if ( (attrValue != null) && (attrValue instanceof Date) )
                        attrStringValue = AmitUtils.formatDate((Date) attrValue, "dd/MM/yyyy-HH:mm:ss");
                    else
                        if (attrValue != null)
                            attrStringValue = attrValue.toString();
                        else
                            attrStringValue = "null";
                    strBuf.append(attrName);
                    strBuf.append(" = ");
                    strBuf.append(attrStringValue);
                    strBuf.append("; ");
                }
                    
            }
            
            return strBuf.toString();            
        }

        /**
         * Returns the string to be presented in the GUI situation pane
         * for an output situation instance
         */
        private String getSituationData(SituationType instance)
        {
            // A null situation name is not checked for and produces the prefix "null: ".
            StringBuffer strBuf = new StringBuffer(instance.getName() + ": ");
            String attrName;
            Object attrValue;
            
            for (Iterator attrItr=instance.getAttribute().iterator(); attrItr.hasNext(); )
            {
                PropertyType attr = (PropertyType) attrItr.next();
                attrName = attr.getName();
                if (!isBuiltInAttr(attrName)) {
                    attrValue = attr.getValue();
                    String attrStringValue;                   
                    if ( (attrValue != null) && (attrValue instanceof Date) )
                        // if the value is Date -> display formatted
                        attrStringValue = AmitUtils.formatDate((Date) attrValue, "dd/MM/yyyy-HH:mm:ss");
                    else // else -> print the standard "toString()" value
                        if (attrValue != null)
                            attrStringValue = attrValue.toString();
                        else
                            attrStringValue = "null";
                    strBuf.append(attrName + " = ");
                    strBuf.append(attrStringValue + "; ");
                }
            }

            return strBuf.toString();
        }

        /**
         * Returns the string to be presented in the GUI event pane
         * for an output timer element
         */
        private String getTimerElementData(TimerElementType instance)
        {
            StringBuffer strBuf = new StringBuffer("    Timer Element: ");
            
            // Only the first non-null identifier is shown, checked in this order: temporal
            // situation, expiration interval, expiration time.
            LifespanIdentifier temporalSit = instance.getTemporalSituation();
            if (temporalSit != null)
            {
                strBuf.append("temporal situation - ");
                strBuf.append(temporalSit.getSituation());
                return strBuf.toString();
            }
            
            LifespanIdentifier expInterval = instance.getIsExpirationInterval();
            if (expInterval != null)
            {
                strBuf.append("expiration interval - ");
                strBuf.append(expInterval.getSituation());
                return strBuf.toString();
            }
            
            LifespanIdentifier expTime = instance.getIsExpirationTime();
            if (expTime != null)
            {
                strBuf.append("expiration time - ");
                strBuf.append(expTime.getSituation());
                return strBuf.toString();
            }

            // With none of the three set, the row holds only the "Timer Element:" prefix.
            return strBuf.toString();
        }

        /**
         * Checks if the provided attribute name is built-in
         */
        boolean isBuiltInAttr(String attrName) {
            
            // Matching is exact and case-sensitive, so only these five spellings are hidden.
            if (attrName.equals("certainty"))
                return true;
            if (attrName.equals("creationType"))
                return true;
            if (attrName.equals("detectionTime"))
                return true;
            if (attrName.equals("occurenceTime"))
                return true;
            if (attrName.equals("expires"))
                return true;            
            
            return false;
        }    
        
        /**
         * Checks if the provided event instance is a situation event instance
         */
        boolean isSituationEvent(InstanceType instance) {

            boolean isSituation = false;

            // An instance with no name is never treated as a situation event; addEvent drops it
            // anyway.
            if (instance.getName() == null)
                return isSituation;
                
            List list = instance.getAttribute();
            for (Iterator itr = list.iterator(); itr.hasNext();)
            {
                PropertyType attr = (PropertyType) itr.next();
                String attrName = attr.getName();
                
                // Only the creationType attribute is examined, and the loop stops at the first one
                // whose value reads "SituationEvent".
                if (!attrName.equals("creationType"))
                    continue;
                else
                {
                    Object attrValue = attr.getValue();
                    String attrStringValue = attrValue.toString();
                    if (attrStringValue.equals("SituationEvent"))
                    {
                        isSituation = true;
                        break;
                    }
                }
                    
            }            
            return isSituation;
        }
    }               
    
    /**
     * Overriding a "listener method" from AbstractOutputListener
     * something happened at SitMgr - either an output event was created -
     * - or a situation was detected (situation instance created)
     */
    public void onSituationManagerOutput(OutputType output) {                            
        
        // handle the maybe created output event
        if (!output.getEventInstance().isEmpty()) {
        	
        	// Within one output, events are written first, then situations, then timer elements,
        	// which fixes their row order in the window.
        	for (Iterator eventItr=output.getEventInstance().iterator(); eventItr.hasNext(); ) {
        		InstanceType inst = (InstanceType) eventItr.next();
        		gui.addEvent(inst, rowCount);
        	}
        }

        // handle the maybe created situation
        if (!output.getSituation().isEmpty()) {

        	for (Iterator sitItr=output.getSituation().iterator(); sitItr.hasNext();) {

        		SituationType inst = (SituationType) sitItr.next();
        		gui.addSituation(inst, rowCount);
        	}
        }

        // handle the maybe created timer element
        if ( (!output.getTimerElement().isEmpty()) && (displayTimerElements) )  {
            
        	for (Iterator timerItr=output.getTimerElement().iterator(); timerItr.hasNext(); ) {
        		TimerElementType inst = (TimerElementType) timerItr.next();
        		gui.addTimerElement(inst, rowCount);
        	}
        }
    }
    
    
    /**
     * Initializes the listener - in our case creates the visible gui window
     */
    public void init(Properties prop) throws AdapterInitializationException, WrongPropertiesForAdapterException
    {
        // The logo path goes straight to the window's image icon.
        logoFile = prop.getProperty("logoFilePath");

        // Only the text "true" in any letter case turns an option on; a missing property leaves it
        // false.
        if ("true".equalsIgnoreCase(prop.getProperty("DisplayTimerElements")))
            displayTimerElements = true;

        if ("true".equalsIgnoreCase(prop.getProperty("DisplaySituationEvents")))
            displaySituationEvents = true;
        
        gui = new AmitGUI(this, logoFile);
        // The window is shown, then packed to the preferred size of the logo and the 30-row text
        // areas.
        gui.setVisible(true);
        gui.pack();
    }
    
    /**
     * Performs the cleanup of the listener object - disposes the gui window
     */
    public void cleanup() {             
            
        // Requires that init has already created the window.
        gui.dispose();
    }
}
