package sorcer.service;

/** Stand-in for the framework's exception. */
public class SignatureException extends Exception {
}
