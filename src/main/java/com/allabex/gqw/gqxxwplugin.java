/*
 * Returns the hex MD5 digest of the running app's first APK signing certificate to JavaScript
 * through the Cordova action "hqqmxx". execute matches the action and hands the work to Cordova's
 * thread pool, hqqmxx reads the package signers, and calculateSignatureMd5 hashes the first one;
 * failures reach JavaScript as error callbacks.
 */
package com.allabex.gqw;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class gqxxwplugin extends CordovaPlugin {

    // 定义日志标签，方便过滤和查看
    private static final String TAG = "gqxxwplugin";
    // 定义 ACTION 常量
    private static final String ACTION_HQQMXX = "hqqmxx";
    // 定义 MD5 算法常量
    private static final String ALGORITHM_MD5 = "MD5";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Any other action returns false, telling Cordova this plugin does not handle it.
        if (ACTION_HQQMXX.equals(action)) {
            Log.d(TAG, "Action " + ACTION_HQQMXX + " called");
            // 使用 Cordova 提供的线程池来执行耗时操作
            cordova.getThreadPool().execute(() -> {
                try {
                    String signature = hqqmxx();
                    Log.d(TAG, "Signature MD5: " + signature);
                    callbackContext.success(signature);
                } catch (NoSuchAlgorithmException e) {
                    String errorMessage = "无法找到指定的算法：" + ALGORITHM_MD5 + "。详细信息：" + e.getMessage();
                    Log.e(TAG, "NoSuchAlgorithmException: " + e.getMessage());
                    callbackContext.error(errorMessage);
                } catch (Exception e) {
                    String errorMessage = "获取应用签名时发生未知错误。详细信息：" + e.getMessage();
                    Log.e(TAG, "Exception: " + e.getMessage());
                    callbackContext.error(errorMessage);
                }
            });
            // True only means the action was accepted; success or error is sent later from the
            // pool thread.
            return true;
        }
        return false;
    }

    private String hqqmxx() throws Exception {
        Context context = cordova.getActivity().getApplicationContext();
        String packageName = context.getPackageName();
        // The GET_SIGNING_CERTIFICATES flag and signingInfo exist only from API level 28.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);

        if (packageInfo.signingInfo != null) {
            // Only the first signer is hashed, so an APK with several signers reports just one.
            Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
            if (signatures != null && signatures.length > 0) {
                return calculateSignatureMd5(signatures[0]);
            }
        }
        // 抛出异常，让调用方明确知道具体的错误
        throw new IllegalStateException("未找到签名信息。");
    }

    /**
     * 计算签名的 MD5 值
     *
     * @param signature PackageInfo 中的签名对象
     * @return 消息摘要的一个 MD5 值，格式化为字符串
     * @throws NoSuchAlgorithmException 如果系统中没有所请求的算法
     */
    private String calculateSignatureMd5(Signature signature) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(ALGORITHM_MD5);
        md.update(signature.toByteArray());
        byte[] digest = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Each byte becomes two zero-padded lowercase hex digits, so 5 gives "05" and -1 gives
            // "ff"; the 16-byte digest yields 32 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
