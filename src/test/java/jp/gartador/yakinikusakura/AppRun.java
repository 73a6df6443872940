package jp.gartador.yakinikusakura;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.gartador.yakinikusakura.utils.ScreenPreference;
import stubserver.PalletServer;

/**
 * Runs the app as its launcher does: the stand-in server on 127.0.0.1:18080 (base_url), then
 * RootActivityImpl under Robolectric, waiting on the main looper until a screen or data shows.
 */
public abstract class AppRun {
	protected PalletServer server;
	protected ActivityController<RootActivityImpl> controller;
	protected RootActivityImpl root;

	@Before
	public void startServer() throws Exception {
		// The preference singleton keeps the Context of an earlier test; each run starts fresh.
		Field instance = ScreenPreference.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		server = new PalletServer();
		server.start(18080);
	}

	@After
	public void stopServer() throws Exception {
		try {
			// the screens' layout threads post after 400 ms; let them land before the activity goes
			if (controller != null) settle(500);
			if (controller != null) controller.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	/** A user the server knows, remembered by the app as on an earlier start. */
	protected String knownUser() throws Exception {
		String xml = post("user/regist/apps_id/12", "device_type=android");
		Matcher m = Pattern.compile("<user><id>(\\d+)</id>").matcher(xml);
		m.find();
		RuntimeEnvironment.getApplication().getSharedPreferences("root_activity", 0).edit().putString("users_id", m.group(1)).commit();
		return m.group(1);
	}

	protected String post(String path, String body) throws Exception {
		HttpURLConnection con = (HttpURLConnection)new URL("http://127.0.0.1:18080/" + path).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("sakura_app:sakura_pass".getBytes()));
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = con.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected RootActivityImpl launch(Intent intent) {
		controller = intent == null ? Robolectric.buildActivity(RootActivityImpl.class) : Robolectric.buildActivity(RootActivityImpl.class, intent);
		root = controller.setup().get();
		return root;
	}

	/** The known user's start, through to Top. */
	protected RootActivityImpl launchToTop() throws Exception {
		knownUser();
		launch(null);
		page(jp.gartador.yakinikusakura.fragment.TopFragment.class);
		return root;
	}

	protected Fragment current() {
		return root.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Waits for the screen of that class in the content frame, resumed and laid out (spinner gone). */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T page(final Class<T> type) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(current()) && current().isResumed() && current().getView() != null
						&& root.findViewById(R.id.root_spinner).getVisibility() == android.view.View.GONE;
			}
		});
		return (T)current();
	}

	protected void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out; showing " + current());
			Thread.sleep(20);
		}
	}

	/** Restarts the stand-in on a copy of its seed where app.txt has one setting changed. */
	protected void reseed(String setting, String changed) throws Exception {
		reseed("app.txt", setting, changed);
	}

	/** Restarts the stand-in on a copy of its seed where that file has one text changed. */
	protected void reseed(String name, String setting, String changed) throws Exception {
		server.stop();
		Path dir = Files.createTempDirectory("seed");
		Files.createDirectories(dir.resolve("seed"));
		try (Stream<Path> seed = Files.list(Paths.get("stubs/server/seed"))) {
			for (Path file : (Iterable<Path>)seed::iterator) Files.copy(file, dir.resolve("seed").resolve(file.getFileName()));
		}
		Path edited = dir.resolve("seed").resolve(name);
		Files.writeString(edited, Files.readString(edited).replace(setting, changed));
		server = new PalletServer(dir);
		server.start(18080);
	}

	/** The arguments of a move_web to that address. */
	protected android.os.Bundle address(String url) {
		android.os.Bundle page = new android.os.Bundle();
		page.putString("MOVE_URL", url);
		return page;
	}

	protected Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Lets the replies and layout threads in flight settle. */
	protected void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
