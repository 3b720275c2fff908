package sorcer.core.provider;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;

import sorcer.util.Sorcer;

/**
 * Stand-in for the framework's provider starter. Arguments: the provider class, the name to bind it
 * under, then its constructor's arguments. It exports the provider over RMI, binds it in the
 * registry on this machine and keeps running while it is exported.
 */
public class ProviderStarter {

	static Remote provider;

	public static void main(String[] args) throws Exception {
		provider = (Remote) Class.forName(args[0]).getConstructors()[0]
				.newInstance((Object[]) Arrays.copyOfRange(args, 2, args.length));
		UnicastRemoteObject.exportObject(provider, 0);
		LocateRegistry.getRegistry().rebind(Sorcer.getActualName(args[1]), provider);
	}
}
