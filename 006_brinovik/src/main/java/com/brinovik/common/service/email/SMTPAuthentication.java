/*
 * Supplies the SMTP user name and password to a JavaMail session when the mail server asks for
 * authentication.
 */
package com.brinovik.common.service.email;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class SMTPAuthentication extends Authenticator
{
	/**
	 * Both stay empty strings when the no-argument constructor is used.
	 */
	private String username = "";
	private String password = "";

	public SMTPAuthentication()
	{
		super();

	}

	public SMTPAuthentication(Properties smtpProperties)
	{
		// A key missing from the properties leaves the field null.
		this.username = smtpProperties.getProperty("smtp.username");
		this.password = smtpProperties.getProperty("smtp.password");
	}

	@Override
	public PasswordAuthentication getPasswordAuthentication()
	{
		return new PasswordAuthentication(username, password);
	}
}
