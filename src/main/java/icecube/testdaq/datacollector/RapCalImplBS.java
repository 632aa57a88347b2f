/*
 * Builds a DOM-to-UTC clock translation from two time-calibration records, each holding a DOR and
 * a DOM transmit/receive timestamp pair and a digitized waveform from each side. The constructor
 * runs tcalfit on each record, and tcalfit uses the waveform helpers to locate the pulse in both
 * waveforms as a fractional sample index. From those indexes it derives a DOM zero point, a
 * DOR-DOM clock offset and a round-trip time, stored in slot 0 or 1 of the per-record arrays. When
 * GPS records are enabled, setGPS also computes a GPS-to-local offset and reconciles it through a
 * static per-DOM buffer shared by all instances. The helper methods pass their results back
 * through instance fields such as av, l1, pk_height and leadedge, so each caller must copy a
 * result before the next helper call overwrites it.
 */
package icecube.testdaq.datacollector;

import java.util.Calendar;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class RapCalImplBS implements RapCal {

    private static Logger logger = Logger.getLogger("");
    /**
     * Maps a DOM id to a long[3] shared by every instance: [0] is the accepted GPS offset (0 means
     * none yet), [1] is the last candidate offset, and [2] is the GPS seconds value last
     * processed, starting at -1.
     */
    static HashMap GPSbuf  = new HashMap();
    /**
     * Upper bound (2^48 - 1) on the absolute gap between DOR transmit time and DOR GPS sync time;
     * a GPS offset is stored only when the gap is below this bound.
     */
    final static long GPSERR = 0xffffffffffffL;

    /**
     * Each stage has its own try block, so a failure in one record or in GPS handling only logs.
     * The remaining stage still runs, and the slot of the failed stage keeps its default of 0. The
     * algorithm is fixed at 2, the crossover estimate in tcalfit.
     */
    public  RapCalImplBS(TimeCalibRecord t1, TimeCalibRecord t2, boolean gpsRecord) {
        int tcalalg    = 2;
        boolean verbose = false;
        this.gpsRecord = gpsRecord;            
        String domid = (t2 != null) ? t2.getDomId() : null;

        try {
            domT0A      = new long[2];
            deltaA      = new long[2];
            rtripA      = new long[2];
            tdiffA      = new long[2];
            gpsqlA      = new byte[2];

            // Starts each quality byte at a non-space value so that it reads as bad quality until
            // setGPS replaces it.
            for (int i =0;i< 2;i++) gpsqlA[i] = 0x3f;

            if (t1 == null) {
                System.out.println("ERROR: RapCalImplBS TimeCalibRecord #1 is null! (id=" + domid + ")");
            }
            if (t2 == null) {
                 System.out.println("ERROR: RapCalImplBS TimeCalibRecord #2 is null! (id=" + domid + ")");
            }            
        } catch (Exception e) {
            System.out.println("ERROR: exception caught in RapCalImplBS constructor (0): (id=" + domid + ")" + e.toString());
        }
                    
        // A null t1 only prints a message above. The call below then throws, the catch logs it,
        // and printTrecord ignores the null record.
        try {
            last =  0;
            // tcalfit leaves its results in domT0, delta and rtrip, which must be copied into the
            // arrays before the second call overwrites them.
            tcalfit(tcalalg, verbose,t1.getDorTXTime(),t1.getDorRXTime(),t1.getDorWaveform(), t1.getDomRXTime(), t1.getDomTXTime(),t1.getDomWaveform());
            domT0A[last] = domT0;
            deltaA[last] = delta;
            rtripA[last] = rtrip;
        } catch (Exception e) {
            System.out.println("ERROR: exception caught in RapCalImplBS constructor (id=" + domid + ") (tcalfit " + last + "): " + e.toString());
            printTrecord(t1);
        }
        try {
            // setGPS writes into slot last, so it must follow the assignment of last for the same
            // record.
            if (gpsRecord) setGPS(t1); 
        } catch (Exception e) {
            System.out.println("ERROR: exception caught in RapCalImplBS constructor (id=" + domid + ") (setGPS " + last + "): " + e.toString());
        }

        try {
            last = 1;
            tcalfit(tcalalg,verbose,t2.getDorTXTime(),t2.getDorRXTime(),t2.getDorWaveform(), t2.getDomRXTime(), t2.getDomTXTime(),t2.getDomWaveform());   
            domT0A[last]  = domT0;
            deltaA[last] = delta;
            rtripA[last] = rtrip;
        }  catch (Exception e) {
            System.out.println("ERROR: exception caught in RapCalImplBS constructor (id=" + domid + ") (tcalfit " + last + "): " + e.toString());
            printTrecord(t2);
        }
        try {
            if (gpsRecord)   setGPS(t2);
        } catch (Exception e) {
            System.out.println("ERROR: exception caught in RapCalImplBS constructor (id=" + domid + ") (setGPS " + last + "): " + e.toString());
        }
    }

    /**
     * Dumps the timestamps and both waveforms of a record to stdout for diagnosis after a failed
     * fit.
     */
    private void    printTrecord(TimeCalibRecord t) {
        if (t == null) return;
        System.out.println("TREC DEBUG INFO:");
        System.out.println("   DOR: tx=" + t.getDorTXTime() + " rx=" + t.getDorRXTime());
        int num = t.getDorWaveform().length;
        System.out.print("   wf.size=" + num + " wf=(");
        for (int i=0;i<num;i++) {
            System.out.print(" " + t.getDorWaveform()[i]);
        }
        System.out.println(" )");
        System.out.println("   DOM: tx=" + t.getDomTXTime() + " rx=" + t.getDomRXTime());
        num = t.getDomWaveform().length;
        System.out.print("   wf.size=" + num + " wf=(");
        for (int i=0;i<num;i++) {
            System.out.print(" " + t.getDomWaveform()[i]);
        }
        System.out.println(" )");
    }

    /**
     * Static state, so the start of the year is computed once per JVM and then shared by every
     * instance, not per run or per DOM.
     */
    static boolean setCal = false;
    static long    startYearSec = 0;
    static int     startYear = 2004;
 
    int     last;
    /**
     * Converts the record's GPS time into 0.1 ns units counted from the start of the year, then
     * subtracts the DOR GPS sync time to get a GPS-to-DOR offset. A change in the accepted offset
     * is taken only after two consecutive GPS readings agree on it.
     */
    private void    setGPS(TimeCalibRecord t) {
        // 10^10 units per second means one unit is 0.1 ns.
        long ccoeff = 10000000000L;  // 0.1ns coeff

        if (setCal == false) { 
             Calendar rightNow = Calendar.getInstance(); 
             startYear = rightNow.get(Calendar.YEAR);
             // Sets January 1 00:00:00 of the current year in the default time zone. Milliseconds
             // are not reset, but the division by 1000 drops them.
             rightNow.set(startYear,0,1,0,0,0);
             startYearSec = rightNow.getTimeInMillis()/1000L;
             setCal = true;
        }

        gpsqlA[last] = t.getGpsQualityByte();
        long newdiff;

        long sysTime;

        // A space byte is treated as good GPS quality. Any other value falls back to the host
        // clock in seconds.
        if (gpsqlA[last] != ' ' ) {
            logger.info("Warning: GPS time is bad quality: '" + gpsqlA[last] + "'");
            sysTime = Calendar.getInstance().getTimeInMillis()/1000L;
        } else  {
            // The GPS seconds are taken as an offset from the start of the current calendar year.
            sysTime = t.getGpsSeconds();
            Calendar rightNow = Calendar.getInstance();
            rightNow.set(rightNow.get(Calendar.YEAR),0,1,0,0,0);
            sysTime += (rightNow.getTimeInMillis()/1000L); 
        }
        sysTime -= startYearSec;
        // 3600*24*365 is 31,536,000 seconds, which still fits in an int.
        if ((sysTime / (3600*24*365)) > 29) {
           System.out.println("Apparent run length is more than 29 years");
        }        
        // DOR clock counts are scaled by 500 into 0.1 ns units. For example, sysTime 10 s gives
        // 100,000,000,000, and a sync time of 1,000,000 gives 500,000,000, so newdiff is
        // 99,500,000,000.
        newdiff = (sysTime*(long)ccoeff) - (500L*t.getDorGpsSyncTime());

        byte  qualb = gpsqlA[last];
        char  qualc  = (char)qualb;
        String domid = t.getDomId();

        // Creates the buffer entry the first time a DOM id appears.
        if (GPSbuf.get(domid) == null) {
            long[] newgps = new long[3];
                   newgps[0] = 0L;
                   newgps[1] = 0L;
                   newgps[2] = -1L;
            GPSbuf.put(domid,newgps);
        }
        
        // Only a new GPS second is reconciled. Repeated records for the same second skip straight
        // to the tdiffA update below.
        if (((long[])GPSbuf.get(domid))[2] != t.getGpsSeconds()) {
            (((long[])GPSbuf.get(domid))[2])  = t.getGpsSeconds();
            
            if (qualc != ' ') System.out.println("GPS WARNING: quality(" + qualc + ")=" + qualb + "  (id=" + domid + ")");

            if ((qualc == ' ')) {
                // The first accepted offset is set only when the DOR sync gap passes the GPSERR
                // check.
                if ((((long[])GPSbuf.get(domid))[0]) == 0) {
                    if (Math.abs(t.getDorTXTime() - t.getDorGpsSyncTime()) < GPSERR) {
                        ((long[])GPSbuf.get(domid))[0] = newdiff;
                    } else {
                        System.out.println("GPS WARNING: DOR GPS timstamp is invalid: dor_tx(" + t.getDorTXTime() + ") dor_gps(" + t.getDorGpsSyncTime() + ")  (id=" + domid + ")");
                    }
                }    
                else {
                    if (((long[])GPSbuf.get(domid))[0] != newdiff) {
                        System.out.println("GPS WARNING: GPS diff changed: old(" + ((long[])GPSbuf.get(domid))[0] + ") new(" + newdiff + ")  (id=" + domid + ")");
                        // Trace: accepted A, then reading B gives a warning and candidate B; a
                        // second B matches the candidate and replaces A. An isolated single
                        // different reading is never accepted.
                        if (((long[])GPSbuf.get(domid))[1] == newdiff) {
                            System.out.println("GPS WARNING: Accepting new GPS diff value: new(" + newdiff + ")  (id=" + domid + ")\n");
                            ((long[])GPSbuf.get(domid))[0] = newdiff;
                        }
                    }
                    // Records the candidate for comparison with the next GPS second.
                    if (Math.abs(t.getDorTXTime() - t.getDorGpsSyncTime()) < GPSERR) {
                        (((long[])GPSbuf.get(domid))[1]) = newdiff;
                    }
                }
            }
        }
        // Once an offset has been accepted it overrides this record's own value, so brief
        // disagreements do not reach tdiffA.
        if ((((long[])GPSbuf.get(domid))[0]) != 0)  newdiff = (((long[])GPSbuf.get(domid))[0]);

        // For the second record, (last-1+2)%2 is 0. A differing offset also overwrites slot 0, so
        // both slots end up equal.
        if ((last > 0) && tdiffA[(last-1+2)%2] != newdiff) { 
            tdiffA[(last-1+2)%2] = newdiff;
            System.out.println("GPS diff changed, new value is " + newdiff);
        }
        tdiffA[last] = newdiff;
    }

    private byte[]    gpsqlA;   // gps quality
    private long[]    domT0A;     // value of domTime = 0 in DAQ units (0.1 ns)
    private long[]    deltaA;     // difference DOR - DOM clocks in DAQ units (0.1ns)
    private long[]    rtripA;     // round trip time from TimeCalibRecord
    private long[]    tdiffA;     // gps - local time difference DAQ units (0.1ns)
    boolean           gpsRecord=false;

    /* Translate a DOM clock time to a UNTC 0.1ns clock time */
    public long translateDomToUTCClock(long domClock, short[] atwdData)
    {
        try {
                   int i1 = 0;
                   int i2 = 1;

            long domT1 = domT0A[i1];
            long domT2 = domT0A[i2];
            // DOM counts are scaled by 250 into the same 0.1 ns units that domT0A holds.
            long dtime = 250 * domClock;
            // r1 and r2 sum to 1 and are the fractional position of dtime between the two
            // calibration zero points; values outside 0..1 extrapolate.
            double dr = (double) (domT2 - domT1);
            double r1 = (double) (dtime - domT1) / dr;
            double r2 = (double) (domT2 - dtime) / dr;

            // Linearly interpolates the clock offset. For example, T1=1000, T2=3000, delta 10 and
            // 30, domClock 8 give dtime 2000, r1=r2=0.5, xt 20 and a result of 2020 before the GPS
            // term.
            long xt = (long) (deltaA[i2] * r1 + deltaA[i1] * r2 );
            long gt = dtime + xt;

            // Slot 1 of tdiffA is used, which setGPS keeps equal to slot 0.
            return gt + (gpsRecord ? tdiffA[i2] : 0);
        } catch (Exception e) {
            System.out.println("ERROR: exception caught in translateDomToUTCClock: " + e.toString());
        }

        // Returned only when an exception was caught above.
        return -1L;
    }

    /**
     * Results go to the fields av and rms, and the return value is always 0. The rms divides by l,
     * not l-1, and l of 0 yields NaN.
     */
    private int baseline(int array[],int l)
    /* given an array and a number of samples l, computes the mean (av) and
    the rms of the first l samples */
    {
        int i;
        double sum;

        sum=0.0;
        for(i=0;i<l;i++)sum+=(double)array[i];

        av=(sum/(double)l);

        sum=0.;
        for(i=0;i<l;i++)sum=sum+((double)array[i]-av)*((double)array[i]-av);

        rms=Math.sqrt(sum/(double)l);
        return 0;
    }

    private double av;
    private double rms;
    private int l1,l2;
    private double cross1,cross2,crossw,centr;


    /**
     * Sets l1 to the first sample after the baseline window whose distance from av reaches
     * std_dev, and l2 to the last sample from peakchan onward still above av. A waveform that
     * never leaves the band or never drops back to av runs off the array end, and the constructor
     * catches the exception.
     */
    private int limits(int array[], int blsamp, int peakchan, double rms,double av,double std_dev)
    /*Find the section of the array that exceeds the baseline by a preset value
    (std dev), ie the ends of the pulse.  Takes the array, baseline samples,
    peak channel, rms, array average and standard deviation value as input */

    {

        int i;

        i=blsamp;
	l1 =i;
	while(Math.abs(av-array[i])<std_dev)l1 =i++;

        // `l1 = i++` keeps the last in-band index, so +1 moves to the first out-of-band sample, or
        // to blsamp+1 if blsamp itself is out of band.
        l1 +=1;     /* Expand a bit*/

        i=peakchan;
	l2 =i;
	while((double)array[i]-av>0.)l2 =i++;

        return 0;
    }

    /**
     * Needs l2l-1 through l2l+2 inside the array.
     */
    private int cross_centr(int array[],int l1l,int l2l,double av)
/* Determines the baseline crossing time and the charge centroid of the pulse.
Takes the array, l1l & l2l samples and array average as input.
 */
    {
        int i;
        int y1,y2,y3,y4;
        double num,den;


	/*Crossing*/

	y1 =array[l2l-1];
	y2 =array[l2l];
	y3 =array[l2l+1];
	y4 =array[l2l+2];
	// Interpolates where samples l2l and l2l+1 cross av. For example, l2l=40, av=100, y2=120 and
	// y3=80 give 40 + (-20)/(-40) = 40.5.
	cross1 =(double)l2l+(av-y2)/(y3-y2);
	// Same crossing estimated over the wider span l2l-1 to l2l+2, three samples apart, hence the
	// factor 3.
	cross2 =(double)(l2l-1)+3.*(av-y1)/(y4-y1);

	crossw =(2.*cross1+cross2)/3.;         /*Weighted*/


	/*Charge Centr*/

	num=0.;
	den=0.;

	// Charge centroid is the baseline-subtracted, amplitude-weighted mean sample index over
	// l1l..l2l inclusive.
	for(i=l1l;i<=l2l;i++)
	{
	    num+=(double)i*((double)array[i]-av);
	    den=den+(double)array[i]-av;
	}
	centr =num/den;
        return 0;
    }

    /**
     * The result goes to the field leadedge. l_left and l_right are the shared fields here, so if
     * no sample exceeds h, l_left keeps whatever an earlier call left there.
     */
    int lead_edge_2(int array[],int l1l, double av,double lf, double res[])
/* Leading edge time: interpolates where the pulse crosses the fraction lf of its peak height */
    {
        int i,j,min;
        double a,b,h=0.,res1,res2;
        min=1;

        // Climbs while each next sample is larger, so j is the first local maximum at or after
        // l1l, not necessarily the global peak.
        for(i=l1l;array[i+1]>array[i];i++){};
        j=i;
	h=(array[j]-av)*lf;

	// l_left becomes the sample just before the first one above the fraction lf of the peak
	// height.
	for(i=l1l;i<j;i++){
	    if(((double)array[i]-av)>h)
		{l_left =i-1;
                break;
                }
	    }

	l_right =l_left +1;


	// With min 1 this runs only for i=0. It fits a line through l_left and l_right and solves for
	// the fractional index where it reaches h.
	for(i=0;i<min;i++)
	    {
	    a=((double)array[l_right +i]-av -((double)array[l_left -i]-av))/(double)(2*i+1);
	    b=((double)array[l_left -i]-av -a*(double)(l_left -i));
	    res[i]=(h-b)/a;

	    }

	res1=0.;
	res2=0.;

	for(i=0;i<min;i++)
	    {
	    res1 +=res[i]/(double)(i+1);
	    res2 +=1./(double)(i+1);
	    }

	// With one term, res2 is 1 and leadedge equals res[0].
	leadedge=res1/res2;

        return 0;
    }

    private int l_left, l_right;
    private double leadedge;


    /**
     * Used only to clamp the left-edge indexes in pulseshape.
     */
    private int NSAMPLES      = 48;
    private int peak_sample;
    private double pk_height;
    private double width;
    private double area;
    private double rms_area;
    private double slope;
    private double intercept;

    /**
     * Shares the first-local-maximum peak search of lead_edge_2. res[0] and res[1] receive the
     * rising and falling half-height indexes. The parameters l1 and l2 hide the fields of the same
     * names.
     */
    int pulseshape(int array[],int l1,int l2, double av,double res[])
/* Returns the pulse shape:
Integer sample number of peak value
Peak height (pk_ht)
Pulse width at 50% of peak (using interpolation for edges)(width)
Pulse pedestal subtracted area (area)
Pulse area rms spread (rms_area)
*/

    {
	double h,aa,bb;
	int i,j;
        // A local l_left hides the field, so this method does not disturb lead_edge_2's state. It
        // starts at 0, so with no crossing found the interpolation uses sample 0.
        int l_left=0, l_right;
        double lf=0.5;

        for(i=l1;array[i+1]>array[i];i++){};
        j=i;
        peak_sample =j;
	pk_height =(array[j]-av);

	h=(array[j]-av)*lf;
	for(i=l1;i<j;i++){
	    if(((double)array[i]-av)>h)
		{l_left =i-1;
                break;
                }
	    }



	l_right =l_left+1;

        /* Protect against l_left out of range */
        l_right  = (l_right<0)  ?  0 :  ((l_right>=NSAMPLES)  ?  (NSAMPLES-1)  : l_right);
        l_left   = (l_left<0)   ?  0 :  ((l_left>=NSAMPLES)   ?  (NSAMPLES-1)  : l_left);


        // If both samples are equal, aa is 0 and res[0] becomes infinite or NaN rather than
        // throwing.
        aa =(array[l_right]-array[l_left]);
        bb =(array[l_left]-av-aa*l_left);
        res[0]=(h-bb)/aa;


	// Scans down from l2 toward the peak for the last sample above h; l_left then names the sample
	// after it, the first one at or below h.
	for(i=l2;i>j;i--){
               if(((double)array[i]-av)>h)
		{l_left =i+1;
                break;
                }
            }

	l_right =l_left -1;
	aa =(array[l_left ]-array[l_right ]);
	bb =(array[l_right ]-av-aa*l_right);
	res[1]=(h-bb)/aa;
	width =res[1]-res[0];
        double sum,sum2;
	sum=0.;
	sum2=0.;
	for(i=l1;i<l2+1;i++){
           sum=sum+(double)array[i]-av;
           sum2=sum2+((double)array[i]-av)*((double)array[i]-av);
        }
    area =sum;
    // Divides by l2-l1, one less than the number of summed samples.
    rms_area =Math.sqrt(sum2/(double)(l2-l1));
	return 0;
    }

    /**
     * Least-squares line with results in the fields slope and intercept. For x = 0..4, sumx is 10
     * and sumxx is 30, so delta = 5*30 - 100 = 50. Sums over x are ints and x*y mixes int and
     * double.
     */
    int fit(int ndata,int x[],double y[])
/*fit points to linear, return slope(slope) and intercept(intercept)*/
    {
	int i;
	int sumx=0,sumxx=0;
	double sumy=0.,sumyy=0.,sumxy=0.,delta;

	for(i=0;i<ndata;i++)
	    {
		sumx=sumx+x[i];
		sumxx=sumxx+x[i]*x[i];
		sumy=sumy+y[i];
		sumyy=sumyy+y[i]*y[i];
		sumxy=sumxy+x[i]*y[i];
	    }

	delta=(double)(ndata*sumxx-sumx*sumx);
	slope=((double)ndata*(double)sumxy
                -(double)sumx*(double)sumy)/delta;
	intercept=((double)sumxx*(double)sumy-
                     (double)sumx*(double)sumxy)/delta;
        return 0;
    }

    /**
     * x and y hold 8 entries, so ndata may not exceed 8.
     */
    int lead_edge_3(int array[],int l1l,double av,int ndata,int threshold,int peakchan)
/* Leading edge time from a linear fit to ndata samples starting just before the threshold crossing */
    {
	int i,slope_shift=0;
	int[] x = new int[8];
	double[] y = new double[8];

        slope_shift=0;
	// slope_shift is the sample before the first one more than threshold counts above baseline, or
	// stays 0 if none is found before peakchan.
	for(i=l1l;i<peakchan;i++)
        {
	    if((array[i]-av)>(double)threshold){slope_shift=i-1;break;}
	}

	l_left =slope_shift;
	l_right =slope_shift+ndata;
	for(i=0;i<ndata;i++)
	{
	    x[i]=i;
	    y[i]=(double)array[i+slope_shift]-av;
	}
	fit(ndata,x,y);
	// -intercept/slope is where the fitted line reaches baseline, measured from slope_shift, so
	// adding slope_shift gives an absolute fractional sample index.
	leadedge=((double)slope_shift-intercept/slope);
	return 0;
    }

    private long   domT0;        /* domTime that corresponds to zero untc            */
    private long   delta;        /* difference of DOR and DOM clocks in untc -> dor-dom */
    private long   rtrip;        /* irtt                                             */


    /**
     * Runs the four pulse-time estimators (centroid, weighted crossover, half-height edge, fitted
     * edge) on both waveforms, turns each into a zero point, offset and round trip, and keeps one
     * set chosen by tcalalg.
     */
    private void    tcalfit(int    tcalalg,
                            boolean verbose,long dor_tx, long dor_rx, int[] dor_wf, long dom_rx, long dom_tx, int[] dom_wf)
    {
        // The baseline is the first 19 samples; limits uses a band of 15 counts and lead_edge_3 a
        // threshold of 60 counts with a 5-point fit.
        int blsamp      = 19;
        int peakchan    = 31;
        double thresh   = 15.;
        int threshold   = 60;
        int ndata       = 5;

        // Each helper's field output is copied right after the call, since the DOM call reuses the
        // same fields.
        baseline(dor_wf,blsamp);
        double dor_av   = av;
        double dor_rms  = rms;

        baseline(dom_wf,blsamp);
        double dom_av   = av;
        double dom_rms  = rms;

        limits(dor_wf,blsamp,peakchan,dor_rms,dor_av,thresh);
        int dor_l1      = l1;
        int dor_l2      = l2;

        limits(dom_wf,blsamp,peakchan,dom_rms,dom_av,thresh);
        int dom_l1      = l1;
        int dom_l2      = l2;


	// Scratch array for res output; only slots 0 and 1 are written.
	double[] tempres = new double[3];

        pulseshape(dor_wf,dor_l1,dor_l2,dor_av,tempres);

        double dor_height       = pk_height;
        double dor_width        = width;
        double dor_area         = area;
        double dor_rms_area     = rms_area;
        int    dor_peak_sample  = peak_sample;


	pulseshape(dom_wf,dom_l1,dom_l2,dom_av,tempres);

        double dom_height       = pk_height;
        double dom_width        = width;
        double dom_area         = area;
        double dom_rms_area     = rms_area;
        int    dom_peak_sample  = peak_sample;


        double lf       = 0.5;          /* leading edge fraction for line intersection  */
        int  l_left     = 0,l_right = 0;

	lead_edge_2(dor_wf,dor_l1,dor_av,lf,tempres);

	double dor_leadedge     = leadedge;     // output of lead_edge_2

	lead_edge_2(dom_wf,dom_l1,dom_av,lf,tempres);

	double dom_leadedge     = leadedge;


	/* Linear fit to the leading edge */

	lead_edge_3(dor_wf,dor_l1,dor_av,ndata,threshold,peakchan);

	double dor_lead_edge_3  = leadedge;

	lead_edge_3(dom_wf,dom_l1,dom_av,ndata,threshold,peakchan);

	double dom_lead_edge_3  = leadedge;


	/* Xover and charge centr     */


	cross_centr(dor_wf,dor_l1,dor_l2,dor_av);           /*Lead edge cross technique*/

	double dor_cross1       = cross1;
	double dor_cross2       = cross2;
	double dor_crossw       = crossw;       /*Weighted*/
	double dor_centr        = centr;


	cross_centr(dom_wf, dom_l1, dom_l2, dom_av);

	double dom_cross1       = cross1;
	double dom_cross2       = cross2;
	double dom_crossw       = crossw;       /*Weighted*/
	double dom_centr        = centr;


        /* Some time computations */

        long Roundtrip_centr = 500L*(dor_rx-dor_tx) - 250*(dom_tx-dom_rx)
                - (long)(500.0*(47.-dor_centr)+500.*(47.-dom_centr));

        // Each round trip is the DOR interval (500 units per count) minus the DOM turnaround (250
        // units per count), minus both waveform offsets. 47 equals NSAMPLES-1, and each sample
        // step counts as 500 units.
        long Roundtrip_crossover = 500L*(dor_rx-dor_tx) - 250*(dom_tx-dom_rx)
                - (long)(500.*(47.-dor_crossw)+500.0*(47.-dom_crossw));

        long Roundtrip_leadedge_2 = 500L*(dor_rx-dor_tx) - 250*(dom_tx-dom_rx)
                - (long)(500.*(47.-dor_leadedge)+500.0*(47.-dom_leadedge));

        long Roundtrip_leadedge_3 = 500L*(dor_rx-dor_tx) - 250*(dom_tx-dom_rx)
                - (long)(500.*(47.-dor_lead_edge_3)+500.0*(47.-dom_lead_edge_3));

        // DOM zero point is the midpoint of the DOM receive and transmit times after the DOM pulse
        // offset is removed.
        long domT0_centr = (250*(dom_rx+dom_tx) - (long)(500.*(47.-dom_centr)))/2L;


        long domT0_crossover = (250*(dom_rx+dom_tx) - (long)(500.*(47.-dom_crossw)))/2L;

        long domT0_leadedge_2 = (250*(dom_rx+dom_tx) - (long)(500.*(47.-dom_leadedge)))/2L;

        long domT0_leadedge_3 = (250*(dom_rx+dom_tx) - (long)(500.*(47.-dom_lead_edge_3)))/2L;


        // Offset is half the difference of the scaled DOR and DOM timestamp sums, corrected by the
        // gap between the two pulse estimates. For example, DOR sum 2000 and DOM sum 3000 with
        // equal estimates give (1,000,000 - 750,000)/2 = 125,000.
        long delta_centr = (500L*(dor_rx+dor_tx)
                - 250*(dom_tx+dom_rx) + (long)(500.*(dor_centr-dom_centr)))/2L;

        long delta_crossover = (500L*(dor_rx+dor_tx)
                - 250*(dom_tx+dom_rx) + (long)(500.*(dor_crossw-dom_crossw)))/2L;

        long delta_leadedge_2 = (500L*(dor_rx+dor_tx)
                - 250*(dom_tx+dom_rx) + (long)(500.*(dor_leadedge-dom_leadedge)))/2L;

        long delta_leadedge_3 = (500L*(dor_rx+dor_tx)
                - 250*(dom_tx+dom_rx) + (long)(500.*(dor_lead_edge_3-dom_lead_edge_3)))/2L;



        if (verbose) {
            System.out.println("Method 1: domT0 " + domT0_centr + " delta " + delta_centr +
                " rtrip " + Roundtrip_centr + "  sample #: dor " + dor_centr + " dom " + dom_centr);

            System.out.println("Method 2: domT0 " + domT0_crossover + " delta " + delta_crossover +
                " rtrip " + Roundtrip_crossover + "  sample #: dor " + dor_crossw + " dom " + dom_crossw);

            System.out.println("Method 3: domT0 " + domT0_leadedge_2 + " delta " + delta_leadedge_2 +
                " rtrip " + Roundtrip_leadedge_2 + "  sample #: dor " + dor_leadedge + " dom " +
                dom_leadedge);

            System.out.println("Method 4: domT0 " + domT0_leadedge_3 + " delta " + delta_leadedge_3 +
                " rtrip " + Roundtrip_leadedge_3 + "  sample #: dor " + dor_lead_edge_3 + " dom " +
                dom_lead_edge_3);
        }


        // Any other tcalalg value matches no case and leaves domT0, delta and rtrip as the
        // previous call set them.
        switch (tcalalg) {
            case 1: domT0  = domT0_centr;
                    delta  = delta_centr;
                    rtrip  = Roundtrip_centr;
                    break;

            case 2: domT0  = domT0_crossover;
                    delta  = delta_crossover;
                    rtrip  = Roundtrip_crossover;
                    break;

            case 3: domT0  = domT0_leadedge_2;
                    delta  = delta_leadedge_2;
                    rtrip  = Roundtrip_leadedge_2;
                    break;

            case 4: domT0  = domT0_leadedge_3;
                    delta  = delta_leadedge_3;
                    rtrip  = Roundtrip_leadedge_3;
                    break;


        }
    }



}
