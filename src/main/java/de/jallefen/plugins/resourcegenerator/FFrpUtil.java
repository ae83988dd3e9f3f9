package de.jallefen.plugins.resourcegenerator;

import de.jallefen.module.deviceserver.resources.resource.FInvalidResourceException;
import de.jallefen.module.deviceserver.resources.resource.FPackageResource;
import de.jallefen.module.deviceserver.resources.resource.descriptor.FResourceDescriptor;
import de.jallefen.module.deviceserver.resources.resource.info.history.FResoureHistoryEntry;
import de.jallefen.module.deviceserver.resources.resource.types.EResourceType;
import de.jallefen.util.FFileUtils;
import de.jallefen.util.FMD5Checksum;
import de.jallefen.util.FResourceUtil;
import de.jallefen.util.FUtil;
import de.jallefen.xml.FXmlException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Writes content.xml for resources and zips it with the bin, and optionally a descriptor, into an
 * .frp in the working directory.
 */
public class FFrpUtil
{
	
	/**
	 * xml file for package
	 */
	private static final File		mXml									= new File(
																				"content.xml");
	
	/**
	 * XML schema instance
	 */
	private static final String		XML_SCHEMA_INSTANCE		= "http://www.w3.org/2001/XMLSchema-instance";
	
	/**
	 * Location of the schema
	 */
	private static final String		SCHEMA_LOCATION		= "http://schemas.example/resource-package_v2.xsd";
	
	
	
	
	/**
	 * writes the content xml for the given resources and zips it with the file
	 */
	public static void generateFrp(File pTestFile, List<FPackageResource> pResource)
	{
		
		
		File tXml = new File("content.xml");
		
		if (!pTestFile.exists())
		{
			FFileUtils.createFile(pTestFile);
		}
		
		// write xml file with the methods save resource
		FFileUtils.writeFile(tXml, saveResources(pTestFile, pResource).toString(), "UTF-8");
		// zip the file and the xml
		zip(pTestFile);
	}
	
	
	
	
	/**
	 * create the frp zip file from the given file and the content xml
	 * 
	 * @param pTestFile file to pack, its name gives the frp name
	 */
	private static void zip(File pTestFile, File... pOthers)
	{
		// The bin is added by absolute path, content.xml by its relative name, and extra files by
		// their given path.
		Vector<String> tVec = new Vector<String>();
		tVec.addElement(pTestFile.getAbsolutePath());
		tVec.addElement(mXml.getName());
		for (File tOther : pOthers)
		{
			tVec.addElement(tOther.getPath());
		}
		String tFileName = pTestFile.getName();
		if (tFileName.endsWith(".bin"))
		{
			tFileName = FUtil.replace(tFileName, ".bin", ".frp");
		}
		FResourceUtil.zip(tVec, tFileName);
		// content.xml is deleted after zipping, so every package gets a freshly written one.
		FFileUtils.deleteFile(mXml.getPath());
	}
	
	
	
	
	
	/**
	 * in here we can add more resources
	 * 
	 * @return the xml content
	 */
	public static StringBuilder saveResources(File pFile, List<FPackageResource> pResources)
	{
		// The tags are split across methods. addXmlTag opens the package and resources tags, and
		// createResourceTage closes resources itself and opens devices. Callers then close devices
		// and the package.
		StringBuilder tBuilder = new StringBuilder();
		
		// add all xml necessaries
		addXmlTag(tBuilder);
		
		// devices tag in xml
		tBuilder.append("<devices>\n");
		
		// add a tab
		FResourceUtil.appendTab(tBuilder, 2);
		
		for (FPackageResource tResource : pResources)
		{
			createResourceTage(tBuilder, tResource, pFile);
		}
		
		tBuilder.append("</devices>\n");
		
		// end of the xml file
		tBuilder.append("</jallefen-resource-package>");
		return tBuilder;
		
	}
	
	
	
	
	
	/**
	 * @param pBuilder adds the xml header, package, version-info and resources tags
	 */
	private static void addXmlTag(StringBuilder pBuilder)
	{
		// add xml header, package, version-info and resources tag
		pBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n");
		pBuilder.append("<jallefen-resource-package" + " xmlns:xsi=" + '"' + XML_SCHEMA_INSTANCE + '"' + " xsi:noNamespaceSchemaLocation=" + '"' + SCHEMA_LOCATION + '"' + ">\n");
		
		// add the tab
		FResourceUtil.appendTab(pBuilder, 1);
		
		// Version 2, matching the v2 schema referenced by SCHEMA_LOCATION.
		pBuilder.append("<version-info number=\"2\"/>\n");
		
		FResourceUtil.appendTab(pBuilder, 2);
		
		pBuilder.append("<resources>\n");
		
		FResourceUtil.appendTab(pBuilder, 3);
	}
	
	
	
	
	private static void createResourceTage(StringBuilder pBuilder, FPackageResource pResource, File pFile)
	{
		
		// calculate md5
		String tMD5 = null;
		try
		{
			// If the checksum fails the error is only printed, tMD5 stays null, and the crc
			// attributes read "null".
			tMD5 = FMD5Checksum.getFileMD5Checksum(pFile.getPath());
		}
		catch (Exception tEx)
		{
			tEx.printStackTrace();
			
		}
		
		// base tag for file tag
		pBuilder.append("<" + pResource.getResourceInfo().getResourceType().toString().toLowerCase() + ">" + "\n");
		
		FResourceUtil.appendTab(pBuilder, 4);
		// size is the descriptor's firmware size, not the length of pFile.
		pBuilder.append("<file format=" + '"' + pResource.getFormat().toString().toLowerCase() + '"' + " size=" + '"' + pResource.getResourceDescriptor().getFirmwareSize() + '"' + " crc=" + '"' + tMD5
							+ '"' + ">" + pFile.getName() + "</file>" + "\n");
		
		FResourceUtil.appendTab(pBuilder, 3);
		pBuilder.append("</" + pResource.getResourceInfo().getResourceType().toString().toLowerCase() + ">" + "\n");
		
		
		FResourceUtil.appendTab(pBuilder, 2);
		pBuilder.append("</resources>\n");
		pBuilder.append("<" + "devices" + ">\n");
		FResourceUtil.appendTab(pBuilder, 2);
		
		// device tag
		pBuilder.append("<device class=" + '"' + pResource.getModuleInfo().getDeviceClass().toString().toLowerCase() + '"' + " type=" + '"'
							+ pResource.getModuleInfo().getDeviceType().getType().toString().toLowerCase() + '"' + ">");
		pBuilder.append("\n");
		FResourceUtil.appendTab(pBuilder, 3);
		
		// module tag
		
		if (pResource.getModuleInfo().getModuleType().getCaption().toLowerCase().equals("gps"))
		{
			pBuilder.append("<module type=\"" + pResource.getModuleInfo().getModuleType().toString().toLowerCase() + '"' + " option=" + '"' + "ublox" + '"' + ">" + "\n");
		}
		else
		{
			pBuilder.append("<module type=\"" + pResource.getModuleInfo().getModuleType().toString().toLowerCase() + '"' + ">" + "\n");
		}
		
		FResourceUtil.appendTab(pBuilder, 4);
		
		// resource tag without variant for agps
		if (pResource.getResourceInfo().getResourceType().toString().toLowerCase().equals("agps"))
		{
			pBuilder.append("<resource" + " type=" + '"' + pResource.getResourceInfo().getResourceType().toString().toLowerCase() + '"' + ">" + "\n");
		}
		else
		{
			// resource tag
			pBuilder.append("<resource" + " type=" + '"' + pResource.getResourceInfo().getResourceType().toString().toLowerCase() + '"'
								+ " variant=" + '"' + pResource.getResourceInfo().getVariant().getVariantValue().toLowerCase() + '"'
								+ " brand=" + '"' + "jallefen" + '"' + ">" + "\n");
		}
		FResourceUtil.appendTab(pBuilder, 5);
		
		// Non-firmware resources are versioned by the local time at generation; firmware uses its
		// version numbers.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		Date tDDate = new Date();
		
		String tDataFormated = dateFormat.format(tDDate);
		
		if (!pResource.getResourceInfo().getResourceType().getResourceValue().equals("firmware"))
		{
			
			
			pBuilder.append("<version>" + tDataFormated + "</version>" + "\n");
			
		}
		else
		{
			
			
			// firmware version
			pBuilder.append("<version" + " major=" + '"' + pResource.getResourceInfo().getResourceVersion().getMajor() + '"'
								+ " minor=" + '"' + pResource.getResourceInfo().getResourceVersion().getMinor() + '"'
								+ " micro=" + '"' + pResource.getResourceInfo().getResourceVersion().getMicro() + '"'
								+ " build=" + '"' + pResource.getResourceInfo().getResourceVersion().getBuild() + '"'
								+ " state=" + '"' + pResource.getResourceInfo().getResourceVersion().getState().toString().toLowerCase() + '"'
								+ " stateno=" + '"' + pResource.getResourceInfo().getResourceVersion().getStateNo() + '"' + "/>" + "\n");
			
		}
		
		
		FResourceUtil.appendTab(pBuilder, 5);
		// file tag
		pBuilder.append("<file format=" + '"' + pResource.getFormat().toString().toLowerCase() + '"' + " crc=" + '"' + tMD5 + '"' + ">" + pFile.getName() + "</file>" + "\n");
		
		// descriptor tag
		FResourceUtil.appendTab(pBuilder, 5);
		
		if (pResource.getResourceDescriptor() != null)
		{
			pBuilder.append("<descriptor" + " firmwaresize=" + '"' + pResource.getResourceDescriptor().getFirmwareSize() + '"' + " crc=" + '"' + pResource.getResourceDescriptor().getCrc() + '"' + ">"
								+ pResource.getResourceDescriptor().getName() + "</descriptor>" + "\n");
			
		}
		
		
		
		if (pResource.getResourceInfo().getResourceHistoryEntries() != null)
		{
			for (FResoureHistoryEntry tEntry : pResource.getResourceInfo().getResourceHistoryEntries())
			{
				// history tag
				
				FResourceUtil.appendTab(pBuilder, 5);
				pBuilder.append("<history>\n");
				FResourceUtil.appendTab(pBuilder, 6);
				
				// User and comment are free text, and the comment holds file names, so both are
				// escaped. The timestamp is numeric.
				pBuilder.append("<entry" + " timestamp=" + '"' + tEntry.getTimestamp() + '"' + " user=" + '"' + escapeXml(tEntry.getUser()) + '"' + ">" + escapeXml(tEntry.getComment()) + "</entry>" + "\n");
				FResourceUtil.appendTab(pBuilder, 5);
				
				pBuilder.append("</history>\n");
				
				
			}
			
		}
		
		
		// end tags
		FResourceUtil.appendTab(pBuilder, 4);
		pBuilder.append("</resource>\n");
		
		FResourceUtil.appendTab(pBuilder, 3);
		pBuilder.append("</module>\n");
		FResourceUtil.appendTab(pBuilder, 2);
		
		pBuilder.append("</device>\n");
		
		
		
		
	}
	
	
	
	
	/**
	 * masks xml special characters in free text
	 */
	private static String escapeXml(String pText)
	{
		if (pText == null)
		{
			return null;
		}
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again, e.g. "a&<b" becomes "a&amp;&lt;b". Apostrophes are kept, since all attributes use
		// double quotes.
		return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	
	
	
	
	public static StringBuilder saveResource(File pFile, FPackageResource pResource) throws FInvalidResourceException, FXmlException
	{
		StringBuilder tBuilder = new StringBuilder();
		
		// add all xml necessaries
		addXmlTag(tBuilder);
		
		createResourceTage(tBuilder, pResource, pFile);
		// end of the xml file
		tBuilder.append("</devices>\n");
		tBuilder.append("</jallefen-resource-package>");
		return tBuilder;
		
	}
	
	
	
	
	/**
	 * 
	 * @param pTestFile
	 * @param pResource
	 * @param pInFirmware
	 * @param pIsResource if true the resource type is set manually
	 * @throws FInvalidResourceException
	 * @throws FXmlException
	 */
	public static void generateSingleFrp(File pTestFile, FPackageResource pResource, boolean pInFirmware, boolean pIsResource) throws FInvalidResourceException, FXmlException
	{
		
		
		File tXml = new File("content.xml");
		
		// set resource type manually for resource
		EResourceType tType = pResource.getResourceInfo().getResourceType();
		if (pIsResource)
		{
			pResource.getResourceInfo().setResourceType(EResourceType.RESOURCE);
		}
		
		if (!pTestFile.exists())
		{
			FFileUtils.createFile(pTestFile);
		}
		
		// write xml file with the methods save resource
		FFileUtils.writeFile(tXml, saveResource(pTestFile, pResource).toString(), "UTF-8");
		// the loaded resource keeps its own type for later packages
		pResource.getResourceInfo().setResourceType(tType);
		// zip the file, the xml and the GUI descriptor, so that the package opens again with its entries
		File[] tDescriptor = writeDescriptor(pResource);
		// The descriptor files exist only for the zip call and are deleted right after.
		zip(pTestFile, tDescriptor);
		for (File tFile : tDescriptor)
		{
			tFile.delete();
		}
	}
	
	
	
	
	/**
	 * writes the GUI descriptor of the resource to the working directory
	 * 
	 * @return the written file, or none if the resource has no descriptor data
	 */
	private static File[] writeDescriptor(FPackageResource pResource)
	{
		FResourceDescriptor tDescriptor = pResource.getResourceDescriptor();
		// Without descriptor data, or when writing fails, an empty array is returned and the
		// package holds only the bin and content.xml.
		if (tDescriptor == null || tDescriptor.getData() == null)
		{
			return new File[0];
		}
		File tFile = new File(tDescriptor.getName());
		try
		{
			// Written into the working directory under the descriptor name, replacing any existing
			// file.
			Files.write(tFile.toPath(), tDescriptor.getData());
		}
		catch (IOException tEx)
		{
			tEx.printStackTrace();
			return new File[0];
		}
		return new File[] { tFile };
	}
	
}
