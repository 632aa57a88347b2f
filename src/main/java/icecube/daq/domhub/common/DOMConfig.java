/*
 * Stores integer settings for one DOM keyed by parameter name, and accepts only names from a fixed
 * list. putValue checks each name against that list before storing it, getValue fails for names
 * never stored, and getParams exposes the names set so far.
 */
package icecube.daq.domhub.common;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Holds all config parameters sent to an individual DOM.
 * Every time a new parameter is added to a DOM Config
 * add its name to paramName.
 */
public class DOMConfig
implements Serializable
{
    /*
     * Names of all recognized DOM configuration parameters
     */
    private final static String[] paramName = { "MONI_HW_IVALUE", "MONI_CONF_IVALUE",
                                                "DAC_ATWD0_TRIGGER_BIAS", "DAC_ATWD0_RAMP_TOP", "DAC_ATWD0_RAMP_RATE", "DAC_ATWD_ANALOG_REF",
                                                "DAC_ATWD1_TRIGGER_BIAS", "DAC_ATWD1_RAMP_TOP", "DAC_ATWD1_RAMP_RATE",
                                                "DAC_PMT_FE_PEDESTAL", "DAC_MULTIPLE_SPE_THRESH", "DAC_SINGLE_SPE_THRESH", 
                                                "DAC_LED_BRIGHTNESS", "DAC_FAST_ADC_REF", "DAC_INTERNAL_PULSER", 
                                                "DAC_FE_AMP_LOWER_CLAMP", "DAC_FL_REF", "DAC_MUX_BIAS",
                                                "TRIG_MODE", "ATWD_SELECT", "ANALOG_MUX_SELECT", "FE_PULSER_RATE", 
                                                "PMT_HV_LIMIT", "FE_PULSER_STATE", "SCALAR_DEADTIME", 
                                                "ADC_VOLTAGE_SUM", "ADC_5V_POWER_SUPPLY", "ADC_PRESSURE", "ADC_5V_CURRENT", 
                                                "ADC_3_3V_CURRENT", "ADC_2_5V_CURRENT", "ADC_1_8V_CURRENT", "ADC_MINUS_5V_CURRENT",  
                                                "SPE_RATE", "MPE_RATE", "PMT_HV_DAC",
                                                "LOCAL_COIN_MODE", "LOCAL_COIN_WIN_UP_PRE", "LOCAL_COIN_WIN_UP_POST", "LOCAL_COIN_WIN_DOWN_PRE", "LOCAL_COIN_WIN_DOWN_POST",
                                                "FB_ENABLE", "FB_BRIGHTNESS", "FB_WIDTH", "FB_DELAY", "FB_LED_MASK", "FB_RATE"
                                                };
    
	private String DOMID;
	private Hashtable parameterTable = new Hashtable();
    /**
     * Filled once from paramName by the static block below. Because it is static, it is not part
     * of the serialized form.
     */
    private static final Set allowedParams = new HashSet();
    
    static
    {
        for(int i = 0; i < paramName.length; i++)
            allowedParams.add(paramName[i]);
    }
    
	public DOMConfig(String domID)
	{
        DOMID = domID;
	}
    
    public String getDomID()
    {
        return DOMID;
    }
    
    public void putValue(String param, int value)
    throws IllegalArgumentException
    { 
        // Names are matched exactly and with case, so "trig_mode" is rejected while "TRIG_MODE"
        // passes; a null name is rejected here too, since the set holds no null.
        if(!allowedParams.contains(param))
            throw new IllegalArgumentException(param + " is not a recognized DOM configuration parameter");
        // Putting a name a second time replaces its earlier value.
        parameterTable.put(param, new Integer(value));
    }
    
    public int getValue(String param)
    throws IllegalArgumentException
    {
        Integer value = (Integer) parameterTable.get(param);
        // Null here means the parameter was never put, since putValue never stores a null value.
        if(value == null)
            throw new IllegalArgumentException("Parameter " + param + " does not exist in DOMConfig");
        return value.intValue();
    }
    
    /**
     * Shows only the parameter table, not the DOM ID.
     */
    public String toString()
    { return parameterTable.toString(); }
    
    /**
     * Returns the table's live key view, so it also reflects later puts.
     */
    public Set getParams()
    { return parameterTable.keySet(); }
    
    
}
