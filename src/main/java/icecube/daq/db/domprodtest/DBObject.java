package icecube.daq.db.domprodtest;

/**
 * Interface for all DOMProdTest objects which can be stored in the database.
 *
 */
public interface DBObject
{
    /**
     * Get the object's database ID.
     *
     * @return unique database ID
     */
    public int getId();
}
