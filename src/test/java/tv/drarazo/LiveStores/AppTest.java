package tv.drarazo.LiveStores;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.drarazo.LiveStores.Entity.UserInfo;
import tv.drarazo.LiveStores.Lib.DialogTools;
import tv.drarazo.LiveStores.Lib.GlobalData;
import tv.drarazo.LiveStores.UI.CustomDialog;
import tv.drarazo.LiveStores.server.Accounts;
import tv.drarazo.LiveStores.server.BackendServer;
import tv.drarazo.LiveStores.server.User;

/**
 * What the app's test classes share: the backend replacement for the whole class, a logged-out start and
 * a clean end for every test, users logged in on the app's side, and the small helpers for screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The password of every user {@link #newUser} makes. */
	static final String PASSWORD = "pw1";

	static BackendServer server;
	/** Numbers the users' phone numbers, so that no two are the same. */
	static int phone;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new BackendServer(BackendServer.DEFAULT_PORT);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startLoggedOut() {
		GlobalData.setUserInfo(new UserInfo());
	}

	/** Closes the progress dialogs a test leaves open and leaves no signed-in user behind for the other test classes. */
	@After
	public void closeDialogsAndLogOut() {
		CustomDialog.stopProgressDialog();
		DialogTools.dismissProcessDialog();
		GlobalData.getUserInfo().LogOut();
	}

	static Accounts accounts() {
		return server.part(Accounts.class);
	}

	/** A new user on the server, with a phone number for login id; a null name makes the login id the name. */
	static User newUser(String name) {
		return accounts().addUser(String.format("139%08d", ++phone), PASSWORD, name);
	}

	/** A new user without a name: the server takes the login id for it. */
	static User newUser() {
		return newUser(null);
	}

	/** Signs the app in as u, as the login screen leaves it. */
	static User login(User u) {
		UserInfo info = new UserInfo();
		synchronized (server) {
			info.setSessionKey(accounts().newSession(u));
		}
		info.setUserId("" + u.id);
		info.setUserName(u.name);
		info.setUserSpaceId(u.spaceId);
		info.setBindSpaceId(0);
		GlobalData.setUserInfo(info);
		return u;
	}

	/** A new user, logged in on the app's side. */
	static User login(String name) {
		return login(newUser(name));
	}

	/** Waits up to 10 s for done, running the main looper meanwhile. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor(done, 10000);
	}

	/** Waits up to that many milliseconds for done, running the main looper meanwhile; done is not asked again once true. */
	static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity, created, started and resumed, with an intent carrying the extras given as name, value, name, value, … */
	static <T extends Activity> ActivityController<T> open(Class<T> activity, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), activity);
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(activity, i).setup();
	}

	/** The class name of the next activity a started, or null. */
	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Presses the positive button of the latest alert dialog. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A chat row as "name:message". */
	static String chatLine(Adapter chat, int i) {
		Map<?, ?> row = (Map<?, ?>) chat.getItem(i);
		return row.get("userName") + ":" + row.get("msg");
	}

	static String chatLine(ListView chat, int i) {
		return chatLine(chat.getAdapter(), i);
	}
}
