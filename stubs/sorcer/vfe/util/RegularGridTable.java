package sorcer.vfe.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Stand-in for the framework's grid table: a table of numbers read from a delimited text. */
public class RegularGridTable implements Serializable {

	private List<String> columnNames = List.of();
	private final List<double[]> rows = new ArrayList<>();

	public RegularGridTable(URL url, String delimiter, boolean hasColumnNames) {
		try (InputStream in = url.openStream()) {
			List<String> lines = new String(in.readAllBytes()).lines().map(String::trim).toList();
			if (hasColumnNames)
				columnNames = List.of(lines.get(0).split(delimiter));
			for (String line : lines.subList(hasColumnNames ? 1 : 0, lines.size()))
				rows.add(Arrays.stream(line.split(delimiter)).mapToDouble(Double::parseDouble).toArray());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The column names, then a line a row, whitespace-separated. */
	public String toString() {
		StringBuilder text = new StringBuilder(String.join(" ", columnNames)).append('\n');
		for (double[] row : rows)
			text.append(Arrays.stream(row).mapToObj(String::valueOf).collect(Collectors.joining(" "))).append('\n');
		return text.toString();
	}
}
