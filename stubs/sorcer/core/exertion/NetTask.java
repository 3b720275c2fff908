package sorcer.core.exertion;

import java.rmi.registry.LocateRegistry;

import net.jini.core.transaction.Transaction;
import sorcer.core.signature.NetSignature;
import sorcer.service.Context;
import sorcer.service.ExertionException;

/**
 * Stand-in for the framework's remote task: calls its signature's method on the provider bound
 * under the signature's name in the RMI registry on this machine.
 */
public class NetTask {

	private final String name;
	private final NetSignature signature;
	private Context context;

	public NetTask(String name, String description, NetSignature signature) {
		this.name = name;
		this.signature = signature;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public NetTask exert(Transaction txn) throws ExertionException {
		try {
			Object provider = LocateRegistry.getRegistry().lookup(signature.providerName);
			context = (Context) signature.serviceType.getMethod(signature.selector, Context.class)
					.invoke(provider, context);
			return this;
		} catch (Exception e) {
			throw new ExertionException(e);
		}
	}

	public String toString() {
		return name + " " + context;
	}
}
