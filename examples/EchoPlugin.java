/*
 * Implements the action plug-in contract by writing each call it receives to standard output while
 * keeping no state, so it needs no set-up and has nothing to release.
 */
import com.ibm.amit.actionManager.IActionPlugin;
import com.ibm.amit.actionManager.PlugInMessage;

import java.util.Collections;
import java.util.Iterator;
import java.util.Properties;

/** An action plug-in that prints what it receives (examples/Actions.ini; built as README says). */
public class EchoPlugin implements IActionPlugin {

    public void init(String propertiesFile) {
        System.out.println("EchoPlugin init: propertiesFile=" + propertiesFile);
    }

    public void init(Properties properties) {
        System.out.println("EchoPlugin init: " + properties);
    }

    /**
     * Reads the message only through its getters and prints one line, so a null message fails here
     * with a NullPointerException.
     */
    public void execute(PlugInMessage message) throws Exception {
        System.out.println("EchoPlugin " + message.getActionName() + " for " + message.getName()
                + ": " + message.getInstanceParameters() + " parameters " + message.getActionProperties());
    }

    public void compensate(PlugInMessage message, Exception cause) {
        System.out.println("EchoPlugin compensate " + message.getActionName() + ": " + cause);
    }

    /**
     * Both name iterators come from the shared immutable empty list, so callers see no init or
     * action property names at all.
     */
    public Iterator getInitPropertiesNames() { return Collections.EMPTY_LIST.iterator(); }

    public Iterator getActionPropertiesNames() { return Collections.EMPTY_LIST.iterator(); }

    public String getPluginClassName() { return getClass().getName(); }

    public String getPluginLocation() { return null; }

    public String getPropertiesFilePath() { return null; }

    public void cleanup() {
    }
}
