/*
 * A Text that reformats whatever is typed or set against a mask. Its verify listener keeps only
 * digits and inserts the mask's other characters before each one, and getBdText strips the result
 * back to bare digits.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Texte a masque: chaque '9' du masque prend un chiffre, les autres caracteres du masque sont
 * inseres comme separateurs.
 */
public class MyMaskedText extends Text {

	private final String mask;

	public MyMaskedText(Composite parent, int style, String mask) {
		super(parent, style);
		this.mask = mask;
		// Separators count toward this limit, so a fully formatted value fits in mask.length()
		// characters.
		setTextLimit(mask.length());
		addVerifyListener(e -> {
			StringBuilder sb = new StringBuilder();
			// The mask position follows the insertion point, so separators line up with where the
			// new text lands.
			int pos = e.start;
			for (char c : e.text.toCharArray()) {
				// Non-digits are dropped, and so are digits beyond the end of the mask.
				if (Character.isDigit(c) && pos < mask.length()) {
					// Copies the separators that come before the next digit slot; with mask
					// "99999-999", the text "00a000-12x3" set at position 0 becomes "00000-123".
					while (mask.charAt(pos) != '9') {
						sb.append(mask.charAt(pos++));
					}
					sb.append(c);
					pos++;
				}
			}
			e.text = sb.toString();
		});
	}

	/** @return les chiffres saisis, sans separateurs */
	public String getBdText() {
		// "00000-123" gives "00000123".
		return getText().replaceAll("\\D", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** @return un masque de n fois le caractere c */
	public static String toLength(char c, int n) {
		// toLength('9', 4) is "9999".
		return String.valueOf(c).repeat(n);
	}

	/**
	 * SWT refuses subclasses of its widgets unless this check is overridden with an empty body.
	 */
	@Override
	protected void checkSubclass() {
	}
}
