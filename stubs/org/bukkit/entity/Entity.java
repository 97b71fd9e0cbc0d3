// Stand-in for Bukkit's Entity: what stands in a world and can be damaged by another.
package org.bukkit.entity;

public interface Entity
{
}
