// Stand-in for Bukkit's ChatColor: the colours that Main names, written as Minecraft's colour codes.
package org.bukkit;

public enum ChatColor
{
	DARK_AQUA('3'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e');
	
	private final char code;
	
	ChatColor(char code)
	{
		this.code = code;
	}
	
	public static String stripColor(String text)
	{
		return text == null ? null : text.replaceAll("\u00a7.", "");
	}
	
	@Override
	public String toString()
	{
		return "\u00a7" + code;
	}
}
