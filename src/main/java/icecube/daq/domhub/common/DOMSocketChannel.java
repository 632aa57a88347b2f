package icecube.daq.domhub.common;

import java.io.Serializable;
import java.net.InetSocketAddress;

/**
 * Contains info to point a client to a DOM's
 *  active data channel (e.g. monitor, waveform)
 */
public class DOMSocketChannel 
implements Serializable
{
	private String DOMID;
	private byte socketChannelType;
	private String host;
	private int port;
    
	public DOMSocketChannel(String domid, byte sct, String host, int port)
	{
		DOMID = domid;
		socketChannelType = sct;
		this.host = host;
		this.port = port;
	}
    
    public String getDOMID()
    { return DOMID; }
    public byte getSocketChannelType()
    { return socketChannelType; }
    
    public String getHost()
    { return host; }
    
    public int getPort()
    { return port; }
	
    /**
     * Builds a new address on each call, so the host name is resolved each time.
     */
    public InetSocketAddress getSocketAddress()
    { return new InetSocketAddress(host, port); }
    
	public String toString()
	{
		// Resolving the host name here can mean a name lookup each time this is printed.
		return (new InetSocketAddress(host, port).getHostName() + ":" +
				socketChannelType + ":" + DOMID);
	}
    
    /**
     * A socket channel is identified as a specific socket 
     * type (e.g. monitor) for a specific DOM.  If both the
     * socketChannelType and the DOMID are the same, then it is
     * a duplicate request.
     */
    public boolean equals(Object obj)
	{
		if (obj instanceof DOMSocketChannel)
		{
			DOMSocketChannel ch = (DOMSocketChannel) obj;
			if ((!DOMID.equals(ch.DOMID)) || (socketChannelType != ch.socketChannelType))
				return false;
			return true;
		}
		return false;
	}
	/**
     * hashCode is just the hash code of the DOMID and the socketChannelType
     *  combined together.
     */
    public int hashCode()
	{
		return (DOMID.hashCode() * 31 + socketChannelType);
	}
}
