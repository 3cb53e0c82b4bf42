/*
 * BaseSwitchTable calls this each time its edit state changes.
 */
package ca.ralvivio.controls;

public interface IEditionListener {
	/** @param isTemp vrai pendant l'edition d'un element, faux quand la table a change */
	void editionStateChanged(boolean dirty, boolean isTemp);
}
