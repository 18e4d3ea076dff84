/*
 * Runs a Cordova plugin's actions under Robolectric against a real activity whose package info
 * each test edits through the shadow package manager. Each test sets the signing info, calls the
 * execute helper, then checks the single result captured in the queue. The cases cover a hashed
 * signature, missing signing info and an unknown action.
 */
package com.allabex.gqw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class gqxxwpluginTest {

    /**
     * A thread-safe queue, because the plugin may send its result from a pool thread rather than
     * the test thread.
     */
    private final LinkedBlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
    private CordovaInterfaceImpl cordova;
    private PackageInfo packageInfo;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cordova = new CordovaInterfaceImpl(activity);
        // The package manager hands out this same mutable object, so setting signingInfo in a test
        // changes what the plugin reads.
        packageInfo = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
    }

    // Runs the action as Cordova's PluginManager would and waits for its thread pool.
    private boolean execute(String action) throws Exception {
        gqxxwplugin plugin = new gqxxwplugin();
        plugin.privateInitialize("gqxxwplugin", cordova, null, null);
        boolean handled = plugin.execute(action, new JSONArray(), new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                results.add(pluginResult);
            }
        });
        // Shutting down and then awaiting the pool ensures any queued result exists before the
        // asserts. It also means each plugin run needs the fresh cordova that setUp builds.
        cordova.getThreadPool().shutdown();
        assertTrue(cordova.getThreadPool().awaitTermination(10, TimeUnit.SECONDS));
        return handled;
    }

    @Test
    public void hqqmxxSendsMd5OfFirstSigner() throws Exception {
        SigningInfo signingInfo = new SigningInfo();
        // There are two signers, so the expected hash proves that only the first one is used.
        shadowOf(signingInfo).setSignatures(new Signature[] {
                new Signature("abc".getBytes("US-ASCII")), new Signature(new byte[] {1, 2, 3})});
        packageInfo.signingInfo = signingInfo;

        assertTrue(execute("hqqmxx"));
        // remove throws if the plugin sent nothing, which fails the test.
        PluginResult result = results.remove();
        // getStatus returns an int, hence the comparison against the ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // MD5("abc"), RFC 1321's test suite.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", result.getStrMessage());
    }

    @Test
    public void hqqmxxWithoutSigningInfoSendsError() throws Exception {
        packageInfo.signingInfo = null;

        assertTrue(execute("hqqmxx"));
        PluginResult result = results.remove();
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("获取应用签名时发生未知错误。详细信息：未找到签名信息。", result.getStrMessage());
    }

    @Test
    public void unknownActionIsNotHandled() throws Exception {
        // An unknown action must return false and send no result at all.
        assertFalse(execute("other"));
        assertTrue(results.isEmpty());
    }
}
