/*
 * Holds the string literals that the parser code compares against DOM element and attribute names,
 * or uses as attribute values and labels, so a class such as ParserErrorHandler can turn an
 * element named keys into the label key without repeating the text. Several constants share one
 * value under two names, so a comparison against either one matches the same text, but editing one
 * leaves its twin unchanged. Nothing here holds state, and any class can use the values by name or
 * by implementing the interface.
 */
package com.ibm.amit.parser;

/**
 * Every field of an interface is implicitly public, static and final, so LINE, COLUMN and XML are
 * just as public and constant as the fields that spell the modifiers out.
 */
public interface ParserConstants {

  static final String LINE = "Line";
  static final String COLUMN = "Column";

  /**
   * ParserErrorHandler uses XML as the definition label of an error when it cannot find an
   * enclosing definition element.
   */
  static final String XML = "XML";
  
  //Boolean value.
  public static final String FALSE = "false";

  /**
   * Same text as DEFAULT_VALUE_NODE_TAG further down, so a match on either constant accepts the
   * same name.
   */
  public static final String DEFAULT_VALUE = "defaultValue";
  /**
   * LENGTH through FRACTION_DIGITS are the facet names of W3C XML Schema in their exact case, and
   * string comparison is case-sensitive, so minlength would not match MIN_LENGTH.
   */
  public static final String LENGTH = "length";
  public static final String MIN_LENGTH = "minLength";
  public static final String MAX_LENGTH = "maxLength";
  public static final String WHITE_SPACE = "whiteSpace";
  public static final String PATTERN = "pattern";
  public static final String ENUMERATION = "enumeration";
  public static final String MIN_INCLUSIVE = "minInclusive";
  public static final String MAX_INCLUSIVE = "maxInclusive";
  public static final String MIN_EXCLUSIVE = "minExclusive";
  public static final String MAX_EXCLUSIVE = "maxExclusive";
  public static final String TOTAL_DIGITS = "totalDigits";
  public static final String FRACTION_DIGITS = "fractionDigits";

  public static final String VALUE = "value";

  /**
   * EVENT_NODE_TAG and EVENT_TYPE both hold eventType, while EVENT_TYPES is the plural eventTypes;
   * the error handler treats the plural element as a container and reports the singular as its
   * label.
   */
  public static final String EVENT_NODE_TAG = "eventType";
  /**
   * Plural and singular pairs follow, such as KEYS and KEY_NODE_TAG: the error handler accepts
   * both spellings as definition elements and, for the plural one, reports the singular tag as the
   * definition label.
   */
  public static final String KEYS = "keys";
  public static final String KEY_NODE_TAG = "key";
  public static final String PLUGINS = "plugins";
  public static final String PLUG_IN_NODE_TAG = "plugin";
  public static final String ACTIONS = "actions";
  public static final String ACTION_NODE_TAG = "action";
  public static final String PERFORM_ACTION_NODE_TAG = "performAction";
  public static final String EVENT_ACTIONS = "eventActions";
  public static final String EVENT_ACTIONS_NODE_TAG = "eventAction";
  public static final String LIFESPANS = "lifespans";
  public static final String LIFESPAN_NODE_TAG = "lifespan";
  public static final String SITUATIONS = "situations";
  public static final String SITUATION_NODE_TAG = "situation";
  public static final String DATABASES = "databases";
  public static final String DATABASE_NODE_TAG = "database";

  public static final String ATTRIBUTE_TYPE_NODE_TAG = "attributeType";

  public static final String REFERENCE_NODE_TAG = "reference";

  public static final String DERIVATION_NODE_TAG = "derivation";

  public static final String PRIORITY = "priority";

  public static final String CERTAINTY = "certainty";
  public static final String SEMANTICS = "semantics";
  public static final String USER_SEMANTICS = "userSemantics";
  public static final String CONDITION = "condition";
  public static final String KEY_ATTRIBUTE_NODE_TAG = "keyAttribute";
  public static final String KEY_EXPRESSION_NODE_TAG = "keyExpression";
  public static final String EVENT_KEY_NODE_TAG = "eventKey";
  public static final String KEY_BY_NODE_TAG = "keyBy";
  public static final String INITIATOR_NODE_TAG = "initiator";
  public static final String TERMINATOR_NODE_TAG = "terminator";
  public static final String INITIATION_TIME_NODE_TAG = "initiationTime";
  public static final String EVENT_INITIATOR_NODE_TAG = "eventInitiator";
  public static final String EVENT_TERMINATOR_NODE_TAG = "eventTerminator";
  public static final String EXPIRATION_INTERVAL_NODE_TAG = "expirationInterval";
  public static final String EXPIRATION_TIME_NODE_TAG = "expirationTime";
  public static final String DEFAULT_VALUE_NODE_TAG = "defaultValue";
  public static final String PROPERTY_NODE_TAG = "property";
  /**
   * The error handler checks TEMPLATE_RULE_SET both as a definition element and as the grandparent
   * that marks a lifespan or situation as part of a template, which changes the label it reports.
   */
  public static final String TEMPLATE_RULE_SET = "templateRuleSet";
  public static final String TEMPLATES_NODE_TAG = "templates";
  public static final String PARAMETER_TYPE_NODE_TAG = "parameterType";
  public static final String DESCRIPTION = "description";
  public static final String COMMENT_NODE_TAG = "comment";
  public static final String COMMENT_TEXT = "commentText";
  public static final String TEMPLATE_NAME = "templateName";
  /**
   * INSTANCE_NAME and NAME both equal name; the error handler reads the name attribute through
   * NAME, so either constant selects the same attribute.
   */
  public static final String INSTANCE_NAME = "name";
  public static final String TEMPLATE_INSTANCES_NODE_TAG = "templateInstances";
  /**
   * This is the element name templateInstance; ParserMessage has its own constant of the same name
   * that holds the label TemplateInstance, and the two values are not interchangeable.
   */
  public static final String TEMPLATE_INSTANCE = "templateInstance";
  public static final String ORIGINAL_SITUATION = "originalSituation";
  public static final String CREATED_EVENT = "createdEvent";

  public static final String SIMPLE_ATTRIBUTE = "simpleAttribute";
  public static final String NO_TERMINATOR = "noTerminator";
  public static final String ATTRIBUTE = "attribute";
  public static final String KEY_ALIAS = "keyAlias";
  public static final String QUANTIFIER = "quantifier";
  public static final String TERMINATION_TYPE = "terminationType";
  public static final String TIME_INTERVAL = "timeInterval";

  public static final String TIME = "time";
  public static final String STARTUP = "startup";
  public static final String NAME = "name";
  public static final String ATTRIBUTE_NAME = "attributeName";
  public static final String LIFESPAN = "lifespan";

  public static final String INTERNAL = "internal";
  public static final String PERSISTENT = "persistent";
  public static final String CERTAINTY_THRESHOLD = "certaintyThreshold";
  public static final String INITIAL_ACTIVATION = "initialActivation";

  public static final String OPERATOR = "operator";
  public static final String SITUATION_ATTRIBUTE = "situationAttribute";
  /**
   * UPDATE_DEFINITION and UPDATE_DEF at the end of the file both equal updateDefinition; when that
   * attribute on a definition element reads as REMOVE, the error handler records no error for it.
   */
  public static final String UPDATE_DEFINITION = "updateDefinition";
  public static final String EXTENDS = "extends";
  public static final String BASED_ON = "basedOn";
  public static final String EVENT_TYPE = "eventType";
  public static final String IS_RULE = "isRule";
  public static final String REPLY_FOR_ACTIONS = "replyForActions";
  /**
   * Same value as PLUG_IN_NODE_TAG.
   */
  public static final String PLUG_IN = "plugin";
  public static final String CLASS_NAME = "className";
  public static final String LOCATION = "location";
  public static final String PROP_FILE_PATH = "propertiesFilePath";
  public static final String EXPRESSION = "expression";
  public static final String EVENT = "event";
  public static final String AS = "as";
  public static final String CORRELATE = "correlate";
  public static final String WHERE = "where";
  public static final String DESCRIPTION_SENTENCE = "descriptionSentence";
  
  /**
   * Twelve of the operator names ALL through CROSSES have an OPERAND_ counterpart below, whose
   * value is operand followed by the operator name with its first letter in upper case, for
   * example ALL is all and OPERAND_ALL is operandAll; AT has no counterpart.
   */
  public static final String ALL = "all";
  public static final String SEQUENCE = "sequence";
  public static final String ATLEAST = "atleast";
  public static final String ATMOST = "atmost";
  public static final String NTH = "nth";
  public static final String NOT = "not";
  public static final String UNLESS = "unless";
  public static final String EVERY = "every";
  public static final String AT = "at";
  public static final String AFTER = "after";
  public static final String REPORT = "report";
  public static final String PERCENTAGE = "percentage";
  public static final String CROSSES = "crosses";
  
  public static final String OPERAND_ALL = "operandAll"; 
  public static final String OPERAND_SEQUENCE = "operandSequence";
  public static final String OPERAND_ATLEAST = "operandAtleast";
  public static final String OPERAND_ATMOST = "operandAtmost";
  public static final String OPERAND_NTH = "operandNth";
  public static final String OPERAND_UNLESS = "operandUnless";
  public static final String OPERAND_NOT = "operandNot";
  public static final String OPERAND_AFTER = "operandAfter";
  public static final String OPERAND_PERCENTAGE = "operandPercentage";
  public static final String OPERAND_REPORT = "operandReport";
  public static final String OPERAND_CROSSES = "operandCrosses";
  public static final String OPERAND_EVERY = "operandEvery";
  
  /**
   * KEY_BY repeats the value of KEY_BY_NODE_TAG.
   */
  public static final String KEY_BY = "keyBy";
  public static final String DETECTION_MODE = "detectionMode";
  public static final String REPEAT_MODE = "repeatMode";
  public static final String QUANTITY = "quantity";
  public static final String INTERVAL = "interval";
  public static final String DEFERRED = "deferred";
  public static final String IMMEDIATE = "immediate";
  public static final String TIME_PATTERN = "timePattern";
  public static final String PERCENTAGE_QUANTITY = "percentageQuantity";
  public static final String THRESHOLD = "threshold";
  public static final String OVERRIDE = "override";
  public static final String RETAIN = "retain";
  public static final String NECESSITY = "necessity";  
  public static final String QUANTIFIER_TYPE = "quantifierType";
  public static final String WEIGHT = "weight";  
  public static final String COUNTED = "counted";
  public static final String SATISFY = "satisfy";
  public static final String MAX = "max";
  public static final String PART_MAX = "partMax";
  public static final String MIN = "min";
  public static final String PART_MIN = "partMin";
  public static final String AVERAGE = "average";
  public static final String PART_AVG = "partAvg";
  public static final String SUM = "sum";
  public static final String ADD_TO_SUM = "addToSum";
  
  public static final String SAMPLE_MEASUREMENT_UNIT = "sampleMeasurementUnit";
  public static final String SAMPLE_RATE = "sampleRate";
  public static final String BOUNDARIES = "boundaries";
  public static final String RESOLUTION = "resolution";
  public static final String STATUS_FUNCTION = "statusFunction";
  
  public static final String PROTOCOL = "protocol";
  public static final String SUB_PROTOCOL = "subProtocol";
  public static final String USERNAME = "username";
  public static final String PASSWORD = "password";
  public static final String DRIVER = "driver";
  /**
   * The constant named URL holds the text URI, and that text is what any comparison with it uses.
   */
  public static final String URL = "URI";
  public static final String ISDEFAULTDB = "isDefault";

  public static final String DIMENSION = "dimension";
  public static final String ADD = "add";
  public static final String REMOVE = "remove";
  public static final String MODIFY = "modify";
  /**
   * PARAMETER_SIGN and PARAMETER_SIGN_AS_CHAR hold the same dollar sign as a String and as a char;
   * change both together, or a String search and a char comparison will disagree.
   */
  public static final String PARAMETER_SIGN = "$";
  public static final char PARAMETER_SIGN_AS_CHAR = '$';
  public static final String FIRST = "first";
  public static final String RELATIVE = "relative";
  /**
   * The error handler's upward search for a definition element stops at these names: reaching an
   * element named amitconf or amt ends the search with no result.
   */
  public static final String AMITCONF = "amitconf";
  public static final String AMT = "amt";

  
  public static final String DOMAIN = "domain";
  public static final String RULES = "rules";
  public static final String FACTS = "facts";
  public static final String ENTITY = "entity";
  public static final String ENTITIES = "entities";
  public static final String ITEM_TYPE = "itemType";
  public static final String ENTITY_TYPE = "entityType";
  public static final String TO_ENTITY_TYPE = "toEntityType";
  public static final String ENTITY_TYPES = "entityTypes";
  public static final String EVENT_TYPES = "eventTypes";
  public static final String DEPENDENCY_TYPE = "dependencyType";
  public static final String DEPENDENCY_TYPES = "dependencyTypes";
  public static final String RESOLVER = "resolver";
  public static final String ASSOCIATION = "association";
  public static final String ASSOCIATIONS = "associations";
  public static final String ENTITY_TO_ENTITY = "entityToEntityAssociation";
  public static final String ENTITY_TO_EVENT = "entityToEventAssociation";
  public static final String EVENT_ATTRIBUTE_TYPE = "eventAttributeType";
  public static final String TO_ENTITY_ATTRIBUTE_TYPE = "toEntityAttributeType";
  public static final String ASSOCIATE = "associate";
  public static final String ENTITY_ATTRIBUTE_TYPE = "entityAttributeType";
  public static final String ITEM_ATTRIBUTE_TYPE = "itemAttributeType";
  public static final String FACT_DEPENDENCIES = "factDependencies";
  public static final String FACT_DEPENDENCY = "factDependency";
  public static final String FACT_DEPENDENCY_TARGET = "factDependencyTarget";
  public static final String FACT_DEPENDENCY_SOURCE = "factDependencySource";
  public static final String ID = "id";
  public static final String ENTITY_REF = "entityRefType";
  /**
   * KEY_ATTRIBUTE repeats KEY_ATTRIBUTE_NODE_TAG, just as DERIVATION repeats DERIVATION_NODE_TAG,
   * ATTRIBUTE_TYPE repeats ATTRIBUTE_TYPE_NODE_TAG and PARAMETER_TYPE repeats
   * PARAMETER_TYPE_NODE_TAG.
   */
  public static final String KEY_ATTRIBUTE = "keyAttribute";
  public static final String FACT_DEPENDENCY_REF = "factDependencyRefType";
  public static final String RULE_DEPENDENCIES = "ruleDependencies";
  public static final String RULE_DEPENDENCY = "ruleDependency";
  public static final String RULE_DEPENDENCY_TARGET = "ruleDependencyTarget";
  public static final String RULE_DEPENDENCY_SOURCE = "ruleDependencySource";
  /**
   * XPRESSION and XNAME begin with an upper-case X; comparisons are case-sensitive, so this casing
   * is part of the value.
   */
  public static final String XPRESSION = "Xpression";
  public static final String XNAME = "XName";
  public static final String DERIVATION = "derivation";
  public static final String ENTITY_TYPE_REF = "entityTypeRefType";
  public static final String RULE_DEPENDENCY_REF = "ruleDependencyRefType";
  public static final String EFFECT = "effect";
  public static final String EFFECTS = "effects";
  public static final String EFFECT_TYPE = "effectType";
  public static final String ATTRIBUTE_TYPE = "attributeType";
  public static final String REPORT_ATTRIBUTE_TYPE = "reportAttributeType";
  public static final String RECEIVE_ATTRIBUTE_TYPE = "receiveAttributeType";
  public static final String PARAMETER_TYPE = "parameterType";
  public static final String PARAMETER = "parameter";
  public static final String ARRAY_ATTRIBUTE = "arrayAttribute";
  public static final String ARRAY_ELEMENT = "arrayElement";
  public static final String INDEX = "index";
  public static final String FIXED_VALUE = "fixedValue";
  public static final String USE = "use";


  public static final String EXPIRATION = "expiration";
  public static final String IS_KEY = "isKey";

  public static final String COMPOSE = "compose";
  public static final String TYPE = "type";
  /**
   * A comparison with this constant matches only the prefixed form xsi:type, not a bare type,
   * which is what TYPE holds.
   */
  public static final String XSI_TYPE = "xsi:type";
  public static final String TRUE = "true";
  public static final String PLACE = "place";
  public final static String UPDATE_DEF = "updateDefinition";
}
