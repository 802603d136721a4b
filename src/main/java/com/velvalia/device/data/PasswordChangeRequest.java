/*
 * Carries the admin password form's entries together as one immutable object.
 */
package com.velvalia.device.data;

/**
 * The three fields of the admin password form, as entered.
 */
public class PasswordChangeRequest
{
	private final String oldPassword;
	private final String newPassword;
	private final String confirmPassword;

	/**
	 * Stores the three strings unchanged; it does not check that the new and confirm entries
	 * match.
	 */
	public PasswordChangeRequest(String oldPassword, String newPassword, String confirmPassword)
	{
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.confirmPassword = confirmPassword;
	}

	public String getOldPassword() { return oldPassword; }

	public String getNewPassword() { return newPassword; }

	public String getConfirmPassword() { return confirmPassword; }
}
