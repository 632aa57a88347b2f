/*
 * Collects shared constants: the driver mode codes read by DHDriverFactoryImpl, the proc and
 * device directory roots, DOMhub hardware counts and message size limits.
 */
package icecube.daq.domhub.driver;

public class DriverConstants
{

        public static final int      SERIAL_MODE = 0;
        public static final int REAL_DRIVER_MODE = 1;
        public static final int   SIM_SOCKET_MODE = 2;

        public static final String    PROCDIR = "/proc/driver";

        public static final String domHubDir = PROCDIR + "/domhub";

        public static final String DEVDIR = "/dev";

        // DOMhub hardware additional constraints
        public static final int CARDS_PER_DOMHUB = 8;
        public static final int WIRE_PAIRS_PER_CARD = 4;
        /**
         * Two DOMs per wire pair gives 4 * 2 = 8 DOMs per card.
         */
        public static final int DOMS_PER_CARD = WIRE_PAIRS_PER_CARD * 2;
        /**
         * 8 DOMs per card times 8 cards gives 64 DOMs per DOMhub.
         */
        public static final int DOMS_PER_DOMHUB = DOMS_PER_CARD * CARDS_PER_DOMHUB;

        // Implementation Parameters

        // Maximum message sizes
        public static final int MAX_MESSAGE_SIZE = 4096;
        public static final int MAX_DOMAPP_MSG_SIZE = 4096;


        public static final int TCALIB_RECORD_SIZE = 292;


        // Private constructor prevents instances
        private DriverConstants() { }
}
