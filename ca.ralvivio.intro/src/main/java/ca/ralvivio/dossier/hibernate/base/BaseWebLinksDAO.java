/*
 * Holds one instance, created at class load, which getInstance always returns.
 */
package ca.ralvivio.dossier.hibernate.base;

/** The web links of the patient record: only the instance, which nothing uses yet. */
public class BaseWebLinksDAO {

	private static final BaseWebLinksDAO instance = new BaseWebLinksDAO();

	public static BaseWebLinksDAO getInstance() {
		return instance;
	}
}
