package icecube.daq.domhub.common;

import java.io.Serializable;

/**
 * Snapshot of one DOM's identity, owner, run state and DOR card position.
 */
public class DOMStatus
implements Serializable
{

	private String DOMID;
	private byte reservation;
	private byte DOMRunState;
	private int card;
	private int channel;
	/**
	 * Subchannel is a single character giving the DOM's position on the channel.
	 */
	private char subchannel;

	/**
	 * @param DOMID DOM MB identifier
	 * @param reservation - Client id of the client that
	 * (has most recently) reserved the DOM
	 * @see DOMReservations
	 * @param DOMRunState state of the DOM state machine
	 * that the DOM resides in (may already be reserved.)
	 * @see DOMRunStates
	 */
	public DOMStatus(String DOMID, byte reservation, byte DOMRunState, int card, int channel, char subchannel)
	{
		this.DOMID = DOMID;
		this.reservation = reservation;
		this.DOMRunState = DOMRunState;
		this.card = card;
		this.channel = channel;
		this.subchannel = subchannel;
	}
	
	public String getDOMID() { return DOMID; }
	public byte getReservation() { return reservation; }
	public byte getDOMRunState() { return DOMRunState; }
	public int getCard() { return card; }
	public int getChannel() { return channel; }
	public char getSubchannel() { return subchannel; }
	
	public String toString()
	{
		return 	new String("DOMStatus object-- \n DOMID: " + DOMID + "\n" +
				   "reservation: " + (new Byte(reservation)).toString() + "\n" +
				   "DOM run state: " + (new Byte(DOMRunState)).toString() + "\n" +
				   "DOR card: " + card + "\n" +
				   "channel: " + channel + "\n" +
				   "subchannel: " + subchannel);
	}
}
