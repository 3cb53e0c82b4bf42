/*
 * Builds the status objects that report login outcomes, with one static factory per outcome. Each
 * factory sets a code from this class's string constants, a severity and a message looked up by
 * key in the controls message bundle, then builds the status. The three session-conflict outcomes
 * are INFO, an expired password is WARNING, and every other factory gives ERROR.
 */
package ca.ralvivio.ofys.status.service;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;

public final class LoginService {

	/**
	 * Each code's value is spelled exactly as its constant name, so a code string read elsewhere
	 * equals the constant.
	 */
	public static final String BAD_PASSWORD_BAD_LOGIN = "BAD_PASSWORD_BAD_LOGIN";
	public static final String SECURITY_VALIDATION_FAILED = "SECURITY_VALIDATION_FAILED";
	public static final String OTHER_SESSION_ON_SAME_STATION = "OTHER_SESSION_ON_SAME_STATION";
	public static final String OTHER_SESSION_FOR_SAME_USER_DO_LOGIN = "OTHER_SESSION_FOR_SAME_USER_DO_LOGIN";
	public static final String OTHER_SESSION_FOR_SAME_USER_DO_LOGOUT = "OTHER_SESSION_FOR_SAME_USER_DO_LOGOUT";
	public static final String PASSWORD_EXPIRED = "PASSWORD_EXPIRED";
	public static final String NO_ACTIVE_SESSION_FOUND = "NO_ACTIVE_SESSION_FOUND";
	public static final String CLIENT_DOES_NOT_EXIST = "CLIENT_DOES_NOT_EXIST";
	public static final String MAXIMUM_ACTIVE_SESSION_FOR_ROLE_HAS_BEEN_REACHED = "MAXIMUM_ACTIVE_SESSION_FOR_ROLE_HAS_BEEN_REACHED";
	public static final String USER_BLOCKED = "USER_BLOCKED";
	public static final String CLIENT_IS_NOT_ACTIVE = "CLIENT_IS_NOT_ACTIVE";
	public static final String CLIENT_LICENCE_IS_EXPIRED = "CLIENT_LICENCE_IS_EXPIRED";

	public static IStatus newBAD_PASSWORD_BAD_LOGIN() {
		// The message key differs from the code, and only the key is passed to Messages, so
		// renaming a code does not change the text shown.
		return new Status.Builder().setCode(BAD_PASSWORD_BAD_LOGIN).setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("NOM_DUSAGER_OU_MOT_DE_PASSE_INCORRECT")).build();
	}

	public static IStatus newCLIENT_IS_NOT_ACTIVE() {
		return new Status.Builder().setCode(CLIENT_IS_NOT_ACTIVE).setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("CLIENT_NON_ACTIF")).build();
	}

	public static IStatus newCLIENT_LICENCE_IS_EXPIRED() {
		return new Status.Builder().setCode(CLIENT_LICENCE_IS_EXPIRED).setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("LICENCE_EXPIREE")).build();
	}

	public static final IStatus newSECURITY_VALIDATION_FAILED() {
		// This status has the same ERROR severity as a bad password but carries its own code, so
		// the two outcomes stay distinguishable.
		return new Status.Builder().setCode(LoginService.SECURITY_VALIDATION_FAILED).setSeverity(IStatus.Severity.ERROR).setMessage(
				Messages.getString(
						"LES_VALIDATIONS_DE_SECURITE_SUR_VOTRE_ORDINATEUR_ONT_ECHOUEES_VEUILLEZ_CONTACTER_LOGICIELS_INFODATA_INC"))
				.build();
	}

	public static final IStatus newOTHER_SESSION_ON_SAME_STATION() {
		// The severity is INFO rather than ERROR, so another session on this station is reported
		// without marking this status as an error.
		return new Status.Builder().setCode(LoginService.OTHER_SESSION_ON_SAME_STATION).setSeverity(IStatus.Severity.INFO).setMessage(
				Messages.getString("AUTRE_SESSION_EN_COURS_STATION")).build();
	}

	public static final IStatus newOTHER_SESSION_FOR_SAME_USER() {
		// Uses the DO_LOGIN code. The method below differs only in using the DO_LOGOUT code and
		// its message key.
		return new Status.Builder().setCode(LoginService.OTHER_SESSION_FOR_SAME_USER_DO_LOGIN).setSeverity(IStatus.Severity.INFO).setMessage(
				Messages.getString("AUTRE_SESSION_EN_COURS_USER_DO_LOGIN")).build();
	}

	public static final IStatus newOTHER_SESSION_FOR_SAME_USER_LOGOUT() {
		return new Status.Builder().setCode(LoginService.OTHER_SESSION_FOR_SAME_USER_DO_LOGOUT).setSeverity(IStatus.Severity.INFO).setMessage(
				Messages.getString("AUTRE_SESSION_EN_COURS_USER_DO_LOGOUT")).build();
	}

	public static final IStatus newPASSWORD_IS_EXPIRED() {
		// The only factory here that gives WARNING severity.
		return new Status.Builder().setCode(LoginService.PASSWORD_EXPIRED).setSeverity(IStatus.Severity.WARNING).setMessage(
				Messages.getString("VOTRE_MOT_DE_PASSE_EST_EXPIRE_VOUS_DEVEZ_EN_CREER_UN_NOUVEAU")).build();
	}

	public static final IStatus newNO_ACTIVE_SESSION_FOUND() {
		// Here the message key is the same text as the code constant.
		return new Status.Builder().setCode(LoginService.NO_ACTIVE_SESSION_FOUND).setSeverity(IStatus.Severity.ERROR).setMessage(
				Messages.getString("NO_ACTIVE_SESSION_FOUND")).build();
	}

	public static final IStatus newUSER_BLOCKED() {
		return new Status.Builder().setCode(LoginService.USER_BLOCKED).setSeverity(IStatus.Severity.ERROR).setMessage(Messages.getString("UTILISATEUR_BLOQUE")).build();
	}

	public static final IStatus newCLIENT_DOES_NOT_EXIST() {
		return new Status.Builder().setCode(LoginService.CLIENT_DOES_NOT_EXIST).setSeverity(IStatus.Severity.ERROR).setMessage(
				Messages.getString("CODE_CLIENT_INVALIDE_CONTACTEZ_INFODATA")).build();
	}

}
