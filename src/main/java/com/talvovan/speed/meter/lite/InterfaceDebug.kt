/*
 * Shows a live debugging table of network traffic: one row for each entry under /sys/class/net,
 * plus two rows for values from TrafficStats1. Each row gives the current KiB and the change since
 * the previous refresh. onCreate lists the interfaces and seeds lastTotals with starting values.
 * onResume posts the first message to trafficHandler, which re-reads every counter, rebuilds the
 * text and reposts itself every 1000 ms until onPause drops the pending message. The lists live in
 * the companion object, so all instances share them, and each onCreate replaces them.
 */
package com.talvovan.speed.meter.lite

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.feedback.FeedbackClickListener
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

class InterfaceDebug : Activity() {

    public override fun onCreate(savedstate: Bundle?) {
        super.onCreate(savedstate)
        setContentView(R.layout.interface_debugging)

        // Init: read interface names from /sys/class/net/
        interfaceNames = ArrayList()
        counters = ArrayList()
        lastTotals = ArrayList()

        val devs = File("/sys/class/net/").list()
        if (devs != null) {
            for (ifc in devs) {
                interfaceNames.add(ifc)
                counters.add(0L)
                lastTotals.add(0L)
            }
        }
        // Add 5 extra slots
        for (j in 0..4) {
            counters.add(0L)
            lastTotals.add(0L)
        }

        // Capture initial totals
        var i = 0
        while (i < interfaceNames.size) {
            val file = File("/sys/class/net/" + interfaceNames[i] + "/statistics/rx_bytes")
            val file1 = File("/sys/class/net/" + interfaceNames[i] + "/statistics/tx_bytes")
            try {
                val fr = FileReader(file)
                val fr1 = FileReader(file1)
                val reader = BufferedReader(fr)
                val reader1 = BufferedReader(fr1)
                // Received and sent byte counts are summed and integer-divided by 1024, so 3,000
                // plus 2,120 bytes gives 5 KiB. If either read fails, the slot stays 0, and the
                // first delta shown for that interface equals its full total.
                val total = (java.lang.Long.parseLong(reader.readLine()) + java.lang.Long.parseLong(reader1.readLine())) / 1024
                lastTotals[i] = total
                reader.close()
                reader1.close()
            } catch (e: Exception) {
                // skip
            }
            i++
        }

        // Total Bytes
        val totalset = (TrafficStats1.getTotalRx(-5) + TrafficStats1.getTotalTx(-5)) / 1024
        // After the loop i equals interfaceNames.size, which is the first slot past the
        // interfaces.
        lastTotals[i] = totalset

        // Mobile Bytes
        i++
        val mobileset = (TrafficStats1.getMobileRx(-5) + TrafficStats1.getMobileTx(-5)) / 1024
        // i was advanced once more, so the mobile figure goes in the slot after the device total.
        lastTotals[i] = mobileset
    }

    override fun onPause() {
        super.onPause()
        // Removing the queued message stops the refresh loop while the screen is not in the
        // foreground.
        trafficHandler.removeMessages(0)
    }

    override fun onResume() {
        super.onResume()

        val pf = getSharedPreferences("net", 0)
        // Starts the refresh loop; from then on each handleMessage call schedules the next one.
        trafficHandler.sendEmptyMessage(0)

        val send = findViewById<View>(R.id.button_sendinfo) as Button
        send.setOnClickListener(FeedbackClickListener(this, pf))
    }

    /**
     * Update the text once a second.
     */
    var trafficHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            // Each row is a name, the current KiB and the difference from the previous tick,
            // separated by four tabs. For example, if wlan0 read 4,990 KiB last time and 5,000
            // now, the row shows 5000 and 10, and 5000 becomes the new baseline.
            val matchResults = StringBuilder()

            var i = 0
            while (i < interfaceNames.size) {
                matchResults.append(interfaceNames[i])
                matchResults.append("\t\t\t\t")
                val file = File("/sys/class/net/" + interfaceNames[i] + "/statistics/rx_bytes")
                val file1 = File("/sys/class/net/" + interfaceNames[i] + "/statistics/tx_bytes")
                try {
                    val fr = FileReader(file)
                    val fr1 = FileReader(file1)
                    val reader = BufferedReader(fr)
                    val reader1 = BufferedReader(fr1)
                    val total = (java.lang.Long.parseLong(reader.readLine()) + java.lang.Long.parseLong(reader1.readLine())) / 1024
                    matchResults.append(total)
                    matchResults.append("\t\t\t\t")
                    matchResults.append(total - lastTotals[i])
                    matchResults.append("\n")
                    lastTotals[i] = total
                    reader.close()
                    reader1.close()
                } catch (e: Exception) {
                    // skip
                }
                i++
            }

            // Total Bytes
            matchResults.append("getTotalBytes\t\t\t\t")
            // At this point i equals interfaceNames.size, so this reads and updates the same
            // device-total slot that onCreate seeded.
            val totalset = (TrafficStats1.getTotalRx(-5) + TrafficStats1.getTotalTx(-5)) / 1024
            matchResults.append(totalset)
            matchResults.append("\t\t\t\t")
            matchResults.append(totalset - lastTotals[i])
            matchResults.append("\n")
            lastTotals[i] = totalset

            // Mobile Bytes
            matchResults.append("getMobileBytes\t\t\t\t")
            i++
            val mobileset = (TrafficStats1.getMobileRx(-5) + TrafficStats1.getMobileTx(-5)) / 1024
            matchResults.append(mobileset)
            matchResults.append("\t\t\t\t")
            matchResults.append(mobileset - lastTotals[i])
            matchResults.append("\n")
            lastTotals[i] = mobileset

            val txt = findViewById<View>(R.id.textview1) as TextView
            txt.text = matchResults.toString()
            // Reposting from inside the handler keeps the loop going. The delay counts from the
            // end of this run, so the period is slightly over one second.
            sendEmptyMessageDelayed(0, 1000)
        }
    }

    companion object {
        var interfaceNames = ArrayList<String>()
        var counters = ArrayList<Long>()
        var lastTotals = ArrayList<Long>()

        /**
         * Returns bytes transmitted and received on an interface, read from /sys/class/net/.
         *
         * @param interfaceName -- "eth0", "wlan0"
         * @return Total bytes transmitted and received
         */
        fun getInterfaceBytes(interfaceName: String): Long {
            // Unlike the table, this returns raw bytes rather than KiB. A missing file adds
            // nothing, and any read or parse failure returns whatever was summed before it.
            val fileTx = File("/sys/class/net/$interfaceName/statistics/tx_bytes")
            val fileRx = File("/sys/class/net/$interfaceName/statistics/rx_bytes")
            var ReturnInt: Long = 0
            try {
                if (fileTx.exists()) {
                    val reader = BufferedReader(FileReader(fileTx))
                    ReturnInt = reader.readLine().toLong()
                    reader.close()
                }
                if (fileRx.exists()) {
                    val reader = BufferedReader(FileReader(fileRx))
                    ReturnInt += reader.readLine().toLong()
                    reader.close()
                }
            } catch (e: Exception) {
            }

            return ReturnInt
        }
    }
}
