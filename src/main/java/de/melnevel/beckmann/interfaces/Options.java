/*
 * Runnable contract whose data goes in and out as a raw HashMap.
 */
package de.melnevel.beckmann.interfaces;

import java.util.HashMap;

public interface Options extends Runnable{
    
    public void startCalc();
    public void stop(int id);
    public void setData(HashMap data);
    public HashMap getData();
    
}
