/*
 * Signals a haplotype ID absent from the phenotype data; which holds it or stays null.
 */
package de.melnevel.beckmann.control;

public class WrongIDException extends Exception {
    public String which=null;
    
    public WrongIDException() {
        super();
    }
    public WrongIDException(String name) {
        super();
        which=name;
    }
}
