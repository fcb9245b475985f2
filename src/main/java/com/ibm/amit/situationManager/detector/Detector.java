package com.ibm.amit.situationManager.detector;

import com.ibm.amit.errorHandler.IAmitLogger;
import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.metadata.situationManager.IAmitTerminator;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.IInitiator;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.ICommonSituationManager;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.ITimerNotification;
import com.ibm.amit.situationManager.runtimeData.Instance;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class performs all internal actions triggered by the arrival of a single event.
 * <p> The sequence of the event processing by the Detector is as follows:</p>
 * <ul>
 * <li> run through the event terminators, according to their priorities
 * <li> add instance to siblings list
 * <li> initiate situations according to their priorities
 * </ul>
 * @see com.ibm.amit.situationManager.ICommonSituationManager
 */
public class Detector implements IDetector {

	private ICommonSituationManager sitManager;
	protected ICommonUtils sitUtils;
	protected IAmitLogger programLogger;

	public Detector(ICommonSituationManager sitManager, ICommonUtils sitUtils) {
		this.sitManager = sitManager;
		this.sitUtils = sitUtils;
		this.programLogger = sitUtils.getProgramLogger();
	}


	public List processTimerNotification(ITimerNotification notification) throws ProcessingException {
		List ret = sitManager.handleTimerNotifcation(notification);
		return ret;
	}


	/**
	 * This method performs all internal actions triggered by the arrival of a single event.
	 * <p> The sequence of the event processing by the Detector is as follows:</p>
	 * <ul>
	 * <li> run through the event terminators, according to their priorities, starting at the handle's position;
	 * 	as soon as a terminator yields detected situations, they are stored in the handle and it is returned
	 * <li> add instance to siblings list
	 * <li> initiate situations according to their priorities
	 * </ul>
	 * @param handle the processing handle holding the instance and the progress so far
	 * @return the same handle, updated with the detected situations and progress
	 */
	public IEventProcessingHandle processEvent(IEventProcessingHandle handle) throws ProcessingException {
		Instance instance = handle.getInstance();
		IEvent event = sitUtils.getMetaData().getEvent(instance.getEventDesc());
		List detectedSituations = new LinkedList();		
		if (!handle.isTerminationProcessDone()) {
			Iterator itr = event.getSortedTerminatorsIterator();
			// count is the terminator's index in sorted order. Indexes below handle.getPosition()
			// already ran in an earlier call and are skipped, so each terminator runs at most once
			// per handle.
			int count = 0;
			while (itr.hasNext()) {
				IAmitTerminator terminator = (IAmitTerminator) itr.next();
				if (count >= handle.getPosition()) {
					detectedSituations.addAll(sitManager.terminate(terminator, instance));
					if (!detectedSituations.isEmpty()) {
						handle.addDetectedSituations(detectedSituations);
						// The next call resumes at the following terminator. With position 0 and a
						// detection at index 1, position becomes 2 and the next call starts at
						// index 2.
						handle.setPosition(count + 1);
						// If the detecting terminator was the last one, the next call goes
						// straight to siblings and initiators.
						if (!itr.hasNext()) {
							handle.setTerminationProcessDone(true);
						}
						return handle;
					}
				}
				count++;
			}
			// Reached only when no remaining terminator detected anything in this call.
			handle.setTerminationProcessDone(true);
		}

		// no situation was detected by the terminators; add instance to siblings list
		Iterator itr = event.getSiblingIterator();
		while (itr.hasNext()) {
			ISituation ev = (ISituation) itr.next();
			detectedSituations.addAll(sitManager.addInstance(ev, instance));
		}
		
		itr = event.getSortedInitiatorsIterator();
		while (itr.hasNext()) {
			IInitiator initiator = (IInitiator) itr.next();
			// Initiators run last, after the siblings. Their results are not added to the detected
			// situations.
			sitManager.initiate(initiator, instance);
		}
		// Sibling results are stored even when empty, which replaces the handle's last detected
		// list.
		handle.addDetectedSituations(detectedSituations);
		handle.markEventProcessingDone();
		return handle;
	}
}
