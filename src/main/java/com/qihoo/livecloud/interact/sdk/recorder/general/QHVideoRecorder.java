/*
 * Opens a camera through the Camera API, shows its preview in the view given to initGLSurfaceView,
 * and forwards each NV21 preview frame to the video source and to the local render callback;
 * either of these may be absent. preview opens a camera only when none is open, destroy closes it,
 * and switchCamera flips the facing and, if a preview is running, closes and reopens. The view is
 * read only inside preview, so it has to be set first; the source and callback are read on every
 * frame.
 */
package com.qihoo.livecloud.interact.sdk.recorder.general;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalVideoRenderCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveVideoSourceEvent;
import com.qihoo.livecloud.interact.utils.InteractLogger;

import java.nio.ByteBuffer;

/**
 * The camera of the external-render mode: shows the preview in the app's view and hands every
 * preview frame to the video source and to the app's local renderer.
 */
public class QHVideoRecorder {
    private static final String TAG = "QHVideoRecorder";

    private QHVCInteractiveVideoSourceEvent mVideoSource;
    private QHVCInteractiveLocalVideoRenderCallback mLocalVideoCallback;
    private View mView;
    private Camera mCamera;
    /**
     * Front camera first; switchCamera toggles between front and back.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    public QHVideoRecorder(Context context) {
    }

    public void setVideoSource(QHVCInteractiveVideoSourceEvent videoSource) {
        mVideoSource = videoSource;
    }

    public void setLocalVideoCallback(QHVCInteractiveLocalVideoRenderCallback callback) {
        mLocalVideoCallback = callback;
    }

    /**
     * The view that shows the preview: a TextureView or a SurfaceView.
     */
    public void initGLSurfaceView(View view) {
        mView = view;
    }

    public void preview() {
        // A second call while the camera is open does nothing, so no second camera is opened.
        if (mCamera != null) {
            return;
        }
        int cameraId = findCamera(mFacing);
        if (cameraId < 0) {
            InteractLogger.e(TAG, "preview failed, no camera");
            return;
        }
        try {
            mCamera = Camera.open(cameraId);
            // A TextureView whose surface is not ready yet, or any other kind of view, gets no
            // preview target; the frame callback is still installed.
            if (mView instanceof TextureView && ((TextureView) mView).getSurfaceTexture() != null) {
                mCamera.setPreviewTexture(((TextureView) mView).getSurfaceTexture());
            } else if (mView instanceof SurfaceView) {
                mCamera.setPreviewDisplay(((SurfaceView) mView).getHolder());
            }
            // Captured when the camera opens, so each frame's rotation and mirror match the camera
            // in use until the next reopen.
            final boolean front = mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The size is read from the camera's parameters on each frame rather than
                    // cached.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    onFrame(data, size.width, size.height, front);
                }
            });
            mCamera.startPreview();
        } catch (Exception e) {
            InteractLogger.e(TAG, "preview failed: " + e);
            // Releases a half-opened camera so a later preview can try again.
            destroy();
        }
    }

    public void switchCamera() {
        // When no camera is open, this only changes which camera the next preview opens.
        mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (mCamera != null) {
            destroy();
            preview();
        }
    }

    public void destroy() {
        if (mCamera != null) {
            // The callback is cleared before stopping and releasing, so no frame arrives for a
            // released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void onFrame(byte[] data, int width, int height, boolean front) {
        QHVCInteractiveVideoSourceEvent source = mVideoSource;
        if (source != null) {
            // Front frames are tagged 270 degrees and mirrored (1); back frames are tagged 90 and
            // unmirrored (0). NV21 is passed as both formats, and the byte count is the whole
            // buffer.
            source.deliverFrame(data, width, height, front ? 270 : 90, front ? 1 : 0, ImageFormat.NV21,
                    ImageFormat.NV21, data.length, System.currentTimeMillis(), 0);
        }
        QHVCInteractiveLocalVideoRenderCallback callback = mLocalVideoCallback;
        if (callback != null) {
            int index = callback.dequeueInputBuffer(width, height, width);
            // A negative index means no buffer is free, and the frame is skipped for the renderer.
            ByteBuffer buffer = index < 0 ? null : callback.getInputBuffer(index);
            if (buffer != null) {
                buffer.clear();
                // Copies at most what the buffer holds: a 460800-byte 640x480 NV21 frame sent into
                // a 300000-byte buffer passes on only its first 300000 bytes.
                buffer.put(data, 0, Math.min(data.length, buffer.remaining()));
                callback.queueInputBuffer(index, width, height, width);
            }
        }
    }

    /**
     * The first camera that faces that way, else the first camera, else -1.
     */
    private static int findCamera(int facing) {
        // With a back camera at 0 and a front one at 1, asking for front returns 1; a device with
        // only a back camera returns 0 for either facing; no cameras gives -1.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }
}
