package sorcer.util;

/** Stand-in for the framework's environment: the sorcer home and provider names on this machine. */
public class Sorcer {

	public static String getHome() {
		return System.getProperty("sorcer.home");
	}

	/** Providers register under the name they are given. */
	public static String getActualName(String name) {
		return name;
	}

	/** Requestor and provider JVMs share one classpath, so no codebase is served. */
	public static void setCodeBase(String[] jars) {
	}
}
