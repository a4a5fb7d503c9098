/*
 * Robolectric tests of the DialogStack singleton, using fake dialogs that only record which of
 * their four methods was called. The first test checks push and pop order, and that AppActivity's
 * restart and destroy reach the stack. The second test shows that when push is called from another
 * thread, the UI step is posted to the main looper and cannot run while the stack object's monitor
 * is held.
 */
package com.pritatix.sdk.dialog;

import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DialogStack with the caller's dialogs, and AppActivity's onStart / onDestroy reaching it through the channel service. */
@RunWith(RobolectricTestRunner.class)
public class DialogStackTest {

    private final List<String> events = new ArrayList<>();
    private ActivityController<AppActivity> app;

    @After
    public void closeApp() {
        // The first test destroys the activity itself, so teardown skips a second destroy.
        if (!app.get().isDestroyed()) {
            app.pause().stop().destroy();
        }
    }

    /**
     * Each call appends "<name> <action>" to events, so the list holds the exact call order across
     * all dialogs.
     */
    private IDialog dialog(String name) {
        return new IDialog() {
            public void show() { events.add(name + " show"); }
            public void hide() { events.add(name + " hide"); }
            public void dismiss() { events.add(name + " dismiss"); }
            public void display() { events.add(name + " display"); }
        };
    }

    @Test
    public void pushPopShowAndHideTheDialogsAndTheLifecycleReachesTheStack() {
        app = Phone.start();
        AppActivity activity = app.get();
        DialogStack stack = DialogStack.getInstance();
        IDialog a = dialog("A");
        IDialog b = dialog("B");

        stack.push(a, activity);
        stack.push(b, activity);
        Phone.settle();
        // Only the top dialog counts as shown; the one beneath it is hidden.
        assertTrue(stack.isShow(b, activity));
        assertFalse(stack.isShow(a, activity));
        assertSame(b, stack.pop(activity));
        Phone.settle();
        assertTrue(stack.isShow(a, activity));
        // Pushing B hides A before B shows. Popping dismisses B and brings A back through display,
        // not show.
        assertEquals(Arrays.asList("A show", "A hide", "B show", "B dismiss", "A display"), events);

        // B goes back on top of A before the activity stops.
        stack.push(b, activity);
        app.pause().stop();
        Phone.settle();
        events.clear();
        app.restart().resume();
        Phone.settle();
        // After the restart, only A, the lower dialog, is hidden; B receives no call.
        assertEquals(Arrays.asList("A hide"), events);

        events.clear();
        app.pause().stop().destroy();
        // Destroy dismisses from the top down, B then A, and leaves the stack empty.
        assertEquals(Arrays.asList("B dismiss", "A dismiss"), events);
        assertEquals(0, stack.getStack().size());
    }

    @Test
    public void theUiStepOfPushWaitsWhileAnotherThreadHoldsTheStack() throws Exception {
        app = Phone.start();
        AppActivity activity = app.get();
        DialogStack stack = DialogStack.getInstance();
        // called off the UI thread, push leaves its UI step to the main looper
        Thread caller = new Thread(() -> stack.push(dialog("A"), activity));
        caller.start();
        caller.join();

        List<String> seenWhileHeld = new ArrayList<>();
        CountDownLatch held = new CountDownLatch(1);
        // Holds the stack's monitor for 300 ms while the main looper tries to run the posted step.
        Thread other = new Thread(() -> {
            synchronized (stack) {
                // Released only once the lock is taken, so the idle call below starts while the
                // stack is locked.
                held.countDown();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                // Captured while the lock is still held. An empty events list and a stack of size
                // 0 show that the posted step is waiting.
                seenWhileHeld.addAll(events);
                seenWhileHeld.add("size " + stack.getStack().size());
            }
        });
        other.start();
        held.await();
        // Runs the posted step on the test thread. It blocks until the other thread lets go of the
        // stack, then shows A.
        shadowOf(Looper.getMainLooper()).idle();
        other.join();
        assertEquals(Arrays.asList("size 0"), seenWhileHeld);
        // Once the lock is released, the step completes and A is shown exactly once.
        assertEquals(Arrays.asList("A show"), events);
    }
}
