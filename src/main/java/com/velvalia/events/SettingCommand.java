package com.velvalia.events;

/**
 * Posted on the EventBus when a settings row is tapped; command names the detail to show.
 */
public class SettingCommand
{
	private int command;

	public int getCommand() { return command; }

	public void setCommand(int command) { this.command = command; }
}
