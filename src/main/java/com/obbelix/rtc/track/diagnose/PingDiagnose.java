/*
 * Runs the system ping command for an address and a count, reads all of its standard output, and
 * parses the packet and round-trip summary lines into a DiagnosticItem. The full output is kept
 * Base64-encoded in extMessage.
 */
package com.obbelix.rtc.track.diagnose;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.obbelix.rtc.AppUtil;

import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 利用系统的ping指令进行ping测
 */
@SuppressLint("DefaultLocale")
public class PingDiagnose implements INetworkDiagnose {

    @Override
    public DiagnosticItem performDiagnose(String address, int count) {
        // A null address or one starting with a dash gives null, so the address is not handed to
        // ping as an option.
        if (address == null || address.startsWith("-")) {
            return null;
        }
        String[] cmd = new String[] { "ping", "-c", String.valueOf(count), address };
        DiagnosticItem item = null;
        InputStreamReader reader = null;
        try {
            Process p = Runtime.getRuntime().exec(cmd);
            reader = new InputStreamReader(p.getInputStream());
            int ch;
            StringBuilder cache = new StringBuilder();
            while ((ch = reader.read()) != -1) {
                cache.append((char) ch);
            }

            item = new DiagnosticItem();
            item.address = address;
            item.count = count;
            String log = cache.toString();
            // Empty output yields an item with only address, count and a no-network note; its
            // other numbers stay -1.
            if (log == null || log.length() == 0) {
                item.extMessage = "no network";
                return item;
            }
            deepParse(item, log);
        } catch (Exception e) {
            // Any exception, including a failure to start ping, returns null rather than a partly
            // filled item.
            return null;
        } finally {
            AppUtil.close(reader);
        }
        return item;
    }

    private void deepParse(DiagnosticItem item, String log) {
        item.extMessage = Base64.encodeToString(log.getBytes(), Base64.URL_SAFE);
        Pattern packetsPattern = Pattern.compile("(\\d+).*?transmitted,\\s+(\\d+)\\s+received");
        Matcher packetsMatcher = packetsPattern.matcher(log);
        if (packetsMatcher.find()) {
            // For "4 packets transmitted, 3 received" this gives 4 - 3 = 1 timeout.
            item.timeoutCount = Integer.valueOf(packetsMatcher.group(1)) - Integer.valueOf(packetsMatcher.group(2));
        }

        Pattern rttPattern = Pattern.compile("min/avg/max/mdev\\s+=\\s+([^/]+)/([^/]+)/([^/]+)");
        Matcher rttMatcher = rttPattern.matcher(log);
        if (rttMatcher.find()) {
            // For "min/avg/max/mdev = 10.8/20.4/31.9/..." the floats are truncated to 10, 20 and
            // 31; avg is the second group and max is the third.
            int minTime = Float.valueOf(rttMatcher.group(1)).intValue();
            int avgTime = Float.valueOf(rttMatcher.group(2)).intValue();
            int maxTime = Float.valueOf(rttMatcher.group(3)).intValue();
            item.maxTime = maxTime;
            item.minTime = minTime;
            item.averageTime = avgTime;
        }
    }

}
