// Stand-in for Bukkit's Score: one entry's value on an objective.
package org.bukkit.scoreboard;

public class Score
{
	private int score;
	
	public int getScore()
	{
		return score;
	}
	
	public void setScore(int score)
	{
		this.score = score;
	}
}
