// Stand-in for Bukkit's PotionEffectType: the effect that Main gives.
package org.bukkit.potion;

public enum PotionEffectType
{
	REGENERATION
}
