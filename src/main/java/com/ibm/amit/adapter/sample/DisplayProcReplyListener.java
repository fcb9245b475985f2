/*
 * Shows processing replies in a Swing window with two aligned text areas: events and timer
 * elements on the left, situations or a "No Situation Detected" line on the right. After init
 * builds the window, each onEventReply or onTimerReply writes one row for the triggering event or
 * timer. It then writes one row for each situation in the reply, or a single no-situation row if
 * the list is empty. Every add method writes text into one area and a blank line into the other so
 * the rows stay opposite each other. A static row counter shared by all instances decides when the
 * view starts following the newest rows.
 */
package com.ibm.amit.adapter.sample;

import com.ibm.amit.adapter.AbstractProcessingReplyListener;
import com.ibm.amit.adapter.exceptions.AdapterInitializationException;
import com.ibm.amit.adapter.exceptions.WrongPropertiesForAdapterException;
import com.ibm.amit.api.output.IOutputInstance;
import com.ibm.amit.api.output.IOutputSituation;
import com.ibm.amit.api.output.IOutputTimerNotification;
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

public class DisplayProcReplyListener extends AbstractProcessingReplyListener {
    String logoFile;
    /**
     * Taken from the frameTitle property, with a built-in default when the property is missing.
     */
    String frameTitle;
    /**
     * Null until init runs, so init must come before any reply callback and before cleanup.
     */
    SyncReplyGUI gui = null;
    /**
     * Static, so every instance of this listener and its window add to the same count of rows
     * written.
     */
    static int rowCount = 0;

    /**
     * A simple window for displaying the output instances:
     * - logo of AMIT
     * - two panes for output instances
     */
    static class SyncReplyGUI extends JFrame {
            
        JScrollPane textScrollPane;
        JTextArea eventTextArea;
        JTextArea situationTextArea;
        final DisplayProcReplyListener owner;

            
        SyncReplyGUI(DisplayProcReplyListener listener, String logoFile, String frameTitle) {

            super(frameTitle);
            owner = listener;
            
            Container contentPane = getContentPane();
            ImageIcon amitIcon = new ImageIcon(logoFile);
            JLabel amitLabel = new JLabel(amitIcon);
            contentPane.setBackground(Color.white);
            ///////////////////////////////////
            eventTextArea = new JTextArea(30, 33);
            situationTextArea = new JTextArea(30, 43);
            // This frame is used only for its content pane, which holds both text areas inside the
            // scroll pane.
            JFrame textFrame = new JFrame();
            Container textPane = textFrame.getContentPane();
            textPane.add(eventTextArea, BorderLayout.WEST);
            textPane.add(situationTextArea, BorderLayout.CENTER);
            // Wrapping the shared panel makes both areas scroll together, keeping event and
            // situation rows aligned.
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
        void addEvent(IOutputInstance eventInstance, int rowCount) {

            String eventData = getEventInstanceData(eventInstance);
            // The marker appears only for a null name, because a named instance always gets a ": "
            // after the name.
            if (eventData.equals("_NoInstanceName_"))
                return;
                      
            eventTextArea.append(" " + eventData + "\n");
            situationTextArea.append("\n");
            
            // The row number comes from the shared counter after incrementing it, so the first row
            // is 1.
            rowCount = ++DisplayProcReplyListener.rowCount;
            if (rowCount > 30) {            
                
                Point p;
                try {
                    
                    // Past 30 rows, the character offset at the end of line rowCount in the event
                    // area becomes the vertical view position.
                    p = new Point(0, eventTextArea.getLineEndOffset(rowCount));
                }
                catch (BadLocationException e) {
                    // If that line is missing, the row stays written but the view does not move.
                    return;
                }
                textScrollPane.getViewport().setViewPosition(p);
            }
        }
        
        /**
         * Adds a situation to the situation pane (right pane)
         */
        void addSituation(IOutputSituation sitInstance, int rowCount)
        {
            // Situations are not checked for a null name, so such a situation shows the literal
            // "_NoInstanceName_" text.
            String situationData = getSituationData(sitInstance);
            
            eventTextArea.append("\n");
            situationTextArea.append(" " + situationData + "\n");
            
            rowCount = ++DisplayProcReplyListener.rowCount;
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
         * Adds a "no situation" line to the situation pane (right pane)
         */
        void addNoSituation(int rowCount)
        {
            eventTextArea.append("\n");
            // Written by both reply callbacks when their situation list is empty, so each reply
            // adds at least one right-hand row.
            situationTextArea.append(" No Situation Detected\n");
            
            rowCount = ++DisplayProcReplyListener.rowCount;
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
        void addTimerElement(IOutputTimerNotification instance, int rowCount)
        {
            String timerData = getTimerElementData(instance);
            
            eventTextArea.append(" " + timerData + "\n");
            situationTextArea.append("\n");
            
            rowCount = ++DisplayProcReplyListener.rowCount;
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
         * Adds an exception
         */
        void addException(String type, String desc, String trigID)
        {
            // The message goes in the event pane with no leading space, unlike the other rows:
            // e.g. "Timeout during processing of ext event E7 - no reply".
            eventTextArea.append(type + " during processing of ext event " + trigID +
                                        " - " + desc + "\n");
            situationTextArea.append("\n");
            
            // This method has no row parameter, so this increments the shared static counter
            // directly.
            rowCount++;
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
        private String getEventInstanceData(IOutputInstance instance)
        {
            StringBuffer strBuf = new StringBuffer("");
            
            if (instance.getName() == null) {
                strBuf.append("_NoInstanceName_");
                return strBuf.toString();
            }
            
            // The name is followed by ": ", then each non-built-in attribute as "name = value; ".
            strBuf.append(instance.getName() + ": ");
                    
            Iterator itr = instance.getAttributeNamesIterator();
            while (itr.hasNext()) {
                String attrName = (String) itr.next();
                if (!isBuiltInAttr(attrName)) {
                    // Values are looked up by name in the iterator's order; dates use the
                    // day-first format, and null shows as "null".
                    Object attrValue = instance.getAttributeValue(attrName);
                    String attrStringValue;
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
        private String getSituationData(IOutputSituation instance)
        {
           // Situations use the event formatter, so they share its layout, its skipped attributes
           // and its null-name marker.
           return getEventInstanceData(instance);
        }

        /**
         * Returns the string to be presented in the GUI event pane
         * for an output timer element
         */
        private String getTimerElementData(IOutputTimerNotification instance)
        {
            StringBuffer strBuf = new StringBuffer("    Timer Element: ");
            
            // Codes 1 to 3 pick the label; any other code adds no label, and only the situation
            // name follows the prefix.
            switch (instance.getType())
            {                
                case 1: // expiration time            
                    strBuf.append("expiration time - ");
                    break;
                        
                case 2: // expiration interval
                    strBuf.append("expiration interval - ");
                    break;
                    
                case 3: // temporal situation
                    strBuf.append("temporal situation - ");             
                    break;
            }
            
            // For example, type 2 with situation Late gives "    Timer Element: expiration
            // interval - Late".
            strBuf.append(instance.getSituationName());

            return strBuf.toString();
        }

        /**
         * Checks if the provided attribute name is built-in
         */
        boolean isBuiltInAttr(String attrName) {
            
            // Exact, case-sensitive matches; these attributes never appear in either pane.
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
    }               
    
    /**
     * Writes the event row first, then the situation rows, so each reply reads top to bottom in
     * that order.
     */
    public void onEventReply(String triggeringEventID,
			IOutputInstance eventInstance, List outSitInstances) {
    	
        // handle the maybe created output event
    	gui.addEvent(eventInstance, rowCount);

        // handle the maybe created situation
        if (!outSitInstances.isEmpty()) {
        	
        	for (Iterator sitItr=outSitInstances.iterator(); sitItr.hasNext(); ) {
                IOutputSituation inst = (IOutputSituation) sitItr.next();

                gui.addSituation(inst, rowCount);
        	}
        }
        else
            gui.addNoSituation(rowCount);
	}

	/**
	 * Same layout as onEventReply: one timer row, then one row per situation or a single
	 * no-situation row.
	 */
	public void onTimerReply(IOutputTimerNotification timerElement,
			List outSitInstances) {
        // handle the timer element
    	gui.addTimerElement(timerElement, rowCount);

        // handle the maybe created situation
        if (!outSitInstances.isEmpty()) {
            
            for (Iterator sitItr=outSitInstances.iterator(); sitItr.hasNext(); ) {
                IOutputSituation inst = (IOutputSituation) sitItr.next();
                gui.addSituation(inst, rowCount);
            }
        }
        else
        	gui.addNoSituation(rowCount);
	}

    
    /**
     * Initializes the listener - in our case creates the visible gui window
     */
    public void init(Properties prop) throws AdapterInitializationException, WrongPropertiesForAdapterException
    {
        logoFile = prop.getProperty("logoFilePath");

        // Missing titles fall back to the default; an empty string is kept as given.
        frameTitle = prop.getProperty("frameTitle");
        if (frameTitle == null)
            frameTitle = "AMIT - Haifa Research Lab";
        
        gui = new SyncReplyGUI(this, logoFile, frameTitle);
        // The window is shown, then packed to the preferred size of the logo and the two 30-row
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
