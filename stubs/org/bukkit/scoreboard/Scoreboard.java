// Stand-in for Bukkit's Scoreboard: objectives and the entries they score.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Scoreboard
{
	private final List<Objective> objectives = new ArrayList<Objective>();
	
	public Objective registerNewObjective(String name, String criteria)
	{
		// No duplicate-name check, unlike Bukkit, which throws IllegalArgumentException for a name
		// already registered.
		Objective objective = new Objective(name);
		objectives.add(objective);
		return objective;
	}
	
	public Objective getObjective(DisplaySlot slot)
	{
		for (Objective objective : objectives)
			if (objective.getDisplaySlot() == slot)
				return objective;
		return null;
	}
	
	public Set<String> getEntries()
	{
		Set<String> entries = new LinkedHashSet<String>();
		for (Objective objective : objectives)
			entries.addAll(objective.scores.keySet());
		return entries;
	}
}
