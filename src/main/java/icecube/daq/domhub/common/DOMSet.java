package icecube.daq.domhub.common;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A group of 1 or more DOMMainBoards.  Used to simplify
 *  commands that apply in common to a number of DOMs.
 *
 */
public class DOMSet 
implements Serializable
{
	/**
	 * DOM IDs are held in a HashSet, so adding one twice has no effect and the order is not kept.
	 */
	private HashSet domSet = new HashSet();
	private String name;
	/**
	 * Specify a unique name for this domSet.  This name can be used in
	 * other commands to easily refer to all of the DOMs in this set.
	 */
	public DOMSet(String domSetName)
	{
        name =  domSetName;
	}
    
	/** Get the name that represents this set of DOMs. */
    public String getDOMSetName() { return name; }
    
	/**
	 * Add a DOM to this set.
	 */
	public void addDOM(String domID)
	{ domSet.add(domID); }
    
    /**
     * Removing an ID that is not in the set changes nothing.
     */
    public void removeDOM(String domID)
    { domSet.remove(domID); }
    
    public String toString()
    { return domSet.toString(); }
    
    public Iterator iterator()
    { return domSet.iterator(); }
}
