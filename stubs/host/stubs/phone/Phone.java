/*
 * Stand-in for the phone, written for this build: starts the SDK server replacement and the game's
 * AppActivity under Robolectric and plays the JavaScript side from a calls file, one call a line:
 *   callNative NAME JSON          CocosBridge.callNative(NAME, JSON)
 *   CocosUtils METHOD [INT]       a static call of CocosUtils, its answer printed
 *   back                          the back key
 *   dialog BUTTON [INPUT]         types INPUT into the shown dialog's text field, clicks BUTTON
 *   vivo METHOD                   a test hook of the vivo stand-in (logout, cancelNextLogin)
 *   activation GAME               the server asks the game's accounts for an activation code
 *   permission JSON               PermissionHelper.requestPermission(activity, JSON, cb), cb's answer printed
 *   grant | deny                  the system's answer to the last permission request
 *   stack push NAME | pop         DialogStack.push/pop of a dialog that prints what is done to it
 * After each line it runs the main looper until the answers have arrived. What JavaScript receives
 * is printed by the engine stand-in ("JS <- "), each request by the server ("SERVER <- "), each
 * dialog shown here ("DIALOG "; a WebView in it loads its page from the server here, as the
 * phone's browser engine would) and each activity the app starts ("ACTIVITY ").
 * Run: mvn -q test-compile exec:exec@phone -Dcalls=FILE
 */
package stubs.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.pritatix.sdk.business.permission.PermissionHelper;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.CocosBridge;
import org.cocos2dx.javascript.CocosUtils;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.SdkServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    private static int sDialogsPrinted;
    /** The head of a line that ShadowLog prints: "D/tag: " */
    private static final Pattern LOG_HEAD = Pattern.compile("^(\\w/[^:]*): ");
    private static PrintStream sLog;

    public static void main(String[] args) {
        System.setProperty("phone.calls", args.length > 0 ? args[0] : "");
        System.setProperty("robolectric.logging", "stdout");
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(f -> System.out.println("PHONE failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        ActivityController<AppActivity> app = start();
        System.out.println("PHONE PritatixSDK.getInitFlag() = " + PritatixSDK.getInitFlag());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("phone.calls")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("PHONE > " + line);
            call(app.get(), line.trim());
            for (Intent i; (i = shadowOf(app.get()).getNextStartedActivity()) != null; ) {
                System.out.println("ACTIVITY " + describe(i));
            }
        }
        app.pause().stop().destroy();
        settle();
    }

    /** Starts the server replacement and AppActivity, and runs the SDK's init to its end. */
    public static ActivityController<AppActivity> start() {
        logToFeed();
        ShadowProcess.setPid((int) ProcessHandle.current().pid()); // the app runs in this process
        SdkServer.start();
        sDialogsPrinted = 0;
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        return app;
    }

    /**
     * The phone's log: what the app logs through android.util.Log still reaches ShadowLog's stream
     * (the screen, for the launcher) and also, in the device's brief format with the app's process
     * id, $LOGCAT_FEED, which the logcat stand-in (stubs/bin/logcat) prints. The feed starts empty.
     */
    private static void logToFeed() {
        String feedPath = System.getenv("LOGCAT_FEED");
        if (feedPath == null || (sLog != null && ShadowLog.stream == sLog)) {
            return;
        }
        final PrintStream screen = ShadowLog.stream;
        try {
            final OutputStream feed = new FileOutputStream(feedPath);
            sLog = new PrintStream(new OutputStream() {
                private final ByteArrayOutputStream line = new ByteArrayOutputStream();
                private String head = "";

                @Override
                public void write(int b) throws IOException {
                    if (screen != null) {
                        screen.write(b);
                    }
                    if (b != '\n') {
                        line.write(b);
                        return;
                    }
                    String text = line.toString(StandardCharsets.UTF_8);
                    line.reset();
                    Matcher m = LOG_HEAD.matcher(text);
                    if (m.lookingAt()) { // the lines of a stack trace keep the head of their log line
                        head = String.format("%s(%5d): ", m.group(1), android.os.Process.myPid());
                        text = text.substring(m.end());
                    }
                    feed.write((head + text + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }, true, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowLog.stream = sLog;
    }

    public static void call(AppActivity activity, String line) throws Exception {
        String[] part = line.split(" ", 3);
        switch (part[0]) {
            case "callNative":
                CocosBridge.callNative(part[1], part.length > 2 ? part[2] : "{}");
                break;
            case "CocosUtils":
                Object answer = part.length > 2
                        ? CocosUtils.class.getMethod(part[1], int.class).invoke(null, Integer.parseInt(part[2]))
                        : CocosUtils.class.getMethod(part[1]).invoke(null);
                System.out.println("JS <- CocosUtils." + part[1] + " = " + answer);
                break;
            case "back":
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            case "dialog":
                click(part[1], part.length > 2 ? part[2] : null);
                break;
            case "vivo":
                VivoUnionSDK.class.getMethod(part[1]).invoke(null);
                break;
            case "activation":
                SdkServer.setGameNeedsActivation(part[1], true);
                break;
            case "permission":
                PermissionHelper.getInstance().requestPermission(activity, line.substring(line.indexOf(' ') + 1),
                        result -> System.out.println("PERMISSION <- " + result));
                break;
            case "grant":
            case "deny":
                answerPermission(activity, "grant".equals(part[0]));
                break;
            case "stack":
                if ("push".equals(part[1])) {
                    DialogStack.getInstance().push(stackDialog(part[2]), activity);
                } else {
                    DialogStack.getInstance().pop(activity);
                }
                break;
            default:
                System.out.println("PHONE unknown call: " + line);
        }
        settle();
    }

    /** The system's answer to the activity's last permission request, by the path Android takes back to it. */
    public static void answerPermission(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        System.out.println("SYSTEM " + (granted ? "grant " : "deny ") + String.join(",", asked.requestedPermissions));
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer);
    }

    /** A caller's dialog for DialogStack: prints what is done to it. */
    private static IDialog stackDialog(String name) {
        return new IDialog() {
            public void show() { System.out.println("STACK " + name + " show"); }
            public void hide() { System.out.println("STACK " + name + " hide"); }
            public void dismiss() { System.out.println("STACK " + name + " dismiss"); }
            public void display() { System.out.println("STACK " + name + " display"); }
        };
    }

    /** Types input (when given) into the newest shown dialog and clicks its button with that text. */
    public static void click(String button, String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        if (input != null) {
            find(root, EditText.class, null).setText(input);
        }
        if (dialog instanceof AlertDialog) {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button b = ((AlertDialog) dialog).getButton(which);
                if (b != null && button.contentEquals(b.getText())) {
                    b.performClick();
                    return;
                }
            }
        }
        find(root, Button.class, button).performClick();
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper, with its clock, until nothing new has come for a second: answers from
     * background threads reach the main looper only while it runs.
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        int seen = -1;
        while (System.currentTimeMillis() < deadline) {
            looper.idleFor(Duration.ofMillis(200));
            int now = Cocos2dxJavascriptJavaBridge.evaluated().size() + SdkServer.start().requests().size()
                    + ShadowDialog.getShownDialogs().size();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1000) {
                break;
            }
            printDialogs();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        printDialogs();
    }

    private static void printDialogs() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; sDialogsPrinted < shown.size(); sDialogsPrinted++) {
            Dialog dialog = shown.get(sDialogsPrinted);
            StringBuilder text = new StringBuilder("DIALOG ");
            if (dialog instanceof AlertDialog) {
                text.append("[").append(shadowOf((AlertDialog) dialog).getTitle()).append("] ")
                        .append(shadowOf((AlertDialog) dialog).getMessage());
            }
            appendTexts(dialog.getWindow().getDecorView(), text);
            System.out.println(text);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
            Object value = extras.get(key);
            text.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : value);
        }
        return text.toString();
    }

    private static void appendTexts(View view, StringBuilder text) {
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            text.append(" WEB ").append(url);
            try (InputStream page = new URL(url).openStream()) {
                page.readAllBytes();
            } catch (Exception e) {
                text.append(" (").append(e).append(")");
            }
        }
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            text.append(" (").append(((Button) view).getText()).append(")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
