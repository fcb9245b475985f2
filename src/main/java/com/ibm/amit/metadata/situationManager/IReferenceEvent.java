/*
 * Describes a situation's reference to another event by name, with a certainty, an optional
 * condition and a type code from 0 to 7.
 */
package com.ibm.amit.metadata.situationManager;

import com.ibm.amit.api.EepExpression;

/**
 * Interface for the reference event
 */
public interface IReferenceEvent {

      final static int INCOMING = 0;
      final static int GENERALIZED = 1;
      final static int CROSS_SECTION = 2;
      final static int INFLUENCED = 3;
      final static int DEPENDENT = 4;
      final static int SEC_INFLUENCED = 5;
      final static int INVALID = 6;    
      final static int UNKNOWN = 7;    

      /**
       * Equals INVALID and counts the codes 0 to 5 that index the matrix rows. The matrix columns
       * cover only codes 0 to 4, and column 0 is INVALID in every row. For example, row
       * CROSS_SECTION (2), column GENERALIZED (1) gives CROSS_SECTION, and row INFLUENCED (3),
       * column DEPENDENT (4) gives INVALID.
       */
      final static int VALID_TYPES = 6;    

      // This matrix is used to determine the correct ref. events type
      final static int[][] REFERENCE_MATRIX = { 
                              { INVALID,        GENERALIZED,        CROSS_SECTION,  INFLUENCED,     DEPENDENT}, // Correlation (INCOMING)
                              { INVALID,        GENERALIZED,        CROSS_SECTION,  INFLUENCED,     DEPENDENT}, // Basic(GENERALIZED)
                              { INVALID,        CROSS_SECTION,      CROSS_SECTION,  INFLUENCED,     DEPENDENT}, // CrossSection(CROSS_SECTION)
                              { INVALID,        INFLUENCED,         INFLUENCED,     INFLUENCED,     INVALID}, // InfluenceOns(INFLUENCED)
                              { INVALID,        DEPENDENT,          DEPENDENT,      SEC_INFLUENCED, DEPENDENT}, // InfluenceOns(DEPENDENT)
                              { INVALID,        SEC_INFLUENCED,     SEC_INFLUENCED, SEC_INFLUENCED, INVALID}, // DependOns(SEC_INFLUENCED)
                              };

      public String getName();
      public double getCertainty();
      public EepExpression getCond();
      public String getCondStr();
      public int getType();

}
