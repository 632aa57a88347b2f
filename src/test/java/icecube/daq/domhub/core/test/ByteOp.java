package icecube.daq.domhub.core.test;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides static methods for set/get integers into a byte array
 */
public abstract class ByteOp {
	
	private static Log logger = LogFactory.getLog(ByteOp.class);

    /**
     * Get a 4-byte integer from an array of bytes starting at the specified start byte.
     *
     * @param startByte  Starting byte
     * @param array      array of bytes
     * @return           A 4-byte integer
     */
    final static int getInt(byte[] array, int startByte) {
        int val = 0;
        
        // On a short array the exception exists only to log a stack trace, and Integer.MIN_VALUE
        // is returned as a marker; stored bytes 80 00 00 00 decode to the same value.
        if (array.length < startByte+4){
            	try {
            		throw new Exception();
            	} catch (Exception ex){
            		logger.error("Bad start byte " + startByte
                        + " for " + array.length + "-byte array", ex);
            		val = Integer.MIN_VALUE;
            	}
        } else {
	        for (int i = startByte; i < (startByte + 4); i++) {
	            val = val << 8;
	            // Masking with 0xff stops the byte's sign extension from spilling into higher
	            // bits, and the compound assignment narrows back to int; bytes 01 02 03 04 give
	            // 0x01020304 and a byte of -1 adds 255.
	            val += ((long)array[i]) & 0xffL;
	        }
        }
        return val;
    }

    /**
     * Get a 2-byte short from an array of bytes starting at the specified start byte.
     *
     * @param startByte  Starting byte
     * @param array      array of bytes
     * @return           A 2-byte short
     */
    final static int getShort(byte[] array, int startByte) {
        
        if (array.length < startByte+2){
        	try {
        		throw new Exception();
        	} catch (Exception ex){
        		logger.error("Bad start byte " + startByte
                    + " for " + array.length + "-byte array", ex);
        		return Integer.MIN_VALUE;
        	}
        } else {
	        // The result is always in 0..65535, so it cannot equal the Integer.MIN_VALUE error
	        // marker; bytes ff fe give 65534.
	        return ((array[startByte] & 0xff) << 8) + (array[startByte + 1] & 0xff);
        }
    }

    /**
     * Dump an array of bytes to a hex-readable string.
     * @param   bytes An array of bytes.
     * @return        The string
     */
    public final static String hex(byte[] bytes) {
        return hex(bytes, 0, bytes == null ? 0 : bytes.length);
    }

    /**
     * Dump an array of bytes to a hex-readable string.
     * @param   bytes   An array of bytes.
     * @param   offset  Start offset
     * @param   len     Number of bytes
     * @return          The string.
     */
    public final static String hex(byte[] bytes, int offset, int len) {
        String hexStr = "0123456789abcdef";
        StringBuffer buf = new StringBuffer();
        // A null array gives an empty string; offset+len must stay within the array.
        for (int i = 0; bytes != null && i < len; i++) {
            if (i > 0) {
                buf.append(' ');
            }
            // High nibble first; the sign-extending shift is masked to 4 bits, so byte -1 prints
            // as "ff".
            buf.append(hexStr.charAt((bytes[offset + i] >> 4) & 0xF));
            buf.append(hexStr.charAt(bytes[offset + i] & 0xF));
        }
        return buf.toString();
    }

    /**
     * Set a 4-byte byte integer into an array of bytes starting at the specified start byte.
     * Use the big endian method (MSB into lowest numbered byte)
     *
     * @param startByte  Starting byte
     * @param val        4-byte integer
     * @param array      array of bytes
     */
    final static void setInt(byte[] array, int startByte, int val) {
        setInt(array, startByte, val, true);
    }

    /**
     * Set a 4-byte byte integer into an array of bytes starting at the specified start byte.
     *
     * @param startByte  Starting byte
     * @param val        4-byte integer
     * @param array      array of bytes
     * @param bigEndian  if true, use big endian method (MSB into lowest numbered byte)
     */
    final static void setInt(byte[] array, int startByte, int val, boolean bigEndian) {
        // On a short array this only logs, leaving the array unchanged and the caller uninformed.
        if (array.length < startByte+4){
            	try {
            		throw new Exception();
            	} catch (Exception ex){
            		logger.error("Bad start byte " + startByte
                        + " for " + array.length + "-byte array", ex);
            	}
        } else {
	
	        int curByte;
	        int incVal;
	        if (bigEndian) {
	            // Big endian fills from the last byte backwards, least significant byte first, so
	            // 0x01020304 at 0 gives bytes 01 02 03 04; little endian walks forwards and gives
	            // 04 03 02 01.
	            curByte = startByte + 3;
	            incVal = -1;
	        } else {
	            curByte = startByte;
	            incVal = 1;
	        }
	        int tmpVal = val;
	        for (int i = 0; i < 4; i++){
	            array[curByte] = (byte) (tmpVal & 0xff);
	            // The arithmetic shift copies the sign bit down, and the mask clears those copies;
	            // only the low byte of tmpVal is written each pass.
	            tmpVal = (tmpVal >> 8) & 0x00ffffff;
	            curByte += incVal;
	        }
        }
    }

    /**
     * Set an 8-byte long integer  into an array of bytes starting at the specified start byte.
     *
     * @param startByte  Starting byte
     * @param val        8-byte long integer
     * @param array      array of bytes
     */
    final static void setLong(byte[] array, int startByte, long val) {
        setLong(array, startByte, val, true);
    }

    /**
     * Set an 8-byte long integer  into an array of bytes starting at the specified start byte.
     *
     * @param startByte  Starting byte
     * @param val        8-byte long integer
     * @param array      array of bytes
     * @param bigEndian  if true, use big endian method (MSB into lowest numbered byte)
     */
    final static void setLong(byte[] array, int startByte, long val, boolean bigEndian) {
        if (array.length < startByte + 8){
           	try {
        		throw new Exception();
        	} catch (Exception ex){
        		logger.error("Bad start byte " + startByte
                    + " for " + array.length + "-byte array", ex);
        	}
        } else {
	        int curByte;
	        int incVal;
	        if (bigEndian) {
	            // Same scheme as setInt over 8 bytes.
	            curByte = startByte + 7;
	            incVal = -1;
	        } else {
	            curByte = startByte;
	            incVal = 1;
	        }
	        long tmpVal = val;
	        for (int i = 0; i < 8; i++){
	            array[curByte] = (byte) (tmpVal & 0xff);
	            tmpVal = (tmpVal >> 8) & 0x00ffffffffffffffL;
	            curByte += incVal;
	        }
        }
    }

    /**
     * Set a 2-byte byte integer into an array of bytes starting at the specified start byte.
     * Use the big endian method (MSB into lowest numbered byte)
     *
     * @param startByte  Starting byte
     * @param val        2-byte integer
     * @param array      array of bytes
     */
    final static void setShort(byte[] array, int startByte, int val) {
        setShort(array, startByte, val, true);
    }

    /**
     * Set a 2-byte byte integer into an array of bytes starting at the specified start byte.
     *
     * @param startByte  Starting byte
     * @param val        2-byte integer
     * @param array      array of bytes
     * @param bigEndian  if true, use big endian method (MSB into lowest numbered byte)
     */
    final static void setShort(byte[] array, int startByte, int val, boolean bigEndian) {
        if (array.length < startByte + 2){
           	try {
        		throw new Exception();
        	} catch (Exception ex){
        		logger.error("Bad start byte " + startByte
                    + " for " + array.length + "-byte array", ex);
        	}
       	
        } else {
	        int hiByte;
	        int loByte;
	        if (bigEndian) {
	            hiByte = startByte;
	            loByte = startByte + 1;
	        } else {
	            loByte = startByte;
	            hiByte = startByte + 1;
	        }
	        // Only the low 16 bits of val are stored; 0x12345 is written as 23 45 big endian.
	        array[hiByte] = (byte) ((val >> 8) & 0xff);
	        array[loByte] = (byte) (val & 0xff);
        }
    }

}
