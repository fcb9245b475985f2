package com.ibm.amit.parser.sitMgrParser;

import com.ibm.amit.exceptions.InvalidDataException;
import com.ibm.amit.exceptions.NoSuchElementException;
import com.ibm.amit.metadata.situationManager.Event;
import com.ibm.amit.metadata.situationManager.Key;
import com.ibm.amit.metadata.situationManager.Lifespan;
import com.ibm.amit.metadata.situationManager.MetaDataUtil;
import com.ibm.amit.metadata.situationManager.Operand;
import com.ibm.amit.metadata.situationManager.SitMgrDependencies;
import com.ibm.amit.metadata.situationManager.Situation;
import com.ibm.amit.metadata.templateManager.SituationOperandTemplate;
import com.ibm.amit.metadata.templateManager.SituationTemplate;
import com.ibm.amit.metadata.templateManager.TemplateRuleSetInstance;
import com.ibm.amit.parser.ParserConstants;
import java.util.HashMap;
import java.util.Iterator;

public class SituationParser extends SitMgrBaseParser implements ParserConstants{
     private String situationName;
	 private Situation newSituation;
	 SitMgrDependencies newDependencies;
	 String definitionType;

	private void parseAtleast(SituationTemplate situationTemplate,
										TemplateRuleSetInstance ruleSetInstance,
										Lifespan newLifespan,
										HashMap aliases,
										HashMap elements,
										HashMap elementsIndexes){

		String detectionMode = situationTemplate.getDetectionMode();
		detectionMode = ruleSetInstance.plantInstanceParameters(detectionMode);
		String repeatMode = situationTemplate.getRepeatMode();
		repeatMode = ruleSetInstance.plantInstanceParameters(repeatMode);
		String quantity = situationTemplate.getQuantity();
		quantity = ruleSetInstance.plantInstanceParameters(quantity);
			if (detectionMode!=null) {
				try {
					newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
				}catch (InvalidDataException e){
					addParserError(definitionType,situationName, "",
							"The situation operator ATLEAST has illegal detection mode "+detectionMode+" .");
				}
			}
			if (repeatMode!=null) {
				try {
					newSituation.setRepeat (MetaDataUtil.getRepeatID(repeatMode));
				}catch (InvalidDataException e){
  					addParserError(definitionType, situationName, "",
							"The situation operator ATLEAST has illegal repeat mode "+repeatMode+" .");
				}
			}
			if (quantity!=null && quantity.length()!=0) {
				try {
					newSituation.setQuantity(new Double(quantity).intValue());
				}catch (NumberFormatException e){
					addParserError(definitionType, situationName, "",
						"The situation operator ATLEAST has illegal quantity "+quantity+" .");

				}
			}else {
  				addParserError(definitionType, situationName, "",
						"Quantity must be specified for ATLEAST situation");
			}
			//parse operands, mapping aliases to their event names
			for(Iterator it=situationTemplate.getOperandIterator(); it.hasNext();){
				SituationOperandTemplate operandTemplate = (SituationOperandTemplate)it.next();
  				parseOperand(operandTemplate,ruleSetInstance,"atleast",aliases);
			}
  			parseKeyBy(situationTemplate,ruleSetInstance);
			//parse operand expressions
			createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);
			int numOfOperands = newSituation.getOperandsNum();
			for(int i=0;i<numOfOperands;i++){
				Operand currOperand = (Operand)newSituation.getOperand(i);
				parseOperandExpressions(currOperand, currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,
							elements,elementsIndexes);
			}
	}

	private void parseSequence(SituationTemplate situationTemplate,
										TemplateRuleSetInstance ruleSetInstance,
										Lifespan newLifespan,
										HashMap aliases,
										HashMap elements,
										HashMap elementsIndexes){
		String detectionMode = situationTemplate.getDetectionMode();
		detectionMode = ruleSetInstance.plantInstanceParameters(detectionMode);
		String repeatMode = situationTemplate.getRepeatMode();
		repeatMode = ruleSetInstance.plantInstanceParameters(repeatMode);
			if (detectionMode!=null) {
				try {
					newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
				}catch (InvalidDataException e){
					addParserError(definitionType,situationName, "",
							"The situation operator SEQUENCE has illegal detection mode "+detectionMode+" .");
				}
			}
			if (repeatMode!=null) {
				try {
					newSituation.setRepeat (MetaDataUtil.getRepeatID(repeatMode));
				}catch (InvalidDataException e){
  					addParserError(definitionType,situationName, "",
							"The situation operator SEQUENCE has illegal repeat mode "+repeatMode+" .");
				}
			}
			//parse operands, mapping aliases to their event names
			for(Iterator it=situationTemplate.getOperandIterator(); it.hasNext();){
				SituationOperandTemplate operandTemplate = (SituationOperandTemplate)it.next();
  				parseOperand(operandTemplate,ruleSetInstance,"sequence",aliases);
			}
  			parseKeyBy(situationTemplate,ruleSetInstance);
			//parse operand expressions
			createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);
			int numOfOperands = newSituation.getOperandsNum();
			for(int i=0;i<numOfOperands;i++){
				Operand currOperand = (Operand)newSituation.getOperand(i);
				parseOperandExpressions(currOperand, currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,
							elements,elementsIndexes);
			}
	}

	private void parseAll(SituationTemplate situationTemplate,
										TemplateRuleSetInstance ruleSetInstance,
										Lifespan newLifespan,
										HashMap aliases,
										HashMap elements,
										HashMap elementsIndexes){
		String detectionMode = situationTemplate.getDetectionMode();
		detectionMode = ruleSetInstance.plantInstanceParameters(detectionMode);
		String repeatMode = situationTemplate.getRepeatMode();
		repeatMode = ruleSetInstance.plantInstanceParameters(repeatMode);
		if (detectionMode!=null) {
			try {
				newSituation.setDetectionMode(MetaDataUtil.getDetectionModeID(detectionMode));
			}catch (InvalidDataException e){
				addParserError(definitionType,situationName, "",
							"The situation operator ALL has illegal detection mode "+detectionMode+" .");
			}
		}
		if (repeatMode!=null) {
			try {
				newSituation.setRepeat (MetaDataUtil.getRepeatID(repeatMode));
			}catch (InvalidDataException e){
  				addParserError(definitionType,situationName, "",
							"The situation operator ALL has illegal repeat mode "+repeatMode+" .");
			}
        }
		//parse operands, mapping aliases to their event names
		for(Iterator it=situationTemplate.getOperandIterator(); it.hasNext();){
				SituationOperandTemplate operandTemplate = (SituationOperandTemplate)it.next();
  				parseOperand(operandTemplate,ruleSetInstance,"all",aliases);
		}
  		parseKeyBy(situationTemplate,ruleSetInstance);
		//parse operand expressions
		createElementsForConditionExprParsing(newLifespan,elements,elementsIndexes);
		int numOfOperands = newSituation.getOperandsNum();
		for(int i=0;i<numOfOperands;i++){
			Operand currOperand = (Operand)newSituation.getOperand(i);
			parseOperandExpressions(currOperand, currOperand.getDesc(),(Event)currOperand.getEvent(),aliases,
						elements,elementsIndexes);
		}
	}

	private void parseKeyBy(SituationTemplate situationTemplate, TemplateRuleSetInstance ruleSetInstance){
		    String keyName;
			for(Iterator keyIt=situationTemplate.getLocalKeysIterator();keyIt.hasNext();){
				keyName= (String)keyIt.next();
				keyName = ruleSetInstance.plantInstanceParameters(keyName);
				newDependencies.addKeyInfluenceOnSituation(keyName, situationName);
				Key key;
				try{
					key = (Key)newMetaData.getKey(keyName);
				}catch(NoSuchElementException e){
					addParserError(definitionType,situationName, "",
						"Key "+keyName+" definition does not exist in the new definition set.");
					return;
				}
				int keyType = key.getType();
				newSituation.addLocalKeyDesc(keyName,keyType);
				checkLocalKey(keyName);
			}
	}

	private void parseOperand(SituationOperandTemplate operandTemplate,TemplateRuleSetInstance ruleSetInstance,
								String operatorName, HashMap aliases){
		String operandEventName =operandTemplate.getOperandEventDesc();
		operandEventName = ruleSetInstance.plantInstanceParameters(operandEventName);
		String aliasName = operandTemplate.getAlias();
		aliasName = ruleSetInstance.plantInstanceParameters(aliasName);
		String quantifier = operandTemplate.getQuantifier();
		quantifier = ruleSetInstance.plantInstanceParameters(quantifier);
		String threshold = operandTemplate.getThresholdString();
		threshold = ruleSetInstance.plantInstanceParameters(threshold);
		String override = operandTemplate.getOverrideString();
		override = ruleSetInstance.plantInstanceParameters(override);
		String retain = operandTemplate.getRetainString();
		retain = ruleSetInstance.plantInstanceParameters(retain);
		String necessity = operandTemplate.getNecessity();
		necessity = ruleSetInstance.plantInstanceParameters(necessity);
		String quantifierType = operandTemplate.getQuantifierType();
		quantifierType = ruleSetInstance.plantInstanceParameters(quantifierType);
		String weight = operandTemplate.getWeightString();
		weight = ruleSetInstance.plantInstanceParameters(weight);
		String counted = operandTemplate.getCounted();
		counted = ruleSetInstance.plantInstanceParameters(counted);
		String satisfy = operandTemplate.getSatisfyString();
		satisfy = ruleSetInstance.plantInstanceParameters(satisfy);
		String max = operandTemplate.getMaxString();
		max = ruleSetInstance.plantInstanceParameters(max);
		String partMax = operandTemplate.getPartMaxString();
		partMax = ruleSetInstance.plantInstanceParameters(partMax);
		String min = operandTemplate.getMinString();
		min = ruleSetInstance.plantInstanceParameters(min);
		String partMin = operandTemplate.getPartMinString();
		partMin = ruleSetInstance.plantInstanceParameters(partMin);
		String average = operandTemplate.getAverageString();
		average = ruleSetInstance.plantInstanceParameters(average);
		String partAvg = operandTemplate.getPartAvgString();
		partAvg = ruleSetInstance.plantInstanceParameters(partAvg);
		String sum = operandTemplate.getSumString();
		sum = ruleSetInstance.plantInstanceParameters(sum);
		String addToSum = operandTemplate.getAddToSumString();
		addToSum = ruleSetInstance.plantInstanceParameters(addToSum);
		String sampleMeasurementUnit = operandTemplate.getSampleMeasurementUnit();
		sampleMeasurementUnit = ruleSetInstance.plantInstanceParameters(sampleMeasurementUnit);
		String sampleRate = operandTemplate.getSampleRate();
		sampleRate = ruleSetInstance.plantInstanceParameters(sampleRate);

		newDependencies.addEventInfluenceOnSituation(operandEventName, situationName);

        if ((aliasName!=null) && (!operatorName.equals("not") )) {
                aliases.put(aliasName,operandEventName);
        }
		Operand operand = new Operand();
		//Set operand name.If defined aliases name should be set
		String operandName ;
		if(aliasName==null){
			operandName = operandEventName;
		}
		else{
		   operandName = aliasName;
        }
		operand.setDesc(operandName);
		//Set operand event desc.
		operand.setOperandEventDesc(operandEventName);
		if (quantifier!=null){
			try{
				int quantifierId = MetaDataUtil.getQuantifierID(quantifier);
				operand.setQuantifier(quantifierId);
			}catch(InvalidDataException e){
				addParserError(definitionType,situationName, "",
						"The situation operand "+operandName+" has illegal quantifier attribute "+quantifier+" .");
			}
		}
		else{
              operand.setQuantifier(1);
        }
		if (quantifierType!=null){
			try{
				int quantifierTypeId = MetaDataUtil.getQuantifierTypeID(quantifierType);
				operand.setQuantifierType(quantifierTypeId);
			}catch(InvalidDataException e){
				addParserError(definitionType,situationName, "",
						"The situation operand "+operandName+" has illegal quantifier type attribute "+quantifierType+" .");
			}
		}
		else{
              operand.setQuantifierType(2);
         }
		if(counted!=null){
            if(isBoolean(counted))
               operand.setCounted(Boolean.valueOf(counted));
            else{
               addParserError(definitionType,situationName, "",
						"The situation operand "+operandName+" has illegal counted attribute "+counted+" . "+
						"It should be boolean.");
            }
         }
		if (necessity!=null){
			try{
				operand.setNecessity(new Double(necessity));
			}catch(NumberFormatException e){
				addParserError(definitionType,situationName, "",
						"The situation operand "+operandName+" has illegal necessity format attribute "+necessity+" .");
			}

		}
		if(sampleRate!=null){
			try{
				operand.setSampleRate(Integer.parseInt(sampleRate));
			}catch(Exception e){
				addParserError(definitionType,situationName, "",
						"The situation operand "+operandName+" has illegal sample rate attribute "+sampleRate+" .");
			}

		}
		if(sampleMeasurementUnit!=null){
			try{
				int sampleMeasurementUnitId = MetaDataUtil.getSampleMasurementUnitID(sampleMeasurementUnit);
				operand.setSampleMeasurementUnit(sampleMeasurementUnitId);
			}catch(Exception e){
				addParserError(definitionType,situationName, "",
					"The situation operand "+operandName+" has illegal sample measurement unit attribute "+sampleMeasurementUnit+" .");
          	}
		}
		operand.setWeightString(weight);
		operand.setThresholdString(threshold);
		operand.setOverrideString(override);
		operand.setRetainString(retain);
		operand.setSatisfyString(satisfy);
		operand.setMaxString(max);
		if(partMax == null)
			partMax = "false";
		operand.setPartMaxString(partMax);
		operand.setMinString(min);
		if(partMin == null)
			partMin = "false";
		operand.setPartMinString(partMin);
		operand.setAverageString(average);
		if(partAvg == null)
			partAvg = "false";
		operand.setPartAvgString(partAvg);
		operand.setSumString(sum);
		if(addToSum == null)
			addToSum = "false";
		operand.setAddToSumString(addToSum);


		Event operandEvent;
		try{
			operandEvent = (Event)newMetaData.getEvent(operandEventName);
			operand.setEvent(operandEvent);
			if(newSituation.isPersistent() && (!isIterativeParse())){
              		operandEvent.setOperandOfPersistent(Boolean.TRUE);
            }
            if(!isIterativeParse()){
				operandEvent.setRequired(true);
                operandEvent.addSibling(newSituation);
            }
		}catch(NoSuchElementException e){
			addParserError(definitionType,situationName, "",
						"The situation operand event " +operandEventName+" definition does not exist in the new definition set.");
		}
		newSituation.addOperand(operand);
	}

}
