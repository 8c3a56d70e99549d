package com.github.syvinex;

import java.io.File;

public class GenerateLang {
	
	Demoplugin plugin;
	
	public GenerateLang(Demoplugin plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * Writes the bundled english.yml into the data folder when none is there. An edited file is kept.
	 */
	public boolean Generatelanguajesyml() {
		File english = new File(plugin.getDataFolder() + File.separator + "english.yml");
		if (!english.exists()){
			plugin.saveResource("english.yml", false);
		}
		// True whether the file was kept or just written; false only if it is still absent.
		return english.exists();
	}
}
