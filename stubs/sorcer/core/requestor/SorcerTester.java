package sorcer.core.requestor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.junit.Assert;

import com.sun.net.httpserver.HttpServer;

import sorcer.core.context.Contexts;
import sorcer.service.Context;
import sorcer.service.ContextException;
import sorcer.util.Sorcer;

/**
 * Stand-in for the framework's requestor base: loads the requestor properties, serves doc.root.dir
 * over HTTP on this machine as its Webster, and starts providers from their run antfiles with an
 * RMI registry on this machine as the lookup service.
 */
public class SorcerTester {

	/** The system property that holds the requestor properties file's path. */
	public static final String R_PROPERTIES_FILENAME = "requestor.properties.file";
	public static final File iGridHome = new File(Sorcer.getHome());
	public static final File engAppsDir = new File(iGridHome, "modules/engineering/apps");
	public static SorcerTester tester;
	private static final Properties properties = new Properties();
	private static final List<Process> providers = new ArrayList<>();
	private static String websterUrl;

	public void init() throws IOException {
		try (InputStream in = new FileInputStream(System.getProperty(R_PROPERTIES_FILENAME))) {
			properties.load(in);
		}
		HttpServer webster = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		webster.createContext("/", exchange -> {
			File file = new File(docRoot(), exchange.getRequestURI().getPath());
			if (!file.isFile())
				exchange.sendResponseHeaders(404, -1);
			else {
				exchange.sendResponseHeaders(200, 0);
				Files.copy(file.toPath(), exchange.getResponseBody());
			}
			exchange.close();
		});
		webster.start();
		websterUrl = "http://localhost:" + webster.getAddress().getPort();
	}

	private static File docRoot() {
		return new File(System.getProperty("doc.root.dir"));
	}

	public String getWebsterUrl() {
		return websterUrl;
	}

	public static File getScratchDir() {
		File dir = new File(docRoot(), "scratch/" + UUID.randomUUID());
		dir.mkdirs();
		return dir;
	}

	public URL getScratchURL(File file) throws MalformedURLException {
		return new URL(websterUrl + "/" + docRoot().toURI().relativize(file.toURI()).getPath());
	}

	public File getJunitDataDir(String path) {
		return new File(iGridHome, path);
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	/** Runs each antfile with Ant in a child JVM and waits until each name is bound. */
	public static void startProvidersAndModels(String[] names, File[] antFiles, File scratchDir)
			throws Exception {
		Registry registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
		for (File antFile : antFiles)
			providers.add(new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), "org.apache.tools.ant.Main", "-f",
					antFile.getPath(), "-Dsorcer.home=" + Sorcer.getHome(), "-Dscratch.dir=" + scratchDir)
					.inheritIO().start());
		for (String name : names)
			for (int i = 0; !Arrays.asList(registry.list()).contains(name); i++) {
				if (i == 120)
					throw new IllegalStateException(name + " is not bound after a minute");
				Thread.sleep(500);
			}
	}

	/** Ends the started processes and all their children. */
	public static void destroyProviders() throws InterruptedException {
		for (Process provider : providers) {
			List<ProcessHandle> children = provider.descendants().toList();
			provider.destroy();
			provider.waitFor();
			children.forEach(child -> {
				child.destroy();
				child.onExit().join();
			});
		}
	}

	/** Fetches the file whose URL is marked with association and compares it with truthDir's. */
	public void assertFilesWithMarkedValue(Context context, File scratchDir, String truthDir,
			String association) throws ContextException, IOException {
		URL url = (URL) Contexts.getMarkedValue(context, association);
		File file = new File(scratchDir, new File(url.getPath()).getName());
		try (InputStream in = url.openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Assert.assertEquals(file.getName(), Files.readString(new File(truthDir, file.getName()).toPath()),
				Files.readString(file.toPath()));
	}
}
