/*
 * Holds the host and port number of a network port and keeps both mirrored in the config node,
 * reading them from it on construction.
 */
package de.jallefen.plugins.port.net;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.port.FAbstractPortSettings;

public class FNetPortSettings extends FAbstractPortSettings
{
    private String mAddress;

    private int mPortNumber;

    public FNetPortSettings(FNode pConfig)
    {
        super(pConfig);

        // An empty property falls back to localhost and 8080; a non-numeric port property makes
        // Integer.valueOf throw NumberFormatException here.
        setAddress(mConfig.property("address").length() > 0 ? mConfig.property("address") : "localhost");
        setPortNumber(mConfig.property("portnumber").length() > 0 ? Integer.valueOf(mConfig.property("portnumber"))
                                                                  : 8080);
    }

    public final synchronized String getAddress()
    {
        return mAddress;
    }

    public final synchronized void setAddress(String pAddress)
    {
        mAddress = pAddress;
        // Writing through keeps the config node in step with the field, so the value is stored
        // with the configuration.
        mConfig.putProperty("address", pAddress);
    }

    public final synchronized int getPortNumber()
    {
        return mPortNumber;
    }

    public final synchronized void setPortNumber(int pPort)
    {
        mPortNumber = pPort;
        mConfig.putProperty("portnumber", pPort);
    }

}
