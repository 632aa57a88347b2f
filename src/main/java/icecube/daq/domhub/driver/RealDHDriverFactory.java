/*
 * Provides the single DHDriverFactory for hardware access, building a new card or DOM driver on
 * every call rather than caching them.
 */
package icecube.daq.domhub.driver;

import icecube.daq.domhub.common.DHDriverException;

public class RealDHDriverFactory implements DHDriverFactory
{
    private static final RealDHDriverFactory INSTANCE =
    new RealDHDriverFactory();
    private RealDHDriverFactory()
    {
    }
    public static DHDriverFactory getInstance()
    {
        return INSTANCE;
    }
    public CardDriver getCardDriver(int card) throws DHDriverException
    {
        return new RealCardDriver(card);
    }
    public DOMDriver getDOMDriver(CardDriver card, int channel, char subchannel)
    throws DHDriverException
    {
        // Passes the card driver, channel and subchannel unchanged to RealDOMDriver's constructor.
        return new RealDOMDriver(card, channel, subchannel);
    }
}
