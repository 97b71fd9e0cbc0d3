// Stand-in for Bukkit's FileConfigurationOptions: whether a save also writes the defaults.
package org.bukkit.configuration.file;

public class FileConfigurationOptions
{
	boolean copyDefaults;
	
	public FileConfigurationOptions copyDefaults(boolean value)
	{
		copyDefaults = value;
		return this;
	}
}
