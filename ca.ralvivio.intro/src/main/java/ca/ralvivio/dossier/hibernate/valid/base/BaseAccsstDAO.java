/*
 * Holds a single instance, created when the class loads and reached through getInstance, with no
 * state or queries.
 */
package ca.ralvivio.dossier.hibernate.valid.base;

/** The validdata access data: only the instance, which nothing uses yet. */
public class BaseAccsstDAO {

	private static final BaseAccsstDAO instance = new BaseAccsstDAO();

	public static BaseAccsstDAO getInstance() {
		return instance;
	}
}
