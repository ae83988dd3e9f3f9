/*
 * Tests the FNode tree: property and getNode only read and give "" or null for missing paths,
 * while node creates the path as it goes. The second test saves a tree with awkward names and
 * values to XML and reads it back.
 */
package de.jallefen.object.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FNodeTest {

	@Test
	void lookupsCreateOnlyThroughNode() {
		FNode tRoot = new FNode("settings");
		// Neither lookup creates anything; the node call below does create "plugins", which then
		// has no property.
		assertNull(tRoot.getNode("plugins", "terminal"));
		assertEquals("", tRoot.property("plugins", "terminal", "maxLines"));
		assertNull(tRoot.node("plugins").getProperty("maxLines"));

		// An int value is stored in its string form and read back as "500".
		tRoot.node("plugins", "terminal").putProperty("maxLines", 500);
		assertEquals("500", tRoot.property("plugins", "terminal", "maxLines"));
		assertEquals("500", tRoot.getNode("plugins", "terminal").getProperty("maxLines"));
		// Paths start below the root, so the root's own name is not part of them.
		assertEquals("/plugins/terminal", tRoot.getNode("plugins", "terminal").getPath());

		tRoot.node("plugins", "terminal").removeProperty("maxLines");
		assertFalse(tRoot.node("plugins", "terminal").containsPropertyName("maxLines"));
		tRoot.node("plugins").removeNode("terminal");
		assertFalse(tRoot.node("plugins").containsNodeName("terminal"));
	}

	@Test
	void xmlRoundTripKeepsNamesValuesAndOrder(@TempDir Path pDir) {
		FNode tTree = new FNode("profile");
		FNode tPort = tTree.node("views", "1700000000000", "ports", "42");
		tPort.putProperty("porttype", "TCP_CLIENT");
		// A value with markup characters, quotes and a newline has to survive escaping.
		tPort.node("porttype").putProperty("address", "a<b>&\"c\"\n2");
		// Names holding '$', commas, dots and a colon.
		tTree.node("pfal", "$PFAL,Cnf.Set", "x.y,z").putProperty("player:collapsed", true);
		// Added after "1700000000000", so the order check shows children keep insertion order, not
		// sorted order.
		tTree.node("views").node("0");

		// The sub directory does not exist yet, so save has to create it.
		String tFile = new File(pDir.toFile(), "sub/tree.xml").getPath();
		assertTrue(tTree.save(tFile));

		FNode tRead = new FNode("profile");
		assertTrue(tRead.load(tFile, false));
		assertEquals(tTree.toXML(), tRead.toXML());
		assertEquals("TCP_CLIENT", tRead.property("views", "1700000000000", "ports", "42", "porttype"));
		assertEquals("a<b>&\"c\"\n2", tRead.property("views", "1700000000000", "ports", "42", "porttype", "address"));
		assertEquals("true", tRead.property("pfal", "$PFAL,Cnf.Set", "x.y,z", "player:collapsed"));
		assertEquals("[1700000000000, 0]", tRead.node("views").getAllNodes().toString());

		// A failed load leaves the tree's earlier content unchanged.
		assertFalse(tRead.load(new File(pDir.toFile(), "missing.xml").getPath(), false));
		assertEquals(tTree.toXML(), tRead.toXML());
	}
}
