package icecube.daq.domhub.util;

/**
 * Stand-in for the JDK's former <code>sun.misc.CRC16</code>, which YModem1k
 * used and which Java 9 removed. A bitwise CRC-16 (polynomial 0x1021,
 * initial value 0) in augmented form: the bits of each byte are shifted in
 * most significant first, and the CRC of the data stands in
 * <code>value</code> after two zero bytes more are fed.
 */
public class CRC16 {

    /** The CRC register, 16 bits. */
    public int value;

    public CRC16() {
        value = 0;
    }

    /** Shift one byte into the register. */
    public void update(byte aByte) {
        int a = aByte;
        for (int i = 0; i < 8; i++) {
            a <<= 1;
            int b = (a >>> 8) & 1;
            if ((value & 0x8000) != 0) {
                value = ((value << 1) + b) ^ 0x1021;
            } else {
                value = (value << 1) + b;
            }
        }
        value &= 0xffff;
    }

    public void reset() {
        value = 0;
    }
}
