/*
 * Temporal lifespan that keeps at most one scheduler task handle, stored through setTaskHandle and
 * cancelled together with any inherited timer tasks.
 */
package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;
import com.ibm.amit.situationManager.runtimeData.scheduler.TaskOperationException;

public abstract class SingleTimerTaskLifespan extends TemporalLifespan {
	public static final long serialVersionUID = 0L;

	public SingleTimerTaskLifespan() {
		super();
	}

	public SingleTimerTaskLifespan(ISituation situation, IEvent event) {
		super(situation, event);
	}
	
    protected ITaskHandle taskHandle;

    /**
     * cancels relevant timer task associated with the lifespan
     */
    public void cancelAllTimerTasks() throws RecoverableProcessingException {
    	super.cancelAllTimerTasks();

        // The handle is cleared only after the scheduler cancels it. If cancelling fails, the
        // exception is wrapped as recoverable and the handle stays set, so a later call tries
        // again.
        if (taskHandle != null) {
            try {
            	situationManager.getSchedulerFactory().cancelTask(taskHandle);
            } catch (TaskOperationException e) {
                throw new RecoverableProcessingException(e);
            }
            taskHandle = null;
        }
    }

	/**
	 * return handle of single timer task for this lifespan
	 */
	public ITaskHandle getTaskHandle() {
		return taskHandle;
	}
	
	/**
	 * sets handle of single timer task for this lifespan
	 */
	public void setTaskHandle(ITaskHandle handle) {
		// Replaces the stored handle without cancelling a previous one.
		taskHandle = handle;
	}
}
