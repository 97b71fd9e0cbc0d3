// Stand-in for Bukkit's Player: an online player and the state the game sets on it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A class here, whereas Bukkit's Player is an interface; sounds and messages only reach standard
 * output.
 */
public class Player implements CommandSender, Damageable
{
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<PotionEffectType, PotionEffect>(PotionEffectType.class);
	private final List<String> messages = new ArrayList<String>();
	private Location location;
	private double health = 20D;
	private int fireTicks, level;
	private float exp;
	private GameMode gameMode = GameMode.SURVIVAL;
	private Scoreboard scoreboard;
	
	public Player(String name, Location location)
	{
		this.name = name;
		this.location = location;
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public void sendMessage(String message)
	{
		// Bukkit sends the message to the client; this stub strips colour codes, keeps the text
		// for getMessages and prints it.
		String text = ChatColor.stripColor(message);
		messages.add(text);
		System.out.println("[" + name + "] " + text);
	}
	
	public List<String> getMessages()
	{
		return messages;
	}
	
	public Location getLocation()
	{
		return location.clone();
	}
	
	public void teleport(Location location)
	{
		this.location = location.clone();
	}
	
	@Override
	public double getHealth()
	{
		return health;
	}
	
	@Override
	public void setHealth(double health)
	{
		// No range check, unlike Bukkit, which throws IllegalArgumentException below zero or above
		// maximum health.
		this.health = health;
	}
	
	public int getFireTicks()
	{
		return fireTicks;
	}
	
	public void setFireTicks(int fireTicks)
	{
		this.fireTicks = fireTicks;
	}
	
	public int getLevel()
	{
		return level;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	public float getExp()
	{
		return exp;
	}
	
	public void setExp(float exp)
	{
		this.exp = exp;
	}
	
	public GameMode getGameMode()
	{
		return gameMode;
	}
	
	public void setGameMode(GameMode gameMode)
	{
		this.gameMode = gameMode;
	}
	
	public PlayerInventory getInventory()
	{
		return inventory;
	}
	
	public Scoreboard getScoreboard()
	{
		return scoreboard;
	}
	
	public void setScoreboard(Scoreboard scoreboard)
	{
		this.scoreboard = scoreboard;
	}
	
	public boolean addPotionEffect(PotionEffect effect)
	{
		return addPotionEffect(effect, false);
	}
	
	public boolean addPotionEffect(PotionEffect effect, boolean force)
	{
		if (!force && effects.containsKey(effect.getType()))
			return false;
		effects.put(effect.getType(), effect);
		return true;
	}
	
	public Collection<PotionEffect> getActivePotionEffects()
	{
		return effects.values();
	}
	
	public void playSound(Location location, Sound sound, float volume, float pitch)
	{
		System.out.println("[" + name + "] Sound " + sound);
	}
}
