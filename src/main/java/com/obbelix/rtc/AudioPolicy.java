/*
 * Holds audio-processing settings for the RTC layer, starting from built-in defaults that fromJson
 * can overlay from a JSON config. In that config, settings sit under numeric-string keys inside
 * one nested object. A process-wide current policy is kept in a static field that is written
 * through setCurAudioPolicy and read through getCurAudioPolicy. Two AecmPolicy instances hold
 * separate settings for when a headset is plugged in and when it is not. toString renders the
 * whole state as JSON, using readable names instead of the numeric keys.
 */
package com.obbelix.rtc;

import android.media.MediaRecorder;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPolicy {

    /**
     * The top-level key, whose value must be a JSON object holding all other keys. The two aecm
     * keys inside it point to further nested objects, which AecmPolicy.fromJson reads using
     * KEY_enableAecm and KEY_aecmMode.
     */
    private static final String KEY_AudioPolicy = "1000";
    //headset on
    private static final String KEY_aecmHeadsetOn = "1001";
    private static final String KEY_enableAecm = "1002";
    private static final String KEY_aecmMode = "1003";
    private static final String KEY_enableNoiseSuppression = "1004";
    private static final String KEY_enablePacketCombine = "1005";
    private static final String KEY_audioSource = "1006";
    private static final String KEY_enableGainControl = "1007";
    //headset off
    private static final String KEY_aecmHeadsetOff = "1008";
    private static final String KEY_enableDtx = "1009";
    private static final String KEY_outputGain = "1010";
    private static final String KEY_codec = "1011";
    private static final String KEY_noiseSuppressionLevel = "1012";

    /**
     * Shared current policy. It stays null until setCurAudioPolicy stores one.
     */
    private static AudioPolicy sAudioPolicy = null;

    /**
     * Defaults to RtcCodec.CODEC_ISAC. fromJson stores any int it finds without checking it
     * against the RtcCodec values.
     */
    private int codec;

    private AecmPolicy aecmHeadsetOff;
    private AecmPolicy aecmHeadsetOn;

    //----------------------------------------------------------------

    private boolean enableDtx;

    private boolean enablePacketCombine;

    private boolean enableNoiseSuppression;

    private boolean enableGainControl;

    private double outputGain;

    private int noiseSuppressionLevel;

    /**
     * Holds a MediaRecorder.AudioSource constant. Both fromJson and toString map only
     * VOICE_COMMUNICATION, VOICE_CALL, MIC and DEFAULT.
     */
    private int audioSource;

    /**
     * Echo(AEC) modes.
     *
     */
    public static class EcModes {

        /**
         * Unchanged
         */
        public static final int kEcUnchanged = 0;

        /**
         * Default
         */
        public static final int kEcDefault = 1;

        /**
         * Conference
         */
        public static final int kEcConference = 2;

        public static final int kEcAec = 3;

        public static final int kEcAecm = 4;
    }

    /**
     * AECM modes.
     *
     */
    public static class AecmModes {

        /**
         * Quiet earpiece or headset use.
         */
        public static final int kAecmQuietEarpieceOrHeadset = 0;
        /**
         * Earpiece or headset use.
         */
        public static final int kAecmEarpiece = 1;
        /**
         * Loud earpiece.
         */
        public static final int kAecmLoudEarpiece = 2;
        /**
         * Quiet loudspeaker (Speakerphone).
         */
        public static final int kAecmSpeakerphone = 3;
        /**
         * Loud loudspeaker (Speakerphone).
         */
        public static final int kAecmLoudSpeakerphone = 4;
    }

    /**
     * Automatic gain control modes.
     *
     */
    public static class AgcModes {

        /**
         * Unchanged
         */
        public static final int kAgcUnchanged = 0;

        /**
         * Default
         */
        public static final int kAgcDefault = 1;
        /**
         * Adaptive Analog automatic gain control.
         */
        public static final int kAgcAdaptiveAnalog = 2;
        /**
         * Adaptive Digital automatic gain control.
         */
        public static final int kAgcAdaptiveDigital = 3;
        /**
         * Fixed Digital automatic gain control.
         */
        public static final int kAgcFixedDigital = 4;
    }

    /**
     * Noise suppression modes.
     *
     */
    public static class NsModes {

        /**
         * Unchanged
         */
        public static final int kNsUnchanged = 0;

        /**
         * Default
         */
        public static final int kNsDefault = 1;

        /**
         * Conference
         */
        public static final int kNsConference = 2;

        /**
         * Low suppression.
         */
        public static final int kNsLowSuppression = 3;

        /**
         * Moderate suppression.
         */
        public static final int kNsModerateSuppression = 4;

        /**
         * High suppression.
         */
        public static final int kNsHighSuppression = 5;

        /**
         * Very high suppression.
         */
        public static final int kNsVeryHighSuppression = 6;
    }

    /**
     * An enable flag plus a mode from AecmModes. The outer policy owns one instance per headset
     * state and hands out the same objects through its getters, so setters on them change the
     * policy itself.
     */
    public static class AecmPolicy {

        private boolean enableAecm;

        private int aecmMode;

        public AecmPolicy(boolean en, int mode) {
            enableAecm = en;
            aecmMode = mode;
        }

        /**
         * Each absent key keeps its current value, so a partial object changes only the keys it
         * contains. For example, {"1002": true} turns the feature on and leaves the mode as it was
         * constructed.
         */
        public void fromJson(JSONObject json) {
            enableAecm = json.optBoolean(KEY_enableAecm, enableAecm);
            aecmMode = json.optInt(KEY_aecmMode, aecmMode);
        }

        public int getAecmMode() {
            return aecmMode;
        }

        public boolean isEnableAecm() {
            return enableAecm;
        }

        public void setAecmMode(int mode) {
            aecmMode = mode;
        }

        public void setEnableAecm(boolean enable) {
            enableAecm = enable;
        }

        @Override
        public String toString() {
            return "enableAecm: " + enableAecm + ", aecmMode: " + aecmMode;
        }
    }

    /**
     * Returns null until a policy has been stored with setCurAudioPolicy.
     */
    public static AudioPolicy getCurAudioPolicy() {
        return sAudioPolicy;
    }

    public static void setCurAudioPolicy(AudioPolicy value) {
        sAudioPolicy = value;
    }

    /**
     * These are the values used whenever fromJson finds no override. Headset off uses
     * kAecmSpeakerphone and headset on uses kAecmLoudEarpiece, with both disabled. Noise
     * suppression, gain control and DTX start enabled, and packet combining starts disabled.
     */
    public AudioPolicy() {
        // ILBC 102; ISAC 103
        codec = RtcCodec.CODEC_ISAC;
        aecmHeadsetOff = new AecmPolicy(false, AecmModes.kAecmSpeakerphone);
        aecmHeadsetOn = new AecmPolicy(false, AecmModes.kAecmLoudEarpiece);
        enableDtx = true;
        enablePacketCombine = false;
        enableNoiseSuppression = true;
        enableGainControl = true;
        outputGain = 1.0;
        noiseSuppressionLevel = 4;
        audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    }

    /**
     * A null argument, or a missing or non-object value under KEY_AudioPolicy, leaves every field
     * unchanged. Inside the nested object, most fields keep their current value when their key is
     * absent.
     */
    public void fromJson(JSONObject apc) {
        if (null != apc) {
            JSONObject json = apc.optJSONObject(KEY_AudioPolicy);
            if (null != json) {
                codec = json.optInt(KEY_codec, codec);

                // A headset object that is absent or not an object leaves that AecmPolicy
                // untouched.
                JSONObject off = json.optJSONObject(KEY_aecmHeadsetOff);
                if (null != off) {
                    aecmHeadsetOff.fromJson(off);
                }

                JSONObject on = json.optJSONObject(KEY_aecmHeadsetOn);
                if (null != on) {
                    aecmHeadsetOn.fromJson(on);
                }

                // optString returns an empty string for an absent key, so a missing or
                // unrecognised name matches no branch and audioSource keeps its value. Matching is
                // exact and case-sensitive, so "mic" is ignored.
                String audioSourceStr = json.optString(KEY_audioSource);
                if (null != audioSourceStr) {
                    if ("VOICE_COMMUNICATION".equals(audioSourceStr)) {
                        audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                    } else if ("VOICE_CALL".equals(audioSourceStr)) {
                        audioSource = MediaRecorder.AudioSource.VOICE_CALL;
                    } else if ("MIC".equals(audioSourceStr)) {
                        audioSource = MediaRecorder.AudioSource.MIC;
                    } else if ("DEFAULT".equals(audioSourceStr)) {
                        audioSource = MediaRecorder.AudioSource.DEFAULT;
                    }
                }

                // Unlike the other fields, an absent key resets outputGain to 1.0 instead of
                // keeping the current value. For example, a policy with gain 2.0 given {"1000":
                // {}} ends with 1.0.
                outputGain = json.optDouble(KEY_outputGain, 1.0);

                noiseSuppressionLevel = json.optInt(KEY_noiseSuppressionLevel,
                        noiseSuppressionLevel);

                // The remaining flags, like noiseSuppressionLevel above, keep their current values
                // when their keys are absent.
                enableDtx = json.optBoolean(KEY_enableDtx, enableDtx);

                enablePacketCombine = json.optBoolean(KEY_enablePacketCombine,
                        enablePacketCombine);

                enableNoiseSuppression = json.optBoolean(
                        KEY_enableNoiseSuppression, enableNoiseSuppression);

                enableGainControl = json.optBoolean(KEY_enableGainControl,
                        enableGainControl);

            }
        }
    }

    public AecmPolicy getAecmHeadsetOff() {
        return aecmHeadsetOff;
    }

    public AecmPolicy getAecmHeadsetOn() {
        return aecmHeadsetOn;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public int getCodec() {
        return codec;
    }

    public int getNoiseSuppressionLevel() {
        return noiseSuppressionLevel;
    }

    public double getOutputGain() {
        return outputGain;
    }

    public boolean isEnableDtx() {
        return enableDtx;
    }

    public boolean isEnableGainControl() {
        return enableGainControl;
    }

    public boolean isEnableNoiseSuppression() {
        return enableNoiseSuppression;
    }

    public boolean isEnablePacketCombine() {
        return enablePacketCombine;
    }

    @Override
    public String toString() {
        // Uses descriptive keys rather than the numeric ones fromJson reads, so this output cannot
        // be fed back into fromJson. The headset-on settings appear under "headsetOn".
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("codec", codec);

            JSONObject jobjoff = new JSONObject();
            jobjoff.put("enableAecm", aecmHeadsetOff.enableAecm);
            jobjoff.put("aecmMode", aecmHeadsetOff.aecmMode);
            jobj.put("aecmHeadsetOff", jobjoff);

            JSONObject jobjon = new JSONObject();
            jobjon.put("enableAecm", aecmHeadsetOn.enableAecm);
            jobjon.put("aecmMode", aecmHeadsetOn.aecmMode);
            jobj.put("headsetOn", jobjon);

            String audioSourceStr = "unknown";

            // Any value outside the four mapped constants is written as "unknown".
            switch (audioSource) {
                case MediaRecorder.AudioSource.VOICE_COMMUNICATION: {
                    audioSourceStr = "VOICE_COMMUNICATION";
                    break;
                }
                case MediaRecorder.AudioSource.VOICE_CALL: {
                    audioSourceStr = "VOICE_CALL";
                    break;
                }
                case MediaRecorder.AudioSource.MIC: {
                    audioSourceStr = "MIC";
                    break;
                }
                case MediaRecorder.AudioSource.DEFAULT: {
                    audioSourceStr = "DEFAULT";
                    break;
                }
                default: {
                    break;
                }
            }

            jobj.put("audioSource", audioSourceStr);
            jobj.put("outputGain", outputGain);
            jobj.put("noiseSuppressionLevel", noiseSuppressionLevel);
            jobj.put("enableDtx", enableDtx);
            jobj.put("enablePacketCombine", enablePacketCombine);
            jobj.put("enableNoiseSuppression", enableNoiseSuppression);
            jobj.put("enableGainControl", enableGainControl);

        } catch (JSONException e) {
            // org.json rejects non-finite doubles, so for example a NaN outputGain throws here.
            // The object built up to that point is still returned.
            e.printStackTrace();
        }
        return jobj.toString();
    }
}
