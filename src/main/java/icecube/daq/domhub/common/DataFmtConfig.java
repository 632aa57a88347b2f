/*
 * Holds waveform format settings for one DOM: one FADC sample count and, for each of the four ATWD
 * channels 0 to 3, a sample size in bytes and a sample count. The ATWD setters check the channel
 * index and the value, and throw IllegalArgumentException if either is bad, leaving the stored
 * value unchanged.
 */
package icecube.daq.domhub.common;

import java.io.Serializable;

/**
 * Contains data format configuration information for the DOM Waveform data.<br>
 * Default values for the DataFmtConfig are:<br>
 * <ul>
 * <li>2 bytes / sample for all channels</li>
 * <li>128 samples / ATWD channel </li>
 * <li>255 samples / FADC (fast analog-to-digital converter) channel </li>
 * </ul>
 *  
 *
 */
public class DataFmtConfig
implements Serializable
{
    /**
     * The only counts setChanNumSamples accepts; 0 is among them.
     */
    private static final int [] allowedATWDNumSamples = {0, 16, 32, 64, 128};
    private String domID;
    private int numFADCSamples;
    private int [] atwdSampleSizes = new int[4];
    private int [] atwdNumSamples = new int[4];
    
    public DataFmtConfig(String domid)
    {
        domID = domid;
        numFADCSamples = 255;
        for(int i = 0; i < 4; i++)
        {
            atwdSampleSizes[i] = 2;
            atwdNumSamples[i] = 128;
        }
    }
    
    public String getDomID()
    {
        return domID;
    }
    
    public int getNumFADCSamples()
    {
        return numFADCSamples;
    }
    
    /**
     * No range check is made here, unlike the ATWD setters.
     */
    public void setNumFADCSamples(int numFADCSamples)
    {
        this.numFADCSamples = numFADCSamples;
    }
    
    public int getChanSampleSize(int channel)
    {
        if(0 <= channel && channel <= 3)
            return atwdSampleSizes[channel];
        else
            throw new IllegalArgumentException("The range of ATWD channels is 0..3 inclusive");
    }
    
    /**
     * The size comes first and the channel second. setChanSampleSize(1, 3) sets channel 3 to one
     * byte, while setChanSampleSize(3, 1) is rejected because 3 is not a valid size.
     */
    public void setChanSampleSize(int sampleSize, int channel)
    {
        if(0 <= channel && channel <= 3)
        {
            if(sampleSize == 1 || sampleSize == 2)
                atwdSampleSizes[channel] = sampleSize;
            else
                throw new IllegalArgumentException("The ATWD sample size is either 1 or 2 bytes.");
            
        }
        else
            throw new IllegalArgumentException("The range of ATWD channels is 0..3 inclusive");
    }
    
    
    public int getChanNumSamples(int channel)
    {
        if(!(0 <= channel && channel <= 3))
            throw new IllegalArgumentException("The range of ATWD channels is 0..3 inclusive");
        else
            return atwdNumSamples[channel];
    }
    
    public void setChanNumSamples(int numSamples, int channel)
    {
        if(0 <= channel && channel <= 3)
        {
            boolean validNumSamples = false;
            // Linear scan of the allowed counts: 64 matches and is stored, while 48 matches none
            // and is rejected.
            for(int i = 0; i < allowedATWDNumSamples.length; i++)
            {
                if(numSamples == allowedATWDNumSamples[i])
                    validNumSamples = true;
            }
            
            if(validNumSamples)
               atwdNumSamples[channel] = numSamples; 
            else
                throw new IllegalArgumentException("Valid ATWD Channel Sample Counts are 0, 16, 32, 64 and 128.");
        }
        else
            throw new IllegalArgumentException("The range of ATWD channels is 0..3 inclusive");
    }
    
	/**
	 * Returns the array held by this object, not a copy, so writes through it change this config
	 * without the checks above.
	 */
	public int[] getAtwdSampleSizes() {
		return atwdSampleSizes;
	}

	/**
	 * Same as above, for the per-channel sample counts.
	 */
	public int[] getAtwdNumSamples() {
		return atwdNumSamples;
	}
    
    
}
