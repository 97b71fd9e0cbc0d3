// Stand-in for Bukkit's Location: a point in a world with the direction it faces.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable
{
	private final World world;
	private final double x, y, z;
	private float yaw, pitch;
	
	public Location(World world, double x, double y, double z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public World getWorld()
	{
		return world;
	}
	
	public double getX()
	{
		return x;
	}
	
	public double getY()
	{
		return y;
	}
	
	public double getZ()
	{
		return z;
	}
	
	public int getBlockX()
	{
		return (int) Math.floor(x);
	}
	
	public int getBlockY()
	{
		return (int) Math.floor(y);
	}
	
	public int getBlockZ()
	{
		return (int) Math.floor(z);
	}
	
	public Block getBlock()
	{
		return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
	}
	
	public void setYaw(float yaw)
	{
		this.yaw = yaw;
	}
	
	public void setPitch(float pitch)
	{
		this.pitch = pitch;
	}
	
	/**
	 * Yaw here ranges from -180 to 180, where Bukkit gives 0 to 360. For a vertical vector this
	 * stub zeroes the yaw, while Bukkit keeps it.
	 */
	public void setDirection(Vector vector)
	{
		yaw = (float) Math.toDegrees(Math.atan2(-vector.getX(), vector.getZ()));
		pitch = (float) Math.toDegrees(Math.atan2(-vector.getY(), Math.hypot(vector.getX(), vector.getZ())));
	}
	
	@Override
	public Location clone()
	{
		try
		{
			return (Location) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
	
	@Override
	public String toString()
	{
		return world.getName() + " " + x + " " + y + " " + z;
	}
}
