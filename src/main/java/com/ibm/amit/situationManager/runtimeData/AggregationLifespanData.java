package com.ibm.amit.situationManager.runtimeData;

import com.ibm.amit.metadata.situationManager.ISituation;
import com.ibm.amit.situationManager.runtimeData.scheduler.ITaskHandle;

import java.io.Serializable;

/**
 * represents the situation manager data that needs to be saved persistently
 * about an AggregationLifespan
 */
public class AggregationLifespanData extends LifespanData{
	public static final long serialVersionUID = 0l;

	
	/*
	 * public class representing an aggregated operand within a set of data
	 */
	public class AggregationOperand implements Serializable{
		public static final long serialVersionUID = 0l;
		
		int count;
		double sum;
		double min;
		double max;
		double averageSum;
		int averageCount;
		double percentageSum;
		int opNum;
		boolean visited;
		
		/**
		 * A sampleFlag indicates whether the instance has been sampled or not in each aggregation operand.
		 * If the sampling rate is set as time, the flag will turn false when the sample measurement task
		 * ends. With the instance measurement unit,
		 * the flag will turn false when the number of received instances reaches the sampling rate.
		 */
		boolean sampleFlag;
		
		/**
		 * with the instance measurement unit,
		 * this member counts down the instances left until the current sample ends.
		 */
		int sampleCount;
		
		/** 
		 * indicates what rate of samples should be sampled
		 */
		int sampleRate;
		
		/**
		 * indicates what measurement unit should be used
		 */
		int sampleMeasurementUnit;
		
		/**
		 * the handle of the task scheduled to operate the sampling rate
		 */
		
		ITaskHandle measurementTaskHandle = null;
		
		/**
		 * the instance which has been selected as one of the aggregated objects
		 */
		Instance instance;
		
		/**
		 * constructs an instance of this class
		 */
		public AggregationOperand() {
			count = 0;
			// NaN marks min, max and sum as "no value yet". Rate 1 with unit 2 samples every
			// instance.
			sum = Double.NaN;
			min = Double.NaN;
			max = Double.NaN;
			averageSum = 0;
			averageCount = 0;
			percentageSum = 0;
			visited = false;
			sampleFlag = false;
			sampleCount = 1;
			sampleRate = 1;
			sampleMeasurementUnit = 2;
			instance = null;
		}
		
		/**
		 * returns the sample rate of this aggregation operand
		 */
		public int getSampleRate() {
			return sampleRate;
		}
		
		/**
		 * @return integer count
		 */
		int getCount() {
			return count;
		}
		
		/**
		 * @return sum
		 */
		double getSum() {
			return sum;
		}
		
		/**
		 * @return double max
		 */
		double getMax() {
			return max;
		}
		
		/**
		 * @return min
		 */
		double getMin() {
			return min;
		}
		
		/**
		 * @return average
		 */
		double getAvg() {
			// NaN when nothing took part, rather than a division by zero.
			if (averageCount == 0)
				return Double.NaN;
			return (averageSum/averageCount);
		}
		
		/**
		 * @return percentage
		 */
		double getPercentage() {
			if (count == 0)
				return Double.NaN;
			// Example: percentageSum 1 over count 4 gives 25.
			return (percentageSum/count)*100;
		}
		
		/**
		 * Sets sample flag.
		 */
		public void setSampleFlagFalse() {
			 sampleFlag = false;
		}
		
		/**
		 * handles a time sample measurement
		 */
		public void sampleTimeEnded() {
			 // Reopens the sample, so the next threshold-passing instance is aggregated.
			 setSampleFlagFalse();
		}
		
	}
	
	/**
	 * the aggregation data of each operand
	 */
	AggregationOperand[] aggregationOperands;
	
	
	/**
	 * Constructs an instance of this class
	 * @param sit the situation shared by all lifespans in this set of data
	 */
	AggregationLifespanData (ISituation sit) {
		// One operand per situation operand, and none is left null.
		aggregationOperands = new AggregationOperand[sit.getOperandsNum()];
		
		for (int i=0; i<aggregationOperands.length; i++) {
			aggregationOperands[i] = new AggregationOperand();
		}
	}
	
	/**
	 * returns the specified aggregation operand
	 */
	public AggregationOperand getAggregationOperand (int opNum){
		return aggregationOperands[opNum];	
	}
 }
