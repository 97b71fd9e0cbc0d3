// Stand-in for Bukkit's Command: a command as plugin.yml describes it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Command
{
	private final String name;
	private final Map<String, Object> entry;
	
	public Command(String name, Map<String, Object> entry)
	{
		this.name = name;
		this.entry = entry;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Missing entries give null. Bukkit defaults usage to "/" plus the name and description to
	 * empty.
	 */
	public String getUsage()
	{
		return (String) entry.get("usage");
	}
	
	public String getDescription()
	{
		return (String) entry.get("description");
	}
	
	public String getPermission()
	{
		return (String) entry.get("permission");
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getAliases()
	{
		Object aliases = entry.get("aliases");
		return aliases == null ? new ArrayList<String>() : (List<String>) aliases;
	}
}
