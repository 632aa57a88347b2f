package icecube.daq.domhub.test;

import icecube.daq.domhub.common.CabledChannelStatus;
import icecube.daq.domhub.common.ChannelUnavailableException;
import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatus;
import icecube.daq.domhub.common.DOMStatusList;
import icecube.daq.domhub.common.ReservedDOMException;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import junit.framework.TestCase;

/**
 * DOMHub's control jobs through its RMI interface, as the client commands call them, against the
 * device stand-in (stubs/dorsim.py) with DOMs 0123456789ab, 0123456789ac on card 0 pair 0 and
 * 00000000abcd, 00000000abce on pair 1. Each test powers the DOMs as it needs them.
 */
public class DOMHubControlTest
    extends TestCase
{
    /**
     * Card 0 pair 0's first DOM. The reservation, run state and configuration tests all work on
     * it.
     */
    private static final String DOM_ID = "0123456789ab";
    /** The stand-in's names of run states 2, 3 and 4, as its comstat file gives them. */
    private static final String[] STATE_NAMES = {"iceboot", "stf", "domapp"};

    private DOMHubCom dhc;

    public DOMHubControlTest(String name)
    {
        super(name);
    }

    protected void setUp()
        throws Exception
    {
        // DOMHubRun starts DOMHub only once per JVM, so all tests share one DOMHub. Powering
        // everything down first means each test starts with no DOMs, whatever an earlier test
        // left.
        dhc = DOMHubRun.getDOMHub();
        dhc.powerDownAllChannels();
    }

    protected void tearDown()
        throws Exception
    {
        // Leaves the pairs off for the next test or test class in this JVM.
        dhc.powerDownAllChannels();
    }

    /** The status gives the run state the DOM is really in. */
    private static void checkState(DOMStatus ds, int runState)
        throws Exception
    {
        assertEquals("run state of " + ds.getDOMID(), runState, ds.getDOMRunState());
        String comstat = new String(Files.readAllBytes(Paths.get(
            "/proc/driver/domhub/card" + ds.getCard() + "/pair" + ds.getChannel() +
            "/dom" + ds.getSubchannel() + "/comstat")));
        // Run states 2, 3 and 4 index entries 0, 1 and 2, so any other state throws here. The
        // trailing newline makes the state name match as a whole word.
        assertTrue(comstat, comstat.contains("state " + STATE_NAMES[runState - 2] + "\n"));
    }

    /** Power, current and DOMs of the two cabled pairs, from the status set and the list. */
    private void checkPower(boolean pair0On, boolean pair1On, int numDOMs, byte runState)
        throws Exception
    {
        int n = 0;
        // n counts every element, so the set must hold exactly the two cabled pairs.
        for (Iterator it = dhc.getCabledChannelStatusSet().iterator(); it.hasNext(); n++) {
            CabledChannelStatus ccs = (CabledChannelStatus) it.next();
            // Only pairs 0 and 1 are cabled; any other channel is judged by pair1On.
            boolean on = (ccs.getChannel() == 0 ? pair0On : pair1On);
            assertEquals("card", 0, ccs.getCard());
            assertEquals("pair " + ccs.getChannel() + " power", on, ccs.isPowered());
            // A powered pair must draw current and an unpowered one none.
            assertEquals("pair " + ccs.getChannel() + " current", on, ccs.getCurrent() > 0);
        }
        assertEquals("cabled pairs", 2, n);

        DOMStatusList dsl = dhc.getDOMStatusList();
        assertEquals("DOMs", numDOMs, dsl.getDOMCount());
        // With numDOMs 0 this loop never runs, so a runState of 0 is never passed to checkState.
        for (int i = 0; i < numDOMs; i++) {
            checkState(dsl.getDOMStatus(i), runState);
        }
    }

    /** DOMHub is bound and reports its cabled pairs. */
    public void testCabledChannelStatus()
        throws Exception
    {
        checkPower(false, false, 0, (byte) 0);
    }

    /** One pair's power; its DOMs are found, softbooted into iceboot. */
    public void testChannelPower()
        throws Exception
    {
        // Arguments are card, then pair.
        CabledChannelStatus ccs = dhc.enableChannelPwr(0, 1);
        assertTrue("pair 1 powered", ccs.isPowered());
        // Pair 1's two DOMs, found on power-up, are in iceboot (run state 2).
        checkPower(false, true, 2, (byte) 2);

        assertFalse("pair 1 powered", dhc.disableChannelPwr(0, 1).isPowered());
        checkPower(false, false, 0, (byte) 0);

        try {
            // Pair 2 has no cable, so this must throw.
            dhc.enableChannelPwr(0, 2);
            fail("pair 2 is not cabled");
        } catch (ChannelUnavailableException cue) {
            // expected
        }
    }

    /** All pairs' power, the DOMs brought into domapp, and their status list. */
    public void testAllChannelsPower()
        throws Exception
    {
        dhc.powerUpAllChannels();
        checkPower(true, true, 4, (byte) 4);
    }

    /** A DOM reserved, then moved through STF, domapp and a softboot. */
    public void testReservationAndRunState()
        throws Exception
    {
        dhc.powerUpAllChannels();
        // The returned status carries the reservation just made.
        assertEquals("reservation", 1, dhc.reserveDOM(DOM_ID, (byte) 1).getReservation());
        try {
            // The wrong reservation (2) must be refused while the DOM is reserved under 1.
            dhc.chgDOMRunState(DOM_ID, (byte) 2, (byte) 3);
            fail("the DOM is reserved under 1");
        } catch (ReservedDOMException rde) {
            // expected
        }
        // STF is run state 3 and domapp 4; a softboot returns the DOM to iceboot (2).
        checkState(dhc.chgDOMRunState(DOM_ID, (byte) 1, (byte) 3), 3);
        checkState(dhc.chgDOMRunState(DOM_ID, (byte) 1, (byte) 4), 4);
        checkState(dhc.softbootDOM(DOM_ID, (byte) 1), 2);
    }

    /** The read-back shows what was written, and what a later partial one left alone. */
    public void testConfigureDOM()
        throws Exception
    {
        dhc.powerUpAllChannels();
        dhc.reserveDOM(DOM_ID, (byte) 1);
        DOMConfig cfg = new DOMConfig(DOM_ID);
        cfg.putValue("DAC_LED_BRIGHTNESS", 100);
        cfg.putValue("DAC_SINGLE_SPE_THRESH", 533);
        cfg.putValue("TRIG_MODE", 2);
        cfg.putValue("FE_PULSER_STATE", 1);
        cfg.putValue("FE_PULSER_RATE", 500);
        cfg.putValue("LOCAL_COIN_MODE", 2);
        cfg.putValue("LOCAL_COIN_WIN_DOWN_POST", 13);
        DOMConfig back = dhc.configureDOM((byte) 1, cfg);
        // Each parameter written must come back with the same value.
        for (Iterator it = cfg.getParams().iterator(); it.hasNext(); ) {
            String param = (String) it.next();
            assertEquals(param, cfg.getValue(param), back.getValue(param));
        }

        // A config holding only TRIG_MODE; the other parameters must keep their earlier values.
        DOMConfig trig = new DOMConfig(DOM_ID);
        trig.putValue("TRIG_MODE", 3);
        back = dhc.configureDOM((byte) 1, trig);
        assertEquals("TRIG_MODE", 3, back.getValue("TRIG_MODE"));
        assertEquals("DAC_LED_BRIGHTNESS", 100, back.getValue("DAC_LED_BRIGHTNESS"));
        // An empty config works as a pure read-back, changing nothing.
        assertEquals("FE_PULSER_RATE", 500,
                     dhc.configureDOM((byte) 1, new DOMConfig(DOM_ID)).getValue("FE_PULSER_RATE"));
    }
}
