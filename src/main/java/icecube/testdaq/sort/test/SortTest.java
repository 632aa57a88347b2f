/*
 * Scans a binary file of hit records and prints a histogram of how many timed hits fell into each
 * triggered time window. It also logs totals for all records, for uncalibrated records (time -1)
 * and for records out of time order. main reads the file through a FileChannel into one direct
 * buffer and parses records from it until parsing returns null, then compacts the buffer and reads
 * again. Each timed hit either extends the current window or closes it and opens a new one, and a
 * window is counted only once it has reached 8 hits.
 */
package icecube.testdaq.sort.test;

import icecube.testdaq.sort.HitRecordShell;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class SortTest
{

    public static void main(String[] args)
    {
        Logger log;
        FileChannel fi;
        ByteBuffer bb;

        if(args.length < 1)
        {
            usage();
            System.exit(0);
        }
        log = Logger.getLogger("sort");
        BasicConfigurator.resetConfiguration();
        BasicConfigurator.configure();

        fi = null;
        try
        {
            fi = new FileInputStream(args[0]).getChannel();
        }
        catch(Exception e)
        {
            log.fatal("Cannot read file " + args[0], e);
            usage();
            System.exit(0);
        }

        int ecnt, br, rcnt, tcnt, ntrig;
        long trigUsecs;

        // The optional second argument is the window length in microseconds; the default of 1
        // gives a window of 10000 time units.
        trigUsecs = args.length > 1 ? Long.parseLong(args[1]) : 1l;

        bb = ByteBuffer.allocateDirect(1048575);
        ecnt = 0;
        tcnt = 0;
        rcnt = 0;
        ntrig = 0;

        HitRecordShell curShell, lastShell;
        lastShell = null;

        long currentTime = -1L;
        // nch[n] counts triggered windows that held n hits; windows of 800 or more hits are not
        // counted.
        int[] nch = new int[800];
        int eidx = nch.length - 1;
        int hitct = 0;
        boolean trig = false;
        while (true)
        {
            try
            {
                br = fi.read(bb);
                if(br == -1) {
                    break;
                }
                if(br == 0) {
                    Thread.sleep(10);
                }
            }
            catch (IOException e)
            {
                log.fatal( "Read Error", e );
                System.exit(1);
            }
            catch (InterruptedException e)
            {
            }

            // flip exposes the bytes read so far, including any left at the front by the previous
            // compact, for parsing.
            bb.flip();
            curShell = HitRecordShell.parseHitRecord(bb);
            while (curShell != null)
            {
                if(curShell.getNumericalTime() == -1) {
                    tcnt++;
                }

                if(lastShell != null)
                {

                    // Consecutive records are compared regardless of calibration, so an
                    // uncalibrated record (time -1) that follows a timed one counts as out of
                    // order.
                    if( lastShell.getNumericalTime() > curShell.getNumericalTime())
                    {
                        ecnt++;
                    }
                }

                if (curShell.getNumericalTime() != -1) {
                    hitct++;
                    if (currentTime == -1) {
                        currentTime = curShell.getNumericalTime();
                    }
                    else
                    {
                        // A window opens at its first timed hit and closes at the first hit
                        // trigUsecs (10000 per us) or more past that start. Once triggered, the
                        // limit becomes 80000.
                        if (curShell.getNumericalTime() - currentTime < trigUsecs * 10000 ||
                                (trig && (curShell.getNumericalTime() - currentTime < 80000)))
                        {
                            // hitct already includes this hit, so the eighth hit in a window sets
                            // trig. With trigUsecs 1, eight hits within 10000 units keep the
                            // window open until 80000 units past its start.
                            if (hitct >= 8)
                            {
                                trig = true;
                            }
                        } else {
                            // fill hit count histogram, without this hit,
                            // and reset: this hit opens the next window
                            if (hitct - 1 < nch.length && trig) {
                                // hitct - 1 leaves out the closing hit, so a window of 8 hits
                                // closed by a ninth increments nch[8].
                                nch[hitct - 1]++;
                            }
                            hitct = 1;
                            currentTime = curShell.getNumericalTime();
                            trig = false;
                        }
                    }
                }

                lastShell = curShell;
                curShell = HitRecordShell.parseHitRecord(bb);
                rcnt++;
            }
            // compact moves unparsed bytes to the front so the next read appends after them and a
            // record split across reads stays whole.
            bb.compact();
        }

        // the window still open at the end of the file has no hit to close it
        if (hitct < nch.length && trig) {
            // No closing hit is included here, so hitct itself is the index.
            nch[hitct]++;
        }

        // Skips trailing empty buckets; if no window triggered, eidx ends at -1 and no rows print.
        while (eidx >= 0 && nch[eidx] == 0) {
            eidx--;
        }
        
        log.info("NCH Histogram -- window: " + trigUsecs + "us");
        System.out.println("NCH\tCount");
        for (int i = 0; i <= eidx; i++) {
            System.out.println(i + "\t" + nch[i]);
        }

        log.info("Scanned " + rcnt + " records");
        log.info("Found " + tcnt + " uncalibrated records");
        log.info("Found " + ecnt + " records out of time order");
    }

    /**
     * Printed when no file is given or the file cannot be opened, before exiting with status 0.
     */
    private static void usage()
    {
        System.out.println("Usage: icecube.testdaq.sort.test.SortTest <inFile>");
    }
}
