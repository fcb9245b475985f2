/*
 * Holds the settings of one named reference: a condition kept both as an EepExpression and as its
 * source string, a certainty, type, semantic, priority, a rule flag and per-attribute mapping
 * expressions. The mapping expressions and their strings live in two separate maps, each created
 * on its first add. Each map must be filled on its own, and its getter returns null until then.
 */
package com.ibm.amit.metadata.dispatcher;

import com.ibm.amit.api.EepExpression;

import java.io.Serializable;
import java.util.HashMap;

public class ReferenceData implements IReferenceData, Serializable {
	public static final long serialVersionUID = 0 ;
	
	private String refName;

	private EepExpression cond;

    private String conditionString;

	private double certainty;

	private int type;
	
	private String semantic;
	
	private int priority;

	private HashMap attributeMappingExpr;
	private HashMap attributeMappingExprStr;
	
	private boolean isRule = false;

	public ReferenceData(String refName) {
		this.refName = refName;
	}

	public void setCond(EepExpression cond) {
		this.cond = cond;
	}
	
    public void setCondStr(String cond) {
        this.conditionString = cond;
    }	
	
	public void setCertainty(double certainty) {
		this.certainty = certainty;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Call after setType and setSemantic: type 0 gives 3, otherwise semantic is compared and must
	 * be non-null; "generalized" gives 2, and an unlisted semantic such as "other" gives 1.
	 */
	public void setDefaultPriority() {
		if (type == 0) {
			priority = 3;
		} else {
			if (semantic.equals("reference")
				|| semantic.equals("generalized")
				|| semantic.equals("cross-sectioned")) {
				priority = 2;
			} else {
				priority = 1;
			}
		}
	}
	
	public void setSemantic(String semantic) {
		this.semantic = semantic;
	}
	
	public String getName() {
		return refName;
	}

	public double getCertainty() {
		return certainty;
	}

	public EepExpression getCond() {
		return cond;
	}

	public String getCondStr() {
		return conditionString;
	}

	public int getType() {
		return type;
	}

	public int getPriority() {
		return priority;
	}
	
	
	/**
	 * @return int
	 * @param priority java.lang.String
	 */
	public static int getPriorityType(String priority) {
		// Maps low, regular and high to 1, 2 and 3, and any other name to 0; the name must not be
		// null because equals is called on it.
		if (priority.equals("low")) {
			return 1;
		} else {
			if (priority.equals("regular")) {
				return 2;
			} else {
				if (priority.equals("high")) {
					return 3;
				} else {
					return 0;
				}
			}
		}
	}
	
	public String getSemantic() {
		return semantic;
	}
	
	/**
	 * @param attributeName java.lang.String
	 * @return EepExpression
	 */
	public EepExpression getMappingExpr(String attributeName) {
		// Returns null when no mapping was ever added, when this attribute has none, or when null
		// was stored for it.
		if (attributeMappingExpr != null) {
			return (EepExpression) attributeMappingExpr.get(attributeName);
		}
		return null;
	}

  public String getMappingExprStr(String attributeName) {
    if (attributeMappingExprStr != null ) {
      return (String) attributeMappingExprStr.get( attributeName );
    }
    return null;
  }
	
	/**
	 * @param attributeName java.lang.String
	 * @param expr EepExpression
	 */
	public void addMappingExpr(String attributeName, EepExpression expr) {
		// The map stays null for references with no mappings; adding again for the same attribute
		// replaces the earlier expression.
		if (attributeMappingExpr == null) {
			attributeMappingExpr = new HashMap();
		}
		attributeMappingExpr.put(attributeName, expr);
	}


  public void addMappingExprStr(String attributeName, String exprStr) {
    if (attributeMappingExprStr == null) {
      attributeMappingExprStr = new HashMap();
    }
    attributeMappingExprStr.put(attributeName, exprStr);
  }

	/**
	 * @param attributeName java.lang.String
	 * @return boolean
	 */
	public boolean hasMappingExpr(String attributeName) {
		// Unlike getMappingExpr, this tells an attribute mapped to null apart from one that was
		// never mapped.
		if (attributeMappingExpr != null) {
			return attributeMappingExpr.containsKey(attributeName);
		}
		return false;
	}
	
	
  public boolean hasMappingExprStr(String attributeName) {
    if (attributeMappingExprStr != null) {
      return attributeMappingExprStr.containsKey(attributeName);
    }
    return false;
  }
	
	
	public boolean isRule() {
	  return isRule;
	}
	
	public void setRule(boolean isRule) {
	  this.isRule = isRule;
	}
}
