package com.rallelio.walsworth.library.operation;

import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.ModificationKey;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * A piece of work run once on an executor. When it ends (done, failed or cancelled) the work-done
 * signal is dispatched once; getThrowable() then holds what doWork threw, if anything.
 * Made by OperationFactory, which injects it and calls postConstruct().
 */
public abstract class Operation<T>
{
   @Inject protected ModificationKey _key;
   @Inject protected SignalFactory _signalFactory;
   @Inject protected ThreadUtils _threadUtils;

   private final boolean _dispatchOnUiThread;
   private Signal<Operation<T>> _workDoneSignal;
   private boolean _started = false;
   private volatile boolean _cancelled = false;
   private volatile Throwable _throwable;

   /** Thrown when an operation is started a second time. */
   public static class DoubleStartException extends Exception
   {
   }

   /**
    * @param dispatchOnUiThread true to dispatch the work-done signal on the UI thread, false to
    *           dispatch it on the executor's thread that ran the work
    */
   protected Operation(boolean dispatchOnUiThread)
   {
      _dispatchOnUiThread = dispatchOnUiThread;
   }

   /** Called once the fields are injected. */
   public void postConstruct()
   {
      _workDoneSignal = _signalFactory.createSignal();
   }

   /** The object this operation works for; not kept. */
   public void setOwner(Object owner)
   {
   }

   public void start(Executor executor) throws DoubleStartException
   {
      synchronized (this)
      {
         if (_started)
         {
            throw new DoubleStartException();
         }
         _started = true;
      }
      final Runnable dispatch = new Runnable()
      {
         @Override
         public void run()
         {
            _workDoneSignal.dispatch(Operation.this);
         }
      };
      executor.execute(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               if (!_cancelled)
               {
                  doWork();
               }
            }
            catch (Throwable t)
            {
               DpsLog.e(DpsLogCategory.LIBRARY, t, "%s failed", Operation.this.getClass().getSimpleName());
               _throwable = t;
            }
            if (_dispatchOnUiThread)
            {
               _threadUtils.runOnUiThread(dispatch);
            }
            else
            {
               dispatch.run();
            }
         }
      });
   }

   /** Asks the work to stop; doWork checks isCancelled(). The work-done signal still follows. */
   public void cancel()
   {
      _cancelled = true;
   }

   public boolean isCancelled()
   {
      return _cancelled;
   }

   public Throwable getThrowable()
   {
      return _throwable;
   }

   public Signal<Operation<T>> getWorkDoneSignal()
   {
      return _workDoneSignal;
   }

   protected abstract void doWork() throws Throwable;
}
