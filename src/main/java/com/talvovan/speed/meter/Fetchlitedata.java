/*
 * Answers a broadcast by sending stored daily figures to one fixed package, but only if that
 * package's first signing certificate hashes to one of two accepted values. It builds a date key
 * for each of the previous 29 days, reads two float series from the "netdate" preferences, and
 * adds today's totals from the shared traffic state while the service instance exists.
 */
package com.talvovan.speed.meter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.talvovan.speed.meter.lite.ISMApplication;
import com.talvovan.speed.meter.lite.SpeedMeterService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.feedback.TrafficState;

import kotlin.jvm.internal.Intrinsics;

public final class Fetchlitedata extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        try {
            final Signature[] sig;
            // From API P on, signing info is used; with a single signer the certificate history is
            // read, otherwise the current content signers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signatures =
                        context.getPackageManager().getPackageInfo("com.talvovan.speed.meter",
                                PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                if (!signatures.hasMultipleSigners() && !(signatures.getSigningCertificateHistory() ==
                        null)) {
                    sig = signatures.getSigningCertificateHistory();
                } else {
                    sig = signatures.getApkContentsSigners();
                }
            } else {
                sig = context.getPackageManager().getPackageInfo("com.talvovan.speed.meter",
                        PackageManager.GET_SIGNATURES).signatures;
            }
            // Only the first certificate's hash is checked; any other value, or a missing package,
            // returns without broadcasting.
            switch (sig[0].hashCode()) {
                case -287497465:
                    case -209217845:
                    break;
                default:
                    return;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            return;
        }
        // A fixed instant is formatted with the US locale and compared with the expected text; if
        // they differ, the default locale's format is used for the day keys instead.
        DateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // if the US locale does not give the expected date string, fall back to the default locale
        String date = simpleDateFormat.format(1415448221926L);
        if (!Intrinsics.areEqual(date, "08-11-2014")) {
            simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.getDefault());
        }
        final Calendar calendar = Calendar.getInstance();
        final SharedPreferences stateStore =
                context.getSharedPreferences("netdate", Context.MODE_PRIVATE);
        final float[] barHeights = new float[30];
        final float[] previousForTrend = new float[30];
        int i = 0;
        // Each pass moves the calendar back one day before formatting, so index 0 holds yesterday
        // and index 28 the day 29 days ago; today is never read here.
        while (i < 29) {
            calendar.add(Calendar.DATE, -1);
            final String dayToken = simpleDateFormat.format(calendar.getTime());
            // Keys are "1" or "2" followed by the day string; a missing key reads as 0.
            barHeights[i] = stateStore.getFloat("1" + dayToken, 0.0f);
            previousForTrend[i] = stateStore.getFloat("2" + dayToken, 0.0f);
            i++;
        }
        final Intent outbound = new Intent();
        outbound.setAction("com.ism.get.lite.data");
        outbound.setPackage("com.talvovan.speed.meter");
        outbound.putExtra("prefsdata1", barHeights);
        outbound.putExtra("prefsdata2", previousForTrend);
        // Stored totals are saved first, then today's values are attached.
        if (!(SpeedMeterService.instance == null)) {
            TrafficState state = ISMApplication.trafficState;
            // Update the stored totals before reading today's values.
            ISMApplication.trafficState.saveWifiTotal(context);
            ISMApplication.trafficState.saveMobileTotal(context);
            outbound.putExtra("today1", state.wifiToday);
            outbound.putExtra("today2", state.mobileToday);
        }
        // The package was set above, so only that app receives the arrays.
        context.sendBroadcast(outbound);
    }
}
