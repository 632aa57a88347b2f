/*
 * Queries and controls one DOMhub card through the one-line text files under
 * /proc/driver/domhub/card<N>. The constructor refuses to build an instance unless the driver and
 * card directories are present, then fixes the card number used in every later path. Each query
 * builds a per-pair or per-DOM path, reads the line with readStringFromProcFile, matches it
 * against a fixed sentence pattern and turns one captured word or number into the result;
 * setChannelPower writes text to the pair's pwr file instead. Missing files, read errors and lines
 * that do not match raise DHDriverException.
 */
package icecube.daq.domhub.driver;

import icecube.daq.domhub.common.DHDriverException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * This class represents a reference to a specific card driver within
 * the driver jar file.  Any CardDriver instance is only valid after
 * the underlying driver itself has been opened. Much less functionality is available
 * within each card, compared to a full-blown DOMDriver.  However it is the
 * case that many operations performed on a DOM actually use operations belonging to
 * the card itself, such as changing the power modes.
 * </p>
 */
public class RealCardDriver extends CardDriver  {

        /**
         * Package-private, so code outside this package gets instances through
         * RealDHDriverFactory.getCardDriver. Both checks come from CardDriver: in SIM_SOCKET_MODE
         * they accept any card from 0 to 7 without looking at /proc, otherwise /proc/driver/domhub
         * and its card<icard> subdirectory must exist and be readable. card is set only after both
         * pass.
         */
        RealCardDriver(int icard) throws DHDriverException
        {
            // First check to see if driver is present
            if(!isDriverPresent()) throw new DHDriverException(
                  "no device driver present!  Did you insmod dh?");
            // Now check to see if card is present
            if(!isCardPresent(icard)) throw new
            DHDriverException("card " + icard + " not present");
            // It's OK so initialize class
            card = icard;
        }

        /**
         * Reads the contents of a proc file into a Java String.
         * @param inputFileName a <code>String</code> value
         * @exception IOException if an error occurs
         * @return a <code>String</code> value - the contents of the proc file
         * excluding the terminating newline character
         */
        private String readStringFromProcFile(String inputFileName)
        throws IOException {
          final int MAXSTRLEN = 4096;
          File tmp = new File(inputFileName);
          FileInputStream in  = new FileInputStream(tmp);
          FileChannel chan = in.getChannel();
          ByteBuffer bb = ByteBuffer.allocate(MAXSTRLEN);
          // A single read of at most 4096 bytes, so text beyond that is never seen; nbytes is the
          // count actually read, while the String below decodes the whole buffer, unused zero
          // bytes included.
          int nbytes = chan.read(bb);
          String s = new String(bb.array());
          chan.close();
          in.close();
          // Strip trailing newline
          return s.substring(0,nbytes-1);
        }

        public boolean isChannelCabled(int channel)
        throws DHDriverException
        {
                // For card 2 and channel 3 this gives /proc/driver/domhub/card2/pair3; channel is
                // not range-checked, so a pair that does not exist ends in the missing-directory
                // exception below.
                String chanDir = "/proc/driver/domhub/card" + card + "/pair" +
                channel;
                File channel_proc_dir = new File(chanDir);

                if (channel_proc_dir.exists() && channel_proc_dir.canRead() ) {
                   // Open the cable file
                   String isCabledFile = chanDir + "/is-plugged";
                   try {
                         String fromProc = readStringFromProcFile(isCabledFile);
                         // group(3) takes all the non-digit text between the pair number and
                         // 'plugged in', so 'Card 2 Pair 3 is plugged in.' gives 'is' and true,
                         // and any other wording there gives false. The card and pair numbers in
                         // the text are matched but not compared with card and channel.
                         Pattern pat = Pattern.compile("Card (\\d+) Pair (\\d+) (\\D+) plugged in.");
                         Matcher match = pat.matcher(fromProc);
                         if(!match.matches()) {
                         throw new DHDriverException("Malformed proc file string, '" + fromProc + "' from " + isCabledFile);
                         }
                         if(!match.group(3).equals("is")) return false;
                         return true;
                   } catch (IOException e) {
                           throw new DHDriverException("Can't read from proc file " + isCabledFile);
                   }
                } else {
                    throw new DHDriverException("pair proc file " + channel_proc_dir + " doesn't exist!");
                }
        }
        public boolean isDOMCommunicating(int channel, char dom)
        throws DHDriverException {
                String chanDir = "/proc/driver/domhub/card" + card + "/pair" +
                channel;
                // dom is appended as given, so 'A' selects the domA directory.
                String domDir = chanDir + "/dom" + dom;
                File dom_proc_dir = new File(domDir);
                if (dom_proc_dir.exists() && dom_proc_dir.canRead() ) {
                   // Open the communication status file
                   String isComFile = domDir + "/is-communicating";
                   try {
                         String fromProc = readStringFromProcFile(isComFile);
                         Pattern pat = Pattern.compile("Card (\\d+) Pair (\\d+) DOM (A|B) (\\D+) communicating");
                         Matcher match = pat.matcher(fromProc);
                         if(!match.matches()) {
                         throw new DHDriverException("Malformed proc file string, '" + fromProc + "' from " + isComFile);
                         }
                         // Only the exact word 'is' in group(4) means communicating; any other
                         // non-digit text before 'communicating' returns false.
                         if(!match.group(4).equals("is")) return false;
                         return true; 
                   } catch (IOException e) {
                           throw new DHDriverException("Can't read from proc file " + isComFile);
                   }
                } else {
                    throw new DHDriverException("pair proc file " + dom_proc_dir + " doesn't exist!");
                }
        }

        public boolean isChannelPowerOn(int channel)
        throws DHDriverException {
                String chanDir = "/proc/driver/domhub/card" + card + "/pair" +
                channel;
                File channel_proc_dir = new File(chanDir);

                if (channel_proc_dir.exists() && channel_proc_dir.canRead() ) {
                   // Open the power file
                   String powerFile = chanDir + "/pwr";
                   try {
                         String fromProc = readStringFromProcFile(powerFile);
                         // group(3) is the word before the final period; 'Card 0 Pair 1 power
                         // status is on.' returns true and any other word, such as 'off', returns
                         // false.
                         Pattern pat = Pattern.compile("Card (\\d+) Pair (\\d+) power status is (\\S+)\\.");
                         Matcher match = pat.matcher(fromProc);
                         if(!match.matches()) {
                         throw new DHDriverException("Malformed proc file string, '" + fromProc + "' from " + powerFile);
                         }
                         if(!match.group(3).equals("on")) return false;
                         return true;
                   } catch(FileNotFoundException f) {
                   		throw new DHDriverException("pair proc file " + powerFile + " not found.");
                   } catch (IOException e) {
                           throw new DHDriverException("Can't read from proc file " + powerFile);
                   }
                } else {
                    throw new DHDriverException("pair proc file " + channel_proc_dir + " doesn't exist!");
                }
        }

        public void setChannelPower(int channel, String powerState)
        throws DHDriverException
        {
           String chanDir = "/proc/driver/domhub/card" + card + "/pair" + channel;
           File channel_proc_dir = new File(chanDir);
           // Unlike the read methods, only existence of the pair directory is checked, not
           // readability; a refused write shows up as the IOException below.
           if (!channel_proc_dir.exists() )
           {
               throw new DHDriverException("pair proc file " + channel_proc_dir + " doesn't exist!");
           }
           String powerFile = chanDir + "/pwr";
           File tmp;
           FileOutputStream out;
           try
           {
           tmp = new File(powerFile);
           out = new FileOutputStream(tmp);
           FileChannel chan = out.getChannel();
           // powerState is sent as raw bytes in the platform default charset with no newline
           // added; nothing here validates the value or reads the power state back.
           byte[] bytes = powerState.getBytes(); 
           ByteBuffer bb = ByteBuffer.wrap(bytes);
           chan.write(bb);
           chan.close();
           }
           catch(IOException e)
           {
               throw new DHDriverException("Can't write to proc file " + powerFile);
           }
        }

        public float getChannelCurrent(int channel)
        throws DHDriverException {
                String chanDir = "/proc/driver/domhub/card" + card + "/pair" +
                channel;
                File channel_proc_dir = new File(chanDir);

                if (channel_proc_dir.exists() && channel_proc_dir.canRead() ) {
                   // Open the current file
                   String measuredCurrentFile = chanDir + "/current";
                   try {
                         String fromProc = readStringFromProcFile(measuredCurrentFile);
                         // \S+ takes the token before ' mA', so 'Card 1 Pair 0 current is 12.5
                         // mA.' yields '12.5'.
                         Pattern pat = Pattern.compile("Card (\\d+) Pair (\\d+) current is (\\S+) mA.");                         Matcher match = pat.matcher(fromProc);
                         if(!match.matches()) {
                         throw new DHDriverException("Malformed proc file string, '" + fromProc + "' from " + measuredCurrentFile);
                         }
                         // A token that matches \S+ but is not a number makes the Float
                         // constructor throw NumberFormatException, which is not turned into
                         // DHDriverException.
                         Float f = new Float(match.group(3));

                         return f.floatValue();
                   } catch (IOException e) {
                           throw new DHDriverException("Can't read from proc file " + measuredCurrentFile);
                   }
                } else {
                    throw new DHDriverException("pair proc file " + channel_proc_dir + " doesn't exist!");
                }
        }

}
