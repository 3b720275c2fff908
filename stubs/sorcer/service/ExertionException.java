package sorcer.service;

/** Stand-in for the framework's exception for a task that fails. */
public class ExertionException extends Exception {

	public ExertionException(Throwable cause) {
		super(cause);
	}
}
