// Stand-in for Bukkit's Inventory: numbered slots of items; iterating gives its contents, null where empty.
package org.bukkit.inventory;

public interface Inventory extends Iterable<ItemStack>
{
	void setItem(int index, ItemStack item);
}
