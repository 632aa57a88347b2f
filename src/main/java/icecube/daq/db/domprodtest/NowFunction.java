package icecube.daq.db.domprodtest;

/**
 * Semantic differentiation between strings and the now() functions.
 */
class NowFunction
{
    /**
     * Return the now() function.
     *
     * @return "now" string
     */
    public String toString()
    {
        // Kept as a separate type from String so callers can tell this function call apart from a
        // literal value.
        return "now()";
    }
}
