/*
 * Integration tests that start the flops provider once per class and then, for each case, copy the
 * case's input files into a scratch directory and expose them as URLs. Each case builds a service
 * context from those URLs, sends a NetTask to the remote provider and compares the returned files
 * with stored truth files for the current platform. The static blocks set the security policy,
 * codebase and system properties, pick the platform directory and turn the tests off on Windows.
 * copyJunitFilesandCreateURLs fills the URL fields that getFlopsContext reads, so it must run
 * first in each case. cleanUpScratchInfo removes the local and provider scratch data afterwards.
 */
package junit.engineering.flops;

import engineering.core.EngineeringDataFormats;
import engineering.provider.flops.FlopsOutput;
import engineering.provider.flops.FlopsRemoteInterface;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.rmi.RMISecurityManager;
import java.util.logging.Logger;

import net.jini.core.transaction.TransactionException;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

import sorcer.core.context.Contexts;
import sorcer.core.context.ServiceContext;
import sorcer.core.exertion.NetTask;
import sorcer.core.requestor.SorcerTester;
import sorcer.core.signature.NetSignature;
import sorcer.service.Context;
import sorcer.service.ContextException;
import sorcer.service.ExertionException;
import sorcer.service.SignatureException;
import sorcer.util.GenericUtil;
import sorcer.util.Log;
import sorcer.util.Sorcer;
import sorcer.vfe.util.RegularGridTable;

public class FlopsTester extends SorcerTester implements
		EngineeringDataFormats {

	private static Logger logger = Log.getTestLog();
	private static String providerName = Sorcer
			.getActualName("Engineering-Flops");
	/**
	 * The provider home and its run Ant file resolve to
	 * engAppsDir/flops/provider/bin/jeri-flops-prv-run.xml.
	 */
	private static File engAppHome = new File(
			SorcerTester.engAppsDir, "flops");
	private static File providerHome = new File(engAppHome, "provider");
	private static File providerBin = new File(providerHome, "bin");
	private static File testerScratch = null;
	private static File providerRunAntFile = new File(
			providerBin, "jeri-flops-prv-run.xml");

	static {
		System.setProperty("java.security.policy",
				Sorcer.getHome() + "/configs/policy.all");

		// The policy property is set first so that this security manager reads it.
		System.setSecurityManager(new RMISecurityManager());

		Sorcer.setCodeBase(new String[] { "flops-dl.jar",
				"sorcer-modeling-dl.jar", "sorcer-prv-dl.jar" });

		System.out.println("CLASSPATH :"
				+ System.getProperty("java.class.path"));
		System.setProperty(
				R_PROPERTIES_FILENAME,
				Sorcer.getHome()
						+ "/modules/engineering/apps/flops/tester/configs/flops-tester.properties");

		System.setProperty("iGrid.home", iGridHome.getAbsolutePath());
		System.setProperty("doc.root.dir", Sorcer.getHome() + File.separator + "data");

		// Captured once here; setUpOnce empties and recreates this directory before the provider
		// starts.
		testerScratch = getScratchDir();
	}

	/**
	 * Names the truth-output subdirectory for this OS; it stays null if no platform check matches.
	 * This block runs after the one above, in textual order.
	 */
	static String platformType = null;

	private static boolean doTests = true;

	static {
		if (GenericUtil.isLinux())
			platformType = "amd64-linux";
		if (GenericUtil.isMac())
			platformType = "universal64-macosx";
		if (GenericUtil.isWindows())
			platformType = "amd64-winnt";

		doTests = true;
		// On Windows each test and fixture method returns at once, so the tests pass without
		// running anything.
		if (GenericUtil.isWindows()) {
			System.out.println("windows is not supported.");
			doTests = false;
		}
	}

	@BeforeClass
	public static void setUpOnce() throws Exception {
		
		if (!doTests)
			return;
		
		// Assigns the shared tester instance and initialises it before any provider is started.
		tester = new FlopsTester();
		tester.init();

		// clean up the scratch dir used by the provider to store/use data
		GenericUtil.deleteFilesAndSubDirs(testerScratch);
		// Emptied first and then recreated, so the provider starts with an empty scratch
		// directory.
		testerScratch.mkdirs();

		// start the provider using its run antfile
		startProvidersAndModels(new String[] { providerName },
				new File[] { providerRunAntFile }, testerScratch);
	}

	@AfterClass
	public static void cleanup() throws Exception{
		
		if (!doTests)
			return;
		
		// Stops the providers started in setUpOnce.
		destroyProviders();
	}

	/**
	 * JUnit 4 creates a new instance for each test method, so these URLs start null in every case
	 * and stay null unless a property for that case names the file.
	 */
	URL flopsInputURL;
	URL flopsEngineComponentMapURL;
	URL astrosCDITableURL, frictionCD0TableURL, tornadoCDITableURL,
			tornadoCD0TableURL;
	
	@Test
	public void executeFlops() throws ContextException, TransactionException,
			ExertionException, IOException, SignatureException {

		if (!doTests)
			return;
		
		File junitDataDir = getJunitDataDir(getProperty("requestor.junit.data.dir"));
		File scratchDir = getScratchDir();
		// Every case property is read as its key plus this suffix, for example
		// requestor.flops.input.pathA1.
		String pathID = "A1";
		copyJunitFilesandCreateURLs(junitDataDir, scratchDir, pathID);
		
		// Case A1 sends only the input deck and the engine map; the four drag tables are passed as
		// null, so they are left out of the context.
		Context context = getFlopsContext(flopsInputURL,
				flopsEngineComponentMapURL, null, null, null, null);

		String serviceName = "executeFlops";
		// This local shadows the static providerName and is read from the tester properties.
		String providerName = Sorcer.getActualName(getProperty(
				"requestor.flops.providername", null));
		NetSignature methodEN = new NetSignature(serviceName,
				FlopsRemoteInterface.class, providerName);

		NetTask taskEN = new NetTask("run executeFlops",
				"Task to run update spreadsheet & generate files ", methodEN);
		taskEN.setContext(context);

		// Passes null as the transaction; the returned task carries the provider's output context.
		taskEN = taskEN.exert(null);
		logger.info("Returned Task after exert: " + taskEN);
		context = taskEN.getContext();

		logger.info("executeFlops output Context: " + context);
		Assert.assertTrue("dnt|flops|object|output_weightSummary is not found in return context",
				           Contexts.hasMarkedValue(context, "dnt|flops|object|output_weightSummary"));
		FlopsOutput fo = (FlopsOutput)Contexts.getMarkedValue(context, "dnt|flops|object|output_weightSummary");
		System.out.println("fo = " + fo);
		System.out.println("fo.getMassAndBalanceSummaryInfo() = " + fo.getMassAndBalanceSummaryInfo());
		// Takes the second element of the array stored under WEIGHT EMPTY.
		Double emptyW = fo.getMassAndBalanceSummaryInfo().get("WEIGHT EMPTY")[1];
		Double expectedEmptyW = 122416d;
		Double allowableDelta = 1D;
		Double actualDelta = Math.abs(emptyW - expectedEmptyW);
		// With a delta of 1, a value of 122416.7 passes and 122417.5 fails.
		Assert.assertEquals("FlopsOutput Object WEIGHT EMPTY value not within allowable delta. Allowable delta = " + allowableDelta +
				                 " Actual delta = " + actualDelta, expectedEmptyW, emptyW, allowableDelta);
		
		String truthOutputDirName = getProperty("requestor.flops.truth.output.path" + pathID);
		// For example, <junitDataDir>/<truth dir>/amd64-linux on Linux.
		String junitCaseOutputDir = junitDataDir + File.separator + truthOutputDirName + File.separator + platformType;
		
		assertFilesWithMarkedValue(context, scratchDir, junitCaseOutputDir, "dnt|flops|text|output.main");
		assertFilesWithMarkedValue(context, scratchDir, junitCaseOutputDir, "dnt|flops|text|output.weightSummary");
		
		// Runs only when every assertion above has passed.
		cleanUpScratchInfo(scratchDir, context);
	}
	
	@Test
	public void userSuppliedDrag1() throws ContextException,
	TransactionException, ExertionException, IOException,
	SignatureException {
		if (!doTests)
			return;
		
		File junitDataDir = getJunitDataDir(getProperty("requestor.junit.data.dir"));
		File scratchDir = getScratchDir();
		String pathID = "A2";
		copyJunitFilesandCreateURLs(junitDataDir, scratchDir, pathID);

		// Case A2 also passes all four drag tables, so getFlopsContext parses each one into a
		// RegularGridTable.
		Context context = getFlopsContext(flopsInputURL,
				flopsEngineComponentMapURL, astrosCDITableURL,
				frictionCD0TableURL, tornadoCDITableURL, tornadoCD0TableURL);

		String serviceName = "executeFlops";
		String providerName = Sorcer.getActualName(getProperty(
				"requestor.flops.providername", null));
		NetSignature methodEN = new NetSignature(serviceName,
				FlopsRemoteInterface.class, providerName);

		NetTask taskEN = new NetTask("run executeFlops",
				"Task to run update spreadsheet & generate files ", methodEN);
		taskEN.setContext(context);

		taskEN = taskEN.exert(null);
		logger.info("Returned Task after exert: " + taskEN);
		context = taskEN.getContext();

		logger.info("executeFlops output Context: " + context);
		String truthOutputDirName = getProperty("requestor.flops.truth.output.path" + pathID);
		String junitCaseOutputDir = junitDataDir + File.separator + truthOutputDirName + File.separator + platformType;
		
		// Only the main input file is compared with the truth data in this case.
		assertFilesWithMarkedValue(context, scratchDir, junitCaseOutputDir, "dnt|flops|text|input.main");
		
		cleanUpScratchInfo(scratchDir, context);
	}

	/**
	 * The IllegalStateException is the wrapper thrown by copyJunitFilesandCreateURLs when a copy
	 * fails.
	 */
	@Test(expected = IllegalStateException.class)
	public void missingInputFailsTheCase() {
		// A new scratch directory as the data directory holds none of the case's inputs.
		copyJunitFilesandCreateURLs(getScratchDir(), getScratchDir(), "A1");
	}

	/**
	 * Each argument that is not null is added under its own path with a marker, which the provider
	 * and the assertions use to find it.
	 */
	private Context getFlopsContext(URL flopsInputURL,
			URL flopsEngineComponentMapURL, URL astrosCDITableURL,
			URL frictionCD0TableURL, URL tornadoCDITableURL,
			URL tornadoCD0TableURL) throws ContextException {
		Context context = new ServiceContext("FlopsContext", "FlopsContext");

		if (flopsInputURL != null)
			Contexts.putInValue(context, "in/value/FLOPS/INPUT", flopsInputURL, "dnt|flops|text|input.main");
		if (flopsEngineComponentMapURL != null)
			Contexts.putInValue(context, "in/value/FLOPS/ENGINE_COMPONET_MAP",
				    flopsEngineComponentMapURL, "dnt|flops|text|input.engineDeck");
		if (astrosCDITableURL != null) {
			// The astros and friction tables are split on commas.
			RegularGridTable astrosCDITable = new RegularGridTable(astrosCDITableURL, ",", true);
			Contexts.putInValue(context, "in/value/astros/CdI/output", astrosCDITable, "dnt|astros|object|AstrosIDragTable");
		}
		if (frictionCD0TableURL != null) {
			RegularGridTable frictionCD0Table = new RegularGridTable(frictionCD0TableURL, ",", true);
			Contexts.putInValue(context, "in/value/friction/Cd0/output", frictionCD0Table, "dnt|friction|object|output.table");
		}
		if (tornadoCD0TableURL != null) {
			// The tornado tables are split on runs of whitespace instead of commas.
			RegularGridTable tornadoCD0Table = new RegularGridTable(tornadoCD0TableURL, "\\s+", true);
			Contexts.putInValue(context, "in/value/tornado/Cd0/output", tornadoCD0Table,"dnt|tornado|tableobj|outputcd0");
		}
		if (tornadoCDITableURL != null) {
			RegularGridTable tornadoCDITable = new RegularGridTable(tornadoCDITableURL, "\\s+", true);
			Contexts.putInValue(context, "in/value/tornado/CdI/output", tornadoCDITable, "dnt|tornado|tableobj|outputcdi");
		}
		logger.info("flops Input Context: " + context);
		return context;
	}

	private void copyJunitFilesandCreateURLs(File junitDataDir,
			File scratchDir, String pathID) {
		// This value is only logged; each file URL comes from getScratchURL.
		String urlBase = getWebsterUrl();
		logger.info("urlbase = " + urlBase);
		
		String inputDirName = getProperty("requestor.flops.input.path" + pathID);
		logger.info("requestor.flops.input.path" + pathID + ">" +  inputDirName + "<");
		// The case input directory is the data directory joined with the directory name set by the
		// property for this case.
		String junitCaseInputDir = junitDataDir + File.separator + inputDirName;
		// Any failure here fails the case, so no task runs with missing inputs.
		try {

			// The input deck is required, so no default is given; each later file uses a null
			// default and is skipped when its property is absent.
			String flopsInputFileFN = getProperty("requestor.flops.inputfile" + pathID);
			File flopsInputFile = new File(junitCaseInputDir, flopsInputFileFN);
			File flopsInputFileScratchfile = new File(scratchDir, flopsInputFileFN);
			GenericUtil.copyFile(flopsInputFile, flopsInputFileScratchfile);
			// Each source file is copied into the scratch directory, and the URL is made from that
			// copy, not from the junit data file.
			flopsInputURL = getScratchURL(flopsInputFileScratchfile);

			String flopsEngineComponentMapFN = getProperty("requestor.flops.engine.component.map" + pathID, null);
			if (flopsEngineComponentMapFN != null) {
				File flopsEngineComponentMapFile = new File(junitCaseInputDir,
						flopsEngineComponentMapFN);
				File flopsEngineComponentMapScratchfile = new File(scratchDir,
						flopsEngineComponentMapFN);
				GenericUtil.copyFile(flopsEngineComponentMapFile,
						flopsEngineComponentMapScratchfile);
				flopsEngineComponentMapURL = getScratchURL(flopsEngineComponentMapScratchfile);
			}

			String astrosCDITableFN = getProperty("requestor.flops.astros.cditable" + pathID, null);
			if (astrosCDITableFN != null) {
				File astrosCDITableFile = new File(junitCaseInputDir,
						astrosCDITableFN);
				File astrosCDITableScratchfile = new File(scratchDir,
						astrosCDITableFN);
				GenericUtil
						.copyFile(astrosCDITableFile, astrosCDITableScratchfile);
				astrosCDITableURL = getScratchURL(astrosCDITableScratchfile);
			}

			String frictionCD0TableFN = getProperty("requestor.flops.friction.cd0table" + pathID, null);
			if (frictionCD0TableFN != null) {
				File frictionCD0TableFile = new File(junitCaseInputDir,
						frictionCD0TableFN);
				File frictionCD0TableScratchfile = new File(scratchDir,
						frictionCD0TableFN);
				GenericUtil.copyFile(frictionCD0TableFile,
						frictionCD0TableScratchfile);
				frictionCD0TableURL = getScratchURL(frictionCD0TableScratchfile);
			}

			String tornadoCDITableFN = getProperty("requestor.flops.tornado.cditable" + pathID, null);
			if (tornadoCDITableFN != null) {
				File tornadoCDITableFile = new File(junitCaseInputDir, tornadoCDITableFN);
				File tornadoCDITableScratchfile = new File(scratchDir, tornadoCDITableFN);
				GenericUtil.copyFile(tornadoCDITableFile, tornadoCDITableScratchfile);
				tornadoCDITableURL = getScratchURL(tornadoCDITableScratchfile);
			}

			String tornadoCD0TableFN = getProperty("requestor.flops.tornado.cd0table" + pathID, null);
			if (tornadoCD0TableFN != null) {
				File tornadoCD0TableFile = new File(junitCaseInputDir,
						tornadoCD0TableFN);
				File tornadoCD0TableScratchfile = new File(scratchDir,
						tornadoCD0TableFN);
				GenericUtil.copyFile(tornadoCD0TableFile,
						tornadoCD0TableScratchfile);
				tornadoCD0TableURL = getScratchURL(tornadoCD0TableScratchfile);
			}
		} catch (Exception e) {
			// Wraps every failure from the copies or URL creation with the case id, leaving any
			// URL fields set before the failure as they are.
			throw new IllegalStateException("Case " + pathID + " inputs not prepared", e);
		}
	}

	private void cleanUpScratchInfo(File scratchDir, Context context)
			throws ContextException {
		// delete scratch dir
		GenericUtil.deleteFilesAndSubDirs(scratchDir);
		// The directory is emptied first because File.delete does not remove a directory that
		// still has contents.
		scratchDir.delete();
		
		if (Contexts.hasMarkedValue(context, "dnt|provider|object|scratchDir")) {
			// Only the first value marked with this marker is used as the provider's scratch
			// directory.
			File prvScratchDir = (File) context.getMarkedValues("dnt|provider|object|scratchDir").get(0);
			GenericUtil.deleteFilesAndSubDirs(prvScratchDir);
			prvScratchDir.delete();
		}

	}

}
