// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private boolean copyDefaults;

    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    boolean copyDefaults() { return copyDefaults; }
}
