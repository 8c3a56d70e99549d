/*
 * Runs a sign-based loan bank on a Bukkit server. Each player's loan, pending tax, deposit flag
 * and chest position live in a YAML file under pdata, and money moves through the Vault economy.
 * Right-clicking a bank sign opens a session held in bankUsers and moveCheck, and later clicks
 * flip the sign between the borrow and repay menus. While the session is open, the player's chat
 * lines are read as amounts; walking away, quitting or breaking the sign ends it. A repeating task
 * from onEnable charges a percentage of each positive loan as tax: it withdraws the tax at once
 * from online players who can pay, and otherwise stores it for onPlayerJoinEvent to collect.
 */
package com.github.syvinex;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class Demoplugin extends JavaPlugin implements Listener{
	
	static Demoplugin p;
	/**
	 * Set by setupEconomy during onEnable. Every handler that charges, pays or formats money goes
	 * through it, so those handlers rely on that setup having succeeded.
	 */
	public static Economy econ = null;           //init vault
	
    /**
     * Open sessions: each BankPlayer maps to the sign it holds, and a sign found among the values
     * counts as taken (see isBankFree). As a ConcurrentHashMap it can be read from the async chat
     * thread, and bankPlayerForSign can remove entries while iterating it.
     */
    ConcurrentHashMap<BankPlayer, Sign> bankUsers = new ConcurrentHashMap<BankPlayer, Sign>();
    HashMap<Player, Sign> chestopen = new HashMap<Player, Sign>();
    /**
     * Maps a player name to the location of the sign block where that player opened a session.
     * onPlayerMove uses it to close the session once the player strays.
     */
    HashMap<String, Location> moveCheck = new HashMap<String, Location>();
	
    /**
     * Looks up a message by key under "languaje." in the YAML file named by BankLoans.lang,
     * falling back to english.yml when that file is absent. The file is loaded again on every
     * call. A key the loaded file lacks yields "(Missing Translation: key) " instead of null, so
     * callers can concatenate the result directly.
     */
    public String traducir(String id) {
    	String _lang = this.getConfig().getString("BankLoans.lang");
        File languagef = new File(this.getDataFolder() + File.separator + _lang + ".yml");
        if (!languagef.exists()){
        	languagef = new File(this.getDataFolder() + File.separator + "english.yml");
        }
        // When neither file exists the plugin is disabled, but the method still loads the absent
        // file; YamlConfiguration then gives an empty configuration, so the caller receives the
        // missing-translation text.
        if (!languagef.exists()){
            Bukkit.getServer().getPluginManager().disablePlugin(this);
            Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Languaje not found!");
        }
		FileConfiguration language = YamlConfiguration.loadConfiguration(languagef);    
        String out = language.getString("languaje." + id);
        if(out != null) return out;
        return "(Missing Translation: " + id + ") ";
    }
    
	/**
	 * Startup order matters. Language files are generated first because every message below goes
	 * through traducir. Vault and an economy provider must both be found before econ is usable; on
	 * either failure the plugin disables itself and returns before the command, config and timer
	 * are set up.
	 */
	public void onEnable() {
		GenerateLang generateLang = new GenerateLang(this);
			if (generateLang.Generatelanguajesyml() == false ){
				Bukkit.getConsoleSender().sendMessage(ChatColor.RED + traducir("lngenerateERR"));
				Bukkit.getServer().getPluginManager().disablePlugin(this);
			};
		
		
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(this, this);
		
		if (!setupVault() ) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[BankLoans] [!] " + traducir("vaultrequired"));
            Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[BankLoans] " + traducir("deshab"));
            getServer().broadcastMessage(ChatColor.RED + "[BankLoans] " + traducir("deshabplugviewconsole"));
            Bukkit.getServer().getPluginManager().disablePlugin(this);
            return;
        }
		if (!setupEconomy() ) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[BankLoans] [!] " + traducir("economypluginrequired"));
            Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[BankLoans] [!] " + traducir("essentialspexample"));
            Bukkit.getConsoleSender().sendMessage(ChatColor.RED + traducir("deshab"));
            getServer().broadcastMessage(ChatColor.RED + "[BankLoans] " + traducir("deshabplugviewconsole"));
            Bukkit.getServer().getPluginManager().disablePlugin(this);
            return;
        }

			// A missing config.yml is written from the config.yml resource bundled in the plugin
			// jar and saved with defaults copied in, so the BankLoans settings read later come
			// from a file on disk.
			File config = new File(this.getDataFolder() + File.separator + "config.yml");
	        if (!config.exists()){
		             this.getLogger().info(traducir("generatingconfigyml"));
		             this.saveResource("config.yml", false);
		             this.getConfig().options().copyDefaults(true);
		             this.saveConfig();
		    }   
			
		this.getCommand("bnkl").setExecutor (new CommandInfo(this));
		
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "[BankLoans] Enabled");
			
		//Time
			int minutoscobrar = this.getConfig().getInt("BankLoans.timetax");
		    // errorm keeps the timer from being scheduled when timetax is 0. getInt also returns 0
		    // when the key is absent, so a missing setting takes the same path.
		    boolean errorm = false;
			if (minutoscobrar == 0){
				errorm = true;
				  Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[BankLoans] " + traducir("time-nofound-timetax"));
				  Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[BankLoans] " + traducir("time-nofound-timetax2"));
				  Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[BankLoans] " + traducir("time-nofound-timetax3"));
			      Bukkit.getServer().getPluginManager().disablePlugin(this);
			}
			
		// runTaskTimer counts server ticks, at 20 per second, so each minute is 1200 ticks; a
		// timetax of 60 gives a period of 72000 ticks.
		int totaltime = minutoscobrar * 1200;
		if(errorm == false){                   //If everything is well it will work
		
		// Each pass walks every file in pdata and taxes the ones with a positive user.loan. The
		// first run comes 40 ticks after enabling and then every totaltime ticks, on the main
		// server thread.
		new BukkitRunnable() {
		 
		      @Override
		      public void run() {
	        		String path = getDataFolder() + "/pdata/";
	        		File folder = new File(path);
	        		String[] fileNames = folder.list();
	        		// folder.list() returns null when pdata does not exist yet; the pass then sees
	        		// no files and only prints its summary.
	        		if (fileNames == null) fileNames = new String[0];
	        		StringBuilder sb = new StringBuilder();
	        		int totaldeudores = 0;
					for(int i=0; i < fileNames.length; i++){
						  File datosp = new File(getDataFolder() + File.separator + "pdata" + File.separator + fileNames[i]);
						  FileConfiguration deudap = YamlConfiguration.loadConfiguration(datosp);
						  int deudaactual = deudap.getInt("user.loan");
						   if (deudaactual > 0){
							  // The rate is re-read for each debtor. A rate of zero or less
							  // therefore prints the two error lines once per debtor and taxes
							  // nobody.
							  int taxesporcent = getConfig().getInt("BankLoans.taxesporcent");
							  if (taxesporcent <= 0){
								  Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[BankLoans] " + traducir("time-configerror"));
								  Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[BankLoans] " + traducir("time-configerror2"));
								  
							  }else if (taxesporcent > 0 ){
								  totaldeudores = totaldeudores + 1;
								  // Integer percentage, rounded down: a loan of 500 at 10 gives
								  // 50, and a loan of 15 at 10 gives 1 (150/100).
								  int total = (deudaactual * taxesporcent)/100;
								  int pendienteactual = deudap.getInt("user.pendingtax");
								  // The new charge is added on top of any pendingtax left from
								  // earlier passes. An online player who has the money pays the
								  // whole sum now, and the stored pendingtax is cleared.
								  int total2 = total + pendienteactual;
									//Valida si existe el jugador y lo carga
									  OfflinePlayer player = getServer().getPlayer(fileNames[i].replace(".yml", ""));
									  if (player == null){
										  player = getServer().getOfflinePlayer(fileNames[i].replace(".yml", ""));
									  }
									  // getPlayer returns null for someone offline, and player1 is
									  // only used on the isOnline branch.
									  Player player1 = player.getPlayer();
									// hasPlayedBefore screens out names the server has never seen;
									// their files only get a warning, and their pendingtax is left
									// untouched.
									if (player != null && player.hasPlayedBefore() == true ){
										// Charges now only when the player is online and econ.has
										// confirms the whole total2. For example, 50 new plus 20
										// already pending means 70 must be available, or nothing
										// is withdrawn.
										if (player.isOnline() && econ.has(fileNames[i].replace(".yml", ""), total2)){
											  player1.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW + traducir("time-newcharge1") + total2 + traducir("time-newcharge2"));
											  econ.withdrawPlayer(fileNames[i].replace(".yml", ""), total2);
											  deudap.set("user.pendingtax", 0);
											  try{
												  deudap.save(datosp);
											  }catch (IOException e) {e.printStackTrace();}
										}else{
											// An offline debtor, or an online one without the money,
											// is not charged now. The amount is stored as pendingtax,
											// and onPlayerJoinEvent reads and withdraws it on a join.
											deudap.set("user.pendingtax", total2);
											try{
												deudap.save(datosp);
											}catch (IOException e) {e.printStackTrace();}
										}
									}else{
										getLogger().warning(traducir("time-cantfindplayer") + fileNames[i].replace(".yml", "") + traducir("time-cantfindplayer2"));
									}
							  }
						   }
					}

			
			// After the scan, the console gets the number of taxed debtors and the interval. Above
			// 59 minutes the interval is shown in hours by integer division, so 90 minutes prints
			// "1 hours (Time:108000)".
			String fraseti = "";
			//--------------------------------------------------------------------------
			Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + traducir ("time-info-console") + ChatColor.AQUA+ totaldeudores + ChatColor.GREEN + traducir("time-info-console1"));
			Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[BankLoans] " + traducir("time-newinfochar"));
			Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[BankLoans] " + traducir("time-newinfochar2"));
			if ( minutoscobrar > 59 ){
				fraseti = traducir("hours");
				Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[BankLoans] " + (minutoscobrar/60)+ " "+ fraseti + " (Time:" +totaltime+ ")");
			}else{
				fraseti = traducir("minutes");
				Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[BankLoans] " + minutoscobrar+ " "+ fraseti + " (Time:" +totaltime+ ")");
			}
			
		      }
		    
		    	    
		    }.runTaskTimer(this, 40L, totaltime);
	    }
			
	}//End Enable
	
    /**
     * Makes sure each joining player has a data file, then collects any tax the timer stored. The
     * file is keyed by player name, the same name the timer and the chat handler use.
     */
    @EventHandler
	public void onPlayerJoinEvent(PlayerJoinEvent event) throws IOException {
			
			
				File playerdata2 = new File(this.getDataFolder() + File.separator + "pdata" + File.separator + event.getPlayer().getName() + ".yml");
				File carpetapdata = new File(this.getDataFolder() + File.separator + "pdata");
				// pdata is created on a first join so createNewFile below can succeed. mkdir
				// creates only that one level, beneath the plugin's data folder.
				if (!playerdata2.exists()){
						if (!carpetapdata.exists()){
						carpetapdata.mkdir();
						} 
					Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + traducir("joinplay1") + event.getPlayer().getName() + traducir("joinplay2"));
					Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + traducir("newacount1") + event.getPlayer().getName());
		            try {
		            	playerdata2.createNewFile();
		                FileConfiguration pInv2 = YamlConfiguration.loadConfiguration(playerdata2);
		                pInv2.set("user.loan", "0");
		            } catch (IOException e) {e.printStackTrace();}
		        }else{
		        	Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + traducir("joinplay1") + event.getPlayer().getName() + traducir("joinplay3"));
		        }
				File datosp = new File(this.getDataFolder() + File.separator + "pdata" + File.separator + event.getPlayer().getName() + ".yml");
				 FileConfiguration deudap = YamlConfiguration.loadConfiguration(datosp);
				  // getInt returns 0 when the key is absent, so players with no stored charge skip
				  // this block. A player without the money keeps the charge for a later join.
				  int cobropendiente = deudap.getInt("user.pendingtax");
				  if (cobropendiente != 0 && econ.has(event.getPlayer().getName(), cobropendiente)){
					  event.getPlayer().sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.AQUA + traducir("time-infoplayercharged") + cobropendiente + traducir("time-infoplayercharged2"));
					  event.getPlayer().sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.AQUA + traducir("time-infoplayercharged3") + econ.getBalance(event.getPlayer().getName()) + traducir("time-infoplayercharged4"));
					  event.getPlayer().sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.YELLOW + traducir("time-infoplayercharged5"));
					 
					 //clear
					  deudap.set("user.pendingtax", 0);
						try{
							deudap.save(datosp);
						}catch (IOException e) {
							e.printStackTrace();
						}
						 econ.withdrawPlayer(event.getPlayer().getName(), cobropendiente);
				  }
	  }

	  
	/**
	 * Ends a session: tells the player if still online, resets the sign to its welcome text and
	 * drops the session from bankUsers. The moveCheck entry is removed separately by onPlayerMove,
	 * which calls this, while bankPlayerForSign calls this for holders who are offline.
	 */
	private void closeBankForPlayer(BankPlayer bPlayer) {
		Player player = bPlayer.getPlayer();
		Sign sign = bPlayer.getSign();
		if ( player.isOnline() )
			player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW + traducir("closeaccount"));
		updateSignState(sign, 0, player);
		bankUsers.remove(bPlayer);
	}
	
	/**
	 * Rewrites the four sign lines for a menu state, then update(true) forces the change into the
	 * world. State 0 is the idle welcome text, 1 the borrow view with the remaining allowance, and
	 * 2 the repay view with the current loan. A state outside 0 to 4 changes no lines.
	 */
	private void updateSignState(Sign sign, int state, Player player) {
		switch ( state ) {
		case 0:
			sign.setLine(0,"" + ChatColor.YELLOW + "Bank Loans");
			sign.setLine(1,"" + ChatColor.YELLOW +"~~~~~~~~~~~~");
			sign.setLine(2,"" + ChatColor.WHITE + traducir("signwelcome"));
			sign.setLine(3,"" + ChatColor.WHITE );
			break;
		case 1:
			// maxloanuser is read as a string and parsed, so it must hold a plain integer. resta
			// is what the player may still borrow: a limit of 1000 with a loan of 700 shows 300,
			// and exactly 0 switches to the limit-reached text.
			String limite = this.getConfig().getString("BankLoans.maxloanuser");     //first check loan
			int limite2 = Integer.parseInt(limite);
			
    	    File playerdata = new File(this.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
    		FileConfiguration pInv = YamlConfiguration.loadConfiguration(playerdata);
			int loanactual = pInv.getInt("user.loan");
			int resta = limite2 - loanactual;
			
			sign.setLine(0,"" + ChatColor.YELLOW +"Bank Loans");
			sign.setLine(1,"" + ChatColor.YELLOW +"~~~~~~~~~~~~");
			if ( resta == 0 ){                                 //max
				sign.setLine(2,"" + ChatColor.YELLOW + traducir("maxreach1"));
				sign.setLine(3,"" + ChatColor.YELLOW + traducir("maxreach2") );
			}else{
				sign.setLine(2,"" + ChatColor.WHITE + traducir("signask"));
				sign.setLine(3,"" + ChatColor.WHITE + econ.format(resta));
			}
			break;
		case 2:
    	    // The repay view shows the whole outstanding loan, read fresh from the player's file.
    	    File playerdata2 = new File(this.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
    		FileConfiguration pInv2 = YamlConfiguration.loadConfiguration(playerdata2);
			int loanactual2 = pInv2.getInt("user.loan");
				
			sign.setLine(0,"" + ChatColor.YELLOW +"Bank Loans");
			sign.setLine(1,"" + ChatColor.YELLOW +"~~~~~~~~~~~~");
			sign.setLine(2,"" + ChatColor.WHITE + traducir("signliquidate"));
			sign.setLine(3,"" + ChatColor.WHITE  +  econ.format(loanactual2));
			break;
		case 3:
			sign.setLine(0,"" + ChatColor.YELLOW +"Bank Loans");
			sign.setLine(1,"" + ChatColor.YELLOW +"~~~~~~~~~~~~");
			sign.setLine(2,"" + ChatColor.WHITE + traducir("signtransfer"));
			sign.setLine(3,"" + ChatColor.WHITE);
			break;
		case 4: // should not be reached
			sign.setLine(0,"" + ChatColor.YELLOW +"Bank Loans");
			sign.setLine(1,"" + ChatColor.YELLOW +"~~~~~~~~~~~~");
			sign.setLine(2,"" + ChatColor.WHITE + traducir("signbalance"));
			sign.setLine(3,"" + ChatColor.WHITE + "$0.00");
			break;
		}
		// With force set to true, the sign's state is written even if the block's type changed in
		// the meantime.
		sign.update(true);
	}
	
	/**
	 * Linear search of the open sessions by player, returning null when the player has none. The
	 * sign branch of onPlayerInteract refuses to open a second session for a player who already
	 * holds one.
	 */
	private BankPlayer bankPlayerForPlayer(Player player) {
		for ( BankPlayer p : bankUsers.keySet() )
			if ( p.getPlayer().equals(player) ) 
				return p;
		return null;
	}
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		// Only moves that change the block position are checked, which skips head turns and small
		// steps inside one block.
		if ( event.getFrom().getBlockX() != event.getTo().getBlockX() || event.getFrom().getBlockY() != event.getTo().getBlockY() || event.getFrom().getBlockZ() != event.getTo().getBlockZ() ) {
			if ( moveCheck.isEmpty() ) return;
			if ( !moveCheck.containsKey(event.getPlayer().getName()) ) return;
			BankPlayer bPlayer;
			Player player = event.getPlayer();
			// calculate the distance the player has moved so that we know if walking is
			// reasonable... or teleports are screwing us over
			Location pLoc = player.getLocation();
			Location cLoc = moveCheck.get(player.getName());
			// The session ends when the player is in another world than the sign, or more than 2.0
			// from the sign block's location; standing 2.5 away closes it.
			if ( !pLoc.getWorld().equals(cLoc.getWorld()) || ( pLoc.distance(cLoc) > 2.0 && event.getFrom().distance(event.getTo()) > 0 ) ) {
				bPlayer = bankPlayerForPlayer(player.getPlayer());
				if ( bPlayer != null ) {
					closeBankForPlayer(bPlayer);
				}
				// The entry is removed even when no session was found, so later moves by this
				// player return early at the containsKey check.
				moveCheck.remove(player.getName()); // remove them from our location tracker
			}
		}
	}
	
	
	
	/**
	 * Puts the item into the player's inventory and drops at their feet what does not fit.
	 */
	private void giveItem(Player player, ItemStack item) {
		for (ItemStack sobra : player.getInventory().addItem(item).values()) player.getWorld().dropItem(player.getLocation(), sobra);
	}
	
	/**
	 * Reports any sign type. Callers still check the sign's lines.
	 */
	public boolean checksigninarea (Block bloque){
		if (bloque.getType() != Material.WALL_SIGN && bloque.getType() != Material.SIGN_POST){return false;}else{return true;}
	}
	
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block b = event.getBlock();
        //Check Walls
        World bworld = event.getBlock().getWorld();
        int bx = event.getBlock().getX();
        int by = event.getBlock().getY();
        int bz = event.getBlock().getZ();
        boolean checkedtrue = false;
        Block bblock1=null;           
        // Probes the eight blocks around the broken one at the same height and stops at the first
        // sign found, keeping it in bblock1. checkedtrue then tells whether any neighbour is a
        // sign of either type.
        if (!checkedtrue){bblock1 = bworld.getBlockAt(bx + 1, by, bz);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = bworld.getBlockAt(bx - 1, by, bz);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = bworld.getBlockAt(bx + 1, by, bz + 1);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = bworld.getBlockAt(bx + 1, by, bz - 1);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = bworld.getBlockAt(bx - 1, by, bz + 1);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = bworld.getBlockAt(bx - 1, by, bz - 1);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = bworld.getBlockAt(bx , by, bz - 1);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = bworld.getBlockAt(bx, by, bz + 1);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
		
        // A bank sign beside the broken block protects that block: without bankloan.sign.break the
        // break is cancelled. The match is on the coloured first line, ignoring case.
        if (checkedtrue == true){
			final Sign sign1 = (Sign) bblock1.getState();
			String[] sign = sign1.getLines();
			    if (sign[0].equalsIgnoreCase(ChatColor.YELLOW + "Bank Loans") && !player.hasPermission("bankloan.sign.break")) {
					//---------------------------------------------------------------------
			        player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.RED + traducir("signcantdestroy"));    //prevent destroy
			        event.setCancelled(true);
			    }else if (sign[0].equalsIgnoreCase(ChatColor.YELLOW + "Bank Loans") && sign[1].equalsIgnoreCase(ChatColor.YELLOW + "~~~~~~~~~~~~") && !player.hasPermission("bankloan.sign.break")){
			        player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.RED + traducir("signcantdestroy"));    //prevent destroy
			        event.setCancelled(true);
			    } 
        }
        
        
        // Breaking a chest is checked against a sign directly on top of it. Only a player with the
        // break permission gets through, and with chest-required on, the sign above is broken as
        // well.
        if (b.getType() == Material.CHEST) {
	            World world = event.getBlock().getWorld();
	            int sx = event.getBlock().getX();
	            int sy = event.getBlock().getY() + 1;
	            int sz = event.getBlock().getZ();
	            Block block = world.getBlockAt(sx,sy,sz);
	            if (block.getType() == Material.SIGN_POST || block.getType() == Material.WALL_SIGN) {
	                final Sign sign = (Sign) block.getState();
	                String[] lines = sign.getLines();
	                if (lines[0].equalsIgnoreCase(ChatColor.YELLOW + "Bank Loans") && lines[1].equalsIgnoreCase(ChatColor.YELLOW +"~~~~~~~~~~~~") ) {
	                	
	                	if (player.hasPermission("bankloan.sign.break") == false) {        //prevent destroy
	        		        player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.RED + traducir("signcantdestroy"));
	        		        event.setCancelled(true);
	        		        return;
	        		    }else {
	                	File config = new File(this.getDataFolder() + File.separator + "config.yml");
	        	        if (config.exists()){
	        	        	Boolean chestrequired = this.getConfig().getBoolean("BankLoans.chest-required");
	        	        	    if (chestrequired){
	                			sign.getBlock().breakNaturally();
			        	        player.sendMessage("BankLoans destroyed");     
	        	    }
	                }else{
		            	player.sendMessage(ChatColor.RED + "[BankLoans] Config file not found! Disabling...");
		            	this.getLogger().severe("Config file not found! Disabling...");
		                this.getServer().getPluginManager().disablePlugin(this);
		            }
	                }  
	                }
	            }
	            
        }else if (b.getType() == Material.SIGN_POST || b.getType() == Material.WALL_SIGN) {
            Sign sign = (Sign) b.getState();
            String[] lines = sign.getLines();
            
                if (player.hasPermission("bankloan.sign.break") == false && lines[0].equalsIgnoreCase(ChatColor.YELLOW + "Bank Loans") && lines[1].equalsIgnoreCase(ChatColor.YELLOW +"~~~~~~~~~~~~")) {       //Prevent destroy
                    player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.RED + traducir("signcantdestroy"));
                    event.setCancelled(true);
                    return;
                }else if (lines[0].equalsIgnoreCase(ChatColor.YELLOW + "Bank Loans") && lines[1].equalsIgnoreCase(ChatColor.YELLOW +"~~~~~~~~~~~~")) {        //Destroy
                player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.RED + traducir("signdestroy"));
            	
        	    BankPlayer bPlayer;
        	   	bPlayer = bankPlayerForSign(sign);
        	  	if ( bPlayer != null ) {
        	  		// The session on this sign is removed, and no closing text is written to the sign.
        	  		bankUsers.remove(bPlayer);                      // if bank opened, remove it from bankUsers
        	  		moveCheck.remove(bPlayer.getPlayer().getName());
        	  	}
            }
        }
			    
	}
    
    /**
     * Turns a freshly written sign whose first line is BankLoans, Bank Loans or [BankLoans] (any
     * case) into a bank sign by writing the coloured header. The player needs bankloan.sign.create
     * and, when chest-required is on, a chest directly below the sign.
     */
    @SuppressWarnings("deprecation")
	@EventHandler
    public void onSignChange(SignChangeEvent event) {
    	String[] sign = event.getLines();
        final Player player = event.getPlayer();
        
        // A new sign whose first line already equals the coloured header is broken at once, so a
        // bank header only comes from the rewrite further down.
        if (sign[0].equalsIgnoreCase(ChatColor.YELLOW + "Bank Loans") || sign[0].equalsIgnoreCase(ChatColor.YELLOW + "Bank Loans") && sign[1].equalsIgnoreCase(ChatColor.YELLOW +"~~~~~~~~~~~~")) {      //Check sign
        	event.getBlock().breakNaturally();
		}else{
			World world = event.getBlock().getWorld();               //CHECK CHEST
            int sx = event.getBlock().getX();
            int sy = event.getBlock().getY() - 1;
            int sz = event.getBlock().getZ();
            Block block = world.getBlockAt(sx,sy,sz);
            // The chest must sit directly beneath the sign. With chest-required off, a bank sign
            // may stand without one.
            if (block.getType() != Material.CHEST && (sign[0].equalsIgnoreCase("BankLoans") || sign[0].equalsIgnoreCase("Bank Loans") || sign[0].equalsIgnoreCase("[BankLoans]")) ) {
                	File config = new File(this.getDataFolder() + File.separator + "config.yml");
        	        if (config.exists()){
        	        	Boolean chestrequired = this.getConfig().getBoolean("BankLoans.chest-required");
        	        	    if (chestrequired){
	                			player.sendMessage("Chest Not Found");
                			event.getBlock().breakNaturally();
        	        	        return;
        	        	    }
                    }else{
		            	player.sendMessage(ChatColor.RED + "[BankLoans] Config file not found! Disabling...");
		            	this.getLogger().severe("Config file not found! Disabling...");
		                this.getServer().getPluginManager().disablePlugin(this);
		            }
            }
    		
			// && binds tighter than ||, so this reads as: lacks bankloan.sign.create and wrote one
			// of the three accepted first lines.
			if (player.hasPermission("bankloan.sign.create") == false && (sign[0].equalsIgnoreCase("BankLoans")) || player.hasPermission("bankloan.sign.create") == false && sign[0].equalsIgnoreCase("Bank Loans") || player.hasPermission("bankloan.sign.create") == false && sign[0].equalsIgnoreCase("[BankLoans]")){
				event.getBlock().breakNaturally();
				player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.RED + traducir("signcantnew"));               //you have no permission
				return;
			}else if (sign[0].equalsIgnoreCase("BankLoans") || sign[0].equalsIgnoreCase("Bank Loans") || sign[0].equalsIgnoreCase("[BankLoans]")){
				event.setLine(0, ChatColor.YELLOW + "Bank Loans");
				event.setLine(1, ChatColor.YELLOW + "~~~~~~~~~~~~");
				event.setLine(2, ChatColor.WHITE + traducir("signclickopen"));
				player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW + traducir("signnewtrue"));
			}

		}
    }
    /**
     * Advances a session to its next menu: a state of 2 or more wraps to 1, and anything lower
     * goes up by one. The new state is therefore at most 2, and cases 3 and 4 below are never
     * chosen. Pending transfer data is cleared, instructions are sent, and the new state is stored
     * and drawn on the sign.
     */
    private void switchBankState(BankPlayer bPlayer) {
    	int state = bPlayer.getState();
		Player player = bPlayer.getPlayer();
		Sign sign = bPlayer.getSign();
		if ( ++state > 2 ) state = 1;
		bPlayer.setTransferTemp(0);
		bPlayer.setTransferPlayer(null);
		//Menu Go
		switch ( state ) {
		case 1:
			player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW + traducir("action") + ChatColor.AQUA + ChatColor.ITALIC + traducir("borrow"));
			player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW +"-----------------------");
            player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.GREEN + traducir("borrowinstructions"));
            player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW +"-----------------------");
			break;
		case 2:
			player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW + traducir("action") + ChatColor.AQUA + ChatColor.ITALIC + traducir("liquidateloan"));
			player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW +"-----------------------");
            player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.GREEN + traducir("liquidateloaninstructions"));
            player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW +"-----------------------");
			break;
		case 3:                      //transfer, not reached
			player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW + traducir("counttransfer"));
			break;
		case 4:
			player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW + traducir("instdiamond"));
			player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW +"-----------------------");
			player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.GREEN + traducir("instdiamond2"));
            player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW +"-----------------------");
			break;
		}
		
		bPlayer.setState(state);
		updateSignState(sign, state, player);
	}
	
    /**
     * Closes sessions of players who went offline while scanning.
     */
    private BankPlayer bankPlayerForSign(Sign sign) {
		// Removing entries through closeBankForPlayer while iterating keySet() is allowed, because
		// ConcurrentHashMap iterators are weakly consistent and do not throw
		// ConcurrentModificationException. Offline holders are closed as they are met, so a sign
		// held only by an offline player yields null.
		for ( BankPlayer p : bankUsers.keySet() ) {
			if (!p.getPlayer().isOnline()){
				this.closeBankForPlayer(p);
				continue;
			}
			if ( p.getSign().equals(sign)) 
				return p;
		}
		return null;
	}
	
	/**
	 * True when no session holds this sign, which means the bank is free.
	 */
	private boolean isBankFree(Sign sign) {
		return !bankUsers.containsValue(sign);
	}
	
	/**
	 * Reads a session holder's chat lines as amounts: in state 1 the number is lent, and in state
	 * 2 it is repaid. Players without a session chat normally.
	 */
	@EventHandler
	public void onPlayerChat(final AsyncPlayerChatEvent event) {
		   Player player = event.getPlayer();
		   // Chat comes in off the main thread. There the message of a player with an open bank is
		   // only held back, and this handler runs again on the main thread for the rest.
		   if ( !Bukkit.isPrimaryThread() ) {
			   if ( bankPlayerForPlayer(player) != null ) {
				   event.setCancelled(true);
				   new BukkitRunnable() {
					   @Override
					   public void run() {onPlayerChat(event);}
				   }.runTask(this);
			   }
			   return;
		   }
		   File SPlayerd = new File(this.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
		   YamlConfiguration SPlayer = YamlConfiguration.loadConfiguration(SPlayerd);
		   BankPlayer bPlayer = bankPlayerForPlayer(player);
		   String mensaje = event.getMessage();
		   // Returns before any parsing when the player has no session, leaving the message
		   // uncancelled.
		   if ( bPlayer == null ) return;
		   	    File playerdata = new File(this.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
				FileConfiguration pInv = YamlConfiguration.loadConfiguration(playerdata);
				int loanactual = pInv.getInt("user.loan");
				int cantidad = 0;
				 // A message that is not an int, including an empty one, leaves cantidad at 0 and
				 // sends noisanumber; processing then goes on with 0.
				 try{
					 cantidad = Integer.parseInt(mensaje);
		         }catch(NumberFormatException e){
		        	 cantidad = 0;
		        	 event.setCancelled(true);
			    	 player.sendMessage(traducir("noisanumber") + "");
				  }
		// Every line from a session holder is kept out of public chat from here on, numeric or
		// not.
		event.setCancelled(true);
    	switch ( bPlayer.getState() ) {
    	case 1:
        	// With chest-required on, a player whose user.itemdeposit is 0 has not deposited at
        	// the chest yet and gets neededepositdiamond instead of a loan.
        	if (SPlayer.getInt("user.itemdeposit") != 0){
        		if (SPlayer.getInt("user.itemdeposit") == 0 && this.getConfig().getBoolean("BankLoans.chest-required")){
                    player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.YELLOW + traducir("neededepositdiamond"));
                    return;
        		}
        	}else if (this.getConfig().getBoolean("BankLoans.chest-required")){
                player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.YELLOW + traducir("neededepositdiamond"));
                return;
        	}
			// Digits only and at most 7 characters, so the largest accepted text is 9999999.
			// Amounts of 1000001 or more are then refused separately, capping one request at
			// 1000000.
			if ( ! mensaje.matches("([0-9])*")  || mensaje.length() > 7){
				 player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.RED + traducir("onlynumbers"));
			}else if (cantidad >= 1000001){
	        	 player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.RED + traducir("amountexcededborrow"));
			}else{
	    	    File config = new File(this.getDataFolder() + File.separator + "config.yml");
	    	       if (config.exists()){                                                                    //check LoanAmount
		        	   String limite = this.getConfig().getString("BankLoans.maxloanuser");
		        	   int limite2 = Integer.parseInt(limite);
		        	       // A maxloanuser of 0 is treated as a setup error and refuses every
		        	       // loan.
		        	       if (limite2 == 0){
		        	    	   player.sendMessage(ChatColor.RED + traducir("borrowerrorrefer"));
		        	    	   return;
		        	       }
					// calculos is the allowance left after this loan. With a limit of 1000 and a
					// loan of 300, a request of 500 gives 200 and is approved, raising the loan to
					// 800; a request of 800 gives -100 and is refused.
					int calculos = (limite2 - loanactual) - cantidad ;
					if ( calculos < 0 ) {               //check if u pased
						player.sendMessage(ChatColor.BLUE + "[BankLoans]" + traducir("maxloansobrepased"));
						return;
					}else {
					    player.sendMessage(ChatColor.BLUE + "[BankLoans]" + traducir("aprobateloan") + econ.format(cantidad));
					    // The new loan is saved and the sign redrawn before the money is deposited
					    // to the player.
					    pInv.set("user.loan", loanactual + cantidad);
						try{
							pInv.save(playerdata);
						}catch (IOException e) {e.printStackTrace();}
						updateSignState(bPlayer.getSign(), 1, player);
						econ.depositPlayer(player.getName(), cantidad);
					    player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.GREEN + traducir("addaccountm1") + econ.format(cantidad) + traducir("addaccountm2") );
					}
				}else{
			    this.getLogger().severe(traducir("notfoundconfig") +   config);       // configerror -->Notfound
			    player.sendMessage(ChatColor.RED + traducir("liquidateerror"));
		       }
			}
			break;
			
    	case 2:
				if ( ! mensaje.matches("([0-9])*")  || mensaje.length() > 7){
					 player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.RED + traducir("onlynumbersminus1000000"));
				}else{                                                                      //CHECK IF U HAVE MONEY
				    // resta picks the branch: below 0 means overpaying and is refused, above 0 is
				    // a part payment, and exactly 0 with a positive loan clears it. With a loan of
				    // 800, paying 300 leaves 500, paying 800 clears it, and paying 900 is refused.
				    int resta = (loanactual - cantidad);
				        if (resta < 0){
				        	player.sendMessage(ChatColor.RED + traducir("liquidateexcededmin"));
				        	return;
				        }else if (econ.has(player.getName(), cantidad) && resta > 0){    //remove money
				        	econ.withdrawPlayer(player.getName(), cantidad);
							pInv.set("user.loan", loanactual - cantidad);
							try{
								pInv.save(playerdata);
		                        updateSignState(bPlayer.getSign(), 2, player);
								player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.GREEN + traducir("removeloan1") + ChatColor.WHITE + econ.format(cantidad) + ChatColor.GREEN + traducir("removeloan2"));
							}catch (IOException e) {e.printStackTrace();} 
				        }else if (resta == 0 && loanactual > 0 && econ.has(player.getName(), cantidad)){  //loan fully paid
		        	        // With chest-required on, clearing the loan resets user.itemdeposit
		        	        // and hands back 20 diamonds; giveItem drops at the player's feet any
		        	        // that do not fit.
		        	        if (this.getConfig().getBoolean("BankLoans.chest-required")){
				        	   econ.withdrawPlayer(player.getName(), cantidad);
				        	   pInv.set("user.loan", loanactual - cantidad);
				        	   pInv.set("user.itemdeposit",  "0");
									try{
										pInv.save(playerdata);
										 updateSignState(bPlayer.getSign(), 2, player);
									}catch (IOException e) {e.printStackTrace();}
									
						           ItemStack additem = new ItemStack(Material.DIAMOND, 20);
							       giveItem(player, additem);
					               player.updateInventory();
								player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.GREEN + traducir("accountliquidate"));
		        	        }else{                                       //chest not required
					        	   pInv.set("user.loan", loanactual - cantidad);
					        	   pInv.set("user.itemdeposit",  "0");
					        	   econ.withdrawPlayer(player.getName(), cantidad);
									try{
										pInv.save(playerdata);
										player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.GREEN + traducir("accountliquidate"));
										 updateSignState(bPlayer.getSign(), 2, player);
									}catch (IOException e) {e.printStackTrace();}
									                   
		        	        }
				        }else if ((resta == 0 && loanactual == 0) || econ.has(player.getName(), cantidad)){
							 player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW + traducir("erronostatloan"));
				        }else{
							 player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.RED + traducir("nomoneyliquidate"));
				        
				        
				        }
				}
			break;
    	}
	}
    
	@EventHandler
	public void onInventoryOpenEvent(InventoryOpenEvent e) {
	if (e.getInventory().getHolder() instanceof Chest == false)
	return;
	}
	
	/**
	 * Limits where chests may go near a bank sign one block higher. With chest-required off, a
	 * chest under a bank sign is broken. A chest placed beside another chest there is broken too,
	 * together with its neighbours when chest-required is off.
	 */
	@EventHandler
    public void onBlock(BlockPlaceEvent event) {
        final Block blplace = event.getBlockPlaced();
        final World blworld = event.getBlockPlaced().getWorld();
        final Player player = event.getPlayer();
        int bx = event.getBlockPlaced().getX();
        int by = event.getBlockPlaced().getY();
        int bz = event.getBlockPlaced().getZ();
        boolean checkedtrue = false;
        Block bblock1=null;                                             //PREVENT CHEST ALONE
        // Probes the eight blocks one level up around the placed block and stops at the first
        // sign. When none is found, bblock1 keeps the last position probed.
        if (!checkedtrue){bblock1 = blworld.getBlockAt(bx + 1, by + 1, bz);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = blworld.getBlockAt(bx - 1, by + 1, bz);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = blworld.getBlockAt(bx + 1, by + 1, bz + 1);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = blworld.getBlockAt(bx + 1, by + 1, bz - 1);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = blworld.getBlockAt(bx - 1, by + 1, bz + 1);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = blworld.getBlockAt(bx - 1, by + 1, bz - 1);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = blworld.getBlockAt(bx , by + 1, bz - 1);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
        if (!checkedtrue){bblock1 = blworld.getBlockAt(bx, by + 1, bz + 1);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
		
		File config = new File(this.getDataFolder() + File.separator + "config.yml");
		if (config.exists()){
			Boolean chestrequired = this.getConfig().getBoolean("BankLoans.chest-required");
			if (chestrequired == false){
				  // With chest-required off, the spot straight above is probed too, and a chest
				  // beneath a bank sign there or in the ring is broken with functionchestoff.
				  if (!checkedtrue){bblock1 = blworld.getBlockAt(bx, by + 1, bz);} if (checksigninarea (bblock1) && !checkedtrue){checkedtrue = true;}
				if (checkedtrue && blplace.getType() == Material.CHEST && ((Sign) bblock1.getState()).getLines()[0].equalsIgnoreCase(ChatColor.YELLOW + "Bank Loans")){
					player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.RED + traducir("functionchestoff"));
					blplace.breakNaturally();
				}
			}
		}else{
			player.sendMessage(ChatColor.RED + "[BankLoans] Config file not found! Disabling...");
			this.getLogger().severe("Config file not found! Disabling...");
			this.getServer().getPluginManager().disablePlugin(this);
		}
	
    	
		// Looks at the four side neighbours; a chest placed beside another chest joins it into a
		// double chest.
		if (blplace.getType() == Material.CHEST) {                   //Don't Place Double Chest
            Material bpos1 = blplace.getLocation().add(-1, 0, 0).getBlock().getType();
            final Block bpos1b = blplace.getLocation().add(-1, 0, 0).getBlock();
            Material bpos2 = blplace.getLocation().add(+1, 0, 0).getBlock().getType();
            final Block bpos2b = blplace.getLocation().add(+1, 0, 0).getBlock();
            Material bpos3 = blplace.getLocation().add(0, 0, -1).getBlock().getType();
            final Block bpos3b = blplace.getLocation().add(0, 0, -1).getBlock();
            Material bpos4 = blplace.getLocation().add(0, 0, +1).getBlock().getType();
            final Block bpos4b = blplace.getLocation().add(0, 0, +1).getBlock();
            
            if (bpos1 == Material.CHEST || bpos2 == Material.CHEST || bpos3 == Material.CHEST || bpos4 == Material.CHEST){
	        // bblock1 may be a non-sign position left over from the probes above, so the type is
	        // checked before the cast to Sign.
	        if (bblock1.getType() == Material.SIGN_POST || bblock1.getType() == Material.WALL_SIGN) {
	                final Sign sign1 = (Sign) bblock1.getState();
	                String[] sign = sign1.getLines();
	                if (sign[0].equalsIgnoreCase(ChatColor.YELLOW + "Bank Loans") || sign[0].equalsIgnoreCase(ChatColor.YELLOW + "Bank Loans") && sign[1].equalsIgnoreCase(ChatColor.YELLOW + "~~~~~~~~~~~~")){
	                	File config3 = new File(this.getDataFolder() + File.separator + "config.yml");
	        	        if (config3.exists()){
				        	   Boolean chestrequired = this.getConfig().getBoolean("BankLoans.chest-required");
				        	        // With chest-required on, only the new chest is broken; with
				        	        // it off, the new chest and every neighbouring chest are
				        	        // broken.
				        	        if (chestrequired){
			                player.sendMessage(traducir("norequireddoublechest"));
			                blplace.breakNaturally();
			        	    }else{
			        	    	blplace.breakNaturally();
					            if (bpos1 == Material.CHEST){bpos1b.breakNaturally();}
					            if (bpos2 == Material.CHEST){bpos2b.breakNaturally();}
					            if (bpos3 == Material.CHEST){bpos3b.breakNaturally();}
					            if (bpos4 == Material.CHEST){bpos4b.breakNaturally();}
			        	    }
	        	    }else{
	  	            	player.sendMessage(ChatColor.RED + "[BankLoans] Config file not found! Disabling...");
	  	            	this.getLogger().severe("Config file not found! Disabling...");
	  	                this.getServer().getPluginManager().disablePlugin(this);
	  	            }
          }//if bank sign
        }//if sign above
      }//If near chest
    }//if tag chest
    }//end
	
	
    /**
     * Handles two kinds of click. A chest with a bank sign directly above takes the item deposit;
     * a bank sign opens a session or moves it to its next menu.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
    	final Block clickedBlock = event.getClickedBlock();
        final Player player = event.getPlayer();
        if ( clickedBlock == null )
        	return;
        
		//Chest Open
		if ( clickedBlock.getTypeId() == 54) {
             World world = event.getClickedBlock().getWorld();
             int sx = event.getClickedBlock().getX();
             int sy = event.getClickedBlock().getY() + 1;
             int sz = event.getClickedBlock().getZ();
             Block block = world.getBlockAt(sx,sy,sz);
             if (block.getType() == Material.WALL_SIGN || block.getType() == Material.SIGN_POST) {
                 final Sign signpre = (Sign) block.getState();
                 String[] sign = signpre.getLines();
                 if (sign[0].equalsIgnoreCase(ChatColor.YELLOW + "Bank Loans") || sign[0].equalsIgnoreCase(ChatColor.YELLOW + "Bank Loans") && sign[1].equalsIgnoreCase(ChatColor.YELLOW +"~~~~~~~~~~~~")){
                	 // Check Check STATE...
                     BankPlayer bPlayer = null;
     				// Only the player whose session holds the sign above gets past this point with
     				// bPlayer set. Every path that leaves bPlayer null ends in the block below,
     				// which cancels the event and returns with a message.
     				if (isBankFree(signpre)) {                   //bank closed
    					// With the sign free, a player without any session is told to open the
    					// bank first. A player holding a session on another sign falls through and
    					// gets signalreadyopen below.
    					if ( bankPlayerForPlayer(player) == null ) {              //if player have first open bank
    						player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.AQUA + traducir("firstopenbank"));
    						event.setCancelled(true);
    				        return;
    					}else if (!player.hasPermission("bankloan.sign.use") ) {          //chest permission
    						player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.RED + traducir("nopermusechest"));
    						 event.setCancelled(true);
    					}
    				}else{      //bank opened
    					BankPlayer _bPlayer = bankPlayerForSign(signpre);
    					if ( _bPlayer.getPlayer().equals(player) ) {                //if player opened bank is
    						bPlayer = _bPlayer;
    					}
    				}
    				
                 if ( bPlayer == null ) {
                      	if ( bankPlayerForPlayer(player) == null ) {              //if player have first open bank
        						player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.AQUA + traducir("firstopenbank"));
        						event.setCancelled(true);
        				        return;
        					}else if (bankPlayerForPlayer(player) != null){
                      			player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.WHITE + traducir("signalreadyopen"));
                      			event.setCancelled(true);
                      			return;
                      		}else{
	                      		player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.WHITE + traducir("atmisused"));
	        			        event.setCancelled(true);
	        			        return;
	                      	}
				} 
      			
				
				// Stacks that pass the type-id test are summed into cantdiamond. Any other stack
				// is copied to the player, and every stack of its material is removed from the
				// chest.
				if (clickedBlock.getState() instanceof Chest || clickedBlock.getState() instanceof DoubleChest) {
				    Chest chest = (Chest)clickedBlock.getState();
				    ItemStack[] items = chest.getInventory().getContents();
		     		int cantdiamond = 0;  boolean otheritems = false;
		     		for (int i = 0; i < items.length; i++) {
						if (items[i] != null) {                                         //Check Items
				            if(items[i].getTypeId() == 264){                                               //If is diamond
				            	cantdiamond = cantdiamond + items[i].getAmount();
				            } else {                                                           //if isn't diamond
				                ItemStack itemdeposit = items[i].clone();
				                giveItem(player, itemdeposit);
	  
				                chest.getInventory().remove(items[i].getType());
				                player.updateInventory();
				                clickedBlock.getState().update(true);
				                chest.update(true);
				                otheritems = true;
				            }
						}
			        }
		     		if (otheritems == true && this.getConfig().getBoolean("BankLoans.chest-required")){
			        player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.RED + traducir("errorbankonlydiamond"));}
				        // A deposit counts once: it needs at least 20 counted items,
				        // chest-required on and user.itemdeposit still 0. A surplus is handed
				        // back: 27 counted gives mathsobrante 7, returned to the player while the
				        // chest is refilled with exactly 20 diamonds.
				        if (cantdiamond >= 20 && this.getConfig().getBoolean("BankLoans.chest-required") && YamlConfiguration.loadConfiguration(new File(this.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml")).getInt("user.itemdeposit") == 0){
				        	int mathsobrante = cantdiamond - 20;
				        	  ItemStack diamonddeposit = new ItemStack(Material.DIAMOND, mathsobrante);
				              ItemStack diamonddepositfix = new ItemStack(Material.DIAMOND, 20);
				              
				              if (mathsobrante != 0){
				            	  player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.GOLD + traducir("excededdiamond"));
				                  giveItem(player, diamonddeposit);  //Return Excedent items
					                chest.getInventory().remove(Material.DIAMOND);
					                chest.getInventory().addItem(diamonddepositfix);
					                //update
					                player.updateInventory();
					                clickedBlock.getState().update(true);
					                chest.update(true);
					                
				              }

							
				    new BankItem(player, "1");
				    
				    //Save Loc Chest
		   			File configplayer = new File(this.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
				    YamlConfiguration datacp = YamlConfiguration.loadConfiguration(configplayer);
					datacp.set("locchest.x", clickedBlock.getX());
					datacp.set("locchest.y", clickedBlock.getY());
					datacp.set("locchest.z", clickedBlock.getZ());
					try {
						datacp.save(configplayer);
					} catch (IOException e) {
						e.printStackTrace();
					}
					//end
										
					//save depositdiamond
					player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.GREEN + traducir("canborrow"));
	      			// Setting itemdeposit to 1 unlocks borrowing in onPlayerChat, and the chest is
	      			// emptied; repaying the whole loan later hands 20 diamonds back.
	      			File SPlayerd = new File(this.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
					YamlConfiguration SPlayer = YamlConfiguration.loadConfiguration(SPlayerd);
					SPlayer.set("user.itemdeposit", 1);
					chest.getInventory().clear();
				    try{
					    	SPlayer.save(SPlayerd);
							}catch (IOException e) {e.printStackTrace();}
					
					event.setCancelled(true);
		        	return;
		        }else{
		        	// Without a valid deposit, a player who has not deposited yet sees
		        	// instructitems and the chest still opens, since the event is not cancelled.
		        	// One who already deposited gets cantneededdepitem and the chest stays shut.
		        	// With chest-required off, the chest opens normally.
		        	if (this.getConfig().getBoolean("BankLoans.chest-required")){
		      			File SPlayerd = new File(this.getDataFolder() + File.separator + "pdata" + File.separator + player.getName() + ".yml");
						YamlConfiguration SPlayer = YamlConfiguration.loadConfiguration(SPlayerd);
						if (SPlayer.getInt("user.itemdeposit") == 0){
							 player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.GOLD + traducir("instructitems"));
							 return;
						}else{
				             player.sendMessage(ChatColor.BLUE + "[BankLoans]" + ChatColor.GOLD + traducir("cantneededdepitem"));
				             event.setCancelled(true);
				        	} 
		        	}
				    return;
				}
                 }
                 }
             }
		
			return;
		}else{
		
			Block signBlock = clickedBlock;
			if ( signBlock == null )
				return;
			
			// Only blocks passing this type-id test are handled as bank signs, and the cast to
			// Sign below depends on it.
			if ( signBlock.getTypeId() != 68 ) {
				return;
			}
			
			Sign sign = (Sign)signBlock.getState();
			Action action = event.getAction();
			//Check Sign
			if (!sign.getLine(0).equals(ChatColor.YELLOW + "Bank Loans")) {
				return;
			}
			
			//check block right click
			if (action != Action.RIGHT_CLICK_BLOCK)
				return;
			
			//Check Permissions
			if (!player.hasPermission("bankloan.sign.use")){
			      player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.RED + traducir("nopermusebank"));
			      return;
			}
			
			// A player with ebank.admin who is sneaking gets the normal block interaction, because
			// the event is not cancelled.
			if ( (player.hasPermission("ebank.admin")) && (player.isSneaking()) ) {
				return;
			}
			
			//if all is good
			
			event.setCancelled(true);
			
			BankPlayer bPlayer = null;
				// A free sign starts a new session, recorded in both maps, unless the player
				// already holds one elsewhere. A taken sign only continues for its holder.
				if (isBankFree(sign)) {                   //bank closed
					if ( bankPlayerForPlayer(player) != null ) {                 //if player already has a bank open
						player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.WHITE + traducir("signalreadyopen"));
						return;
					}
					bPlayer = new BankPlayer(player, sign);
					player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW +"-----------------------");
					player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW + traducir("welcomechat1") + player.getName() + "!");
					player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW + traducir("dispmoneychat1") + ": " + econ.format( econ.getBalance(player.getName() )));
					player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.YELLOW +"-----------------------");
				
					bankUsers.put(bPlayer, sign);
					moveCheck.put(player.getName(), signBlock.getLocation());
				} else {
					BankPlayer _bPlayer = bankPlayerForSign(sign);
					if ( _bPlayer.getPlayer().equals(player) ) {
						bPlayer = _bPlayer;
					}
				}
				
				if ( bPlayer != null ) {
					// Opening a session and every later click both go through switchBankState,
					// which advances the state and redraws the sign.
					switchBankState(bPlayer);
				} else {
					player.sendMessage(ChatColor.BLUE + "[BankLoans] " + ChatColor.WHITE + traducir("atmisused"));
				}
    }              
}
    
	/**
	 * Quitting ends any open session: the sign returns to its welcome text and the player leaves
	 * both maps, so the sign is free for others.
	 */
	@EventHandler
	public void onPlayerQuitEvent(PlayerQuitEvent event) {
		BankPlayer bPlayer = bankPlayerForPlayer(event.getPlayer());
		if ( bPlayer != null ) {
			updateSignState(bPlayer.getSign(), 0, event.getPlayer());
			bankUsers.remove(bPlayer);
			moveCheck.remove(event.getPlayer().getName());
		}
		Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + traducir("pleavep1") + event.getPlayer().getName() + traducir("pleavep2"));
	}
	
	/**
	 * Only checks that a plugin named Vault is loaded; the economy itself comes from setupEconomy.
	 */
	private boolean setupVault() {
		
        Plugin temp_vault = getServer().getPluginManager().getPlugin("Vault");
        if (temp_vault == null) {
            return false;
        }
		return true;
	}
	
	/**
	 * Fetches the Economy provider registered with Bukkit's services manager. With no registration
	 * it returns false and leaves econ unchanged.
	 */
	private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

	
	    /**
	     * Only prints a console message.
	     */
	    public void onDisable() {
	    Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + traducir("bankloansdesh"));
	}
}
