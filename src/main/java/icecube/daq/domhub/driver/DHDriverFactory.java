/*
 * Supplies a card driver by card number and a DOM driver by card, channel and subchannel.
 */
package icecube.daq.domhub.driver;

import icecube.daq.domhub.common.DHDriverException;

public interface DHDriverFactory
{
    CardDriver getCardDriver(int card)
    throws DHDriverException;
    DOMDriver getDOMDriver(CardDriver card, int channel, char subchannel)
    throws DHDriverException;
}
