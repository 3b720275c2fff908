/*
 * Runs FlopsProvider with the program at stubs/flops under the sorcer home, writing each deck into
 * a JUnit temporary folder whose root is also the scratch dir.
 */
package junit.engineering.flops;

import engineering.provider.flops.FlopsProvider;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sorcer.core.context.Contexts;
import sorcer.core.context.ServiceContext;
import sorcer.service.Context;
import sorcer.util.Sorcer;

public class FlopsProviderTest {

	@Rule
	public TemporaryFolder scratch = new TemporaryFolder();

	private Context executeFlops(String deck) throws Exception {
		File deckFile = scratch.newFile("flops.in");
		Files.writeString(deckFile.toPath(), deck);
		Context context = new ServiceContext("FlopsContext", "FlopsContext");
		// This path differs from any the provider writes; the provider finds the deck only by this
		// association.
		Contexts.putInValue(context, "in/value/FLOPS/INPUT", deckFile.toURI().toURL(), "dnt|flops|text|input.main");
		return new FlopsProvider(scratch.getRoot().getPath(), Sorcer.getHome() + "/stubs/flops")
				.executeFlops(context);
	}

	@Test
	public void inputMainIsTheDeckWhenNoTablesAreGiven() throws Exception {
		// No drag tables are put in the context, so nothing should be appended to input.main.
		String deck = " CASE\n &CONFIN\n  GW=1000.,\n /\n &WTIN\n  WING=100.,\n /\n";
		URL inputMain = (URL) Contexts.getMarkedValue(executeFlops(deck), "dnt|flops|text|input.main");
		Assert.assertEquals(deck, Files.readString(Path.of(inputMain.getPath())));
	}

	@Test(expected = IOException.class)
	public void failedRunFailsTheTask() throws Exception {
		// A deck lacking the CONFIN block must make the program exit nonzero, which the provider
		// turns into an IOException.
		executeFlops(" CASE\n &WTIN\n  WING=100.,\n /\n");
	}
}
