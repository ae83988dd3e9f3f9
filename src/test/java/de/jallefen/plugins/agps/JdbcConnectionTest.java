/*
 * Runs one end-to-end check of JdbcConnection against an in-memory H2 database. The constructor
 * connects with a driver class, URL, user and password, and the metadata names the product.
 * Updates create and fill a table, a query reads one row back, and disconnect closes the
 * underlying connection.
 */
package de.jallefen.plugins.agps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/** The connection wrapper loads the driver by its name and runs statements on an in-memory database. */
class JdbcConnectionTest {

	@Test
	void storesAndReadsCellPositionsThenDisconnects() throws Exception {
		JdbcConnection tDb = new JdbcConnection("org.h2.Driver", "jdbc:h2:mem:agps", "sa", "");
		assertEquals("H2", tDb.getMetaData().getDatabaseProductName());
		tDb.executeUpdate("CREATE TABLE cell (mcc INT, mnc INT, lac INT, cid INT, lat DOUBLE, lon DOUBLE)");
		tDb.executeUpdate("INSERT INTO cell VALUES (262, 1, 4711, 12345, 50.9375, 6.9603)");
		tDb.executeUpdate("INSERT INTO cell VALUES (262, 2, 4712, 54321, 52.5200, 13.4050)");

		// Only the second row has lac 4712 and cid 54321, so exactly one row comes back and the
		// second next() is false.
		ResultSet tRows = tDb.executeQuery("SELECT lat, lon FROM cell WHERE lac = 4712 AND cid = 54321");
		assertTrue(tRows.next());
		assertEquals(52.52, tRows.getDouble("lat"), 1e-9);
		assertEquals(13.405, tRows.getDouble("lon"), 1e-9);
		assertFalse(tRows.next());

		tDb.disconnect();
		assertTrue(tDb.getConnection().isClosed());
	}
}
