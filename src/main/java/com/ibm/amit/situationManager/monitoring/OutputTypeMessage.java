/*
 * Holds an OutputType as serialized bytes so the message can be passed around as Serializable. The
 * constructor wraps the output in a DocumentRoot and saves it through SdoResourceUtil.
 * getOutputType loads those bytes again on every call.
 */
package com.ibm.amit.situationManager.monitoring;

import com.ibm.amit.api.output.sdo.DocumentRoot;
import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.api.output.sdo.SdoFactory;
import com.ibm.amit.api.output.sdo.util.SdoResourceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * <code>OutputTypeMessage</code>
 */
public class OutputTypeMessage implements Serializable {
	public static final long serialVersionUID = 0;
	/**
	 * Set once in the constructor; it is the only state carried when the object is serialized.
	 */
	private byte[] outAsByteArray = null;
	
	public OutputTypeMessage(OutputType out) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DocumentRoot dr = SdoFactory.eINSTANCE.createDocumentRoot();
        // The output is saved inside a document root, and getOutputType reads it back from the
        // root the same way.
        dr.setOutput(out);
        SdoResourceUtil.getInstance().save(dr, baos);
		outAsByteArray = baos.toByteArray();
	}
	
	public OutputType getOutputType() throws IOException{
    	// Loading the document root:
		ByteArrayInputStream bais = new ByteArrayInputStream(outAsByteArray);
		
		// Each call parses the bytes again, so callers get a newly loaded object rather than a
		// shared one.
		DocumentRoot dr = SdoResourceUtil.getInstance().load(bais);		
		return dr.getOutput();
	}

}
