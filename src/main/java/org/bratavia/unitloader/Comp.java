package org.bratavia.unitloader;

import java.util.List;

/**
 * This class models comparisons.
 * One string element of the LHS of the comparison points
 * to an attribute of the unit schema and the other side
 * is a string or a List of strings representing the value
 * for the RHS. 
 *
 */
public class Comp{
    //the op is the operator to be used (lt, gt, eq, and so on)
    private String op;
    //the elem is a string pointing to the concept (given by the applied concept schema)
    private String elem;
    //this object holds the current value for the ref element, it is either a String
    //or a List of Strings
    private Object value;

    
    /**
     * 
     * @param op operator to be used, only 'in' is valid for lists
     * @param elem element for the left side of the comparison (the RHS should hold the value or a list of values)
     * @param value object holding the list of values
     * @param typeChecking whether the operator is checked against the type of the concept
     */
    public Comp(String op, String elem, List value, boolean typeChecking){
	// Only 'in' takes a list. The operator is checked before any field is set, so a rejected
	// operator throws before anything is stored. A null op throws NullPointerException at this
	// call.
	if (op.equals("in")) {
	    // With type checking off, any elem is accepted for 'in' without asking StaticStuff for its
	    // type.
	    if (typeChecking) {
		String type = StaticStuff.getQueryConceptType(elem);
		if (! StaticStuff.matchOpType(op, type) ) {
		    throw new IllegalArgumentException(op + " does not support " + type + " values.");
		}
	    }
	    this.op = op;
	    this.elem = elem;
	    this.value = value;
	}
	else {
	    throw new IllegalArgumentException(op + " is not a valid operator for lists. Use 'in'.");
	}
    }
    
    /**
    *
    * @param op operator for comparison (from the domain lt, gt, eq, like, neq, gteq,...)
    * @param elem element for the left side of the comparison (the RHS will hold the value)
    * @param value string with the value
    * @param typeChecking whether checking ofthe validity of the operator type
    */
    public Comp(String op, String elem, String value, boolean typeChecking){
	// The single-value form accepts exactly these seven operators. 'in', 'isNull' and 'isNotNull'
	// are rejected here and must use the other constructors.
	if ( op.equals("eq") 
	   || op.equals("neq") 
           || op.equals("lt") 
           || op.equals("lteq") 
           || op.equals("gt") 
           || op.equals("gteq") 
           || op.equals("like") ) {
	    if (typeChecking) {
		String type = StaticStuff.getQueryConceptType(elem);
		if (! StaticStuff.matchOpType(op, type) ) {
		    throw new IllegalArgumentException(op + " does not support " + type + " values.");
		}
	    }
		this.op = op;
		this.elem = elem;
		this.value = value;
	}
	else {
	    throw new IllegalArgumentException(op + " is not a valid operator. Use 'lt', 'lteq', 'gt', 'gteq', 'eq', or 'neq'.");
	}
    }

    /**
    * 
    * @param op operator for comparison, should be one of 'isNull', 'isNotNull'
    * @param elem element the operartor acts on
    */
   public Comp (String op, String elem){
       // Unary comparisons carry no right-hand side, so value stays null for them.
       if ( op.equals("isNull") 
	    || op.equals("isNotNull")) {
	   this.op = op;
	   this.elem = elem;
	   value = null;
       }
       else {
	   throw new IllegalArgumentException(op + " is not a valid operator. Use 'isNull' or 'isNotNull' instead.");
       }
   }

    
    public String getOp(){
	return op;
    }
    
    public String getElem(){
	return elem;
    }
	
    /**
     * Returns a List for 'in', a String for the seven binary operators and null for
     * 'isNull'/'isNotNull'. Callers cast according to getOp().
     */
    public Object getValue(){
	return value;
    }
}
