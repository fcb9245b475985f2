package com.ibm.amit.situationManager.monitoring;

import com.ibm.amit.exceptions.ProcessingException;
import com.ibm.amit.situationManager.ICommonSituationManager;
import com.ibm.amit.situationManager.ICommonUtils;
import com.ibm.amit.situationManager.detector.Detector;
import com.ibm.amit.situationManager.detector.IDetector;
import com.ibm.amit.situationManager.detector.IEventProcessingHandle;

/**
 * <code>DetectorMonitor</code>
 */
public class DetectorMonitor extends Detector implements IDetector {

	public DetectorMonitor(
		ICommonSituationManager sitManager,
		ICommonUtils sitUtils) {
		super(sitManager, sitUtils);
	}

	/* (non-Javadoc)
	 * @see com.ibm.amit.situationManager.detector.IDetector#processEvent(com.ibm.amit.situationManager.detector.IEventProcessingHandle)
	 */
	public IEventProcessingHandle processEvent(IEventProcessingHandle handle) throws ProcessingException {
		// Detection runs unchanged in Detector; monitoring acts only on its result.
		IEventProcessingHandle retHandle = super.processEvent(handle);
		
		// The flush waits until the handle reports processing done, so intermediate steps of one
		// event do not flush partial data.
		if (retHandle.eventProcessingDone()) {
			IMonitor monitor = sitUtils.getMonitor();		
			if (monitor != null) {
				// Passes the processed instance and the situations detected from it, as held by
				// the returned handle.
				monitor.flushEventProcessingData(retHandle.getInstance(), retHandle.getDetectedSituations());
			}
		}
		
		return handle;
	}

}
