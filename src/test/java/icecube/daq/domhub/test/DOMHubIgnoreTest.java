package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMStatus;
import icecube.daq.domhub.common.DOMStatusList;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import junit.framework.TestCase;

/**
 * DOMHub with DOM 00A in its ignoreDOM setting and power cycling on a missing DOM, against the
 * device stand-in. Pairs 2 and 3 have no DOMs, so discovery always cycles the power.
 */
public class DOMHubIgnoreTest
    extends TestCase
{
    public DOMHubIgnoreTest(String name)
    {
        super(name);
    }

    /** The ignored DOM stays out of the discovered DOMs after the power cycle too. */
    public void testIgnoredDOMAfterPowerCycle()
        throws Exception
    {
        // The sample properties with ignoreDOM and power cycling appended, in a temporary file
        // that is deleted on exit.
        File props = File.createTempFile("domhub", ".properties");
        props.deleteOnExit();
        FileWriter out = new FileWriter(props);
        out.write(new String(Files.readAllBytes(Paths.get("src/main/resources/dh.properties"))));
        out.write("ignoreDOM=00A\ncyclePwrOnMissingDomBoot=true\n");
        out.close();

        // DOMHubRun starts DOMHub only on its first call in this JVM. If another test started it
        // already, this file is never read.
        DOMHubCom dhc = DOMHubRun.getDOMHub(props.getPath());
        try {
            dhc.powerUpAllChannels();
            DOMStatusList dsl = dhc.getDOMStatusList();
            // The four DOMs on the cabled pairs, less the ignored one.
            assertEquals("DOMs", 3, dsl.getDOMCount());
            for (int i = 0; i < dsl.getDOMCount(); i++) {
                DOMStatus ds = dsl.getDOMStatus(i);
                assertFalse("ignored DOM " + ds.getDOMID() + " was discovered",
                            ds.getChannel() == 0 && ds.getSubchannel() == 'A');
            }
        } finally {
            // Runs even when an assertion fails, so later tests start unpowered.
            dhc.powerDownAllChannels();
        }
    }
}
