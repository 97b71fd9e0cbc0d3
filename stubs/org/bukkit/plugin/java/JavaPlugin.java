// Stand-in for Bukkit's JavaPlugin: a plugin with its server, its plugin.yml, its config and its logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The server and plugin.yml map come from init, not from Bukkit's plugin loader.
 */
public abstract class JavaPlugin
{
	private Server server;
	private Map<String, Object> description;
	private FileConfiguration config;
	private Logger logger;
	
	/**
	 * Called by the server that loads the plugin, before onEnable.
	 */
	public void init(Server server, Map<String, Object> description)
	{
		this.server = server;
		this.description = description;
	}
	
	public Server getServer()
	{
		return server;
	}
	
	public String getName()
	{
		return (String) description.get("name");
	}
	
	public Logger getLogger()
	{
		if (logger == null)
		{
			logger = Logger.getAnonymousLogger();
			logger.setUseParentHandlers(false);
			logger.addHandler(new Handler()
			{
				@Override
				public void publish(LogRecord record)
				{
					System.out.println("[" + getName() + "] " + record.getMessage());
				}
				
				@Override
				public void flush()
				{
				}
				
				@Override
				public void close()
				{
				}
			});
		}
		return logger;
	}
	
	@SuppressWarnings("unchecked")
	public Command getCommand(String name)
	{
		Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.get("commands");
		for (Map.Entry<String, Map<String, Object>> command : commands.entrySet())
			if (command.getKey().equalsIgnoreCase(name))
				return new Command(command.getKey(), command.getValue());
		return null;
	}
	
	public FileConfiguration getConfig()
	{
		if (config == null)
			reloadConfig();
		return config;
	}
	
	public void reloadConfig()
	{
		// Unlike Bukkit, no defaults are taken from a config.yml bundled in the plugin jar; only
		// the file under plugins is read.
		config = new FileConfiguration();
		config.load(getConfigFile());
	}
	
	public void saveConfig()
	{
		getConfig().save(getConfigFile());
	}
	
	private File getConfigFile()
	{
		return new File(new File("plugins", getName()), "config.yml");
	}
	
	public void onEnable()
	{
	}
	
	public void onDisable()
	{
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}
}
