/*
 * Holds one node of a boolean query tree: an operator name plus one or two operands, each a nested
 * QBool or a Comp, so trees of any depth are built bottom-up. The binary constructors accept only
 * and, or, nand and nor; the unary ones accept only not and leave the second operand null. The
 * list constructor turns several values for one element into a chain of or-nodes over Comp leaves.
 * Operands come back as Object, so callers use isQBool to pick the cast.
 */
package org.bratavia.unitloader;

import java.util.Iterator;
import java.util.List;

public class QBool {
/**
 * Always one of and, or, nand, nor or not, since every constructor checks or sets it; a null op
 * throws NullPointerException from equals.
 */
private String op;
private Object first;
private Object second;

//###############################
//CONSTRUCTOR
public QBool(String op, QBool first, QBool second){
	if (!(op.equals("and") || op.equals("or") || op.equals("nand") || op.equals("nor"))){
		throw new IllegalArgumentException(op+" is not a valid operator. Use 'and', 'or', 'nand', or 'nor'.");
	}
	this.op = op;
	this.first = first;
	this.second = second;
}

public QBool(String op, QBool first, Comp second){
	if (!(op.equals("and") || op.equals("or") || op.equals("nand") || op.equals("nor"))){
		throw new IllegalArgumentException(op+" is not a valid operator. Use 'and', 'or', 'nand', or 'nor'.");
	}
	this.op = op;
	this.first = first;
	this.second = second;
}

public QBool(String op, Comp first, QBool second){
	if (!(op.equals("and") || op.equals("or") || op.equals("nand") || op.equals("nor"))){
		throw new IllegalArgumentException(op+" is not a valid operator. Use 'and', 'or', 'nand', or 'nor'.");
	}
	this.op = op;
	this.first = first;
	this.second = second;
}

public QBool(String op, Comp first, Comp second){
	if (!(op.equals("and") || op.equals("or") || op.equals("nand") || op.equals("nor"))){
		throw new IllegalArgumentException(op+" is not a valid operator. Use 'and', 'or', 'nand', or 'nor'.");
	}
	this.op = op;
	this.first = first;
	this.second = second;
}

/**
 * Unary form: second stays null, so isQBool(2) returns false for it.
 */
public QBool(String op, QBool arg){
	if (!(op.equals("not"))){
		throw new IllegalArgumentException(op+" is not a valid operator. Use 'not'.");
	}
	this.op = op;
	this.first = arg;
}

public QBool(String op, Comp arg){
	if (!(op.equals("not"))){
		throw new IllegalArgumentException(op+" is not a valid operator. Use 'not'.");
	}
	this.op = op;
	this.first = arg;
}

// Builds an or-chain of comparisons, one per value in the list (consumes the list)
public QBool(String compOp, String elem, List valList){
	// The list must support add and remove, since a single value is duplicated below to give or(a,
	// a), and the first two entries are removed.
	if (valList.size() <= 0) throw new IllegalArgumentException("value list is empty.");
	if (valList.size() == 1){
		valList.add(valList.get(0));
	}
	this.op = "or";
	this.first = new Comp(compOp, elem, valList.get(0).toString(), true);
	valList.remove(0);
	// Example: values [a, b, c, d] give first = Comp(a), then lastObj = Comp(b), then or(b, c),
	// then or(or(b, c), d) as second; the list is left holding [c, d].
	Object lastObj = new Comp(compOp, elem, valList.get(0).toString(), true);
	valList.remove(0);
	Object QBoolObj;
	Iterator i = valList.iterator();
	while (i.hasNext()){
		Comp compObj = new Comp(compOp, elem, i.next().toString(), true);
		// first is always a Comp here, so this is true only on the first pass, while lastObj is
		// still the lone Comp for the second value.
		if (lastObj.getClass() == this.first.getClass()){
			QBoolObj = new QBool("or", (Comp)lastObj, compObj);
		} else {
			QBoolObj = new QBool("or", (QBool)lastObj, compObj);
		}
		lastObj = QBoolObj;
	}
	this.second = lastObj;
}

//##########################
//FUNCTIONS
public boolean isQBool(int firstOrSecond){
	if (firstOrSecond == 1) return (first instanceof QBool);
	else if (firstOrSecond == 2) return (second instanceof QBool);
	else throw new IllegalArgumentException(firstOrSecond+" is an illegal value for this function. Use 1 or 2!");
}

//###############################
//GETTER
public String getOp(){
	return this.op;
}

public Object getFirst(){
	return this.first;
}

public Object getSecond(){
	return this.second;
}

}
