/*
 * Writes each situation-manager output to a file as serialized SDO after blanking detection times,
 * ids and timer times and removing six built-in attribute names. init opens the stream named by
 * the "outputFileName" property, and onSituationManagerOutput strips that data throughout the
 * output tree, then saves it followed by CRLF; cleanup closes the stream. The stripping changes
 * the caller's output object in place. init must run before any output arrives, since the stream
 * starts out null.
 */
package com.ibm.amit.adapter.sample;

import com.ibm.amit.adapter.AbstractOutputListener;
import com.ibm.amit.adapter.exceptions.AdapterInitializationException;
import com.ibm.amit.api.output.sdo.DocumentRoot;
import com.ibm.amit.api.output.sdo.EventInstanceType;
import com.ibm.amit.api.output.sdo.InstanceType;
import com.ibm.amit.api.output.sdo.LifespanIdentifier;
import com.ibm.amit.api.output.sdo.LifespanType;
import com.ibm.amit.api.output.sdo.OutputType;
import com.ibm.amit.api.output.sdo.PropertyType;
import com.ibm.amit.api.output.sdo.SdoFactory;
import com.ibm.amit.api.output.sdo.SituationType;
import com.ibm.amit.api.output.sdo.TimerElementType;
import com.ibm.amit.api.output.sdo.util.SdoResourceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class TestingOutputSDOListener 
extends AbstractOutputListener
{
	private String outFileName ; 
	/**
	 * Shared by every write: null until init succeeds, then closed by cleanup.
	 */
	private FileOutputStream outFileStream  = null;
	
	public void onSituationManagerOutput(OutputType output) {
		
		// Mutates the passed-in tree, so the serialized document and anyone still holding the
		// output see the stripped version.
		removeBuiltInAttributes(output);
		
		// Wrapping the output in a document root lets the resource utility save it as one complete
		// document.
		DocumentRoot dr = SdoFactory.eINSTANCE.createDocumentRoot();
		dr.setOutput(output);
		try {
			SdoResourceUtil.getInstance().save(dr, outFileStream);
			// CRLF after each document separates successive outputs written to the same open
			// stream.
			String newLine = "\r\n";
			outFileStream.write(newLine.getBytes());
		}
		catch (IOException e) {
			// Save or write failures are printed and swallowed, so later outputs are still
			// attempted.
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles three top-level lists in turn, skipping any that is null; events and situations get
	 * detection time and id blanked and attributes filtered, then their nested identifiers,
	 * instances or lifespan are cleaned the same way.
	 */
	private void removeBuiltInAttributes(OutputType output){
		
		if(output.getEventInstance() != null){
			Iterator eventsIter = output.getEventInstance().iterator();
			while (eventsIter.hasNext()) {
				EventInstanceType event = (EventInstanceType) eventsIter.next();
				event.setDetectionTime("");
				event.setId("");
				removeBuiltInAttributesFromList(event.getAttribute());
				removeBuiltInFromLifespanIdentifiers(event.getInInitiator());
				removeBuiltInFromLifespanIdentifiers(event.getInTerminator());
				removeBuiltInFromLifespanIdentifiers(event.getAsCandidate());
			}
		}
		if(output.getSituation() != null){
			Iterator sitIter = output.getSituation().iterator();
			while (sitIter.hasNext()) {
				SituationType sit = (SituationType) sitIter.next();
				sit.setDetectionTime("");
				sit.setId("");
				removeBuiltInAttributesFromList(sit.getAttribute());
				removeBuiltInFromInstancesList(sit.getInstance());
				removeBuiltInFromLifespan(sit.getLifespan());
			}

		}
		// Timers are the last section, so this return only skips timer handling.
		if(output.getTimerElement() == null){
			return;
			}
		Iterator timerIter = output.getTimerElement().iterator();
		while(timerIter.hasNext()){
			TimerElementType timer = (TimerElementType)timerIter.next();
			timer.setTime("");
			// Each of the three identifiers may be null; the callee returns early in that case.
			removeBuiltInFromLifespanIdentifier(timer.getIsExpirationInterval());
			removeBuiltInFromLifespanIdentifier(timer.getIsExpirationTime());
			removeBuiltInFromLifespanIdentifier(timer.getTemporalSituation());

		}
	}
	
	private void removeBuiltInFromLifespanIdentifier(LifespanIdentifier identifier){
		if(identifier == null){
			return;
		}
		
		// An identifier without an instance is left unchanged.
		if(identifier.getInstance() != null){
			identifier.getInstance().setDetectionTime("");
			identifier.getInstance().setId("");
			removeBuiltInAttributesFromList(identifier.getInstance().getAttribute());
		}
	}
	private void removeBuiltInFromLifespan(LifespanType lifespan){
		
		if(lifespan == null){
			return;
		}
		
		// Initiator and terminator are cleaned independently; each needs both itself and its
		// instance to be non-null.
		if(lifespan.getInitiator() != null && lifespan.getInitiator().getInstance() != null){
			lifespan.getInitiator().getInstance().setDetectionTime("");
			lifespan.getInitiator().getInstance().setId("");
			removeBuiltInAttributesFromList(lifespan.getInitiator().getInstance().getAttribute());
		}
		if(lifespan.getTerminator() != null && lifespan.getTerminator().getInstance() != null){
			lifespan.getTerminator().getInstance().setDetectionTime("");
			lifespan.getTerminator().getInstance().setId("");
			removeBuiltInAttributesFromList(lifespan.getTerminator().getInstance().getAttribute());
		}
	}
	
	private void removeBuiltInFromInstancesList(List instances){
		if(instances == null){
			return;
		}
		
		Iterator instIter = instances.iterator();
		while (instIter.hasNext()) {
			InstanceType inst = (InstanceType) instIter.next();
			inst.setDetectionTime("");
			inst.setId("");
			removeBuiltInAttributesFromList(inst.getAttribute());
		}
	}
	
	private void removeBuiltInFromLifespanIdentifiers(List identifiers){
		if(identifiers == null){
			return;
		}
		
		Iterator iter = identifiers.iterator();
		while (iter.hasNext()) {
			LifespanIdentifier identifier = (LifespanIdentifier) iter.next();
			removeBuiltInFromLifespanIdentifier(identifier);
		}
	}
	
	/**
	 * Removing through the iterator shrinks the live attribute list in place without a
	 * ConcurrentModificationException; for example names [certainty, price, expires] leave just
	 * [price].
	 */
	private void removeBuiltInAttributesFromList(List attributes){
		
		if(attributes == null){
			return;
		}
		
		Iterator attrIter = attributes.iterator();
		while (attrIter.hasNext()) {
			PropertyType attr = (PropertyType) attrIter.next();
			if (isBuiltIn(attr.getName())) {
				attrIter.remove();
			}
		}

	}
	
	/**
	 * Exact, case-sensitive match on six names, so the spelling "occurenceTime" must match the
	 * attribute name as produced; the name must be non-null because equals is called on it.
	 */
	private boolean isBuiltIn(String attrName){
		if(attrName.equals("certainty")){
			return true;
		}
		if(attrName.equals("creationType")){
			return true;
		}
		if(attrName.equals("detectionTime")){
			return true;
		}
		if(attrName.equals("occurenceTime")){
			return true;
		}
		if(attrName.equals("expires")){
			return true;
		}
		if(attrName.equals("externalId")){
			return true;
		}
		return false;
	}

	public void init(Properties prop) throws AdapterInitializationException {
		// The property must be present, since a null name reaches new File.
		outFileName = prop.getProperty("outputFileName");
		try{
			File file = new  File(outFileName);
			if(!file.exists())
			{
				file.createNewFile();
			}
			// FileOutputStream without append truncates an existing file, so each init starts from
			// an empty file.
			outFileStream = new FileOutputStream(  outFileName);
			
		}
		catch(FileNotFoundException e){
			// Both failure kinds become AdapterInitializationException carrying only the original
			// message.
			throw new AdapterInitializationException(e.getMessage());
		}
		catch(IOException e){
			throw new AdapterInitializationException(e.getMessage());
		}
		
	}

	public void cleanup() {
		
		try{
			
			// The null check lets cleanup run even if init never opened the stream; close failures
			// are ignored.
			if(outFileStream != null){
				outFileStream.close();
			}
			
		}catch(IOException e){
			
		}
	}

}
