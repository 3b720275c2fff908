package sorcer.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Stand-in for the framework's platform and file helpers. */
public class GenericUtil {

	private static final String OS = System.getProperty("os.name");

	public static boolean isLinux() {
		return OS.startsWith("Linux");
	}

	public static boolean isMac() {
		return OS.startsWith("Mac");
	}

	public static boolean isWindows() {
		return OS.startsWith("Windows");
	}

	/** Empties dir, leaving dir itself; a missing dir is left alone. */
	public static void deleteFilesAndSubDirs(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File file : files) {
				deleteFilesAndSubDirs(file);
				file.delete();
			}
	}

	public static void copyFile(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
