// Stand-in for Bukkit's Objective: a named, shown set of scores.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective
{
	final Map<String, Score> scores = new LinkedHashMap<String, Score>();
	private String displayName;
	private DisplaySlot displaySlot;
	
	Objective(String name)
	{
		displayName = name;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}
	
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	public DisplaySlot getDisplaySlot()
	{
		return displaySlot;
	}
	
	public void setDisplaySlot(DisplaySlot displaySlot)
	{
		this.displaySlot = displaySlot;
	}
	
	public Score getScore(String entry)
	{
		// Asking records the entry here; Bukkit records it only once a score is set.
		if (!scores.containsKey(entry))
			scores.put(entry, new Score());
		return scores.get(entry);
	}
}
