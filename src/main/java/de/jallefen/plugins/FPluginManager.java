/*
 * Creates the plugins named under the settings node "plugins", keeps those that start, and stops
 * them all on request. `init` loads each class by name through its no-argument constructor, then
 * calls `init` and then `start`. Only a plugin for which both return true is kept, under its node
 * name and in settings order. `getPlugin` and `getPlugins` see only those plugins. `stopAll` calls
 * `stop` on each of them and then forgets them all. Every method locks the one shared manager.
 */
package de.jallefen.plugins;

import de.jallefen.app.FApp;
import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates and starts the plugins named in the settings node "plugins": each
 * child node names a plugin and gives its class in the property "class".
 * A plugin with enabled="0" is left out.
 */
public class FPluginManager {

	private static FPluginManager sManager;

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private final Map<String, FPlugin> mPlugins = new LinkedHashMap<String, FPlugin>();

	private FPluginManager() {
		super();
	}

	/**
	 * Lazy singleton: the lock on the class makes concurrent first calls share one instance.
	 */
	public synchronized static FPluginManager getManager() {
		if (sManager == null) {
			sManager = new FPluginManager();
		}
		return sManager;
	}

	public synchronized void init() {
		// `node` creates "plugins" when it is missing, so an empty settings tree starts no plugin
		// instead of failing on null.
		for (FNode tNode : FApp.AppDb.getSettings().node("plugins").getAllNodes()) {
			// `property` gives "" when absent, so a node without "class" is skipped, and only the
			// exact value "0" disables a plugin; a missing "enabled" counts as enabled.
			if (tNode.property("class").length() == 0 || tNode.property("enabled").equals("0")) {
				continue;
			}
			try {
				// Any constructor or class-loading failure lands in the catch below and skips just
				// this plugin.
				FPlugin tPlugin = (FPlugin) Class.forName(tNode.property("class")).getDeclaredConstructor()
						.newInstance();
				// `start` is not called when `init` returns false.
				if (tPlugin.init(tNode) && tPlugin.start()) {
					mPlugins.put(tNode.getName(), tPlugin);
				}
			} catch (Exception | LinkageError tException) {
				mLogger.error("cannot start plugin " + tNode.getName(), tException);
			}
		}
	}

	public synchronized FPlugin getPlugin(String pName) {
		return mPlugins.get(pName);
	}

	public synchronized Collection<FPlugin> getPlugins() {
		return new ArrayList<FPlugin>(mPlugins.values());
	}

	public synchronized void stopAll() {
		for (FPlugin tPlugin : mPlugins.values()) {
			// The results of `stop` are ignored; the map is emptied either way.
			tPlugin.stop();
		}
		mPlugins.clear();
	}
}
