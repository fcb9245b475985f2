/*
 * Describes one key of a situation: its attribute type id, description, an alias map, a compiled
 * key expression with its text form, a mapping expression string, and a static flag with an
 * optional static value. getValue evaluates the key expression against a single runtime instance,
 * so an expression must be installed through addKeyExpression or setKeyExpression before getValue
 * is called. The constructors differ only in how the type is given: a type name is translated by
 * MetaDataUtil.getAttributeTypeID, while a numeric id is stored as given.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;
import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.situationManager.runtimeData.Instance;
import com.ibm.eep.exceptions.EepEvaluationException;
import com.ibm.eep.exceptions.EepRetriableException;

import java.io.Serializable;
import java.util.HashMap;

public final class Key implements Serializable, IKey{
        
        public static final long serialVersionUID =0;

    	/**
    	 * Every constructor initializes this to an empty map, so getAliases returns null only
    	 * after setAliases(null) is called.
    	 */
    	private HashMap aliases;
        private int type;
        private String desc;
        private String keyExpressionDesc;
        private EepExpression keyExpression;
        private String mappingExpression;
        private boolean isKeyStatic;
    	/**
    	 * Transient, so it is not written during serialization and reads back as null after
    	 * deserialization. The constructors set it to a fresh Object, a placeholder that is not
    	 * equal to any other value.
    	 */
    	private transient Object staticValue;
        
        /**
         * The type name is converted to an id, for example "integer" gives 4 and "date" gives 3. A
         * null or unrecognized name throws InvalidDataException, and in that case no Key is
         * created.
         */
        public Key(String typeS)throws InvalidDataException{
            this.type = MetaDataUtil.getAttributeTypeID(typeS);
            this.aliases = new HashMap();
            this.isKeyStatic=false;
            this.staticValue=new Object();
        }
        
        public Key(Integer propID, String typeS) throws InvalidDataException{
            this.type = MetaDataUtil.getAttributeTypeID(typeS);
            this.aliases = new HashMap();
            this.isKeyStatic=false;
            this.staticValue=new Object();
        }
                
        /**
         * The numeric type id is stored without any check against the ids that MetaDataUtil
         * produces.
         */
        public Key(int type)
        {
            this.type = type;
            this.aliases = new HashMap();
            this.isKeyStatic=false;
            this.staticValue=new Object();
        }
        
        public Key(Integer propID, int type)
        {
            this.type = type;
            this.aliases = new HashMap();
            this.isKeyStatic=false;
            this.staticValue=new Object();
        }
            
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#getDesc()
		 */
		public String getDesc() 
        {
            return this.desc;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#getType()
		 */
		public int getType()
        {
            return this.type;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#getKeyExpression()
		 */
		public EepExpression getKeyExpression()
        {
            return this.keyExpression ;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#getKeyExpressionDesc()
		 */
		public String getKeyExpressionDesc()
        {
            return this.keyExpressionDesc ;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#getMappingExpression()
		 */
		public String getMappingExpression()
        {
            return this.mappingExpression;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#getIsKeyStatic()
		 */
		public boolean getIsKeyStatic()
        {
            return this.isKeyStatic;
        }
        
        public HashMap getAliases()
        {
            return this.aliases;
        }
        
        public Object getStaticValue()
        {
            return this.staticValue;
        }

        /**
         * Wraps the single instance in a one-element array because the expression evaluates over
         * an array of instances. Evaluation errors from the expression propagate to the caller as
         * EepEvaluationException or EepRetriableException.
         */
        public Object getValue(Instance instance)
                throws EepEvaluationException, EepRetriableException
        {
            Instance [] instances = new Instance[1];
            instances[0] = instance;
            return this.keyExpression.getValue(instances);
        }
        
        /**
         * The segment is ignored; the value is evaluated as in getValue(Instance).
         * @param instance
         * @param segment
         * @throws EepEvaluationException
         * @throws EepRetriableException
         */
        public Object getValue(Instance instance, String segment)
                throws EepEvaluationException, EepRetriableException
        {
            return getValue(instance);
        }
        
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#setDesc(java.lang.String)
		 */
		public void setDesc(String desc)
        {
            this.desc = desc;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#setAliases(java.util.HashMap)
		 */
		public void setAliases(HashMap aliases)
        {
            this.aliases=aliases;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#addKeyExpression(com.ibm.amit.api.EepExpression)
		 */
		public void addKeyExpression(EepExpression expression )
        {
            // Replaces any earlier expression rather than adding to it, so it behaves the same as
            // setKeyExpression.
            this.keyExpression = expression;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#addKeyExpressionDesc(java.lang.String)
		 */
		public void addKeyExpressionDesc(String expressionDesc)
        {
            this.keyExpressionDesc = expressionDesc;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#setMappingExpression(java.lang.String)
		 */
		public void setMappingExpression (String mapping)
        {
            this.mappingExpression= mapping;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#setKeyStatic(boolean)
		 */
		public void setKeyStatic(boolean value)
        {
            // Sets only the flag. staticValue is left as it is, so setStaticValue has to be called
            // separately.
            this.isKeyStatic=value;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#setStaticValue(java.lang.Object)
		 */
		public void setStaticValue(Object newValue)
        {
            this.staticValue=newValue;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#setKeyExpression(com.ibm.amit.api.EepExpression)
		 */
		public void setKeyExpression (EepExpression keyExpression)
        {
            this.keyExpression= keyExpression;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#setKeyExpressionDesc(java.lang.String)
		 */
		public void setKeyExpressionDesc (String keyExpressionDesc)
        {
            this.keyExpressionDesc= keyExpressionDesc;
        }
        
        /* (non-Javadoc)
		 * @see com.ibm.amit.metadata.situationManager.IKey#setType(int)
		 */
		public void setType(int type)
        {
            this.type = type;
        }
       
    }
