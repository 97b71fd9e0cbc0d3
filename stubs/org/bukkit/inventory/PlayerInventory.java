// Stand-in for Bukkit's PlayerInventory: slots 0-35, then armour 36-39 (boots, leggings, chestplate, helmet).
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Iterator;

import org.bukkit.Material;

public class PlayerInventory implements Inventory
{
	private final ItemStack[] slots = new ItemStack[40];
	
	public ItemStack getItem(int index)
	{
		return slots[index];
	}
	
	@Override
	public void setItem(int index, ItemStack item)
	{
		// Air is an empty slot.
		slots[index] = (item == null || item.getType() == Material.AIR) ? null : item;
	}
	
	@Override
	public Iterator<ItemStack> iterator()
	{
		return Arrays.asList(slots).subList(0, 36).iterator();
	}
	
	public ItemStack[] getArmorContents()
	{
		return Arrays.copyOfRange(slots, 36, 40);
	}
}
