package sorcer.core.context;

import java.util.List;

import sorcer.service.Context;
import sorcer.service.ContextException;

/** Stand-in for the framework's context helpers. */
public class Contexts {

	public static void putInValue(Context context, String path, Object value, String association) {
		((ServiceContext) context).put(path, value);
		((ServiceContext) context).marks.put(path, association);
	}

	public static boolean hasMarkedValue(Context context, String association) throws ContextException {
		return !context.getMarkedValues(association).isEmpty();
	}

	/** The value marked last with the association, so a provider's result replaces its input. */
	public static Object getMarkedValue(Context context, String association) throws ContextException {
		List<Object> values = context.getMarkedValues(association);
		return values.isEmpty() ? null : values.get(values.size() - 1);
	}
}
