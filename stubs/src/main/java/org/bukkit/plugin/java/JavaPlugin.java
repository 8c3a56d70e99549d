// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private String name;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();

    public JavaPlugin() {
    }

    // Called by the stand-in server when it loads the plug-in.
    final void init(Server server, File dataFolder, Map<String, Object> description, Logger logger) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.name = (String) description.get("name");
        this.logger = logger;
        Object declared = description.get("commands");
        if (declared instanceof Map) {
            for (Object command : ((Map<?, ?>) declared).keySet()) {
                commands.put(command.toString(), new PluginCommand(command.toString()));
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() { return name; }

    public File getDataFolder() { return dataFolder; }

    public Server getServer() { return server; }

    public Logger getLogger() { return logger; }

    /**
     * The name must match plugin.yml exactly; Bukkit lower-cases it and also tries the form
     * prefixed with the plug-in's name.
     */
    public PluginCommand getCommand(String name) { return commands.get(name); }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                if (defaults != null) {
                    config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
                }
            } catch (IOException e) {
                logger.severe("Could not read the bundled config.yml: " + e);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            // An existing file is kept silently when replace is false, whereas Bukkit logs a
            // warning that the file already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + resourcePath + " to " + out + ": " + e);
        }
    }
}
