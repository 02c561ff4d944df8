/*
 * Keeps a once-a-second loop that samples network byte counters through TrafficStats1 and turns
 * them into per-tick rates for a SpeedMeterService. Each tick picks the Wi-Fi, mobile or unknown
 * branch from the flags on the static ISMApplication.trafficState and subtracts the baselines left
 * by the previous tick. It drops suspicious jumps, adds accepted bytes to pending totals and saves
 * them from time to time. While the stored interface index is 0, it also probes for a working one.
 * It then writes the deltas to the service's history ring, posts notifications, stores the new
 * baselines and posts the next tick.
 */
package app.feedback;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Message;

import com.talvovan.speed.meter.lite.ISMApplication;
import com.talvovan.speed.meter.lite.SpeedMeterService;
import com.talvovan.speed.meter.lite.TrafficStats1;

import common.IconStyle;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Handler that runs one tick per message and queues the next itself. The per-tick deltas live in
 * fields so that the notification step reads the values the network branch left there.
 */
public final class SpeedUpdateHandler extends Handler {
    /**
     * Mobile usage in megabytes, computed only in the mobile branch as the kilobyte figure divided
     * by 1024, plus carryMb, and compared against service.limit.
     */
    public float totalMb;
    /**
     * Megabyte offset added onto totalMb on every mobile tick.
     */
    public float carryMb;
    /**
     * Bytes moved since the previous tick, or bits once useBits has multiplied it by 8. It is
     * zeroed whenever the filter drops a tick.
     */
    public long totalDelta;
    public long rxDelta;
    public long txDelta;
    /**
     * Weak, so a queued message does not keep the service reachable. Each tick checks it before
     * touching the service.
     */
    public final WeakReference<SpeedMeterService> serviceRef;
    /**
     * Mobile rx counters for indexes 1 to 8, captured on the tick where refreshCount is 1. Later
     * probes subtract them to see which index moved.
     */
    public final long[] baselineRx;
    public final long[] baselineTx;
    /**
     * Wi-Fi counters for indexes 1 to 4, captured on the tick where refreshCount is 1 and compared
     * on every later probe. Slot 0 is never written.
     */
    public final long[] wifiTxSnapshot;
    public final long[] wifiRxSnapshot;
    // Per-interface byte counts taken on the first tick; slot 41 holds the interface count
    public final long[] ifaceBaselines;

    /**
     * The no-argument Handler constructor binds to the Looper of the calling thread, so this must
     * be built on a thread that has one.
     */
    public SpeedUpdateHandler(SpeedMeterService service) {
        super();
        this.serviceRef = new WeakReference<>(service);
        this.baselineRx = new long[9];
        this.baselineTx = new long[9];
        this.wifiTxSnapshot = new long[5];
        this.wifiRxSnapshot = new long[5];
        // Slots 0 to 39 hold per-interface totals, one for each name index in /sys/class/net/.
        // Slot 41 holds how many names were recorded.
        this.ifaceBaselines = new long[42];
    }

    // Picks the interface whose traffic since the first tick is closest to the mobile counters, or "0"
    public final String detectMobileInterface() {
        // Lists the names again so that index ix can be matched against ifaceBaselines[ix]. The
        // cap of 40 keeps indexes inside the stored slots.
        String[] interfaces = new File("/sys/class/net/").list();
        int length = interfaces != null ? interfaces.length : 0;
        if (length > 40) {
            length = 40;
        }
        // If the count differs from the one recorded on the first tick, or no baseline was taken
        // (slot 41 is still 0 while names exist), the stored indexes cannot be trusted and the
        // method gives up with "0".
        if (ifaceBaselines[41] != length) {
            return "0";
        }
        int best = -1;
        long bestDiff = Long.MAX_VALUE;
        // The target is the combined rx and tx bytes reported for index -5. Each candidate
        // interface's absolute total is measured against it.
        long mobileRx = TrafficStats1.getMobileRx(-5);
        long mobileTotal = TrafficStats1.getMobileTx(-5) + mobileRx;
        for (int ix = 0; ix < length; ix++) {
            // Skips the six listed names, so only other interfaces can be chosen.
            if (!"rndis0".equals(interfaces[ix]) && !"usb0".equals(interfaces[ix]) && !"wlan0".equals(interfaces[ix]) && !"lo".equals(interfaces[ix]) && !"tun0".equals(interfaces[ix]) && !"rmnet_ipa0".equals(interfaces[ix])) {
                long ifaceBytes = TrafficStats1.getIfaceRxByte(interfaces[ix]) + TrafficStats1.getIfaceTxByte(interfaces[ix]);
                // Only interfaces whose total grew since the baseline are candidates. Among those,
                // the one whose total is nearest to mobileTotal wins, and a tie keeps the earlier
                // index.
                if (ifaceBytes - ifaceBaselines[ix] > 0) {
                    long abs = Math.abs(ifaceBytes - mobileTotal);
                    if (abs < bestDiff) {
                        bestDiff = abs;
                        best = ix;
                    }
                }
            }
        }
        // With no candidate the result is "0". Above 1,000,000 target bytes the nearest name is
        // accepted outright. At 200,000 or below it is rejected. In between, the gap must be under
        // 20% of the target: with a target of 500,000, a gap of 80,000 (0.16) returns the name,
        // while a gap of 120,000 (0.24) returns "0".
        return best >= 0 ? mobileTotal > 1000000 ? "" + interfaces[best] : (mobileTotal <= 200000 || (float) bestDiff / mobileTotal >= 0.2f) ? "0" : "" + interfaces[best] : "0";
    }

    /**
     * Runs one tick. The network branch fills the three delta fields, and everything after the
     * labelled block consumes them. "break update" anywhere jumps straight to the bits conversion,
     * history, notification and baseline steps, so those always run.
     */
    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        WeakReference<SpeedMeterService> weakReference = this.serviceRef;
        // Returning here skips the re-post at the end, so the loop stops for good once the service
        // has been collected.
        if (weakReference.get() == null) {
            return;
        }
        SpeedMeterService service = weakReference.get();
        // get() is called again and may now return null, so the result is checked again. A null
        // here still falls through to the re-post.
        if (service != null) {
            // The checks below for 1, for 129 and for multiples of 4, 60 and 120 all see the value
            // after this increment.
            service.refreshCount++;
            service.historyIndex++;
            TrafficState trafficState = ISMApplication.trafficState;
            boolean interfaceUnset = false;
            update:
            {
                // Wi-Fi is checked first, so it wins over the mobile and unknown flags when
                // several are set.
                if (trafficState.wifiConnected) {
                    int wifiInterface = trafficState.wifiInterface;
                    trafficState.txBytes = TrafficStats1.getTotalTx(wifiInterface);
                    trafficState.rxBytes = TrafficStats1.getTotalRx(wifiInterface);
                    trafficState.totalBytes = trafficState.rxBytes + trafficState.txBytes;
                    long totalBytes = trafficState.totalBytes;
                    // Subtracts the baselines stored at the end of the previous tick. On the first
                    // Wi-Fi tick after a start the baseline may be 0, and the filter below handles
                    // that case.
                    this.totalDelta = totalBytes - trafficState.totalBaseline;
                    long rxBytes = trafficState.rxBytes;
                    this.rxDelta = rxBytes - trafficState.rxBaseline;
                    long txBytes = trafficState.txBytes;
                    this.txDelta = txBytes - trafficState.txBaseline;
                    // Negative or suspicious jumps are dropped; after 15 in a row the new baseline is accepted
                    wifiCheck:
                    {
                        // A delta survives only if it is non-negative, totalBaseline is non-zero,
                        // and either it is at most 5,000,000 bytes or totalBaseline has reached
                        // wifiPeak. A zero totalBaseline would make the delta the whole counter, so
                        // that tick is dropped. Example: a 6,000,000 jump with totalBaseline
                        // 2,000,000 and wifiPeak 9,000,000 is zeroed.
                        if (this.totalDelta >= 0L) {
                            if (trafficState.totalBaseline != 0L) {
                                if (this.totalDelta <= 5000000L || service.wifiDroppedTicks >= 15) {
                                    service.wifiDroppedTicks = 0;
                                    break wifiCheck;
                                }
                                long totalBaseline = trafficState.totalBaseline;
                                if (totalBaseline >= trafficState.wifiPeak) {
                                    service.wifiDroppedTicks = 0;
                                    break wifiCheck;
                                }
                            }
                        }
                        this.totalDelta = 0L;
                        this.txDelta = 0L;
                        this.rxDelta = 0L;
                        service.wifiDroppedTicks++;
                        // Saving here flushes whatever wifiPending holds. The baselines still
                        // advance at the end of the tick, so the dropped jump is never counted on
                        // a later tick either.
                        trafficState.saveWifiTotal(null);
                    }
                    // After 15 drops in a row, the previous counter becomes wifiPeak. Later ticks
                    // whose baseline is at or above it pass the large-jump test.
                    if (service.wifiDroppedTicks == 15) {
                        trafficState.wifiPeak = trafficState.totalBaseline;
                        service.wifiDroppedTicks = 0;
                    }
                    trafficState.wifiPending += this.totalDelta;
                    // A save happens on every 60th tick, such as refreshCount 120, or sooner once
                    // more than 4,000,000 unsaved bytes have built up.
                    if (service.refreshCount % 60 != 0) {
                        if (trafficState.wifiPending > 4000000L) {
                            trafficState.saveWifiTotal(null);
                        }
                    } else {
                        trafficState.saveWifiTotal(null);
                    }
                    SpeedMeterService.SpeedFormatter speedFormatter = SpeedMeterService.formatter;
                    float wifiToday = trafficState.wifiToday;
                    // Adds the saved and unsaved byte totals and divides by 1024 before
                    // formatting. For example, 2,048,000 bytes are passed in as 2000.
                    service.wifiTotal = speedFormatter.formatSpeed((wifiToday + trafficState.wifiPending) / 1024f);
                    // While no Wi-Fi index is known, indexes 1 to 4 are probed on ticks 1, 5, 9
                    // and so on. A missing native counter (UnsatisfiedLinkError) ends the branch
                    // for this tick.
                    if (trafficState.wifiInterface == 0) {
                        int refreshCount = service.refreshCount;
                        if (refreshCount % 4 == 1) {
                            if (refreshCount == 1) {
                                for (int index = 1; index < 5; index++) {
                                    try {
                                        this.wifiTxSnapshot[index] = TrafficStats1.getTotalTx(index);
                                        this.wifiRxSnapshot[index] = TrafficStats1.getTotalRx(index);
                                    } catch (UnsatisfiedLinkError e) {
                                        break update;
                                    }
                                }
                            } else {
                                for (int index = 1; index < 5; index++) {
                                    try {
                                        // Both directions must have grown since the tick-1
                                        // snapshot. The loop does not stop at a match, so the
                                        // highest matching index is the one left set.
                                        if (TrafficStats1.getTotalTx(index) - this.wifiTxSnapshot[index] > 0L
                                                && TrafficStats1.getTotalRx(index) - this.wifiRxSnapshot[index] > 0L) {
                                            TrafficState current = ISMApplication.trafficState;
                                            current.wifiInterface = index;
                                            SharedPreferences preferences = service.getPreferences();
                                            if (preferences != null) {
                                                SharedPreferences.Editor editor = preferences.edit();
                                                if (editor != null) {
                                                    SharedPreferences.Editor updated = editor.putInt("wifi_interface", current.wifiInterface);
                                                    if (updated != null) {
                                                        updated.apply();
                                                    }
                                                }
                                            }
                                            // Rereads the counters under the new index, so the
                                            // baselines stored at the end of this tick belong to
                                            // it. This tick's deltas were already taken from the
                                            // old index.
                                            int newInterface = current.wifiInterface;
                                            current.txBytes = TrafficStats1.getTotalTx(newInterface);
                                            current.rxBytes = TrafficStats1.getTotalRx(newInterface);
                                            current.totalBytes = current.rxBytes + current.txBytes;
                                            current.saveWifiTotal(null);
                                        }
                                    } catch (UnsatisfiedLinkError e) {
                                        break update;
                                    }
                                }
                            }
                            try {
                                // Tick 129 is itself a probe tick (129 = 4 × 32 + 1). If the saved
                                // "wifi_interface" is still 0 and index -5 reports transmitted
                                // bytes, the code falls back to -5. With no preferences,
                                // interfaceUnset stays false and nothing changes.
                                if (service.refreshCount == 129) {
                                    SharedPreferences preferences = service.getPreferences();
                                    if (preferences != null && preferences.getInt("wifi_interface", 0) == 0) {
                                        interfaceUnset = true;
                                    }
                                    if (interfaceUnset && TrafficStats1.getTotalTx(-5) > 0L) {
                                        SharedPreferences preferences1 = service.getPreferences();
                                        if (preferences1 != null) {
                                            SharedPreferences.Editor editor = preferences1.edit();
                                            if (editor != null) {
                                                SharedPreferences.Editor updated = editor.putInt("wifi_interface", -5);
                                                if (updated != null) {
                                                    updated.apply();
                                                }
                                            }
                                        }
                                        TrafficState current = ISMApplication.trafficState;
                                        current.wifiInterface = -5;
                                        current.saveWifiTotal(null);
                                    }
                                }
                            } catch (UnsatisfiedLinkError e) {
                                // native counters unavailable; keep going
                            }
                        }
                    }
                } else {
                    // With no known network, an unknown connection reads index -5 and reports raw
                    // deltas, with no filter, no pending total and no save. Otherwise the deltas
                    // are zero and the byte fields keep their old values.
                    if (!trafficState.mobileConnected) {
                        if (trafficState.unknownConnected) {
                            trafficState.txBytes = TrafficStats1.getTotalTx(-5);
                            trafficState.rxBytes = TrafficStats1.getTotalRx(-5);
                            long rxBytes = trafficState.rxBytes;
                            trafficState.totalBytes = rxBytes + trafficState.txBytes;
                            long totalBytes = trafficState.totalBytes;
                            this.totalDelta = totalBytes - trafficState.totalBaseline;
                            long rxBytes1 = trafficState.rxBytes;
                            this.rxDelta = rxBytes1 - trafficState.rxBaseline;
                            long txBytes = trafficState.txBytes;
                            this.txDelta = txBytes - trafficState.txBaseline;
                            break update;
                        }
                        this.totalDelta = 0L;
                        this.txDelta = 0L;
                        this.rxDelta = 0L;
                        break update;
                    }
                    // The deltas below read totalBytes, rxBytes and txBytes after this call, for
                    // the stored mobileInterface.
                    trafficState.updateTrafficCounters(trafficState.mobileInterface);
                    long totalBytes = trafficState.totalBytes;
                    this.totalDelta = totalBytes - trafficState.totalBaseline;
                    long rxBytes = trafficState.rxBytes;
                    this.rxDelta = rxBytes - trafficState.rxBaseline;
                    long txBytes = trafficState.txBytes;
                    this.txDelta = txBytes - trafficState.txBaseline;
                    // Negative or suspicious jumps are dropped; after 15 in a row the new baseline is accepted
                    mobileCheck:
                    {
                        // This is the same filter as the Wi-Fi branch, but counted in
                        // mobileDroppedTicks, compared against mobilePeak, and saved through
                        // saveMobileTotal.
                        if (this.totalDelta >= 0L) {
                            if (trafficState.totalBaseline != 0L) {
                                if (this.totalDelta <= 5000000L || service.mobileDroppedTicks >= 15) {
                                    service.mobileDroppedTicks = 0;
                                    break mobileCheck;
                                }
                                long totalBaseline = trafficState.totalBaseline;
                                if (totalBaseline >= trafficState.mobilePeak) {
                                    service.mobileDroppedTicks = 0;
                                    break mobileCheck;
                                }
                            }
                        }
                        this.totalDelta = 0L;
                        this.txDelta = 0L;
                        this.rxDelta = 0L;
                        service.mobileDroppedTicks++;
                        trafficState.saveMobileTotal(null);
                    }
                    if (service.mobileDroppedTicks == 15) {
                        trafficState.mobilePeak = trafficState.totalBaseline;
                        service.mobileDroppedTicks = 0;
                    }
                    // The local named mobilePending holds kilobytes of saved plus unsaved usage.
                    // For example, 3,145,728 bytes give 3072, and totalMb becomes 3.0 plus
                    // carryMb.
                    trafficState.mobilePending += this.totalDelta;
                    float mobileToday = trafficState.mobileToday;
                    float mobilePending = (mobileToday + trafficState.mobilePending) / 1024f;
                    SpeedMeterService.SpeedFormatter speedFormatter = SpeedMeterService.formatter;
                    service.mobileTotal = speedFormatter.formatSpeed(mobilePending);
                    this.totalMb = (mobilePending / 1024f) + this.carryMb;
                    // The size test uses the combined figure including mobileToday, not
                    // mobilePending alone.
                    if (service.refreshCount % 120 == 0 || mobilePending > 1000.0f) {
                        // Saves on every 120th tick, or whenever the combined kilobyte figure is
                        // over 1000.
                        trafficState.saveMobileTotal(null);
                    }
                    // A limit of 0 or less sets no text. Otherwise the percentage is totalMb × 100
                    // / limit: 450 MB of a 500 MB limit gives 90 with one decimal. At or over the
                    // limit, warningLabel is prefixed and the percentage is formatted as an
                    // integer.
                    int limit = service.limit;
                    if (limit > 0) {
                        if (this.totalMb < limit) {
                            trafficState.setSignalText(speedFormatter.formatSpeed(this.totalMb * 1024f) + " (" + SpeedMeterService.oneDecimalFormat.format((this.totalMb * 100) / service.limit) + service.usedLabel);
                        } else {
                            trafficState.setSignalText(service.warningLabel + speedFormatter.formatSpeed(this.totalMb * 1024f) + " (" + SpeedMeterService.integerFormat.format((this.totalMb * 100) / service.limit) + service.usedLabel);
                        }
                    }
                    // While mobileInterface is 0, probing runs on ticks 1, 5, 9 and so on. An
                    // index -5 counter with received bytes is adopted at once and skips the
                    // per-index probes.
                    if (trafficState.mobileInterface == 0 && service.refreshCount % 4 == 1) {
                        TrafficState detected = null;
                        try {
                            if (TrafficStats1.getMobileRx(-5) > 0L) {
                                SharedPreferences preferences = service.getPreferences();
                                if (preferences != null) {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    if (editor != null) {
                                        SharedPreferences.Editor updated = editor.putInt("mob_interface", -5);
                                        if (updated != null) {
                                            updated.apply();
                                        }
                                    }
                                }
                                trafficState.mobileInterface = -5;
                            } else if (service.refreshCount == 1) {
                                // First tick only: snapshots indexes 1 to 8 and every interface
                                // total, recording the name count in slot 41 for
                                // detectMobileInterface to check later.
                                for (int index = 1; index < 9; index++) {
                                    this.baselineRx[index] = TrafficStats1.getMobileRx(index);
                                    this.baselineTx[index] = TrafficStats1.getMobileTx(index);
                                }
                                String[] interfaces = new File("/sys/class/net/").list();
                                int length = interfaces != null ? interfaces.length : 0;
                                if (length > 40) {
                                    length = 40;
                                }
                                this.ifaceBaselines[41] = length;
                                for (int index = 0; index < length; index++) {
                                    this.ifaceBaselines[index] = TrafficStats1.getIfaceRxByte(interfaces[index]) + TrafficStats1.getIfaceTxByte(interfaces[index]);
                                }
                            } else {
                                // The index whose rx grew most since tick 1 wins. Strict < keeps
                                // the lower index on ties. If index 3 grew by 10,000 and index 5
                                // by 40,000, index 5 is chosen only if its tx also grew.
                                long maxRx = 0L;
                                int best = 1;
                                for (int index = 1; index < 9; index++) {
                                    if (maxRx < TrafficStats1.getMobileRx(index) - this.baselineRx[index]) {
                                        maxRx = TrafficStats1.getMobileRx(index) - this.baselineRx[index];
                                        best = index;
                                    }
                                }
                                if (maxRx > 0L && TrafficStats1.getMobileTx(best) - this.baselineTx[best] > 0L) {
                                    TrafficState current = ISMApplication.trafficState;
                                    current.mobileInterface = best;
                                    SharedPreferences preferences = service.getPreferences();
                                    if (preferences != null) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        if (editor != null) {
                                            SharedPreferences.Editor updated = editor.putInt("mob_interface", current.mobileInterface);
                                            if (updated != null) {
                                                updated.apply();
                                            }
                                        }
                                    }
                                    // Rereads and saves under the chosen index, so the next tick's
                                    // deltas start from its counters.
                                    current.updateTrafficCounters(current.mobileInterface);
                                    current.saveMobileTotal(null);
                                }
                            }
                            // Only tick 129 goes on to name matching, and only while the saved
                            // "mob_interface" is still 0.
                            if (service.refreshCount != 129) {
                                break update;
                            }
                            SharedPreferences preferences = service.getPreferences();
                            if (preferences != null && preferences.getInt("mob_interface", 0) == 0) {
                                interfaceUnset = true;
                            }
                            if (!interfaceUnset) {
                                break update;
                            }
                            // A matched name is stored under index -10 together with
                            // "custom_mob_iface", and TrafficStats1.ifaceName is set before the
                            // counters are reread.
                            String ifaceName = detectMobileInterface();
                            if (!"0".equals(ifaceName)) {
                                detected = ISMApplication.trafficState;
                                detected.mobileInterface = -10;
                                TrafficStats1.ifaceName = ifaceName;
                                SharedPreferences preferences1 = service.getPreferences();
                                if (preferences1 != null) {
                                    SharedPreferences.Editor editor = preferences1.edit();
                                    if (editor != null) {
                                        SharedPreferences.Editor withInterface = editor.putInt("mob_interface", detected.mobileInterface);
                                        if (withInterface != null) {
                                            SharedPreferences.Editor withName = withInterface.putString("custom_mob_iface", ifaceName);
                                            if (withName != null) {
                                                withName.apply();
                                            }
                                        }
                                    }
                                }
                                detected.updateTrafficCounters(detected.mobileInterface);
                            }
                        } catch (UnsatisfiedLinkError e) {
                            break update;
                        }
                        // Reached only on tick 129 with the preference unset. With no name match,
                        // the code falls back to -5 when the counter for the current
                        // mobileInterface reports received bytes.
                        if (detected != null) {
                            try {
                                detected.saveMobileTotal(null);
                            } catch (UnsatisfiedLinkError e) {
                                // native counters unavailable; keep going
                            }
                        } else {
                            try {
                                TrafficState current = ISMApplication.trafficState;
                                if (TrafficStats1.getMobileRx(current.mobileInterface) > 0L) {
                                    SharedPreferences preferences = service.getPreferences();
                                    if (preferences != null) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        if (editor != null) {
                                            SharedPreferences.Editor updated = editor.putInt("mob_interface", -5);
                                            if (updated != null) {
                                                updated.apply();
                                            }
                                        }
                                    }
                                    current.mobileInterface = -5;
                                }
                            } catch (UnsatisfiedLinkError e) {
                                // native counters unavailable; keep going
                            }
                        }
                    }
                }
            }
            // Converting before the history write and the previousDelta copy keeps both in the
            // notification's unit. A tick of 125,000 bytes becomes 1,000,000.
            if (service.useBits) {
                // All three deltas are scaled, so the history, the notifications and previousDelta
                // agree on one unit.
                this.totalDelta *= 8;
                this.txDelta *= 8;
                this.rxDelta *= 8;
            }
            // The history arrays form a ring of 61 slots indexed by historyIndex, so they need at
            // least 61 entries. historyIndex 61 writes slot 0 again.
            int slot = service.historyIndex % 61;
            service.rxHistory[slot] = this.rxDelta;
            service.txHistory[slot] = this.txDelta;
            notify:
            {
                // After traffic stops, one zero-rate notification is still posted, and later idle
                // ticks leave the notification alone.
                if (this.totalDelta == 0L) {
                    // previousDelta holds last tick's value after bits conversion, so both sides
                    // of this test use the same unit.
                    if (ISMApplication.trafficState.previousDelta == 0L) {
                        break notify;
                    }
                }
                // "notification" is the name behind Context.NOTIFICATION_SERVICE. The instanceof
                // test turns an unexpected or null result into null, which skips posting.
                Object systemService = service.getSystemService("notification");
                NotificationManager notificationManager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
                // Styles 0 and 1 post a single notification with an icon for the total. Style 2
                // posts id 1 with an rx icon and id 2 with a tx icon. Any other style posts
                // nothing. Reusing an id replaces the notification already shown under it.
                int style = IconStyle.ordinal(service.mode);
                if (style == 0) {
                    Icon icon = SpeedMeterService.formatter.createIcon(this.totalDelta, service.getApplicationContext());
                    if (notificationManager != null) {
                        notificationManager.notify(1, service.buildNotification(this.totalDelta, this.rxDelta, this.txDelta, icon, 1));
                    }
                } else if (style == 1) {
                    Icon icon = SpeedMeterService.formatter.createIcon(this.totalDelta, service.getApplicationContext());
                    if (notificationManager != null) {
                        notificationManager.notify(1, service.buildNotification(this.totalDelta, this.rxDelta, this.txDelta, icon, 4));
                    }
                } else if (style == 2) {
                    SpeedMeterService.SpeedFormatter speedFormatter = SpeedMeterService.formatter;
                    Icon rxIcon = speedFormatter.createIcon(this.rxDelta, service.getApplicationContext());
                    if (notificationManager != null) {
                        notificationManager.notify(1, service.buildNotification(this.totalDelta, this.rxDelta, this.txDelta, rxIcon, 3));
                    }
                    Icon txIcon = speedFormatter.createIcon(this.txDelta, service.getApplicationContext());
                    if (notificationManager != null) {
                        notificationManager.notify(2, service.buildNotification(this.totalDelta, this.rxDelta, this.txDelta, txIcon, 2));
                    }
                }
            }
            // These become the baselines that the next tick subtracts: totalBytes into
            // totalBaseline, rxBytes into rxBaseline, txBytes into txBaseline. This must come after
            // the deltas are computed. When no network is connected the byte fields are not
            // reread, so the baselines carry over.
            TrafficState latest = ISMApplication.trafficState;
            // The baseline is always set from the current byte fields, even on dropped ticks, so a
            // rejected jump is absorbed instead of carried forward.
            latest.totalBaseline = latest.totalBytes;
            latest.rxBaseline = latest.rxBytes;
            latest.txBaseline = latest.txBytes;
            // Saved after the bits conversion, because the next tick's idle check compares it with
            // a converted delta.
            latest.previousDelta = this.totalDelta;
        }
        // Each handled message queues one more after 1000 ms, so a single starting message keeps a
        // tick running every second.
        sendEmptyMessageDelayed(1, 1000L);
    }
}
