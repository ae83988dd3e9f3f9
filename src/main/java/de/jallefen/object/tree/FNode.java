package de.jallefen.object.tree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A generic tree of named nodes holding string properties. Settings, profiles
 * and runtime data of the application are kept in such trees. A tree is
 * stored as XML:
 * <pre>
 * &lt;node name="..."&gt;&lt;property name="..." value="..."/&gt;&lt;node name="..."&gt;...&lt;/node&gt;&lt;/node&gt;
 * </pre>
 */
public class FNode {

	private String mName;
	private FNode mParent;
	/**
	 * Insertion order is kept, and save writes properties and children in that order. Names are
	 * unique per node: putting an existing name replaces its entry.
	 */
	private final Map<String, String> mProperties = new LinkedHashMap<String, String>();
	private final Map<String, FNode> mNodes = new LinkedHashMap<String, FNode>();

	public FNode() {
		this("root");
	}

	public FNode(String pName) {
		mName = pName;
	}

	public synchronized String getName() {
		return mName;
	}

	public synchronized FNode getParent() {
		return mParent;
	}

	/** Gets the path of this node from the root, e.g. "/plugins/terminal". */
	public synchronized String getPath() {
		return getTreePath();
	}

	/**
	 * Recurses up to the root. The root's own name is left out, so the root gives "" and its child
	 * "a" gives "/a".
	 */
	private String getTreePath() {
		return (mParent == null ? "" : mParent.getTreePath() + "/" + mName);
	}

	//
	// NODES
	//

	/** Gets the node at the given path below this node, creating missing nodes. */
	public synchronized FNode node(String... pPath) {
		// An empty path gives this node.
		FNode tNode = this;
		for (String tName : pPath) {
			FNode tChild = tNode.mNodes.get(tName);
			if (tChild == null) {
				tChild = new FNode(tName);
				tNode.putNode(tChild);
			}
			tNode = tChild;
		}
		return tNode;
	}

	/** Gets the node at the given path below this node, or null if absent. */
	public synchronized FNode getNode(String... pPath) {
		FNode tNode = this;
		for (String tName : pPath) {
			tNode = tNode.mNodes.get(tName);
			if (tNode == null) {
				return null;
			}
		}
		return tNode;
	}

	/** Adds the node as child, replacing a child of the same name. */
	public synchronized void putNode(FNode pNode) {
		// The child takes this node as parent, so getPath of the child and its subtree runs
		// through this node.
		pNode.mParent = this;
		mNodes.put(pNode.getName(), pNode);
	}

	public synchronized boolean containsNodeName(String pName) {
		return mNodes.containsKey(pName);
	}

	public synchronized void removeNode(String pName) {
		FNode tNode = mNodes.remove(pName);
		if (tNode != null) {
			tNode.mParent = null;
		}
	}

	public synchronized Collection<FNode> getAllNodes() {
		// Returns a copy, so callers may iterate while the tree changes.
		return new ArrayList<FNode>(mNodes.values());
	}

	//
	// PROPERTIES
	//

	/** Stores the value as string. */
	public synchronized void putProperty(String pName, Object pValue) {
		// A null value is stored as the string "null".
		mProperties.put(pName, String.valueOf(pValue));
	}

	/** Gets the property's value, or null if absent. */
	public synchronized Object getProperty(String pName) {
		return mProperties.get(pName);
	}

	/**
	 * Gets a property. The last argument is the property's name, the ones
	 * before name the nodes leading to it. Gives "" when absent.
	 */
	public synchronized String property(String... pPath) {
		// Needs at least one argument; none throws NegativeArraySizeException. With a single
		// argument the property is read from this node.
		FNode tNode = getNode(java.util.Arrays.copyOf(pPath, pPath.length - 1));
		String tValue = (tNode == null ? null : tNode.mProperties.get(pPath[pPath.length - 1]));
		return (tValue == null ? "" : tValue);
	}

	public synchronized boolean containsPropertyName(String pName) {
		return mProperties.containsKey(pName);
	}

	public synchronized void removeProperty(String pName) {
		mProperties.remove(pName);
	}

	/** Gets all properties as "name=value" strings. */
	public synchronized Collection<String> getAllProperties() {
		Collection<String> tList = new ArrayList<String>();
		for (Map.Entry<String, String> tEntry : mProperties.entrySet()) {
			tList.add(tEntry.getKey() + "=" + tEntry.getValue());
		}
		return tList;
	}

	/** Removes all properties and child nodes. */
	public synchronized void clear() {
		mProperties.clear();
		mNodes.clear();
	}

	//
	// XML
	//

	/**
	 * Loads the tree from an XML file into this node.
	 * 
	 * @param pFile the file to read
	 * @param pMerge true keeps the present nodes and properties
	 * @return true if the file was read
	 */
	public synchronized boolean load(String pFile, boolean pMerge) {
		try {
			// Returns false for a missing file, a root element other than node, or any parse
			// error. Clearing happens only after parsing succeeds, so a failed load keeps the
			// present content. The root element's name is not read, so this node keeps its own
			// name.
			File tFile = new File(pFile);
			if (tFile.isFile() == false) {
				return false;
			}
			Element tRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(tFile)
					.getDocumentElement();
			if (tRoot.getTagName().equals("node") == false) {
				return false;
			}
			if (pMerge == false) {
				clear();
			}
			read(this, tRoot);
			return true;
		} catch (Exception tException) {
			return false;
		}
	}

	private static void read(FNode pNode, Element pElement) {
		NodeList tList = pElement.getChildNodes();
		for (int i = 0; i < tList.getLength(); i++) {
			Node tItem = tList.item(i);
			if (tItem instanceof Element) {
				Element tElement = (Element) tItem;
				if (tElement.getTagName().equals("property")) {
					// A missing attribute reads as "", so a property without a value is stored as
					// "".
					pNode.putProperty(tElement.getAttribute("name"), tElement.getAttribute("value"));
				} else if (tElement.getTagName().equals("node")) {
					// node() reuses a child of the same name, so loading merges into that child
					// instead of replacing it.
					read(pNode.node(tElement.getAttribute("name")), tElement);
				}
			}
		}
	}

	/** Saves the tree below this node as XML file. */
	public synchronized boolean save(String pFile) {
		try {
			File tFile = new File(pFile);
			// Missing directories are created. If that fails, opening the stream throws and save
			// returns false.
			if (tFile.getParentFile() != null) {
				tFile.getParentFile().mkdirs();
			}
			OutputStream tOut = new FileOutputStream(tFile);
			try {
				// UTF-8, matching the declaration written by toXML.
				tOut.write(toXML().getBytes(StandardCharsets.UTF_8));
			} finally {
				tOut.close();
			}
			return true;
		} catch (Exception tException) {
			return false;
		}
	}

	public synchronized String toXML() {
		StringWriter tWriter = new StringWriter();
		tWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// This node becomes the root element, so loading the file fills the loading node with this
		// node's content.
		write(tWriter, "");
		return tWriter.toString();
	}

	private void write(Writer pWriter, String pIndent) {
		try {
			pWriter.write(pIndent + "<node name=\"" + escape(mName) + "\">\n");
			for (Map.Entry<String, String> tEntry : mProperties.entrySet()) {
				pWriter.write(pIndent + "\t<property name=\"" + escape(tEntry.getKey()) + "\" value=\""
						+ escape(tEntry.getValue()) + "\"/>\n");
			}
			for (FNode tNode : mNodes.values()) {
				tNode.write(pWriter, pIndent + "\t");
			}
			pWriter.write(pIndent + "</node>\n");
		} catch (java.io.IOException tException) {
			// a StringWriter does not fail
		}
	}

	/**
	 * Newlines, carriage returns and tabs become character references because a parser turns
	 * literal ones in an attribute value into spaces.
	 */
	private static String escape(String pText) {
		StringBuilder tBuilder = new StringBuilder();
		for (char tChar : pText.toCharArray()) {
			switch (tChar) {
				case '<': tBuilder.append("&lt;"); break;
				case '>': tBuilder.append("&gt;"); break;
				case '&': tBuilder.append("&amp;"); break;
				case '"': tBuilder.append("&quot;"); break;
				case '\n': tBuilder.append("&#10;"); break;
				case '\r': tBuilder.append("&#13;"); break;
				case '\t': tBuilder.append("&#9;"); break;
				default: tBuilder.append(tChar);
			}
		}
		return tBuilder.toString();
	}

	@Override
	public String toString() {
		return getName();
	}
}
