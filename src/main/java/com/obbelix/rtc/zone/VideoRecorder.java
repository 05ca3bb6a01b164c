/*
 * Captures camera frames and feeds them to a video encoder whose output is sent through the SDK.
 * startRecord opens a camera (front first, then the default one) and picks a preview size,
 * rotation and frame rate. enableBeauty then chooses one of two paths: raw NV21 preview callbacks
 * fed straight to the encoder, or an OpenGL TextureController that applies lookup and beauty
 * filters and returns frames at the encoder's output size. Frames reach the encoder only through
 * videoEncoder, which setup replaces and stop clears, and both start and stop post a track event.
 */
package com.obbelix.rtc.zone;

import android.content.res.Resources;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelbetia.ffmpeg.SwScale;
import com.obbelix.rtc.codec.ZoneVideoEncoder;
import com.obbelix.rtc.opengl.Beauty;
import com.obbelix.rtc.opengl.FrameCallback;
import com.obbelix.rtc.opengl.LookupFilter;
import com.obbelix.rtc.opengl.MyRenderer;
import com.obbelix.rtc.opengl.TextureController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRecorder {
    static final String TAG = "VideoRecorder";

    public static final String CAMEAR_NotOpen = "Not Open";

    private Camera mCamera;
    volatile TextureController mController;
    private MyRenderer mRenderer;
    /**
     * Besides the values above, -1 means no camera has been opened yet and -2 means an open
     * attempt is under way or has failed; deviceName reports these states.
     */
    private volatile int cameraId = -1;    //0:后置 1:前置
    private ObbelixZoneSdk zoneSdk;
    private ZoneVideoEncoder videoEncoder;
    private VideoParamInternal encodeParam;
    private VideoParam curParam;
    private boolean useOpenGl = false;

    public String deviceName() {
        if (cameraId == -1)
            return CAMEAR_NotOpen;
        if (cameraId == -2)
            return "Open Failed";
        if (cameraId == 1)
            return "Front Camera";
        else if (cameraId == 0)
            return "Back Camera";
        else
            return "Unknown Camera";
    }

    public VideoRecorder(ObbelixZoneSdk zoneSdk) {
        this.zoneSdk = zoneSdk;
        this.encodeParam = zoneSdk.getVideoParamInternal();
    }

    /**
     * Any earlier encoder is destroyed first, so at most one exists. The encoder takes param's
     * preview size and degree as input, plus encodeParam's output size, fps, bitrate, codec and
     * key-frame interval; frameSource is passed through as given (3 from the normal preview, 4
     * from the OpenGL path).
     */
    private void prepareEncoder(VideoParam param, int frameSource) throws Exception {
        closeVideoEncoder();
        videoEncoder = new ZoneVideoEncoder(encodeParam.mode, frameSource,
                param.previewWidth, param.previewHeight, param.degree,
                encodeParam.dstWidth, encodeParam.dstHeight, encodeParam.sendFps, encodeParam.bitrate,
                encodeParam.codecType, encodeParam.keyFrameInterval,
                new ZoneVideoEncoder.EncodedDataCallback() {
                    @Override
                    public void onEncodedData(byte[] outBuffer, int type, int length, int nTimeStamp) {
                        // Zero-length outputs are dropped, and the frame type argument is not
                        // forwarded.
                        if (length > 0) {
                            zoneSdk.sendVideoData(nTimeStamp, encodeParam.codecType, outBuffer, 0, length);
                        }
                    }
                });

    }

    private void closeVideoEncoder() {
        if (null != videoEncoder) {
            videoEncoder.destory();
            // Clearing the field lets frame callbacks, which check videoEncoder for null, stop
            // feeding the destroyed encoder.
            videoEncoder = null;
        }
    }

    /**
     * Sets videoParam.degree from the screen rotation and the opened camera, then chooses a
     * preview size among the supported ones and writes it to previewWidth and previewHeight.
     */
    private void buildVideoParam(Camera camera, VideoParam videoParam, int orientation) {
        videoParam.degree = setCameraDisplayOrientation(orientation);

        int srcWidth = videoParam.srcWidth;
        int srcHeight = videoParam.srcHeight;
        int width = 0;
        int height = 0;

        Camera.Parameters params = camera.getParameters();
        // Sorting a copy leaves the list from getParameters untouched; the sort is stable, so
        // sizes with equal width keep the camera's order.
        List<Camera.Size> supportSizes = new ArrayList<Camera.Size>(params.getSupportedPreviewSizes());
        Collections.sort(supportSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size1, Camera.Size size2) {
                if (size1.width < size2.width)
                    return -1;
                if (size1.width > size2.width)
                    return 1;
                return 0;
            }
        });

        for (int i = 0; i < supportSizes.size(); i++) {
            Camera.Size s = supportSizes.get(i);
            ZoneLog.d(TAG, String.format("[%d]-preview size, w: %d, h: %d", i, s.width, s.height));
        }

        for (Camera.Size s : supportSizes) {
            if ((s.width == srcWidth) && (s.height == srcHeight)) {
                width = s.width;
                height = s.height;
                break;
            }
        }

        if (width == 0) {
            float ratio = (float) (srcWidth) / srcHeight;
            float delta = 0;
            float MAX_DELTA = 0.05f;
            for (Camera.Size s : supportSizes) {
                float sRatio = (float) (s.width) / s.height;
                delta = Math.abs(ratio - sRatio);
                // Otherwise the first size wider than srcWidth whose aspect ratio is within 0.05
                // of the requested one wins. Example: asking for 320x240 (1.333) from 176x144,
                // 640x480 and 1280x720 skips 176x144 and takes 640x480 (delta 0).
                if (s.width > srcWidth && (delta < MAX_DELTA)) {
                    width = s.width;
                    height = s.height;
                    break;
                }
                // This holds for any finite delta, so every size passed is recorded; if none
                // qualifies above, the widest size, last in sort order, is kept, and an empty list
                // leaves both values 0.
                if (delta < Float.MAX_VALUE) {
                    width = s.width;
                    height = s.height;
                }
            }
        }
        videoParam.previewWidth = width;
        videoParam.previewHeight = height;
    }

    /**
     * The encoder is built before the preview starts, so early frames have a target. A single
     * buffer sized for the preview is queued; each frame is fed to the encoder and the buffer is
     * queued again, and without that the camera would have no buffer for the next frame.
     */
    private void setupNormalPreview(Camera camera, SurfaceHolder holder, VideoParam videoParam) throws Exception {
        prepareEncoder(videoParam, 3);

        int bufSize = SwScale.getBufferSize(3, videoParam.previewWidth, videoParam.previewHeight, 1);
        byte[] buff = new byte[bufSize];

        mCamera.setPreviewDisplay(holder);
        mCamera.addCallbackBuffer(buff);
        mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera camera) {

                ZoneVideoEncoder encoder = videoEncoder;
                if (encoder != null) {
                    encoder.feedData(data);
                }
                camera.addCallbackBuffer(data);
            }
        });
        mCamera.startPreview();
    }


    /**
     * Filtered frames come back from the controller already at encodeParam's output size, so
     * videoParam is set to degree 0 and to dstWidth by dstHeight before the encoder is built;
     * curParam and the start track later report these changed values. The camera's real preview
     * size is kept in locals for the renderer.
     */
    private void setupOpenGlPreview(Camera camera, SurfaceHolder holder, VideoParam videoParam) throws Exception {
        int cameraPreW = videoParam.previewWidth;
        int cameraPreH = videoParam.previewHeight;
        videoParam.degree = 0;
        videoParam.previewWidth = encodeParam.dstWidth;
        videoParam.previewHeight = encodeParam.dstHeight;
        prepareEncoder(videoParam, 4);

        mRenderer = new Camera1Renderer(cameraPreW, cameraPreH);

        Resources res = zoneSdk.getContext().getResources();
        mController = new TextureController(zoneSdk.getContext());

        LookupFilter lookupFilter = new LookupFilter(res);
        lookupFilter.setMaskImage("lookup/purity.png");
        // 1.0f forces float division: the default intensity of 80 gives 0.8, where integer
        // division would give 0.
        lookupFilter.setIntensity(1.0f * encodeParam.openglIntensity / 100);
        mController.addFilter(lookupFilter);
        Beauty beauty = new Beauty(zoneSdk.getContext().getResources());
        beauty.setFlag(encodeParam.openglFlag);
        mController.addFilter(beauty);


        // The controller is given the holder and its current frame size; the camera preview itself
        // starts in Camera1Renderer.onSurfaceCreated, not here.
        Rect rect = holder.getSurfaceFrame();
        mController.surfaceCreated(holder);
        mController.setRenderer(mRenderer);
        mController.surfaceChanged(rect.width(),  rect.height());

        // Frames read back at the output size go straight to the encoder, and the timestamp is not
        // used.
        mController.setFrameCallback( encodeParam.dstWidth,  encodeParam.dstHeight, new FrameCallback() {
            @Override
            public void onFrame(byte[] buffer, long time) {
                ZoneVideoEncoder encoder = videoEncoder;
                if (encoder != null) {
                    encoder.feedData(buffer);
                }
            }
        });
        mController.startRecord();
    }

    private void startRecordInternal(SurfaceHolder surfaceHolder, int orientation) throws Exception {
        // Releases any previous camera and controller first; the encoder is replaced later by
        // prepareEncoder.
        closeCamera();
        cameraId = -2;
        try {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            cameraId = 1;
        } catch (RuntimeException e) {
            ZoneLog.d(TAG, "!!!Camera.open(CAMERA_FACING_FRONT) exception:" + e.getMessage());
            // Falls back to Camera.open() only on a RuntimeException from the front-camera
            // attempt, and a second failure is rethrown to startRecord.
            try {
                mCamera = Camera.open();
                cameraId = 0;
            } catch (Exception e2) {
                ZoneLog.d(TAG, "!!!Camera.open() exception:" + e2.getMessage());
                throw e2;
            }
        }

        // buildVideoParam and the fps fallback below write into this object, which becomes
        // curParam on success.
        VideoParam videoParam = zoneSdk.getVideoParam();
        buildVideoParam(mCamera, videoParam, orientation);
        Camera.Parameters parameters = mCamera.getParameters();
        String wb = "auto";

        ZoneLog.d(TAG, "startRecord orientation=" + orientation + ", videoParam=" + videoParam);
        parameters.setWhiteBalance(wb);
        parameters.setPreviewSize(videoParam.previewWidth, videoParam.previewHeight);

        // must check
        int[] gFps = new int[2];
        parameters.getPreviewFpsRange(gFps);

        // The fps range is in thousandths of a frame per second. Example: fps 15 gives 15000, so a
        // range of 20000 to 30000 puts it out of range and fps becomes 20, while a range of 7000
        // to 30000 keeps 15.
        int camFps = videoParam.fps * 1000;
        // fall back to the minimum supported fps when the requested one is out of range
        if (camFps < gFps[0] || camFps > gFps[1]) {
            videoParam.fps = gFps[0] / 1000;
            Log.i(TAG, "startRecordInternal minFps:" + (videoParam.fps));
        }
        parameters.setPreviewFrameRate(videoParam.fps);
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
        mCamera.setDisplayOrientation(videoParam.degree);

        useOpenGl = encodeParam.enableBeauty;
        ZoneLog.d(TAG, "yttest useOpenGl:" + useOpenGl);
        if (useOpenGl) {
            setupOpenGlPreview(mCamera, surfaceHolder, videoParam);
        } else {
            setupNormalPreview(mCamera, surfaceHolder, videoParam);
        }

        // Assigned only after preview setup returns, so startRecord's track carries the parameters
        // of the latest start that got this far.
        curParam = videoParam;
    }

    /**
     * A missing or invalid surface throws before any track is posted. Otherwise a failure closes
     * the camera and rethrows, and either way track event 104 is posted with status 0 for success
     * or 1 for failure, carrying any exception message and the curParam values.
     */
    public void startRecord(SurfaceHolder surfaceHolder, int orientation) throws Exception {
        if (surfaceHolder.getSurface() == null) {
            ZoneLog.e("rtcdev", "holder.getSurface() == null");
            throw new Exception("holder.getSurface() == null");
        }

        if (!surfaceHolder.getSurface().isValid()) {
            ZoneLog.e("rtcdev", "startRecord: surface is not valid");
            throw new Exception("surface is not valid");
        }

        Exception ex = null;
        try {
            startRecordInternal(surfaceHolder, orientation);
        } catch (Exception e) {
            closeCamera();
            ex = e;
            throw e;
        } finally {
            HashMap<String, Object> trackInfo = new LinkedHashMap<>();
            if (ex != null && ex.getMessage() != null)
                trackInfo.put("msg", ex.getMessage());
            if (curParam != null) {
                trackInfo.put("srcWidth", curParam.srcWidth);
                trackInfo.put("srcHeight", curParam.srcHeight);
                trackInfo.put("fps", curParam.fps);
                trackInfo.put("degree", curParam.degree);
                trackInfo.put("previewWidth", curParam.previewWidth);
                trackInfo.put("previewHeight", curParam.previewHeight);
            }
            if (ex == null) {
                zoneSdk.postTrack(104, 0, 0L, trackInfo);
            } else {
                zoneSdk.postTrack(104, 1, 0L, trackInfo);
            }
        }
    }

    /**
     * Returns the encoder's result, or -1 when no encoder exists.
     */
    public int setBitrate(int bitrate) {

        if (videoEncoder != null) {
            return videoEncoder.setBitrate(bitrate);
        } else {
            return -1;
        }
    }

    public void onFirRequest() {

        if (videoEncoder != null) {
            videoEncoder.onFirRequest();
        }
    }

    /**
     * Renderer given to the controller for the OpenGL path. When the controller's surface is
     * created, it sizes the controller to the camera preview and binds the camera preview to the
     * controller's SurfaceTexture. It then requests a render on each new frame and starts the
     * preview.
     */
    private class Camera1Renderer implements MyRenderer {
        private int cameraPreW = 0;
        private int cameraPreH = 0;

        public Camera1Renderer(int cameraPreW, int cameraPreH) {
            this.cameraPreW = cameraPreW;
            this.cameraPreH = cameraPreH;
        }

        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
            if (mCamera != null) {

                mController.setDataSize(cameraPreW, cameraPreH);
                try {
                    mCamera.setPreviewTexture(mController.getTexture());
                    mController.getTexture().setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {

                        @Override
                        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                            TextureController controller = mController;
                            if (controller != null) {
                                controller.requestRender();

                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCamera.startPreview();
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl10, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl10) {

        }

        @Override
        public void onDestroy() {

        }
    }

    /**
     * Destroys the controller, then stops and releases the camera; camera errors are logged and
     * swallowed, so both fields still end up null. The encoder and cameraId are left as they are.
     */
    private void closeCamera() {
        if (mController != null) {

            mController.destroy();
            mController = null;
        }
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                ZoneLog.d(TAG, "!!!closeCamera exception:" + e.getMessage());
            }

            mCamera = null;
        }
    }

    /**
     * Closes the camera and controller before the encoder, then posts track event 105 with no
     * info.
     */
    public void stopRecord() {
        closeCamera();
        closeVideoEncoder();
        zoneSdk.postTrack(105, 0, 0L, null);
    }

    /**
     * Needs cameraId to name the opened camera, so it runs only after an open has succeeded.
     * Example: a front camera with orientation 270 at ROTATION_0 gives (270+0)%360 = 270, then
     * (360-270)%360 = 90; a back camera with orientation 90 at ROTATION_90 gives (90-90+360)%360 =
     * 0. Unknown rotation values count as 0 degrees.
     */
    private int setCameraDisplayOrientation(int rotation) {
        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degree) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degree + 360) % 360;
        }

        return result;
    }
}
