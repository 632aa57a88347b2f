/*
 * Reads one timing calibration record from the DOM hub driver's proc files and prints it as hex.
 * main fills the static card, wire pair and DOM fields from optional arguments. getTCalibData
 * rebuilds the path /proc/driver/domhub/cardN/pairM/domX/tcalib from those fields, writes the
 * command string "single" to it, pauses, reads a record into the caller's buffer and flips that
 * buffer. printBuffer then walks the flipped buffer from 0 to its limit. The static fields must be
 * set before getTCalibData runs, because the path is read from them at call time.
 */
package icecube.daq.domhub.driver.test;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.driver.DriverConstants;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;

/**
 *
 * Basic sanity testing of bytebuffer-based tcal read proc/procfs access (synchronous).
 * Reads one timing calibration record through the tcalib proc file and prints it.
 * 
 */
public class BasicTCalibReadTest {

   /**
    * Defaults used when no arguments are given: card 0, wire pair 0, DOM A.
    */
   static int cardNum = 0;
   static int chanNum = 0;
   static char dom = 'A';

   public static void main(String[] args) {

      if ( args.length > 0  ) {
         if ( args.length != 3 )  {
            System.out.println("Usage : BasicTCalibReadTest card channel domAorB");
         }
         else {
            // Parsing happens before the try block, so a non-numeric argument raises
            // NumberFormatException out of main.
            cardNum = (new Integer(args[0])).intValue();
            chanNum = (new Integer(args[1])).intValue();
            String domArg = args[2];
            // Starts at '?' so only a, A, b or B replace it; any other text keeps '?', which then
            // goes into the proc path.
            dom = '?';
            if (domArg.equals("a") || domArg.equals("A") ) dom = 'A';
            if (domArg.equals("b") || domArg.equals("B") ) dom = 'B';
            if (dom == '?') System.out.println("Usage : BasicTCalibReadTest card channel domAorB");                     

         }
      }


      try {

      System.out.print("Going to read one timing calibration record for DOM on: ");
      System.out.println("card "+cardNum+" wirepair "+chanNum+" dom "+dom);
      System.out.println("");
      String tcalibProc = "/proc/driver/domhub/card"+cardNum+"/pair"+chanNum+"/dom"+dom+"/tcalib";
      System.out.println("Using the proc file: "+tcalibProc);
      
      // The buffer is sized to exactly TCALIB_RECORD_SIZE because getTCalibData throws for any
      // other capacity.
      ByteBuffer tcalibBuffer = ByteBuffer.allocate(DriverConstants.TCALIB_RECORD_SIZE);
      System.out.println("Expect that the timing calibration record is 292 bytes in size.");
      // The same buffer comes back, flipped, so its limit marks how many bytes were read.
      tcalibBuffer = getTCalibData(tcalibBuffer);
      printBuffer(tcalibBuffer);

      }
      catch (Exception e) { e.printStackTrace(); }

   }


   /**
    * Throws DHDriverException on a wrong buffer size, a missing or inaccessible proc file, an
    * IOException, or ten failed write or read retries.
    */
   private static ByteBuffer getTCalibData(ByteBuffer tcalibBB) throws DHDriverException

   {

      if (tcalibBB.capacity() != DriverConstants.TCALIB_RECORD_SIZE) {

         throw new DHDriverException("ByteBuffer for Time Calibration Read is the wrong size.  Need 292 bytes.");

      }

      int bytesWritten = 0;
      int bytesRead = 0;
      int attempts = 0;
      int maxAttempts = 10;

      String tcalibFileStr = "/proc/driver/domhub/card"+cardNum+"/pair"+chanNum+"/dom"+dom+"/tcalib";
      File tcalibFile = new File(tcalibFileStr);
      // Needs both read and write access because the command is written to, and the record read
      // from, the same file.
      if ( ! tcalibFile.exists() || ! tcalibFile.canWrite() || ! tcalibFile.canRead()) {
         throw new DHDriverException("tcalib proc file "+tcalibFileStr+" doesn't exist or is unwritable or unreadable!");
      }

      try {
         String tcalibString = "single";
         // Opening in "rw" mode gives one channel that serves both the command write and the
         // record read.
         RandomAccessFile tcalibProc = new RandomAccessFile(tcalibFile,"rw");
         FileChannel chan = tcalibProc.getChannel();
         byte[] tcalibBytes = tcalibString.getBytes();
         ByteBuffer bb = ByteBuffer.wrap(tcalibBytes);
         int randomWait;


            // Each write consumes bytes from bb's position, so a retry sends only the bytes still
            // left.
            bytesWritten = chan.write(bb);

            // Compares the latest write's count with the full command length (6 bytes for
            // "single"), not a running total.
            while ( bytesWritten != tcalibString.length()  && attempts < maxAttempts)  {
               // nextInt(5) yields 0 to 4, so each retry waits 100 to 104 ms.
               randomWait = (100 + (new Random()).nextInt(5));
               Thread.sleep(randomWait);
               bytesWritten = chan.write(bb);
               ++attempts;
            }


            // A counter that reached maxAttempts is treated as failure, and the channel is closed
            // before throwing.
            if (attempts == maxAttempts) {
               chan.close();
               throw new DHDriverException("Write to tcalib proc failed after "+maxAttempts+"attempts.");
            }

            // Pause before reading the record
            Thread.sleep(100);

               // Reads fill tcalibBB from its current position, and bytesRead adds up across
               // retries until it equals the record size.
               bytesRead = chan.read(tcalibBB);
               attempts = 0;

               while (bytesRead != DriverConstants.TCALIB_RECORD_SIZE && attempts < maxAttempts) {
                  // Read retries wait only 0 to 9 ms each.
                  randomWait = (new Random()).nextInt(10);
                  Thread.sleep(randomWait);
                  bytesRead += chan.read(tcalibBB);
                  ++attempts;
               }


            if (attempts == maxAttempts) {
               chan.close();
               throw new DHDriverException("Read from tcalib proc failed after "+maxAttempts+"attempts.");
            }


            chan.close();

      }
      catch (IOException e) {
         // Every IOException, from the open, a write or a read, is reported with this single
         // message.
         throw new DHDriverException("Can't write to proc file "+tcalibFileStr);
      }

      catch (InterruptedException ie) {

      }

         // flip sets the limit to the bytes read and the position to 0, so printBuffer shows only
         // the data that was read.
         return tcalibBB.flip();



   }

  private static void printBuffer(ByteBuffer bb) {
     System.out.println( " Contents of timing calibration record >>");
     // The absolute get(i) leaves the buffer position unchanged.
     for (int i = 0; i < bb.limit(); ++i) {
         // Masking with 0xff prints bytes 0x80 to 0xff as 80 to ff instead of negative numbers;
         // there is no zero padding, so 0x0a prints as "a".
         int unsigned = bb.get(i) & 0xff;
         System.out.print(Integer.toHexString(unsigned));
         System.out.print(" ");
      }
      System.out.println( "<< end ");
  }

}
