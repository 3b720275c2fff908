/*
 * Runs an external FLOPS program on a deck fetched from a URL in the context, with any drag tables
 * the context holds appended to it, inside a fresh directory under the scratch dir. After a zero
 * exit it cuts the mass and balance summary out of the output and parses it into a FlopsOutput. It
 * then adds the file URLs, that object and the run directory to the same context, which it
 * returns.
 */
package engineering.provider.flops;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import sorcer.core.context.Contexts;
import sorcer.service.Context;
import sorcer.service.ContextException;

/** The Engineering-Flops provider: runs the FLOPS program on the deck that a context carries. */
public class FlopsProvider implements FlopsRemoteInterface {

	/** The user drag tables, in the order their blocks follow the deck in input.main. */
	private static final String[] DRAG_TABLES = { "dnt|astros|object|AstrosIDragTable",
			"dnt|friction|object|output.table", "dnt|tornado|tableobj|outputcdi",
			"dnt|tornado|tableobj|outputcd0" };

	private final File scratchDir;
	private final String flops;

	public FlopsProvider(String scratchDir, String flops) {
		this.scratchDir = new File(scratchDir);
		this.flops = flops;
	}

	public Context executeFlops(Context context) throws IOException, ContextException, InterruptedException {
		// A new, uniquely named directory per call keeps repeated runs from overwriting each
		// other's files.
		File dir = Files.createTempDirectory(scratchDir.toPath(), "flops").toFile();
		File input = new File(dir, "input.main");
		File output = new File(dir, "output.main");
		File weightSummary = new File(dir, "output.weightSummary");
		fetch(context, "dnt|flops|text|input.main", input);
		// Appending needs the deck written first; each table present adds its association line,
		// then its value's text, in DRAG_TABLES order.
		for (String table : DRAG_TABLES)
			if (Contexts.hasMarkedValue(context, table))
				Files.writeString(input.toPath(), table + "\n" + Contexts.getMarkedValue(context, table),
						StandardOpenOption.APPEND);
		if (Contexts.hasMarkedValue(context, "dnt|flops|text|input.engineDeck"))
			fetch(context, "dnt|flops|text|input.engineDeck", new File(dir, "input.engineDeck"));

		// The deck is stdin and output.main is stdout, and the working directory is dir, where
		// input.engineDeck was written.
		int exitCode = new ProcessBuilder(flops).directory(dir).redirectInput(input).redirectOutput(output)
				.start().waitFor();
		if (exitCode != 0)
			throw new IOException(flops + " exited with " + exitCode + " in " + dir);

		StringBuilder summary = new StringBuilder();
		boolean inSummary = false;
		for (String line : Files.readAllLines(output.toPath())) {
			// The header line starts capture and the first blank line after it ends it, so header,
			// two rows, blank, footer keeps three lines.
			inSummary = line.contains("MASS AND BALANCE SUMMARY") || inSummary && !line.isBlank();
			if (inSummary)
				summary.append(line).append('\n');
		}
		Files.writeString(weightSummary.toPath(), summary);

		Contexts.putInValue(context, "out/value/FLOPS/input.main", input.toURI().toURL(), "dnt|flops|text|input.main");
		Contexts.putInValue(context, "out/value/FLOPS/output.main", output.toURI().toURL(), "dnt|flops|text|output.main");
		Contexts.putInValue(context, "out/value/FLOPS/output.weightSummary", weightSummary.toURI().toURL(),
				"dnt|flops|text|output.weightSummary");
		Contexts.putInValue(context, "out/value/FLOPS/weightSummary", new FlopsOutput(summary.toString()),
				"dnt|flops|object|output_weightSummary");
		Contexts.putInValue(context, "out/value/provider/scratchDir", dir, "dnt|provider|object|scratchDir");
		return context;
	}

	private static void fetch(Context context, String association, File to) throws IOException, ContextException {
		try (InputStream in = ((URL) Contexts.getMarkedValue(context, association)).openStream()) {
			Files.copy(in, to.toPath());
		}
	}
}
