/*
 * Holds the process-wide driver mode and hands out one shared DHDriverFactory chosen from it.
 * setDhMode has to be called before the first getInstance, because the factory is created once and
 * cached; later mode changes still reach getDhMode, which CardDriver's presence checks read, but
 * not the cached factory.
 */
package icecube.daq.domhub.driver;

import icecube.daq.domhub.common.DHDriverException;

public class DHDriverFactoryImpl
    {
    private static DHDriverFactory instance;
    private static int dhMode = DriverConstants.REAL_DRIVER_MODE;

    public static void setDhMode(int mode)
    {
        dhMode = mode;
    }
    
    public static int getDhMode()
    {
        return dhMode;
    }

    public static DHDriverFactory getInstance()
        throws DHDriverException
        {
        if(instance == null)
            {
            // SERIAL_MODE always throws and leaves instance null; REAL_DRIVER_MODE,
            // SIM_SOCKET_MODE and any unknown value all yield the RealDHDriverFactory singleton.
            switch(dhMode)
            {
            case DriverConstants.SERIAL_MODE : 
                throw new DHDriverException("Mode 0 not implemented yet!");
            case DriverConstants.REAL_DRIVER_MODE : 
                if((instance = RealDHDriverFactory.getInstance()) == null);
                break;
            case DriverConstants.SIM_SOCKET_MODE :
            default :
                if((instance = RealDHDriverFactory.getInstance()) == null);
                break;
            }
        }
        return instance;
        }
}
