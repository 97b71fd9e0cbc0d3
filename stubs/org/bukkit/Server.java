// Stand-in for Bukkit's Server: worlds, online players and the plugin manager, and a console that loads the
// plugin through plugin.yml and turns each line of standard input into an event or a command.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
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
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final PluginManager pluginManager = new PluginManager();
	private final CommandSender console = new CommandSender()
	{
		@Override
		public String getName()
		{
			return "CONSOLE";
		}
		
		@Override
		public void sendMessage(String message)
		{
			System.out.println(ChatColor.stripColor(message));
		}
	};
	private JavaPlugin plugin;
	
	public Server()
	{
		worlds.put("world", new World("world"));
	}
	
	public static void main(String[] args) throws Exception
	{
		Server server = new Server();
		server.load();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line = in.readLine();
		while (line != null && !line.trim().equals("stop"))
		{
			try
			{
				server.run(line);
			}
			catch (RuntimeException e)
			{
				System.out.println("Fehler: " + e);
			}
			line = in.readLine();
		}
		server.run("stop");
	}
	
	/**
	 * Reads plugin.yml from the class path, creates the plugin class it names, and enables it.
	 */
	public JavaPlugin load() throws Exception
	{
		Map<String, Object> description;
		try (InputStream in = Server.class.getResourceAsStream("/plugin.yml"))
		{
			description = new Yaml().load(in);
		}
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, description);
		plugin.onEnable();
		return plugin;
	}
	
	/**
	 * Runs one console line; see the README for the lines.
	 */
	public void run(String line)
	{
		String[] words = line.trim().split("\\s+");
		if (words[0].startsWith("/"))
		{
			command(console, words);
			return;
		}
		if (words.length > 1 && words[1].startsWith("/"))
		{
			command(player(words[0]), Arrays.copyOfRange(words, 1, words.length));
			return;
		}
		switch (words[0])
		{
			case "":
				break;
			case "join":
				Player joined = new Player(words[1], new Location(getWorld("world"), 0D, 64D, 0D));
				players.put(words[1].toLowerCase(), joined);
				call(new PlayerJoinEvent(joined));
				break;
			case "quit":
				call(new PlayerQuitEvent(player(words[1])));
				players.remove(words[1].toLowerCase());
				break;
			case "hit":
				call(new EntityDamageByEntityEvent(player(words[1]), player(words[2]), DamageCause.ENTITY_ATTACK, Double.parseDouble(words[3])));
				break;
			case "damage":
				call(new EntityDamageEvent(player(words[1]), DamageCause.valueOf(words[2]), Double.parseDouble(words[3])));
				break;
			case "move":
				Player mover = player(words[1]);
				mover.teleport(new Location(mover.getLocation().getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
				call(new PlayerMoveEvent(mover));
				break;
			case "block":
				World world = Objects.requireNonNull(getWorld(words[1]), "Welt nicht geladen: " + words[1]);
				world.getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])).setType(Material.valueOf(words[5]));
				break;
			case "world":
				worlds.put(words[1], new World(words[1]));
				break;
			case "gamemode":
				player(words[1]).setGameMode(GameMode.valueOf(words[2]));
				break;
			case "give":
				int amount = words.length > 4 ? Integer.parseInt(words[4]) : 1;
				player(words[1]).getInventory().setItem(Integer.parseInt(words[2]), new ItemStack(Material.valueOf(words[3]), amount));
				break;
			case "drop":
				call(new PlayerDropItemEvent(player(words[1])));
				break;
			case "eat":
				player(words[1]);
				call(new FoodLevelChangeEvent());
				break;
			case "click":
				call(new PlayerInteractEvent(player(words[1]), Action.valueOf(words[2])));
				break;
			case "die":
				die(player(words[1]));
				break;
			case "break":
				Player owner = player(words[1]);
				call(new PlayerItemBreakEvent(owner, owner.getInventory().getItem(Integer.parseInt(words[2]))));
				break;
			case "info":
				info(player(words[1]));
				break;
			case "stop":
				plugin.onDisable();
				break;
			default:
				throw new IllegalArgumentException("Unbekannte Zeile: " + line);
		}
	}
	
	private Player player(String name)
	{
		return Objects.requireNonNull(getPlayer(name), "Spieler nicht online: " + name);
	}
	
	private void command(CommandSender sender, String[] words)
	{
		String label = words[0].substring(1);
		Command command = Objects.requireNonNull(plugin.getCommand(label), "Unbekannter Befehl: " + label);
		// The boolean from onCommand is ignored and no permission is tested. Bukkit checks the
		// permission first and sends the usage line when onCommand returns false.
		plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
	}
	
	private void call(Event event)
	{
		pluginManager.callEvent(event);
		String text = event.getEventName() + (event.isCancelled() ? " cancelled" : "");
		if (event instanceof EntityDamageEvent)
		{
			EntityDamageEvent damage = (EntityDamageEvent) event;
			text += " damage " + damage.getDamage();
			if (!event.isCancelled())
			{
				Damageable victim = (Damageable) damage.getEntity();
				victim.setHealth(Math.max(0D, victim.getHealth() - damage.getDamage()));
			}
		}
		System.out.println(text);
	}
	
	private void die(Player player)
	{
		List<ItemStack> drops = new ArrayList<ItemStack>();
		for (int slot = 0; slot < 40; slot++)
			if (player.getInventory().getItem(slot) != null)
				drops.add(player.getInventory().getItem(slot));
		PlayerDeathEvent event = new PlayerDeathEvent(player, drops, player.getName() + " ist gestorben");
		call(event);
		System.out.println("Drops: " + drops.size() + ", Todesnachricht: " + event.getDeathMessage());
	}
	
	private void info(Player player)
	{
		System.out.println(player.getName() + ": " + player.getLocation() + ", Leben " + player.getHealth() + ", Level " + player.getLevel() + ", Exp " + player.getExp() + ", " + player.getGameMode() + ", Feuer " + player.getFireTicks());
		for (int slot = 0; slot < 40; slot++)
		{
			ItemStack item = player.getInventory().getItem(slot);
			if (item != null)
				System.out.println("Slot " + slot + ": " + item.getType() + " x" + item.getAmount() + " (" + item.getDurability() + ")");
		}
		for (PotionEffect effect : player.getActivePotionEffects())
			System.out.println("Effekt " + effect.getType() + " " + effect.getDuration() + " " + effect.getAmplifier());
		Objective sidebar = player.getScoreboard() == null ? null : player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
		if (sidebar != null)
		{
			String text = sidebar.getDisplayName();
			for (String entry : player.getScoreboard().getEntries())
				text += ", " + ChatColor.stripColor(entry) + " " + sidebar.getScore(entry).getScore();
			System.out.println(text);
		}
	}
	
	/**
	 * Only an exact name matches here, ignoring case. Bukkit's getPlayer(String) also accepts the
	 * start of an online player's name.
	 */
	public Player getPlayer(String name)
	{
		return players.get(name.toLowerCase());
	}
	
	public World getWorld(String name)
	{
		return worlds.get(name);
	}
	
	/**
	 * Every online player gets the message here and nothing is returned. Bukkit's version reaches
	 * only players holding the broadcast permission and returns how many received it.
	 */
	public void broadcastMessage(String message)
	{
		System.out.println(ChatColor.stripColor(message));
		for (Player player : players.values())
			player.sendMessage(message);
	}
	
	public ScoreboardManager getScoreboardManager()
	{
		return scoreboardManager;
	}
	
	public PluginManager getPluginManager()
	{
		return pluginManager;
	}
}
