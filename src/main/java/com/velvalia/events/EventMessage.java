package com.velvalia.events;

/**
 * Message posted on the EventBus by the settings fragments: type is the request number and data
 * its payload (a Boolean for switches, a PasswordChangeRequest, or null).
 */
public class EventMessage
{
	private int type;
	private Object data;

	public int getType() { return type; }

	public void setType(int type) { this.type = type; }

	public Object getData() { return data; }

	public void setData(Object data) { this.data = data; }
}
