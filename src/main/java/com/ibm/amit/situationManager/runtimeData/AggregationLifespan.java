package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.exceptions.IrrecoverableProcessingException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.exceptions.RecoverableProcessingException;
import com.ibm.amit.metadata.situationManager.IEvent;
import com.ibm.amit.metadata.situationManager.IOperand;
import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskInfo;
import com.ibm.amit.situationManager.runtimeData.scheduler.TaskCreationException;
import com.ibm.amit.situationManager.runtimeData.scheduler.TaskOperationException;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * represents the lifespan of an aggregation situation
 */
public abstract class AggregationLifespan extends Lifespan{
	public static final long serialVersionUID = 0l;
	
	
	/**
	 * the data associated with this lifespan that needs to be saved persistently
	 */
	protected AggregationLifespanData data;
	
	/**
	 * default constructor
	 */
	public AggregationLifespan() {}
	
	
	/**
	 * constructs an instance of this class
	 * @param situation the situation that this lifespan evaluates instance against
	 * @param event the event for which this lifespan is created
	 */
	public AggregationLifespan(ISituation situation, IEvent event) {
		super(event, situation);
		
		if (situation.hasLocalKey()) {
			keyMap = new HashMap();
		}
		
		// createData runs during construction and can be overridden, so an override must not rely
		// on subclass fields set after this constructor.
		this.data = (AggregationLifespanData) createData();
		
		// Sized one slot beyond the element count; addInstance fills slots by operand number and
		// process fills one slot per aggregation operand.
		instances = new Instance[situation.getElementsNum()+1];
		this.initiator = null;
		this.terminator = null;
		this.situationData = new SituationData(situation, event);
		this.readySituations = new LinkedList();
	}
	
	
	/**
	 * Adds an instance to this lifespan.
	 * 
	 * @see com.ibm.amit.situationManager.runtimeData#addInstance
	 */
	public final boolean addInstance(Instance instance) 
			throws IrrecoverableProcessingException, RecoverableProcessingException {
		
		boolean thresholdSatisfied = false;
		boolean instanceAdded = false;
		int operandNum;
		AggregationLifespanData.AggregationOperand currOperand;
	    IOperand op;
		
		/*
		 * figure out to which operands this instance belongs
		 */
		List opNumbers = situation.getOperandNumbers(instance.getEventDesc());
		// An instance can match several operands. Each is handled in turn, and an exception stops
		// the loop with the earlier operands already updated.
		for (Iterator opsIter = opNumbers.iterator(); opsIter.hasNext();) {
			operandNum = ((Integer) opsIter.next()).intValue();
			// The instance goes into its operand slot before any condition is evaluated, because
			// the expressions read their values from this array.
			this.instances[operandNum] = instance;
			
			try {
				this.retrieveData(instance);
			} catch (EepEvaluationException evalExp) {
				throw new IrrecoverableProcessingException (evalExp);
			} catch (EepRetriableException retExp) {
				throw new RecoverableProcessingException(retExp);
			}
			
			try {
				if (this.checkThreshold(instance,operandNum)) {
					thresholdSatisfied = true;
					
					// An override condition clears the accumulated values before this instance is
					// counted, so the aggregate restarts from it.
					if (this.checkOverride(instance, operandNum)) 
						this.override(operandNum);
					
					currOperand = data.aggregationOperands[operandNum];
					data.aggregationOperands[operandNum].instance = instance;
					
					// save the measurement unit and rate on the first visit in each window
					if (!data.aggregationOperands[operandNum].visited) {
					    // visited is false only on a fresh operand or after consume reset it.
					    // Sampling settings are therefore reread once per window.
					    op = situation.getOperand(operandNum);
						currOperand.sampleMeasurementUnit = op.getSampleMeasurementUnit();
						currOperand.sampleRate = op.getSampleRate();
						// With unit 2 the countdown starts at the rate, so with rate 3 one of
						// every three threshold-passing instances is aggregated: the 1st, 4th, 7th
						// and so on.
						if (currOperand.sampleMeasurementUnit == 2) {
							currOperand.sampleCount = currOperand.sampleRate;
						}
					}
					
					// sampleFlag stays true while the current sample is open, and instances
					// arriving then are not aggregated.
					if (!currOperand.sampleFlag) {
						this.addInstance(instance,operandNum);
						instanceAdded = true;
						
						// start a time based measurement period
						if (currOperand.sampleMeasurementUnit == 1) {
							// A time-based sample is started only when an instance was taken. The
							// task's end is what reopens the sample.
							ITaskInfo info = 
								(situationManager.getSchedulerFactory().createSampleMeasurementTask(this, operandNum));
							currOperand.measurementTaskHandle = situationManager.getSchedulerFactory().startTask(info);
						}
					}
					
					if (currOperand.sampleMeasurementUnit == 2) {
						// The countdown runs for every threshold-passing instance, aggregated or
						// not. With rate 1 it reaches zero at once, so every instance is
						// aggregated.
						if (--currOperand.sampleCount == 0) {
							currOperand.sampleCount = currOperand.sampleRate; //Reset
							currOperand.sampleFlag = false; //sample time ended
				
					} }
				}
			} catch (EepEvaluationException evalExp) {
				throw new IrrecoverableProcessingException (evalExp);
			} catch (EepRetriableException retExp) {
				throw new RecoverableProcessingException(retExp);
			} catch (TaskCreationException taskExp) {
				throw new RecoverableProcessingException(taskExp);
			} catch (TaskOperationException taskOpExp) {
				throw new RecoverableProcessingException(taskOpExp);
			}
		}
		
		/*
		 * figure out if the lifespan is in a ready state
		 */
		if (instanceAdded) {
			switch (situation.getDetectionMode()) {
				case 1:
					try {
						this.compose();
					} catch (EepEvaluationException evalExp) {
						throw new IrrecoverableProcessingException (evalExp);					
					} catch (EepRetriableException retExp) {
						throw new RecoverableProcessingException (retExp);
					}
					this.sendNotification();
					break;
				case 3: 
					try {
						this.compose();
					} catch (EepEvaluationException evalExp) {
						throw new IrrecoverableProcessingException (evalExp);					
					} catch (EepRetriableException retExp) {
						throw new RecoverableProcessingException (retExp);
					}
					break;
				default:  break;
			}
		}
		
		// This reports whether some operand's threshold passed, not whether anything was
		// aggregated.
		return thresholdSatisfied;
	}
	
	
	/**
	 * Adds an instance to this lifespan
	 * @param instance the instance to be added
	 * @param operandNum the operand's number
	 */
	private void addInstance (Instance instance, int operandNum) 
			throws EepEvaluationException, EepRetriableException, IrrecoverableProcessingException, RecoverableProcessingException{
		
		// Quantifier 2 clears the aggregates on every instance, so only the latest instance is
		// reflected.
		if (situation.getOperand(operandNum).getQuantifier() == 2)
			this.override(operandNum);
		
		// Quantifier 1 keeps only the first instance of the window unless the override condition
		// holds.
		if ( (situation.getOperand(operandNum).getQuantifier() == 1) &&
		   	!this.checkOverride(instance, operandNum) && (data.aggregationOperands[operandNum].visited) )
			return;
			
		data.aggregationOperands[operandNum].visited = true;	
		// The sample is closed here. It reopens when the instance countdown reaches zero or the
		// time task ends.
		data.aggregationOperands[operandNum].sampleFlag = true; //Start a sample time
		
		data.aggregationOperands[operandNum].count++;
			
		if (this.checkSatisfy(instance,operandNum)) 
			data.aggregationOperands[operandNum].percentageSum++;
		
		if (this.checkPartMax(instance, operandNum)) {
			Number currMax = (Number) situation.getOperand(operandNum).getMax().getValue(instances);
				
			double oldMax = data.aggregationOperands[operandNum].max;
			// NaN means no maximum yet, so the first contributing value is always taken.
			if ( (Double.isNaN(oldMax)) || (currMax.doubleValue() > oldMax) ) 
				data.aggregationOperands[operandNum].max = currMax.doubleValue();
		}
			
		if (this.checkPartMin(instance, operandNum)) {
			Number currMin= (Number) situation.getOperand(operandNum).getMin().getValue(instances);
		
			double oldMin = data.aggregationOperands[operandNum].min;
			if ( (Double.isNaN(oldMin)) || (currMin.doubleValue() < oldMin) ) 
				data.aggregationOperands[operandNum].min = currMin.doubleValue();
		}
			
		if (this.checkPartAvg(instance, operandNum)) {
			Number currVal = (Number) situation.getOperand(operandNum).getAverage().getValue(instances);
			data.aggregationOperands[operandNum].averageCount++;
			data.aggregationOperands[operandNum].averageSum += currVal.doubleValue();
		}
			
		if (this.checkAddToSum(instance,operandNum)) {
			Number currVal = (Number) situation.getOperand(operandNum).getSum().getValue(instances);
			// sum stays NaN until something is added, which keeps "nothing summed" apart from a
			// real total of 0.
			if (Double.isNaN(data.aggregationOperands[operandNum].sum)) 
				data.aggregationOperands[operandNum].sum = 0;	
			data.aggregationOperands[operandNum].sum += currVal.doubleValue();
		} 
	}
	
		
	/**
	 * checks if this lifespan can take any instance at the specified operand no.
	 * @param instance the instance to check
	 * @param operandNum the operand's number
	 */
	protected boolean checkThreshold(Instance instance, int operandNum) 
			throws IrrecoverableProcessingException, RecoverableProcessingException{
		
		// An instance is refused after rejection, on a quantifier 1 operand already visited, or on
		// an operand numbered below the instance's first passing threshold operand.
		if ( (data.reject) ||
		   ( (situation.getOperand(operandNum).getQuantifier() == 1) 
		  	&& (data.aggregationOperands[operandNum].visited) ) ||
		   (operandNum < instance.getFirstPassingThresholdOpNum()) ) {
			
		   	return false;
		}
		else if (operandNum == instance.getFirstPassingThresholdOpNum())
			return true;
		else if ( (situation.getOperand(operandNum).hasThreshold()) &&
			      (!checkCondition(situation.getOperand(operandNum).getThreshold(), instance)) ) {
			return false;
		}
		else
			return true;
    }
	
	
	/**
	 * checks if the instance meets the satisfy condition of the specified operand
	 * @param instance the instance to check
	 * @param operandNum the operand's number
	 */
	protected boolean checkSatisfy(Instance instance, int operandNum) 
			throws IrrecoverableProcessingException, RecoverableProcessingException{
		// The part checks below treat a missing condition as "takes part". Only checkOverride
		// treats it as false.
		if ( (situation.getOperand(operandNum).hasSatisfy()) &&
		     (!checkCondition(situation.getOperand(operandNum).getSatisfy(), instance)) )
			return false;
		return true;
	}
	
	
	/**
	 * checks if the instance takes part in the minimum of the specified operand
	 * @param instance the instance to check
	 * @param operandNum the operand's number
	 */
	protected boolean checkPartMin (Instance instance,  int operandNum) 
			throws IrrecoverableProcessingException, RecoverableProcessingException{
		if ( (situation.getOperand(operandNum).hasPartMin()) &&
		     (!checkCondition(situation.getOperand(operandNum).getPartMin(), instance)) )
			return false;
		return true;
	}
	
	
	/**
	 * checks if the instance takes part in the maximum of the specified operand
	 * @param instance the instance to check
	 * @param operandNum the operand's number
	 */
	protected boolean checkPartMax(Instance instance, int operandNum) 
			throws IrrecoverableProcessingException, RecoverableProcessingException{
		if ( (situation.getOperand(operandNum).hasPartMax()) &&
		     (!checkCondition(situation.getOperand(operandNum).getPartMax(), instance)) )
			return false;
		return true;
	}
	
	
	/**
	 * checks if the instance takes part in the average of the specified operand
	 * @param instance the instance to check
	 * @param operandNum the operand's number
	 */
	protected boolean checkPartAvg(Instance instance, int operandNum) 
			throws IrrecoverableProcessingException, RecoverableProcessingException{
		if ( (situation.getOperand(operandNum).hasPartAvg()) &&
		     (!checkCondition(situation.getOperand(operandNum).getPartAvg(), instance)) )
			return false;
		return true;
	}
	
	
	/**
	 * checks if the instance is added to the sum of the specified operand
	 * @param instance the instance to check
	 * @param operandNum the operand's number
	 */
	protected boolean checkAddToSum(Instance instance, int operandNum) 
			throws IrrecoverableProcessingException, RecoverableProcessingException{
		if ( (situation.getOperand(operandNum).hasAddToSum()) &&
		     (!checkCondition(situation.getOperand(operandNum).getAddToSum(), instance)) ) 
			return false;
		return true;
	}
	
	
	/**
	 * checks if the instance meets the override condition of the specified operand
	 * @param instance the instance to check
	 * @param operandNum the operand's number
	 */
	protected boolean checkOverride(Instance instance, int operandNum) 
			throws IrrecoverableProcessingException, RecoverableProcessingException{
		if ( (situation.getOperand(operandNum).hasOverride()) &&
		     (checkCondition(situation.getOperand(operandNum).getOverride(), instance)) )
			return true;
		return false;
	}
	
	
	/**
	 * override data associated with the specified operand
	 * @param operandNum the operand's number
	 */
	protected void override(int operandNum) {
		// Only the aggregates are cleared. visited, the sampling state and the stored instance are
		// kept, unlike in consume.
		data.aggregationOperands[operandNum].min = Double.NaN;
		data.aggregationOperands[operandNum].max = Double.NaN;
		data.aggregationOperands[operandNum].sum = Double.NaN;
		data.aggregationOperands[operandNum].averageSum = 0;
		data.aggregationOperands[operandNum].averageCount = 0;
		data.aggregationOperands[operandNum].percentageSum = 0;
		data.aggregationOperands[operandNum].count = 0; 
	}
	
	
	
	
	/**
	 * consumes the instances allocated to this lifespan.
	 */
	protected void consume() 
			throws EepEvaluationException, EepRetriableException, RecoverableProcessingException{

		IOperand op;
		// Operands whose retain expression is true keep all their data. The expression is
		// evaluated against the current instances array.
		for (int operandNum = operandsNum-1; operandNum >= 0; operandNum--) {
			op = situation.getOperand(operandNum);
			
			if ( (!op.hasRetain()) ||
			 	!((Boolean) op.getRetain().getValue(this.instances)).booleanValue() 
			){
				// reset all data
				if (data.aggregationOperands[operandNum] == null)
					continue;
				data.aggregationOperands[operandNum].min = Double.NaN;
				data.aggregationOperands[operandNum].max = Double.NaN;
				data.aggregationOperands[operandNum].sum = Double.NaN;
				data.aggregationOperands[operandNum].averageSum = 0;
				data.aggregationOperands[operandNum].averageCount = 0;
				data.aggregationOperands[operandNum].percentageSum = 0;
				data.aggregationOperands[operandNum].visited = false;
				data.aggregationOperands[operandNum].sampleFlag = false;
				if (data.aggregationOperands[operandNum].sampleMeasurementUnit == 1) {
					try {
						// If cancelling throws, this operand's sampling fields and count, and all
						// lower-numbered operands, stay as they were.
						situationManager.getSchedulerFactory().cancelTask(data.aggregationOperands[operandNum].measurementTaskHandle);
					} catch (Exception exp) {
						throw new RecoverableProcessingException(exp);
					}
				}
				data.aggregationOperands[operandNum].measurementTaskHandle = null;
				data.aggregationOperands[operandNum].sampleCount = 1;
				data.aggregationOperands[operandNum].sampleRate = 1;
				// These values restore the AggregationOperand constructor defaults.
				data.aggregationOperands[operandNum].sampleMeasurementUnit = 2;
				
				data.aggregationOperands[operandNum].count = 0;
			}
		}
	} 

	
	/**
	 * evaluates this lifespan's condition against the instance.
	 */
	protected final boolean process() 
			throws IrrecoverableProcessingException, RecoverableProcessingException{
		AggregationLifespanData.AggregationOperand currOperand = null;
		
		for (int i=0; i<data.aggregationOperands.length; i++) {
			currOperand = data.aggregationOperands[i];
			// Each slot is replaced by a summary of its operand's aggregates. The event data is
			// copied from the last instance the operand took.
			instances[i] = new Instance (currOperand.getCount(), currOperand.getSum(), currOperand.getMin(),
						 			     currOperand.getMax(), currOperand.getAvg(), currOperand.getPercentage());
			if (currOperand.instance != null) {
				instances[i].setData(currOperand.instance.getData());
				try {
				    instances[i].setEvent(situationManager.getMetaData().getEvent(currOperand.instance.getEventDesc()));
				}
				catch(NoSuchElementException ex)
				{
					ex.printStackTrace();
					situationManager.getErrorHandler().handleException(ex, 4, 
							                    this, "process", "", "RuntimeException");
					// An unknown event descriptor is reported and the situation condition is
					// treated as unmet.
					return false;
				}
			}
		}
		
		// init situation data
		long currentTime = System.currentTimeMillis();
		// The built-in attributes pool all operands and are set before the condition reads them.
		situationData.setBltInAttrValue("count", new Integer(getOperandsCount()));
		situationData.setBltInAttrValue("detectionTime", new Date(currentTime));
		situationData.setBltInAttrValue("sum", new Double(getOperandsSum()));
		situationData.setBltInAttrValue("min", new Double(getOperandsMin()));
		situationData.setBltInAttrValue("max", new Double(getOperandsMax()));
		situationData.setBltInAttrValue("average", new Double(getOperandsAvg()));
		situationData.setBltInAttrValue("percentage", new Double(getOperandsPercentage()));
		
		return checkCondition(this.cond,new Instance(situationData,situationManager));	
	}
	
	
	/**
	 * returns the total count of all operands included in this lifespan
	 */
	protected int getOperandsCount() {
		int count = 0;
		for (int i=0; i<data.aggregationOperands.length; i++) {
			if (data.aggregationOperands[i] != null)
				count += data.aggregationOperands[i].count;
		}
		return count;
	}
	
	
	/**
	 * returns the minimum of all operands included in this lifespan
	 */
	protected double getOperandsMin() {
		double operandMin;
		double min = Double.NaN;
		
		for (int i=0; i<data.aggregationOperands.length; i++) {
			operandMin = data.aggregationOperands[i].min;
			// Operands with no minimum (NaN) are skipped. Example: NaN, 4, 2 gives 2. If all are
			// NaN, the result is NaN.
			if ( (!Double.isNaN(operandMin)) && ( (Double.isNaN (min)) || (operandMin < min) ) )
				min = operandMin;
		}
		
		return min;
	}
	
	
	/**
	 * returns the maximum of all operands included in this lifespan
	 */
	protected double getOperandsMax() {
		double operandMax;
		double max = Double.NaN;
		
		for (int i=0; i<data.aggregationOperands.length; i++) {
			operandMax = data.aggregationOperands[i].max;
			if ( (!Double.isNaN(operandMax)) && ( (Double.isNaN(max)) || (operandMax > max) ) )
				max = operandMax;
		}
		
		return max;
	}
	
	
	/**
	 * returns the average over the averaged values of all operands included in this lifespan
	 */
	protected double getOperandsAvg() {
		double totalSum = 0;
		int avgCount = 0;
		
		AggregationLifespanData.AggregationOperand currOperand;
		for (int i=0; i<data.aggregationOperands.length; i++) {
			currOperand = data.aggregationOperands[i];
			// This is a pooled average. Example: 10 over 2 values plus 30 over 1 value gives 40/3
			// ≈ 13.33, not (5+30)/2 = 17.5.
			totalSum += currOperand.averageSum;
			avgCount += currOperand.averageCount;
		}
		
		if (avgCount != 0)
			return (totalSum/avgCount);
		else
			return Double.NaN;
			
	}
	
	
	/**
	 * returns the sum of all sums of operands included in this lifespan
	 */
	protected double getOperandsSum() {
		double totalSum = 0;
		boolean isValid = false;
		
		for (int i=0; i<data.aggregationOperands.length; i++) {
			// The result is NaN only if no operand has a sum. Example: NaN and 5 gives 5.
			if (!Double.isNaN(data.aggregationOperands[i].sum)) {
				isValid = true;
				totalSum += data.aggregationOperands[i].sum;
			}
		}
		
		if (!isValid)
			totalSum = Double.NaN;
		return totalSum;
	}
	
	
	/**
	 * returns the percentage of satisfying instances over all operands
	 */
	protected double getOperandsPercentage() {
		int count = getOperandsCount();
		double sum = 0;
		
		for (int i=0; i<data.aggregationOperands.length; i++)
			sum += data.aggregationOperands[i].percentageSum;
		
		if (count == 0)
			return Double.NaN;
		// Pooled over all operands. Example: 3 satisfying out of 4 counted gives 75.
		return (sum/count)*100;
	}
	
	
	/**
	 * creates a situation based on this lifespan's hosted instances
	 */
	protected void createNotification() throws EepEvaluationException, EepRetriableException {
		
		SituationData newSituation = null;
		// Each notification gets its own SituationData and is queued in readySituations. Only
		// count and detectionTime are set as built-ins here.
		newSituation = new SituationData(situation, event);
		
		// init situation data
		long currentTime = System.currentTimeMillis();
		newSituation.setBltInAttrValue("count", new Integer(getOperandsCount()));
		newSituation.setBltInAttrValue("detectionTime", new Date(currentTime));
		
		newSituation.setGlobalKeyValue(globalKeyValue);
		newSituation.setLocalKeyValue(data.localKeyValue);
		newSituation.setLifespan(this);
		HashMap notificationData = createNotificationData(situation, instances);
		newSituation.setExterAttrValues(notificationData);
		
		this.readySituations.add(newSituation);
	}
	
	
	/**
	 * cancels the scheduler tasks the measurement unit of which is time
	 */
	public void cancelAllTimerTasks() throws RecoverableProcessingException {
		super.cancelAllTimerTasks();
		
		// data is null on an instance built with the default constructor until setData is called.
		if ( data == null || data.aggregationOperands == null )
			return;
			
		for (int i=0; i<data.aggregationOperands.length; i++) {
		    if ((data.aggregationOperands[i] != null) && (data.aggregationOperands[i].measurementTaskHandle != null)) {
		        try {
		            situationManager.getSchedulerFactory().cancelTask(data.aggregationOperands[i].measurementTaskHandle);
		        } catch (Exception exp) {
		            // The first failure stops the loop, leaving the remaining tasks running.
		            throw new RecoverableProcessingException(exp);
		        }
		    }
		}
	}
	
	
	public LifespanData getData() {
		return data;
	}
	
	
	public void setData(LifespanData data) {
		// The cast fails for any LifespanData that is not AggregationLifespanData.
		this.data = (AggregationLifespanData) data;
	}
	
	public int getType() {
		return 0;
	}
	
	LifespanData createData() {
		return new AggregationLifespanData (situation);
	}
}
