/*
 * Reads hit records from an input file, groups them in one arrival-order list per DOM id, and
 * writes them to the output file in timestamp order through a TreeSet. Records timed -1 are
 * dropped as uncalibrated, and records from unknown-late or time-reversed DOMs are rejected. Once
 * the buffered byte count passes the memory limit, each pass flushes only records no later than
 * the smallest last-buffered time across DOMs (elt), relying on each DOM's list being
 * time-ordered. At end of input every remaining record is flushed.
 */
package icecube.testdaq.sort;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * This class provides a main method which produces time ordered binary
 * output files from time-unordered input files.
 */

public class Sort
{
    public static final long MAX_BYTES = 2684354560L;

    public static void main(String argv[]) {

	Logger logger = Logger.getLogger("sort");
	BasicConfigurator.resetConfiguration();
	BasicConfigurator.configure();
			
	// bufferTable maps DOM id to its pending records, eltTable maps DOM id to its last buffered
	// time at the latest flush, and disregardSet holds DOM ids already warned about.
	Hashtable bufferTable = new Hashtable();
	Hashtable eltTable = new Hashtable();
	HashSet disregardSet = new HashSet();

	boolean write = false; // set once the memory limit has been exceeded

	if (argv.length < 2) {
	    usage();
	    System.exit(0);
	}
		
	String inFilename = null;
	FileChannel fileIn = null;
	FileChannel fileOut = null;

	try {
	    inFilename = argv[0];
	    fileIn = new FileInputStream(inFilename).getChannel();
	} catch (Exception ex) {
	    logger.fatal("Cannot read file " + inFilename, ex);
	    usage();
	    System.exit(0);
	}

	File outFile = new File(argv[1]);
	if (outFile.exists()) {
	    logger.fatal("Refusing to overwrite file " + argv[1]);
	    usage();
	    System.exit(0);
	}

	try {
	    fileOut = new FileOutputStream(argv[1]).getChannel();
	} catch (Exception ex) {
	    logger.fatal("Cannot write file " + argv[1], ex);
	    usage();
	    System.exit(0);
	}

	// Default memory limit: 256 * 10 MiB = 2684354560 bytes.
	long threshCnt = MAX_BYTES;
	boolean writePayload = false;
	long stopRec = Long.MAX_VALUE;
	long startRec = 0;

	// Options are scanned over all of argv, filenames included; a missing or unparsable number
	// keeps the default because the exception is swallowed. -t is in MiB, so -t 100 gives
	// 104857600 bytes.
	for (int i = 0; i < argv.length; i++) {
	    if (argv[i].equals("-t")) {
		try {
		    threshCnt = Long.parseLong(argv[++i]) * 1024 * 1024;
		} catch (Exception ex) {}
	    }
	    else if (argv[i].equals("-p")) {
		writePayload = true;
	    }
	    else if (argv[i].equals("-n")) {
		try {
		    stopRec = Long.parseLong(argv[++i]);
		} catch (Exception ex) {}
	    }
	    else if (argv[i].equals("-s")) {
		try {
		    startRec = Long.parseLong(argv[++i]);
		} catch (Exception ex) {}
	    }
	}

	logger.info("Memory limit set to " + threshCnt + " bytes");

	// Turns the -n count into an absolute stop index: -s 5 -n 10 gives stopRec 15, and a sum that
	// would overflow stays Long.MAX_VALUE.
	if (Long.MAX_VALUE - startRec <= stopRec)
	    stopRec = Long.MAX_VALUE;
	else
	    stopRec += startRec;

	if (stopRec != Long.MAX_VALUE)
	    logger.info("Number of records: " + (stopRec - startRec));

	if (startRec != 0)
	    logger.info("Starting at record: " + startRec);

	int icnt = 0;
	int ocnt = 0;
	int tcnt = 0;
	int rejcnt = 0;
	int capcnt = 0;
	long ib = 0;
	long ob = 0;
	long rejb = 0;
	long tb = 0;
	long oob = 0;

	LinkedList ll;
		
	logger.info("Buffering hit data");

	long st = System.currentTimeMillis();

	long elt = Long.MAX_VALUE;
	Long eltDomId = null;

	ByteBuffer inBuf = ByteBuffer.allocateDirect(1024 * 1024 - 1);
	ByteBuffer outBuf = ByteBuffer.allocateDirect(1024 * 1024 - 1);

	TreeSet ts = new TreeSet();
	boolean full = false; // set when the memory limit stopped parsing

	while (ocnt != stopRec) {
	    try {
		int br = fileIn.read(inBuf);
		// At end of input the loop continues only if the last pass stopped on the memory limit,
		// since whole records may still sit unparsed in inBuf.
		if (br == -1) {
		    if (!full)
			break;
		    br = 0; // parse the records still in inBuf
		}
		else if (br == 0) // this is only in case we use pipes
		    Thread.sleep(10); // Wait to see if something's coming
		ib += br;
	    } catch (IOException ioe) {
		logger.error("Read Error", ioe);
		System.exit(1);
	    } catch (InterruptedException ie) {}

	    inBuf.flip();
	    full = false;
	    for (HitRecordShell s = HitRecordShell.parseHitRecord(inBuf);
				s != null;
				s = HitRecordShell.parseHitRecord(inBuf)) {
		if (s.getNumericalTime() == -1L) {
		    tcnt++;
		    tb += s.getBinaryData().length;
		    continue;
		}
		Long id = new Long(s.getDomId());
		// Before the first flush any new DOM is accepted; afterwards only if its record is later
		// than elt and the DOM is not disregarded. With elt 1000, a new DOM whose first record is
		// at 900 is rejected and disregarded.
		if (!bufferTable.containsKey(id) && (!write || 
			(s.getNumericalTime() > elt &&
			!disregardSet.contains(id)))) {
		    bufferTable.put(id, new LinkedList());
		} else if (!bufferTable.containsKey(id)) {
		    if (!disregardSet.contains(id)) {
			String dstr = Long.toHexString(s.getDomId());
			while (dstr.length() < 12)
			    dstr = "0" + dstr;
			logger.warn("Disregarding DOM ID " + dstr);
			disregardSet.add(id);
		    }
		    rejcnt++;
		    rejb += s.getBinaryData().length;
		    continue;
		}

		// A record older than its DOM's last time at the previous flush is rejected, and the
		// warning is logged only once per DOM.
		if (eltTable.containsKey(id)) {
		    long time = ((Long) eltTable.get(id)).longValue();
		    if (s.getNumericalTime() < time) {
			if (!disregardSet.contains(id)) {
			    String dstr = Long.toHexString(s.getDomId());
			    while (dstr.length() < 12)
				dstr = "0" + dstr;
			    logger.warn("DOM ID " + dstr +
					" tcal negative delta-t: " +
					((float)
					(s.getNumericalTime() - time) /
					1E7) +
					" ms -- (only reported once)");
			    disregardSet.add(id);
			}
			rejcnt++;
			rejb += s.getBinaryData().length;
			continue;
		    }
		}

		icnt++;
		ll = (LinkedList) bufferTable.get(id);
		ll.add(s);

		// Buffered bytes are bytes read minus bytes output, rejected and uncalibrated; over the
		// limit, parsing stops so the flush runs, and the process exits once this happens a
		// 10001st time.
		if (ib - oob - rejb - tb > threshCnt) {
		    if (capcnt++ == 10000)
			System.exit(-1);
		    write = true;
		    full = true;
		    break; // Use buffer full mechanism to write to disk
		}
	    }

	    // Compact so that any fragmented records may be kept
	    //  for next read into buffer.
	    inBuf.compact();

	    // write is never reset, so after the first limit hit every read pass flushes.
	    if (write) {
		// A DOM whose list is empty keeps its earlier eltTable entry.
		Iterator it = bufferTable.keySet().iterator();
		while (it.hasNext()) {
		    Long domId = (Long) it.next();
		    ll = (LinkedList) bufferTable.get(domId);
		    if (ll.size() != 0) {
			long time =
			 ((HitRecordShell) ll.getLast()).getNumericalTime();
			eltTable.put(domId, new Long(time));
		    }
		}

		// elt becomes the minimum over eltTable: with DOM A last at 500 and DOM B at 300, elt is
		// 300 and only records up to 300 are moved into ts.
		elt = Long.MAX_VALUE;

		Iterator eltIt = eltTable.keySet().iterator();
		while (eltIt.hasNext()) {
		    Long domId = (Long) eltIt.next();
		    long time = ((Long) eltTable.get(domId)).longValue();
		    if (time < elt) {
			elt = time;
			eltDomId = domId;
		    }
		}

		Iterator bufIt = bufferTable.keySet().iterator();
		while(bufIt.hasNext()){
		    ll = (LinkedList) bufferTable.get(bufIt.next());
		    listcpy(ll, ts, elt);
		}

		try {
		    // Write to disk ...
		    Iterator tsIt = ts.iterator();
		    // Records before startRec are counted in ocnt and oob but not written.
		    while (tsIt.hasNext() && ocnt != stopRec) {
			HitRecordShell hs = (HitRecordShell) tsIt.next();

			if (ocnt >= startRec) {
			    if (writePayload) {
				// The optional 24-byte header is a length (data plus 24), the int 10, the
				// timestamp and two zero ints.
				outBuf.putInt(hs.getBinaryData().length + 24);
				outBuf.putInt(10);
				outBuf.putLong(hs.getNumericalTime());
				outBuf.putInt(0);
				outBuf.putInt(0);
			    }
			    outBuf.put(hs.getBinaryData());
			}
			oob += hs.getBinaryData().length;
			ocnt++;

			// outBuf is written out once less than 2000 bytes of space remain, and ob counts the
			// bytes handed to the channel.
			if ((outBuf.limit() - outBuf.position()) < 2000) {
			    ob += outBuf.position();
			    outBuf.flip();
			    fileOut.write(outBuf);
			    outBuf.clear();
			}
		    }
		} catch (IOException ioe) {
		    logger.error("Write Error", ioe);
		    System.exit(1);
		}

		ts.clear();

		if (ib - oob - rejb - tb > threshCnt) {
		    // Still over the limit: drop the DOM holding back the earliest time
			String dstr = Long.toHexString(eltDomId.longValue());
			while (dstr.length() < 12)
			    dstr = "0" + dstr;
			logger.warn("DOM ID " + dstr +
					" timed out -- (only reported once)");
		    disregardSet.add(eltDomId);
		    // Removing the DOM discards its still-buffered records without writing them.
		    bufferTable.remove(eltDomId);
		    eltTable.remove(eltDomId);
		}

		// Clear out danglers
		System.gc();
	    }
	}

	// After input ends, every remaining record is moved with no time bound.
	Iterator it = bufferTable.keySet().iterator();
	while(it.hasNext()){
	    ll = (LinkedList) bufferTable.get(it.next());
	    listcpy(ll, ts, Long.MAX_VALUE);
	}

	try {
	    // Write to disk...
	    Iterator tsIt = ts.iterator();
	    while (tsIt.hasNext() && ocnt != stopRec) {
		HitRecordShell hs = (HitRecordShell) tsIt.next();

		if (ocnt >= startRec) {
		    if (writePayload) {
			outBuf.putInt(hs.getBinaryData().length + 24);
			outBuf.putInt(10);
			outBuf.putLong(hs.getNumericalTime());
			outBuf.putInt(0);
			outBuf.putInt(0);
		    }
		    outBuf.put(hs.getBinaryData());
		}
		oob += hs.getBinaryData().length;
		ocnt++;

		if ((outBuf.limit() - outBuf.position()) < 2000) {
		    ob += outBuf.position();
		    outBuf.flip();
		    fileOut.write(outBuf);
		    outBuf.clear();
		}
	    }
	    // Writes whatever is left in outBuf after the last record.
	    ob += outBuf.position();
	    outBuf.flip();
	    fileOut.write(outBuf);
	} catch (IOException ioe) {
	    logger.error("Write Error", ioe);
	    System.exit(1);
	}

	ts.clear();

	logger.info("Sort completed -- time: " +
				((System.currentTimeMillis() - st) / 1000.0) +
				"s");
	logger.info(ib + " bytes in");
	logger.info(ob + " bytes out");
	logger.info(tb + " bytes in not-calibrated records");
	logger.info(rejb + " bytes in rejected records");
	logger.info((writePayload ? 24 * (ocnt - startRec) : 0) + " payload header bytes");
	logger.info((icnt + tcnt + rejcnt) + " records in");
	logger.info((ocnt - startRec) + " records out");
	logger.info(tcnt + " uncalibrated records thrown away");
	logger.info(rejcnt + " records rejected");
	logger.info(bufferTable.keySet().size() +
					" time calibrated DOMs present");
    }

    private static void usage() {
	System.out.println(
	  "Usage:  icecube.testdaq.sort.Sort <inFile> <outFile>");
    }

    /**
     * Moves records from the head of source into destination while their time is at most lt,
     * stopping at the first later one; this relies on source being time-ordered.
     */
    private static void listcpy(LinkedList source, Set destination, long lt) {
	while (source.size() > 0) {
	    if (((HitRecordShell) source.getFirst()).getNumericalTime() <= lt)
		destination.add(source.removeFirst());
	    else
		break;
	}
    }
}
