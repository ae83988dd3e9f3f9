/*
 * Parses a resource package's content.xml into a list of package resources. getReader reads and
 * parses that entry, then checks the root tag and the version-info number before it builds a
 * reader, so every reader holds an accepted root. readResources walks devices, device, module and
 * resource in document order, makes one FModuleInfo per module and hands each resource element to
 * readResource, which also reads descriptor entries from the same package. Child lookups only look
 * at direct child elements by exact tag name. Every parse or content error ends as an
 * FInvalidResourcePackageException whose message starts with the package path.
 */
package de.jallefen.module.deviceserver.resources.resourcepackage.reader;

import de.jallefen.module.deviceserver.resources.resource.FPackageResource;
import de.jallefen.module.deviceserver.resources.resource.descriptor.FResourceDescriptor;
import de.jallefen.module.deviceserver.resources.resource.info.FModuleInfo;
import de.jallefen.module.deviceserver.resources.resource.info.FResourceInfo;
import de.jallefen.module.deviceserver.resources.resource.info.FResourceVersion;
import de.jallefen.module.deviceserver.resources.resource.info.history.FResoureHistoryEntry;
import de.jallefen.module.deviceserver.resources.resource.types.EResourceFormat;
import de.jallefen.module.deviceserver.resources.resource.types.EResourceType;
import de.jallefen.module.deviceserver.resources.resource.types.EResourceVariant;
import de.jallefen.module.deviceserver.resources.resourcepackage.FInvalidResourcePackageException;
import de.jallefen.module.deviceserver.resources.resourcepackage.FResourcePackage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the resources of a package from its content.xml (version 2):
 * devices/device(class,type)/module(type)/resource(type,variant) with the
 * resource's version, file, GUI descriptor and history.
 */
public class FResourceReader {

	/**
	 * The only accepted value of version-info's number attribute; it is compared as a string, so
	 * "2.0" or " 2" is rejected.
	 */
	private static final String VERSION = "2";

	/**
	 * The package is kept so that readResource can read descriptor entries from it and pass it
	 * into each FPackageResource.
	 */
	private final FResourcePackage mPackage;
	private final Element mRoot;

	/**
	 * Private, so readers only come from getReader, after the root tag and version have been
	 * checked.
	 */
	private FResourceReader(FResourcePackage pPackage, Element pRoot) {
		mPackage = pPackage;
		mRoot = pRoot;
	}

	/** Gets a reader for the package; its content.xml must be well-formed and of version 2. */
	public static FResourceReader getReader(FResourcePackage pPackage) throws FInvalidResourcePackageException {
		// Prefix for both error messages: the package file's path, ": " and the name of the
		// CONTENT entry.
		String tName = pPackage.getFile().getPath() + ": " + FResourcePackage.CONTENT;
		Element tRoot;
		try {
			byte[] tContent = pPackage.readEntry(FResourcePackage.CONTENT);
			DocumentBuilderFactory tFactory = DocumentBuilderFactory.newInstance();
			// a package's content.xml has no DTD: none is read, so no entity reaches files or hosts
			tFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// The whole entry is already in memory and is parsed from the byte array; only the
			// document element is kept.
			tRoot = tFactory.newDocumentBuilder().parse(new ByteArrayInputStream(tContent)).getDocumentElement();
		} catch (IOException | SAXException | ParserConfigurationException tEx) {
			// The three checked exceptions collapse into one invalid-package exception that
			// carries only the original message.
			throw new FInvalidResourcePackageException(tName + " cannot be read: " + tEx.getMessage());
		}
		// version-info must be a direct child of the root; a deeper one is not found and the
		// package is rejected.
		Element tVersion = child(tRoot, "version-info");
		if (!tRoot.getTagName().equals("jallefen-resource-package") || tVersion == null || !tVersion.getAttribute("number").equals(VERSION)) {
			throw new FInvalidResourcePackageException(tName + " is no resource package of version " + VERSION);
		}
		return new FResourceReader(pPackage, tRoot);
	}

	/** Reads the resources in the order of content.xml. */
	public List<FPackageResource> readResources() throws FInvalidResourcePackageException {
		List<FPackageResource> tResources = new ArrayList<FPackageResource>();
		Element tDevices = child(mRoot, "devices");
		// A package without a devices element yields an empty list, not an error.
		if (tDevices == null) {
			return tResources;
		}
		try {
			// Devices without modules and modules without resources add nothing; the result keeps
			// document order across all three levels.
			for (Element tDevice : children(tDevices, "device")) {
				for (Element tModule : children(tDevice, "module")) {
					// DOM getAttribute returns an empty string for a missing attribute, so a
					// device without class or type gives empty strings here rather than null.
					FModuleInfo tModuleInfo = new FModuleInfo(tDevice.getAttribute("class"), tDevice.getAttribute("type"), tModule.getAttribute("type"));
					for (Element tResource : children(tModule, "resource")) {
						tResources.add(readResource(tModuleInfo, tResource));
					}
				}
			}
		} catch (IllegalArgumentException | IOException tEx) {
			throw new FInvalidResourcePackageException(mPackage.getFile().getPath() + ": " + tEx.getMessage());
		}
		return tResources;
	}

	private FPackageResource readResource(FModuleInfo pModuleInfo, Element pResource) throws IOException {
		// The type attribute is upper-cased before the enum lookup, so "abc" is looked up as
		// "ABC"; an empty or unknown value throws IllegalArgumentException.
		EResourceType tType = EResourceType.valueOf(pResource.getAttribute("type").toUpperCase());
		// A resource without a version element gets child's null, which readVersion turns into all
		// zeros.
		FResourceInfo tInfo = new FResourceInfo(tType, EResourceVariant.fromValue(pResource.getAttribute("variant")), readVersion(child(pResource, "version")));
		// Several history elements are all merged into one list of entries, in document order.
		for (Element tHistory : children(pResource, "history")) {
			for (Element tEntry : children(tHistory, "entry")) {
				FResoureHistoryEntry tHistoryEntry = new FResoureHistoryEntry();
				// A missing or empty timestamp gives Long.parseLong(""), whose
				// NumberFormatException rejects the whole package.
				tHistoryEntry.setTimestamp(Long.parseLong(tEntry.getAttribute("timestamp")));
				tHistoryEntry.setUser(tEntry.getAttribute("user"));
				tHistoryEntry.setComment(tEntry.getTextContent().trim());
				tInfo.addResourceHistoryEntry(tHistoryEntry);
			}
		}
		Element tFile = child(pResource, "file");
		// The file element is required; this check only runs after the history has been read.
		if (tFile == null) {
			throw new IllegalArgumentException("a " + tType.getResourceValue() + " resource without file");
		}
		FResourceDescriptor tDescriptor = null;
		Element tDescriptorElement = child(pResource, "descriptor");
		if (tDescriptorElement != null) {
			// The descriptor's trimmed text names another entry of the same package, which is read
			// in full; firmwaresize defaults to -1 when it is missing or blank.
			String tName = tDescriptorElement.getTextContent().trim();
			tDescriptor = new FResourceDescriptor(tName, number(tDescriptorElement, "firmwaresize", -1),
					tDescriptorElement.getAttribute("crc"), mPackage.readEntry(tName));
		}
		// The format attribute is upper-cased for its enum lookup like the type; a missing crc
		// attribute gives an empty string.
		return new FPackageResource(mPackage, pModuleInfo, tInfo, EResourceFormat.valueOf(tFile.getAttribute("format").toUpperCase()),
				tFile.getTextContent().trim(), tFile.getAttribute("crc"), tDescriptor);
	}

	/** Reads <version major=".." minor=".." micro=".." build=".." state=".." stateno=".."/>; a dated <version> gives 0.0.0.0. */
	private static FResourceVersion readVersion(Element pVersion) {
		// No version element: every number is 0 and the state is empty.
		if (pVersion == null) {
			return new FResourceVersion(0, 0, 0, 0, "", 0);
		}
		return new FResourceVersion(number(pVersion, "major", 0), number(pVersion, "minor", 0), number(pVersion, "micro", 0),
				number(pVersion, "build", 0), pVersion.getAttribute("state"), number(pVersion, "stateno", 0));
	}

	/** Gets an attribute as a number, pDefault if it is missing or empty. */
	private static int number(Element pElement, String pName, int pDefault) {
		// Trimmed first, so " 7 " gives 7 and "  " gives pDefault; "x" throws
		// NumberFormatException.
		String tValue = pElement.getAttribute(pName).trim();
		return (tValue.length() == 0 ? pDefault : Integer.parseInt(tValue));
	}

	/** Gets the first child element with the name, null if there is none. */
	private static Element child(Element pParent, String pName) {
		// The first child may be a text or comment node; first skips these. A childless element
		// gives null.
		return first(pParent.getFirstChild(), pName);
	}

	/** Gets the first element with the name from pNode on among its siblings. */
	private static Element first(Node pNode, String pName) {
		// Walks only along the siblings, never into descendants; tag names are compared exactly,
		// case included.
		for (Node tNode = pNode; tNode != null; tNode = tNode.getNextSibling()) {
			if (tNode instanceof Element && ((Element) tNode).getTagName().equals(pName)) {
				return (Element) tNode;
			}
		}
		return null;
	}

	/**
	 * Gets all direct child elements with the name, in document order. Each search restarts after
	 * the last match: for children <a/><b/><a/> and "a" it finds both a's and skips b.
	 */
	private static List<Element> children(Element pParent, String pName) {
		List<Element> tList = new ArrayList<Element>();
		for (Element tChild = child(pParent, pName); tChild != null; tChild = first(tChild.getNextSibling(), pName)) {
			tList.add(tChild);
		}
		return tList;
	}
}
