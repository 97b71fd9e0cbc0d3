// Stand-in for Bukkit's ItemStack: a type, an amount and a durability; the config saves it as a bean.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack
{
	private Material type;
	private int amount;
	private short durability;
	
	ItemStack()
	{
	}
	
	public ItemStack(Material type)
	{
		this(type, 1);
	}
	
	public ItemStack(Material type, int amount)
	{
		this.type = type;
		this.amount = amount;
	}
	
	public Material getType()
	{
		return type;
	}
	
	public void setType(Material type)
	{
		this.type = type;
	}
	
	public int getAmount()
	{
		return amount;
	}
	
	public void setAmount(int amount)
	{
		this.amount = amount;
	}
	
	public short getDurability()
	{
		return durability;
	}
	
	public void setDurability(short durability)
	{
		this.durability = durability;
	}
}
