/*
 * Holds one shared array of CardDriver objects for slots 0 to 7, filled when the array is first
 * built. The driver factory supplies a driver for each slot where a card is present. If the DOR
 * driver is absent, building throws DHDriverException and getInstance passes it on, leaving the
 * instance unset so a later call tries again.
 */
package icecube.daq.domhub.core;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.driver.CardDriver;
import icecube.daq.domhub.driver.DHDriverFactory;
import icecube.daq.domhub.driver.DHDriverFactoryImpl;

/**
 * Singleton class mapping slots 0-7 to DOR cards.
 */

public class DORCardArray {
    int numCards = 8;
    /**
     * Field initializers run in order, so numCards is already 8 here and the array gets length 8.
     */
    private CardDriver[] cards =  new CardDriver[numCards];
    private static DORCardArray ourInstance;
    private DHDriverFactory dhDriverFactory = DHDriverFactoryImpl.getInstance();

    public synchronized static DORCardArray getInstance() throws DHDriverException {
        if(ourInstance==null) ourInstance =  new DORCardArray();
        return ourInstance;
    }

    private DORCardArray() throws DHDriverException {
        if(!CardDriver.isDriverPresent())
            throw new DHDriverException("DOR Driver not present");
        
        for (int i =0; i<numCards; i++)
            if (CardDriver.isCardPresent(i)) 
                cards[i] = dhDriverFactory.getCardDriver(i);
    }

    /**
     * Gives null for a slot where no card was found; indices outside 0-7 throw
     * ArrayIndexOutOfBoundsException.
     */
    public CardDriver getCard(int cardNum) { return cards[cardNum]; }
}
