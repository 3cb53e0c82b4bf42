/*
 * Holds a users row read by position, checks new passwords against fixed rules, and writes the
 * editable fields back by id. The broken rules found by the last validation are kept in one static
 * string shared by all callers.
 */
package ca.ralvivio.dossier.hibernate.login;

import ca.ralvivio.dossier.database.ConnectionFactory;

/** A row of table users. Passwords are kept and compared as typed. */
public class User {

	private static String passwordErrors = ""; //$NON-NLS-1$

	private final Integer id;
	private String name;
	private String password;
	private final int role;
	private final boolean active;
	private boolean mustChangePassword;
	private Long passwordDate;
	private Long lastLogDate;

	/** @param row a row of SELECT * FROM users */
	public User(Object[] row) {
		// Expects the column order id, name, password, role, active, must_change_password,
		// password_date, last_log_date; a null role or active fails on unboxing.
		id = (Integer) row[0];
		name = (String) row[1];
		password = (String) row[2];
		role = (Integer) row[3];
		active = (Boolean) row[4];
		mustChangePassword = (Boolean) row[5];
		passwordDate = (Long) row[6];
		lastLogDate = (Long) row[7];
	}

	/**
	 * True when pass has at least 8 characters, a letter and a digit, and differs from the user's name and
	 * present password; otherwise getPasswordErrors() tells why.
	 */
	public static boolean validPassword(User user, String pass) {
		StringBuilder errors = new StringBuilder();
		if (pass.length() < 8)
			errors.append("\n- au moins 8 caractères"); //$NON-NLS-1$
		// \p{L} matches any Unicode letter, accented letters included.
		if (!pass.matches(".*\\p{L}.*") || !pass.matches(".*\\d.*")) //$NON-NLS-1$ //$NON-NLS-2$
			errors.append("\n- au moins une lettre et un chiffre"); //$NON-NLS-1$
		// The name check ignores case; the password check doesn't.
		if (pass.equalsIgnoreCase(user.getName()) || pass.equals(user.getPassword()))
			errors.append("\n- différent du nom et du mot de passe actuel"); //$NON-NLS-1$
		// Example: "abc" adds the length and digit lines and returns false, while "abcdefg1"
		// passes when it is neither the name nor the present password.
		passwordErrors = errors.toString();
		return errors.length() == 0;
	}

	/** The rules that the last validPassword call found broken. */
	public static String getPasswordErrors() {
		return passwordErrors;
	}

	public void save() {
		// role and active are never written.
		ConnectionFactory.update("UPDATE users SET name = ?, password = ?, must_change_password = ?, password_date = ?, last_log_date = ? WHERE id = ?", //$NON-NLS-1$
				name, password, mustChangePassword, passwordDate, lastLogDate, id);
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		// The date changes only when the new text differs; password must not be null.
		if (!password.equals(this.password))
			passwordDate = System.currentTimeMillis();
		this.password = password;
	}

	/** When the password was last changed (ms), or null. */
	public Long getPasswordDate() {
		return passwordDate;
	}

	public boolean getMustChangePassword() {
		return mustChangePassword;
	}

	public void setMustChangePassword(boolean mustChangePassword) {
		this.mustChangePassword = mustChangePassword;
	}

	public void setLastLogDate(Long lastLogDate) {
		this.lastLogDate = lastLogDate;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isInfodataAdmin() {
		return role == 2;
	}
}
