/*
 * Uploads an image file, optionally compressed, and reports progress and outcome as events on this
 * business id. parseRequest reads the file path, type and compression settings, and onStart passes
 * them to NetManager.uploadImage. onProgress forwards progress as event 70, and parseData keeps
 * the returned access URL and resource id. onFinish then posts 71 with the URL or 72 with the
 * error code and file path.
 */
package com.valsario.coin.Engine.Business.FileUpload;

import android.os.Bundle;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Engine.manager.NetManager;
import com.valsario.coin.Event.EventParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片上传
 * */

public class BusiImgUpload extends BusinessNetBase {
    private String TAG = "BUSI_IMG_UPLOAD";

    private String uploadUrl;   //图片访问地址
    private String resourceId;     //资源id
    private String filePath;
    private String fileType;
    private boolean compress = false;         //是否进行压缩
    private int compressWidth = 0;
    private int compressQuality = 0;    //压缩质量

    @Override
    public void onStart() {
        super.onStart();

        // Any result other than a started upload is treated as failure. Event 72, the same failure
        // event onFinish sends, goes out with the raw result as its code and the file path, and the
        // business ends.
        int result = netManager.uploadImage(getBusinessId(), filePath, fileType, compress, compressWidth, compressQuality);
        if (result != NetManager.UPLOAD_STARTED) {
            eventManager.postEvent(72, EventParams.setEventParams(getBusinessId(), result, 0, filePath));
            setStatus(STATUS_ENDED);
        }
    }

    @Override
    public void onProgress(float progress, long total) {
        Bundle bundle = new Bundle();
        bundle.putString("file_path", filePath);
        bundle.putFloat("progress", progress);
        bundle.putLong("total", total);
        eventManager.postEvent(70, EventParams.setEventParams(getBusinessId(), bundle));
    }

    @Override
    public boolean parseRequest(JSONObject jsonRequest) {
        super.parseRequest(jsonRequest);
        try {
            filePath = jsonRequest.getString("upload_file_path");
            fileType = jsonRequest.getString("upload_file_type");
            // is_compress is required, while compress_size_w and compress_quality_p default to 0
            // when absent.
            compress = jsonRequest.getBoolean("is_compress");
            compressWidth = jsonRequest.optInt("compress_size_w", 0);
            compressQuality = jsonRequest.optInt("compress_quality_p", 0);
        } catch (JSONException e) {
            // Any missing or mistyped required key makes the request invalid.
            e.toString();
            return false;
        }

        return true;
    }
    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when url or rid is missing, passing the failure on to the
        // caller of parseData.
        uploadUrl = jsonObject.getString("url");
        resourceId = jsonObject.getString("rid");
    }

    @Override
    public void onFinish() {
        super.onFinish();

        if (success) {
            this.eventManager.postEvent(71, EventParams.setEventParams(getBusinessId(), uploadUrl));
        } else {
            // The file path travels with the error code, matching the early failure event sent
            // from onStart.
            this.eventManager.postEvent(72, EventParams.setEventParams(getBusinessId(), errorCode, 0, filePath));
        }
    }

}
