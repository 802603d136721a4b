package com.velvalia.event;

/**
 * Message posted on the EventBus by ActivityScAdvancedSetting: what is the event number, arg1 the
 * result (0 ok, negative error, or a progress kind) and obj the payload.
 */
public class EventMessage
{
	private int what;
	private int arg1;
	private Object obj;

	public int getWhat() { return what; }

	public void setWhat(int what) { this.what = what; }

	public int getArg1() { return arg1; }

	public void setArg1(int arg1) { this.arg1 = arg1; }

	public Object getObj() { return obj; }

	public void setObj(Object obj) { this.obj = obj; }
}
