package org.bratavia.unitloader;

/**
 * Some very generic exception class thrown when malformed
 * queries to the ProtocolQuery should occur.
 *
 */
public class ProtocolException extends Exception{
    
    /**
     * Public constructor without message
     *
     */
    public ProtocolException(){
        // ProtocolQuery throws this message-less form and catches it itself, so it does not reach
        // ProtocolQuery's callers.
        super();
    }

    /**
     * Public constructor with message
     *
     */
    public ProtocolException(String message){
        super(message);
    }
}
