/*
 * Round-trips DatabaseInfo.xml: writes a single-H2 file and reads its element back, then writes a
 * two-element list for patient_record and checks the order it reads back and that the validdata
 * section is untouched.
 */
package ca.ralvivio.dossier.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.intro.login.LoginPerspective;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseTest {

	@TempDir
	Path home;

	@Test
	void infoFileRoundTrip() {
		LibPlugin.dataBaseInfoFile = home + "/DatabaseInfo.xml"; //$NON-NLS-1$
		LoginPerspective.createDatabaseInfoSolo(4, 4);
		DatabaseElement solo = Database.getListDatabase("patient_record").getDatabaseElements()[0]; //$NON-NLS-1$
		// The solo element has "H2" as its second column and the others empty, and type "4" as
		// createDatabaseInfoSolo(4, 4) writes it.
		assertArrayEquals(new String[] { "", "H2", "", "", "" }, solo.getColumns()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals("4", solo.getType()); //$NON-NLS-1$

		// list mode: the chosen database is written first, the other sections stay
		DatabaseElement pg = new DatabaseElement();
		pg.setType("1"); //$NON-NLS-1$
		pg.setIp("127.0.0.1"); //$NON-NLS-1$
		// Only the patient_record section is rewritten here.
		Database.getListDatabase("patient_record").setDatabaseElements(new DatabaseElement[] { pg, solo }, "patient_record"); //$NON-NLS-1$ //$NON-NLS-2$
		DatabaseElement[] read = Database.getListDatabase("patient_record").getDatabaseElements(); //$NON-NLS-1$
		assertEquals(2, read.length);
		assertEquals("127.0.0.1", read[0].getIp()); //$NON-NLS-1$
		assertEquals("4", read[1].getType()); //$NON-NLS-1$
		// validdata still holds what createDatabaseInfoSolo wrote.
		assertEquals("4", Database.getListDatabase("validdata").getDatabaseElements()[0].getType()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
