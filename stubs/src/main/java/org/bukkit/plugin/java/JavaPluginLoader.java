// Stand-in of the Bukkit API (not Minecraft): makes a plugin's main class and hands it its server, folder and log.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public final class JavaPluginLoader {
    private JavaPluginLoader() {}

    public static JavaPlugin load(Server server, ClassLoader loader, String main, File dataFolder, Logger logger)
            throws ReflectiveOperationException {
        JavaPlugin plugin = Class.forName(main, true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(server, dataFolder, logger);
        return plugin;
    }
}
