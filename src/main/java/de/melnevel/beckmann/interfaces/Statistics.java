/*
 * Runnable contract: calculateT maps raw HashMap data to doubles; p-values are read separately.
 */
package de.melnevel.beckmann.interfaces;

import java.util.HashMap;

public interface Statistics extends Runnable{
    
    public double[] calculateT(HashMap data);
    public void setData(HashMap data);
    public double[] getPvalues();
    
}
