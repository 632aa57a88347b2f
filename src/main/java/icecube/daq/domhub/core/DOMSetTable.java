/*
 * Holds one shared table from DOM set names to DOMSet objects, created on first use. It is a
 * Hashtable, so each call is synchronized, and null names or sets throw NullPointerException.
 */
package icecube.daq.domhub.core;

import icecube.daq.domhub.common.DOMSet;

import java.util.Hashtable;
import java.util.Set;

/**
 * Maps DOM set names -> DOMSet objects
 */

public class DOMSetTable {
    private static DOMSetTable ourInstance;
    private Hashtable dSetTable;
    public synchronized static DOMSetTable getInstance() {
        if(ourInstance==null) ourInstance = new DOMSetTable();
        return ourInstance;
    }

    private DOMSetTable() {
        dSetTable = new Hashtable(64);
    } 
    /**
     * put replaces any DOMSet already stored under the same name.
     */
    public void addDOMSet(String dSetName, DOMSet dSet) {
	dSetTable.put(dSetName, dSet);
    }
    public void removeDOMSet(String dSetName) { 
	dSetTable.remove(dSetName); 
    }
    public DOMSet getDOMSet(String dSetName) { 
	return (DOMSet) dSetTable.get(dSetName); 
    }
    public boolean containsDOMSet(String dSetName) { 
	return dSetTable.containsKey(dSetName); 
    }
    /**
     * The set is a live view, so changes to the table show through it.
     */
    public Set getDOMSetNames() { 
	return dSetTable.keySet(); 
    }
    public void clear() {
        dSetTable.clear();
    }
}
