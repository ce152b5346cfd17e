/*
 * Builds and sends one plain-text mail from a MailSenderInfo and reports success as a boolean.
 */
package com.ixlerex.mail;

import java.util.Date;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail through the SMTP server that MailSenderInfo names.
 */
public class SimpleMailSender {
	/**
	 * Returns true once Transport.send returns and false on any MessagingException, including the
	 * AddressException a malformed from or to address raises. Without validate the authenticator
	 * stays null and the session sends without logging in.
	 */
	public boolean sendTextMail(final MailSenderInfo mailInfo) {
		Authenticator authenticator = null;
		if (mailInfo.isValidate()) {
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
				}
			};
		}
		// getInstance creates a new session per call, so one mail's properties and credentials do
		// not carry over to the next.
		Session sendMailSession = Session.getInstance(mailInfo.getProperties(), authenticator);
		try {
			MimeMessage mailMessage = new MimeMessage(sendMailSession);
			mailMessage.setFrom(new InternetAddress(mailInfo.getFromAddress()));
			mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
			// The subject and body are encoded as UTF-8 so Chinese text arrives intact.
			mailMessage.setSubject(mailInfo.getSubject(), "UTF-8");
			mailMessage.setSentDate(new Date());
			mailMessage.setText(mailInfo.getContent(), "UTF-8");
			Transport.send(mailMessage);
			return true;
		} catch (MessagingException ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
