/*
 * Wraps one length-prefixed binary hit record read from a ByteBuffer, taking a DOM id from byte
 * offset 8 and a timestamp from offset 24 while keeping the whole record as bytes. compareTo
 * orders by timestamp alone and never returns 0, so a TreeSet keeps records with equal times as
 * separate entries.
 */
package icecube.testdaq.sort;

import java.nio.ByteBuffer;

/**
 * Implementation of TimeStamped for creating interface to event binary record
 */

public class HitRecordShell implements TimeStamped
{
    private long timeStamp;
    private long domId;
    private byte[] data;

    private HitRecordShell()
    {
    }

    public boolean equals(Object o)
    {
	if (this == o)
	    return true;
	else
	    return false;
    }

    public int compareTo(Object o)
    {
	TimeStamped t = (TimeStamped) o;
	if (timeStamp < t.getNumericalTime())
	    return -1;
	else
	    return 1;
    }

    public long getNumericalTime()
    {
	return timeStamp;
    }

    public long getDomId()
    {
	return domId;
    }

    public byte[] getBinaryData()
    {
	return data;
    }

    public static HitRecordShell parseHitRecord(ByteBuffer bb)
    {
	if (bb.limit() - bb.position() < 32)
	    return null;

	HitRecordShell s = new HitRecordShell();
	int length = bb.getInt(bb.position());

	// A partial record returns null with the buffer position unchanged, so the caller's compact()
	// keeps its bytes for the next read.
	if (bb.limit() - bb.position() < length)
	    return null;

	s.domId = bb.getLong(bb.position() + 8);
	s.timeStamp = bb.getLong(bb.position() + 24);
	s.data = new byte[length];
	bb.get(s.data);
			
	return s;
    }
}
