/*
 * Carries the power state and current of one DOR card channel as a serializable value. Hashing and
 * equality use only card and channel, so two reports on the same channel with different power
 * readings count as the same entry.
 */
package icecube.daq.domhub.common;

import java.io.Serializable;

public class CabledChannelStatus implements Serializable
{
    private int card;
    private int channel;
    private boolean isPowered;
    private float current;
    
    public CabledChannelStatus(int card, int channel, boolean isPowered, float current)
    {
        this.card = card;
        this.channel = channel;
        this.isPowered = isPowered;
        this.current = current;
    }
    
    public int getCard() { return card; }
    public float getCurrent() { return current; }
    public boolean isPowered() { return isPowered; }
    public int getChannel() { return channel; }
    
    /**
     * Joins the decimal digits of card and channel and parses the result. For example, card 1 and
     * channel 2 give "12", so the hash is 12. Card 1 with channel 23 and card 12 with channel 3
     * both give 123, and equals still tells them apart.
     */
    public int hashCode()
    {
        StringBuffer num = new StringBuffer();
        num.append(Integer.toString(card));
        num.append(Integer.toString(channel));
        
        return new Integer(num.toString()).hashCode();        
    }
    
    public boolean equals(Object o)
    {
        return (o instanceof CabledChannelStatus) && 
        ((CabledChannelStatus) o).getCard() == card &&
        ((CabledChannelStatus) o).getChannel() == channel;
    }
    
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        s.append("CabledChannelStatus ");
        s.append(hashCode());
        s.append("\n");
        s.append("card: ");
        s.append(card);
        s.append("\n");
        s.append("channel: ");
        s.append(channel);
        s.append("\n");
        s.append("isPowered: ");
        s.append(isPowered);
        s.append("\n");
        s.append("current: ");
        s.append(current);
        return s.toString();
    }
}
