package fr.belvalia.worldfinder.jobs;

import static fr.belvalia.worldfinder.ClientSession.play;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.belvalia.worldfinder.ClientSession;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** FTB Chunks counts as installed but its API cannot load; a toast names it. */
class MapWarningToastFabricTest {
	@Test
	@SuppressWarnings("unchecked")
	void aMapModWhoseApiIsMissingGetsAWarningToast() throws Exception {
		ClassLoader withoutApi = new ClassLoader(getClass().getClassLoader()) {
			// The client and the mod get classes of their own from the class path, FTB Chunks' API left out.
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					if (name.startsWith("dev.ftb.mods.ftbchunks.api.")) {
						throw new ClassNotFoundException(name);
					}
					Class<?> loaded = findLoadedClass(name);
					URL url = getParent().getResource(name.replace('.', '/') + ".class");
					if (loaded != null || url == null || url.getProtocol().equals("jrt")) {
						return loaded != null ? loaded : super.loadClass(name, resolve);
					}
					try (InputStream in = url.openStream()) {
						byte[] bytes = in.readAllBytes();
						return defineClass(name, bytes, 0, bytes.length);
					} catch (IOException failure) {
						throw new ClassNotFoundException(name, failure);
					}
				}
			}
		};
		Callable<List<String>> run = (Callable<List<String>>) withoutApi.loadClass(InClient.class.getName())
				.getDeclaredConstructor().newInstance();
		assertEquals(List.of("Map mod waypoints unavailable: Could not connect to: FTB Chunks"), run.call());
	}

	public static final class InClient implements Callable<List<String>> {
		@Override
		public List<String> call() throws Exception {
			Minecraft client = ClientSession.start("fabric", "ftbchunks");
			// The right-click opens the location menu, whose waypoint check is the first call into the API.
			play("join 12345 100 70 -50 minecraft:overworld", "tick", "key m", "tick 2", "click 600 300 1", "tick");
			return client.method_1566().toasts().stream().map(Object::toString).toList();
		}
	}
}
