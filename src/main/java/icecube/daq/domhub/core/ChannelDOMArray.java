/*
 * Keeps one shared table of mainboard ID strings indexed by card, channel and A/B position. The
 * table is created on first use and sized from the DHConfig limits at that moment. Callers fill it
 * with setDOMID and read it with getDOMID, and clear sets every slot back to null.
 */
package icecube.daq.domhub.core;

/**
 * Simple singleton class to map card/channel/subchannel triples
 * to mainboard IDs.
 */

public class ChannelDOMArray {
    private static ChannelDOMArray ourInstance;
    private String[][][] channelToDom;

    public synchronized static ChannelDOMArray getInstance() {
        if(ourInstance==null) ourInstance = new ChannelDOMArray();
        return ourInstance;
    }

    private ChannelDOMArray() {
        DHConfig dhConf = DHConfig.getInstance();
        // With the DHConfig defaults this is 8 cards by 4 channels by 2 DOMs, and any index
        // outside those bounds throws ArrayIndexOutOfBoundsException.
        channelToDom = new String[dhConf.getMaxCards()][dhConf.getMaxChannelsPerCard()][dhConf.getMaxDOMsPerChannel()];
    }

    public String getDOMID(int card, int channel, char AorB) {
        int i;
        // Only 'A' maps to slot 0; any other char, including 'a', maps to slot 1.
        if(AorB=='A') i=0; else i=1;
        // Null comes back for a slot never set or cleared since.
        return channelToDom[card][channel][i];
    }

    public void setDOMID(int card, int channel, char AorB, String domid) {
        int i;
        if(AorB=='A') i=0; else i=1;
        channelToDom[card][channel][i] = domid;
    }

    public void clear() {
        for(int i = 0; i < channelToDom.length; i++)
            for(int j = 0; j < channelToDom[i].length; j++)
                for(int k = 0; k < channelToDom[i][j].length; k++)
                    channelToDom[i][j][k]= null;
    }  


}
