/*
 * Keeps a process-wide registry of networks in one static instance. The list is a Vector, so each
 * single add, remove or clear is synchronized. Enumerations from getNetworks read the live list
 * rather than a copy.
 */
package de.jallefen.plugins.ieee802154pan;

import java.util.Enumeration;
import java.util.Vector;

public class FNetworkManager {

    public static FNetworkManager NetworkManager = new FNetworkManager();
    private final Vector<FNetwork> mNetworks;

    /**
     * The constructor is protected, so code outside the package and its subclasses goes through
     * the static NetworkManager instance.
     */
    protected FNetworkManager() {
        mNetworks = new Vector<FNetwork>();
    }

    /**
     * Creates a network bound to the given view and pane, registers it, and returns it to the
     * caller.
     */
    public FNetwork addNetwork(final IEEE802154ncView pParentView, final FIEEE802154ncPane pPane) {

        FNetwork tNetwork;

        tNetwork = new FNetwork(pParentView, pPane);
        mNetworks.add(tNetwork);
        return tNetwork;
    }

    public void addNetwork(final FNetwork pNetwork) {

        mNetworks.add(pNetwork);
    }

    public void removeNetwork(final FNetwork pNetwork) {

        mNetworks.remove(pNetwork);
    }

    public void clearNetworks() {

        mNetworks.clear();
    }

    public Enumeration<FNetwork> getNetworks() {

        return mNetworks.elements();
    }
}
