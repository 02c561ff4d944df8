/*
 * Answers an incoming broadcast by checking the signing certificate of the main speed meter
 * package. If the hash of its first signature matches one of two fixed values, it broadcasts back
 * to that package the stored daily figures for the past 29 days. The figures come from the
 * "netdate" preferences, read under keys made of a "1" or "2" prefix plus a formatted date. When
 * the speed meter service has an instance, the current day's mobile and wifi totals from the
 * shared traffic state are added too.
 */
package com.talvovan.speed.meter.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class Fetchlitedata extends BroadcastReceiver {

    /**
     * Called when the BroadcastReceiver is receiving an Intent broadcast.
     * Sends the stored daily usage of the past days to the main app, if that app
     * is signed with a known certificate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        try {
            Signature[] isSignaturesArray;
            if (Build.VERSION.SDK_INT >= 28) {
                // The lookup throws NameNotFoundException when the main package is not installed;
                // the catch at the end absorbs it, so no reply is sent.
                SigningInfo signingInfo = context.getPackageManager().getPackageInfo("com.talvovan.speed.meter", PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                // With multiple signers the contents signers are used; with a single signer the
                // certificate history is preferred when it is present.
                if (!signingInfo.hasMultipleSigners()) {
                    Intrinsics.checkNotNullExpressionValue(signingInfo, "signingInfo");
                    if (signingInfo.getSigningCertificateHistory() != null) {
                        isSignaturesArray = signingInfo.getSigningCertificateHistory();
                    } else {
                        Intrinsics.checkNotNullExpressionValue(signingInfo, "signingInfo");
                        isSignaturesArray = signingInfo.getApkContentsSigners();
                    }
                } else {
                    Intrinsics.checkNotNullExpressionValue(signingInfo, "signingInfo");
                    isSignaturesArray = signingInfo.getApkContentsSigners();
                }
                Intrinsics.checkNotNullExpressionValue(isSignaturesArray, "if(signingInfo.hasMultip\u2026History\n                }");
            } else {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.talvovan.speed.meter", PackageManager.GET_SIGNATURES);
                isSignaturesArray = packageInfo.signatures;
                Intrinsics.checkNotNullExpressionValue(isSignaturesArray, "context.packageManager.g\u2026ET_SIGNATURES).signatures");
            }
            // Only answer when the main app carries one of the expected certificates
            if (isSignaturesArray[0].hashCode() == -287497465 || isSignaturesArray[0].hashCode() == -209217845) {
                SimpleDateFormat dataFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                // A fixed timestamp is formatted with the US locale and checked against its
                // expected text; if they differ, a formatter for the default locale is used for
                // the keys instead.
                if (!Intrinsics.areEqual(dataFormat.format(new Date(1415448221926L)), "08-11-2014"))
                dataFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

                Calendar today = Calendar.getInstance();
                SharedPreferences sp = context.getSharedPreferences("netdate", Context.MODE_PRIVATE);
                float[] prefsdata1 = new float[30];
                float[] prefsdata2 = new float[30];
                // The calendar is stepped back before each read, so index 0 holds yesterday and
                // index 28 holds 29 days ago. Index 29 is never written and stays 0, and a missing
                // key also yields 0.
                for (int i = 0; i <= 28; i++) {
                    today.add(Calendar.DATE, -1);
                    Intrinsics.checkNotNullExpressionValue(today, "today");
                    String result = dataFormat.format(today.getTime());
                    prefsdata1[i] = sp.getFloat("1" + result, 0);
                    prefsdata2[i] = sp.getFloat("2" + result, 0);
                }
                Intent ism = new Intent();
                ism.setAction("com.ism.get.lite.data");
                ism.setPackage("com.talvovan.speed.meter");
                ism.putExtra("prefsdata1", prefsdata1);
                ism.putExtra("prefsdata2", prefsdata2);
                // The totals are saved before mobileToday and wifiToday are read. Without a
                // service instance the today extras are left out of the intent.
                if (SpeedMeterService.instance != null) {
                    ISMApplication.trafficState.saveMobileTotal(context);
                    ISMApplication.trafficState.saveWifiTotal(context);
                    ism.putExtra("today1", ISMApplication.trafficState.mobileToday);
                    ism.putExtra("today2", ISMApplication.trafficState.wifiToday);
                }
                // setPackage above limits delivery of this broadcast to the main package.
                context.sendBroadcast(ism);
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        }
    }
}
