// Stand-in for com.peltadex.groundy.Groundy (groundy): builds and queues a GroundyTask. Tasks run one
// after another on a background thread; on the main thread the callback object's methods annotated
// @OnStart / @OnSuccess / @OnFailure naming the task class are called, each parameter filled from the
// @Param key of the task's arguments (start) or result values (success/failure).
package com.peltadex.groundy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peltadex.groundy.annotations.OnFailure;
import com.peltadex.groundy.annotations.OnStart;
import com.peltadex.groundy.annotations.OnSuccess;
import com.peltadex.groundy.annotations.Param;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Groundy {
    private static final String TAG = "Groundy";
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "groundy-queue");
        t.setDaemon(true);
        return t;
    });

    private final Class<? extends GroundyTask> taskClass;
    private final Bundle args = new Bundle();
    private Object callback;

    private Groundy(Class<? extends GroundyTask> taskClass) {
        this.taskClass = taskClass;
    }

    public static Groundy create(Class<? extends GroundyTask> taskClass) {
        return new Groundy(taskClass);
    }

    public Groundy callback(Object callback) {
        this.callback = callback;
        return this;
    }

    public Groundy arg(String key, String value) {
        args.putString(key, value);
        return this;
    }

    public Groundy arg(String key, Serializable value) {
        args.putSerializable(key, value);
        return this;
    }

    /**
     * The context is unused here; the library runs queued tasks in its own Android service, while
     * this stub runs them on a daemon executor thread in this process.
     */
    public void queueUsing(Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        final GroundyTask task;
        try {
            task = taskClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + taskClass.getName(), e);
        }
        task.setArgs(args);
        final Map<String, Object> argValues = new HashMap<>();
        for (String key : args.keySet()) {
            argValues.put(key, args.get(key));
        }
        main.post(() -> dispatch(OnStart.class, argValues));
        QUEUE.execute(() -> {
            TaskResult result;
            try {
                result = task.doInBackground();
            } catch (RuntimeException e) {
                Log.e(TAG, "Task " + taskClass.getName() + " crashed", e);
                result = task.failed();
            }
            final TaskResult done = result != null ? result : task.failed();
            main.post(() -> dispatch(done.success ? OnSuccess.class : OnFailure.class, done.values));
        });
    }

    private void dispatch(Class<? extends Annotation> kind, Map<String, Object> values) {
        if (callback == null) {
            return;
        }
        Set<String> called = new HashSet<>();
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Annotation a = m.getAnnotation(kind);
                if (a == null || !namesTask(a)
                        || !called.add(m.getName() + Arrays.toString(m.getParameterTypes()))) {
                    continue;
                }
                Annotation[][] paramAnnotations = m.getParameterAnnotations();
                Object[] params = new Object[paramAnnotations.length];
                for (int i = 0; i < params.length; i++) {
                    for (Annotation pa : paramAnnotations[i]) {
                        if (pa instanceof Param) {
                            params[i] = values.get(((Param) pa).value());
                        }
                    }
                }
                try {
                    m.setAccessible(true);
                    m.invoke(callback, params);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw new RuntimeException("Callback " + m + " failed", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private boolean namesTask(Annotation a) {
        Class<? extends GroundyTask>[] tasks;
        if (a instanceof OnSuccess) {
            tasks = ((OnSuccess) a).value();
        } else if (a instanceof OnFailure) {
            tasks = ((OnFailure) a).value();
        } else {
            tasks = ((OnStart) a).value();
        }
        for (Class<? extends GroundyTask> t : tasks) {
            if (t.isAssignableFrom(taskClass)) {
                return true;
            }
        }
        return false;
    }
}
