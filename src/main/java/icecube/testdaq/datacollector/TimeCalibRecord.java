package icecube.testdaq.datacollector;

/**
 * One DOR/DOM time-calibration exchange, with the DOR card's GPS time when there is one.
 */
public interface TimeCalibRecord {

    /** @return the DOM's id, 12 hex digits */
    String getDomId();

    /** @return DOR clock (50 ns units) when the DOR sent its pulse */
    long getDorTXTime();

    /** @return DOR clock (50 ns units) when the DOR received the DOM's pulse */
    long getDorRXTime();

    /** @return the waveform the DOR received (at least 48 samples, sample 47 at the rx time) */
    int[] getDorWaveform();

    /** @return DOM clock (25 ns units) when the DOM received the DOR's pulse */
    long getDomRXTime();

    /** @return DOM clock (25 ns units) when the DOM sent its pulse */
    long getDomTXTime();

    /** @return the waveform the DOM received (at least 48 samples, sample 47 at the rx time) */
    int[] getDomWaveform();

    /** @return GPS quality byte, ' ' for good */
    byte getGpsQualityByte();

    /** @return GPS seconds since the start of the current year */
    long getGpsSeconds();

    /** @return DOR clock (50 ns units) at the GPS second */
    long getDorGpsSyncTime();
}
