/*
 * Integer codec identifiers. AudioPolicy defaults its codec to CODEC_ISAC.
 */
package com.obbelix.rtc;

public class RtcCodec {
    public static final int CODEC_ILBC = 102;
    public static final int CODEC_ISAC = 103;
    public static final int CODEC_AMRWB = 114;
}
