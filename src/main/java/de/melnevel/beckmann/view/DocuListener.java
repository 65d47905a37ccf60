/*
 * Keeps a setting in step with a Swing text field. On every insert, removal or attribute change,
 * the whole document text is parsed according to kind and passed, with the field's name, to the
 * Contact's updata. Kind 0 parses an Integer, 1 uses Helping.parseDouble, 2 passes the String, and
 * 4 parses a Long; any other kind sends nothing.
 */
package de.melnevel.beckmann.view;

import de.melnevel.beckmann.control.Helping;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * This class implements the listeners objects which control the in text fields inserted by the user
 */
class DocuListener implements DocumentListener { 
 
    private String name; 
    private Contact call;
    private int kind;
    
    public DocuListener(){
        
    }
    
    public DocuListener(String name, int kind, Contact father) 
    { 
        this.name=name;
        this.call=father;
        this.kind=kind;
    }
 
/**
 * (non-Javadoc)
 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
 */
public void changedUpdate(DocumentEvent de) { 
    try 
    { 
        // The full text is read rather than just the changed part, so the value sent reflects the
        // field's whole current content.
        String zw = de.getDocument().getText(0, de.getDocument().getLength());
        switch (kind){
        	case 0: call.updata(name,new Integer(zw)); break;
			case 1: call.updata(name,Helping.parseDouble(zw)); break;
			case 2: call.updata(name,new String(zw)); break;
			case 4: call.updata(name,new Long(zw)); break;
			// If the text does not parse, for example an empty field after "12" is deleted, the
			// exception is swallowed and no update is sent for that edit.
			default : break;
		}    	
    } 
    catch (BadLocationException e) 
    { 

    } catch (NumberFormatException exc){
    	
    }
} 

/**
 * (non-Javadoc)
 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
 */
public void insertUpdate(DocumentEvent de)
{ 
  			try 
			{ 
				// Same reading and parsing as changedUpdate, run after text is inserted.
				String zw = de.getDocument().getText(0, de.getDocument().getLength());
				switch (kind){
				    case 0: call.updata(name,new Integer(zw)); break;
					case 1: call.updata(name,Helping.parseDouble(zw)); break;
					case 2: call.updata(name,new String(zw)); break;
					case 4: call.updata(name,new Long(zw)); break;
					default : break;
				}    	
				   	
			} 
			catch (BadLocationException e) 
			{ 
			} catch (NumberFormatException exc){
			    	
			}
} 

/**
 * (non-Javadoc)
 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
 */
public void removeUpdate(DocumentEvent de) 
{ 
    try 
    { 
    	// Same again after text is removed; clearing a numeric field therefore sends nothing.
    	String zw = de.getDocument().getText(0, de.getDocument().getLength());
        switch (kind){
			case 0: call.updata(name,new Integer(zw)); break;
			case 1: call.updata(name,Helping.parseDouble(zw)); break;
			case 2: call.updata(name,new String(zw)); break;
			case 4: call.updata(name,new Long(zw)); break;
			default : break;
		}
    } catch (BadLocationException e)   { 
    
    } catch (NumberFormatException exc){ 	
    }
} 

}
