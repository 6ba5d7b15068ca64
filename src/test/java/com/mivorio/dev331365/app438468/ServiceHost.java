package com.mivorio.dev331365.app438468;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The part of Android that starts and binds the app's services, which Robolectric only records:
 * a started service is created once and gets each intent; an IntentService's work is waited for.
 */
final class ServiceHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;

	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> type) {
		ComponentName name = new ComponentName(app, type);
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			controller = Robolectric.buildService(type).create();
			services.put(name, controller);
		}
		return (T) controller.get();
	}

	/** Hands AudioService's own binder to every bindService of the app. */
	void bindAudioService() {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service(AudioService.class).onBind(null));
	}

	/**
	 * Delivers every intent that the app has started a service with, and what the app does on
	 * their answers, until it starts no more.
	 */
	void deliverStarts() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle()) {
			Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
			service.onStartCommand(intent, 0, ++startId);
			if (service instanceof IntentService) {
				Field looper = IntentService.class.getDeclaredField("mServiceLooper");
				looper.setAccessible(true);
				shadowOf((Looper) looper.get(service)).idle();
			}
		}
	}
}
