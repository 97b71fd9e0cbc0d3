/*
 * Drives the plugin end to end through the stub Server, as its console would. Each test first
 * calls start, which writes a fresh config.yml holding MaxLvl 3 plus the test's own lines and
 * enables the plugin that plugin.yml names. The other helpers need the server and main that start
 * sets. They feed console lines, capture what those lines print, and read back the saved config,
 * sidebar scores, a player's chat and log.txt. The expected values, German messages included, are
 * what the plugin has to produce.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;

/**
 * Runs the plugin as the console does: plugin.yml, main.Main and console lines, in target/.
 */
class MainTest
{
	/**
	 * Each start call replaces both fields, so a test that calls start twice then works on a
	 * second, newly loaded plugin.
	 */
	private Server server;
	private Main main;
	
	private void start(String config) throws Exception
	{
		// Deleting both files before loading makes each test begin from the plugin's defaults. It
		// also lets log() see only entries written since the latest start.
		for (String name : new String[] { "plugins/GunGame/log.txt", "plugins/GunGame/config.yml" })
			Files.deleteIfExists(Paths.get(name));
		new File("plugins/GunGame").mkdirs();
		// The file is written before load so the plugin reads it while enabling. For example,
		// start("GameIsActive: false\n") yields a two-line YAML file under MaxLvl: 3.
		Files.write(Paths.get("plugins/GunGame/config.yml"), ("MaxLvl: 3\n" + config).getBytes(StandardCharsets.UTF_8));
		server = new Server();
		main = (Main) server.load();
	}
	
	private String run(String... lines) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The stub Server prints each event's outcome to System.out, so this buffer captures lines
		// such as "EntityDamageByEntityEvent cancelled damage 5.0".
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try
		{
			for (String line : lines)
				server.run(line);
		}
		finally
		{
			// Restoring in finally keeps System.out intact even when a line throws, for example
			// one that names an offline player.
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}
	
	private int stat(String player, String key)
	{
		// The config is re-read from disk on every call so values the plugin saved since the last
		// read are seen. A path that is absent gives 0.
		main.reloadConfig();
		return main.getConfig().getInt("Player." + player + "." + key);
	}
	
	private String lastMessage(String player)
	{
		List<String> messages = server.getPlayer(player).getMessages();
		// On an empty list get(-1) throws IndexOutOfBoundsException, so call this only where a
		// message is expected.
		return messages.get(messages.size() - 1);
	}
	
	private int sidebar(String player, String entry)
	{
		return server.getPlayer(player).getScoreboard().getObjective(DisplaySlot.SIDEBAR).getScore("\u00a7a" + entry).getScore();
	}
	
	private String log() throws Exception
	{
		return new String(Files.readAllBytes(Paths.get("plugins/GunGame/log.txt")), StandardCharsets.UTF_8);
	}
	
	/** Alice and Bob online, both outside the spawn zone. */
	private void twoPlayersOutside() throws Exception
	{
		// Join puts a player at spawn, where damage is cancelled. x = 20 and 21 lie beyond the
		// 5-block zone that the edge test checks, so hits between them count.
		run("join Alice", "join Bob", "move Alice 20 100 0", "move Bob 21 100 0");
	}
	
	@Test
	void enableWritesDefaultsAndLogAndDisableLogs() throws Exception
	{
		start("");
		main.reloadConfig();
		// Only MaxLvl is in the file, so the other values are defaults written on enable. Stored
		// inventories reach level 3 = MaxLvl, hence Inv.3.Slot.34 holding AIR.
		assertEquals(5, main.getConfig().getInt("Spawn.Map5.protection"));
		assertEquals("world", main.getConfig().getString("Spawn.Map1.w"));
		assertEquals(1, main.getConfig().getInt("Spawn.ChoosenMap"));
		assertEquals(3, main.getConfig().getInt("MaxLvl"));
		assertTrue(main.getConfig().getBoolean("GameIsActive") && main.getConfig().getBoolean("LogIsActive"));
		assertEquals("", main.getConfig().getString("PlayerList"));
		assertEquals(Material.AIR, main.getConfig().getItemStack("Inv.3.Slot.34").getType());
		assertTrue(new File("plugins/GunGame/log.txt").exists());
		assertTrue(run("stop").contains("[GunGame] is now disabled!"));
	}
	
	@Test
	void inactiveAtEnableRunsNoHandler() throws Exception
	{
		// With the game inactive at enable, join adds nobody to PlayerList, eat and left-click
		// stay uncancelled, and stop reports an unload instead of a disable.
		start("GameIsActive: false\n");
		String out = run("join Alice", "eat Alice", "click Alice LEFT_CLICK_BLOCK");
		assertFalse(out.contains("cancelled"));
		main.reloadConfig();
		assertEquals("", main.getConfig().getString("PlayerList"));
		assertTrue(run("stop").contains("is now unloaded!"));
	}
	
	@Test
	void joinListsPlayerAndGivesLevelInventoryAndSidebar() throws Exception
	{
		start("");
		// Bob stores level 1's inventory before Alice joins, so her join must hand it out.
		// PlayerList wraps each name in semicolons in join order, giving ";Bob;;Alice;".
		run("join Bob", "give Bob 0 IRON_SWORD", "Bob /GunGameInventorySet 1", "join Alice");
		Player alice = server.getPlayer("Alice");
		main.reloadConfig();
		assertEquals(";Bob;;Alice;", main.getConfig().getString("PlayerList"));
		assertEquals(1, stat("Alice", "lvl"));
		assertEquals(1, alice.getLevel());
		// The stub join places players at (0, 64, 0), so x 0.5 and y 100 show that Alice was
		// teleported to spawn.
		assertEquals(0.5, alice.getLocation().getX());
		assertEquals(100.0, alice.getLocation().getY());
		assertEquals(Material.IRON_SWORD, alice.getInventory().getItem(0).getType());
		assertEquals(1, sidebar("Alice", "Level:"));
		assertEquals(0, sidebar("Alice", "Tode:"));
	}
	
	@Test
	void lethalHitCountsKillAndSendsVictimToSpawn() throws Exception
	{
		start("");
		twoPlayersOutside();
		run("hit Alice Bob 10");
		main.reloadConfig();
		assertEquals("Alice", main.getConfig().getString("Player.Bob.lastdamager"));
		assertEquals(10.0, server.getPlayer("Bob").getHealth());
		// Bob has 10 health left, so this hit is lethal. The damage is expected to become 0.0
		// rather than be cancelled, and the plugin handles the kill and respawn itself.
		String out = run("hit Alice Bob 10");
		assertTrue(out.contains("EntityDamageByEntityEvent damage 0.0") && out.contains("[Alice] Sound SUCCESSFUL_HIT"));
		assertEquals(1, stat("Bob", "deaths"));
		assertEquals(1, stat("Bob", "lvl"));
		assertEquals(2, stat("Alice", "lvl"));
		assertEquals(1, stat("Alice", "kills"));
		assertEquals(2, stat("Alice", "maxlvl"));
		assertNull(main.getConfig().getString("Player.Bob.lastdamager"));
		assertEquals("Du hast Bob gekillt!", lastMessage("Alice"));
		assertEquals("Du wurdest von Alice getötet!", lastMessage("Bob"));
		PotionEffect regeneration = server.getPlayer("Alice").getActivePotionEffects().iterator().next();
		assertEquals(4, regeneration.getAmplifier());
		assertEquals(0.5, server.getPlayer("Bob").getLocation().getX());
		assertEquals(20.0, server.getPlayer("Bob").getHealth());
		assertEquals(1, sidebar("Alice", "Kills:"));
		assertTrue(log().contains("addKill(Alice, Bob)") && log().contains("Killbearbeitung erfolgreich abgeschlossen."));
	}
	
	@Test
	void deathLosesHalfTheGapToLowerKillerElseOneLevel() throws Exception
	{
		start("");
		twoPlayersOutside();
		// Worked case: Bob 7, killer 2, gap 5; half, rounded down, is 2, so Bob drops to 5. Next,
		// Alice at 6 is above Bob's 5, so he loses one level, to 4.
		run("/GunGameStatsSet Bob Level 7", "/GunGameStatsSet Alice Level 2", "hit Alice Bob 20");
		assertEquals(5, stat("Bob", "lvl"));
		run("move Bob 21 100 0", "/GunGameStatsSet Alice Level 6", "hit Alice Bob 20");
		assertEquals(4, stat("Bob", "lvl"));
		// Lava is placed before the last move, so that move finds Bob in fluid with no recorded
		// damager. He loses one level, 4 to 3.
		run("move Bob 21 100 0", "block world 21 100 0 STATIONARY_LAVA", "move Bob 21 100 0");
		assertEquals(3, stat("Bob", "lvl"));
		assertTrue(log().contains("Bob ist gestorben. DmgCause: STEP in Fluid"));
	}
	
	@Test
	void spawnZoneAndFallAndFireAreProtected() throws Exception
	{
		start("");
		run("join Alice", "join Bob");
		// Inside the zone even a lethal 25 is cancelled, and Alice keeps all 20 health.
		assertEquals("EntityDamageByEntityEvent cancelled damage 5.0\n", run("hit Bob Alice 5"));
		assertEquals("EntityDamageByEntityEvent cancelled damage 25.0\n", run("hit Bob Alice 25"));
		assertEquals(20.0, server.getPlayer("Alice").getHealth());
		run("move Alice 20 100 0");
		assertEquals("EntityDamageEvent cancelled damage 5.0\n", run("damage Alice FALL 5"));
		assertEquals("EntityDamageEvent cancelled damage 5.0\n", run("damage Alice FIRE 5"));
		// Outside the zone only LAVA gets through: 20 minus 5 leaves 15.
		assertFalse(run("damage Alice LAVA 5").contains("cancelled"));
		assertEquals(15.0, server.getPlayer("Alice").getHealth());
	}
	
	@Test
	void spawnZoneEdgesCountAsInside() throws Exception
	{
		start("");
		run("join Alice");
		// Bounds around (0, 100, 0) with protection 5 are inclusive. Each coordinate within 5,
		// such as x = -5 or y = 95, is inside, while 5.01 or 94.99 is outside.
		for (String inside : new String[] { "5 100 0", "-5 100 0", "0 95 5", "0 105 -5" })
			assertTrue(run("move Alice " + inside, "damage Alice LAVA 1").contains("cancelled"), inside);
		for (String outside : new String[] { "5.01 100 0", "0 94.99 0", "0 100 -5.01" })
			assertFalse(run("move Alice " + outside, "damage Alice LAVA 1").contains("cancelled"), outside);
	}
	
	@Test
	void fluidOutsideZoneKillsAndCreditsLastDamager() throws Exception
	{
		start("");
		twoPlayersOutside();
		// The 1-damage hit records Alice as last damager, so Bob's death in the water is credited
		// to her.
		run("block world 30 100 0 STATIONARY_WATER", "hit Alice Bob 1", "move Bob 30 100 0");
		assertEquals(1, stat("Bob", "deaths"));
		assertEquals(1, stat("Alice", "kills"));
		assertEquals(0.5, server.getPlayer("Bob").getLocation().getX());
		// Alice in creative mode enters the same water and no death is counted.
		run("gamemode Alice CREATIVE", "move Alice 30 100 0");
		assertEquals(0, stat("Alice", "deaths"));
		run("move Bob 1 100 1");
		assertEquals(10, server.getPlayer("Bob").getActivePotionEffects().iterator().next().getAmplifier());
	}
	
	@Test
	void logoutOutsideZoneResetsLevelAndWarnsOnce() throws Exception
	{
		start("");
		run("join Alice", "join Bob", "/GunGameStatsSet Alice Level 3", "move Alice 20 100 0");
		// Alice is level 3 and outside the zone when she quits, so her level returns to 1 and a
		// broadcast says so.
		assertTrue(run("quit Alice").contains("Das Level von Alice wurde zurückgesetzt"));
		assertEquals(1, stat("Alice", "lvl"));
		run("join Alice");
		assertTrue(lastMessage("Alice").startsWith("Dein Level wurde zurückgesetzt"));
		// The stub makes a new Player on each join, so zero messages shows the warning is sent
		// once only. This second quit happens at spawn, where join placed her.
		run("quit Alice", "join Alice");
		assertEquals(0, server.getPlayer("Alice").getMessages().size());
	}
	
	@Test
	void dropsHungerLeftClicksAndDeathsAreSuppressedAndBrokenItemsReturn() throws Exception
	{
		start("");
		run("join Alice", "give Alice 3 BOW 2");
		// The regex needs exactly three lines, one per event, each reading "<Event> cancelled".
		assertTrue(run("drop Alice", "eat Alice", "click Alice LEFT_CLICK_BLOCK").matches("(\\w+ cancelled\n){3}"));
		assertFalse(run("click Alice RIGHT_CLICK_BLOCK").contains("cancelled"));
		assertTrue(run("die Alice").contains("Drops: 0, Todesnachricht: null"));
		run("break Alice 3");
		ItemStack bow = server.getPlayer("Alice").getInventory().getItem(3);
		assertEquals(1, bow.getAmount());
		assertEquals(1, bow.getDurability());
	}
	
	@Test
	void levelInventoryIsGivenOnlyWhenUsedAndBelowMaxLvl() throws Exception
	{
		start("");
		twoPlayersOutside();
		// Levels 2 and 3 both get Bob's sword and helmet. Alice's stone in slot 1 survives the
		// reset, so a reset hands out no inventory.
		run("give Bob 0 DIAMOND_SWORD", "give Bob 39 IRON_HELMET", "Bob /GunGameInventorySet 2", "Bob /GunGameInventorySet 3", "give Alice 1 STONE", "/GunGameStatsReset Alice");
		assertEquals(Material.STONE, server.getPlayer("Alice").getInventory().getItem(1).getType());
		run("hit Alice Bob 20");
		Player alice = server.getPlayer("Alice");
		assertEquals(Material.DIAMOND_SWORD, alice.getInventory().getItem(0).getType());
		// Stored slot 39 comes back as armour index 3, the helmet.
		assertEquals(Material.IRON_HELMET, alice.getInventory().getArmorContents()[3].getType());
		assertNull(alice.getInventory().getItem(1));
		// Reaching level 3, equal to MaxLvl, gives no inventory, so the new stone stays although
		// level 3 has one stored.
		run("give Alice 1 STONE", "move Bob 21 100 0", "hit Alice Bob 20");
		assertEquals(3, stat("Alice", "lvl"));
		assertEquals(Material.STONE, alice.getInventory().getItem(1).getType());
	}
	
	@Test
	void inventoryCommands() throws Exception
	{
		start("");
		run("join Alice", "join Bob", "give Alice 2 BOW", "Alice /GunGameInventorySet 2");
		assertEquals("Du hast das Inventar von Level 2 bearbeitet!", lastMessage("Alice"));
		run("Bob /GunGameInventory 2");
		assertEquals(Material.BOW, server.getPlayer("Bob").getInventory().getItem(2).getType());
		assertEquals("Du hast jetzt das Inventar von Level 2 bekommen!", lastMessage("Bob"));
		run("Bob /GunGameInventory x");
		assertEquals("/GunGameInventory <Level>", lastMessage("Bob"));
		// A console sender gets only the usage line.
		assertEquals("/GunGameInventorySet <Level>\n", run("/GunGameInventorySet 2"));
		// Carl's empty inventory, saved over level 2, marks that level unused.
		run("join Carl", "Carl /GunGameInventorySet 2");
		main.reloadConfig();
		assertFalse(main.getConfig().getBoolean("Inv.2.used"));
	}
	
	@Test
	void helpListsEveryCommandFromPluginYml() throws Exception
	{
		start("");
		String out = run("/GunGame");
		// plugin.yml must declare 10 commands, one "Name: " line each. split yields one more piece
		// than there are separators.
		assertEquals(10, out.split("Name: ").length - 1);
		assertTrue(out.contains("Usage: /GunGameStats <Spieler>\nDescription: Zeigt die Stats eines Spielers"));
		assertEquals("Es werden keine Argumente benötigt!\n", run("/GunGame x"));
	}
	
	@Test
	void toggleWithoutArgumentFlipsStoredValue() throws Exception
	{
		start("");
		assertEquals("Der GunGame-Modus ist jetzt deaktiviert!\n", run("/GunGameToggle"));
		main.reloadConfig();
		assertFalse(main.getConfig().getBoolean("GameIsActive"));
		assertEquals("Der GunGame-Modus ist jetzt aktiviert!\n", run("/GunGameToggle"));
		main.reloadConfig();
		assertTrue(main.getConfig().getBoolean("GameIsActive"));
		run("/GunGameToggle false");
		main.reloadConfig();
		assertFalse(main.getConfig().getBoolean("GameIsActive"));
		assertEquals("/GunGameToggle [true|false]\n", run("/GunGameToggle a b"));
	}
	
	@Test
	void statsCommands() throws Exception
	{
		start("");
		run("join Alice", "join Bob", "/GunGameStatsSet Bob Kills 4", "/GunGameStatsSet Bob Max-Level 3");
		assertEquals(4, stat("Bob", "kills"));
		assertEquals(4, sidebar("Bob", "Kills:"));
		assertTrue(run("Alice /GunGameStats Bob").contains("[Alice] Kills                    : 4"));
		assertTrue(run("/GunGameStatsHidden Bob").contains("Maximales Level : 1"));
		assertEquals("Die Stats von Bob wurden erfolgreich zurückgesetzt!\n", run("/GunGameStatsReset Bob"));
		assertEquals(0, stat("Bob", "kills"));
		assertEquals(1, stat("Bob", "maxlvl"));
		// Each kill sends Alice back to spawn, where hits are cancelled, so she is moved out again
		// before the second hit.
		run("move Alice 20 100 0", "move Bob 21 100 0", "hit Bob Alice 20", "/GunGameStatsReset Bob", "/GunGameStatsReset Alice", "move Alice 20 100 0", "hit Bob Alice 20");
		assertTrue(run("/GunGameStatsHidden Bob").contains("Kills                    : 2"));
		assertTrue(run("/GunGameStatsHidden Alice").contains("Tode                   : 2"));
		String usage = "/GunGameStatsSet <Spieler> <Level|Max-Level|Kills|Tode> <Wert>\n";
		// An unknown stat name and an offline player give the same usage line.
		assertEquals(usage, run("/GunGameStatsSet Bob Punkte 4"));
		assertEquals(usage, run("/GunGameStatsSet Carl Kills 4"));
		assertEquals("/GunGameStats <Spieler>\n", run("/GunGameStats Carl"));
		assertEquals("/GunGameStatsHidden <Spieler>\n", run("/GunGameStatsHidden"));
		assertEquals("/GunGameStatsReset <Spieler>\n", run("/GunGameStatsReset Carl"));
	}
	
	@Test
	void spawnCommands() throws Exception
	{
		start("");
		run("/GunGameSpawnSet 2 x 12.5", "/GunGameSpawnSet 2 p 8");
		// The stub server has only "world" until the line "world nether" creates another.
		assertEquals("Die angegebene Welt exsistiert nicht!\n", run("/GunGameSpawnSet 2 w nether"));
		run("world nether", "/GunGameSpawnSet 2 w nether");
		assertTrue(run("/GunGameSpawn 2").contains("Weltname: nether\nX-Coord: 12.5\nY-Coord: 100.0\nZ-Coord: 0.0\nProtection: 8"));
		// Valid maps run from 1 to 5, matching the defaults up to Map5. Both 0 and 6 give usage
		// lines.
		assertEquals("/GunGameSpawn <Map>\n", run("/GunGameSpawn 6"));
		assertEquals("/GunGameSpawnSet <Map> <x|y|z|p|w> <Wert>\n", run("/GunGameSpawnSet 0 x 1"));
	}
	
	@Test
	void commandsAreLoggedWhileLogIsActive() throws Exception
	{
		start("");
		run("join Alice", "Alice /GunGameSpawnSet 1 x 3", "/GunGame");
		// Log lines end in \r\n after a bracketed prefix. A console command with no arguments is
		// logged with a space after /GunGame.
		assertTrue(log().contains("] Alice issued server command: /GunGameSpawnSet 1 x 3\r\n"));
		assertTrue(log().contains("] CONSOLE issued server command: /GunGame \r\n"));
		// This second start deletes the log and turns logging off, so the new plugin must write no
		// command line.
		start("LogIsActive: false\n");
		run("/GunGameSpawn 1");
		assertFalse(log().contains("GunGameSpawn 1"));
	}
}
