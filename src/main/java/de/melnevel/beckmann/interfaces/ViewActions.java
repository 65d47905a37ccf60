/*
 * Callback contract taking string messages through write, writen and finished, plus raw HashMap
 * data.
 */
package de.melnevel.beckmann.interfaces;

import java.util.HashMap;

public interface ViewActions{
    
    public void write(String message);
    public void writen(String message);
    public void setData(HashMap dat);
    public void finished(String message);
    
}
