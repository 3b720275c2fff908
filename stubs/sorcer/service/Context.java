package sorcer.service;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the framework's service context: values at paths, marked by association. */
public interface Context extends Serializable {

	List<Object> getMarkedValues(String association) throws ContextException;
}
