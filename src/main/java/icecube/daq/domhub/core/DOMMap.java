/*
 * Holds one shared map from DOM ID strings to DOM objects, created on first use. The map is a
 * synchronized HashMap, so each single call is atomic.
 */
package icecube.daq.domhub.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps domid strings -> DOM objects
 */

public class DOMMap {
    private static DOMMap ourInstance;
    private Map dMap;
    public synchronized static DOMMap getInstance() {
        if(ourInstance==null) ourInstance = new DOMMap();
        return ourInstance;
    }

    private DOMMap() {
        dMap = Collections.synchronizedMap(new HashMap(64));
    } 

    /**
     * put replaces any DOM already stored under the same ID.
     */
    public void addDOM(String domID, DOM dom) { dMap.put(domID, dom); }

    public void removeDOM(String domID) { dMap.remove(domID); }

    public DOM getDOM(String domID) { return (DOM) dMap.get(domID); }

    public boolean containsDOM(String domID) { return dMap.containsKey(domID); }

    
    /**
     * The set is a live view of the map, so later additions and removals show through it.
     */
    public Set getDomIDSet() { return dMap.keySet(); }

   
    /**
     * Gives the same answer as containsDOM.
     */
    public boolean isDOMAvailable(String domID) {
        return dMap.containsKey(domID);
    } 

    public void clear() {
        dMap.clear();
    }
}
