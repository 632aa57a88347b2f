/*
 * Relays bytes in both directions between each DOM's driver channel and a single TCP client that
 * connects to that DOM's proxy server socket, all on one selector driven by the run() thread.
 * Other threads call registerDOM and unRegisterDOM, which only queue the DOM in a pending set
 * under this object's monitor and wake the selector. The run loop applies those queued changes
 * after each select pass. For each DOM, the server channel is registered for accept. On accept,
 * the client channel and the driver channel are registered for read and the server channel is
 * closed. When the client drops, returnToServerState opens a fresh server socket. run() must
 * already be running before any DOM is registered.
 */
package icecube.daq.domhub.core;

import icecube.daq.domhub.common.ChannelTypes;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class ProxyService implements Runnable
{
    //The list of DOMs registered with ProxyService
    private Set proxyDOMSet = new HashSet(64);

    //Sets to add and remove DOMs from
    private Set registerProxyDOMSet = new HashSet(64);
    private Set unregisterProxyDOMSet = new HashSet(64);

    //Used to keep count of how many DOMs are registered to start and stop
    //the ProxyService via wait and notify
    private int registeredDOMCount = 0;

    //The selector used in the run() loop to get data from DOMs
    private Selector proxySelector;

    /**
     * A single read buffer reused for every transfer, touched only by the run thread. Each
     * readiness event relays at most 4096 bytes, so a larger burst is spread over several select
     * passes.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocateDirect(4096);

    //The socket channel handed back from the proxy server socket
    private SocketChannel channel;

    /**
     * Scratch references overwritten during each select pass. They carry no per-DOM state between
     * passes.
     */
    private SocketChannel source;
    private SocketChannel dataTarget;
    private SocketChannel monitorTarget;
    private ServerSocketChannel server;
    private Logger logger = Logger.getLogger(DOM.class.getName());

    //Singleton pattern
    private static ProxyService ourInstance;
    /**
     * Lazily creates the singleton. The method is synchronized so two first callers cannot each
     * build an instance.
     */
    public static synchronized ProxyService getInstance()
    {
        if(ourInstance == null){
            ourInstance = new ProxyService();
        }
        return ourInstance;
    }

    //Constructor
    private ProxyService()
    {
    }

    //Run loop where all the action in this service takes place
    public void run()
    {
        
        try{
            // The selector is only opened here, so until this thread starts, registerDOM and
            // unRegisterDOM see a null selector, log, and return.
            proxySelector = Selector.open();
        }catch(IOException e){
            logger.error("Problem opening proxySelector: " + e);
            return;
        }
    
        // Never exits. An IOException inside a pass is logged and the loop simply selects again.
        while(true)
        {   
            //Wait while there are no registered DOMs until one registers.
            waitMethod();

            // registerDOM increments the count at once, but it is decremented only when a queued
            // unregister is applied below. The loop therefore keeps selecting until every
            // registered DOM has been removed, then falls back to waitMethod.
            while(registeredDOMCount>0) {

                try{
                    //spin through all the registered keys and check their validity
                    Iterator regKeyIt = proxySelector.keys().iterator();
                    while(regKeyIt.hasNext()) {
                        SelectionKey key = (SelectionKey)regKeyIt.next();
                        if(!key.isValid()) {
                        }
                    }

                    // Blocks until a channel is ready or wakeup() is called from registerDOM or
                    // unRegisterDOM. That wakeup lets the queued changes further down be applied
                    // promptly.
                    proxySelector.select();
                    Iterator it = proxySelector.selectedKeys().iterator();
                    while(it.hasNext()){
                        //Deal with the key that was chosen
                        SelectionKey key = (SelectionKey)it.next();
                        // Every key carries its DOM as the attachment, set through
                        // registerChannel.
                        DOM dom = (DOM)key.attachment();

                        //Handle a read operation
                        if(key.isValid() && key.isReadable()) {
                            source = (SocketChannel)key.channel();
                            transferData(source, dom);
                            // A handled key must be removed from the selected set, or the next
                            // select would report it again.
                            it.remove();
                        }

                        //Handle an accept operation
                        if(key.isValid() && key.isAcceptable()) {
                            server = (ServerSocketChannel)key.channel();
                            // Because the server channel is non-blocking, accept returns null when
                            // no connection is pending.
                            channel = server.accept();
                            logger.debug(dom.getDomID() + ": accepting proxy connection.");
                            // Only one client per DOM is allowed. Once it is accepted, the server
                            // channel is closed, so nobody else can connect until
                            // returnToServerState reopens one.
                            if(dom.getProxySSChannel() == server) {
                                dom.setProxySC(channel);
                                logger.debug(dom.getDomID() + ": creating and registering accepted proxy socket connection");
                                registerChannel(channel, SelectionKey.OP_READ, dom);
                                dom.setProxySSChannel(null);
                            } else {
                                logger.error("Accept on a non Proxy SS in ProxyService should not be possible.");
                            }
                            if(dom.getDd().getDriverChannel() == null) {
                                logger.error("The driver socket is null.  Should have been created at DOM discovery.");
                            } else {
                                // The driver channel is registered for read only once a client
                                // exists. Until then, driver output is not consumed by this
                                // service.
                                registerChannel(dom.getDd().getDriverChannel(), SelectionKey.OP_READ, dom);
                            }
                            //Change the SS channel so its not accepted on again
                            //remove the key, mark it as cancelled, and then close the channel
                            it.remove();
                            // The key is cancelled before the channel is closed so the selector
                            // drops it and the listening port is released.
                            key.cancel();
                            server.close();
                        }
                    } //end while loop over selected keys

                    // This is the same monitor used by the synchronized registerDOM, unRegisterDOM
                    // and waitMethod, so the queues cannot change while they are being drained.
                    synchronized(this) {
                    //Register all the adds
                    if(!registerProxyDOMSet.isEmpty()) {
                        Iterator regIt = registerProxyDOMSet.iterator();
                        while(regIt.hasNext()){
                            DOM dom = (DOM)regIt.next();
                            proxyDOMSet.add(dom);
                            if(dom.getProxySSChannel() == null) {
                                logger.error("We expect that the proxy server channel is non null when DOM is registered with ProxyService");
                            } else {
                                // Registers the server channel for accept; incoming connections
                                // are picked up by the next select.
                                registerChannel(dom.getProxySSChannel(), SelectionKey.OP_ACCEPT, dom);
                            }
                        regIt.remove();
                        }
                    }
            
                    //Unregister all removes from the proxySelector and the set of registered DOMs
                    if(!unregisterProxyDOMSet.isEmpty()) {
                        Iterator unregIt = unregisterProxyDOMSet.iterator();
                        while(unregIt.hasNext()){
                            DOM dom = (DOM)unregIt.next();
                            if(dom.getProxySSChannel() != null) {
                                dom.getProxySSChannel().keyFor(proxySelector).cancel();
                                logger.debug(dom.getDomID() + " closing proxy server channel: " + dom.getProxySSChannel());
                                dom.getProxySSChannel().close();
                                // selectNow flushes the cancelled-key set, so the closed server
                                // channel is actually deregistered and its port freed before the
                                // DOM is forgotten.
                                proxySelector.selectNow();
                                dom.setProxySSChannel(null);
                            }
                            if(dom.getProxySC() != null) {
                                dom.getProxySC().keyFor(proxySelector).cancel();
                                dom.getProxySC().close();
                            }
                            dom.setProxySC(null);

                            // The driver channel has a key here only if a client has connected,
                            // hence the null check.
                            SelectionKey driverKey = (dom.getDd().getDriverChannel()).keyFor(proxySelector);
                            if(driverKey != null) {
                                driverKey.cancel();
                            }
                            proxyDOMSet.remove(dom);
                            
                            unregIt.remove();
                            // This is the only place the count drops. Reaching zero ends the inner
                            // loop.
                            registeredDOMCount--;
                        } 
                    }
                    }
                }catch(IOException e){
                    // The exception aborts the rest of this pass, including any pending queue
                    // entries not yet processed.
                    logger.error("Problem in proxySelector select loop: " + e);
                    e.printStackTrace();
                }
            }
        }   //end of outer while loop in run
    }

    //Convenience method to register channel with the proxySelector
    private void registerChannel(SelectableChannel channel, int ops, Object obj)
    {
        // A null channel is logged and skipped instead of being registered.
        if(channel == null) {
            logger.error("Tried to register a null channel in DataMsgService.");
            return;
        }
        
        try{
            // A channel must be non-blocking before it can be registered with a selector,
            // otherwise IllegalBlockingModeException is thrown.
            channel.configureBlocking(false);
            channel.register(proxySelector, ops, obj);
        }catch(ClosedChannelException e) {
            logger.error("ClosedChannelException while trying to register a channel with dataMsgSelector: " + e);
        }catch(IOException e) {
            logger.error("Problem configuring no blocking on channel being registered with dataMSgSelector: " + e);
        }
    }

    /**
     * Chooses the direction by identity. Data read from the driver channel goes to the proxy
     * client socket, and data from any other source goes to the driver. The method always returns
     * true.
     */
    private boolean transferData(SocketChannel source, DOM dom)
    {
        try{
            //empty the read buffer and read
            int bytesOnThisRead = 0;
            readBuffer.clear();
            // read returns -1 at end of stream and may return 0 when nothing is available.
            bytesOnThisRead = source.read(readBuffer);

            SocketChannel target = null;
            boolean clientConnection = false;
            if(source == dom.getDd().getDriverChannel()) {
                clientConnection = false;
                target = dom.getProxySC();
            } else {
                clientConnection = true;
                target = dom.getDd().getDriverChannel();
            }

            // After end of stream, cleanup runs and then execution continues. Since
            // bytesOnThisRead is -1, the write loop's condition (0 < -1) is false and nothing is
            // written.
            if(bytesOnThisRead == -1){
                //clean up after client disconnect and get back into the server state
                returnToServerState(dom, clientConnection);
            }

            readBuffer.flip();
            // The target is null, for example, when driver data arrives while no client is
            // connected, so the bytes are dropped.
            if(target == null) //no target, discard the data
            {
                readBuffer.clear();                
            } else {  //else write to the target
                // When the target is the client socket, a write failure is attributed to the
                // client even if the data came from the driver.
                if(target == dom.getProxySC()){
                    clientConnection = true;
                }
                    
                int bytesWritten = 0;
                try{
                    // Non-blocking writes can be partial, so this repeats until every byte read
                    // has gone out. For example, if 4096 bytes were read and 1500 written, the
                    // loop goes again with 2596 remaining.
                    while(bytesWritten < bytesOnThisRead) {
                        int b = target.write(readBuffer);
                        bytesWritten += b;
                    }
                }catch(IOException e) {
                    // Only these two peer-drop messages restore the server state. Any other
                    // IOException is rethrown and logged below.
                    if("Connection reset by peer".equalsIgnoreCase(e.getMessage())) {
                        logger.debug(dom.getDomID() + " Proxy client caused Connection reset by peer - " + "returning to proxy server");
                        returnToServerState(dom, clientConnection);                                        
                    } else 
                    if("Broken pipe".equalsIgnoreCase(e.getMessage())) {
                        logger.debug(dom.getDomID() + " Proxy client caused Broken pipe - " + "returning to proxy server");
                        returnToServerState(dom, clientConnection);                                        
                    } else {
                        throw e;
                    }
                }
            }
        }catch(IOException e) {
            logger.error("Problem while transferring data from source to target in ProxyService for dom: " + dom.getDomID());
            e.printStackTrace();
        }
        return true;
    }

    //******************************************************************************
    //****************************** PUBLIC METHODS *******************************

    //Add a DOM to the set
    public synchronized void registerDOM(DOM dom)
    {
        if(proxySelector == null) {
            logger.error("ProxyService has not been started.");
            return;
        }
        
        // Already-applied DOMs are ignored. Per-DOM counters are reset before the DOM is queued.
        if(!proxyDOMSet.contains(dom)) {
            //initialize startup
            dom.resetNumDataRequests();
            dom.resetNumDataReplies();
            dom.resetNumEmptyDataReplies();
            dom.setDrainingDataMsgs(false);

            
            registerProxyDOMSet.add(dom);
            registeredDOMCount++;
            // Notifies only on the 0-to-1 transition, which is when the run thread can be parked
            // in waitMethod on this same monitor.
            if(registeredDOMCount == 1) {
                notify();
            }
            //stop the selector so adds and removes can be made
            proxySelector.wakeup();
        }
    }
    
    //Remove a DOM from the set
    public synchronized void unRegisterDOM(DOM dom)
    {
        if(proxySelector == null) {
            logger.error("ProxyService has not been started.");
            return;
        }

        // Only DOMs the run loop has already applied can be queued for removal. The count drops
        // later, when the removal is applied.
        if(proxyDOMSet.contains(dom)) {
            unregisterProxyDOMSet.add(dom);
            //stop the selector so adds and removes can be made
            proxySelector.wakeup();
        }
    }

    //Wait if the selector is not registered with any DOMs
    private synchronized void waitMethod(){
        // Loops so that an interrupt, which is swallowed, or a spurious wakeup does not resume
        // while the count is still zero.
        while(registeredDOMCount == 0){
            try{
                wait();
            }catch(InterruptedException e){
            }
        }
    }

    /**
     * Dumps bytes 0 to limit, first in hex and then as chars. It uses absolute get, so the buffer
     * position is left unchanged.
     */
    private void printBuffer(ByteBuffer bb)
    {
        System.out.println(" in hex >>");
        for(int i=0; i<bb.limit(); i++)
        {
            // Masking gives 0 to 255 instead of a sign-extended negative. Values below 16 print as
            // one digit, so 0x0a prints as "a".
            int unsigned = bb.get(i) & 0xFF;
            System.out.print(Integer.toHexString(unsigned));
            System.out.print(" ");
        }
        System.out.println("<< end hex");
        System.out.println(" in ascii >>");
        for(int i=0; i<bb.limit(); i++)
        {
            System.out.print((char)bb.get(i));
        }
        System.out.println("<< end ascii");
    }

    /**
     * If the client side failed, it closes the client, stops reading the driver, and listens again
     * on a newly assigned port. If the driver side failed, it queues the DOM for unregistering,
     * which takes effect at the end of the current pass.
     */
    private void returnToServerState(DOM dom, boolean clientConn) {
        //clean up client connection 
        if(clientConn) {
            try{
                if(dom.getProxySC() != null) {
                    dom.getProxySC().keyFor(proxySelector).cancel();
                    dom.getProxySC().close();
                }
            }catch(IOException e) {
                logger.error(dom.getDomID() + "Problem closing client connection on client disconnect");
            }

            dom.setProxySC(null);
            
            //cancel the key for the driver socket
            dom.getDd().getDriverChannel().keyFor(proxySelector).cancel();

            //create the proxy server socket
            int proxyPort = dom.assignPortNum(ChannelTypes.SERIAL_COM_SESSION);
            try{
                // The new server channel is non-blocking so it can join the selector. It is stored
                // on the DOM so a later unregister can close it.
                ServerSocketChannel serverChannel = ServerSocketChannel.open();
                serverChannel.configureBlocking(false);
                serverChannel.socket().bind(new InetSocketAddress(proxyPort));
                dom.setProxySSChannel(serverChannel);
                //register the socket with the proxy service
                registerChannel(dom.getProxySSChannel(), SelectionKey.OP_ACCEPT, dom);
            }catch(IOException e) {
                logger.error("Problem creating proxy server for dom: " + dom.getDomID() + 
                        "Exception: " + e);
            }

            logger.debug(dom.getDomID() + ": ProxyService saw client disconnect. Returning to proxy server state.");
            logger.debug(dom.getDomID() + ": setting up proxy server again on port: " +proxyPort);
        } else {
            // This calls the synchronized unRegisterDOM from the run thread, outside the
            // synchronized block.
            logger.error(dom.getDomID()+": Tried to read from a dropped driver socket. Unregistering DOM.");
            //Clean up by unregistering the DOM
            unRegisterDOM(dom);
        }

    }

}
