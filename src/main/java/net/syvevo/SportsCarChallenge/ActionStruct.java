/*
 * Holds an action name and its count, which starts at 1 unless given.
 */
package net.syvevo.SportsCarChallenge;

class ActionStruct
{
	int count;
	String actionName;
	
	public ActionStruct(String name)
	{
		actionName = name;
		count = 1;
	}
		
	public ActionStruct(String name, int count)
	{
		actionName = name;
		this.count = count;
	}
}
