/*
 * Holds one mail's settings for SimpleMailSender. getProperties turns host, port and the validate
 * flag into mail.smtp.* properties for Session.getInstance. userName and password are read only by
 * the sender's Authenticator, which exists only when validate is true. The port defaults to "25"
 * and validate to false.
 */
package com.ixlerex.mail;

import java.util.Properties;

/**
 * The server, account and message of one mail that SimpleMailSender sends.
 */
public class MailSenderInfo {
	private String mailServerHost;
	/**
	 * Kept as a string because it is put straight into Properties, where JavaMail reads it as
	 * text.
	 */
	private String mailServerPort = "25";
	private String fromAddress;
	private String toAddress;
	private String userName;
	private String password;
	private boolean validate = false;
	private String subject;
	private String content;

	/**
	 * A new Properties object is built on each call. Properties is a Hashtable, which rejects null
	 * values with NullPointerException, so mailServerHost must be set before the sender runs.
	 */
	public Properties getProperties() {
		Properties p = new Properties();
		p.put("mail.smtp.host", this.mailServerHost);
		p.put("mail.smtp.port", this.mailServerPort);
		// JavaMail reads mail.smtp.auth as the text "true" or "false", so the boolean is converted
		// here.
		p.put("mail.smtp.auth", validate ? "true" : "false");
		return p;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}
	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}
	public boolean isValidate() {
		return validate;
	}
	public void setValidate(boolean validate) {
		this.validate = validate;
	}
	public String getFromAddress() {
		return fromAddress;
	}
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getToAddress() {
		return toAddress;
	}
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
