// Stand-in for the Bukkit API, not the real thing.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration {
    protected Map<String, Object> root = new LinkedHashMap<String, Object>();
    private FileConfiguration defaults;
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }

    public FileConfigurationOptions options() { return options; }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node == null && defaults != null ? defaults.get(path) : node;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        if (value instanceof Number) return ((Number) value).intValue();
        // A numeric string such as '5' is parsed here, while Bukkit's getInt returns the default
        // for any value that is not a Number.
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String path) { return Boolean.TRUE.equals(get(path)); }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> node = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) node.put(keys[i], child = new LinkedHashMap<String, Object>());
            node = (Map<String, Object>) child;
        }
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value);
    }

    @SuppressWarnings("unchecked")
    private static void copyMissing(Map<String, Object> from, Map<String, Object> to) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object mine = to.get(e.getKey());
            if (mine == null) to.put(e.getKey(), e.getValue());
            else if (mine instanceof Map && e.getValue() instanceof Map)
                copyMissing((Map<String, Object>) e.getValue(), (Map<String, Object>) mine);
        }
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults() && defaults != null) copyMissing(defaults.root, root);
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            new Yaml(dump).dump(root, out);
        }
    }
}
