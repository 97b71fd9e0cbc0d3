// Stand-in for Bukkit's Sound: the sound that Main plays.
package org.bukkit;

public enum Sound
{
	SUCCESSFUL_HIT
}
