/*
 * Provides one process-wide AppExecutor, created lazily on the first getInstance call, whose
 * cached thread pool runs background work; the pool reuses idle threads and starts new ones when
 * none are free.
 */
package application.classlib;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutor {

    private static AppExecutor instance;
    private static final Object LOCK = new Object();
    private final Executor executor;

    private AppExecutor(){
        executor= Executors.newCachedThreadPool();
    }

    /**
     * The null check is repeated inside the lock so that two threads that both saw null on the
     * first check still create only one instance.
     */
    public static AppExecutor getInstance(){
        if (instance==null){
            synchronized (LOCK){
                if (instance==null){
                    instance=new AppExecutor();
                }
            }
        }
        return instance;
    }

    public Executor getExecutor(){
        return executor;
    }
}
