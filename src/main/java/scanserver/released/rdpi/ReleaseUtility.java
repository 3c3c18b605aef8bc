package scanserver.released.rdpi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;

import daltetec.model.release.ImagesReleaseCommon;

/**
 * Helpers for destinations that release what an earlier images export of the same item wrote.
 */
public class ReleaseUtility
{
	/**
	 * Files the images export wrote, per node id, read from the shared object
	 * ImagesReleaseCommon.OUTPARAM_FILES (a map of node id to a collection of files, given as File
	 * or path String). Relative paths are taken below the shared ImagesReleaseCommon.OUTPARAM_PATH
	 * folder. Empty when no export left files; the map keeps the export's order.
	 */
	public static Map<Long, List<File>> getExportedIDsMap( ReleaseContext ctx )
	{
		Map<Long, List<File>> res = new LinkedHashMap<>();
		Object generated = ctx.getSharedObject( ImagesReleaseCommon.OUTPARAM_FILES );
		if( !(generated instanceof Map) )
			return res;
		Object outPath = ctx.getSharedObject( ImagesReleaseCommon.OUTPARAM_PATH );
		File outDir = outPath != null ? new File( outPath.toString() ) : null;
		for( Map.Entry<?, ?> e : ((Map<?, ?>)generated).entrySet() )
		{
			if( !(e.getValue() instanceof Collection) )
				continue;
			List<File> files = new ArrayList<>();
			for( Object f : (Collection<?>)e.getValue() )
			{
				File file = f instanceof File ? (File)f : new File( f.toString() );
				if( !file.isAbsolute() && outDir != null )
					file = new File( outDir, file.getPath() );
				files.add( file );
			}
			res.put( ((Number)e.getKey()).longValue(), files );
		}
		return res;
	}

	/**
	 * Adds the node and every node below it except pages (batch, folders, documents), parents
	 * before their children, in the order of the tree.
	 */
	public static void collectReleasableNodes( INode node, List<INode> releasables )
	{
		if( node == null || node instanceof IPage )
			return;
		releasables.add( node );
		List<INode> children = node.getChildren();
		if( children != null )
		{
			for( INode child : children )
				collectReleasableNodes( child, releasables );
		}
	}
}
