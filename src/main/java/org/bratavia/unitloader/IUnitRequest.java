/*
 * Declares one callback, contProcessing, that hands a list of units to an implementer.
 */
package org.bratavia.unitloader;

import java.util.List;

public interface IUnitRequest{

    public void contProcessing(List units);
    
}
