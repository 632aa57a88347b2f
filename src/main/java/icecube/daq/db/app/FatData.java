package icecube.daq.db.app;

/**
 * One row of fat record data.
 */
class FatData
{

    private String mbHard;
    private String mbTag;
    private String domTag;

    /**
     * This is a plain holder; the values are stored as given, with no checks.
     */
    FatData(String mbHard, String mbTag, String domTag)
    {
        this.mbHard = mbHard;
        this.mbTag = mbTag;
        this.domTag = domTag;
    }

    /**
     * Get main board hardware serial number.
     *
     * @return main board hardware serial number
     */
    String getMainBdHard()
    {
        return mbHard;
    }

    /**
     * Get main board tag string.
     *
     * @return main board tag string
     */
    String getMainBdTag()
    {
        return mbTag;
    }

    /**
     * Get DOM tag string.
     *
     * @return DOM tag string
     */
    String getDOMTag()
    {
        return domTag;
    }
}
