/*
 * Keeps channel statuses in a list that is reached only through one shared list iterator, and
 * keeps that iterator's cursor position across serialization.
 */
package icecube.daq.domhub.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;

public class CabledChannelStatusList implements Serializable
{
    private ArrayList cabledChannelStatusList = new ArrayList();
    /**
     * Transient because a ListIterator is not written out, and this initializer does not run on
     * deserialization, so readObject rebuilds it.
     */
    transient ListIterator it = cabledChannelStatusList.listIterator();

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        // The cursor index is written after the list so readObject can reopen the iterator at the
        // same place.
        out.writeInt(it.nextIndex());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        it = cabledChannelStatusList.listIterator(in.readInt());
    }
    
    /**
     * Inserts just before the cursor, so next() will not return the new item afterwards but
     * previous() will.
     */
    public void addCabledChannelStatus(CabledChannelStatus ccs) { it.add(ccs); }
    public boolean hasNext() { return it.hasNext(); }
    public CabledChannelStatus next() { return (CabledChannelStatus) it.next(); }
    public CabledChannelStatus previous() { return (CabledChannelStatus) it.previous(); }
    
}
