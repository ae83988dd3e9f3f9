/*
 * Command-line tool that scans a text file for PFAL command headings and the example lines after
 * them. It collects them into an FNode tree and saves that tree as XML. The first argument names
 * the input file and the second the output, with built-in paths used when either is missing.
 */
package de.jallefen.plugins.command;

import de.jallefen.object.tree.FNode;
import de.jallefen.util.FFileUtils;
import de.jallefen.util.FUtil;

import java.io.File;
import java.util.Vector;

public class Test {

	public static void main( String[] pArgs )	{
		
		File tFile = new File( pArgs.length > 0 ? pArgs[0] : "d:/tmp/tmp_mambo/MAMBO_Firmware_2.3.18_final_User_Guide.txt");
		
		Vector<String> tData = FFileUtils.readFile( tFile );

		FNode tTree = new FNode();
		FNode tNode = tTree;
		for ( int i = 0; i < tData.size(); i++ ) {
			if ( tData.elementAt(i).toString().startsWith( "Command syntax $PFAL" ) ) {
				System.out.println( tData.elementAt(i).toString() );
				// The group is the text before the first dot. For example, a name of "Sys.Info"
				// gives the group "Sys". A name without a dot makes substring throw.
				String tName = FUtil.getToEnd( tData.elementAt(i).toString(), "," );
				String tGroupName = tName.substring( 0, tName.indexOf( "." ) );
				// Later example lines attach to this node until the next heading.
				tNode = tTree.node( "pfal", "mambo", tGroupName, tName );
				tNode.putProperty( "name", tName );
			}
			if ( tData.elementAt( i ).toString().startsWith( "Example" ) ) {
				// Skips the "Example" line itself. Each following line that starts with $PFAL
				// becomes example1, example2 and so on, on the latest command node, or on the root
				// before any heading.
				i++;
				int t=1;
				while ( tData.elementAt( i ).toString().startsWith( "$PFAL" ) ) {
					tNode.putProperty( "example"+t, tData.elementAt( i ).toString() );
					i++;
					t++;
				}
			}
		}
		// Writes the tree to the second argument, or to the default path.
		tTree.save( pArgs.length > 1 ? pArgs[1] : "d:/tmp/tmp_mambo/Mambo.xml" );
	}
}
