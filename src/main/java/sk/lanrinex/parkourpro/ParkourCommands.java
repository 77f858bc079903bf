/*
 * Handles the /parkour command for players: any player can return to their checkpoint or leave a
 * run, while holders of parkour.admin can create, remove and reload arenas. Arena creation is a
 * multi-step dialogue kept in the arenaToCreate field of this executor instance. create starts it,
 * and setspawn, setstart, setcheckpoint and setfinish fill it from the block the player stands on.
 * save writes it. After each step sendSettingsMessages resends a clickable menu whose lines run
 * those same subcommands.
 */
package sk.lanrinex.parkourpro;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import sk.lanrinex.parkourpro.Game.Arena;
import sk.lanrinex.parkourpro.Game.Checkpoint;
import sk.lanrinex.parkourpro.Game.ParkourPlayer;
import sk.lanrinex.parkourpro.Utils.MessageUtils;

public class ParkourCommands implements CommandExecutor {
	
	/**
	 * Read from the static plugin reference when the executor is constructed, so construction must
	 * come after ParkourPro.onEnable has set that reference.
	 */
	private ParkourPro plugin = ParkourPro.getPlugin();
	private FileConfiguration messages = plugin.getMessages();
	
	/**
	 * Null until "create" runs; each later "create" replaces it and drops any settings made so
	 * far, and a successful save does not clear it here.
	 */
	private Arena arenaToCreate = null;
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		
			
		if (!(sender instanceof Player)) { // Checks if the player is typing the command in the console | Kontroluje či hráč píše príkaz v konzole
			Bukkit.getConsoleSender().sendMessage("Only players can do this.");

			// Returning false makes Bukkit show the command's usage text.
			return false;
		}
		
		if (command.getName().equalsIgnoreCase("parkour")) {
			Player p = (Player) sender;
			
			// Parkour:
			if (args.length == 0) {
				p.sendMessage(ChatColor.AQUA + "-------------------------");
				p.sendMessage(ChatColor.AQUA + "   ParkourPro by Voltrane  ");
				p.sendMessage(ChatColor.AQUA + "-------------------------");
				return true;
			}
			
			// Checkpoint:
			if (args.length == 1 && args[0].equalsIgnoreCase("checkpoint")) {
				ParkourPlayer pp = plugin.getParkourPlayer(p);
				// Does nothing, yet still returns true, when the player has no ParkourPlayer entry
				// or is not in a game.
				if (pp != null && pp.isInGame()) pp.returnToCheckpoint();
				return true;
			}

			// Cancel:
			if (args.length == 1 && args[0].equalsIgnoreCase("cancel")) {
				ParkourPlayer pp = plugin.getParkourPlayer(p);
				if (pp != null) pp.endArena();

				// The leave message is sent even when no ParkourPlayer was found.
				p.sendMessage(MessageUtils.getFormattedMessage("game.leave"));
				return true;
			}

			// Permission check
			if (!p.hasPermission("parkour.admin")) {
				
				// The errors.permission key must exist in messages.yml, since get returns null for
				// a missing key and toString would then throw.
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', messages.get("errors.permission").toString()));

				return false;
			}

			// Creating
			if (args[0].equalsIgnoreCase("create")) {
				
				if (args.length != 2) {
					p.sendMessage(ChatColor.RED + "Wrong usage!");
					return false;
				}
				
				String name = args[1];
				
				// Duplicate names are detected from arenas.yml under "arenas.<name>", not from the
				// in-memory arena list.
				if (plugin.getArenasYML().get("arenas." + name) != null) {
					p.sendMessage(ChatColor.RED + "Arena with this name already exists!");
					return true;
				}
				
				arenaToCreate = new Arena(name);
				
				sendSettingsMessages(p);
				
				return true;
				
			// Removing of an arena
			} else if (args[0].equalsIgnoreCase("remove")) {
				
				if (args.length != 2) {
					p.sendMessage(ChatColor.RED + "Wrong usage!");
					return false;
				}
				
				// Unknown names are ignored by removeArena, but the confirmation below is sent
				// anyway.
				plugin.removeArena(args[1]);

				p.sendMessage("Arena " + args[1] + " deleted");
				
				return true;
				
			} else if (args.length > 1) { // Too many arguments are typed for every command except from a listed one

				p.sendMessage("Wrong usage!");
				return false;
			// Reloading
			} else if (args[0].equalsIgnoreCase("reload")) {
				plugin.reload();
				
				p.sendMessage(ChatColor.AQUA + "ParkourPro" + ChatColor.GRAY + " has been reloaded");
				return true;
				
			}
			
			// Arena setting
			if (arenaToCreate == null) {
				p.sendMessage("Wrong usage. Start arena creation with: /parkour create <arena_name>");
				return false;
			}
			
			// Setting arena's spawn
			if (args[0].equalsIgnoreCase("setspawn")) {
				// The block location has floored coordinates and no facing, so yaw and pitch are
				// copied back; a player at (10.7, 64, -3.2) gives the block corner (10, 64, -4).
				Location loc = p.getLocation().getBlock().getLocation();
				loc.setYaw(p.getLocation().getYaw());
				loc.setPitch(p.getLocation().getPitch());
				arenaToCreate.setSpawn(loc);
				
				
			// Setting arena's first checkpoint
			}else if (args[0].equalsIgnoreCase("setstart")) {
				Location loc = p.getLocation().getBlock().getLocation();
				loc.setYaw(p.getLocation().getYaw());
				loc.setPitch(p.getLocation().getPitch());
				// Adding 0.5 on x and z centres the point on the block, e.g. (10, 64, -4) becomes
				// (10.5, 64, -3.5); the start is always number 1.
				Checkpoint start = new Checkpoint(loc.add(0.5, 0, 0.5), 1);
				arenaToCreate.setStart(start);
				
				
			// Setting arena's parkour(middle) checkpoint
			}else if (args[0].equalsIgnoreCase("setcheckpoint")) {
				Location loc = p.getLocation().getBlock().getLocation();
				loc.setYaw(p.getLocation().getYaw());
				loc.setPitch(p.getLocation().getPitch());
				// Numbers follow the start: with no middle checkpoints yet, size is 0 and this one
				// gets 2, the next gets 3.
				Checkpoint checkpoint = new Checkpoint(loc.add(0.5, 0, 0.5), arenaToCreate.getCheckpoints().size() + 2);
				arenaToCreate.addCheckpoint(checkpoint);
				
				
			// Setting arena's last checkpoint - finish
			}else if (args[0].equalsIgnoreCase("setfinish")) {
				// The finish takes the number after the last middle checkpoint, e.g. 4 when two
				// middle checkpoints (2 and 3) exist.
				Checkpoint finish = new Checkpoint(p.getLocation().getBlock().getLocation().add(0.5, 0, 0.5), arenaToCreate.getCheckpoints().size() + 2);
				arenaToCreate.setFinish(finish);
				
				
			// Save the created arena
			}else if (args[0].equalsIgnoreCase("save")) {
				try {
					// Validation failures arrive as IllegalArgumentException; their message is
					// shown and control falls through so the menu is resent, while success returns
					// without it.
					arenaToCreate.save();
					p.sendMessage(ChatColor.GREEN + "The arena has been saved!");
					
					return true;
				} catch (IllegalArgumentException e) {
					p.sendMessage(ChatColor.RED + e.getMessage());
				}
				
			}
			
			// After doing arena setting send the new setting menu
			sendSettingsMessages(p);
				
			return true;
			
		}
		
		// return false if none of the commands are met
		return false;
	} 
	/**
	 * Builds five clickable lines whose status comes from null checks on the arena's spawn, start
	 * and finish. Clicking runs the subcommand as the player, so it passes back through onCommand
	 * and its permission check.
	 */
	public void sendSettingsMessages(Player player) {
		
		if (arenaToCreate == null) {

			player.sendMessage("There is no arena creation at this time.");
			return;
		}
		
		player.sendMessage(ChatColor.GOLD + "=============================");
		player.sendMessage(ChatColor.GOLD + "=       PARKOUR ARENA SETUP      =");
		player.sendMessage(ChatColor.GOLD + "=============================");
		
		TextComponent setSpawnMessage;

		if (arenaToCreate.getSpawn() == null) setSpawnMessage = new TextComponent(ChatColor.GOLD + "1. Set spawn " + ChatColor.RED + "(NOT SET)");
		else setSpawnMessage = new TextComponent(ChatColor.GOLD + "1. Set spawn " + ChatColor.GREEN + "(SET)");
		setSpawnMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/parkour setspawn"));
		
		
		TextComponent setStartMessage;

		if (arenaToCreate.getStart() == null) setStartMessage = new TextComponent(ChatColor.GOLD + "2. Set start " + ChatColor.RED + "(NOT SET)");
		else setStartMessage = new TextComponent(ChatColor.GOLD + "2. Set start " + ChatColor.GREEN + "(SET)");
		setStartMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/parkour setstart"));
		
		
		// Counts only the middle checkpoints, not the start or finish.
		TextComponent setCheckpointMessage = new TextComponent(ChatColor.GOLD + "3. Set checkpoint (" + arenaToCreate.getCheckpoints().size() + " SET)");
		setCheckpointMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/parkour setcheckpoint"));
		
		
		TextComponent setFinishMessage;

		if (arenaToCreate.getFinish() == null) setFinishMessage = new TextComponent(ChatColor.GOLD + "4. Set finish " + ChatColor.RED + "(NOT SET)");
		else setFinishMessage = new TextComponent(ChatColor.GOLD + "4. Set finish " + ChatColor.GREEN + "(SET)");
		setFinishMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/parkour setfinish"));
		
		
		TextComponent saveMessage = new TextComponent(ChatColor.GOLD + "5. Save arena");
		saveMessage.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/parkour save"));
		
		
		// Click events need the BungeeCord chat components, which plain sendMessage(String) cannot
		// send, hence player.spigot().
		player.spigot().sendMessage(setSpawnMessage);
		player.spigot().sendMessage(setStartMessage);
		player.spigot().sendMessage(setCheckpointMessage);
		player.spigot().sendMessage(setFinishMessage);
		player.spigot().sendMessage(saveMessage);
		
		
	}
}
