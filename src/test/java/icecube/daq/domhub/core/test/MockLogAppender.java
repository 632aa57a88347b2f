package icecube.daq.domhub.core.test;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A simple appender which saves all received logging events for later test.
 */

public class MockLogAppender
    implements Appender
{

    /**
     * Level.ALL has the lowest level value, so an appender built with the default keeps every
     * event.
     */
    private static final Level DEFAULT_LEVEL = Level.ALL;

    private Level minLevel;
    private ArrayList<LoggingEvent> evtList;
    private boolean closed;
    private boolean debug;

    /**
     * Create an appender which saves events of all levels.
     */
    public MockLogAppender()
    {
        this(DEFAULT_LEVEL);
    }

    /**
     * Create an appender which saves events at or above the given level.
     *
     * @param minLevel minimum level
     */
    public MockLogAppender(Level minLevel)
    {
        this.minLevel = minLevel;

        evtList = new ArrayList<LoggingEvent>();
        closed = false;
        debug = false;
    }

    /**
     * Add a filter to this Appender.
     *
     * @param filter a LoggingEvent filter
     */
    public void addFilter(Filter filter)
    {
        // Unsupported Appender methods throw Error instead of doing nothing. A test that reaches
        // filters, layouts, names or error handlers fails at once.
        throw new Error("Unimplemented");
    }

    /**
     * Clear all message filters.
     */
    public void clearFilters()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Close this logging appender.
     */
    public void close()
    {
        // After close, doAppend throws Error, and nothing here reopens the appender; init creates
        // a fresh one.
        closed = true;
    }

    /**
     * Disable debugging.
     */
    public void disableDebugging()
    {
        debug = false;
    }

    /**
     * Add an event to this Appender.
     *
     * @param evt log event
     */
    public void doAppend(LoggingEvent evt)
    {
        if (closed) {
            throw new Error("Appending to closed appender");
        }

        final Level level = evt.getLevel();
        // Events below minLevel are dropped silently, so getNumberOfEvents never counts them.
        if (level.toInt() >= minLevel.toInt()) {
            evtList.add(evt);
            // With debugging on, each kept event is also printed to stderr as it arrives; dropped
            // events are not printed.
            if (debug) {
                dumpEvent(System.err, evt);
            }
        }
    }

    /**
     * Dump all logged messages to stderr.
     */
    public void dump()
    {
        for (Iterator iter = evtList.iterator(); iter.hasNext(); ) {
            dumpEvent(System.err, (LoggingEvent )iter.next());
        }
    }

    /**
     * Dump the contents of a logging event to the specified stream.
     *
     * @param out output stream
     * @param evt log event
     */
    private static final void dumpEvent(PrintStream out, LoggingEvent evt)
    {
        final LocationInfo loc = evt.getLocationInformation();

        out.println(evt.getLoggerName() + " " + evt.getLevel() + " [" +
                    loc.fullInfo + "] " + evt.getMessage());

        // getThrowableStrRep returns null when the event has no throwable, and the loop condition
        // allows for that.
        final String[] stack = evt.getThrowableStrRep();
        for (int i = 0; stack != null && i < stack.length; i++) {
            out.println("> " + stack[i]);
        }
    }

    /**
     * Enable debugging.
     */
    public void enableDebugging()
    {
        debug = true;
    }

    /**
     * Get an iterator over the logging events.
     *
     * @return log event iterator
     */
    public Iterator events()
    {
        // The iterator walks the live list. Logging while iterating makes ArrayList's iterator
        // throw ConcurrentModificationException.
        return evtList.iterator();
    }

    /**
     * Return the error handler for this appender.
     *
     * @return error handler
     */
    public ErrorHandler getErrorHandler()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Return the filter for this Appender.
     *
     * @return LoggingEvent filter
     */
    public Filter getFilter()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Get the layout for this appender.
     *
     * @return Layout
     */
    public Layout getLayout()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Get the name of this appender.
     *
     * @return appender name
     */
    public String getName()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Get the number of logged events
     *
     * @return number of logged events
     */
    public int getNumberOfEvents()
    {
        return evtList.size();
    }

    /**
     * Configure this appender.
     *
     * @return appender
     */
    public static MockLogAppender init()
    {
        return init(DEFAULT_LEVEL);
    }

    /**
     * Configure this appender.
     *
     * @param minLvl minimum level
     *
     * @return appender
     */
    public static MockLogAppender init(Level minLvl)
    {
        MockLogAppender logEvts = new MockLogAppender(minLvl);
        // Resetting first removes appenders left over from earlier tests. This instance is then
        // the only appender BasicConfigurator attaches to the root logger.
        BasicConfigurator.resetConfiguration();
        BasicConfigurator.configure(logEvts);
        return logEvts;
    }

    /**
     * Report whether this appender requires a layout.
     */
    public boolean requiresLayout()
    {
        throw new Error("Unimplemented");
    }

    /**
     * Set the error handler for this appender.
     *
     * @param handler error handler
     */
    public void setErrorHandler(ErrorHandler handler)
    {
        throw new Error("Unimplemented");
    }

    /**
     * Set the layout for this appender.
     *
     * @param layout Layout
     */
    public void setLayout(Layout layout)
    {
        throw new Error("Unimplemented");
    }

    /**
     * Set the name of this appender.
     *
     * @param name appender name
     */
    public void setName(String name)
    {
        throw new Error("Unimplemented");
    }
}
