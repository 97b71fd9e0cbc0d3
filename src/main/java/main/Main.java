/*
 * Runs a level-based PvP mode as a Bukkit plugin: kills raise a player's level, deaths lower it,
 * and each level's loadout comes from the plugin config. All state lives in the plugin's config
 * file: per-player stats under "Player.<name>", per-level inventories under "Inv.<n>" and spawn
 * maps under "Spawn". Most methods call reloadConfig before reading and saveConfig after writing,
 * so the file on disk is the store shared by event handlers and commands. A lethal melee hit, or
 * stepping into still water or lava outside the spawn zone, runs addDeath, then addKill for the
 * attacker, clears the last damager and calls resetPlayer. Commands toggle the mode, edit level
 * inventories, show or set stats and edit spawn maps, and actions can be appended to a log file.
 */
package main;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.util.Vector;

/**
 * Acts as both the plugin and its own event listener; onEnable registers the listener only when
 * the mode is active.
 */
public class Main extends JavaPlugin implements Listener
{
	/**
	 * Number of levels given inventory sections in initConfig, read from "MaxLvl"; setEquip only
	 * equips levels strictly below it.
	 */
	public int maxLvl = 0;
	/**
	 * Cached from "GameIsActive" in initConfig; the toggle command writes only the config key, so
	 * a change to this field takes effect on the next initConfig run from onEnable.
	 */
	public boolean active = true;
	/**
	 * Cached from "LogIsActive" in initConfig and checked before each LogIt call in the handlers
	 * and onCommand.
	 */
	public boolean logActive = true;
	
	/**
	 * Reloads the file, registers defaults, then copyDefaults(true) plus saveConfig writes only
	 * the keys that are missing, so values already in the file are kept.
	 */
	public void initConfig()
	{
		reloadConfig();
		getConfig().addDefault("Spawn.MaxMaps", 5);
		// MaxMaps is read right after its default is added, so a file without it yields 5 map
		// sections; with MaxMaps 3, only Map1 to Map3 get defaults.
		int mm = getConfig().getInt("Spawn.MaxMaps");
		for (int i = 1; i <= mm; i++)
		{
			getConfig().addDefault("Spawn.Map" + i + ".w", "world");
			getConfig().addDefault("Spawn.Map" + i + ".x", 0D);
			getConfig().addDefault("Spawn.Map" + i + ".y", 100D);
			getConfig().addDefault("Spawn.Map" + i + ".z", 0D);
			getConfig().addDefault("Spawn.Map" + i + ".protection", 5);
		}
		
		getConfig().addDefault("GameIsActive", true);
		getConfig().addDefault("LogIsActive", true);
		getConfig().addDefault("PlayerList", "");
		getConfig().addDefault("MaxLvl", 100);
		// Read after its default is registered, so a missing "MaxLvl" gives 100 levels of
		// inventory defaults.
		maxLvl = getConfig().getInt("MaxLvl");
		active = getConfig().getBoolean("GameIsActive");
		logActive = getConfig().getBoolean("LogIsActive");
		
		// One AIR stack serves as the default for every slot of every level.
		ItemStack is = new ItemStack(Material.AIR);
		for (int i = 1; i <= maxLvl; i++)
		{
			getConfig().addDefault("Inv." + i + ".used", false);
			// Defaults cover slots 0 to 34 of each level, 35 keys per level.
			for (int j = 0; j < 35; j++)
				getConfig().addDefault("Inv." + i + ".Slot." + j, is);
		}
		// ChoosenMap selects the Spawn.Map<i> section that resetPlayer and IsInSpawnProtection
		// read.
		getConfig().addDefault("Spawn.ChoosenMap", 1);
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	
	/**
	 * Builds a brand-new scoreboard on every call instead of editing the old one, with one sidebar
	 * objective whose four entries carry the stat values as scores; called after each stat change
	 * for the players involved.
	 */
	public void reloadScoreboard(Player player)
	{
		ScoreboardManager manager = getServer().getScoreboardManager();
		Scoreboard board = manager.getNewScoreboard();
		
		// Reloaded so stats just saved by another handler are shown; absent keys read as 0 through
		// getInt.
		reloadConfig();
		int ilvl = getConfig().getInt("Player." + player.getName() + ".lvl");
		int imlvl = getConfig().getInt("Player." + player.getName() + ".maxlvl");
		int ikills = getConfig().getInt("Player." + player.getName() + ".kills");
		int ideaths = getConfig().getInt("Player." + player.getName() + ".deaths");
		
	    // A "dummy" objective only changes when scores are set here, so the sidebar is stale until
	    // the next call.
	    Objective objective = board.registerNewObjective("Stats", "dummy");
	    objective.setDisplaySlot(DisplaySlot.SIDEBAR);
	    objective.setDisplayName("Stats");
	    
	    Score lvl = objective.getScore(ChatColor.GREEN + "Level:");
	    lvl.setScore(ilvl);
	    Score hlvl = objective.getScore(ChatColor.GREEN + "Max Level:");
	    hlvl.setScore(imlvl);
	    Score kills = objective.getScore(ChatColor.GREEN + "Kills:");
	    kills.setScore(ikills);
	    Score deaths = objective.getScore(ChatColor.GREEN + "Tode:");
	    deaths.setScore(ideaths);
	    
	    player.setScoreboard(board);
	}
	
	/**
	 * Puts out fire, sets health to 20, moves the player to the chosen map's spawn and applies the
	 * loadout of their stored level. Spawn values are read without reloadConfig, so they come from
	 * the last load done by an earlier call.
	 */
	public void resetPlayer(Player player)
	{
		player.getLocation().setYaw(0F);
		player.getLocation().setPitch(0F);
		player.getLocation().setDirection(new Vector(0D, 0D, 0D));
		player.setFireTicks(0);
		player.setHealth(20D);
		
		int i = getConfig().getInt("Spawn.ChoosenMap");
		World w = getServer().getWorld(getConfig().getString("Spawn.Map" + i + ".w"));
		double x = getConfig().getDouble("Spawn.Map" + i + ".x");
		double y = getConfig().getDouble("Spawn.Map" + i + ".y");
		double z = getConfig().getDouble("Spawn.Map" + i + ".z");
		
		// Two teleports run in order: first 20 blocks above the current block position in the
		// current world, then to the spawn.
		Location up = new Location(player.getLocation().getWorld(), player.getLocation().getBlockX(), player.getLocation().getBlockY() + 20, player.getLocation().getBlockZ());
		player.teleport(up);
		
		// Adding 0.5 centres the player on the spawn block; x 10 becomes 10.5.
		Location spawn = new Location(w, x + 0.5, y, z + 0.5);
		player.teleport(spawn);
		// Equipping after the teleport hands out the loadout of the level already stored in the
		// config.
		setEquip(player);
	}
	
	/**
	 * Registered names are kept in one string, each wrapped in semicolons, e.g. ";Abc;;Xy;";
	 * matching ";Ab;" therefore does not hit the longer name "Abc".
	 */
	public boolean IsInList(Player player)
	{
		reloadConfig();
		String liste = getConfig().getString("PlayerList");
		if (liste.contains(";" + player.getName() + ";"))
			return true;
		return false;
	}
	
	/**
	 * Appends the name to the player list and registers per-player defaults, then copyDefaults
	 * writes only the keys not yet present. lvl, maxlvl, kills and deaths are the visible stats;
	 * the a-prefixed counters are only ever raised, since GunGameStatsReset does not touch them.
	 */
	public void addPlayerConfig(Player player)
	{
		reloadConfig();
		String liste = getConfig().getString("PlayerList");
		liste = liste + ";" + player.getName() + ";";
		getConfig().set("PlayerList", liste);
		getConfig().addDefault("Player." + player.getName() + ".lvl", 1);
		getConfig().addDefault("Player." + player.getName() + ".maxlvl", 1);
		getConfig().addDefault("Player." + player.getName() + ".kills", 0);
		getConfig().addDefault("Player." + player.getName() + ".deaths", 0);
		getConfig().addDefault("Player." + player.getName() + ".lastdamager", null);
		// The same timestamp goes into both dates: "datum" keeps the first registration,
		// "lastchangedatum" is overwritten by the stats commands.
		String datum = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(Calendar.getInstance().getTime());
    	getConfig().addDefault("Player." + player.getName() + ".datum", datum);
    	getConfig().addDefault("Player." + player.getName() + ".lastchangedatum", datum);
    	getConfig().addDefault("Player." + player.getName() + ".amaxlvl", 1);
    	getConfig().addDefault("Player." + player.getName() + ".akills", 0);
    	getConfig().addDefault("Player." + player.getName() + ".adeaths", 0);
    	getConfig().options().copyDefaults(true);
		saveConfig();
	}
	
	/**
	 * Here the first argument is the killer and the second the victim; callers pass (damager,
	 * player). Level, kills and akills each go up by one, and maxlvl rises by one only when the
	 * new level passes it: lvl 4 with maxlvl 4 gives lvl 5 and maxlvl 5, while lvl 2 with maxlvl 6
	 * only gives lvl 3.
	 */
	public void addKill(Player player, Player damager)
	{
		reloadConfig();
		getConfig().options().copyDefaults(true);
		int lvl = getConfig().getInt("Player." + player.getName() + ".lvl");
		int kills = getConfig().getInt("Player." + player.getName() + ".kills");
		int mlvl = getConfig().getInt("Player." + player.getName() + ".maxlvl");
		getConfig().set("Player." + player.getName() + ".lvl", lvl + 1);
		getConfig().set("Player." + player.getName() + ".kills", kills + 1);
		getConfig().set("Player." + player.getName() + ".akills", getConfig().getInt("Player." + player.getName() + ".akills") + 1);
		if (lvl + 1 > mlvl)
		{
			getConfig().set("Player." + player.getName() + ".maxlvl", mlvl + 1);
			// amaxlvl keeps the highest maxlvl ever reached, so it survives GunGameStatsReset
			// lowering maxlvl.
			getConfig().set("Player." + player.getName() + ".amaxlvl", Math.max(getConfig().getInt("Player." + player.getName() + ".amaxlvl"), mlvl + 1));
		}
		saveConfig();
		// setEquip calls reloadConfig, so the new level must be saved first or the reload would
		// discard it.
		setEquip(player);
		player.setLevel(lvl + 1);
		// Tells the killer the victim's name.
		if (damager != null)
			player.sendMessage(ChatColor.AQUA + "Du hast " + ChatColor.YELLOW + damager.getName() + ChatColor.AQUA +  " gekillt!");
		
		reloadScoreboard(player);
		reloadScoreboard(damager);
	}
	
	/**
	 * Copies the stored slots of the player's current level into their inventory, but only when
	 * that level is below maxLvl and its "used" flag is true; otherwise the inventory is left as
	 * it is.
	 */
	public void setEquip(Player player)
	{
		reloadConfig();
		int lvl = getConfig().getInt("Player." + player.getName() + ".lvl");
		if (lvl < maxLvl)
		{
			boolean used = getConfig().getBoolean("Inv." + lvl + ".used");
			if (used)
			{
				Inventory inv = player.getInventory();
				// Indices 0 to 39 follow the numbering GunGameInventorySet uses when it stores the
				// main contents first and the armor after them.
				for (int i = 0; i <= 39; i++)
				{
					ItemStack is = getConfig().getItemStack("Inv." + lvl + ".Slot." + i);
					inv.setItem(i, is);
				}
			}
		}
	}
	
	/**
	 * Counts a death and lowers the victim's level. With no killer, or a killer at the same or a
	 * higher level, the level drops by one but not below 1. With a lower-level killer the victim
	 * loses half the gap, rounded down: victim 10 and killer 3 gives 10 - 7/2 = 7, while a gap of
	 * 1 gives 1/2 = 0, so no loss.
	 */
	public void addDeath(Player player, Player damager)
	{
		reloadConfig();
		getConfig().options().copyDefaults(true);
		int pDeaths = getConfig().getInt("Player." + player.getName() + ".deaths");
		int pLvl = getConfig().getInt("Player." + player.getName() + ".lvl");
		getConfig().set("Player." + player.getName() + ".deaths", pDeaths + 1);
		getConfig().set("Player." + player.getName() + ".adeaths", getConfig().getInt("Player." + player.getName() + ".adeaths") + 1);
		if (damager == null)
		{
			if (pLvl > 1) pLvl--;
		}
		else
		{
			// Reads the killer's stored level, so callers must run this before addKill raises it.
			int dLvl = getConfig().getInt("Player." + damager.getName() + ".lvl");
			if (dLvl < pLvl)
				pLvl = pLvl - (pLvl - dLvl) / 2;
			else if (pLvl > 1) pLvl--;
			player.sendMessage(ChatColor.DARK_AQUA + "Du wurdest von " + ChatColor.RED + damager.getName() + ChatColor.DARK_AQUA + " getötet!");
		}
		getConfig().set("Player." + player.getName() + ".lvl", pLvl);
		player.setLevel(pLvl);
		// Saved before reloadScoreboard, which reloads the config and would otherwise discard
		// these changes.
		saveConfig();
		
		reloadScoreboard(player);
		if (damager != null) reloadScoreboard(damager);
	}
	
	/**
	 * Stores the attacker's name rather than the Player object; passing null clears the entry.
	 */
	public void setLastDamager(Player player, Player damager)
	{
		reloadConfig();
		getConfig().options().copyDefaults(true);
		if (damager == null)
			getConfig().set("Player." + player.getName() + ".lastdamager", null);
		else
			getConfig().set("Player." + player.getName() + ".lastdamager", damager.getName());
		saveConfig();
	}
	
	/**
	 * Returns null when no name is stored, and also when Server.getPlayer finds no online player
	 * for that name.
	 */
	public Player getLastDamager(Player player)
	{
		reloadConfig();
		String s = getConfig().getString("Player." + player.getName() + ".lastdamager");
		if (s == null)
			return null;
		else
		{
			return getServer().getPlayer(s);
		}
	}
	
	/**
	 * Builds the log path under "plugins/<plugin name>". If the folder exists but the log does
	 * not, it creates the file and writes a start line; if the folder is missing, it creates the
	 * folder and an empty log without a start line. Failures to create the file are broadcast to
	 * every player, while write errors are ignored.
	 */
	public void initLog()
	{
		File pluginDir = new File("plugins/" + getName());
		File logFile = new File("plugins/" + getName() + "/log.txt");
		
		if (pluginDir.exists() && pluginDir.isDirectory())
		{
			if (!logFile.exists())
			{
				try
				{
					logFile.createNewFile();
					try
					{
						// The second argument opens the file in append mode, as LogIt also does.
						FileWriter fileWriter = new FileWriter(logFile, true);
						String datum = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(Calendar.getInstance().getTime());
						fileWriter.write("[" + datum + "] Start Log" + "\r\n");
						fileWriter.close();
					}
					catch (Exception e) {}
				}
				catch (IOException e) { getServer().broadcastMessage(ChatColor.RED + "Fehler bei Log erstellung: " + e.toString()); }
			}
		}
		else
		{
			pluginDir.mkdir();
			try { logFile.createNewFile(); } catch (IOException e) { getServer().broadcastMessage(ChatColor.RED + "Fehler bei Log erstellung: " + e.toString()); }
		}
	}
	
	/**
	 * Tests whether the player stands inside an axis-aligned box reaching the chosen map's
	 * protection radius r in each direction from the stored spawn coordinates, with the edges
	 * counted as inside. With x 0 and r 5, lx 5.0 is inside and 5.1 is outside; only coordinates
	 * are compared.
	 */
	public boolean IsInSpawnProtection(Player player)
	{
		Location loc = player.getLocation();
		double lx = loc.getX();
		double ly = loc.getY();
		double lz = loc.getZ();
		
		reloadConfig();
		getConfig().options().copyDefaults(true);
		int id = getConfig().getInt("Spawn.ChoosenMap");
		
		int r = getConfig().getInt("Spawn.Map" + id + ".protection");
		double x = getConfig().getDouble("Spawn.Map" + id + ".x");
		double y = getConfig().getDouble("Spawn.Map" + id + ".y");
		double z = getConfig().getDouble("Spawn.Map" + id + ".z");
		
		if ((x - r > lx) || (x + r < lx)) return false;
		else if ((y - r > ly) || (y + r < ly)) return false;
		else if ((z - r > lz) || (z + r < lz)) return false;
		return true;
	}
	
	/**
	 * Appends one timestamped line and creates the log through initLog first if it is missing;
	 * exceptions are swallowed so a logging failure never interrupts the game handlers.
	 */
	public void LogIt(String log)
	{
		// Paths use '/' as the separator, the same as in initLog.
		File logFile = new File("plugins/" + getName() + "/log.txt");
		if (!logFile.exists()) initLog();
		try
		{
			FileWriter fileWriter = new FileWriter(logFile, true);
			String datum = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(Calendar.getInstance().getTime());
			fileWriter.write("[" + datum + "] " + log + "\r\n");
			fileWriter.close();
		}
		catch (Exception e) {}
	}
	
	/**
	 * initConfig must run first so that active and logActive hold the file's values before the
	 * registration decision; when inactive, none of the event handlers are registered. initLog
	 * runs in both cases.
	 */
	@Override
	public void onEnable()
	{
		initConfig();
		if (active)
		{
			getLogger().info("is now enabled!");
			getServer().getPluginManager().registerEvents(this, this);
			super.onEnable();
		}
		else
		{
			getLogger().info("is not activated!");
			super.onEnable();
		}
		initLog();
	}
	
	/**
	 * Both branches only differ in the log message.
	 */
	@Override
	public void onDisable()
	{
		if (active)
		{
			getLogger().info("is now disabled!");
			super.onDisable();
		}
		else
		{
			getLogger().info("is now unloaded!");
			super.onDisable();
		}
	}
	
	/**
	 * Item drops are cancelled while the mode is active.
	 */
	@EventHandler
	public void onPlayerDrop(PlayerDropItemEvent event)
	{
		if (active)
			event.setCancelled(true);
	}
	
	/**
	 * On first join the player is registered; a pending logout warning set by onQuit is shown once
	 * and cleared. The stored level is then copied to the XP level display with zero progress, and
	 * the player is sent to spawn and equipped.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		if (active)
		{
			Player player = event.getPlayer();
			reloadConfig();
			if (!IsInList(player))
				addPlayerConfig(player);
			getConfig().options().copyDefaults(true);
			
			// This key has no registered default, so it reads false until onQuit sets it.
			boolean warning = getConfig().getBoolean("Player." + player.getName() + ".logoutwarning");
	    	if (warning)
	    	{
	    		player.sendMessage(ChatColor.DARK_AQUA + "Dein Level wurde " + ChatColor.RED + "zurückgesetzt" + ChatColor.DARK_AQUA + ", weil du dich nicht in einer sicheren Zone ausgeloggt hast!");
	    		getConfig().set("Player." + player.getName() + ".logoutwarning", false);
	    		// Saved at once because the following calls run reloadConfig, which would restore
	    		// the flag.
	    		saveConfig();
	    	}
	    	
	    	int lvl = getConfig().getInt("Player." + player.getName() + ".lvl");
	    	player.setLevel(lvl);
	    	player.setExp(0F);
	    	resetPlayer(player);
			setEquip(player);
			
			reloadScoreboard(player);
		}
	}
	
	/**
	 * Cancels every left click on a block without an active check; the handler only runs once
	 * onEnable has registered the listener, which happens only while the mode is active.
	 */
	@EventHandler
	public void onBlockBreak(PlayerInteractEvent event)
	{
		if (event.getAction().equals(Action.LEFT_CLICK_BLOCK))
			event.setCancelled(true);
	}
	
	/**
	 * Clears the drops and the death message and sets the dying player's health to 1.
	 */
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event)
	{
		event.getDrops().clear();
		event.getEntity().setHealth(1.0);
		event.setDeathMessage(null);
	}
	
	/**
	 * Sets the broken stack's amount to 1 and its durability value to 1.
	 */
	@EventHandler
	public void onPlayerItemBreak(PlayerItemBreakEvent event)
	{
		event.getBrokenItem().setAmount(1);
		event.getBrokenItem().setDurability((short) 1);
	}
	
	/**
	 * Damage to a player inside the spawn zone is cancelled, and fall and fire damage are
	 * cancelled everywhere. A melee hit from a player is also cancelled when the attacker stands
	 * in the zone, and records the attacker so that later deaths can be credited.
	 */
	@EventHandler
	public void onEntityDamage(EntityDamageEvent event)
	{
		if (active)
		{
			Entity entity = event.getEntity();
			if (entity instanceof Player)
			{
				Player player = (Player) event.getEntity();
				// Cancelling does not return, so the later steps still run; a protected victim
				// still has a melee attacker recorded.
				if (IsInSpawnProtection(player)) event.setCancelled(true);
				
				DamageCause damagecause = event.getCause();
				if ((damagecause.equals(DamageCause.FALL)) || (damagecause.equals(DamageCause.FIRE)) || (damagecause.equals(DamageCause.FIRE_TICK)))
					event.setCancelled(true);
				else if (damagecause.equals(DamageCause.ENTITY_ATTACK))
				{
					// Bukkit reports ENTITY_ATTACK damage through EntityDamageByEntityEvent, which
					// this cast relies on.
					EntityDamageByEntityEvent byEntityEvent = (EntityDamageByEntityEvent)event;
					Entity edamager = byEntityEvent.getDamager();
					if (edamager instanceof Player)
					{
						Player damager = (Player) edamager;
						if (IsInSpawnProtection(damager)) event.setCancelled(true);
						
						// Recorded even for a cancelled hit, so stepping into water or lava later
						// still credits this attacker through onPlayerMove.
						setLastDamager(player, damager);
						if (logActive) LogIt("setLastDamager(" + player.getName() + ", " + damager.getName() + ")");
    					// Only a hit that the spawn zone has not cancelled and that would bring
    					// health to zero or below is handled as a kill. The damage is then set
    					// to 0 below, so the player is moved back to spawn instead of dying
    					// normally.
    					if (!event.isCancelled() && player.getHealth() - event.getDamage() <= 0D)
    					{
    						// addDeath runs before addKill because it reads the killer's current
    						// level to size the victim's loss; after addKill that level would
    						// already be one higher.
    						addDeath(player, damager); if (logActive) { LogIt(player.getName() + " wurde von " + damager.getName() + " gettötet. DmgCause: Schlag"); LogIt("addDeath(" + player.getName() + ", " + damager.getName() + ")"); }
    						addKill(damager, player); if (logActive) LogIt("addKill(" + damager.getName() + ", " + player.getName() + ")");
    						setLastDamager(player, null); if (logActive) LogIt("setLastDamager(" + player.getName() + ", null)");
    								
    						// Reloaded so the victim's level after addDeath is read. The
    						// regeneration amplifier is 5 minus a tenth of that level, truncated:
    						// victim level 7 gives 4.3, so 4, and level 20 gives 3. The effect
    						// lasts 60 ticks, and the force flag replaces any current
    						// regeneration.
    						reloadConfig();
    						int lvl = getConfig().getInt("Player." + player.getName() + ".lvl");
    						int rlvl = (int) (5D - lvl * 0.1D);
    						damager.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 60, rlvl, true), true);
    						damager.playSound(player.getLocation(), Sound.SUCCESSFUL_HIT, 1.0F, 1.0F);
    						
    						resetPlayer(player); if (logActive) LogIt("resetPlayer(" + player.getName() + ")");
    						event.setDamage(0D);
    						if (logActive) LogIt("Killbearbeitung erfolgreich abgeschlossen.");
    					}
					}
				}
			}
		}
	}
	
	/**
	 * Outside the spawn zone, a non-creative player whose position is in still water or still lava
	 * is treated as dead, and the last recorded attacker, if still online, gets the kill. Inside
	 * the zone the player gets strong regeneration on every move event.
	 */
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event)
	{
		if (active)
		{
			Player player = event.getPlayer();
			Location loc = player.getLocation();
			if (!IsInSpawnProtection(player))
			{
				if (loc.getBlock().getType().equals(Material.STATIONARY_WATER) || loc.getBlock().getType().equals(Material.STATIONARY_LAVA))
				{
					if (!player.getGameMode().equals(GameMode.CREATIVE))
					{
						Player damager = getLastDamager(player);
						addDeath(player, damager);
						// With no credited attacker only the death is counted and logged.
						if (damager == null) { if (logActive) { LogIt(player.getName() + " ist gestorben. DmgCause: STEP in Fluid"); LogIt("addDeath(" + player.getName() + ", null)"); } }
						else if (damager != null)
						{
							if (logActive) LogIt(player.getName() + " ist gestorben. DmgCause: KICK in Fluid");
							addKill(damager, player); if (logActive) LogIt("addKill(" + damager.getName() + ", " + player.getName() + ")");
							damager.playSound(player.getLocation(), Sound.SUCCESSFUL_HIT, 1.0F, 1.0F);
							// addDeath and addKill saved and reloaded the config, so this reads
							// the victim's reduced level; the amplifier uses the same formula as
							// the melee path.
							int lvl = getConfig().getInt("Player." + player.getName() + ".lvl");
							int rlvl = (int) (5D - lvl * 0.1D);
							damager.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 60, rlvl, true), true);
						}
						// Cleared after every fluid death so a later unrelated death is not
						// credited to the same attacker.
						setLastDamager(player, null); if (logActive) LogIt("setLastDamager(" + player.getName() + ", null)");
						resetPlayer(player); if (logActive) { LogIt("resetPlayer(" + player.getName() + ")"); LogIt("Killbearbeitung erfolgreich abgeschlossen."); }
					}
				}
			}
			else
			player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 20, 10, true));
		}
	}
	
	/**
	 * Leaving outside the spawn zone resets the stored level to 1, tells everyone, and sets
	 * logoutwarning so the player is told again on the next join.
	 */
	@EventHandler
	public void onQuit(PlayerQuitEvent event)
	{
		if (active)
		{
			Player player = event.getPlayer();
			if (!IsInSpawnProtection(player))
			{
				getServer().broadcastMessage(ChatColor.DARK_AQUA + "Das Level von " + ChatColor.RED + player.getName() + ChatColor.DARK_AQUA + " wurde " + ChatColor.RED + "zurückgesetzt" + ChatColor.DARK_AQUA + ", weil er sich in einer nicht sicheren Zone ausgeloggt hat!");
				getConfig().set("Player." + player.getName() + ".lvl", 1);
				getConfig().set("Player." + player.getName() + ".logoutwarning", true);
				saveConfig();
			}
		}
	}
	
	/**
	 * With no arguments, prints the name, usage, description, aliases and permission of each of
	 * the ten listed commands and returns true; with arguments it prints nothing and returns false
	 * so the caller can reply.
	 */
	public boolean commandHelp(CommandSender sender, String[] args)
	{
		if (args.length == 0)
		{
			String[] commands = new String[10];
			commands[0] = "GunGame";
			commands[1] = "GunGameToggle";
			commands[2] = "GunGameInventory";
			commands[3] = "GunGameInventorySet";
			commands[4] = "GunGameStats";
			commands[5] = "GunGameStatsHidden";
			commands[6] = "GunGameStatsSet";
			commands[7] = "GunGameStatsReset";
			commands[8] = "GunGameSpawn";
			commands[9] = "GunGameSpawnSet";
			
			sender.sendMessage(ChatColor.GOLD + "GunGame");
			for (int i = 0; i < commands.length; i++)
			{
				Command cmd = getCommand(commands[i]);
				sender.sendMessage(ChatColor.GREEN + "Name: " + ChatColor.GRAY + cmd.getName());
				sender.sendMessage(ChatColor.GREEN + "Usage: " + ChatColor.GRAY + cmd.getUsage());
				sender.sendMessage(ChatColor.GREEN + "Description: " + ChatColor.GRAY + cmd.getDescription());
				sender.sendMessage(ChatColor.GREEN + "Aliases: " + ChatColor.GRAY + cmd.getAliases());
				sender.sendMessage(ChatColor.GREEN + "Permission: " + ChatColor.GRAY + cmd.getPermission());
				sender.sendMessage(ChatColor.GRAY + "------------------------------");
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Joins the arguments with single spaces and strips the trailing one: ["3", "x", "10"] becomes
	 * "3 x 10". With no arguments the logged line ends in "/label " followed by nothing.
	 */
	public void LogCommand(CommandSender sender, String label, String[] args)
	{
		String sargs = "";
		if (args.length != 0)
		{
			for (String s : args)
				sargs = sargs + s + " ";
			sargs = sargs.substring(0, sargs.length() - 1);
		}
		else sargs = "";
		LogIt(sender.getName() + " issued server command: /" + label + " " + sargs);
	}
	
	/**
	 * Logs each command first when logActive, then matches the command name case-insensitively.
	 * Every branch returns true, so invalid input is answered here with the command's usage in
	 * red.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		if (logActive)
		LogCommand(sender, label, args);
		
		if (command.getName().equalsIgnoreCase("GunGame"))
		{
			if (!commandHelp(sender, args))
				sender.sendMessage(ChatColor.RED + "Es werden keine Argumente benötigt!");
			return true;
		}
		else if (command.getName().equalsIgnoreCase("GunGameToggle"))
		{
			reloadConfig();
			getConfig().options().copyDefaults(true);
			if (args.length == 0)
			{
				if (getConfig().getBoolean("GameIsActive")) {
					getConfig().set("GameIsActive", false);
					sender.sendMessage(ChatColor.RED + "Der GunGame-Modus ist jetzt deaktiviert!");
				} else {
					getConfig().set("GameIsActive", true);
					sender.sendMessage(ChatColor.GREEN + "Der GunGame-Modus ist jetzt aktiviert!");
				}
				saveConfig();
				return true;
			}
			else if (args.length == 1)
			{
				if (args[0].equalsIgnoreCase("true")) {
					getConfig().set("GameIsActive", true);
					sender.sendMessage(ChatColor.GREEN + "Der GunGame-Modus ist jetzt aktiviert!");
				}
				else if (args[0].equalsIgnoreCase("false")) {
					 getConfig().set("GameIsActive", false);
					 sender.sendMessage(ChatColor.RED + "Der GunGame-Modus ist jetzt deaktiviert!");
				}
				saveConfig();
				return true;
			}
			sender.sendMessage(ChatColor.RED + command.getUsage());
			return true;
		}
		else if (command.getName().equalsIgnoreCase("GunGameInventory"))
		{
			// Loads a level's stored loadout into the sender's inventory; null slots are skipped,
			// so items already there stay. A non-numeric level throws inside the try and ends in
			// the usage message.
			if ((sender instanceof Player) && (args.length == 1))
			{
				try
				{
					int invn = Integer.parseInt(args[0]);
					Inventory inv = ((Player) sender).getInventory();
					for (int i = 0; i <= 103; i++)
					{
						ItemStack is = getConfig().getItemStack("Inv." + invn + ".Slot." + i);
						if (is != null)
							inv.setItem(i, is);
					}
					sender.sendMessage(ChatColor.AQUA + "Du hast jetzt das Inventar von Level " + ChatColor.YELLOW + invn + ChatColor.AQUA + " bekommen!");
					return true;
				}
				catch (Exception e) {}
			}
			sender.sendMessage(ChatColor.RED + command.getUsage());
			return true;
		}
		else if (command.getName().equalsIgnoreCase("GunGameInventorySet"))
		{
			// Saves the sender's inventory as the loadout of the given level: main contents first,
			// then the four armor pieces at the following slot indices. Null slots are stored as
			// AIR, and the level is flagged used only when at least one slot was non-null.
			if ((sender instanceof Player) && (args.length == 1)) {
				Player player = (Player) sender;
				try {
					int invn = Integer.parseInt(args[0]);
					Inventory inv = player.getInventory();
					int i = 0;
					boolean hasItems = false;
					ItemStack airStack = new ItemStack(Material.AIR);
					for (ItemStack is : inv) {
						if (is != null)
						{
							hasItems = true;
							getConfig().set("Inv." + invn + ".Slot." + i, is);
						}
						else if ((is == null) || (is.getType().equals(Material.AIR)))
							getConfig().set("Inv." + invn + ".Slot." + i, airStack);
						i++;
					}

					for (ItemStack is : player.getInventory().getArmorContents()) {
						if (is != null) {
							getConfig().set("Inv." + invn + ".Slot." + i, is);
							hasItems = true;
						}
						else if ((is == null) || (is.getType().equals(Material.AIR)))
							getConfig().set("Inv." + invn + ".Slot." + i, airStack);
						i++;
					}

					// setEquip hands out a level's slots only while this flag is true.
					if (hasItems) {
						getConfig().set("Inv." + invn + ".used", true);
						saveConfig();
					} else {
						getConfig().set("Inv." + invn + ".used", false);
						saveConfig();
					}

					player
							.sendMessage(ChatColor.AQUA + "Du hast das Inventar von Level "
									+ ChatColor.YELLOW + invn
									+ ChatColor.AQUA + " bearbeitet!");
					return true;
				}
				catch (Exception e) {}
			}

			sender.sendMessage(ChatColor.RED + command.getUsage());
			return true;
		}
		else if (command.getName().equalsIgnoreCase("GunGameStats"))
		{
			// The target must be online, since getServer().getPlayer is used; shows the visible
			// stats and the date of the last change made by command.
			reloadConfig();
			getConfig().options().copyDefaults(true);
			if (args.length == 1)
			{
				Player player = getServer().getPlayer(args[0]);
				if (player != null)
				{
					int lvl = getConfig().getInt("Player." + player.getName() + ".lvl");
					int mlvl = getConfig().getInt("Player." + player.getName() + ".maxlvl");
					int kills = getConfig().getInt("Player." + player.getName() + ".kills");
					int deaths = getConfig().getInt("Player." + player.getName() + ".deaths");
					String datum = getConfig().getString("Player." + player.getName() + ".lastchangedatum");
					
					sender.sendMessage(ChatColor.GOLD + "Stats");
					sender.sendMessage(ChatColor.AQUA + "Spieler               : " + ChatColor.YELLOW + player.getName());
					sender.sendMessage(ChatColor.AQUA + "Level                  : " + ChatColor.YELLOW + lvl);
					sender.sendMessage(ChatColor.AQUA + "Maximales Level : " + ChatColor.YELLOW + mlvl);
					sender.sendMessage(ChatColor.AQUA + "Kills                    : " + ChatColor.YELLOW + kills);
					sender.sendMessage(ChatColor.AQUA + "Tode                   : " + ChatColor.YELLOW + deaths);
					sender.sendMessage(ChatColor.GRAY + "Datum                  : " + ChatColor.YELLOW + datum);
					
					return true;
				}
			}
			sender.sendMessage(ChatColor.RED + command.getUsage());
			return true;
		}
		else if (command.getName().equalsIgnoreCase("GunGameStatsHidden"))
		{
			reloadConfig();
			getConfig().options().copyDefaults(true);
			if (args.length == 1)
			{
				Player player = getServer().getPlayer(args[0]);
				if (player != null)
				{
					int amlvl = getConfig().getInt("Player." + player.getName() + ".amaxlvl");
					int akills = getConfig().getInt("Player." + player.getName() + ".akills");
					int adeaths = getConfig().getInt("Player." + player.getName() + ".adeaths");
					String adatum = getConfig().getString("Player." + player.getName() + ".datum");
					
					sender.sendMessage(ChatColor.GOLD + "Stats Verborgen");
					sender.sendMessage(ChatColor.AQUA + "Spieler               : " + ChatColor.YELLOW + player.getName());
					sender.sendMessage(ChatColor.AQUA + "Maximales Level : " + ChatColor.YELLOW + amlvl);
					sender.sendMessage(ChatColor.AQUA + "Kills                    : " + ChatColor.YELLOW + akills);
					sender.sendMessage(ChatColor.AQUA + "Tode                   : " + ChatColor.YELLOW + adeaths);
					sender.sendMessage(ChatColor.GRAY + "Datum                  : " + ChatColor.YELLOW + adatum);
					
					return true;
				}
			}
			sender.sendMessage(ChatColor.RED + command.getUsage());
			return true;
		}
		else if (command.getName().equalsIgnoreCase("GunGameStatsSet"))
		{
			// Expects player, field and integer value. Level, Max-Level, Kills and Tode map to
			// lvl, maxlvl, kills and deaths; the a-prefixed counters are never changed here. Only
			// registered players are updated, and lastchangedatum is set to now.
			if (args.length == 3)
			{
				Player player = getServer().getPlayer(args[0]);
				if (player != null)
				{
					String path = null;
					if (args[1].equalsIgnoreCase("Level")) path = "lvl";
					else if (args[1].equalsIgnoreCase("Max-Level")) path = "maxlvl";
					else if (args[1].equalsIgnoreCase("Kills")) path = "kills";
					else if (args[1].equalsIgnoreCase("Tode")) path = "deaths";
					if (path != null)
					{
						try {
							int value = Integer.parseInt(args[2]);
							// Reloaded after parsing and before writing, so the write starts from
							// the saved file.
							reloadConfig();
							if (IsInList(player)) {
								getConfig().set("Player." + player.getName() + "." + path, value);
								String datum = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(Calendar.getInstance().getTime());
								getConfig().set("Player." + player.getName() + ".lastchangedatum", datum);
								sender.sendMessage(ChatColor.GREEN + "Der neue Wert wurde erfolgreich gespeichert!");
								saveConfig();
								
								reloadScoreboard(player);
								return true;
							}
						} catch (Exception e) {}
					}
				}
			}
			sender.sendMessage(ChatColor.RED + command.getUsage());
			return true;
		}
		else if (command.getName().equalsIgnoreCase("GunGameStatsReset"))
		{
			// Resets the four visible stats to 1, 1, 0 and 0 for a registered, online player; the
			// a-prefixed counters and the first date stay as they are.
			if (args.length == 1)
			{
				Player player = getServer().getPlayer(args[0]);
				if (player != null)
				{
					reloadConfig();
					if (IsInList(player))
					{
						getConfig().set("Player." + player.getName() + ".lvl", 1);
						getConfig().set("Player." + player.getName() + ".maxlvl", 1);
						getConfig().set("Player." + player.getName() + ".kills", 0);
						getConfig().set("Player." + player.getName() + ".deaths", 0);
						String datum = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(Calendar.getInstance().getTime());
						getConfig().set("Player." + player.getName() + ".lastchangedatum", datum);
						sender.sendMessage(ChatColor.GREEN + "Die Stats von " + player.getName() + " wurden erfolgreich zurückgesetzt!");
						saveConfig();
						
						// Runs after saveConfig because setEquip reloads the config; it then
						// applies the level 1 loadout.
						setEquip(player);
						reloadScoreboard(player);
						return true;
					}
				}
			}
			sender.sendMessage(ChatColor.RED + command.getUsage());
			return true;
		}
		else if (command.getName().equalsIgnoreCase("GunGameSpawn"))
		{
			// Shows a map's stored spawn settings; the map number must lie between 1 and MaxMaps,
			// otherwise the usage is sent.
			if (args.length == 1) {
				try {
					int cm = Integer.parseInt(args[0]);
					reloadConfig();
					int mm = getConfig().getInt("Spawn.MaxMaps");
					
					if ((cm > 0) && (cm <= mm))
					{
						double x = getConfig().getDouble("Spawn.Map" + cm + ".x");
						double y = getConfig().getDouble("Spawn.Map" + cm + ".y");
						double z = getConfig().getDouble("Spawn.Map" + cm + ".z");
						String w = getConfig().getString("Spawn.Map" + cm + ".w");
						int p = getConfig().getInt("Spawn.Map" + cm + ".protection");
						sender.sendMessage(ChatColor.GOLD + "Map " + cm);
						sender.sendMessage(ChatColor.GREEN + "Weltname: " + ChatColor.YELLOW + w);
						sender.sendMessage(ChatColor.GREEN + "X-Coord: " + ChatColor.YELLOW + x);
						sender.sendMessage(ChatColor.GREEN + "Y-Coord: " + ChatColor.YELLOW + y);
						sender.sendMessage(ChatColor.GREEN + "Z-Coord: " + ChatColor.YELLOW + z);
						sender.sendMessage(ChatColor.GREEN + "Protection: " + ChatColor.YELLOW + p);
						return true;
					}
				}
				catch (Exception e) {}
			}

			sender.sendMessage(ChatColor.RED + command.getUsage());
			return true;
		}
		else if (command.getName().equalsIgnoreCase("GunGameSpawnSet"))
		{
			// Expects map number, field and value. x, y and z take a double, p or protection takes
			// an integer, and w or world is accepted only when a world of that name is loaded. A
			// failed parse or an unknown field ends in the usage message.
			if (args.length == 3)
			{
				try
				{
					int cm = Integer.parseInt(args[0]);
					reloadConfig();
					int mm = getConfig().getInt("Spawn.MaxMaps");
					if ((cm > 0) && (cm <= mm))
					{
						String path = null;
						double value = 0D;
						if (args[1].equalsIgnoreCase("x")) path = "x";
						else if (args[1].equalsIgnoreCase("y")) path = "y";
						else if (args[1].equalsIgnoreCase("z")) path = "z";
						else if ((args[1].equalsIgnoreCase("p")) || (args[1].equalsIgnoreCase("protection")))
						{
							try
							{
								int ivalue = Integer.parseInt(args[2]);
								getConfig().set("Spawn.Map" + cm + ".protection", ivalue);
								saveConfig();
								sender.sendMessage(ChatColor.GREEN + "Der neue Wert wurde erfolgreich gespeichert!");
								return true;
							}
							catch (Exception e) {}
						}
						else if ((args[1].equalsIgnoreCase("w")) || (args[1].equalsIgnoreCase("world")))
						{
							try
							{
								World world = getServer().getWorld(args[2]);
								if (world != null)
								{
									getConfig().set("Spawn.Map" + cm + ".w", args[2]);
									sender.sendMessage(ChatColor.GREEN + "Die neue Welt wurde erfolgreich gespeichert!");
									saveConfig();
									return true;
								}
							}
							catch (Exception e) {}
							// Reached whenever the world branch does not save, so this message
							// replaces the usage text there.
							sender.sendMessage(ChatColor.RED + "Die angegebene Welt exsistiert nicht!");
							return true;
						}
						if (path != null)
						{
							try
							{
								value = Double.parseDouble(args[2]);
								getConfig().set("Spawn.Map" + cm + "." + path, value);
								sender.sendMessage(ChatColor.GREEN + "Der neue Wert wurde erfolgreich gespeichert!");
								saveConfig();
								return true;
							}
							catch (Exception e) {}
						}
					}
				}
				catch (Exception e) {}
			}
			sender.sendMessage(ChatColor.RED + command.getUsage());
			return true;
		}
		// A command name not matched above gets the help listing, which prints nothing when
		// arguments were given.
		commandHelp(sender, args);
		return true;
	}
	
	/**
	 * Food level changes are cancelled while the mode is active, so hunger never changes.
	 */
	@EventHandler
	public void onHunger(FoodLevelChangeEvent event)
	{
		if (active) event.setCancelled(true);
	}
}
