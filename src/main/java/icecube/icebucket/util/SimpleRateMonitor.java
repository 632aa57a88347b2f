/*
 * Computes a rate over a sliding window of recent measurements: each measure call after the first
 * stores its value and the elapsed milliseconds in parallel ring buffers. Running sums let getRate
 * divide count by time without scanning, and once the window is full the oldest entry is dropped.
 * Methods touching this state are synchronized.
 */
package icecube.icebucket.util;

public class SimpleRateMonitor
    implements RateMonitor
{
    public static final int HZ = 1000;

    private static final int DEFAULT_RING_BUFFER_DEPTH = 32;
    private static final int DEFAULT_TIME_BASE = HZ;

    private int[] counts = new int[ DEFAULT_RING_BUFFER_DEPTH ];
    private long[] deltaTimes = new long[ DEFAULT_RING_BUFFER_DEPTH ];
    private int head;
    private int length;
    private long previousTime;
    private int ringBufferDepth = DEFAULT_RING_BUFFER_DEPTH;
    private final int timeBase = DEFAULT_TIME_BASE;
    private int totalCount;
    private long totalTime;

    public SimpleRateMonitor()
    {
        this( DEFAULT_RING_BUFFER_DEPTH );
    }

    public SimpleRateMonitor( int depth )
    {
        // Buffers only grow beyond the default; a smaller depth keeps the default arrays and
        // simply wraps earlier.
        ringBufferDepth = depth;
        if ( depth > counts.length )
        {
            counts = new int[ depth ];
            deltaTimes = new long[ depth ];
        }
        reset();
    }

    /**
     * Returns the rate based on the ring buffer.
     *
     * @return 0.0 if either length == 0 or totalTime == 0.
     */
    public synchronized float getRate()
    {
        final float result;

        if ( ( 0 == length ) || ( 0L == totalTime ) )
        {
            result = 0.0F;
        }
        else
        {
            // Counts per second: 50 counted over 2000 ms gives 50 * 1000 / 2000 = 25.0.
            result = totalCount * (float) timeBase / totalTime;
        }

        return result;
    }

    /** {@inheritDoc} */
    public synchronized void measure( int value )
    {
        long now = System.currentTimeMillis();

        // The first call only sets the time reference; its value is not counted.
        if ( 0L == previousTime )
        {
            previousTime = now;

            return;
        }

        int nextHead = head + 1;

        if ( ringBufferDepth == nextHead )
        {
            nextHead = 0;
        }

        if ( ringBufferDepth == length )
        {
            //discard oldest data
            int tail = nextHead - length;

            if ( 0 > tail )
            {
                tail += ringBufferDepth;
            }

            totalCount -= counts[ tail ];
            totalTime -= deltaTimes[ tail ];
            --length;
        }

        head = nextHead;

        final long deltaTime = now - previousTime;

        totalCount += value;
        totalTime += deltaTime;
        counts[ head ] = value;
        deltaTimes[ head ] = deltaTime;
        ++length;
        previousTime = now;
    }

    /** Resets all state data. */
    public synchronized void reset()
    {
        previousTime = 0L;
        length = 0;
        // Starting the head just before zero makes the first stored entry land in slot 0.
        head = ringBufferDepth - 1;
        totalCount = 0;
        totalTime = 0L;
    }

    public void timingReset()
    {
        reset();
    }
}
