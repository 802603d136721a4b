// Replacement of the vendor SDK's Ex_IOCTRLEmailSetting: the camera's e-mail alarm account; set 43 -> 44, fetch 45 -> 46 (request and reply share this layout).
package com.jsw.sdk.p2p.device.extend;

import com.jsw.sdk.general.Packet;
import com.jsw.sdk.p2p.device.P2PDev;

import java.nio.ByteBuffer;

/** 264 bytes: SMTP server (64 text), port (int), SSL (int 0/1), user (64), password (64), receiver (64). */
public class Ex_IOCTRLEmailSetting {
	private final P2PDev dev;
	public String server = "", user = "", password = "", receiver = "";
	public int port;
	public boolean ssl;

	public Ex_IOCTRLEmailSetting(P2PDev dev) {
		this.dev = dev;
	}

	public void reset() {
		setData("", 0, false, "", "", "");
	}

	public void fetchEmailInfo(P2PDev dev) {
		dev.sendIOCtrl_outer(45, new byte[4], 4);
	}

	public void setData(String server, int port, boolean ssl, String user, String password, String receiver) {
		this.server = server;
		this.port = port;
		this.ssl = ssl;
		this.user = user;
		this.password = password;
		this.receiver = receiver;
	}

	public void setData(byte[] b, int off) {
		ByteBuffer bb = Packet.le(b, off, 264);
		server = Packet.str(bb, 64);
		port = bb.getInt();
		ssl = bb.getInt() != 0;
		user = Packet.str(bb, 64);
		password = Packet.str(bb, 64);
		receiver = Packet.str(bb, 64);
	}

	public byte[] getBytes() {
		ByteBuffer bb = Packet.le(new byte[264]);
		Packet.put(bb, server, 64);
		bb.putInt(port).putInt(Packet.b(ssl));
		Packet.put(bb, user, 64);
		Packet.put(bb, password, 64);
		Packet.put(bb, receiver, 64);
		return bb.array();
	}

	/** Sends the account to the camera (43). */
	public void setEmailArmInfomation() {
		byte[] b = getBytes();
		dev.sendIOCtrl_outer(43, b, b.length);
	}

	public String getEmailSvr() { return server; }
	public int getEmailSvrPort() { return port; }
	public boolean isSSL() { return ssl; }
	public String getUsername() { return user; }
	public String getPassword() { return password; }
	public String getRecverMail() { return receiver; }
}
