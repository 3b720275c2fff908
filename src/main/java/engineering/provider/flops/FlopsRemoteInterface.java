/*
 * The single remote call that runs FLOPS on a context's deck; extending Remote lets RMI export it.
 */
package engineering.provider.flops;

import java.io.IOException;
import java.rmi.Remote;

import sorcer.service.Context;
import sorcer.service.ContextException;

/** The Engineering-Flops provider's remote type. */
public interface FlopsRemoteInterface extends Remote {

	Context executeFlops(Context context) throws IOException, ContextException, InterruptedException;
}
