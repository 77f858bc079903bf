/*
 * Main plugin class: it exposes itself through a static reference that other classes fetch with
 * getPlugin. It keeps the in-memory arena list, a ParkourPlayer wrapper per registered player, and
 * four YAML files in the data folder. onEnable sets the static reference, copies missing default
 * files, loads them, registers online players, sets up arenas, checks the config and registers
 * listeners and the command. onDisable and resetArenas both use cleanUp to restore in-game
 * players' inventories and remove arena holograms.
 */
package sk.lanrinex.parkourpro;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import sk.lanrinex.parkourpro.Events.onClickEvent;
import sk.lanrinex.parkourpro.Events.onDeathEvent;
import sk.lanrinex.parkourpro.Events.onFlyEvent;
import sk.lanrinex.parkourpro.Events.onItemDropEvent;
import sk.lanrinex.parkourpro.Events.onItemMoveEvent;
import sk.lanrinex.parkourpro.Events.onJoinEvent;
import sk.lanrinex.parkourpro.Events.onLeaveEvent;
import sk.lanrinex.parkourpro.Events.onMoveEvent;
import sk.lanrinex.parkourpro.Game.Arena;
import sk.lanrinex.parkourpro.Game.ParkourPlayer;
import sk.lanrinex.parkourpro.Utils.ConfigChecker;
import sk.lanrinex.parkourpro.Utils.LocUtils;
import sk.lanrinex.parkourpro.Utils.Setup;

public final class ParkourPro extends JavaPlugin {

	/**
	 * Filled through addArena and replaced wholesale by resetArenas; all lookups below scan it
	 * linearly.
	 */
	public ArrayList<Arena> arenas = new ArrayList<Arena>();
	public ArrayList<ParkourPlayer> players = new ArrayList<ParkourPlayer>();
	/**
	 * Null until onEnable runs, so getPlugin returns null before then.
	 */
	public static ParkourPro plugin;
	
    /*
     * Config settings
     */
    private File configFile = new File(getDataFolder(), "config.yml");
    private File arenasFile = new File(getDataFolder(), "arenas.yml");
    private File messagesFile = new File(getDataFolder(), "messages.yml");
    private File topFile = new File(getDataFolder(), "top.yml");
    
    /**
     * Loaded when the plugin object is built, before any default file is copied, so they may start
     * empty; setConfigs later reloads all four.
     */
    private FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
    private FileConfiguration arenasConfig = YamlConfiguration.loadConfiguration(arenasFile);
    private FileConfiguration messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    private FileConfiguration topConfig = YamlConfiguration.loadConfiguration(topFile);
	// Console banner
    private String line = ChatColor.AQUA + "--------------------------";
    private String signature = ChatColor.AQUA + "Plugin by Voltrane";
    private String prefix = ChatColor.AQUA + "[ParkourPro] ";
    
	@Override
	public void onEnable() {
		
    	// Must come first, because ParkourCommands and other callers read getPlugin during
    	// construction.
    	plugin = this;  
    	setConfigs();
        
        addAllPlayers(); // add previously online players to the 'players' list when loading after /reload
    	Setup.setupArenas();
        
        ConfigChecker.check();
        
    	// registering
    	registerEvents();
    	registerCommands();
    	
    	
        Bukkit.getConsoleSender().sendMessage(line);
        Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.GREEN + "Plugin has been enabled.");
        Bukkit.getConsoleSender().sendMessage(signature);
        Bukkit.getConsoleSender().sendMessage(line);
        
        
	}
	
	@Override
	public void onDisable() {
		
		// Runs before the banner so inventories are restored while the players are still tracked.
		cleanUp();
		
        Bukkit.getConsoleSender().sendMessage(line);
        Bukkit.getConsoleSender().sendMessage(prefix + ChatColor.RED + "Plugin has been disabled.");
        Bukkit.getConsoleSender().sendMessage(signature);
        Bukkit.getConsoleSender().sendMessage(line);
        
	}
	
	// Restore inventories of players in a game and remove the holograms of all arenas
	public void cleanUp() {
		for (ParkourPlayer pp : players) {
			if (pp.isInGame()) pp.resetInv();
		}
		
		for (Arena a : arenas) {
			a.removeHolograms();
		}
	}
	
	//                                                             || [EVENTS]                                             //
	
	public void registerEvents() {
		Bukkit.getServer().getPluginManager().registerEvents(new onFlyEvent(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new onJoinEvent(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new onLeaveEvent(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new onMoveEvent(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new onClickEvent(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new onDeathEvent(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new onItemMoveEvent(), this);
		Bukkit.getServer().getPluginManager().registerEvents(new onItemDropEvent(), this);

	}
	
	//                                                             || [COMMANDS]                                           //
	
	public void registerCommands() {
		getCommand("parkour").setExecutor(new ParkourCommands());
	}

	/**
	 * Matches names exactly and case-sensitively, calling delete on every match; removal happens
	 * after the loop because removing inside a for-each would throw
	 * ConcurrentModificationException.
	 */
	public void removeArena(String name) {
		Arena arenaToDelete = null;
		for (Arena x : arenas) {
			if (x.getName().equals(name)) {
				x.delete(); // delete arena from yml file
				arenaToDelete = x;
			}
		}
		if (arenaToDelete != null) arenas.remove(arenaToDelete); // remove it from local list
	}
	
	//                                                             || [ARENA GETTER]                                       //
	
	public Arena getArenaByStart(Location loc) {
		for (Arena x : arenas) {
			// Returns the first arena whose start matches per LocUtils.equals, or null; every
			// listed arena needs a start, else getLocation is called on null.
			if (LocUtils.equals(x.getStart().getLocation(),loc)) return x;
		}
		return null;
	}
	
	public Arena getArenaByFinish(Location loc) {
		for (Arena x : arenas) {
			if (LocUtils.equals(x.getFinish().getLocation(),loc)) return x;
		}
		return null;
	}
	public ParkourPlayer getParkourPlayer(Player player) {
		for (ParkourPlayer p : players) {
			// Returns null for a player never added through addPlayer.
			if (p.getPlayer().equals(player)) return p;
		}
		return null;
	}
	
	//                                                                  || [SETTERS]                                       //
	
	public void resetArenas() {
		// Holograms and inventories are dealt with before the list is replaced, since the old
		// arenas are unreachable afterwards.
		cleanUp();
		arenas = new ArrayList<Arena>();
		
	}
	
	public void addArena(Arena a) {
		arenas.add(a);
	}
	
	// When loading after /reload add online players to the list
	public void addAllPlayers() {
		// addPlayer has no duplicate check, so calling it for a player already listed would create
		// a second wrapper.
		for (Player p : Bukkit.getServer().getOnlinePlayers()) addPlayer(p);
	}
	
	public void addPlayer(Player player) {
		players.add(new ParkourPlayer(player));
	}
	
	public void removePlayer(Player player) {
		for (ParkourPlayer p : players) {
			if (p.getPlayer().equals(player)) {
				// The break is needed: continuing the for-each after remove would throw
				// ConcurrentModificationException.
				players.remove(p);
				break;
			}
		}
	}
	
	//                                                              || [CONFIG STUFF]                                      //
	
	public void saveDefaultMessages() {
		
	}
	
	//                                                              || [AUXILIARY]                                         //
	
	public static ParkourPro getPlugin() {
		return plugin;
	}
	
	//                                                              || [CONFIGURATION]                                     //
	
    public File getTopFile() {
    	return topFile;
    }
    
    public File getArenasFile() {
    	return arenasFile;
    }
    
    public FileConfiguration getMessages() {
    	return messagesConfig;
    }
    
    public FileConfiguration getArenasYML() {
    	return arenasConfig;
    }
    
    public FileConfiguration getTopConfig() {
    	return topConfig;
    }
    
    /**
     * Overrides JavaPlugin.getConfig to return this class's own loaded config.yml.
     */
    public FileConfiguration getConfig() {
    	return config;
    }
    
    public void setConfigs() {
       
        // saveResource copies the bundled file from the plugin jar; it runs only when the file is
        // absent, and false forbids overwriting, so edited files survive restarts.
        if(!arenasFile.exists()) saveResource("arenas.yml", false);
        
        if(!messagesFile.exists()) saveResource("messages.yml", false);
        
        if(!topFile.exists()) saveResource("top.yml", false);
        
        if(!configFile.exists()) saveResource("config.yml", false);

        // Reload reads the files just copied and sets up arenas from them.
        reload();
    }
    
    public void saveConfigs(){
        // Files are written in this order; an IOException stops the remaining saves and logs one
        // warning.
        try {
        	config.save(configFile);
        	messagesConfig.save(messagesFile);
        	arenasConfig.save(arenasFile);
        	topConfig.save(topFile);
		} catch (IOException e) {
			plugin.getLogger().warning("Unable to save config");
		}

    }
    
    public void reload(){
    	// Each call creates new FileConfiguration objects, so references obtained from the getters
    	// before a reload keep the old contents.
    	config = YamlConfiguration.loadConfiguration(configFile);
    	messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    	arenasConfig = YamlConfiguration.loadConfiguration(arenasFile);
    	topConfig = YamlConfiguration.loadConfiguration(topFile);
    	// Runs after arenas.yml is reread so arenas are rebuilt from the fresh data.
    	Setup.setupArenas();
    }
}
