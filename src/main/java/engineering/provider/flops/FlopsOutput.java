package engineering.provider.flops;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The results read from a FLOPS weight summary. */
public class FlopsOutput implements Serializable {

	/** A label followed by its numbers. */
	private static final Pattern ROW = Pattern.compile("\\s*(\\S.*?)((?:\\s+-?[\\d.]+)+)\\s*");

	private final Map<String, Double[]> massAndBalanceSummaryInfo = new HashMap<>();

	public FlopsOutput(String weightSummary) {
		for (String line : weightSummary.split("\n")) {
			Matcher row = ROW.matcher(line);
			if (row.matches())
				massAndBalanceSummaryInfo.put(row.group(1), Arrays.stream(row.group(2).trim().split("\\s+"))
						.map(Double::valueOf).toArray(Double[]::new));
		}
	}

	/** Each row's label to its numbers: percent of gross weight, then pounds. */
	public Map<String, Double[]> getMassAndBalanceSummaryInfo() {
		return massAndBalanceSummaryInfo;
	}
}
