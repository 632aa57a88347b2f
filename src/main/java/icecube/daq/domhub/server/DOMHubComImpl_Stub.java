/*
 * Client-side RMI proxy for the DOMHubCom remote interface: each interface method packs its
 * arguments into an Object array, boxing primitives, and hands them to the RemoteRef given at
 * construction, which performs the remote call. Each call also passes a pre-resolved Method and a
 * fixed long method hash. The static initializer runs first, when the class loads, and looks up
 * the 22 Method objects that the calls reuse; if any lookup fails the class cannot be initialized.
 * Results come back as Object and are cast to each method's declared return type. Unchecked
 * exceptions, RemoteException and each method's declared checked exceptions are rethrown as they
 * are, and any other checked exception is wrapped in UnexpectedException.
 */
package icecube.daq.domhub.server;

import icecube.daq.domhub.common.CabledChannelStatus;
import icecube.daq.domhub.common.CabledChannelStatusSet;
import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMSet;
import icecube.daq.domhub.common.DOMSocketChannel;
import icecube.daq.domhub.common.DOMStatus;
import icecube.daq.domhub.common.DOMStatusList;
import icecube.daq.domhub.common.DataFmtConfig;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Final and bound to one remote reference: every method below delegates to the inherited ref field
 * and keeps no state of its own. RemoteStub makes instances serializable, so a stub can be passed
 * between JVMs as the client-side handle.
 */
public final class DOMHubComImpl_Stub
    extends RemoteStub
    implements DOMHubCom, Remote
{
    /**
     * Fixed serialization id for the stub; a peer whose copy of this class declares a different id
     * cannot deserialize an instance sent by this one.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Method handles filled in once by the static initializer and read by the matching call below,
     * indexed 0 to 21 in the same alphabetical order as the methods. Each handle is looked up on
     * the DOMHubCom interface, not on any implementation, so each must stay in step with that
     * interface's signature.
     */
    private static Method $method_chgDOMRunState_0;
    private static Method $method_chgDOMSetRunState_1;
    private static Method $method_closeServerChannel_2;
    private static Method $method_configureDOM_3;
    private static Method $method_configureDOMSet_4;
    private static Method $method_configureDOMSetDataFmt_5;
    private static Method $method_configureDataFmt_6;
    private static Method $method_configureMonitorIntervals_7;
    private static Method $method_defineDOMSet_8;
    private static Method $method_disableChannelPwr_9;
    private static Method $method_disablePmtHv_10;
    private static Method $method_enableChannelPwr_11;
    private static Method $method_enablePmtHv_12;
    private static Method $method_getCabledChannelStatusSet_13;
    private static Method $method_getDOMStatusList_14;
    private static Method $method_getServerChannel_15;
    private static Method $method_powerDownAllChannels_16;
    private static Method $method_powerUpAllChannels_17;
    private static Method $method_removeDOMSet_18;
    private static Method $method_reserveDOM_19;
    private static Method $method_reserveDOMSet_20;
    private static Method $method_softbootDOM_21;
    
    // lazily resolved class references used while looking up the remote methods
    static Class class$icecube$daq$domhub$common$DOMHubCom;
    /**
     * Cached String class, shared by every lookup whose first parameter is a name.
     */
    static Class class$java$lang$String;
    static Class class$icecube$daq$domhub$common$DOMConfig;
    static Class class$icecube$daq$domhub$common$DataFmtConfig;
    /**
     * Null until the defineDOMSet lookup first needs it, then reused.
     */
    static Class class$icecube$daq$domhub$common$DOMSet;
    
    static {
	// All lookups share one try block, so the first missing method stops the rest and no partial
	// table is left in use.
	try {
	    // Each lookup reads the cached interface class, calling class$ to load and store it only
	    // while the field is still null; after the first line every later lookup reuses it. The
	    // parameter-type array must match the interface exactly: here a String followed by two
	    // primitive bytes, so a signature change on the interface surfaces as
	    // NoSuchMethodException.
	    $method_chgDOMRunState_0 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("chgDOMRunState", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String"))), Byte.TYPE, Byte.TYPE});
	    $method_chgDOMSetRunState_1 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("chgDOMSetRunState", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String"))), Byte.TYPE, Byte.TYPE});
	    $method_closeServerChannel_2 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("closeServerChannel", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String"))), Byte.TYPE, Byte.TYPE});
	    // Parameter order is byte then DOMConfig, unlike configureDOMSet below, whose card byte
	    // follows a String name; swapping them would fail the lookup.
	    $method_configureDOM_3 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("configureDOM", new Class[] {Byte.TYPE, (class$icecube$daq$domhub$common$DOMConfig != null ? class$icecube$daq$domhub$common$DOMConfig : (class$icecube$daq$domhub$common$DOMConfig = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMConfig")))});
	    $method_configureDOMSet_4 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("configureDOMSet", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String"))), Byte.TYPE, (class$icecube$daq$domhub$common$DOMConfig != null ? class$icecube$daq$domhub$common$DOMConfig : (class$icecube$daq$domhub$common$DOMConfig = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMConfig")))});
	    $method_configureDOMSetDataFmt_5 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("configureDOMSetDataFmt", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String"))), Byte.TYPE, (class$icecube$daq$domhub$common$DataFmtConfig != null ? class$icecube$daq$domhub$common$DataFmtConfig : (class$icecube$daq$domhub$common$DataFmtConfig = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DataFmtConfig")))});
	    $method_configureDataFmt_6 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("configureDataFmt", new Class[] {Byte.TYPE, (class$icecube$daq$domhub$common$DataFmtConfig != null ? class$icecube$daq$domhub$common$DataFmtConfig : (class$icecube$daq$domhub$common$DataFmtConfig = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DataFmtConfig")))});
	    // Two primitive long parameters after name and card, matching the Long wrappers boxed in
	    // configureMonitorIntervals.
	    $method_configureMonitorIntervals_7 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("configureMonitorIntervals", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String"))), Byte.TYPE, Long.TYPE, Long.TYPE});
	    // The only lookup taking a DOMSet, and the only place that fills the DOMSet class cache.
	    $method_defineDOMSet_8 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("defineDOMSet", new Class[] {(class$icecube$daq$domhub$common$DOMSet != null ? class$icecube$daq$domhub$common$DOMSet : (class$icecube$daq$domhub$common$DOMSet = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMSet")))});
	    // Channel power calls take two primitive ints rather than a name and card byte.
	    $method_disableChannelPwr_9 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("disableChannelPwr", new Class[] {Integer.TYPE, Integer.TYPE});
	    $method_disablePmtHv_10 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("disablePmtHv", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String"))), Byte.TYPE});
	    $method_enableChannelPwr_11 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("enableChannelPwr", new Class[] {Integer.TYPE, Integer.TYPE});
	    $method_enablePmtHv_12 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("enablePmtHv", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String"))), Byte.TYPE, Integer.TYPE});
	    // An empty Class array selects the no-argument overload; the same holds for the
	    // status-list and power-all lookups.
	    $method_getCabledChannelStatusSet_13 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("getCabledChannelStatusSet", new Class[] {});
	    $method_getDOMStatusList_14 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("getDOMStatusList", new Class[] {});
	    $method_getServerChannel_15 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("getServerChannel", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String"))), Byte.TYPE, Byte.TYPE});
	    $method_powerDownAllChannels_16 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("powerDownAllChannels", new Class[] {});
	    $method_powerUpAllChannels_17 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("powerUpAllChannels", new Class[] {});
	    $method_removeDOMSet_18 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("removeDOMSet", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String")))});
	    $method_reserveDOM_19 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("reserveDOM", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String"))), Byte.TYPE});
	    $method_reserveDOMSet_20 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("reserveDOMSet", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String"))), Byte.TYPE});
	    $method_softbootDOM_21 = (class$icecube$daq$domhub$common$DOMHubCom != null ? class$icecube$daq$domhub$common$DOMHubCom : (class$icecube$daq$domhub$common$DOMHubCom = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("icecube.daq.domhub.common.DOMHubCom"))).getMethod("softbootDOM", new Class[] {(class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = icecube.daq.domhub.server.DOMHubComImpl_Stub.class$("java.lang.String"))), Byte.TYPE});
	} catch (NoSuchMethodException e) {
	    // Turning the checked lookup failure into an Error makes static initialization fail, so
	    // any code touching the stub gets an initialization error instead of a stub with null
	    // Method handles.
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }
    
    
    /**
     * The RemoteRef supplied here becomes the inherited ref used by every remote call below; the
     * stub does not check it, so a null ref would only fail at the first call.
     */
    public DOMHubComImpl_Stub(RemoteRef ref) {
        super(ref);
    }
    
    
    /**
     * Sends name, card and pair to the remote chgDOMRunState and returns the DOMStatus it
     * produces.
     */
    public DOMStatus chgDOMRunState(String name, byte card, byte pair) throws icecube.daq.domhub.common.DHDriverException, icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.InvalidRunStateException, icecube.daq.domhub.common.ReservedDOMException, RemoteException {
        try {
            // Primitive bytes are wrapped as Byte objects so they fit the Object array; the Method
            // handle records them as Byte.TYPE, so the receiving side can match the primitive
            // signature. For example, name "a", card 3, pair 1 becomes {"a", Byte(3), Byte(1)}.
            // The trailing long is the method hash passed with the call.
            Object result = ref.invoke(this, $method_chgDOMRunState_0, new Object[] {name, new Byte(card), new Byte(pair)}, 281587175161939201L);
            // The result arrives as a plain Object; the cast throws ClassCastException if the
            // returned object is not a DOMStatus.
            return (DOMStatus) result;
        } catch (RuntimeException e) {
            // RuntimeException is caught first so unchecked failures, including a
            // ClassCastException from the cast above, pass through unchanged instead of reaching
            // the final catch and being wrapped.
            throw e;
        } catch (RemoteException e) {
            // Transport and server-side remote failures reach the caller as the original
            // RemoteException.
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.InvalidRunStateException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (Exception e) {
            // Reached only for a checked exception not in the throws clause; wrapping it keeps the
            // method within its declared exceptions while preserving the cause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Same three arguments as chgDOMRunState but targets the set-level call and returns a
     * DOMStatusList.
     */
    public DOMStatusList chgDOMSetRunState(String name, byte card, byte pair) throws icecube.daq.domhub.common.DHDriverException, icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.InvalidRunStateException, icecube.daq.domhub.common.ReservedDOMException, IllegalArgumentException, RemoteException {
        try {
            // IllegalArgumentException in the throws clause needs no catch of its own: as a
            // RuntimeException it leaves through the first catch below.
            Object result = ref.invoke(this, $method_chgDOMSetRunState_1, new Object[] {name, new Byte(card), new Byte(pair)}, -2987667211711593075L);
            return (DOMStatusList) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.InvalidRunStateException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    /**
     * Loads a class by fully qualified name for the static lookups, turning the checked
     * ClassNotFoundException into NoClassDefFoundError so it can be thrown from the static
     * initializer, where checked exceptions are not allowed.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException error) {
            throw new NoClassDefFoundError(error.getMessage());
        }
    }
    
    
    /**
     * Void remote call: the invoke result is ignored, and completion without an exception is the
     * only success signal.
     */
    public void closeServerChannel(String name, byte card, byte pair) throws icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.ReservedDOMException, icecube.daq.domhub.common.UnknownChannelTypeException, RemoteException {
        try {
            // Same name, card and pair packing as chgDOMRunState; only the Method handle and hash
            // differ.
            ref.invoke(this, $method_closeServerChannel_2, new Object[] {name, new Byte(card), new Byte(pair)}, 1378608273845242795L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (icecube.daq.domhub.common.UnknownChannelTypeException e) {
            // Unlike the run-state calls, this method rethrows UnknownChannelTypeException and has
            // no DHDriverException catch, so a DHDriverException raised on this call would be
            // wrapped by the final catch.
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Sends a card byte and a DOMConfig and returns the DOMConfig the remote side produces.
     */
    public DOMConfig configureDOM(byte card, DOMConfig config) throws icecube.daq.domhub.common.DHDriverException, icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.InvalidRunStateException, icecube.daq.domhub.common.ReservedDOMException, icecube.daq.domhub.common.ReservedDOMException, RemoteException {
        try {
            // The config object is placed in the array as is; RMI marshals it as part of the call.
            Object result = ref.invoke(this, $method_configureDOM_3, new Object[] {new Byte(card), config}, 2159238127265668730L);
            return (DOMConfig) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.InvalidRunStateException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            // ReservedDOMException needs only one catch even though the throws clause names it
            // twice.
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Name, card and DOMConfig in that order; the remote side returns the resulting DOMSet.
     */
    public DOMSet configureDOMSet(String name, byte card, DOMConfig config) throws icecube.daq.domhub.common.DHDriverException, icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.InvalidRunStateException, icecube.daq.domhub.common.ReservedDOMException, icecube.daq.domhub.common.ReservedDOMException, IllegalArgumentException, RemoteException {
        try {
            // Argument order here must match the parameter-type array used in the static
            // initializer for this handle.
            Object result = ref.invoke(this, $method_configureDOMSet_4, new Object[] {name, new Byte(card), config}, 938902761840907594L);
            return (DOMSet) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.InvalidRunStateException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Mirrors configureDOMSet but carries a DataFmtConfig and uses a separate handle and hash.
     */
    public DOMSet configureDOMSetDataFmt(String name, byte card, DataFmtConfig config) throws icecube.daq.domhub.common.DHDriverException, icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.InvalidRunStateException, icecube.daq.domhub.common.ReservedDOMException, IllegalArgumentException, RemoteException {
        try {
            Object result = ref.invoke(this, $method_configureDOMSetDataFmt_5, new Object[] {name, new Byte(card), config}, 3363382027357340727L);
            return (DOMSet) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.InvalidRunStateException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Returns the remote call's boolean result for a card byte and DataFmtConfig.
     */
    public boolean configureDataFmt(byte card, DataFmtConfig config) throws icecube.daq.domhub.common.DHDriverException, icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.InvalidRunStateException, icecube.daq.domhub.common.ReservedDOMException, RemoteException {
        try {
            Object result = ref.invoke(this, $method_configureDataFmt_6, new Object[] {new Byte(card), config}, 5783443577212408154L);
            // A boolean result travels as a Boolean object and is unwrapped here: a returned
            // Boolean.TRUE yields true.
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.InvalidRunStateException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Passes name, card and two long intervals and returns the remote boolean result.
     */
    public boolean configureMonitorIntervals(String name, byte card, long firstInterval, long secondInterval) throws icecube.daq.domhub.common.DHDriverException, icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.InvalidRunStateException, icecube.daq.domhub.common.ReservedDOMException, RemoteException {
        try {
            // Each long is wrapped as a Long, for example 1000 and 5000 become {name, Byte(card),
            // Long(1000), Long(5000)}, matching the two Long.TYPE entries in this handle's lookup.
            Object result = ref.invoke(this, $method_configureMonitorIntervals_7, new Object[] {name, new Byte(card), new Long(firstInterval), new Long(secondInterval)}, 4977816014004998246L);
            // Same Boolean unwrapping as configureDataFmt.
            return ((Boolean) result).booleanValue();
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.InvalidRunStateException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Sends a whole DOMSet object; nothing is returned, and only DOMUnavailableException is
     * rethrown besides remote and unchecked exceptions.
     */
    public void defineDOMSet(DOMSet domSet) throws icecube.daq.domhub.common.DOMUnavailableException, IllegalArgumentException, RemoteException {
        try {
            ref.invoke(this, $method_defineDOMSet_8, new Object[] {domSet}, -8954929223005251711L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Channel calls identify their target by two int values instead of a name and card.
     */
    public CabledChannelStatus disableChannelPwr(int addr, int port) throws icecube.daq.domhub.common.ChannelUnavailableException, icecube.daq.domhub.common.DHDriverException, RemoteException {
        try {
            // Ints are boxed as Integer to fit the array, e.g. addr 2, port 5 becomes {Integer(2),
            // Integer(5)}.
            Object result = ref.invoke(this, $method_disableChannelPwr_9, new Object[] {new Integer(addr), new Integer(port)}, 450826147057018070L);
            return (CabledChannelStatus) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ChannelUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Void call taking a name and card; its catches match the run-state calls.
     */
    public void disablePmtHv(String name, byte card) throws icecube.daq.domhub.common.DHDriverException, icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.InvalidRunStateException, icecube.daq.domhub.common.ReservedDOMException, RemoteException {
        try {
            ref.invoke(this, $method_disablePmtHv_10, new Object[] {name, new Byte(card)}, -2739002941259379081L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.InvalidRunStateException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Counterpart of disableChannelPwr with its own handle and hash; returns the channel's
     * CabledChannelStatus as sent back.
     */
    public CabledChannelStatus enableChannelPwr(int addr, int port) throws icecube.daq.domhub.common.ChannelUnavailableException, icecube.daq.domhub.common.DHDriverException, RemoteException {
        try {
            Object result = ref.invoke(this, $method_enableChannelPwr_11, new Object[] {new Integer(addr), new Integer(port)}, -782839236858233503L);
            return (CabledChannelStatus) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ChannelUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Like disablePmtHv plus an int level, boxed as an Integer as the third array element.
     */
    public void enablePmtHv(String name, byte card, int level) throws icecube.daq.domhub.common.DHDriverException, icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.InvalidRunStateException, icecube.daq.domhub.common.ReservedDOMException, RemoteException {
        try {
            ref.invoke(this, $method_enablePmtHv_12, new Object[] {name, new Byte(card), new Integer(level)}, -736040419729544353L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.InvalidRunStateException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * No-argument call returning a CabledChannelStatusSet; DHDriverException is its only declared
     * checked exception besides RemoteException.
     */
    public CabledChannelStatusSet getCabledChannelStatusSet() throws icecube.daq.domhub.common.DHDriverException, RemoteException {
        try {
            // For calls without parameters the stub passes null rather than an empty array as the
            // argument list.
            Object result = ref.invoke(this, $method_getCabledChannelStatusSet_13, null, 8099351489205972632L);
            return (CabledChannelStatusSet) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Declares only RemoteException, so any other checked exception from the call is wrapped by
     * the final catch.
     */
    public DOMStatusList getDOMStatusList() throws RemoteException {
        try {
            Object result = ref.invoke(this, $method_getDOMStatusList_14, null, -815601140254395749L);
            return (DOMStatusList) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Returns the DOMSocketChannel the remote side produces for the given name, card and pair;
     * pairs with closeServerChannel, which takes the same three arguments.
     */
    public DOMSocketChannel getServerChannel(String name, byte card, byte pair) throws icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.InvalidRunStateException, icecube.daq.domhub.common.ReservedDOMException, icecube.daq.domhub.common.UnknownChannelTypeException, RemoteException {
        try {
            Object result = ref.invoke(this, $method_getServerChannel_15, new Object[] {name, new Byte(card), new Byte(pair)}, 7520456232220042857L);
            return (DOMSocketChannel) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.InvalidRunStateException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (icecube.daq.domhub.common.UnknownChannelTypeException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Declares IOException instead of catching RemoteException separately; since RemoteException
     * extends IOException, a remote failure is still rethrown unwrapped by the IOException catch.
     */
    public void powerDownAllChannels() throws icecube.daq.domhub.common.DHDriverException, IOException, RemoteException {
        try {
            ref.invoke(this, $method_powerDownAllChannels_16, null, -1106715330214157804L);
        } catch (RuntimeException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            // DHDriverException is caught ahead of the broader IOException catch, so it leaves
            // under its own type.
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Same exception handling as powerDownAllChannels, with its own handle and hash.
     */
    public void powerUpAllChannels() throws icecube.daq.domhub.common.DHDriverException, IOException, RemoteException {
        try {
            ref.invoke(this, $method_powerUpAllChannels_17, null, 6037350439676614448L);
        } catch (RuntimeException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Sends only the set name; the declared IllegalArgumentException is unchecked and passes
     * through the first catch.
     */
    public void removeDOMSet(String name) throws IllegalArgumentException, RemoteException {
        try {
            ref.invoke(this, $method_removeDOMSet_18, new Object[] {name}, 2066167916716092490L);
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Sends a name and card and returns the DOMStatus the remote side produces.
     */
    public DOMStatus reserveDOM(String name, byte card) throws icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.ReservedDOMException, RemoteException {
        try {
            Object result = ref.invoke(this, $method_reserveDOM_19, new Object[] {name, new Byte(card)}, 598200000701347163L);
            return (DOMStatus) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Set-level form of reserveDOM: same arguments, but it returns a DOMStatusList and also
     * declares IllegalArgumentException.
     */
    public DOMStatusList reserveDOMSet(String name, byte card) throws icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.ReservedDOMException, IllegalArgumentException, RemoteException {
        try {
            Object result = ref.invoke(this, $method_reserveDOMSet_20, new Object[] {name, new Byte(card)}, 8526748390263001482L);
            return (DOMStatusList) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    
    /**
     * Name and card call returning a DOMStatus, with the same four declared exceptions as
     * chgDOMRunState.
     */
    public DOMStatus softbootDOM(String name, byte card) throws icecube.daq.domhub.common.DHDriverException, icecube.daq.domhub.common.DOMUnavailableException, icecube.daq.domhub.common.InvalidRunStateException, icecube.daq.domhub.common.ReservedDOMException, RemoteException {
        try {
            // Same packing as reserveDOM; only the handle and hash select the softboot operation.
            Object result = ref.invoke(this, $method_softbootDOM_21, new Object[] {name, new Byte(card)}, 8781702198932056701L);
            return (DOMStatus) result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DHDriverException e) {
            throw e;
        } catch (icecube.daq.domhub.common.DOMUnavailableException e) {
            throw e;
        } catch (icecube.daq.domhub.common.InvalidRunStateException e) {
            throw e;
        } catch (icecube.daq.domhub.common.ReservedDOMException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
}
