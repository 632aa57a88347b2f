/*
 * Acts as a value key for one DOR channel position made of card, wire pair and A/B. equals and
 * hashCode use only those three fields, so two tuples for the same position match in hash maps and
 * sets even when their drivers differ.
 */
package icecube.daq.domhub.core;

import icecube.daq.domhub.driver.DOMDriver;

/**
 * Holds card/wirepair/AorB which index a DOR channel,
 * plus the DOMDriver attached to it
 */

public class DOMTuple {
    private int cardNum;
    private int wirepair;
    private char AorB;
    private DOMDriver dDriver = null;

    public DOMTuple(int cardNum, int wirepair, char AorB) {
        this.cardNum = cardNum;
        this.wirepair = wirepair;
        this.AorB = AorB;
    }

    public int getCardNum() { return cardNum; }
    public int getWirepair() { return wirepair; }
    public char getAorB() { return AorB; }

    /**
     * The driver is left out of equals and hashCode, so it can change while the tuple sits in a
     * hash set.
     */
    public void setDDriver(DOMDriver dDriver) {this.dDriver = dDriver;}
    public DOMDriver getDDriver() {return dDriver;}
    
    public boolean equals(Object o) {
        if (!(o instanceof DOMTuple)) return false;
        return ((cardNum == ((DOMTuple) o).getCardNum()) &&
                (wirepair == ((DOMTuple) o).getWirepair()) &&
                (AorB == ((DOMTuple) o).getAorB()));
    }

    public int hashCode() {
        // Example: card 1, pair 2, 'A' (65) gives (31+2)*31+65 = 1088.
        return (cardNum * 31 + wirepair) * 31 + AorB;
    }

    public String toString() {
        // The parts are joined without separators, e.g. card 1, pair 2, 'A' gives "12A".
        return Integer.toString(cardNum)+Integer.toString(wirepair)+AorB;
    }
    
    
}
