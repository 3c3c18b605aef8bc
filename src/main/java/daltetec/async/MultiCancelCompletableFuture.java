/*
 * Builds a dynamic proxy that acts as a MultiCancelCompletableFuture over a target Future, so that
 * cancelling the proxy also cancels a set of related futures. Every other call is forwarded by
 * reflection to the target. The target's class must therefore implement each invoked interface
 * method, including the CompletionStage ones, or the reflective call fails.
 */
package daltetec.async;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Future;

public interface MultiCancelCompletableFuture<T> extends ICompletableFuture<T> {

	public static <U> MultiCancelCompletableFuture<U> create(Future<U> target, Future...others) {
		return (MultiCancelCompletableFuture<U>) Proxy.newProxyInstance(
                MultiCancelCompletableFuture.class.getClassLoader(),
                new Class[] { MultiCancelCompletableFuture.class },
                new MultiCancelFutureInvocationHandler(target, others));
	}
	
	/**
	 * On cancel(), this invocation handler cancels the target Future, plus the other Futures given
	 * to it. All other calls are delegated to the target Future.
	 */
	class MultiCancelFutureInvocationHandler implements InvocationHandler {

		private Future target;
		private Future[] others;
		
		public MultiCancelFutureInvocationHandler(Future target, Future...others) {
			this.target = target;
			this.others = others;
		}
		
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			
			// If this is a cancel() invocation, make sure to cancel the other futures given here. 
			if ("cancel".equals(method.getName())) {
				// Only the target's result is returned. The others' results are ignored, and they
				// are cancelled even when the target had already completed.
				boolean canceled = this.target.cancel((Boolean)args[0]);
				for(Future of : others) {
					of.cancel((Boolean)args[0]);
				}
				return canceled;
			} else {
				try {
					return method.invoke(target, args);
				} catch (InvocationTargetException e) {
					// the target's own exception (e.g. ExecutionException from get())
					throw e.getCause();
				}
			}
		}
		
		
	}
	
}
