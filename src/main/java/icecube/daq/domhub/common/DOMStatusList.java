/*
 * Ordered, serializable list of DOM statuses whose count grows by one with each add; an index
 * outside 0 to count-1 makes getDOMStatus throw IndexOutOfBoundsException.
 */
package icecube.daq.domhub.common;

import java.io.Serializable;
import java.util.ArrayList;

public class DOMStatusList 
implements Serializable
{
    private int domcount = 0;
    private ArrayList dslist = new ArrayList(64);
    
    public void addDOMStatus(DOMStatus ds)
    {
        dslist.add(ds);
        domcount++;
    }
    
    public DOMStatus getDOMStatus(int index)
    {
        return (DOMStatus) dslist.get(index);
    }
    
    public int getDOMCount()
    {
        return domcount;
    }
}
