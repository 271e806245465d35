/*
 * Replaces bindService and unbindService on every ContextImpl with a small in-process host.
 * running maps a service class name to its single controller, and connections maps each connection
 * to the name it is bound to. Both calls post their work to the main looper, so a service is
 * created and onServiceConnected called only when that looper is idled, for example by
 * SdkHarness.await. Every access to the maps holds the class lock.
 */
package com.quasara.point.icignal;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays the device's service manager, which Robolectric lacks: a bound service is created (on the
 * main looper, as on a device), its binder is handed to the connection, and it is destroyed when
 * its last connection is unbound.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowServiceHost extends ShadowContextImpl {
    /**
     * One controller per class name, shared by all of its connections; insertion order makes
     * stopAll destroy services in the order they were created.
     */
    static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /**
     * A connection maps to one name; binding the same connection again overwrites its entry.
     */
    private static final Map<ServiceConnection, String> connections = new LinkedHashMap<>();

    public static synchronized boolean isRunning(Class<?> service) {
        return running.containsKey(service.getName());
    }

    @SuppressWarnings("unchecked")
    static <T extends Service> T get(Class<T> service) {
        synchronized (ShadowServiceHost.class) {
            ServiceController<? extends Service> controller = running.get(service.getName());
            return controller == null ? null : (T) controller.get();
        }
    }

    /**
     * The maps are copied and cleared under the lock and the services destroyed after it is
     * released; connections are not told of the disconnection, and unbind is not called before
     * destroy.
     */
    public static void stopAll() {
        Map<String, ServiceController<? extends Service>> left;
        synchronized (ShadowServiceHost.class) {
            left = new LinkedHashMap<>(running);
            running.clear();
            connections.clear();
        }
        for (ServiceController<? extends Service> controller : left.values()) {
            controller.destroy();
        }
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller;
            synchronized (ShadowServiceHost.class) {
                controller = running.get(name);
            }
            // The service is created on its first bind only; later binds reuse it but still call
            // onBind with their own intent.
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    // Thrown on the main looper when the posted task runs, not to the caller,
                    // which has already received true.
                    throw new IllegalStateException(e);
                }
                synchronized (ShadowServiceHost.class) {
                    running.put(name, controller);
                }
            }
            IBinder binder = controller.get().onBind(intent);
            synchronized (ShadowServiceHost.class) {
                connections.put(conn, name);
            }
            conn.onServiceConnected(intent.getComponent(), binder);
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ServiceController<? extends Service> done = null;
            synchronized (ShadowServiceHost.class) {
                String name = connections.remove(conn);
                // The service is destroyed only when no other connection still names it; an
                // unknown connection changes nothing.
                if (name != null && !connections.containsValue(name)) {
                    done = running.remove(name);
                }
            }
            if (done != null) {
                done.unbind().destroy();
            }
        });
    }
}
