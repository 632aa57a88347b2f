package icecube.daq.domhub.common;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Defines the RMI interface for communication with driver software
 * running on the Surface DOM Hub PC.
 */
public interface DOMHubCom
extends Remote
{
    /**
     * Remote interface for the hub; every method can also fail with RemoteException from the RMI
     * layer.
     */
    public CabledChannelStatusSet getCabledChannelStatusSet()
    throws RemoteException, DHDriverException;
    /**
     * Takes a card and a wire pair and returns the pair's status after the power change.
     */
    public CabledChannelStatus enableChannelPwr(int card, int pair)
    throws RemoteException, ChannelUnavailableException, DHDriverException;
    public CabledChannelStatus disableChannelPwr(int card, int pair)
    throws RemoteException, ChannelUnavailableException, DHDriverException;
    /**
     * Powers all channels; unlike the single-channel calls it may also throw IOException.
     */
    public void powerUpAllChannels()
    throws RemoteException, DHDriverException, IOException;
    public void powerDownAllChannels()
    throws RemoteException, DHDriverException, IOException;
    /**
     * Returns a list of all defined DOMs in the system.  Includes their runstate
     * and who (if anyone) has them reserved.
     * @see DOMStatus
     */
	public DOMStatusList getDOMStatusList()
	throws RemoteException;
	/**
     * Change a single DOM's run-state to one of the specified
     * DOM RunState values
     * @return DOMStatus object for the DOM status that has been changed  
     * @see DOMRunStates
	 */ 
	public DOMStatus chgDOMRunState(String domID, byte reservation, byte runState)
	throws RemoteException, DOMUnavailableException, InvalidRunStateException,
		ReservedDOMException, DHDriverException;
	/**
	 * Change the run-state of a DOM set
	 * @see DOMStatus
	 */
	public DOMStatusList chgDOMSetRunState(String domSetName, byte reservation,
        byte runState)
    throws RemoteException, DOMUnavailableException, InvalidRunStateException,
        ReservedDOMException, DHDriverException, IllegalArgumentException;
    /**
     * Command a DOMMB to softboot from ICE_BOOT to DOM_APP run state
     * @return DOMStatus object for the DOM that as been softbooted
     * @throws DOMUnavailableException if the specified DOM does not exist
     * @throws InvalidRunStateException if the specified DOM is not in ICE_BOOT
     * @throws ReservedDOMException if the specified DOM is reserved for another client
     * @throws DHDriverException if a driver call has failed.
     */
    public DOMStatus softbootDOM(String domID, byte reservation)
    throws RemoteException, DOMUnavailableException, InvalidRunStateException,
        ReservedDOMException, DHDriverException;
        
    /**
     * Reserve or unreserve a DOM
     * @return DOMStatus object detailing the current status of the DOM
     * @throws DOMUnavailableException if the specified DOM does not exist
     * @throws ReservedDOMException if the specified DOM is reserved for another client
     */
    public DOMStatus reserveDOM(String domID, byte reservation)
    throws RemoteException, DOMUnavailableException, ReservedDOMException;
    /**
     * Apply a reservation to all DOMs in a DOMSet.
     * @throws ReservedDOMException if one of the doms in the set is reserved by a different client
     * (all reservations in this case have been rolled back and all DOMs are unreserved)<br>
     * @throws DOMUnavailableException if one of the DOMs in the set is not present in the hub
     * (all reservations in this case have been rolled back and all DOMs are unreserved)
     * @return DOMStatusList so client may see run state machine transition details.
     * @throws IllegalArgumentException if the specified domSetName does not exist
     * @see DOMStatusList
     */
    public DOMStatusList reserveDOMSet(String domSetName, byte reservation)
    throws RemoteException, DOMUnavailableException, ReservedDOMException, IllegalArgumentException;
    /**
     * Send DOM configuration information to a DOM via the DOMMB.
     * @return full DOMConfig object that has been set.
     * @throws ReservedDOMException if DOM is reserved for another client
     * @throws DOMUnavailableException if DOM does not exist
     * @throws InvalidRunStateException if the DOM is not in DOM_APP run state.
     * @throws DHDriverException if the driver call fails.
     */
    public DOMConfig configureDOM(byte reservation, DOMConfig config)
    throws RemoteException, DOMUnavailableException, ReservedDOMException,
        InvalidRunStateException, ReservedDOMException, DHDriverException;
    /**
     * Apply a DOM Config to all DOMs in a DOMSet.
     * @throws ReservedDOMException if one of the doms in the set is reserved by a different client
     * (all configurations in this case have been rolled back and all DOMs are re-set to their
     * original configuration -- and remain reserved)<br>
     * @throws DOMUnavailableException if one of the DOMs in the set is not present in the hub
     * (all configurations in this case have been rolled back and all DOMs are re-set to their
     * original configuration -- and remain reserved).
     * @throws InvalidRunStateException if any of the DOMs in the set is not ready to configured.
     * @throws IllegalArgumentException if domSetName is invalid
     * @return DOMSet that was actually configured (or an exception will have been thrown
     * and the configuration rolled back.)
     * @throws DHDriverException if a driver call fails
     */
    public DOMSet configureDOMSet(String setName, byte reservation,
        DOMConfig config)
    throws RemoteException, DOMUnavailableException, ReservedDOMException,
        InvalidRunStateException, ReservedDOMException, DHDriverException, 
        IllegalArgumentException;
    
	/**
	 * Specify two time intervals in seconds that specify
	 * the periods at which DOMMB should automatically spawn monitoring reads
	 * of readonly and writeable data values in the DOM.
	 * @return true if the intervals values were accepted
	 */
	public boolean configureMonitorIntervals(String DOMID,
		byte reservation, long monitorHwInterval, long moniConfigInterval)
	throws RemoteException, DOMUnavailableException, InvalidRunStateException,
		DHDriverException, ReservedDOMException;
		
	/**
	 * Applies a waveform data format to the single DOM named in the DataFmtConfig.
	 */
	public boolean configureDataFmt(byte reservation, DataFmtConfig dfc)
	throws RemoteException, DOMUnavailableException, ReservedDOMException, InvalidRunStateException, DHDriverException;
	
	/**
	 * Applies one data format to every DOM in the named set; an unknown set name gives
	 * IllegalArgumentException.
	 */
	public DOMSet configureDOMSetDataFmt(String domSetName, byte reservation, DataFmtConfig dfc)
	throws RemoteException, DOMUnavailableException, ReservedDOMException, InvalidRunStateException, DHDriverException, IllegalArgumentException;
	/**
     * Define the DOMS that belong to a particular domSet.  If a particular
     * domSet already exists with the same name, the old domSet will be 
     * overwritten.
     * Note that a DOMMB can also belong to several domSets.<br>
     * These are intended to allow a group of DOM boards to be more easily
     * referenced in other commands (like the configure command.)
     */
    public void defineDOMSet(DOMSet domSet)
    throws RemoteException, DOMUnavailableException, IllegalArgumentException;
    /**
     * Remove a previously defined set of DOMMBs.
     * @throws IllegalArgumentException if the domSet does not exist. 
     */
    public void removeDOMSet(String domSetName)
    throws RemoteException, IllegalArgumentException;
	/**
	 * Turns on the PMT high voltage at the given setting; the DOM must be in a suitable run state
	 * and not reserved by another client.
	 */
	public void enablePmtHv(String domID, byte reservation, int hvVoltage)
	throws RemoteException, DOMUnavailableException, InvalidRunStateException,
        DHDriverException, ReservedDOMException;
	/**
	 * Turns off the PMT high voltage; the same reservation and run state checks apply as for
	 * enabling.
	 */
	public void disablePmtHv(String domID, byte reservation)
	throws RemoteException, DOMUnavailableException, InvalidRunStateException,
        ReservedDOMException, DHDriverException;
    /**
     * Requests a server socket (from the vantage point of the caller)
     * for a data channel of a DOM.<br>
     * Returns exception if either the DOM does not exist or is already in use.<br>
     *  channelType must be one of:<br>
     *   WF_DATA<br>
     *   MONITOR_DATA<br>
     *   TIME_CALIB_DATA<br>
     * @return DOMSocketChannel object containing DOMID, channel Type, and port
     * data
     * @see ChannelTypes
     * @see DOMSocketChannel
     */
    public DOMSocketChannel getServerChannel(String DOMID,
    		byte reservation, byte channelType)
    throws RemoteException, UnknownChannelTypeException, ReservedDOMException,
        DOMUnavailableException, InvalidRunStateException;
    /**
     * Close a previously requested socket server channel.
     */
    public void closeServerChannel(String DOMID, byte reservation, byte channelType)
    throws RemoteException, UnknownChannelTypeException, DOMUnavailableException,
        ReservedDOMException; 
}
