package sorcer.core.context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sorcer.service.Context;

/** Stand-in for the framework's context: values by path, each path marked with an association. */
public class ServiceContext extends LinkedHashMap<String, Object> implements Context {

	private final String name;
	final Map<String, String> marks = new LinkedHashMap<>();

	/**
	 * This stub ignores subject, which the framework's context keeps as its subject.
	 */
	public ServiceContext(String name, String subject) {
		this.name = name;
	}

	public List<Object> getMarkedValues(String association) {
		List<Object> values = new ArrayList<>();
		marks.forEach((path, mark) -> {
			if (mark.equals(association))
				values.add(get(path));
		});
		return values;
	}

	public String toString() {
		return name + super.toString();
	}
}
