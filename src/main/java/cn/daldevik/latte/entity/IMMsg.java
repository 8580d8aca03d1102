/*
 * Message holder whose constructor always creates the inner Msg, so msg starts non-null.
 */
package cn.daldevik.latte.entity;

public class IMMsg {
	public int msgtype;
	public class Msg {
		public int MMType;
		public String StudentJid;
		public String RoomID;
	}

	public Msg msg;

	public IMMsg() {
		msg = new Msg();
	}

}
