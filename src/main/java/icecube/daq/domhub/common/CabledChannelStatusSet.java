/*
 * Collects channel statuses in a hash set, so a second status for a card and channel already
 * present is dropped and the first one is kept; iteration order is unspecified.
 */
package icecube.daq.domhub.common;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

public class CabledChannelStatusSet implements Serializable
{
    private HashSet cabledChannelStatusSet = new HashSet();
    
    public void addCabledChannelStatus(CabledChannelStatus ccs) 
    {
        cabledChannelStatusSet.add(ccs); 
    }
    
    public String toString()
    {
        return cabledChannelStatusSet.toString();
    }
    
    public Iterator iterator()
    {
        return cabledChannelStatusSet.iterator();
    }
    
    
}
