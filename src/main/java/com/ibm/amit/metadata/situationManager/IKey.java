package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.util.HashMap;

/**
 * Key for situation cluster.
 */
public interface IKey
{
	/** 
	 * Get the name of the key
	 * 
	 * @return
	 */
	public String getDesc();
   
   /** 
	 * Get the type of the key.
	 * 
	 * @return
	 */
	public int getType();
   
   public EepExpression getKeyExpression();
	public String getKeyExpressionDesc();
   /**
    * Kept as a plain string, unlike the key expression, which also has a parsed form.
    */
   public String getMappingExpression();

   /**
    * When true, getStaticValue supplies the value.
    */
   public boolean getIsKeyStatic();
   public HashMap getAliases();
   public Object getStaticValue();
   
   /** 
    * calculate the key value.
    * 
    * @param instance    
    * @return 
    */
   public Object getValue(Instance instance) throws EepEvaluationException, EepRetriableException;
   /**
    * Same evaluation with a situation desc given. Both overloads can throw a retriable exception
    * separately from an evaluation failure.
    */
   public Object getValue(Instance instance, String situationDesc) throws EepEvaluationException, EepRetriableException;
}
