/*
 * Reads the entry names of a distribution zip and resolves each one against a root directory three
 * levels above the zip. For every .jar entry, a file with the same name one directory above that
 * entry's destination is deleted if it exists. Then a fixed set of jar names is removed from three
 * fixed install subdirectories. main does the same with a hard-coded path and prints open errors,
 * while execute returns silently on IOException.
 */
package daltetec.util.release;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import daltetec.util.SafeMethods;

public class DeleteLeftoverJarsTask extends Task {

	/**
	 * Path of the distribution zip; its great-grandparent directory is the root that entry names
	 * are resolved against.
	 */
	private String zipDistFileName;
	
	public void setZipDistFileName(String zipDistFileName) {
		this.zipDistFileName = zipDistFileName;
	}


	public static void main(String[] args) {
		String zipDistFileName = "F:\\MiriRiaTest\\psg\\temp-plugin-folder\\SharePointOnlineExport.zip";
		ZipFile zipFile = null;
		File file = new File(zipDistFileName);
		// For example, /r/a/b/d.zip gives /r; a path with fewer than three parent levels makes a
		// getParentFile call return null and the chain fail.
		String itRootDir = file.getParentFile().getParentFile().getParentFile().getPath();
		try {
			zipFile = new ZipFile(file);
			
			List<String> fileContent =
				    zipFile
				        .stream()
				        .map(ZipEntry::getName)
				        .collect(Collectors.toList());
			
			for(String n : fileContent) {
				File f = new File(itRootDir + File.separator + n);
				String fileName = f.getName();
				if (!f.isDirectory() && fileName.endsWith(".jar")) {
					// a copy of this jar one directory level above its destination is a leftover
					String deletePath = f.getParentFile().getParent();
					File fileToDelete = new File(deletePath + File.separator + fileName);
					if (fileToDelete.exists()) {
						fileToDelete.delete();
						System.out.println("Deleted file: " + fileToDelete.getAbsolutePath());
					}
				}
				// directories and non-jar entries are skipped
			}
			do_delete_others(itRootDir);
			
		} catch(IOException ioException) {
			System.out.println("Error opening zip file" + ioException);
			return;
		} finally {
			SafeMethods.close(zipFile);
		}

	}

	@Override
	public void execute() throws BuildException {
		ZipFile zipFile = null;
		File file = new File(zipDistFileName);
		// Same root derivation as main: /r/a/b/d.zip gives /r.
		String itRootDir = file.getParentFile().getParentFile().getParentFile().getPath();
		try {
			zipFile = new ZipFile(file);
			
			// Holds every entry name, including directory entries.
			List<String> fileContent =
				    zipFile
				        .stream()
				        .map(ZipEntry::getName)
				        .collect(Collectors.toList());
			
			for(String n : fileContent) {
				File f = new File(itRootDir + File.separator + n);
				String fileName = f.getName();
				// isDirectory checks the resolved path on disk, not the zip entry, so a missing
				// path counts as a non-directory.
				if (!f.isDirectory() && fileName.endsWith(".jar")) {
					// a copy of this jar one directory level above its destination is a leftover
					String deletePath = f.getParentFile().getParent();
					// Example: entry server/lib/a.jar resolves to /r/server/lib/a.jar, so
					// /r/server/a.jar is the file deleted.
					File fileToDelete = new File(deletePath + File.separator + fileName);
					if (fileToDelete.exists()) {
						fileToDelete.delete();
						System.out.println("Deleted file: " + fileToDelete.getAbsolutePath());
					}
				}
				// directories and non-jar entries are skipped
			}
			do_delete_others(itRootDir);
			
		} catch(IOException ioException) {
			// Any IOException from opening or reading the zip, or from do_delete_others, ends the
			// task with no output and no build failure.
			return;
		} finally {
			SafeMethods.close(zipFile);
		}
	}
	/**
	 * Builds 2 names × 3 subdirectories = 6 candidate paths under installPath, keeps those that
	 * exist, and deletes each one, printing its path.
	 */
	static void do_delete_others(String installPath) throws  IOException {
		String[] filenames = { "cryptoj.jar","jdom.jar"};
		List<File> filesToDelete = new ArrayList<File>();
		
		String[] subdirs = {"client/dynalib", "released/extlib", "server/WEB-INF/extlib"};
		
		for(String name : filenames) {
			for(String subdir : subdirs) {
				filesToDelete.add(new File(installPath + "/" + subdir + "/" + name));
			}
		}
		
		// Only existing files remain in the list, so the printed messages name only files that
		// were found.
		filesToDelete = filesToDelete.stream().filter(file -> file.exists()).collect(Collectors.toList());
		if (filesToDelete.size() > 0) {
			filesToDelete.forEach(file -> {
				file.delete();
				System.out.println("Deleted file: " + file.getAbsolutePath());
			});
		}
	}
	
}
