// Stand-in for Bukkit's PotionEffect: an effect's type, duration in ticks and amplifier.
package org.bukkit.potion;

public class PotionEffect
{
	private final PotionEffectType type;
	private final int duration, amplifier;
	
	public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient)
	{
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
	}
	
	public PotionEffectType getType()
	{
		return type;
	}
	
	public int getDuration()
	{
		return duration;
	}
	
	public int getAmplifier()
	{
		return amplifier;
	}
}
